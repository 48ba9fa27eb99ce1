/*
 * Tracks one player's state: id, name, screen position and speed, geographic location, map view
 * settings and readiness flags. Setting latitude or longitude sets locationReceived, and setting
 * either map center coordinate sets mapRequestReceived, so callers can poll those flags to see
 * which data has arrived. infosPlayerReceived records, by player index, whether that player's info
 * has arrived. isAllInfosPlayersConnectedReceived combines the array's first maxActor entries.
 */
package org.fenvifen.games.demonstrator;

public class Player {

    // ---------------------------------------------------------------
    // --------------------- Instance variables ----------------------
    // ---------------------------------------------------------------

    private int id;
    private int x;
    private int y;
    private int speedX;
    private int speedY;

    private double latitude;
    private double longitude;
    public int zoom;

    private int mapWidth;
    private int mapHeight;
    private double mapCenterLatitude;
    private double mapCenterLongitude;

    /**
     * Public flags that the latitude, longitude and map center setters set to true. Only the
     * two-argument constructor sets them back to false.
     */
    public boolean locationReceived;
    public boolean mapRequestReceived;

    private String username;

    private boolean readyToReceive = false;
    /**
     * Holds the result of isAllInfosPlayersConnectedReceived; each call starts it again at true.
     */
    private boolean resInfosPlayerReceived = true;

    public boolean reconnection = false;

    public int maxActor;

    /**
     * Has one slot by default. maxActor and every index passed to the methods below must stay
     * below its length, so callers tracking more players assign a larger array.
     */
    public boolean[] infosPlayerReceived = new boolean[1];

    // ---------------------------------------------------------------
    // ---------------------------- Constructor ----------------------
    // ---------------------------------------------------------------

    public Player(int _id, String _username) {
        id = _id;
        username = _username;
        locationReceived = false;
        mapRequestReceived = false;
    }

    /**
     * Leaves username null and every other field at its declared or Java default.
     */
    public Player(int _id) {
        id = _id;
    }

    // ---------------------------------------------------------------
    // ----------------------- Public methods ------------------------
    // ---------------------------------------------------------------


    public int getId() {
        // Returns an int id, whereas the message classes carry ids as shorts.
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getSpeedX() {
        return speedX;
    }

    public void setSpeedX(int speedX) {
        this.speedX = speedX;
    }

    public int getSpeedY() {
        return speedY;
    }

    public void setSpeedY(int speedY) {
        this.speedY = speedY;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String _username) {
        username = _username;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        // Either coordinate alone sets the flag, so a true flag does not prove both were received.
        locationReceived = true;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        locationReceived = true;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getMapWidth() {
        return mapWidth;
    }

    public void setMapWidth(int mapWidth) {
        this.mapWidth = mapWidth;
    }

    public int getMapHeight() {
        return mapHeight;
    }

    public void setMapHeight(int mapHeight) {
        this.mapHeight = mapHeight;
    }

    public double getMapCenterLatitude() {
        return mapCenterLatitude;
    }

    public void setMapCenterLatitude(double mapCenterLatitude) {
        this.mapCenterLatitude = mapCenterLatitude;
        mapRequestReceived = true;
    }

    public double getMapCenterLongitude() {
        return mapCenterLongitude;
    }

    public void setMapCenterLongitude(double mapCenterLongitude) {
        this.mapCenterLongitude = mapCenterLongitude;
        mapRequestReceived = true;
    }

    public boolean isReadyToReceive() {
        return readyToReceive;
    }

    public void setReadyToReceive(boolean b) {
        readyToReceive = b;
    }

    public boolean isAReconnection() {
        return reconnection;
    }

    public boolean isAllInfosPlayersConnectedReceived() {
        resInfosPlayerReceived = true;
        // ANDs the first maxActor entries. With maxActor 0 the result is true. With entries {true,
        // true, false} and maxActor 2 it is also true, because the third entry is not checked.
        for (int i = 0; i < maxActor; i++) {
            resInfosPlayerReceived = resInfosPlayerReceived
                    && infosPlayerReceived[i];
        }
        return resInfosPlayerReceived;
    }

    public boolean isInfosPlayerReceived(int playerID) {
        return infosPlayerReceived[playerID];
    }

    public void setReceiveOfPlayerInfos(int playerID, boolean b) {
        infosPlayerReceived[playerID] = b;
    }

}
