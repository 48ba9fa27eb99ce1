/*
 * Finds a game server factory whose component description has an "appID" property equal to a given
 * number, then either creates an instance from it or returns selected properties of it. The
 * gameServers and context accessors and the three appID methods each check a flag set from the
 * InstanceManager's registered fields and methods. When a flag is set, field reads and writes go
 * through onGet and onSet, and calls are wrapped by onEntry, onExit and onError. The flags can
 * only become true when the private constructor gets a non-null InstanceManager.
 */
package org.fenvifen.impl.gameserver;

import java.util.Hashtable;
import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.ConfigurationException;
import org.apache.felix.ipojo.Factory;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.MissingHandlerException;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.UnacceptableConfiguration;
import org.apache.felix.ipojo.architecture.PropertyDescription;
import org.osgi.framework.BundleContext;
import org.fenvifen.gameserver.FactoryManager;

public class FactoryManagerImpl implements FactoryManager, Pojo {

	//
	//
	// instance related private variables
	//
	//

	private InstanceManager      __IM;
	/**
	 * Interception flags start false and are set only in _setInstanceManager.
	 */
	private boolean              gameServersIntercepted;
	/**
	 * The lookup loops read its length, so it must be non-null before any appID lookup runs.
	 */
	private Factory[]            gameServers;
	private boolean              contextIntercepted;
	private BundleContext        context;
	private boolean              newGameServerInstanceIntercepted;
	private boolean              getGameServerFactoryIntercepted;
	private boolean              getApplicationPropertiesIntercepted;

  //
  //
  // instance related private variable setter/getters
  //
  //

	private Factory[] getGameServers ()
	{
		// Without interception the plain field is used; otherwise the InstanceManager supplies the
		// value.
		if (gameServersIntercepted == false) return gameServers;
		return (Factory[])__IM.onGet(this, "gameServers");

	}

  private void setGameServers (Factory[] value)
  {
		// With interception the plain field is left untouched and the value goes to onSet.
		if (gameServersIntercepted == false) { gameServers = value; return; } 
    __IM.onSet(this, "gameServers", value);
  }

	private BundleContext getContext ()
	{
		if (contextIntercepted == false) return context;
		return (BundleContext)__IM.onGet(this, "context");

	}

  private void setContext (BundleContext value)
  {
		if (contextIntercepted == false) { context = value; return; } 
    __IM.onSet(this, "context", value);
  }


  //
  //
  // Constructors 
  //
  //

	public FactoryManagerImpl (BundleContext context)
	{
		// A null manager sets no flags, so every accessor and method here works on plain fields
		// with no callbacks.
		this(null, context);
	}

	private FactoryManagerImpl (InstanceManager im, BundleContext context)
	{
		// This must come before setContext, which reads contextIntercepted; in the reverse order
		// the context would go to the plain field even when the manager intercepts it.
		_setInstanceManager(im);
		setContext(context);
		System.out.println("Factory Manager instanciated context: " + context);
	}

  //
  //
  // methods
  //
  //

	public InstanceManager newGameServerInstance (int appID)
  {
    // When intercepted, appID is boxed for onEntry and the result goes to onExit; any throwable is
    // reported to onError and then rethrown.
    if (newGameServerInstanceIntercepted == false) return doNewGameServerInstance(appID);
    try { 
      __IM.onEntry (this, "newGameServerInstance$int", new Object[] {new Integer(appID)}); 
      InstanceManager __result = doNewGameServerInstance(appID); 
      __IM.onExit (this, "newGameServerInstance$int", __result); 
      return __result;
    } catch (Throwable __e) { __IM.onError(this, "newGameServerInstance$int", __e); throw __e;}	  
  }

  /**
   * Returns null when no factory matches or creation throws one of the three configuration
   * exceptions, which are printed rather than passed to the caller.
   */
  private InstanceManager doNewGameServerInstance (int appID)
  {
		ComponentInstance ci = null;
		try {
			Factory factory = getGameServerFactory(appID);
			if (factory != null) {
				System.out.println("FactoryManagerImpl: factory found corresponding to appID=" + appID);
				// A null configuration asks the factory for an instance with no extra properties.
				ci = factory.createComponentInstance(null);
				System.out.println("FactoryManagerImpl: created instance name: " + ci.getInstanceName());
				return (InstanceManager)ci;
			}
		} catch (UnacceptableConfiguration e) {
			e.printStackTrace();
		} catch (MissingHandlerException e) {
			e.printStackTrace();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		System.out.println("FactoryManagerImpl: failed to create a game server instance corresponding to appID=" + appID);
		return null;
  }

	private Factory getGameServerFactory (int appID)
  {
    if (getGameServerFactoryIntercepted == false) return doGetGameServerFactory(appID);
    try { 
      __IM.onEntry (this, "getGameServerFactory$int", new Object[] {new Integer(appID)}); 
      Factory __result = doGetGameServerFactory(appID); 
      __IM.onExit (this, "getGameServerFactory$int", __result); 
      return __result;
    } catch (Throwable __e) { __IM.onError(this, "getGameServerFactory$int", __e); throw __e;}	  
  }

  private Factory doGetGameServerFactory (int appID)
  {
		Factory factory = null;
		String value;
		// getGameServers is called on each test and each element read, so an intercepted field
		// triggers onGet every time.
		for (int i = 0; i < getGameServers().length; i++)
		{
			factory = getGameServers()[i];
			PropertyDescription[] pds = factory.getComponentDescription().getProperties();
			PropertyDescription pd = null;
			for (int j = 0; j < pds.length; j++)
			{
				pd = pds[j];
				if (pd.getName().equals("appID")) {
					value = pd.getValue();
					// Matching is by string, so appID 7 matches "7" but not "07" or " 7".
					if (value.equals("" + appID)) {
						return factory;
					}
				}
			}
		}
		// Null when no factory has a matching "appID" property, including when the array is empty.
		return null;
  }

	public Hashtable getApplicationProperties (int appID)
  {
    if (getApplicationPropertiesIntercepted == false) return doGetApplicationProperties(appID);
    try { 
      __IM.onEntry (this, "getApplicationProperties$int", new Object[] {new Integer(appID)}); 
      Hashtable __result = doGetApplicationProperties(appID); 
      __IM.onExit (this, "getApplicationProperties$int", __result); 
      return __result;
    } catch (Throwable __e) { __IM.onError(this, "getApplicationProperties$int", __e); throw __e;}	  
  }

  /**
   * Returns the "appID", "timeout" and "model" values of the first matching factory. The table is
   * cleared after each factory whose appID is missing or does not match, so when nothing matches,
   * the result has no "appID" key.
   */
  private Hashtable doGetApplicationProperties (int appID)
  {
		Hashtable appInfos = new Hashtable();
		Factory factory = null;
		String value;
		for (int i = 0; i < getGameServers().length; i++)
		{
			factory = getGameServers()[i];
			System.out.println("Factory: " + factory.getName() + " " + factory.getClassName());
			PropertyDescription[] pds = factory.getComponentDescription().getProperties();
			PropertyDescription pd = null;
			for (int j = 0; j < pds.length; j++)
			{
				pd = pds[j];
				System.out.println("property[" + j + "]: " + pd.getName() + "/" + pd.getType() + "/" + pd.getValue());
				if (pd.getName().equals("appID")) {
					// If a factory lists the same name twice, the later value replaces the earlier
					// one.
					appInfos.put(pd.getName(), pd.getValue());
				} else if (pd.getName().equals("timeout")) {
					appInfos.put(pd.getName(), pd.getValue());
				} else if (pd.getName().equals("model")) {
					appInfos.put(pd.getName(), pd.getValue());
				}
			}
			// For example, with appID 3, a factory whose "appID" is "3" returns its table at once,
			// with any "timeout" and "model" found on it.
			value = (String)appInfos.get("appID");
			if (value != null) {
				if (value.equals("" + appID)) {
					return appInfos;
				}
			}
			// Clearing stops "timeout" or "model" from a rejected factory leaking into the next
			// factory's result.
			appInfos.clear();
		}
		return appInfos;
  }

	/**
	 * Method keys take the form name$paramType, so each intercepted one-int method is registered
	 * with the suffix "$int".
	 */
	private void _setInstanceManager(InstanceManager im)
	{
		if (im == null) return;
		__IM = im;
		Set registredFields = __IM.getRegistredFields ();
		if (registredFields != null) {
	  		if (registredFields.contains("context") == true) contextIntercepted = true;
	  		if (registredFields.contains("gameServers") == true) gameServersIntercepted = true;
		}
		Set registredMethods = __IM.getRegistredMethods ();
		if (registredMethods != null) {
				if (registredMethods.contains("newGameServerInstance$int") == true) newGameServerInstanceIntercepted = true;
				if (registredMethods.contains("getGameServerFactory$int") == true) getGameServerFactoryIntercepted = true;
				if (registredMethods.contains("getApplicationProperties$int") == true) getApplicationPropertiesIntercepted = true;
		}

	}

	public ComponentInstance getComponentInstance ()
	{
		// Null when the object was built with the public constructor.
		return __IM;
	}

}
