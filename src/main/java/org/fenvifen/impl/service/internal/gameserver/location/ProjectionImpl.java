package org.fenvifen.impl.service.internal.gameserver.location;

import java.awt.Point;

import org.fenvifen.service.internal.gameserver.location.Projection;

/**
 * Web-Mercator projection to map pixels: at zoom z the world is 256 * 2^z pixels wide, x grows to
 * the east and y to the south. initLL2XY places (lat0, lon0) at (centerX, centerY); each consumer
 * gets its own object, as this one keeps that state.
 */
public class ProjectionImpl implements Projection {

	private double worldSize;
	private double originX;
	private double originY;
	private int centerX;
	private int centerY;

	public void initLL2XY(double lat0, double lon0, int centerX, int centerY, int zoom) {
		worldSize = 256 * Math.pow(2, zoom);
		originX = worldX(lon0);
		originY = worldY(lat0);
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public Point LL2XYProjection(double lat0, double lon0) {
		return new Point((int) Math.round(centerX + worldX(lon0) - originX),
				(int) Math.round(centerY + worldY(lat0) - originY));
	}

	/**
	 * The Mercator latitude term ln(tan(pi/4 + phi/2)) of a latitude given in degrees.
	 */
	public double errorAdjustement(double angle) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(angle) / 2));
	}

	private double worldX(double lon) {
		return (lon + 180) / 360 * worldSize;
	}

	private double worldY(double lat) {
		return (1 - errorAdjustement(lat) / Math.PI) / 2 * worldSize;
	}

}
