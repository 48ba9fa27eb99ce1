/*
 * Concrete join event that stores the session id and username exactly as passed, with the code
 * fixed at 1.
 */
package org.fenvifen.eventmodel.event.impl;

import org.fenvifen.eventmodel.event.JoinEvent;

public class JoinEventImpl extends EventImpl implements JoinEvent {
	
	private String name;
	
	public JoinEventImpl(int actorSessionID, String username){
		aSID = actorSessionID;
		this.name = username;
		code = 1;
	}//const
	
	public String getUsername(){
		return name;
	}//getUName
	
}//joinEvent
