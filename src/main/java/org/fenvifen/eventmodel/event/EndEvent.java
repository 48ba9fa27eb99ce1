/*
 * Event type for an end, adding no members beyond those of Event.
 */
package org.fenvifen.eventmodel.event;

public interface EndEvent extends Event{

	
}//endEvent
