/*
 * Declares database operations on actors: generating IDs, checking the connection, authenticated
 * lookup, registration and saving the last pseudo used.
 */
package org.fenvifen.service.internal.system.db;

import java.util.Vector;

public interface DBManager {

	public abstract int generateActorID();

	public abstract boolean isDBConnectionOK();

	/**
	 * The raw Vector return leaves its element types unspecified here.
	 */
	public abstract Vector getActorIfAuthentificationOK(int actorID,
			String pseudo, String pasword);

	public abstract int registerNewActor(String pseudo, int actorType,
			String password, String mail);

	public abstract void saveLastUsedPseudo(int actorID, String pseudo);

}
