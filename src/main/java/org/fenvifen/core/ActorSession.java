package org.fenvifen.core;

import java.util.Vector;

import org.fenvifen.eventmodel.event.Event;

/**
 * One session's place in a room, with the events waiting for its next poll.
 */
public class ActorSession {

	private int actorSessionID;
	private int sessionID;
	private int actorID;
	private String pseudoName;
	private Vector events = new Vector();

	public ActorSession(int actorSessionID, int sessionID, int actorID, String pseudoName) {
		this.actorSessionID = actorSessionID;
		this.sessionID = sessionID;
		this.actorID = actorID;
		this.pseudoName = pseudoName;
	}

	public int getActorSessionID() {
		return actorSessionID;
	}

	public int getSessionID() {
		return sessionID;
	}

	public int getActorID() {
		return actorID;
	}

	public String getPseudoName() {
		return pseudoName;
	}

	public void setPseudoName(String pseudoName) {
		this.pseudoName = pseudoName;
	}

	public synchronized void addEvent(Event event) {
		events.add(event);
	}

	/**
	 * Hands over the pending events and empties the queue.
	 */
	public synchronized Vector getEvents() {
		Vector pending = events;
		events = new Vector();
		return pending;
	}

}
