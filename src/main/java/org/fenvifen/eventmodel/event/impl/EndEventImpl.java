/*
 * Concrete end event that records the session id and fixes the code at 3.
 */
package org.fenvifen.eventmodel.event.impl;

import org.fenvifen.eventmodel.event.EndEvent;

public class EndEventImpl extends EventImpl implements EndEvent {

	
	public EndEventImpl(int actorSessionID){
		this.aSID = actorSessionID;
		code = 3;
	}//constr
	
}//endEvent
