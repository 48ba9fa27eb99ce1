/*
 * Lists the info objects of joinable application instances under the master application that owns
 * a given session. Access to the core platform field and the public query goes through an iPOJO
 * instance manager when that manager has registered them; otherwise the plain field and method
 * body are used. The managed flags are fixed once, when the manager is set during construction.
 */
package org.fenvifen.impl.service.external.lobby;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.fenvifen.core.ApplicationInstance;
import org.fenvifen.core.MasterApplicationInstance;
import org.fenvifen.core.Platform;
import org.fenvifen.service.external.lobby.Lobby;

public class LobbyImpl implements Lobby, Pojo {

	private InstanceManager __IM;

	private boolean coreManaged;
	private Platform core;
	/**
	 * When the manager registered "core", reads are delegated to it and the local field is
	 * bypassed.
	 */
	private Platform getCore() {
		if (!coreManaged) {
			return core;
		} else {
			return (Platform) __IM.onGet(this, "core");
		}
	}
	private void setCore(Platform _core) {
		if (!coreManaged) {
			core = _core;
		} else {
			__IM.onSet(this, "core", _core);
		}
	}

	/**
	 * Passes a null manager, so both managed flags stay false and all access is direct.
	 */
	public LobbyImpl() {
        this(null);
	}
    private LobbyImpl(InstanceManager manager) {
		setInstanceManager(manager);
    System.out.println("Lobby Service instantiated");
  }

	private boolean applicationInstancesInfosManaged;
	public Vector  getApplicationInstancesInfos(int session) {
		if(!applicationInstancesInfosManaged) {
			return collectApplicationInstancesInfos(session);
		}
		// Reports entry, exit or error to the manager around the real work; the error is rethrown
		// unchanged.
		try {
			__IM.onEntry(this, "getApplicationInstancesInfos$int", new Object[] {new Integer(session)});
			Vector result =collectApplicationInstancesInfos(session);
			__IM.onExit(this, "getApplicationInstancesInfos$int", result);
			return result;
		} catch (Throwable t) {
			__IM.onError(this, "getApplicationInstancesInfos$int", t);
			throw t;
		}
	}
	/**
	 * Returns an empty Vector when no master application owns the session; non-joinable instances
	 * are skipped.
	 */
	private Vector collectApplicationInstancesInfos(int session) {
		Vector applicationInstancesInfos = new Vector();
		MasterApplicationInstance masterApp =getCore().getSessionOwner(session);
		if(masterApp!=null){
			Iterator iter=masterApp.enumerateApplicationInstance();
			while(iter.hasNext()){
				ApplicationInstance appInstance=(ApplicationInstance)iter.next();
				if(appInstance.isJoinable()){
					applicationInstancesInfos.add(appInstance.getApplicationInstanceInfos());
				}
			}
		}
		return applicationInstancesInfos;
	}
	private void setInstanceManager(InstanceManager manager) {
		if (manager == null) {
			return;
		}

		__IM = manager;
		Set registredFields = __IM.getRegistredFields();
		// Either registered set may be null, which counts as nothing registered.
		if ((registredFields != null) && (registredFields.contains("core"))) {
			coreManaged = true;
		}

		Set registredMethods = __IM.getRegistredMethods();
		if ((registredMethods != null) && (registredMethods.contains("getApplicationInstancesInfos$int"))) { 
			applicationInstancesInfosManaged = true;
		}
	}
	
	public ComponentInstance getComponentInstance() {
		return __IM;
	}
}
