package org.fenvifen.core;

/**
 * A logged-in actor; actorSessionID is the room it plays in now, 0 when none.
 */
public class Session {

	private int sessionID;
	private Actor actor;
	private int actorSessionID;

	public Session(int sessionID, Actor actor) {
		this.sessionID = sessionID;
		this.actor = actor;
	}

	public int getSessionID() {
		return sessionID;
	}

	public Actor getActor() {
		return actor;
	}

	public int getActorSessionID() {
		return actorSessionID;
	}

	public void setActorSessionID(int actorSessionID) {
		this.actorSessionID = actorSessionID;
	}

}
