/*
 * Serializes a table of game messages to a binary stream and reads it back. encodeData writes a
 * header short and an object count, then for each entry, keyed by its position as a string, a
 * one-byte type tag followed by that type's fields. decodeData reads the same layout and rebuilds
 * the table under the same string keys. Each per-type encoder writes its fields in exactly the
 * order its decoder reads them. A field added, removed or reordered on one side must change on the
 * other, and both ends must use the same tag constants.
 */
package org.fenvifen.games.demonstrator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.fenvifen.protocol.moods.CustomTypes;

public class CustomTypesImpl implements CustomTypes
{
    /**
     * Type tags written before each object; decodeData dispatches on these same values, so
     * changing one breaks streams written with the old value.
     */
    public final byte TYPE_NEWPLAYER = 1;
    public final byte TYPE_LOCATIONEVENT = 2;
    public final byte TYPE_MAPREQUEST = 3;
    public final byte TYPE_MAPRESPONSE = 4;
    public final byte TYPE_CHATMESSAGEBROADCAST = 5;
    public final byte TYPE_CHATMESSAGEMULTICAST = 6;
    public final byte TYPE_CHATMESSAGEUNICAST = 7;

    public void encodeData(Hashtable h, DataOutputStream dos) throws Exception
    {
        // A fixed two-byte header; decodeData reads it back and discards its value.
        dos.writeShort(0x4B0); // header
        // The count goes out as a short, so the receiver knows how many tagged objects follow.
        dos.writeShort(h.size()); // number of objects

        int nbSend = h.size();
        Object o;
        for(int i = 0; i < nbSend; i++)
        {
             // Objects are looked up by the string form of their position, so the table must be
             // keyed "0" through "n-1" to be sent in that order.
             o = h.get(i+"");
            // None of the seven classes extends another, so at most one of these branches matches
            // a given object.
            if (o instanceof org.fenvifen.games.demonstrator.NewPlayer)
            {
                dos.writeByte(TYPE_NEWPLAYER);
                encodeNewPlayer(dos, (org.fenvifen.games.demonstrator.NewPlayer)o);
            }
            if (o instanceof org.fenvifen.games.demonstrator.LocationEvent)
            {
                dos.writeByte(TYPE_LOCATIONEVENT);
                encodeLocationEvent(dos, (org.fenvifen.games.demonstrator.LocationEvent)o);
            }
            if (o instanceof org.fenvifen.games.demonstrator.MapRequest)
            {
                dos.writeByte(TYPE_MAPREQUEST);
                encodeMapRequest(dos, (org.fenvifen.games.demonstrator.MapRequest)o);
            }
            if (o instanceof org.fenvifen.games.demonstrator.MapResponse)
            {
                dos.writeByte(TYPE_MAPRESPONSE);
                encodeMapResponse(dos, (org.fenvifen.games.demonstrator.MapResponse)o);
            }
            if (o instanceof org.fenvifen.games.demonstrator.ChatMessageBroadcast)
            {
                dos.writeByte(TYPE_CHATMESSAGEBROADCAST);
                encodeChatMessageBroadcast(dos, (org.fenvifen.games.demonstrator.ChatMessageBroadcast)o);
            }
            if (o instanceof org.fenvifen.games.demonstrator.ChatMessageMulticast)
            {
                dos.writeByte(TYPE_CHATMESSAGEMULTICAST);
                encodeChatMessageMulticast(dos, (org.fenvifen.games.demonstrator.ChatMessageMulticast)o);
            }
            if (o instanceof org.fenvifen.games.demonstrator.ChatMessageUnicast)
            {
                dos.writeByte(TYPE_CHATMESSAGEUNICAST);
                encodeChatMessageUnicast(dos, (org.fenvifen.games.demonstrator.ChatMessageUnicast)o);
            }
        }
    }

    public Hashtable decodeData(DataInputStream dis) throws Exception
    {
        dis.readShort(); // header

        Hashtable h = new Hashtable();
        Object customType;
        byte type;
        String key;

        // Read as a signed short, matching the writeShort in encodeData.
        short nb = dis.readShort(); // number of objects
        int nbObj = nb;

        while (nb != 0)
        {
            // nbObj-nb counts up from zero: with 3 objects nb goes 3, 2, 1, giving keys "0", "1",
            // "2", the same keys encodeData read from.
            key = nbObj-nb+"";
            // The tag selects which decoder consumes the bytes that follow. Each decoder must read
            // exactly what its encoder wrote, or every later object in the stream is misread.
            type = dis.readByte();

            if (type == TYPE_NEWPLAYER)
            {
                customType = decodeNewPlayer(dis);
                h.put(key, customType);
            }
            if (type == TYPE_LOCATIONEVENT)
            {
                customType = decodeLocationEvent(dis);
                h.put(key, customType);
            }
            if (type == TYPE_MAPREQUEST)
            {
                customType = decodeMapRequest(dis);
                h.put(key, customType);
            }
            if (type == TYPE_MAPRESPONSE)
            {
                customType = decodeMapResponse(dis);
                h.put(key, customType);
            }
            if (type == TYPE_CHATMESSAGEBROADCAST)
            {
                customType = decodeChatMessageBroadcast(dis);
                h.put(key, customType);
            }
            if (type == TYPE_CHATMESSAGEMULTICAST)
            {
                customType = decodeChatMessageMulticast(dis);
                h.put(key, customType);
            }
            if (type == TYPE_CHATMESSAGEUNICAST)
            {
                customType = decodeChatMessageUnicast(dis);
                h.put(key, customType);
            }
            nb--;
        }

        return h;
    }

    private void encodeNewPlayer(DataOutputStream dos, org.fenvifen.games.demonstrator.NewPlayer customType) throws Exception
    {

        // NewPlayer layout is short id, int x, int y, then the username as writeUTF's two-byte
        // length plus modified UTF-8 bytes, so 10 + 2 bytes plus the name's encoded length.
        dos.writeShort(customType.getId());

        dos.writeInt(customType.getX());

        dos.writeInt(customType.getY());

        dos.writeUTF(customType.getUsername());

    }


    private void encodeLocationEvent(DataOutputStream dos, org.fenvifen.games.demonstrator.LocationEvent customType) throws Exception
    {

        // LocationEvent layout, 26 bytes: short id (2), latitude and longitude doubles (8 each),
        // projected x and y ints (4 each).
        dos.writeShort(customType.getId());

        dos.writeDouble(customType.getLatitude());

        dos.writeDouble(customType.getLongitude());

        dos.writeInt(customType.getProjectedX());

        dos.writeInt(customType.getProjectedY());

    }


    private void encodeMapRequest(DataOutputStream dos, org.fenvifen.games.demonstrator.MapRequest customType) throws Exception
    {

        // MapRequest layout, 27 bytes: short id, one zoom byte, int width and height, then
        // latitude and longitude doubles. Here latitude comes after the size fields, unlike in
        // LocationEvent.
        dos.writeShort(customType.getId());

        dos.writeByte(customType.getZoom());

        dos.writeInt(customType.getWidth());

        dos.writeInt(customType.getHeight());

        dos.writeDouble(customType.getLatitude());

        dos.writeDouble(customType.getLongitude());

    }


    private void encodeMapResponse(DataOutputStream dos, org.fenvifen.games.demonstrator.MapResponse customType) throws Exception
    {

        org.fenvifen.games.demonstrator.PlayerCoordinates[] coordinates = customType.getPlayerCoordinates();
        // A missing array is sent as an empty one, as decoding leaves it null for a count of 0
        int count = coordinates == null ? 0 : coordinates.length;
        // An int count comes before the elements, so a response with 3 coordinates takes 4 + 3 ×
        // 10 = 34 bytes.
        dos.writeInt(count);

        if (count > 0)
        {
            // Each element is written inline with no tag of its own; the decoder knows the type
            // from the enclosing MapResponse.
            for (int i = 0; i < count; i++)
                encodePlayerCoordinates(dos, coordinates[i]);
        }

    }


    private void encodePlayerCoordinates(DataOutputStream dos, org.fenvifen.games.demonstrator.PlayerCoordinates customType) throws Exception
    {

        // Each coordinate takes 10 bytes: short id, int x, int y.
        dos.writeShort(customType.getId());

        dos.writeInt(customType.getX());

        dos.writeInt(customType.getY());

    }


    private void encodeChatMessageBroadcast(DataOutputStream dos, org.fenvifen.games.demonstrator.ChatMessageBroadcast customType) throws Exception
    {

        // Broadcast layout is a short id, then the text via writeUTF; the text "hi" takes 2 + 2 +
        // 2 = 6 bytes.
        dos.writeShort(customType.getId());

        dos.writeUTF(customType.getTxt());

    }


    private void encodeChatMessageMulticast(DataOutputStream dos, org.fenvifen.games.demonstrator.ChatMessageMulticast customType) throws Exception
    {

        // Recipients go first because the decoder needs them to call the ChatMessageMulticast
        // constructor.
        multicastRecipientsEncoding(dos, customType.getRecipients());

        dos.writeShort(customType.getId());

        dos.writeUTF(customType.getTxt());

    }


    private void encodeChatMessageUnicast(DataOutputStream dos, org.fenvifen.games.demonstrator.ChatMessageUnicast customType) throws Exception
    {

        // The recipient goes first, matching decodeChatMessageUnicast, which passes it to the
        // constructor.
        unicastRecipientEncoding(dos, customType.getRecipient());

        dos.writeShort(customType.getId());

        dos.writeUTF(customType.getTxt());

    }


    public org.fenvifen.games.demonstrator.NewPlayer decodeNewPlayer(DataInputStream dis) throws Exception
    {

        // Starts from an object with default fields. Each block below overwrites one field, in the
        // order encodeNewPlayer wrote them.
        org.fenvifen.games.demonstrator.NewPlayer customType = new org.fenvifen.games.demonstrator.NewPlayer();
        int value;

        {
            // readShort sign-extends into the int, and the cast back to short restores the exact
            // value, so -5 stays -5.
            value = dis.readShort();
            customType.setId((short)value);
        }


        {
            value = dis.readInt();
            customType.setX(value);
        }


        {
            value = dis.readInt();
            customType.setY(value);
        }


        {
            // readUTF consumes the two-byte length and then that many bytes, mirroring writeUTF.
            String string = dis.readUTF();
            customType.setUsername(string);
        }


        return customType;
    }


    public org.fenvifen.games.demonstrator.LocationEvent decodeLocationEvent(DataInputStream dis) throws Exception
    {

        org.fenvifen.games.demonstrator.LocationEvent customType = new org.fenvifen.games.demonstrator.LocationEvent();
        int value;

        {
            value = dis.readShort();
            customType.setId((short)value);
        }


        {
            // Latitude is read before longitude, the order encodeLocationEvent writes them.
            double d = dis.readDouble();
            customType.setLatitude(d);
        }


        {
            double d = dis.readDouble();
            customType.setLongitude(d);
        }


        {
            value = dis.readInt();
            customType.setProjectedX(value);
        }


        {
            value = dis.readInt();
            customType.setProjectedY(value);
        }


        return customType;
    }


    public org.fenvifen.games.demonstrator.MapRequest decodeMapRequest(DataInputStream dis) throws Exception
    {

        org.fenvifen.games.demonstrator.MapRequest customType = new org.fenvifen.games.demonstrator.MapRequest();
        int value;

        {
            value = dis.readShort();
            customType.setId((short)value);
        }


        {
            // Zoom is a byte on both sides, so any value in -128..127 comes back unchanged through
            // the sign-extending read and the cast.
            value = dis.readByte();
            customType.setZoom((byte)value);
        }


        {
            value = dis.readInt();
            customType.setWidth(value);
        }


        {
            value = dis.readInt();
            customType.setHeight(value);
        }


        {
            double d = dis.readDouble();
            customType.setLatitude(d);
        }


        {
            double d = dis.readDouble();
            customType.setLongitude(d);
        }


        return customType;
    }


    public org.fenvifen.games.demonstrator.MapResponse decodeMapResponse(DataInputStream dis) throws Exception
    {

        org.fenvifen.games.demonstrator.MapResponse customType = new org.fenvifen.games.demonstrator.MapResponse();
        // A count of 0 or below reads no elements and never calls the setter, so
        // getPlayerCoordinates then returns null.
        int count = dis.readInt();

        if (count > 0)
        {
            // Elements are collected as they arrive, so storage grows with the data actually received
            Vector received = new Vector();
            for (int i = 0; i < count; i++)
                received.addElement(decodePlayerCoordinates(dis));
            // The array is sized from what was actually collected, then filled by Vector.copyInto.
            org.fenvifen.games.demonstrator.PlayerCoordinates[] coordinates = new org.fenvifen.games.demonstrator.PlayerCoordinates[received.size()];
            received.copyInto(coordinates);
            customType.setPlayerCoordinates(coordinates);
        }


        return customType;
    }


    public org.fenvifen.games.demonstrator.PlayerCoordinates decodePlayerCoordinates(DataInputStream dis) throws Exception
    {

        // Reads the 10-byte layout written by encodePlayerCoordinates: id, then x, then y.
        org.fenvifen.games.demonstrator.PlayerCoordinates customType = new org.fenvifen.games.demonstrator.PlayerCoordinates();
        int value;

        {
            value = dis.readShort();
            customType.setId((short)value);
        }


        {
            value = dis.readInt();
            customType.setX(value);
        }


        {
            value = dis.readInt();
            customType.setY(value);
        }


        return customType;
    }


    public org.fenvifen.games.demonstrator.ChatMessageBroadcast decodeChatMessageBroadcast(DataInputStream dis) throws Exception
    {

        // Reads the id and then the text, the order encodeChatMessageBroadcast wrote them.
        org.fenvifen.games.demonstrator.ChatMessageBroadcast customType = new org.fenvifen.games.demonstrator.ChatMessageBroadcast();
        int value;

        {
            value = dis.readShort();
            customType.setId((short)value);
        }


        {
            String string = dis.readUTF();
            customType.setTxt(string);
        }


        return customType;
    }


    public org.fenvifen.games.demonstrator.ChatMessageMulticast decodeChatMessageMulticast(DataInputStream dis) throws Exception
    {

         // Recipients must be read before the id and text because they were written first and the
         // constructor needs them.
         short[] recipients = multicastRecipientsDecoding(dis);
         org.fenvifen.games.demonstrator.ChatMessageMulticast customType = new org.fenvifen.games.demonstrator.ChatMessageMulticast(recipients);
        int value;

        {
            value = dis.readShort();
            customType.setId((short)value);
        }


        {
            String string = dis.readUTF();
            customType.setTxt(string);
        }


        return customType;
    }


    public org.fenvifen.games.demonstrator.ChatMessageUnicast decodeChatMessageUnicast(DataInputStream dis) throws Exception
    {

         // The same ordering rule as the multicast case applies: recipient first, then id and
         // text.
         short recipient = unicastRecipientDecoding(dis);
         org.fenvifen.games.demonstrator.ChatMessageUnicast customType = new org.fenvifen.games.demonstrator.ChatMessageUnicast(recipient);
        int value;

        {
            value = dis.readShort();
            customType.setId((short)value);
        }


        {
            String string = dis.readUTF();
            customType.setTxt(string);
        }


        return customType;
    }


    private void multicastRecipientsEncoding(DataOutputStream dos, short[] recipients) throws Exception
    {
        int i;

        // The length goes out as one byte, and the receiver allocates that many shorts; recipients
        // {1, 2} take 1 + 2 + 2 = 5 bytes.
        dos.writeByte(recipients.length);
        for(i=0; i < recipients.length; i++)
        {
            dos.writeShort(recipients[i]);
        }
    }


    private short[] multicastRecipientsDecoding(DataInputStream dis) throws Exception
    {
        int i;

        // Manage sent data length
        short[] recipients = new short[dis.readByte()];

        // Reads exactly as many shorts as the length byte announced, which keeps the stream
        // aligned for the id and text that follow.
        for(i=0; i < recipients.length; i++)
        {
            recipients[i] = dis.readShort();
        }
        return recipients;
    }


    private void unicastRecipientEncoding(DataOutputStream dos, short recipient) throws Exception
    {

        // A unicast recipient is a plain short with no length prefix.
        dos.writeShort(recipient);
    }


    private short unicastRecipientDecoding(DataInputStream dis) throws Exception
    {

        return dis.readShort();
    }


}
