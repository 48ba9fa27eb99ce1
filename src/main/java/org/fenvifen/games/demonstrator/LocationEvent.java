/*
 * Holds one player's position report: a short id, latitude and longitude as doubles, and an int
 * projected x and y, all zero after construction. CustomTypesImpl sends it as 26 bytes in field
 * order.
 */
package org.fenvifen.games.demonstrator;

public class LocationEvent {

	// ---------------------------------------------------------------
	// --------------------- Instance variables ----------------------
	// ---------------------------------------------------------------

	private short id;
	private double latitude;
	private double longitude;
	/**
	 * projectedX and projectedY are stored separately from latitude and longitude; no setter here
	 * derives one pair from the other.
	 */
	private int projectedX;
	private int projectedY;

	// ---------------------------------------------------------------
	// ----------------------- Public methods ------------------------
	// ---------------------------------------------------------------

	public LocationEvent() {
		id = 0;
		latitude = 0;
		longitude = 0;
		projectedX = 0;
		projectedY = 0;
	}

	public short getId() {
		return id;
	}

	public void setId(short newId) {
		id = newId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double newLatitude) {
		latitude = newLatitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double newLongitude) {
		longitude = newLongitude;
	}

	public int getProjectedX() {
		return projectedX;
	}

	public void setProjectedX(int newProjectedX) {
		projectedX = newProjectedX;
	}

	public int getProjectedY() {
		return projectedY;
	}

	public void setProjectedY(int newProjectedY) {
		projectedY = newProjectedY;
	}

}
