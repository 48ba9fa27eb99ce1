/*
 * Event type for a join, which also exposes a username string.
 */
package org.fenvifen.eventmodel.event;

public interface JoinEvent extends Event {
	
	public String getUsername();

}//joinEvent
