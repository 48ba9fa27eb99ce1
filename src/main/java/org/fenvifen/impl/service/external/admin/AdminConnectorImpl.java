/*
 * Exposes a platform core and a database manager to callers, with access routed through an iPOJO
 * InstanceManager when one is supplied. The constructor hands the manager to _setInstanceManager,
 * which sets a flag for each field or method name the manager reports as registered. Readers,
 * writers and public getters then check their flag and either use the plain field or call the
 * manager's onGet, onSet, onEntry, onExit and onError callbacks. The flags are set only during
 * construction, so the choice of interception is fixed for the instance's life.
 */
package org.fenvifen.impl.service.external.admin;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.fenvifen.service.external.admin.AdminConnector;

public class AdminConnectorImpl implements AdminConnector, Pojo {
  private org.fenvifen.core.Platform core;

  private org.fenvifen.service.internal.system.db.DBManager dbManager;





  private org.fenvifen.core.Platform readCore() {
      // For a registered field the value comes from the manager's onGet, so the local field is
      // bypassed.
      if (! __core) {
          return this.core;
      }
      return (org.fenvifen.core.Platform) __IM.onGet(this, "core");
  }

  /**
   * Mirrors readCore: a registered field is stored through onSet, otherwise the field is assigned
   * directly.
   */
  private void writeCore(org.fenvifen.core.Platform v) {
      if (! __core) {
          this.core = v;
          return;
      }
      __IM.onSet(this, "core", v);
  }








  private org.fenvifen.service.internal.system.db.DBManager readDBManager() {
      if (! __dbManager) {
          return this.dbManager;
      }
      return (org.fenvifen.service.internal.system.db.DBManager) __IM.onGet(this, "dbManager");
  }

  private void writeDBManager(org.fenvifen.service.internal.system.db.DBManager v) {
      if (! __dbManager) {
          this.dbManager = v;
          return;
      }
      __IM.onSet(this, "dbManager", v);
  }








  public AdminConnectorImpl() {
     // Passing a null manager gives an instance with no interception at all.
     this(null);
  }

  private AdminConnectorImpl(InstanceManager manager) {
    _setInstanceManager(manager);
        System.out.println("Admin Connector instantiated");
  }

  public org.fenvifen.core.Platform getCore() {
      if (! __getCore) {
          return __getCore();
      } 
      // The manager is told before the call, then gets the result after it, or the throwable if
      // __getCore fails; the throwable is rethrown unchanged so callers see the same failure.
      try {
          __IM.onEntry(this, "getCore", new Object[]{});
          org.fenvifen.core.Platform result = __getCore();
          __IM.onExit(this, "getCore", result);
          return result;
      } catch (java.lang.Throwable e) {
          __IM.onError(this, "getCore", e);
          throw e;
      }    
  }

  private org.fenvifen.core.Platform __getCore() {
    return readCore();  
  }

  public org.fenvifen.service.internal.system.db.DBManager getDBManager() {
      if (! __getDBManager) {
          return __getDBManager();
      } 
      // Same entry, exit and error notification as getCore, reported under the method name
      // getDBManager.
      try {
          __IM.onEntry(this, "getDBManager", new Object[]{});
          org.fenvifen.service.internal.system.db.DBManager result = __getDBManager();
          __IM.onExit(this, "getDBManager", result);
          return result;
      } catch (java.lang.Throwable e) {
          __IM.onError(this, "getDBManager", e);
          throw e;
      }    
  }

  private org.fenvifen.service.internal.system.db.DBManager __getDBManager() {
    return readDBManager();  
  }

  /**
   * A null manager leaves every flag false and __IM null, so all reads, writes and getters use the
   * plain fields directly.
   */
  private void _setInstanceManager(InstanceManager manager) {
     if (manager==null) { return; }
     __IM = manager;
     Set field = __IM.getRegistredFields();
     // A null set from the manager means no fields are intercepted, so both field flags stay
     // false.
     if (field != null) {
       if (field.contains("dbManager")){
         __dbManager=true;
       }
       
       if (field.contains("core")){
         __core=true;
       }
       
     }
     Set method = __IM.getRegistredMethods();
     if (method != null) {
       if (method.contains("getCore")){
         __getCore=true;
       }
       if (method.contains("getDBManager")){
         __getDBManager=true;
       }
     }
  }
  // set when the instance manager intercepts the matching field or method
  private boolean __core;
  private boolean __dbManager;
  private boolean __getCore;
  private boolean __getDBManager;
  private InstanceManager __IM;

  
  /**
   * Returns null when the instance was built without a manager.
   */
  public ComponentInstance getComponentInstance() {
    return __IM;
  }

}
