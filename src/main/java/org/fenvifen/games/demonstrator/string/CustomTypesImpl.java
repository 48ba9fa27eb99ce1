/*
 * Converts the demonstrator messages of a data table to one text line and back. encodeData walks
 * keys "0", "1", ... and appends one item per object. decodeData splits the line at ';' and then
 * at ',' and reads each item's fields through the next* helpers in exactly the order encodeData
 * wrote them, so a field added on one side must be added on the other at the same place. Type
 * numbers come from the binary codec instance held in types.
 */
package org.fenvifen.games.demonstrator.string;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import org.fenvifen.games.demonstrator.ChatMessageBroadcast;
import org.fenvifen.games.demonstrator.ChatMessageMulticast;
import org.fenvifen.games.demonstrator.ChatMessageUnicast;
import org.fenvifen.games.demonstrator.LocationEvent;
import org.fenvifen.games.demonstrator.MapRequest;
import org.fenvifen.games.demonstrator.MapResponse;
import org.fenvifen.games.demonstrator.NewPlayer;
import org.fenvifen.games.demonstrator.PlayerCoordinates;
import org.fenvifen.protocol.moods.string.CustomTypes;

/**
 * Text codec for the demonstrator message types: one object per ';'-separated item, written as
 * type:field,field,... with the type numbers of the binary codec and its fields in the same
 * order (counts included). Text fields are URL-encoded in UTF-8, so separators in them survive.
 */
public class CustomTypesImpl implements CustomTypes {

	/**
	 * Used only for its TYPE_ numbers, which tag each item before the ':'.
	 */
	private org.fenvifen.games.demonstrator.CustomTypesImpl types =
			new org.fenvifen.games.demonstrator.CustomTypesImpl();

	/**
	 * Objects are written in the order of the keys "0", "1", ... of the table.
	 */
	public String encodeData(Hashtable params) {
		StringBuffer sb = new StringBuffer();
		// Only keys "0" to size - 1 are read; an object of no known type still gets its ';'
		// separator but an empty item.
		for (int i = 0; i < params.size(); i++) {
			Object o = params.get(i + "");
			if (i > 0) {
				sb.append(';');
			}
			if (o instanceof NewPlayer) {
				NewPlayer np = (NewPlayer) o;
				// NewPlayer id 4 at (-5, 6) named ann becomes the type number, ':', then
				// 4,-5,6,ann.
				sb.append(types.TYPE_NEWPLAYER).append(':').append(np.getId()).append(',').append(np.getX())
						.append(',').append(np.getY()).append(',').append(encode(np.getUsername()));
			} else if (o instanceof LocationEvent) {
				LocationEvent le = (LocationEvent) o;
				sb.append(types.TYPE_LOCATIONEVENT).append(':').append(le.getId()).append(',')
						.append(le.getLatitude()).append(',').append(le.getLongitude()).append(',')
						.append(le.getProjectedX()).append(',').append(le.getProjectedY());
			} else if (o instanceof MapRequest) {
				MapRequest mr = (MapRequest) o;
				sb.append(types.TYPE_MAPREQUEST).append(':').append(mr.getId()).append(',').append(mr.getZoom())
						.append(',').append(mr.getWidth()).append(',').append(mr.getHeight()).append(',')
						.append(mr.getLatitude()).append(',').append(mr.getLongitude());
			} else if (o instanceof MapResponse) {
				PlayerCoordinates[] coordinates = ((MapResponse) o).getPlayerCoordinates();
				// A null array is written as count 0, the same as an empty one.
				int count = coordinates == null ? 0 : coordinates.length;
				sb.append(types.TYPE_MAPRESPONSE).append(':').append(count);
				for (int j = 0; j < count; j++) {
					sb.append(',').append(coordinates[j].getId()).append(',').append(coordinates[j].getX())
							.append(',').append(coordinates[j].getY());
				}
			} else if (o instanceof ChatMessageBroadcast) {
				ChatMessageBroadcast cmb = (ChatMessageBroadcast) o;
				sb.append(types.TYPE_CHATMESSAGEBROADCAST).append(':').append(cmb.getId()).append(',')
						.append(encode(cmb.getTxt()));
			} else if (o instanceof ChatMessageMulticast) {
				ChatMessageMulticast cmm = (ChatMessageMulticast) o;
				short[] recipients = cmm.getRecipients();
				// Recipient count, the recipients, then sender id and text; decodeData relies on
				// the count to know where the recipients end.
				sb.append(types.TYPE_CHATMESSAGEMULTICAST).append(':').append(recipients.length);
				for (int j = 0; j < recipients.length; j++) {
					sb.append(',').append(recipients[j]);
				}
				sb.append(',').append(cmm.getId()).append(',').append(encode(cmm.getTxt()));
			} else if (o instanceof ChatMessageUnicast) {
				ChatMessageUnicast cmu = (ChatMessageUnicast) o;
				// The recipient comes before the sender id here, matching the constructor argument
				// that decodeData reads first.
				sb.append(types.TYPE_CHATMESSAGEUNICAST).append(':').append(cmu.getRecipient()).append(',')
						.append(cmu.getId()).append(',').append(encode(cmu.getTxt()));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns a table keyed "0", "1", ... in text order; an empty or missing text gives an empty
	 * table.
	 */
	public Hashtable decodeData(String encoded) {
		Hashtable h = new Hashtable();
		if (encoded == null || encoded.length() == 0) {
			return h;
		}
		// Splitting on ';' and ',' cannot cut a text field, since encode turns those characters
		// inside text into %3B and %2C.
		String[] items = encoded.split(";");
		for (int i = 0; i < items.length; i++) {
			int colon = items[i].indexOf(':');
			int type = Integer.parseInt(items[i].substring(0, colon));
			// The limit -1 keeps trailing empty fields, so an empty username or chat text at the
			// end still yields a field for nextText instead of the iterator running out.
			Iterator f = Arrays.asList(items[i].substring(colon + 1).split(",", -1)).iterator();
			Object o = null;
			if (type == types.TYPE_NEWPLAYER) {
				NewPlayer np = new NewPlayer();
				np.setId(nextShort(f));
				np.setX(nextInt(f));
				np.setY(nextInt(f));
				np.setUsername(nextText(f));
				o = np;
			} else if (type == types.TYPE_LOCATIONEVENT) {
				LocationEvent le = new LocationEvent();
				le.setId(nextShort(f));
				le.setLatitude(nextDouble(f));
				le.setLongitude(nextDouble(f));
				le.setProjectedX(nextInt(f));
				le.setProjectedY(nextInt(f));
				o = le;
			} else if (type == types.TYPE_MAPREQUEST) {
				MapRequest mr = new MapRequest();
				mr.setId(nextShort(f));
				// The zoom is one byte; a value outside -128..127 throws NumberFormatException.
				mr.setZoom(Byte.parseByte((String) f.next()));
				mr.setWidth(nextInt(f));
				mr.setHeight(nextInt(f));
				mr.setLatitude(nextDouble(f));
				mr.setLongitude(nextDouble(f));
				o = mr;
			} else if (type == types.TYPE_MAPRESPONSE) {
				MapResponse response = new MapResponse();
				int count = nextInt(f);
				// With count 0 the coordinates are never set, so a response encoded from a null or
				// an empty array decodes without coordinates.
				if (count > 0) {
					PlayerCoordinates[] coordinates = new PlayerCoordinates[count];
					for (int j = 0; j < count; j++) {
						coordinates[j] = new PlayerCoordinates();
						coordinates[j].setId(nextShort(f));
						coordinates[j].setX(nextInt(f));
						coordinates[j].setY(nextInt(f));
					}
					response.setPlayerCoordinates(coordinates);
				}
				o = response;
			} else if (type == types.TYPE_CHATMESSAGEBROADCAST) {
				ChatMessageBroadcast cmb = new ChatMessageBroadcast();
				cmb.setId(nextShort(f));
				cmb.setTxt(nextText(f));
				o = cmb;
			} else if (type == types.TYPE_CHATMESSAGEMULTICAST) {
				// The array length is read first, then that many recipients.
				short[] recipients = new short[nextInt(f)];
				for (int j = 0; j < recipients.length; j++) {
					recipients[j] = nextShort(f);
				}
				ChatMessageMulticast cmm = new ChatMessageMulticast(recipients);
				cmm.setId(nextShort(f));
				cmm.setTxt(nextText(f));
				o = cmm;
			} else if (type == types.TYPE_CHATMESSAGEUNICAST) {
				ChatMessageUnicast cmu = new ChatMessageUnicast(nextShort(f));
				cmu.setId(nextShort(f));
				cmu.setTxt(nextText(f));
				o = cmu;
			}
			// An unknown type number yields no object, and keys come from h.size(), so the
			// remaining items still get contiguous keys.
			if (o != null) {
				h.put(h.size() + "", o);
			}
		}
		return h;
	}

	/**
	 * Each parse helper consumes one field; a malformed field throws NumberFormatException and a
	 * missing one throws NoSuchElementException from the iterator.
	 */
	private short nextShort(Iterator f) {
		return Short.parseShort((String) f.next());
	}

	private int nextInt(Iterator f) {
		return Integer.parseInt((String) f.next());
	}

	private double nextDouble(Iterator f) {
		return Double.parseDouble((String) f.next());
	}

	private String nextText(Iterator f) {
		try {
			// UTF-8 is a charset every Java platform must support, so the exception below is not
			// expected; '+' decodes back to a space.
			return URLDecoder.decode((String) f.next(), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String text) {
		try {
			// Spaces become '+', and ',', ';' and ':' become percent escapes, so text never splits
			// an item.
			return URLEncoder.encode(text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
