/*
 * Callback interface for receiving start events, grouped under the OnEvent supertype.
 */
package org.fenvifen.eventmodel.listener;

import org.fenvifen.eventmodel.event.StartEvent;

/**
 * 
 * @see StartEvent
 * 
 */
public interface OnStartEvent extends OnEvent {

	public void onStartEvent(StartEvent e);
	
}//onStartEvent
