/*
 * Holds a chat message addressed to an array of short recipient ids, plus a message id and text.
 * CustomTypesImpl writes the recipient count and ids before the id and text.
 */
package org.fenvifen.games.demonstrator;

public class ChatMessageMulticast {

	// ---------------------------------------------------------------
	// --------------------- Instance variables ----------------------
	// ---------------------------------------------------------------

	private short[] recipients;
	private short id;
	private String txt;

	// ---------------------------------------------------------------
	// ----------------------- Public methods ------------------------
	// ---------------------------------------------------------------

	public ChatMessageMulticast(short[] _recipients) {
		// The array is stored by reference with no copy. The encoder later writes its length as a
		// single byte ahead of the ids.
		recipients = _recipients;
		id = 0;
		txt = "";
	}

	public short[] getRecipients() {
		return recipients;
	}

	public void setRecipients(short[] newRecipients) {
		recipients = newRecipients;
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
