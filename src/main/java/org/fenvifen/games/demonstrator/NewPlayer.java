/*
 * Describes a joining player: a short id, int x and y, and a username, with zero or empty
 * defaults. CustomTypesImpl encodes id, x, y and username in that order. draw prints the class and
 * coordinates to standard output.
 */
package org.fenvifen.games.demonstrator;

public class NewPlayer {

	// ---------------------------------------------------------------
	// --------------------- Instance variables ----------------------
	// ---------------------------------------------------------------

	private short id;
	private int x;
	private int y;
	private String username;

	// ---------------------------------------------------------------
	// ------------------------ Constructors -------------------------
	// ---------------------------------------------------------------

	public NewPlayer() {
		id = 0;
		x = 0;
		y = 0;
		// Empty rather than null so a new instance can be encoded before a name is set, as
		// writeUTF needs a non-null string.
		username = "";
	}

	// ---------------------------------------------------------------
	// ----------------------- Public methods ------------------------
	// ---------------------------------------------------------------

	public short getId() {
		return id;
	}

	public void setId(short id) {
		this.id = id;
	}

	/**
	 * This int overload narrows to short by keeping the low 16 bits, so 70000 becomes 4464 and
	 * 40000 becomes -25536.
	 */
	public void setId(int id) {
		this.id = (short) id;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String u) {
		username = u;
	}

	public void draw() {
		System.out.println("Update: " + getClass());
		System.out.println("> x: " + getX());
		System.out.println("> y: " + getY());
	}

}
