/*
 * Holds one player's id and integer x, y position, all zero after construction. MapResponse
 * carries an array of these, and CustomTypesImpl sends each as 10 bytes: short id, int x, int y.
 */
package org.fenvifen.games.demonstrator;

public class PlayerCoordinates {

	// ---------------------------------------------------------------
	// --------------------- Instance variables ----------------------
	// ---------------------------------------------------------------

	private short id;
	private int x;
	private int y;

	// ---------------------------------------------------------------
	// ----------------------- Public methods ------------------------
	// ---------------------------------------------------------------

	public PlayerCoordinates() {
		id = 0;
		x = 0;
		y = 0;
	}

	public short getId() {
		return id;
	}

	public void setId(short newId) {
		id = newId;
	}

	public int getX() {
		return x;
	}

	public void setX(int newX) {
		x = newX;
	}

	public int getY() {
		return y;
	}

	public void setY(int newY) {
		y = newY;
	}

}
