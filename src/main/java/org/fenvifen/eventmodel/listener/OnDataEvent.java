/*
 * Callback interface for receiving data events, grouped under OnEvent.
 */
package org.fenvifen.eventmodel.listener;

import org.fenvifen.eventmodel.event.DataEvent;

public interface OnDataEvent extends OnEvent {

	public void onDataEvent(DataEvent e);
	
}
