/*
 * Keeps a room's actor sessions in one Vector guarded by the instance's own lock, and derives
 * joinable, startable and destroyable states from that list's size and the started and ended
 * flags. Platform adds a session and then calls onJoinEvent. The start, end and quit handlers
 * change state before they queue the event, so the queued event and the game server both see the
 * new state. onQuitEvent reaches back through the master to clear the player's Session link and
 * release the actor session id. dispose is meant to be called once the room is out of its master's
 * table.
 */
package org.fenvifen.core;

import java.util.Iterator;
import java.util.Vector;

import org.apache.felix.ipojo.ComponentInstance;
import org.fenvifen.core.utils.ApplicationInstanceInfos;
import org.fenvifen.eventmodel.event.DataEvent;
import org.fenvifen.eventmodel.event.EndEvent;
import org.fenvifen.eventmodel.event.Event;
import org.fenvifen.eventmodel.event.JoinEvent;
import org.fenvifen.eventmodel.event.QuitEvent;
import org.fenvifen.eventmodel.event.StartEvent;
import org.fenvifen.eventmodel.event.impl.JoinEventImpl;
import org.fenvifen.eventmodel.listener.OnDataEvent;
import org.fenvifen.eventmodel.listener.OnEndEvent;
import org.fenvifen.eventmodel.listener.OnJoinEvent;
import org.fenvifen.eventmodel.listener.OnQuitEvent;
import org.fenvifen.eventmodel.listener.OnStartEvent;
import org.fenvifen.gameserver.Server;

/**
 * One game room, driven by its game server. Each event is queued to the room's actor sessions and
 * passed to the game server where it listens for that type; data events go to the game server
 * alone when it listens for them.
 */
public class ApplicationInstance implements OnJoinEvent, OnStartEvent, OnEndEvent, OnQuitEvent, OnDataEvent {

	/**
	 * Used only by onQuitEvent, to find the leaving player's Session and to reach the platform's
	 * id manager.
	 */
	private MasterApplicationInstance master;
	private int applicationInstanceID;
	private int minActors;
	private int maxActors;
	private Server server;
	/**
	 * The component behind server; dispose() hands it back to iPOJO.
	 */
	private ComponentInstance serverInstance;
	/**
	 * Holds an actor session id rather than an actor id, because Platform.createAI stores the
	 * creator's aSID here.
	 */
	private int ownerAID;
	/**
	 * Both flags only ever go from false to true, on the start and end events, so a room cannot be
	 * restarted or reopened.
	 */
	private boolean started;
	private boolean ended;
	private Vector actorSessions = new Vector();

	public ApplicationInstance(MasterApplicationInstance master, int applicationInstanceID, int minActors,
			int maxActors, Server server, ComponentInstance serverInstance) {
		this.master = master;
		this.applicationInstanceID = applicationInstanceID;
		this.minActors = minActors;
		this.maxActors = maxActors;
		this.server = server;
		this.serverInstance = serverInstance;
		// The game server gets this reference while the constructor runs, but only after every
		// field above is set.
		server.setOwnerAI(this);
	}

	public int getApplicationInstanceID() {
		return applicationInstanceID;
	}

	public int getMinActors() {
		return minActors;
	}

	public int getMaxActors() {
		return maxActors;
	}

	public int getOwnerAID() {
		return ownerAID;
	}

	public void setOwnerAID(int ownerAID) {
		this.ownerAID = ownerAID;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Linear scan that returns null when no session has that id.
	 */
	public synchronized ActorSession getActorSession(int aSID) {
		for (int i = 0; i < actorSessions.size(); i++) {
			ActorSession aS = (ActorSession) actorSessions.get(i);
			if (aS.getActorSessionID() == aSID) {
				return aS;
			}
		}
		return null;
	}

	public synchronized void addActorSession(ActorSession aS) {
		actorSessions.add(aS);
	}

	public synchronized Iterator enumerateActorSession() {
		// Iterates over a copy, so callers can walk it without holding this lock while sessions
		// join or quit.
		return new Vector(actorSessions).iterator();
	}

	public synchronized boolean isJoinable() {
		// With maxActors 4 and 3 sessions the room is joinable; the fourth join makes the size 4
		// and closes it.
		return !started && !ended && actorSessions.size() < maxActors;
	}

	public synchronized boolean isStartable() {
		// Does not look at ended, so only started keeps an ended room from counting as startable.
		return !started && actorSessions.size() >= minActors;
	}

	public synchronized boolean isDestroyable() {
		// True only after onEndEvent has run, whatever players remain.
		return ended;
	}

	public synchronized boolean isActorSessionEmpty() {
		return actorSessions.isEmpty();
	}

	/**
	 * Makes a name unique in the room: a name already taken gets the smallest number from 1 that
	 * makes it free.
	 */
	public synchronized String treatPseudo(String name) {
		String pseudo = name;
		// If "Bob" and "Bob1" are taken, the loop tries "Bob1" and then "Bob2" and returns "Bob2".
		for (int n = 1; isPseudoTaken(pseudo); n++) {
			pseudo = name + n;
		}
		return pseudo;
	}

	/**
	 * Has no lock of its own; it is reached only through the synchronized treatPseudo. The
	 * comparison is case-sensitive.
	 */
	private boolean isPseudoTaken(String pseudo) {
		for (int i = 0; i < actorSessions.size(); i++) {
			if (pseudo.equals(((ActorSession) actorSessions.get(i)).getPseudoName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells the other players of the room the new pseudo, as a join event of that actor session.
	 */
	public synchronized void raisePseudoModification(int aSID, String pseudo) {
		// One event object is shared by every recipient's queue.
		JoinEvent je = new JoinEventImpl(aSID, pseudo);
		for (int i = 0; i < actorSessions.size(); i++) {
			ActorSession aS = (ActorSession) actorSessions.get(i);
			// The renamed session itself gets no event.
			if (aS.getActorSessionID() != aSID) {
				aS.addEvent(je);
			}
		}
	}

	public org.fenvifen.protocol.moods.CustomTypes getCustomTypes() {
		return server.getCustomTypes();
	}

	public org.fenvifen.protocol.moods.string.CustomTypes getCustomTypes4StringEncoding() {
		return server.getCustomTypes4StringEncoding();
	}

	public synchronized ApplicationInstanceInfos getApplicationInstanceInfos() {
		// Two entries per session, the pseudo name then the actor id, so 3 players give 6 entries.
		Vector playerList = new Vector();
		for (int i = 0; i < actorSessions.size(); i++) {
			ActorSession aS = (ActorSession) actorSessions.get(i);
			playerList.add(aS.getPseudoName());
			playerList.add(new Integer(aS.getActorID()));
		}
		return new ApplicationInstanceInfos(applicationInstanceID, minActors, actorSessions.size(), maxActors,
				playerList);
	}

	/**
	 * Callers must hold this instance's lock; every caller is a synchronized handler.
	 */
	private void queue(Event e) {
		for (int i = 0; i < actorSessions.size(); i++) {
			((ActorSession) actorSessions.get(i)).addEvent(e);
		}
	}

	public synchronized void onJoinEvent(JoinEvent e) {
		// Platform adds the joiner's session before raising this event, so the joiner also
		// receives its own join event.
		queue(e);
		if (server instanceof OnJoinEvent) {
			((OnJoinEvent) server).onJoinEvent(e);
		}
	}

	public synchronized void onStartEvent(StartEvent e) {
		// Set before the game server is called, so isStarted() already returns true inside its
		// handler.
		started = true;
		queue(e);
		if (server instanceof OnStartEvent) {
			((OnStartEvent) server).onStartEvent(e);
		}
	}

	public synchronized void onEndEvent(EndEvent e) {
		ended = true;
		queue(e);
		if (server instanceof OnEndEvent) {
			((OnEndEvent) server).onEndEvent(e);
		}
	}

	/**
	 * The actor session leaves the room: its session is out of the room, its id is released and the
	 * others are told.
	 */
	public synchronized void onQuitEvent(QuitEvent e) {
		ActorSession aS = getActorSession(e.getActorSessionID());
		// An unknown id, such as a second quit for the same session, changes nothing.
		if (aS == null) {
			return;
		}
		// Removed before queuing, so the leaver gets no copy of its own quit event.
		actorSessions.remove(aS);
		Session session = master.getSession(aS.getSessionID());
		// The Session is cleared only if it still points at this actor session.
		if (session != null && session.getActorSessionID() == aS.getActorSessionID()) {
			session.setActorSessionID(0);
		}
		master.getPlatform().getIDManager().releaseASID(aS.getActorSessionID());
		queue(e);
		if (server instanceof OnQuitEvent) {
			((OnQuitEvent) server).onQuitEvent(e);
		}
	}

	public synchronized void onDataEvent(DataEvent e) {
		// When the game server takes data events, nothing is queued here; otherwise every session,
		// the sender included, gets the event.
		if (server instanceof OnDataEvent) {
			((OnDataEvent) server).onDataEvent(e);
		} else {
			queue(e);
		}
	}

	/**
	 * Not synchronized; MasterApplicationInstance.removeApplicationInstance calls it after the
	 * room has left its table.
	 */
	public void dispose() {
		serverInstance.dispose();
	}

}
