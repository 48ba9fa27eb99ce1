/*
 * Event type for a start, adding no members beyond those of Event.
 */
package org.fenvifen.eventmodel.event;

public interface StartEvent extends Event{

}
