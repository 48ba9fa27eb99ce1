package org.fenvifen.eventmodel.event;

/**
 * 
 * Super type of all events.
 * This type defines all 'general' functions that every event
 * implements.
 */
public interface Event {
	
	/**
	 * getter for the event code that particularly defines the
	 * event-type.
	 */
	public int getCode();
	
	/**
	 * getter for the ActorSessionID. 
	 */
	public int getActorSessionID();

}
