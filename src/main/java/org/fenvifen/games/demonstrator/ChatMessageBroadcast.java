/*
 * Holds a chat message that has no recipient field, just a short id and text. CustomTypesImpl
 * serializes it as the id followed by the text.
 */
package org.fenvifen.games.demonstrator;

public class ChatMessageBroadcast {

	// ---------------------------------------------------------------
	// --------------------- Instance variables ----------------------
	// ---------------------------------------------------------------

	private short id;
	private String txt;

	// ---------------------------------------------------------------
	// ----------------------- Public methods ------------------------
	// ---------------------------------------------------------------

	public ChatMessageBroadcast() {
		id = 0;
		// Empty rather than null so a new instance can be encoded at once, since writeUTF needs a
		// non-null string.
		txt = "";
	}

	public short getId() {
		return id;
	}

	public void setId(short newId) {
		id = newId;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String newTxt) {
		txt = newTxt;
	}

}
