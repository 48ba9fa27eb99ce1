/*
 * Declares the operations a player connector must offer, with no implementation here; lobby,
 * sendData and getEvents each come in a String form and a stream form that uses a DataInputStream
 * or DataOutputStream.
 */
package org.fenvifen.service.external.player;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface PlayerConnector {

    /**
     * Differs from login by also taking a uid string and an app id.
     */
    public int firstLogin(String uid, short appID, String username,
                          String password);
    
    public int login(short aID, String username, String password);

    public String name(short aSID, String name);

    public int create(short sID, int minActors, int maxActors, String[] actors);

    public boolean start(short aSID);

    public void quit(int sID);
    
    public short joinAI(short sID, short aIID);
    
    public void quitAI(short aSID);

    public String lobby(String sID);
    
    /**
     * Stream overload of lobby, which writes into out instead of returning a String.
     */
    public void lobby(String sID, DataOutputStream out);

    public void sendData(short aSID, String data);

    public String getEvents(short aSID);
    
    public void sendData(short aSID, DataInputStream in);

    public void getEvents(short aSID, DataOutputStream out);

    public void end(short aSID);
}
