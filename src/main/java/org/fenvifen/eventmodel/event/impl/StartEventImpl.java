/*
 * Concrete start event that records the session id and fixes the code at 2.
 */
package org.fenvifen.eventmodel.event.impl;

import org.fenvifen.eventmodel.event.StartEvent;

public class StartEventImpl extends EventImpl implements StartEvent {

	
	
	public StartEventImpl(int actorSessionID){
		aSID = actorSessionID;
		code = 2;
	}

}
