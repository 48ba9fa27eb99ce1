/*
 * Base class whose protected code and session id are set by subclass constructors and returned by
 * the getters; a bare instance reports zero for both.
 */
package org.fenvifen.eventmodel.event.impl;

import org.fenvifen.eventmodel.event.Event;

public class EventImpl implements Event {
	
	protected int code;
	protected int aSID;
	
	public int getCode() {
		return code;
	}

	public int getActorSessionID() {
		return aSID;
	}//getASID
	
}
