/*
 * Runs one room of the demonstrator game: it keeps a table of the players in the room, keyed by
 * actor session id, and turns join, quit and data events into game messages for them. Incoming
 * data items are dispatched by type to location, map and chat handling. These reply through send,
 * which wraps one message under key "0" and hands it to sendDataTo for the recipient's actor
 * session. The three event handlers are synchronized, so only one event at a time touches the
 * player table and the single projection object, which project reconfigures before each use.
 */
package org.fenvifen.games.demonstrator;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.fenvifen.core.ActorSession;
import org.fenvifen.core.ApplicationInstance;
import org.fenvifen.eventmodel.event.DataEvent;
import org.fenvifen.eventmodel.event.JoinEvent;
import org.fenvifen.eventmodel.event.QuitEvent;
import org.fenvifen.eventmodel.event.impl.DataEventImpl;
import org.fenvifen.eventmodel.listener.OnDataEvent;
import org.fenvifen.eventmodel.listener.OnJoinEvent;
import org.fenvifen.eventmodel.listener.OnQuitEvent;
import org.fenvifen.gameserver.Server;
import org.fenvifen.service.internal.gameserver.location.Projection;

/**
 * Game server of the demonstrator, one per room: players report positions, ask for a map of who is
 * around and chat. Players are known by their actor session ids; appID and projection are
 * injected by iPOJO.
 */
public class DemonstratorServer implements Server, OnJoinEvent, OnQuitEvent, OnDataEvent {

	private int appID;
	private Projection projection;
	private ApplicationInstance ownerAI;
	/**
	 * Binary codec returned by getCustomTypes; the next field is the text codec from the string
	 * package, returned by getCustomTypes4StringEncoding.
	 */
	private CustomTypesImpl customTypes = new CustomTypesImpl();
	private org.fenvifen.games.demonstrator.string.CustomTypesImpl stringCustomTypes =
			new org.fenvifen.games.demonstrator.string.CustomTypesImpl();

	// aSID (Integer) -> Player
	private Hashtable players = new Hashtable();

	public void setOwnerAI(ApplicationInstance ai) {
		ownerAI = ai;
	}

	public org.fenvifen.protocol.moods.CustomTypes getCustomTypes() {
		return customTypes;
	}

	public org.fenvifen.protocol.moods.string.CustomTypes getCustomTypes4StringEncoding() {
		return stringCustomTypes;
	}

	public int retrieveApplicationID() {
		return appID;
	}

	public int retrieveActorID(int sessionID) {
		// Looks the session up in this room only; 0 stands for a session id the room does not
		// know.
		ActorSession aS = ownerAI.getActorSession(sessionID);
		return aS == null ? 0 : aS.getActorID();
	}

	/**
	 * Queues the event for the actor session of that actor in the room.
	 */
	public void sendDataTo(int actorId, DataEvent event) {
		// Only the first session with that actor id gets the event; when none matches, the event
		// is dropped without error.
		Iterator iter = ownerAI.enumerateActorSession();
		while (iter.hasNext()) {
			ActorSession aS = (ActorSession) iter.next();
			if (aS.getActorID() == actorId) {
				aS.addEvent(event);
				return;
			}
		}
	}

	private void send(int recipient, int sender, Object message) {
		// The one message becomes item "0" of the data table, the layout that onDataEvent and both
		// codecs read. The recipient is an actor session id, mapped to its actor id here and then
		// back to a session by sendDataTo.
		Hashtable data = new Hashtable();
		data.put("0", message);
		sendDataTo(retrieveActorID(recipient), new DataEventImpl(sender, data));
	}

	private NewPlayer newPlayer(Player player) {
		// A fresh NewPlayer per call, so each recipient's message carries its own object with the
		// player's id, position and name.
		NewPlayer np = new NewPlayer();
		np.setId(player.getId());
		np.setX(player.getX());
		np.setY(player.getY());
		np.setUsername(player.getUsername());
		return np;
	}

	/**
	 * The newcomer gets a NewPlayer for each player already in, and each of them one for the
	 * newcomer.
	 */
	public synchronized void onJoinEvent(JoinEvent e) {
		int aSID = e.getActorSessionID();
		Player newcomer = new Player(aSID, e.getUsername());
		// Players already in are numbered "0", "1", ... by the table's size at insertion, so with
		// two players already in, the newcomer gets one event holding two NewPlayer items.
		Hashtable known = new Hashtable();
		Iterator iter = players.values().iterator();
		while (iter.hasNext()) {
			Player player = (Player) iter.next();
			known.put(known.size() + "", newPlayer(player));
			send(player.getId(), aSID, newPlayer(newcomer));
		}
		// Stored only after the loop, so the newcomer is neither sent its own NewPlayer nor
		// counted among the known players.
		players.put(new Integer(aSID), newcomer);
		// The first player in an empty room gets nothing.
		if (!known.isEmpty()) {
			sendDataTo(retrieveActorID(aSID), new DataEventImpl(aSID, known));
		}
	}

	public synchronized void onQuitEvent(QuitEvent e) {
		players.remove(new Integer(e.getActorSessionID()));
	}

	public synchronized void onDataEvent(DataEvent e) {
		int aSID = e.getActorSessionID();
		// An unknown session id gives null, which stops the loop before its first pass, so data
		// from a player not in the table is ignored.
		Player player = (Player) players.get(new Integer(aSID));
		Hashtable data = e.getData();
		for (int i = 0; player != null && i < data.size(); i++) {
			// Items are read by keys "0" up to size - 1; a missing key gives null, which matches
			// no type below and is skipped.
			Object o = data.get(i + "");
			if (o instanceof LocationEvent) {
				onLocationEvent(player, (LocationEvent) o);
			} else if (o instanceof MapRequest) {
				onMapRequest(player, (MapRequest) o);
			} else if (o instanceof ChatMessageBroadcast) {
				ChatMessageBroadcast cmb = (ChatMessageBroadcast) o;
				// The sender id is set to the sender's aSID, narrowed to short, whatever the
				// client put in.
				cmb.setId((short) aSID);
				// Every player, the sender included, gets the same message object.
				Iterator iter = players.keySet().iterator();
				while (iter.hasNext()) {
					send(((Integer) iter.next()).intValue(), aSID, cmb);
				}
			} else if (o instanceof ChatMessageMulticast) {
				ChatMessageMulticast cmm = (ChatMessageMulticast) o;
				cmm.setId((short) aSID);
				short[] recipients = cmm.getRecipients();
				// Recipients are aSIDs as given by the client; they are not checked against the
				// player table.
				for (int j = 0; j < recipients.length; j++) {
					send(recipients[j], aSID, cmm);
				}
			} else if (o instanceof ChatMessageUnicast) {
				ChatMessageUnicast cmu = (ChatMessageUnicast) o;
				cmu.setId((short) aSID);
				send(cmu.getRecipient(), aSID, cmu);
			}
		}
	}

	/**
	 * Where a point falls on the map that the player asked for.
	 */
	private Point project(Player map, double latitude, double longitude) {
		// The projection is reconfigured on every call because one object serves all maps. The
		// centre pixel is half the map size by integer division, so a 200 by 100 map centres at
		// (100, 50).
		projection.initLL2XY(map.getMapCenterLatitude(), map.getMapCenterLongitude(), map.getMapWidth() / 2,
				map.getMapHeight() / 2, map.getZoom());
		return projection.LL2XYProjection(latitude, longitude);
	}

	/**
	 * The position goes on to every other player that has a map, projected on that map.
	 */
	private void onLocationEvent(Player player, LocationEvent le) {
		// The sender's stored position is updated before forwarding, so later map requests see it.
		player.setLatitude(le.getLatitude());
		player.setLongitude(le.getLongitude());
		Iterator iter = players.values().iterator();
		while (iter.hasNext()) {
			Player other = (Player) iter.next();
			// Compared by reference: the mover is skipped, and so is any player that has not yet
			// sent a map request.
			if (other != player && other.mapRequestReceived) {
				LocationEvent projected = new LocationEvent();
				projected.setId((short) player.getId());
				projected.setLatitude(le.getLatitude());
				projected.setLongitude(le.getLongitude());
				Point p = project(other, le.getLatitude(), le.getLongitude());
				projected.setProjectedX(p.x);
				projected.setProjectedY(p.y);
				send(other.getId(), player.getId(), projected);
			}
		}
	}

	/**
	 * Keeps the player's map and answers with the coordinates, on that map, of each player whose
	 * location is known.
	 */
	private void onMapRequest(Player player, MapRequest mr) {
		player.setZoom(mr.getZoom());
		player.setMapWidth(mr.getWidth());
		player.setMapHeight(mr.getHeight());
		player.setMapCenterLatitude(mr.getLatitude());
		player.setMapCenterLongitude(mr.getLongitude());
		// The requester is included when its own location is known. With no located players, the
		// answer holds an empty array, not null.
		Vector coordinates = new Vector();
		Iterator iter = players.values().iterator();
		while (iter.hasNext()) {
			Player other = (Player) iter.next();
			if (other.locationReceived) {
				PlayerCoordinates pc = new PlayerCoordinates();
				pc.setId((short) other.getId());
				Point p = project(player, other.getLatitude(), other.getLongitude());
				pc.setX(p.x);
				pc.setY(p.y);
				coordinates.add(pc);
			}
		}
		PlayerCoordinates[] array = new PlayerCoordinates[coordinates.size()];
		coordinates.copyInto(array);
		MapResponse response = new MapResponse();
		response.setPlayerCoordinates(array);
		// The answer goes back to the requester only.
		send(player.getId(), player.getId(), response);
	}

}
