/*
 * Concrete quit event that records the session id and fixes the code at 4.
 */
package org.fenvifen.eventmodel.event.impl;

import org.fenvifen.eventmodel.event.QuitEvent;

public class QuitEventImpl extends EventImpl implements QuitEvent {

	public QuitEventImpl(int actorSessionID){
		this.aSID = actorSessionID;
		code = 4;
	}
	
}//quitEvent
