package org.fenvifen.core;

/**
 * A registered actor (player) of one application, as read from the database.
 */
public class Actor {

	private int actorID;
	private String pseudoName;

	public Actor(int actorID, String pseudoName) {
		this.actorID = actorID;
		this.pseudoName = pseudoName;
	}

	public int getActorID() {
		return actorID;
	}

	public String getPseudoName() {
		return pseudoName;
	}

	public void setPseudoName(String pseudoName) {
		this.pseudoName = pseudoName;
	}

}
