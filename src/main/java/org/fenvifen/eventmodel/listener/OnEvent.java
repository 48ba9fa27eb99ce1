package org.fenvifen.eventmodel.listener;

/**
 * 
 * Superinterface for all eventListeners
 * 
 *
 */
public interface OnEvent {
	
}//onEvent
