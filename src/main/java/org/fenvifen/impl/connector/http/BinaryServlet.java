/*
 * Serves binary game traffic over HTTP for an OSGi container: when an HttpService is bound, the
 * servlet registers itself at a fixed path, and when it is unbound, it unregisters. Each POST body
 * starts with one byte naming the requester type. Type 0 goes to an admin handler that does
 * nothing, and type 2 goes to the player path, which relays bytes through the bound
 * PlayerConnector. The player path needs bindPlayerConnector to have been called first.
 */
package org.fenvifen.impl.connector.http;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.fenvifen.service.external.player.PlayerConnector;

public class BinaryServlet extends HttpServlet implements org.fenvifen.connector.http.Servlet
{
    private HttpService httpService;
    /**
     * Holds null until bindPlayerConnector runs and again after unbind; a player request in that
     * state throws NullPointerException inside doPostPlayer, which is caught there and answered
     * with 400.
     */
    private PlayerConnector playerConnector;

	/**
	 * Used for both registration and unregistration, so both calls address the same mapping.
	 */
	private static final String SERVLET_URL = "/fenviFen/BinaryServlet";

	public BinaryServlet() 
	{
		System.out.println("BinaryServlet instantiated");
	}
    
    public void init()
    {
        System.out.println("BinaryServlet init");
    }
    
	public void start()
	{
		System.out.println("BinaryServlet started !");
	}
	
	public void stop()
	{
		System.out.println("BinaryServlet stopped !");
	}
	
	public void bindPlayerConnector(PlayerConnector pc)
	{
		playerConnector = pc;
		System.out.println("PlayerConnector " + SERVLET_URL + " binded: " + pc);
	}
	
    public void unbindPlayerConnector()
    {
        this.playerConnector = null;
        System.out.println("unbindPlayerConnector");
    }
    
	/**
	 * The field is assigned before registering; any registration exception is only logged, so the
	 * container's bind call still returns normally and the servlet simply stays unreachable.
	 */
	public void bindHttpService(HttpService hs) 
	{
		try
		{
		    httpService = hs;
	    	
		    HttpContext httpContext = httpService.createDefaultHttpContext();
	    	Dictionary initParams = new Hashtable();
	    	initParams.put("from", "HttpService");

	    	httpService.registerServlet(SERVLET_URL, this, initParams, httpContext);
	    	
	    	System.out.println("Servlet " + SERVLET_URL + " registered to HTTP service");
		}
		catch (Exception e)
		{
			System.out.println("Exception in bindHttpService method:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters through the stored field, so it requires bindHttpService to have run first.
	 */
	public void unbindHttpService()
	{
	    httpService.unregister(SERVLET_URL);
		System.out.println("Servlet " + SERVLET_URL + " unregistered to HTTP service");
	}
	
    public void doGet(HttpServletRequest req, HttpServletResponse response) throws IOException, ServletException
    {
    	//It's a binary servlet. Don't know what to do here
    }
    
	/**
	 * Body layout is one requester byte followed by a type-specific payload. For example, bytes 02
	 * 00 05 select the player path with session id 5. Types 1 and 3 get an empty response, and
	 * other values are only logged. An empty body makes readByte throw EOFException, which becomes
	 * 400.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse response) throws IOException, ServletException 
	{
		DataInputStream dis = null;
		try
		{
			dis = new DataInputStream(req.getInputStream());
			byte requesterType = dis.readByte();
			System.out.println("BinaryServlet requesterType: " + requesterType);
			
			// first byte of the request tells which kind of client is talking
			switch (requesterType)
			{
				case 0:
				    this.doPostAdmin(dis, response);
					break;
				case 2:
				    this.doPostPlayer(dis, response);
					break;
				case 1:
					break;
				case 3:
					break;
				default:
					System.out.println("Bad client type: " + requesterType);
					break;
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception occured during in game binary communication: " + e.getMessage());
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
		finally
		{
			if (dis != null)
				{try{dis.close();}catch(Exception e){}}
		}
	}
    
    private void doPostAdmin(DataInputStream dis, HttpServletResponse response)
    {
    }
    
	public void doGetPlayer(HttpServletRequest req, HttpServletResponse response) throws IOException, ServletException 
	{
	}
	
	/**
	 * The order of steps is fixed: read a big-endian two-byte id, hand the rest of the request
	 * stream to the connector, close the input, then open the response and let the connector write
	 * events for the same id.
	 */
	public void doPostPlayer(DataInputStream dis, HttpServletResponse response) throws IOException, ServletException 
	{
		DataOutputStream dos = null;
		try
		{
            short aSID = dis.readShort();
			playerConnector.sendData(aSID, dis);
            dis.close();
            // The response stream is opened only after the request has been fully handed over and
            // closed.
            dos = new DataOutputStream(response.getOutputStream());
			playerConnector.getEvents(aSID, dos);
		}
		catch (Exception e)
		{
			System.out.println("Exception occured during in game binary communication, may be input stream is invalid: " + e.getMessage());
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
		finally
		{
			if (dos != null)
				{try{dos.close();}catch(Exception e){}}
            if (dis != null)
                {try{dis.close();}catch(Exception e){}}
		}
	}
}
