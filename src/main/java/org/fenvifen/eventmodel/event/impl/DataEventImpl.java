/*
 * Concrete data event that keeps the session id and the given Hashtable reference, returning that
 * same table from getData; its code is fixed at 5.
 */
package org.fenvifen.eventmodel.event.impl;

import java.util.Hashtable;

import org.fenvifen.eventmodel.event.DataEvent;

public class DataEventImpl extends EventImpl implements DataEvent {

	private Hashtable data;
	
	public DataEventImpl(int actorSessionID, Hashtable data){
		this.aSID = actorSessionID;
		this.data = data;
		code = 5;
	}//construct

	@Override
	public Hashtable getData() {
		return data;
	}//getData
	
}//dataEvent
