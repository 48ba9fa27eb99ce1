package org.fenvifen.core;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.felix.ipojo.InstanceManager;
import org.fenvifen.eventmodel.event.impl.JoinEventImpl;
import org.fenvifen.eventmodel.event.impl.QuitEventImpl;
import org.fenvifen.gameserver.FactoryManager;
import org.fenvifen.gameserver.Server;
import org.fenvifen.service.internal.system.db.DBManager;
import org.fenvifen.service.internal.system.id.IDManager;

/**
 * The platform core: per application (game) the logged-in sessions and the running rooms.
 * dbManager, factoryManager and idManager are injected by iPOJO.
 */
public class Platform {

	private DBManager dbManager;
	private FactoryManager factoryManager;
	private IDManager idManager;

	// appID (Integer) -> MasterApplicationInstance
	private Hashtable masterApplicationInstances = new Hashtable();

	public Platform() {
		System.out.println("Platform instantiated");
	}

	public DBManager getDBManager() {
		return dbManager;
	}

	public IDManager getIDManager() {
		return idManager;
	}

	public Iterator enumerateMasterApplicationInstance() {
		return new Vector(masterApplicationInstances.values()).iterator();
	}

	/**
	 * Opens a session in the application of the actor (its actor type); returns the session id, 0
	 * when the id, username and password do not match.
	 */
	public synchronized int login(short aID, String username, String password) {
		Vector infos = dbManager.getActorIfAuthentificationOK(aID, username, password);
		if (infos.isEmpty()) {
			return 0;
		}
		Integer appID = (Integer) infos.get(2);
		MasterApplicationInstance master = (MasterApplicationInstance) masterApplicationInstances.get(appID);
		if (master == null) {
			master = new MasterApplicationInstance(this, appID.intValue());
			masterApplicationInstances.put(appID, master);
		}
		Actor actor = master.getActor(aID);
		if (actor == null) {
			String lastUsedPseudo = (String) infos.get(3);
			actor = new Actor(aID, lastUsedPseudo != null ? lastUsedPseudo : username);
			master.addActor(actor);
		}
		int sID = idManager.generateSID();
		master.addSession(new Session(sID, actor));
		return sID;
	}

	/**
	 * Closes the session; it leaves its room first.
	 */
	public synchronized void quit(int sID) {
		MasterApplicationInstance master = getSessionOwner(sID);
		if (master == null) {
			return;
		}
		int aSID = master.getSession(sID).getActorSessionID();
		ApplicationInstance ai = getActorSessionOwner(aSID);
		if (ai != null) {
			ai.onQuitEvent(new QuitEventImpl(aSID));
		}
		master.removeSession(sID);
		idManager.releaseSID(sID);
	}

	/**
	 * Makes a room of the session's application, from that application's game server factory; the
	 * creator joins it and owns it. Returns the creator's actor session id, 0 when no room is made.
	 */
	public synchronized int createAI(int sID, int minActors, int maxActors, String[] actors) {
		MasterApplicationInstance master = getSessionOwner(sID);
		if (master == null) {
			return 0;
		}
		InstanceManager im = factoryManager.newGameServerInstance(master.getApplicationID());
		if (im == null) {
			return 0;
		}
		int aiID = idManager.generateAIID();
		ApplicationInstance ai = new ApplicationInstance(master, aiID, minActors, maxActors,
				(Server) im.getPojoObject(), im);
		master.addApplicationInstance(ai);
		int aSID = joinAI((short) sID, (short) aiID);
		ai.setOwnerAID(aSID);
		return aSID;
	}

	/**
	 * Puts the session in the room; returns its actor session id, 0 when the room cannot be joined.
	 */
	public synchronized int joinAI(short sID, short aIID) {
		MasterApplicationInstance master = getSessionOwner(sID);
		if (master == null) {
			return 0;
		}
		ApplicationInstance ai = master.getApplicationInstance(aIID);
		if (ai == null || !ai.isJoinable()) {
			return 0;
		}
		Session session = master.getSession(sID);
		Actor actor = session.getActor();
		int aSID = idManager.generateASID();
		ActorSession aS = new ActorSession(aSID, sID, actor.getActorID(), ai.treatPseudo(actor.getPseudoName()));
		ai.addActorSession(aS);
		session.setActorSessionID(aSID);
		ai.onJoinEvent(new JoinEventImpl(aSID, aS.getPseudoName()));
		return aSID;
	}

	/**
	 * Puts the session in any joinable room of its application; 0 when there is none.
	 */
	public synchronized int joinAIRnd(short sID) {
		MasterApplicationInstance master = getSessionOwner(sID);
		if (master == null) {
			return 0;
		}
		Iterator iter = master.enumerateApplicationInstance();
		while (iter.hasNext()) {
			ApplicationInstance ai = (ApplicationInstance) iter.next();
			if (ai.isJoinable()) {
				return joinAI(sID, (short) ai.getApplicationInstanceID());
			}
		}
		return 0;
	}

	public MasterApplicationInstance getSessionOwner(int sID) {
		Iterator iter = enumerateMasterApplicationInstance();
		while (iter.hasNext()) {
			MasterApplicationInstance master = (MasterApplicationInstance) iter.next();
			if (master.getSession(sID) != null) {
				return master;
			}
		}
		return null;
	}

	public ApplicationInstance getActorSessionOwner(int aSID) {
		Iterator iter = enumerateMasterApplicationInstance();
		while (iter.hasNext()) {
			Iterator rooms = ((MasterApplicationInstance) iter.next()).enumerateApplicationInstance();
			while (rooms.hasNext()) {
				ApplicationInstance ai = (ApplicationInstance) rooms.next();
				if (ai.getActorSession(aSID) != null) {
					return ai;
				}
			}
		}
		return null;
	}

}
