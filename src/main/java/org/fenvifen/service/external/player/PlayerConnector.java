package org.fenvifen.service.external.player;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Each lobby, sendData and getEvents call has a string form and a stream form that uses the given
 * stream instead.
 */
public interface PlayerConnector {

    public int firstLogin(String name, short gameServerID, String password,
                          String prefred_game);
    
    public int login(short playerID, String name, String password);

    public String name(short playerID, String name);

    public int create(short playerID, int playerId, int side, String[] config);

    public boolean start(short playerID);

    /**
     * Takes an int ID where the others take a short, so a short ID can be passed unchanged.
     */
    public void quit(int playerID);
    
    public short joinAI(short playerId, short gameServerID);
    
    public void quitAI(short playerID);

    public String lobby(String playerName);
    
    public void lobby(String name, DataOutputStream out);

    public void sendData(short playerId, String data);

    public String getEvents(short playerId);
    
    public void sendData(short playerId, DataInputStream in);

    public void getEvents(short playerId, DataOutputStream out);

    public void end(short playerId);
}
