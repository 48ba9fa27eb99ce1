/*
 * Contract for encoding a parameter Hashtable onto a binary data stream and decoding it back.
 */
package org.fenvifen.protocol.moods;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

public interface CustomTypes {
    /**
     * Implementations may throw any exception.
     */
    public void encodeData(Hashtable params, DataOutputStream dos)
        throws Exception;
    public Hashtable decodeData(DataInputStream dis) throws Exception ;
}
