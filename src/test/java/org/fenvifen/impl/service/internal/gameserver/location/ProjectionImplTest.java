/*
 * Checks that ProjectionImpl maps latitude and longitude to pixels around a chosen centre pixel
 * and zoom, with east to the right, north up and distances doubling per zoom level.
 */
package org.fenvifen.impl.service.internal.gameserver.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import org.junit.Test;

public class ProjectionImplTest {

	private ProjectionImpl projection = new ProjectionImpl();

	@Test
	public void centreMapsToTheCentrePixel() {
		projection.initLL2XY(48.85, 2.35, 160, 120, 14);
		assertEquals(new Point(160, 120), projection.LL2XYProjection(48.85, 2.35));
	}

	@Test
	public void eastIsRightAndNorthIsUp() {
		projection.initLL2XY(0, 0, 100, 100, 8);
		Point northEast = projection.LL2XYProjection(1, 1);
		assertTrue(northEast.toString(), northEast.x > 100 && northEast.y < 100);
		Point southWest = projection.LL2XYProjection(-1, -1);
		assertTrue(southWest.toString(), southWest.x < 100 && southWest.y > 100);
	}

	@Test
	public void oneZoomLevelDoublesDistances() {
		projection.initLL2XY(45, 5, 0, 0, 10);
		Point near = projection.LL2XYProjection(45.1, 5.1);
		projection.initLL2XY(45, 5, 0, 0, 11);
		Point far = projection.LL2XYProjection(45.1, 5.1);
		// Point coordinates are ints, so a one-pixel difference is allowed.
		assertEquals(2 * near.x, far.x, 1);
		assertEquals(2 * near.y, far.y, 1);
	}

	@Test
	public void errorAdjustementIsTheMercatorLatitudeTerm() {
		assertEquals(0, projection.errorAdjustement(0), 1e-12);
		// At 30 degrees the Mercator term ln(tan(π/4 + φ/2)) becomes ln(tan(π/3)); at the equator
		// it is ln(tan(π/4)), which is 0.
		assertEquals(Math.log(Math.tan(Math.PI / 3)), projection.errorAdjustement(30), 1e-12);
	}

}
