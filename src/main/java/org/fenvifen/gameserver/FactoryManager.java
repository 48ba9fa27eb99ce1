/*
 * Interface for creating an iPOJO game server instance, or reading its properties, by application
 * id.
 */
package org.fenvifen.gameserver;

public interface FactoryManager {
    public org.apache.felix.ipojo.InstanceManager newGameServerInstance(int applicationId);
    public java.util.Hashtable getApplicationProperties(int applicationId);
}
