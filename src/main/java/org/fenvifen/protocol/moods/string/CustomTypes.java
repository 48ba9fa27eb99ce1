/*
 * Contract for converting a parameter Hashtable to a String and back, without checked exceptions.
 */
package org.fenvifen.protocol.moods.string;

import java.util.Hashtable;

public interface CustomTypes {
    public String encodeData(Hashtable params);
    public Hashtable decodeData(String encoded) ;
}
