/*
 * Keeps three Integer-keyed Hashtables for one application: sessions, actors and rooms. Lookups
 * return null on a miss, and an add with an existing id replaces the old entry. The enumerations
 * iterate over copies of the values. Each Hashtable call locks on its own, and no lock spans
 * several calls.
 */
package org.fenvifen.core;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * One per application (game): its logged-in sessions, their actors and its rooms.
 */
public class MasterApplicationInstance {

	private Platform platform;
	private int applicationID;
	private Hashtable sessions = new Hashtable();
	/**
	 * Outlives the sessions, so an actor's pseudo name carries over between logins in the same
	 * run.
	 */
	private Hashtable actors = new Hashtable();
	private Hashtable applicationInstances = new Hashtable();

	public MasterApplicationInstance(Platform platform, int applicationID) {
		this.platform = platform;
		this.applicationID = applicationID;
	}

	public Platform getPlatform() {
		return platform;
	}

	public int getApplicationID() {
		return applicationID;
	}

	public Session getSession(int sID) {
		return (Session) sessions.get(new Integer(sID));
	}

	public void addSession(Session session) {
		sessions.put(new Integer(session.getSessionID()), session);
	}

	public void removeSession(int sID) {
		sessions.remove(new Integer(sID));
	}

	public Iterator enumerateSession() {
		// A copy, so callers may add or remove sessions while they iterate.
		return new Vector(sessions.values()).iterator();
	}

	public Actor getActor(int actorID) {
		return (Actor) actors.get(new Integer(actorID));
	}

	public void addActor(Actor actor) {
		actors.put(new Integer(actor.getActorID()), actor);
	}

	public ApplicationInstance getApplicationInstance(int aiID) {
		return (ApplicationInstance) applicationInstances.get(new Integer(aiID));
	}

	public void addApplicationInstance(ApplicationInstance ai) {
		applicationInstances.put(new Integer(ai.getApplicationInstanceID()), ai);
	}

	public Iterator enumerateApplicationInstance() {
		return new Vector(applicationInstances.values()).iterator();
	}

	/**
	 * Takes the room down: its game server instance is disposed and its id released.
	 */
	public void removeApplicationInstance(int aiID) {
		// remove returns null for an unknown id, so a repeated call neither disposes twice nor
		// releases the id twice.
		ApplicationInstance ai = (ApplicationInstance) applicationInstances.remove(new Integer(aiID));
		if (ai != null) {
			ai.dispose();
			platform.getIDManager().releaseAIID(aiID);
		}
	}

}
