/*
 * Event type for a quit, adding no members beyond those of Event.
 */
package org.fenvifen.eventmodel.event;

public interface QuitEvent extends Event{
	
}//quitEvent
