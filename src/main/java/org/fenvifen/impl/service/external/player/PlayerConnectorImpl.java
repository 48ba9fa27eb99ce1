/*
 * Connects player requests to the platform core and lobby: logging in, creating, joining,
 * starting, ending and quitting application instances, naming, pushing data, polling queued events
 * and listing lobby rooms. Polling, sending data and the lobby each have a binary-stream form and
 * a string form. Each public method checks a flag set once in setInstanceManager; when the flag is
 * set, the call to its private Impl method is wrapped in the instance manager's onEntry, onExit
 * and onError callbacks, and otherwise the Impl runs directly. The core and lobby references are
 * read through getters that ask the instance manager whenever those fields are registered with it.
 * Polling encodes the actor session's events and then runs leaveIfDestroyable, which quits that
 * actor session and removes the instance once its last session has gone.
 */
package org.fenvifen.impl.service.external.player;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.fenvifen.core.Actor;
import org.fenvifen.core.ActorSession;
import org.fenvifen.core.ApplicationInstance;
import org.fenvifen.core.MasterApplicationInstance;
import org.fenvifen.core.Platform;
import org.fenvifen.core.Session;
import org.fenvifen.core.utils.ApplicationInstanceInfos;
import org.fenvifen.eventmodel.event.DataEvent;
import org.fenvifen.eventmodel.event.EndEvent;
import org.fenvifen.eventmodel.event.Event;
import org.fenvifen.eventmodel.event.JoinEvent;
import org.fenvifen.eventmodel.event.QuitEvent;
import org.fenvifen.eventmodel.event.StartEvent;
import org.fenvifen.eventmodel.event.impl.DataEventImpl;
import org.fenvifen.eventmodel.event.impl.EndEventImpl;
import org.fenvifen.eventmodel.event.impl.QuitEventImpl;
import org.fenvifen.eventmodel.event.impl.StartEventImpl;
import org.fenvifen.protocol.moods.string.CustomTypes;
import org.fenvifen.service.external.lobby.Lobby;
import org.fenvifen.service.external.player.PlayerConnector;

/**
 * Implements PlayerConnector for clients and the iPOJO Pojo interface, whose getComponentInstance
 * hands the runtime the instance manager.
 */
public class PlayerConnectorImpl implements PlayerConnector, Pojo {

    /**
     * Null when the public constructor is used; every interception flag then stays false and all
     * calls go straight to the Impl methods.
     */
    private InstanceManager __IM;

    /**
     * When true, reads of core go through __IM.onGet and the plain field below is never read, so
     * the value comes from the instance manager.
     */
    private boolean coreIntercepted;
    private Platform core;
    private boolean lobbyIntercepted;
    private Lobby lobby;

    /**
     * One flag per public method, plus encodeEvents. Each is set in setInstanceManager only when
     * the instance manager lists that method's signature string.
     */
    private boolean createIntercepted;
    private boolean endIntercepted;
    private boolean firstLoginIntercepted;
    private boolean sendDataStringIntercepted;
    private boolean sendDataStreamIntercepted;
    private boolean getEventsStreamIntercepted;
    private boolean encodeEventsIntercepted;
    private boolean joinAIIntercepted;
    private boolean lobbyStreamIntercepted;
    private boolean loginIntercepted;
    private boolean nameIntercepted;
    private boolean quitIntercepted;
    private boolean quitAIIntercepted;
    private boolean startIntercepted;
    private boolean getEventsStringIntercepted;
    private boolean lobbyStringIntercepted;

    // Field accesses go through the instance manager when the field is managed
    private Platform getCore() {
        if (!coreIntercepted) {
            return core;
        }
        return (Platform) __IM.onGet(this, "core");
    }

    private void setCore(Platform core) {
        if (!coreIntercepted) {
            this.core = core;
            return;
        }
        __IM.onSet(this, "core", core);
    }

    private Lobby getLobby() {
        if (!lobbyIntercepted) {
            return lobby;
        }
        return (Lobby) __IM.onGet(this, "lobby");
    }

    private void setLobby(Lobby lobby) {
        if (!lobbyIntercepted) {
            this.lobby = lobby;
            return;
        }
        __IM.onSet(this, "lobby", lobby);
    }

    /**
     * Passing null makes setInstanceManager return early, so this instance runs without any
     * interception and getComponentInstance returns null.
     */
    public PlayerConnectorImpl() {

        this(null);
    }

    private PlayerConnectorImpl(InstanceManager aIPOJOHandler) {
        super();
        setInstanceManager(aIPOJOHandler);

        System.out.println("Player Connector instantiated");
    }

    /**
     * When intercepted, the arguments are boxed into an Object array in declaration order for
     * onEntry. onError receives the throwable, which is then rethrown unchanged, so callers see
     * the original exception.
     */
    public int create(short sID, int minActors, int maxActors, String[] actors) {
        if (!createIntercepted) {
            return createImpl(sID, minActors, maxActors, actors);
        }
        try {

            __IM.onEntry(this, "create$short$int$int$java_lang_String__", new Object[]{new Short(sID), new Integer(minActors), new Integer(maxActors), actors});

            int result = createImpl(sID, minActors, maxActors, actors);
            __IM.onExit(this, "create$short$int$int$java_lang_String__", new Integer(result));
            return result;
        } catch (Throwable th) {
            __IM.onError(this, "create$short$int$int$java_lang_String__", th);
            throw th;
        }


    }

    /**
     * The core is asked only when 1 <= minActors <= maxActors; for example, min 2 and max 4 calls
     * createAI, while min 5 and max 4, or min 0, returns 0 without touching the core.
     */
    private int createImpl(short sID, int minActors, int maxActors, String[] actors) {

        int aiID = 0;

        if (minActors > 0 && minActors <= maxActors) {
            aiID = getCore().createAI(sID, minActors, maxActors, actors);

        }
        return aiID;


    }

    public void end(short aSID) {
        if (!endIntercepted) {
            endImpl(aSID);
            return;
        }
        try {

            __IM.onEntry(this, "end$short", new Object[]{new Short(aSID)});

            endImpl(aSID);
            __IM.onExit(this, "end$short", null);
        } catch (Throwable th) {
            __IM.onError(this, "end$short", th);
            throw th;
        }


    }

    /**
     * Wraps the actor session ID in an end event and delivers it to whichever application instance
     * owns that actor session.
     */
    private void endImpl(short aSID) {
        EndEvent ee = new EndEventImpl(aSID);

        ApplicationInstance appIns = getCore().getActorSessionOwner(aSID);

        appIns.onEndEvent(ee);
    }

    public int firstLogin(String uid, short appID, String username, String password) {
        if (!firstLoginIntercepted) {
            return firstLoginImpl(uid, appID, username, password);
        }
        try {

            __IM.onEntry(this, "firstLogin$java_lang_String$short$java_lang_String$java_lang_String", new Object[]{uid, new Short(appID), username, password});

            int result = firstLoginImpl(uid, appID, username, password);
            __IM.onExit(this, "firstLogin$java_lang_String$short$java_lang_String$java_lang_String", new Integer(result));
            return result;
        } catch (Throwable th) {
            __IM.onError(this, "firstLogin$java_lang_String$short$java_lang_String$java_lang_String", th);
            throw th;
        }


    }

    /**
     * Registers the account through the core's DB manager and returns the actor ID it gives back.
     * The arguments are passed in the order username, appID, password, uid, which differs from
     * this method's own parameter order.
     */
    private int firstLoginImpl(String uid, short appID, String username, String password) {
        int actorID = 0;

        System.out.println("moncul?");
        System.out.println("core=" + getCore());
        actorID = getCore().getDBManager().registerNewActor(username, appID, password, uid);

        return actorID;

    }

    public void sendData(short aSID, String data) {
        if (!sendDataStringIntercepted) {
            sendDataStringImpl(aSID, data);
            return;
        }
        try {

            __IM.onEntry(this, "sendData$short$java_lang_String", new Object[]{new Short(aSID), data});

            sendDataStringImpl(aSID, data);
            __IM.onExit(this, "sendData$short$java_lang_String", null);
        } catch (Throwable th) {
            __IM.onError(this, "sendData$short$java_lang_String", th);
            throw th;
        }


    }

    /**
     * Decodes the text with the owning instance's string-encoding custom types. An empty decoded
     * table raises no data event, so empty or undecodable payloads are dropped.
     */
    private void sendDataStringImpl(short aSID, String data) {
        ApplicationInstance appIns = getCore().getActorSessionOwner(aSID);

        CustomTypes customTypes = appIns.getCustomTypes4StringEncoding();

        Hashtable h = customTypes.decodeData(data);

        if (h.size() != 0) {
            DataEvent de = new DataEventImpl(aSID, h);

            appIns.onDataEvent(de);
        }
    }

    public void sendData(short aSID, DataInputStream dis) {
        if (!sendDataStreamIntercepted) {
            sendDataStreamImpl(aSID, dis);
            return;
        }
        try {

            __IM.onEntry(this, "sendData$short$java_io_DataInputStream", new Object[]{new Short(aSID), dis});

            sendDataStreamImpl(aSID, dis);
            __IM.onExit(this, "sendData$short$java_io_DataInputStream", null);
        } catch (Throwable th) {
            __IM.onError(this, "sendData$short$java_io_DataInputStream", th);
            throw th;
        }


    }

    /**
     * Uses the binary CustomTypes from getCustomTypes, not the string variant. Any exception,
     * including stream read failures, is printed and rethrown as an IllegalStateException, so an
     * interceptor's onError sees it.
     */
    private void sendDataStreamImpl(short aSID, DataInputStream dis) {
        try {
            ApplicationInstance appIns = getCore().getActorSessionOwner(aSID);

            org.fenvifen.protocol.moods.CustomTypes customTypes = appIns.getCustomTypes();
            System.out.println("customTypes=" + customTypes);

            Hashtable h = customTypes.decodeData(dis);

            if (h.size() != 0) {
                DataEvent de = new DataEventImpl(aSID, h);

                appIns.onDataEvent(de);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

    }

    public void getEvents(short aSID, DataOutputStream dos) {
        if (!getEventsStreamIntercepted) {
            getEventsStreamImpl(aSID, dos);
            return;
        }
        try {

            __IM.onEntry(this, "getEvents$short$java_io_DataOutputStream", new Object[]{new Short(aSID), dos});

            getEventsStreamImpl(aSID, dos);
            __IM.onExit(this, "getEvents$short$java_io_DataOutputStream", null);
        } catch (Throwable th) {
            __IM.onError(this, "getEvents$short$java_io_DataOutputStream", th);
            throw th;
        }


    }

    /**
     * Looks up the session ID only to find the master instance that leaveIfDestroyable may need in
     * order to remove the room. Exceptions are printed and not rethrown, so the caller returns
     * normally even if the stream was only partly written.
     */
    private void getEventsStreamImpl(short aSID, DataOutputStream dos) {

        try {
            ApplicationInstance appIns = getCore().getActorSessionOwner(aSID);
            ActorSession aSession = appIns.getActorSession(aSID);
            int sID = aSession.getSessionID();

            MasterApplicationInstance masterApp = getCore().getSessionOwner(sID);

            // Encoding comes before leaveIfDestroyable, so the player receives its pending events
            // before its actor session is quit.
            encodeEvents(appIns.getActorSession(aSID).getEvents(), dos, appIns.getCustomTypes());

            leaveIfDestroyable(appIns, aSID, masterApp);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // once the game has ended, the player leaves after its poll and the last one takes the room down
    private void leaveIfDestroyable(ApplicationInstance appIns, short aSID, MasterApplicationInstance masterApp) {
            // The quit event is delivered first, and the emptiness check follows it, so the
            // instance is removed from the master only by the poll of its last remaining actor
            // session.
            if (appIns.isDestroyable()) {
                QuitEventImpl qe = new QuitEventImpl(aSID);

                appIns.onQuitEvent(qe);

                if (appIns.isActorSessionEmpty()) {

                    masterApp.removeApplicationInstance(appIns.getApplicationInstanceID());
                }
            }
    }

    /**
     * Although private, this method goes through the interceptor too when its signature string is
     * registered.
     */
    private int encodeEvents(Vector events, DataOutputStream dos, org.fenvifen.protocol.moods.CustomTypes customTypes) throws Exception {
        if (!encodeEventsIntercepted) {
            return encodeEventsImpl(events, dos, customTypes);
        }
        try {

            __IM.onEntry(this, "encodeEvents$java_util_Vector$java_io_DataOutputStream$org_fenvifen_protocol_moods_CustomTypes", new Object[]{events, dos, customTypes});

            int result = encodeEventsImpl(events, dos, customTypes);
            __IM.onExit(this, "encodeEvents$java_util_Vector$java_io_DataOutputStream$org_fenvifen_protocol_moods_CustomTypes", new Integer(result));
            return result;
        } catch (Throwable th) {
            __IM.onError(this, "encodeEvents$java_util_Vector$java_io_DataOutputStream$org_fenvifen_protocol_moods_CustomTypes", th);
            throw th;
        }


    }

    /**
     * Binary layout: one byte holding the event count, then for each event a code byte and a short
     * actor session ID, followed by a UTF username for joins or the custom-type encoding for data.
     * writeByte keeps only the low eight bits of the count. Returns the number of events, not the
     * number of bytes written.
     */
    private int encodeEventsImpl(Vector events, DataOutputStream dos, org.fenvifen.protocol.moods.CustomTypes customTypes) throws Exception {

        dos.writeByte(events.size());

        Iterator iter = events.iterator();

        while (iter.hasNext()) {
            Event event = (Event) iter.next();

            int code = event.getCode();

            dos.writeByte(code);

            // 1 = join, 2 = start, 3 = end, 4 = quit, 5 = data
            switch (code) {
                case 1:

                    JoinEvent je = (JoinEvent) event;

                    dos.writeShort(je.getActorSessionID());
                    // writeUTF writes a two-byte length before the modified UTF-8 bytes, so the
                    // reader can tell where the username ends.
                    dos.writeUTF(je.getUsername());


                    break;
                case 2:

                    dos.writeShort(event.getActorSessionID());
                    break;

                case 3:
                    dos.writeShort(event.getActorSessionID());
                    break;

                case 4:
                    dos.writeShort(event.getActorSessionID());
                    break;

                case 5:
                    DataEvent de = (DataEvent) event;

                    dos.writeShort(de.getActorSessionID());
                    // The custom types write the data table straight onto the stream after the ID,
                    // so its layout is defined by the instance's CustomTypes.
                    customTypes.encodeData(de.getData(), dos);
                    break;

            }

        }

        return events.size();

    }

    public short joinAI(short sID, short aIID) {
        if (!joinAIIntercepted) {
            return joinAIImpl(sID, aIID);
        }
        try {

            __IM.onEntry(this, "joinAI$short$short", new Object[]{new Short(sID), new Short(aIID)});

            short aSID = joinAIImpl(sID, aIID);
            __IM.onExit(this, "joinAI$short$short", new Short(aSID));
            return aSID;
        } catch (Throwable th) {
            __IM.onError(this, "joinAI$short$short", th);
            throw th;
        }


    }

    /**
     * The core's int result is narrowed to a short, so a value such as 40000 would reach the
     * caller as -25536.
     */
    private short joinAIImpl(short sID, short aIID) {
        short aSID;

        // an application instance ID of 0 means join any instance
        if (aIID == 0) {
            aSID = (short) getCore().joinAIRnd(sID);
        } else {
            aSID = (short) getCore().joinAI(sID, aIID);
        }

        return aSID;

    }

    public void lobby(String sID, DataOutputStream dos) {
        if (!lobbyStreamIntercepted) {

            lobbyStreamImpl(sID, dos);
            return;
        }
        try {

            __IM.onEntry(this, "lobby$java_lang_String$java_io_DataOutputStream", new Object[]{sID, dos});

            lobbyStreamImpl(sID, dos);
            __IM.onExit(this, "lobby$java_lang_String$java_io_DataOutputStream", null);
        } catch (Throwable th) {
            __IM.onError(this, "lobby$java_lang_String$java_io_DataOutputStream", th);
            throw th;
        }


    }

    /**
     * sID is parsed as a decimal int, and a NumberFormatException is wrapped like any other
     * failure. Layout: a short room count, then for each room four shorts (ID, min, current
     * players, max), then for each player a UTF name and a short actor ID. No separate pair count
     * is written before the player entries.
     */
    private void lobbyStreamImpl(String sID, DataOutputStream dos) {
        try {
            Vector lobbyInfos = getLobby().getApplicationInstancesInfos(Integer.parseInt(sID));


            dos.writeShort(lobbyInfos.size());

            Iterator iter = lobbyInfos.iterator();

            while (iter.hasNext()) {
                ApplicationInstanceInfos appInstanceInfos = (ApplicationInstanceInfos) iter.next();


                dos.writeShort(appInstanceInfos.getApplicationInstanceID());
                dos.writeShort(appInstanceInfos.getMinActors());
                dos.writeShort(appInstanceInfos.getNbPlayers());
                dos.writeShort(appInstanceInfos.getMaxActors());

                Iterator iter2 = appInstanceInfos.getPlayerList().iterator();

                // the player list alternates username and actor ID
                while (iter2.hasNext()) {

                    String username = (String) iter2.next();
                    // Two next() calls per loop assume an even-length list; a trailing name
                    // without an ID throws NoSuchElementException, which surfaces as an
                    // IllegalStateException.
                    Integer actorID = (Integer) iter2.next();

                    dos.writeUTF(username);
                    // The actor ID is narrowed to a short on the wire, so IDs above 32767 wrap to
                    // negative values.
                    dos.writeShort(actorID.shortValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }


    }

    public int login(short aID, String username, String password) {
        if (!loginIntercepted) {
            return loginImpl(aID, username, password);
        }
        try {

            __IM.onEntry(this, "login$short$java_lang_String$java_lang_String", new Object[]{new Short(aID), username, password});

            int result = loginImpl(aID, username, password);
            __IM.onExit(this, "login$short$java_lang_String$java_lang_String", new Integer(result));
            return result;
        } catch (Throwable th) {
            __IM.onError(this, "login$short$java_lang_String$java_lang_String", th);
            throw th;
        }


    }

    /**
     * Passes straight through to the core; the result is whatever the core's login returns.
     */
    private int loginImpl(short aID, String username, String password) {
        return getCore().login(aID, username, password);
    }

    public String name(short aSID, String name) {
        if (!nameIntercepted) {
            return nameImpl(aSID, name);
        }
        try {

            __IM.onEntry(this, "name$short$java_lang_String", new Object[]{new Short(aSID), name});

            String result = nameImpl(aSID, name);
            __IM.onExit(this, "name$short$java_lang_String", result);
            return result;
        } catch (Throwable th) {
            __IM.onError(this, "name$short$java_lang_String", th);
            throw th;
        }


    }

    /**
     * Order: the requested name is run through treatPseudo and stored on the actor session, copied
     * to the actor, saved as the last used pseudo, and finally announced to the instance. The
     * value returned is the stored result of treatPseudo, not the argument.
     */
    private String nameImpl(short aSID, String name) {
        ApplicationInstance appIns = getCore().getActorSessionOwner(aSID);
        ActorSession aS = appIns.getActorSession(aSID);

        MasterApplicationInstance masterApp = getCore().getSessionOwner(aS.getSessionID());
        Actor actor = masterApp.getActor(aS.getActorID());

        aS.setPseudoName(appIns.treatPseudo(name));
        actor.setPseudoName(aS.getPseudoName());

        getCore().getDBManager().saveLastUsedPseudo(actor.getActorID(), actor.getPseudoName());

        appIns.raisePseudoModification(aS.getActorSessionID(), aS.getPseudoName());

        return aS.getPseudoName();
    }

    public void quit(int sID) {
        if (!quitIntercepted) {
            quitImpl(sID);
            return;
        }
        try {

            __IM.onEntry(this, "quit$int", new Object[]{new Integer(sID)});

            quitImpl(sID);
            __IM.onExit(this, "quit$int", null);
        } catch (Throwable th) {
            __IM.onError(this, "quit$int", th);
            throw th;
        }


    }

    /**
     * Takes an int session ID, unlike the short actor session IDs used by the other calls here.
     */
    private void quitImpl(int sID) {
        getCore().quit(sID);
    }

    public void quitAI(short aSID) {
        if (!quitAIIntercepted) {
            quitAIImpl(aSID);
            return;
        }
        try {

            __IM.onEntry(this, "quitAI$short", new Object[]{new Short(aSID)});

            quitAIImpl(aSID);
            __IM.onExit(this, "quitAI$short", null);
        } catch (Throwable th) {
            __IM.onError(this, "quitAI$short", th);
            throw th;
        }


    }

    /**
     * Delivers a quit event to the owning instance and then resets the session's actor session ID
     * to 0. All lookups happen before onQuitEvent.
     */
    private void quitAIImpl(short aSID) {
        QuitEvent qe = new QuitEventImpl(aSID);
        ApplicationInstance appIns = getCore().getActorSessionOwner(aSID);

        ActorSession aS = appIns.getActorSession(aSID);
        int sID = aS.getSessionID();

        MasterApplicationInstance masterApp = getCore().getSessionOwner(sID);

        Session session = masterApp.getSession(sID);

        appIns.onQuitEvent(qe);
        session.setActorSessionID((short) 0);
    }

    public boolean start(short aSID) {
        if (!startIntercepted) {
            return startImpl(aSID);
        }
        try {

            __IM.onEntry(this, "start$short", new Object[]{new Short(aSID)});

            boolean result = startImpl(aSID);
            __IM.onExit(this, "start$short", new Boolean(result));
            return result;
        } catch (Throwable th) {
            __IM.onError(this, "start$short", th);
            throw th;
        }


    }

    /**
     * Only the instance's owner may start it, and only while isStartable holds; for example, aSID
     * 3 on an instance owned by 5 returns false and no start event is sent.
     */
    private boolean startImpl(short aSID) {
        StartEvent se = new StartEventImpl(aSID);
        ApplicationInstance appIns = getCore().getActorSessionOwner(aSID);

        boolean b = false;

        if (appIns.getOwnerAID() == aSID && appIns.isStartable()) {
            appIns.onStartEvent(se);
            b = true;
        }
        return b;

    }

    public String getEvents(short asid) {
        if (!getEventsStringIntercepted) {
            return getEventsImpl(asid);
        }
        try {

            __IM.onEntry(this, "getEvents$short", new Object[]{new Short(asid)});

            String result = getEventsImpl(asid);
            __IM.onExit(this, "getEvents$short", result);
            return result;
        } catch (Throwable th) {
            __IM.onError(this, "getEvents$short", th);
            throw th;
        }


    }

    /**
     * For example, a join by actor session 7 named bob followed by a start from 7 gives
     * "1,7,bob|2,7". Usernames are URL-encoded, so commas and pipes in names become %2C and %7C
     * and don't break the split. If anything throws, the exception is printed and the text built
     * so far is returned.
     */
    private String getEventsImpl(short asid) {
        StringBuffer sb = new StringBuffer();
        try {
            ApplicationInstance appIns = getCore().getActorSessionOwner(asid);
            int sID = appIns.getActorSession(asid).getSessionID();

            MasterApplicationInstance masterApp = getCore().getSessionOwner(sID);

            CustomTypes customTypes = appIns.getCustomTypes4StringEncoding();

            // events separated by '|', their fields by ',', in the order encodeEventsImpl writes them
            Iterator iter = appIns.getActorSession(asid).getEvents().iterator();
            while (iter.hasNext()) {
                Event event = (Event) iter.next();

                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(event.getCode()).append(',').append(event.getActorSessionID());

                if (event instanceof JoinEvent) {
                    sb.append(',').append(URLEncoder.encode(((JoinEvent) event).getUsername(), "UTF-8"));
                } else if (event instanceof DataEvent) {
                    // Data events use the string-encoding custom types, whose encodeData returns
                    // the text that is appended here.
                    sb.append(',').append(customTypes.encodeData(((DataEvent) event).getData()));
                }
            }

            // Runs after all events are appended, so a destroyable instance is left only once this
            // poll has collected everything.
            leaveIfDestroyable(appIns, asid, masterApp);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public String lobby(String sid) {
        if (!lobbyStringIntercepted) {
            return lobbyImpl(sid);
        }
        try {

            __IM.onEntry(this, "lobby$java_lang_String", new Object[]{sid});

            String result = lobbyImpl(sid);
            __IM.onExit(this, "lobby$java_lang_String", result);
            return result;
        } catch (Throwable th) {
            __IM.onError(this, "lobby$java_lang_String", th);
            throw th;
        }


    }

    /**
     * For example, room 12 with min 2, one player and max 4, whose player ann has ID 9, gives
     * "12,2,1,4,ann,9". Names are URL-encoded, and IDs are appended through their string form.
     */
    private String lobbyImpl(String sid) {
        StringBuffer sb = new StringBuffer();
        try {
            Vector lobbyInfos = getLobby().getApplicationInstancesInfos(Integer.parseInt(sid));

            // rooms separated by '|', their fields by ',', in the order lobbyStreamImpl writes them
            Iterator iter = lobbyInfos.iterator();
            while (iter.hasNext()) {
                ApplicationInstanceInfos appInstanceInfos = (ApplicationInstanceInfos) iter.next();

                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(appInstanceInfos.getApplicationInstanceID()).append(',')
                        .append(appInstanceInfos.getMinActors()).append(',')
                        .append(appInstanceInfos.getNbPlayers()).append(',')
                        .append(appInstanceInfos.getMaxActors());

                Iterator iter2 = appInstanceInfos.getPlayerList().iterator();
                while (iter2.hasNext()) {
                    sb.append(',').append(URLEncoder.encode((String) iter2.next(), "UTF-8"));
                    sb.append(',').append(iter2.next());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Runs once, from the constructor. Flags are set only here, so registrations made on the
     * manager later have no effect on this instance.
     */
    private void setInstanceManager(InstanceManager aIPOJOHandler) {
        // without an instance manager nothing is intercepted
        if (aIPOJOHandler == null) {
            return;
        }

        __IM = aIPOJOHandler;

        // A null set leaves both field flags false, so core and lobby are then read from the plain
        // fields.
        Set fields = __IM.getRegistredFields();

        if (fields != null) {
            if (fields.contains("lobby")) {
                lobbyIntercepted = true;
            }
            if (fields.contains("core")) {
                coreIntercepted = true;
            }
        }

        Set methods = __IM.getRegistredMethods();
        if (methods != null) {
            // Signature strings are the method name followed by each parameter type, joined with
            // $, with dots turned into underscores and a String array written as
            // java_lang_String__.
            if (methods.contains("create$short$int$int$java_lang_String__")) {
                createIntercepted = true;
            }
            if (methods.contains("end$short")) {
                endIntercepted = true;
            }
            if (methods.contains("firstLogin$java_lang_String$short$java_lang_String$java_lang_String")) {
                firstLoginIntercepted = true;
            }
            if (methods.contains("sendData$short$java_lang_String")) {
                sendDataStringIntercepted = true;
            }
            if (methods.contains("sendData$short$java_io_DataInputStream")) {
                sendDataStreamIntercepted = true;
            }
            if (methods.contains("getEvents$short$java_io_DataOutputStream")) {
                getEventsStreamIntercepted = true;
            }
            if (methods.contains("encodeEvents$java_util_Vector$java_io_DataOutputStream$org_fenvifen_protocol_moods_CustomTypes")) {
                encodeEventsIntercepted = true;
            }
            if (methods.contains("joinAI$short$short")) {
                joinAIIntercepted = true;
            }
            if (methods.contains("lobby$java_lang_String$java_io_DataOutputStream")) {
                lobbyStreamIntercepted = true;
            }
            if (methods.contains("login$short$java_lang_String$java_lang_String")) {
                loginIntercepted = true;
            }
            if (methods.contains("name$short$java_lang_String")) {
                nameIntercepted = true;
            }
            if (methods.contains("quit$int")) {
                quitIntercepted = true;
            }
            if (methods.contains("quitAI$short")) {
                quitAIIntercepted = true;
            }
            if (methods.contains("start$short")) {
                startIntercepted = true;
            }
            if (methods.contains("getEvents$short")) {
                getEventsStringIntercepted = true;
            }
            if (methods.contains("lobby$java_lang_String")) {
                lobbyStringIntercepted = true;
            }
        }
    }

	/**
	 * Returns null when the object was built with the public constructor.
	 */
	public ComponentInstance getComponentInstance() {
		return __IM;
	}

}
