/*
 * Declares a projection from latitude and longitude to integer Point coordinates, configured by
 * center and zoom.
 */
package org.fenvifen.service.internal.gameserver.location;

import java.awt.Point;

public interface Projection {
    public void initLL2XY(double lat0, double lon0,int centerX, int centerY, int zoom);
    public Point LL2XYProjection(double lat0, double lon0);
    public double errorAdjustement(double angle);
}
