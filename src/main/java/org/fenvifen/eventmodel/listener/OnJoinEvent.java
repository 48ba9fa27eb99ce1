/*
 * Callback interface for receiving join events, grouped under OnEvent.
 */
package org.fenvifen.eventmodel.listener;

import org.fenvifen.eventmodel.event.JoinEvent;

public interface OnJoinEvent extends OnEvent {
	
	public void onJoinEvent(JoinEvent e);

}//onJoinEvent
