/*
 * Event type that also exposes a Hashtable of data alongside the code and session id.
 */
package org.fenvifen.eventmodel.event;

import java.util.Hashtable;

public interface DataEvent extends Event{

	public Hashtable getData();
	
}
