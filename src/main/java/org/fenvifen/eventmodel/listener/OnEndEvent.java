/*
 * Callback interface for receiving end events, grouped under OnEvent.
 */
package org.fenvifen.eventmodel.listener;

import org.fenvifen.eventmodel.event.EndEvent;

public interface OnEndEvent extends OnEvent {

	public void onEndEvent(EndEvent e);
	
}//onEndEvent
