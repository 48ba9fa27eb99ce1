/*
 * Holds a chat message for one short recipient id, plus a message id and text. CustomTypesImpl
 * writes the recipient first, then the id, then the text, and decodes them in that same order.
 */
package org.fenvifen.games.demonstrator;

public class ChatMessageUnicast {

	// ---------------------------------------------------------------
	// --------------------- Instance variables ----------------------
	// ---------------------------------------------------------------

	private short recipient;
	private short id;
	private String txt;

	// ---------------------------------------------------------------
	// ----------------------- Public methods ------------------------
	// ---------------------------------------------------------------

	public ChatMessageUnicast(short _recipient) {
		// The recipient is a constructor argument because the decoder reads it before it builds
		// the object.
		recipient = _recipient;
		id = 0;
		txt = "";
	}

	public short getRecipient() {
		return recipient;
	}

	public void setRecipient(short newRecipient) {
		recipient = newRecipient;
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
