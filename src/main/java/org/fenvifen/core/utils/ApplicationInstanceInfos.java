/*
 * A snapshot of a room, built by ApplicationInstance.getApplicationInstanceInfos. Counts are fixed
 * at build time. playerList is stored and returned as the same Vector, with pseudo names and actor
 * ids in alternating order.
 */
package org.fenvifen.core.utils;

import java.util.Vector;

/**
 * What the lobby tells of a room; the player list alternates username (String) and actor id
 * (Integer).
 */
public class ApplicationInstanceInfos {

	private int applicationInstanceID;
	private int minActors;
	/**
	 * Session count when the snapshot was built; the room may have changed since.
	 */
	private int nbPlayers;
	private int maxActors;
	/**
	 * Two entries per player, so its size is twice nbPlayers when built by ApplicationInstance.
	 */
	private Vector playerList;

	public ApplicationInstanceInfos(int applicationInstanceID, int minActors, int nbPlayers, int maxActors,
			Vector playerList) {
		this.applicationInstanceID = applicationInstanceID;
		this.minActors = minActors;
		this.nbPlayers = nbPlayers;
		this.maxActors = maxActors;
		this.playerList = playerList;
	}

	public int getApplicationInstanceID() {
		return applicationInstanceID;
	}

	public int getMinActors() {
		return minActors;
	}

	public int getNbPlayers() {
		return nbPlayers;
	}

	public int getMaxActors() {
		return maxActors;
	}

	public Vector getPlayerList() {
		return playerList;
	}

}
