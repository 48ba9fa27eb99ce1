/*
 * Exposes the game platform over HTTP at /fenviFen/Servlet: GET and POST requests are sorted by
 * the integer "from" parameter into admin or player handlers, and the player handlers map a "mode"
 * parameter onto PlayerConnector calls. GET player replies are text lines of the form key=value,
 * while POST player replies are raw binary values written with DataOutputStream. Lifecycle and
 * binding callbacks (start, stop, bind and unbind of the player connector and HTTP service) are
 * forwarded to a BinaryServlet created in the constructor. Each wrapper method either calls its
 * Impl directly or, when the InstanceManager registered it, surrounds that call with onEntry,
 * onExit and onError; fields work the same way through read and write accessors that fall back to
 * onGet and onSet. The managed and intercepted flags are set once in _setInstanceManager and must
 * be in place before any accessor or wrapper runs.
 */
package org.fenvifen.impl.connector.http;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.fenvifen.service.external.admin.AdminConnector;
import org.fenvifen.service.external.player.PlayerConnector;

/**
 * Acts both as the servlet registered with the HTTP service and as the Pojo handed to the instance
 * manager, which getComponentInstance returns.
 */
public class Servlet extends HttpServlet implements org.fenvifen.connector.http.Servlet, Pojo{ 
	
	//The component instance manager
    private InstanceManager __IM;
    
    //The PlayerConnector instance, as a Player interface service
    private boolean playerConnectorManaged;
    /**
     * bindPlayerConnector passes its connector to the BinaryServlet and does not store it here, so
     * the player handlers rely on readPlayerConnector, which consults the instance manager when
     * this field is managed.
     */
    private PlayerConnector playerConnector;
    
    //The AdminConnector instance, as an Admin interface service
    private boolean adminConnectorManaged;
    /**
     * Read only by doGetAdminImpl, which hands it to AdminWebPages.renderPlatformState.
     */
    private AdminConnector adminConnector;
    
    //The HTTP service instance
    private boolean httpServiceManaged;
    /**
     * Read through readHttpService by bindHttpServiceImpl, unbindHttpServiceImpl and the debug
     * print in doGetPlayerImpl.
     */
    private HttpService httpService;
    
    //A reference to the BinaryServlet
    private boolean binaryServletManaged;
    /**
     * Created in the constructor; start, stop and both bind/unbind pairs forward to it.
     */
    private BinaryServlet binaryServlet;
    
    //The BundleContext to get tracked services from
    private boolean bundleContextManaged;
    private BundleContext bundleContext;
    
    /**
     * The Servlet path associated with this Servlet
     */
    private static final String SERVLET_URL = "/fenviFen/Servlet"; 
	
	//The thread that executes the servlet, may be useless
    private boolean threadManaged;
	private Thread thread;

	//Flags telling which methods are intercepted by the instance manager
	private boolean startIntercepted;
	private boolean stopIntercepted;
	private boolean bindPlayerConnectorIntercepted;
	private boolean unbindPlayerConnectorIntercepted;
	private boolean getPlayerConnectorIntercepted;
	private boolean bindHttpServiceIntercepted;
	private boolean unbindHttpServiceIntercepted;
	private boolean doGetIntercepted;
	private boolean doPostIntercepted;
	private boolean doGetAdminIntercepted;
	private boolean doPostAdminIntercepted;
	private boolean doGetPlayerIntercepted;
	private boolean doPostPlayerIntercepted;

	// Field accessors: managed fields are read and written through the instance manager

	private PlayerConnector readPlayerConnector() {
		// When the field is registered, the value comes from onGet and the plain field is not
		// consulted.
		if (!playerConnectorManaged) {
			return playerConnector;
		}
		return (PlayerConnector) __IM.onGet(this, "playerConnector");
	}

	/**
	 * Tests the same flag as readPlayerConnector, so reads and writes of one field always go to
	 * the same store; the other accessor pairs below follow this rule.
	 */
	private void writePlayerConnector(PlayerConnector playerConnector) {
		if (!playerConnectorManaged) {
			this.playerConnector = playerConnector;
			return;
		}
		__IM.onSet(this, "playerConnector", playerConnector);
	}

	private AdminConnector readAdminConnector() {
		if (!adminConnectorManaged) {
			return adminConnector;
		}
		return (AdminConnector) __IM.onGet(this, "adminConnector");
	}

	private void writeAdminConnector(AdminConnector adminConnector) {
		if (!adminConnectorManaged) {
			this.adminConnector = adminConnector;
			return;
		}
		__IM.onSet(this, "adminConnector", adminConnector);
	}

	private HttpService readHttpService() {
		if (!httpServiceManaged) {
			return httpService;
		}
		return (HttpService) __IM.onGet(this, "httpService");
	}

	private void writeHttpService(HttpService httpService) {
		if (!httpServiceManaged) {
			this.httpService = httpService;
			return;
		}
		__IM.onSet(this, "httpService", httpService);
	}

	private BinaryServlet readBinaryServlet() {
		if (!binaryServletManaged) {
			return binaryServlet;
		}
		return (BinaryServlet) __IM.onGet(this, "binaryServlet");
	}

	private void writeBinaryServlet(BinaryServlet binaryServlet) {
		if (!binaryServletManaged) {
			this.binaryServlet = binaryServlet;
			return;
		}
		__IM.onSet(this, "binaryServlet", binaryServlet);
	}

	private BundleContext readBundleContext() {
		if (!bundleContextManaged) {
			return bundleContext;
		}
		return (BundleContext) __IM.onGet(this, "bundleContext");
	}

	private void writeBundleContext(BundleContext bundleContext) {
		if (!bundleContextManaged) {
			this.bundleContext = bundleContext;
			return;
		}
		__IM.onSet(this, "bundleContext", bundleContext);
	}

	private Thread readThread() {
		if (!threadManaged) {
			return thread;
		}
		return (Thread) __IM.onGet(this, "thread");
	}

	private void writeThread(Thread thread) {
		if (!threadManaged) {
			this.thread = thread;
			return;
		}
		__IM.onSet(this, "thread", thread);
	}
	
    /**
     * Passing a null manager makes _setInstanceManager return at once, so every managed and
     * intercepted flag stays false and all accessors and wrappers use the plain fields and Impl
     * methods.
     */
    public Servlet(BundleContext context) {
    	this(null,context);
    }
	
	private Servlet(InstanceManager manager, BundleContext context){
		// The manager must be recorded before the two writes below, because the write accessors
		// test the managed flags that this call sets.
		_setInstanceManager(manager);
		writeBundleContext(context);
		// Each Servlet gets its own BinaryServlet here, so it exists before any lifecycle or
		// binding callback reads it through readBinaryServlet.
		writeBinaryServlet(new BinaryServlet());
		
		System.out.println("Servlet instantiated");
	}
	
	public void start() {
		if (!startIntercepted) {
			startImpl();
			return;
		}
		// Intercepted form: onEntry gets the method id and an empty argument array, onExit gets
		// null because there is no result, and any Throwable is reported to onError and then
		// rethrown unchanged, so callers see the same failure on both paths.
		try {
			__IM.onEntry(this, "start", new Object[0]);
			startImpl();
			__IM.onExit(this, "start", null);
		} catch (Throwable e) {
			__IM.onError(this, "start", e);
			throw e;
		}
	}

	/**
	 * Starting this servlet only starts the BinaryServlet; registration with the HTTP service
	 * happens separately in bindHttpService.
	 */
	private void startImpl() {
		readBinaryServlet().start();
		System.out.println("Servlet started !");
	}
	
	public void stop() {
		if (!stopIntercepted) {
			stopImpl();
			return;
		}
		try {
			__IM.onEntry(this, "stop", new Object[0]);
			stopImpl();
			__IM.onExit(this, "stop", null);
		} catch (Throwable e) {
			__IM.onError(this, "stop", e);
			throw e;
		}
	}

	/**
	 * Stops the BinaryServlet; removing the servlet alias is left to unbindHttpService.
	 */
	private void stopImpl() {
		readBinaryServlet().stop();
		System.out.println("Servlet stopped !");
	}
	
	/**
	 * The intercepted path passes the connector as the single onEntry argument, using the id that
	 * _setInstanceManager checks for this method.
	 */
	public void bindPlayerConnector(PlayerConnector connector){
		if (!bindPlayerConnectorIntercepted) {
			bindPlayerConnectorImpl(connector);
			return;
		}
		try {
			__IM.onEntry(this, "bindPlayerConnector$org_fenvifen_service_external_player_PlayerConnector",
					new Object[]{connector});
			bindPlayerConnectorImpl(connector);
			__IM.onExit(this, "bindPlayerConnector$org_fenvifen_service_external_player_PlayerConnector", null);
		} catch (Throwable e) {
			__IM.onError(this, "bindPlayerConnector$org_fenvifen_service_external_player_PlayerConnector", e);
			throw e;
		}
	}

	/**
	 * Only the BinaryServlet receives the connector; this class's own player handlers read theirs
	 * from readPlayerConnector.
	 */
	private void bindPlayerConnectorImpl(PlayerConnector connector){
		readBinaryServlet().bindPlayerConnector(connector);
		System.out.println("PlayerConnector " + SERVLET_URL + " binded: " + connector);
	}
	
	public void unbindPlayerConnector(){
		if (!unbindPlayerConnectorIntercepted) {
			unbindPlayerConnectorImpl();
			return;
		}
		try {
			__IM.onEntry(this, "unbindPlayerConnector", new Object[0]);
			unbindPlayerConnectorImpl();
			__IM.onExit(this, "unbindPlayerConnector", null);
		} catch (Throwable e) {
			__IM.onError(this, "unbindPlayerConnector", e);
			throw e;
		}
	}

	/**
	 * Takes no argument, so the BinaryServlet is told to unbind without being given the departing
	 * connector.
	 */
	private void unbindPlayerConnectorImpl(){
		readBinaryServlet().unbindPlayerConnector();
		System.out.println("unbindPlayerConnector");
	}
	
	/**
	 * Returns readPlayerConnector(); when intercepted, the result is also passed to onExit before
	 * it is returned, unlike the void wrappers which pass null.
	 */
	protected PlayerConnector getPlayerConnector()
	{
		if (!getPlayerConnectorIntercepted) {
			return getPlayerConnectorImpl();
		}
		try {
			__IM.onEntry(this, "getPlayerConnector", new Object[0]);
			PlayerConnector connector = getPlayerConnectorImpl();
			__IM.onExit(this, "getPlayerConnector", connector);
			return connector;
		} catch (Throwable e) {
			__IM.onError(this, "getPlayerConnector", e);
			throw e;
		}
	}

	private PlayerConnector getPlayerConnectorImpl()
	{
		return readPlayerConnector();
	}
	
    /** Binds the {@link HttpService} instance.
     * 
     * @param service an HTTP service.
     */
    public void bindHttpService(HttpService service) {
    	if (!bindHttpServiceIntercepted) {
    		bindHttpServiceImpl(service);
    		return;
    	}
    	try {
    		__IM.onEntry(this, "bindHttpService$org_osgi_service_http_HttpService", new Object[]{service});
    		bindHttpServiceImpl(service);
    		__IM.onExit(this, "bindHttpService$org_osgi_service_http_HttpService", null);
    	} catch (Throwable e) {
    		__IM.onError(this, "bindHttpService$org_osgi_service_http_HttpService", e);
    		throw e;
    	}
    }

    /**
     * Registration runs against readHttpService(), and only afterwards is the same service handed
     * to the BinaryServlet; if registerServlet throws (for example a NamespaceException when the
     * alias is already taken, as the OSGi HTTP service defines), the BinaryServlet is never bound.
     */
    private void bindHttpServiceImpl(HttpService service) {
    	try
    	{
	     	HttpContext httpContext; 
			// creates a default HTTP context for this servlet to be registered to the HTTP service
			httpContext = readHttpService().createDefaultHttpContext();
			// This "from" entry is servlet configuration only and is separate from the request
			// parameter of the same name that doGetImpl and doPostImpl parse.
			Dictionary initParams = new Hashtable();
			initParams.put("from", "HttpService");
			
			//Registers this servlet as the current listener
			readHttpService().registerServlet(SERVLET_URL,this,initParams,httpContext); 
			System.out.println("Servlet " + SERVLET_URL + " registered to HTTP service");
			readBinaryServlet().bindHttpService(readHttpService());
    	}catch(Exception e){
    		System.out.println("Exception in bindHttpService method:" + e.getMessage());
    		e.printStackTrace();
    		// Every failure, checked or not, is logged and rethrown as IllegalStateException, so
    		// the bind callback itself fails and carries the original cause.
    		throw new IllegalStateException(e);
		}
    }

    /** Unbinds the {@link HttpService} instance.
     */
    public void unbindHttpService() {
    	if (!unbindHttpServiceIntercepted) {
    		unbindHttpServiceImpl();
    		return;
    	}
    	try {
    		__IM.onEntry(this, "unbindHttpService", new Object[0]);
    		unbindHttpServiceImpl();
    		__IM.onExit(this, "unbindHttpService", null);
    	} catch (Throwable e) {
    		__IM.onError(this, "unbindHttpService", e);
    		throw e;
    	}
    }

    /**
     * Unbinds the BinaryServlet before removing this servlet's alias from the service returned by
     * readHttpService(), the reverse of the binding order.
     */
    private void unbindHttpServiceImpl() {
    	readBinaryServlet().unbindHttpService();
    	
    	readHttpService().unregister(SERVLET_URL);
    	System.out.println("Servlet " + SERVLET_URL + " unregistered to HTTP service");
    }
	
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		if (!doGetIntercepted) {
			doGetImpl(request, response);
			return;
		}
		try {
			__IM.onEntry(this, "doGet$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
					new Object[]{request, response});
			doGetImpl(request, response);
			__IM.onExit(this, "doGet$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
					null);
		} catch (Throwable e) {
			__IM.onError(this, "doGet$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse", e);
			throw e;
		}
	}

	private void doGetImpl(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// A missing or non-numeric "from" makes Integer.parseInt throw NumberFormatException,
		// which is not caught here and leaves doGet. For example from=0 goes to the admin handler
		// and from=2 to the player handler; any other number, such as 1, falls to default and the
		// response is sent with no body.
		int requesterType = Integer.parseInt(request.getParameter("from"));
		switch (requesterType)
		{
			// admin requester
			case 0 :
				this.doGetAdmin(request, response);
				break;
				
			// player requester
			case 2 :
				this.doGetPlayer(request, response);
				break;
				
			default :
				break;
		}
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		if (!doPostIntercepted) {
			doPostImpl(request, response);
			return;
		}
		try {
			__IM.onEntry(this, "doPost$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
					new Object[]{request, response});
			doPostImpl(request, response);
			__IM.onExit(this, "doPost$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
					null);
		} catch (Throwable e) {
			__IM.onError(this, "doPost$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse", e);
			throw e;
		}
	}

	private void doPostImpl(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// Same routing as doGetImpl: from=0 goes to doPostAdmin and from=2 to doPostPlayer, so a
		// client sends the same code with either verb.
		int requesterType = Integer.parseInt(request.getParameter("from"));
		switch (requesterType)
		{
			// admin requester
			case 0 :
				this.doPostAdmin(request, response);
				break;
				
			// player requester
			case 2 :
				this.doPostPlayer(request, response);
				break;
				
			default :
				break;
		}
	}
	
	
	private void doGetAdmin(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		if (!doGetAdminIntercepted) {
			doGetAdminImpl(request, response);
			return;
		}
		try {
			__IM.onEntry(this,
					"doGetAdmin$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
					new Object[]{request, response});
			doGetAdminImpl(request, response);
			__IM.onExit(this,
					"doGetAdmin$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse", null);
		} catch (Throwable e) {
			__IM.onError(this,
					"doGetAdmin$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse", e);
			throw e;
		}
	}

	private void doGetAdminImpl(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// Only mode=platformState produces output, rendered with the admin connector; any other
		// mode leaves the response empty, and a missing mode makes equals throw
		// NullPointerException, which nothing in this method catches.
		String mode = request.getParameter("mode");

		if (mode.equals("platformState"))
			AdminWebPages.renderPlatformState(request, response, readAdminConnector());
	}
	
	/**
	 * Declares no checked exceptions, unlike the other handlers; the intercepted branch can still
	 * rethrow any unchecked Throwable from doPostAdminImpl.
	 */
	private void doPostAdmin(HttpServletRequest request, HttpServletResponse response)
	{
		if (!doPostAdminIntercepted) {
			doPostAdminImpl(request, response);
			return;
		}
		try {
			__IM.onEntry(this,
					"doPostAdmin$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
					new Object[]{request, response});
			doPostAdminImpl(request, response);
			__IM.onExit(this,
					"doPostAdmin$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse", null);
		} catch (Throwable e) {
			__IM.onError(this,
					"doPostAdmin$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse", e);
			throw e;
		}
	}

	private void doPostAdminImpl(HttpServletRequest request, HttpServletResponse response)
	{
		
	}
	
	
	/**
	 * Public, so it can also be called directly without the "from" check done in doGetImpl.
	 */
	public void doGetPlayer(HttpServletRequest request, HttpServletResponse response) throws IOException,
	ServletException
	{
		if (!doGetPlayerIntercepted) {
			doGetPlayerImpl(request, response);
			return;
		}
		try {
			__IM.onEntry(this,
					"doGetPlayer$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
					new Object[]{request, response});
			doGetPlayerImpl(request, response);
			__IM.onExit(this,
					"doGetPlayer$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse", null);
		} catch (Throwable e) {
			__IM.onError(this,
					"doGetPlayer$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse", e);
			throw e;
		}
	}

	private void doGetPlayerImpl(HttpServletRequest request, HttpServletResponse response) throws IOException,
	ServletException
	{
		// out stays null unless a mode gets far enough to open the writer; closing it in finally
		// also flushes the text line to the client.
		PrintWriter out = null;
		try
		{			

			System.out.println("doGet called");
			
			System.out.println("httpService:"+readHttpService());
			System.out.println("PlayerConnector:"+readPlayerConnector());
			
			// Modes are compared case-sensitively; an unrecognised mode matches no branch and an
			// empty response is sent. A missing mode makes equals throw NullPointerException,
			// caught by the outer catch, which answers 400.
			String mode = request.getParameter("mode");
			
			if(mode.equals("FirstLogin"))
			{
				try{
					String uid = request.getParameter("uid");
					// appID must fit in a short: 40000 throws NumberFormatException and becomes
					// 400, while the other three parameters are passed on unchecked and may be
					// null.
					short appID = Short.parseShort(request.getParameter("appID"));
					String username = request.getParameter("username");
					String password = request.getParameter("password");
				
					int aID = readPlayerConnector().firstLogin(uid, appID, username, password);
					// Each text reply sets this content type and writes one line key=value, e.g.
					// aID=17 followed by the platform line separator.
					response.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
					out = new PrintWriter(response.getOutputStream());
					out.println("aID="+aID);
				}
				catch(Exception e){
					System.out.println("Exception occured during FirstLogin, may be parameters are invalid: " +e.getMessage());
					// Any failure inside one mode, from parsing or from the connector, is logged
					// and answered with 400 Bad Request; the outer catch only sees errors raised
					// outside these blocks.
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Login"))
			{
				try{
					// aID is parsed as a short, so a value outside -32768..32767 yields 400.
					short aID = Short.parseShort(request.getParameter("aID"));
					String username = request.getParameter("username");
					String password = request.getParameter("password");
						
					int sID = readPlayerConnector().login(aID, username, password);
					response.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
					out = new PrintWriter(response.getOutputStream());
					out.println("sID="+sID);
				}
				catch(Exception e){
					System.out.println("Exception occured during Login, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Lobby")){
				try{
					// sID is passed on as the raw string without parsing, so a missing parameter
					// reaches lobby as null.
					String sID = request.getParameter("sID");
					
					String data = readPlayerConnector().lobby(sID);
					response.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
					out = new PrintWriter(response.getOutputStream());
					out.println("data="+data);
				}
				catch(Exception e){
					System.out.println("Exception occured during Lobby, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Name")){
				try{
					short aSID = Short.parseShort(request.getParameter("aSID"));
					String name = request.getParameter("name");
					
					String pseudo = readPlayerConnector().name(aSID,name);
					response.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
					out = new PrintWriter(response.getOutputStream());
					out.println("pseudoname="+pseudo);
				}
				catch(Exception e){
					System.out.println("Exception occured during Name, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Join")){
				try{
					short sID = Short.parseShort(request.getParameter("sID"));
					
					// An empty aIID is sent as 0 and any other value is parsed as a short, so
					// aIID= gives 0 and aIID=5 gives 5; an absent aIID makes equals throw
					// NullPointerException, which the catch below turns into 400.
					String applicationInstanceID = request.getParameter("aIID");
					short aIID;
					if(applicationInstanceID.equals("")){
						aIID = 0;
					}
					else{
						aIID = Short.parseShort(applicationInstanceID);
					}
					short aSID = readPlayerConnector().joinAI(sID,aIID);
					response.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
					out = new PrintWriter(response.getOutputStream());
					out.println("aSID="+aSID);
				}
				catch(Exception e){
					System.out.println("Exception occured during Join, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Create")){
				try{
					short sID = Short.parseShort(request.getParameter("sID"));
					// minActors and maxActors are parsed as int with no range check; actors
					// collects every repeated actors parameter and is null when none is sent, as
					// getParameterValues defines.
					int minActors = Integer.parseInt(request.getParameter("minActors"));
					int maxActors = Integer.parseInt(request.getParameter("maxActors"));
					String[] actors = request.getParameterValues("actors");
					
					int aSID = readPlayerConnector().create(sID,minActors,maxActors,actors);
					response.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
					out = new PrintWriter(response.getOutputStream());
					out.println("aSID="+aSID);
				}
				catch(Exception e){
					System.out.println("Exception occured during Create, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("StartAI")){
				try{
					short aSID = Short.parseShort(request.getParameter("aSID"));
					
					// The boolean result of start is not used here and nothing is written, so
					// success is an empty 200 response; the POST variant sends the result.
					readPlayerConnector().start(aSID);
				}
				catch(Exception e){
					System.out.println("Exception occured during StartAI, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("InGame")){
				try{
					short aSID = Short.parseShort(request.getParameter("aSID"));
					String  data = request.getParameter("data");
					
					// sendData runs before getEvents, so the events returned are fetched after
					// this request's data was handed over; the data variable is then reused for
					// the reply.
					readPlayerConnector().sendData(aSID, data);
					
					data = readPlayerConnector().getEvents(aSID);
					response.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
					out = new PrintWriter(response.getOutputStream());
					out.println("data="+data);
				}
				catch(Exception e){
					System.out.println("Exception occured during InGame, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("EndAI")){
				try{
					short aSID = Short.parseShort(request.getParameter("aSID"));
					
					// Like StartAI, success writes no body; the same holds for QuitAI and Quit
					// below.
					readPlayerConnector().end(aSID);
				}
				catch(Exception e){
					System.out.println("Exception occured during EndAI, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("QuitAI")){
				try{
					short aSID = Short.parseShort(request.getParameter("aSID"));
					
					readPlayerConnector().quitAI(aSID);
				}
				catch(Exception e){
					System.out.println("Exception occured during QuitAI, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Quit")){
				try{
					short sID = Short.parseShort(request.getParameter("sID"));
					
					readPlayerConnector().quit(sID);
				}
				catch(Exception e){
					System.out.println("Exception occured during Quit, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			
		}
		catch (Exception e)
		{
			// Reached mainly when mode is missing, since every per-mode block catches its own
			// exceptions.
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
		finally 
		{
			// Closing errors are swallowed so they cannot replace a 400 already sent or the
			// exception being thrown.
			if (out != null) try { out.close(); } catch(Exception e) { }
		}
	}
	
	public void doPostPlayer(HttpServletRequest request, HttpServletResponse response) throws IOException,
	ServletException
	{
		if (!doPostPlayerIntercepted) {
			doPostPlayerImpl(request, response);
			return;
		}
		try {
			__IM.onEntry(this,
					"doPostPlayer$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
					new Object[]{request, response});
			doPostPlayerImpl(request, response);
			__IM.onExit(this,
					"doPostPlayer$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse", null);
		} catch (Throwable e) {
			__IM.onError(this,
					"doPostPlayer$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse", e);
			throw e;
		}
	}

	private void doPostPlayerImpl(HttpServletRequest request, HttpServletResponse response) throws IOException,
	ServletException
	{
		// Replies here are raw DataOutputStream values in big-endian order with no framing, so the
		// client must know from the mode which type to read; dis is opened only for InGame, where
		// the request body carries the data.
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try
		{			
			String mode = request.getParameter("mode");
			
			if(mode.equals("FirstLogin"))
			{
				try{
					String uid = request.getParameter("uid");
					short appID = Short.parseShort(request.getParameter("appID"));
					String username = request.getParameter("username");
					String password = request.getParameter("password");
				
					int aID = readPlayerConnector().firstLogin(uid, appID, username, password);
					dos = new DataOutputStream(response.getOutputStream());
					
					// Short.parseShort on the decimal text narrows the int result with a range
					// check: aID=42 writes bytes 00 2A, while aID=40000 throws
					// NumberFormatException and the client gets 400 instead.
					dos.writeShort(Short.parseShort(""+aID));
				}
				catch(Exception e){
					System.out.println("Exception occured during FirstLogin, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Login"))
			{
				try{
					short aID = Short.parseShort(request.getParameter("aID"));
					String username = request.getParameter("username");
					String password = request.getParameter("password");
						
					int sID = readPlayerConnector().login(aID, username, password);
					
					System.out.println("Login: sID returned to user: "+sID);
					
					dos = new DataOutputStream(response.getOutputStream());
					
					// Same checked narrowing as FirstLogin; the log line above shows the int
					// before conversion.
					dos.writeShort(Short.parseShort(""+sID));
				}
				catch(Exception e){
					System.out.println("Exception occured during Login, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Lobby")){
				try{
					String sID = request.getParameter("sID");
					// The output stream is opened before calling the connector, which is given it
					// to write the lobby reply itself.
					dos = new DataOutputStream(response.getOutputStream());
					readPlayerConnector().lobby(sID,dos);
				}
				catch(Exception e){
					System.out.println("Exception occured during Lobby, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Name")){
				try{
					short aSID = Short.parseShort(request.getParameter("aSID"));
					String name = request.getParameter("name");
					
					String pseudo = readPlayerConnector().name(aSID,name);
					dos = new DataOutputStream(response.getOutputStream());
					// writeUTF sends a two-byte length then modified UTF-8, so "Bob" becomes 00 03
					// 42 6F 62; a null pseudo throws NullPointerException and yields 400.
					dos.writeUTF(pseudo);
				}
				catch(Exception e){
					System.out.println("Exception occured during Name, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Join")){
				try{
					short sID = Short.parseShort(request.getParameter("sID"));
					String applicationInstanceID = request.getParameter("aIID");
					short aIID ;
					if(applicationInstanceID.equals("")){
						aIID = 0;
					}
					else{
						aIID = Short.parseShort(applicationInstanceID);
					}
					short aSID = readPlayerConnector().joinAI(sID,aIID);
					dos = new DataOutputStream(response.getOutputStream());
					// joinAI already returns a short, so it is written as is with no conversion.
					dos.writeShort(aSID);
				}
				catch(Exception e){
					System.out.println("Exception occured during Join, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Create")){
				try{
					short sID = Short.parseShort(request.getParameter("sID"));
					int minActors = Integer.parseInt(request.getParameter("minActors"));
					int maxActors = Integer.parseInt(request.getParameter("maxActors"));
					String[] actors = request.getParameterValues("actors");
					
					int aSID = readPlayerConnector().create(sID,minActors,maxActors,actors);
					dos = new DataOutputStream(response.getOutputStream());
					// writeShort takes an int and keeps only its low 16 bits with no range check,
					// unlike FirstLogin: aSID=70000 is sent as 4464 (70000 - 65536).
					dos.writeShort(aSID);
				}
				catch(Exception e){
					System.out.println("Exception occured during Create, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("StartAI")){
				try{
					short aSID = Short.parseShort(request.getParameter("aSID"));
					boolean b = readPlayerConnector().start(aSID);
					dos = new DataOutputStream(response.getOutputStream());
					// writeBoolean sends one byte, 1 for true and 0 for false.
					dos.writeBoolean(b);
				}
				catch(Exception e){
					System.out.println("Exception occured during StartAI, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("InGame")){
				try{
					dis = new DataInputStream(request.getInputStream());
					// The request body starts with a big-endian short aSID, e.g. bytes 00 07 give
					// 7; the rest of the stream is handed to sendData, which reads its own payload
					// from it.
					short aSID = dis.readShort();
									
					readPlayerConnector().sendData(aSID, dis);
					// The input is closed after sendData and before the response stream is opened;
					// finally closes it a second time and ignores any error from that.
					dis.close();
					
					dos = new DataOutputStream(response.getOutputStream());
					readPlayerConnector().getEvents(aSID,dos);
				}
				catch(Exception e){
					System.out.println("Exception occured during InGame, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("EndAI")){
				try{
					short aSID = Short.parseShort(request.getParameter("aSID"));
					
					// No reply body on success in the binary protocol either, so an empty 200
					// response means the call went through.
					readPlayerConnector().end(aSID);
				}
				catch(Exception e){
					System.out.println("Exception occured during EndAI, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("QuitAI")){
				try{
					short aSID = Short.parseShort(request.getParameter("aSID"));
					
					readPlayerConnector().quitAI(aSID);
				}
				catch(Exception e){
					System.out.println("Exception occured during QuitAI, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else if(mode.equals("Quit")){
				try{
					short sID = Short.parseShort(request.getParameter("sID"));
					
					readPlayerConnector().quit(sID);
				}
				catch(Exception e){
					System.out.println("Exception occured during Quit, may be parameters are invalid: " +e.getMessage());
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			
		}
		catch (Exception e){
			// Mainly a missing mode, whose equals call throws NullPointerException before any
			// branch is chosen.
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
		finally{
			// dos is closed before dis; closing dos also closes the response output stream, and
			// any close failure is ignored.
			if(dos != null) try{dos.close();}catch(Exception e){}
			if(dis != null) try{dis.close();}catch(Exception e){}
		}
	}

	// Records which fields and methods the instance manager wants to intercept
	private void _setInstanceManager(InstanceManager manager) {
		// Called only from the private constructor; returning early keeps this instance a plain
		// servlet with no interception.
		if (manager == null) {
			return;
		}
		__IM = manager;
		// Field names are matched exactly against the manager's registered set; a name not found
		// leaves that field's accessors on the plain field, and each flag is only ever turned on.
		Set registredFields = __IM.getRegistredFields();
		if (registredFields != null) {
			if (registredFields.contains("playerConnector")) {
				playerConnectorManaged = true;
			}
			if (registredFields.contains("thread")) {
				threadManaged = true;
			}
			if (registredFields.contains("bundleContext")) {
				bundleContextManaged = true;
			}
			if (registredFields.contains("binaryServlet")) {
				binaryServletManaged = true;
			}
			if (registredFields.contains("httpService")) {
				httpServiceManaged = true;
			}
			if (registredFields.contains("adminConnector")) {
				adminConnectorManaged = true;
			}
		}
		// Method ids are the method name followed by each parameter type, joined with '$' and with
		// dots written as '_', and methods without parameters use the bare name; these strings
		// must equal the ids passed to onEntry, onExit and onError in each wrapper or that
		// interception never switches on.
		Set registredMethods = __IM.getRegistredMethods();
		if (registredMethods != null) {
			if (registredMethods.contains("start")) {
				startIntercepted = true;
			}
			if (registredMethods.contains("stop")) {
				stopIntercepted = true;
			}
			if (registredMethods.contains("bindPlayerConnector$org_fenvifen_service_external_player_PlayerConnector")) {
				bindPlayerConnectorIntercepted = true;
			}
			if (registredMethods.contains("unbindPlayerConnector")) {
				unbindPlayerConnectorIntercepted = true;
			}
			if (registredMethods.contains("getPlayerConnector")) {
				getPlayerConnectorIntercepted = true;
			}
			if (registredMethods.contains("bindHttpService$org_osgi_service_http_HttpService")) {
				bindHttpServiceIntercepted = true;
			}
			if (registredMethods.contains("unbindHttpService")) {
				unbindHttpServiceIntercepted = true;
			}
			if (registredMethods.contains("doGet$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse")) {
				doGetIntercepted = true;
			}
			if (registredMethods.contains("doPost$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse")) {
				doPostIntercepted = true;
			}
			if (registredMethods.contains("doGetAdmin$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse")) {
				doGetAdminIntercepted = true;
			}
			if (registredMethods.contains("doPostAdmin$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse")) {
				doPostAdminIntercepted = true;
			}
			if (registredMethods.contains("doGetPlayer$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse")) {
				doGetPlayerIntercepted = true;
			}
			if (registredMethods.contains("doPostPlayer$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse")) {
				doPostPlayerIntercepted = true;
			}
		}
	}

	/**
	 * Returns null when the instance was built through the public constructor, since no manager
	 * was recorded.
	 */
	public ComponentInstance getComponentInstance() {
		return __IM;
	}

}
