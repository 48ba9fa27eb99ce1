/*
 * Carries a map request: short id, byte zoom, int width and height, and the center as latitude and
 * longitude doubles, all zero after construction. CustomTypesImpl writes these fields in
 * declaration order as 27 bytes.
 */
package org.fenvifen.games.demonstrator;

public class MapRequest
{
    // ---------------------------------------------------------------
    // --------------------- Instance variables ----------------------
    // ---------------------------------------------------------------

    private short id;

    /**
     * Zoom is a byte, so an int cast into it keeps only the low 8 bits; for example, 200 becomes
     * -56.
     */
    private byte zoom;

    /**
     * Width and height are plain ints with no range check, sent as 4 bytes each.
     */
    private int width;

    private int height;

    private double latitude;

    private double longitude;

    // ---------------------------------------------------------------
    // ----------------------- Public methods ------------------------
    // ---------------------------------------------------------------

    public MapRequest()
    {
        id = 0;
        zoom = 0;
        width = 0;
        height = 0;
        latitude = 0.0;
        longitude = 0.0;
    }

    public short getId()
    {
        return id;
    }

    public void setId(short newId)
    {
        id = newId;
    }

    public byte getZoom()
    {
        return zoom;
    }

    public void setZoom(byte newZoom)
    {
        zoom = newZoom;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int newWidth)
    {
        width = newWidth;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int newHeight)
    {
        height = newHeight;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double newLatitude)
    {
        latitude = newLatitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double newLongitude)
    {
        longitude = newLongitude;
    }

}
