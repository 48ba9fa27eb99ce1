package org.fenvifen.service.external.lobby;

import java.util.Vector;

/**
 * Interface globale decrivant tous les services d'information
 * disponible pour les processus du monde exterieur
 */
public interface Lobby{
	
	
	//Service d'information de l'espace virtuel
	
	//Retourne la liste des instances disponibles sur l'hote informe
	public Vector getApplicationInstancesInfos(int sID);
}
