/*
 * Interface for a game server owned by an application instance: it sends data events to actors and
 * exposes its custom types, one set for string encoding.
 */
package org.fenvifen.gameserver;

public interface Server {
    public void setOwnerAI(org.fenvifen.core.ApplicationInstance ai);
    public void sendDataTo(int actorId, org.fenvifen.eventmodel.event.DataEvent event);
    public org.fenvifen.protocol.moods.CustomTypes getCustomTypes();
    public org.fenvifen.protocol.moods.string.CustomTypes getCustomTypes4StringEncoding();
    /**
     * Maps a client session id to an actor id, the kind of id sendDataTo expects.
     */
    public int retrieveActorID(int sessionID);
    public int retrieveApplicationID();
}
