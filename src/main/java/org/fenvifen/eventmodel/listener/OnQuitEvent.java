/*
 * Callback interface for receiving quit events, grouped under OnEvent.
 */
package org.fenvifen.eventmodel.listener;

import org.fenvifen.eventmodel.event.QuitEvent;

public interface OnQuitEvent extends OnEvent {
	
	public void onQuitEvent(QuitEvent e);
	
}
