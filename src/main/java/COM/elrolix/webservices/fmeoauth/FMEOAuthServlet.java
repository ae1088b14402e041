/*
 * Completes OAuth authorizations for named connections kept on the server, driven entirely by GET
 * requests. init loads a properties resource, builds the resource helper and logger, and then
 * creates one session pool and connection info that every request uses to check out a server
 * session. doGet picks one of three branches from the query parameters. The v=1 branch starts an
 * OAuth 1.0 flow by storing a request token and redirecting to the provider. The second branch
 * handles an OAuth 2.0 callback that trades a code for a token, and the third handles an OAuth 1.0
 * callback that trades the stored request token for an access token. Each success ends in a
 * redirect, and each failure fills a status response that the finally block sends only when no
 * redirect has already committed the HTTP response.
 */
package COM.elrolix.webservices.fmeoauth;

import COM.elrolix.fmeserver.FMEServerInternalSessionManager;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionManager;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Connection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1ServiceInfo;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1ServiceManager;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Token;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Connection;
import COM.elrolix.utility.IUtilityConstants;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.util.MetaChars;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class FMEOAuthServlet
extends HttpServlet
implements IFMEOAuthConstants, IUtilityConstants
{
    /**
     * Property key whose value is passed as the security cluster argument when the internal
     * connection info is built.
     */
    private static final String kServerParm_SecurityCluster_ = "SECURITY_FME_SERVER_CLUSTER";

    private MessageLogger messageLogger_;
	
    private Properties propertiesFile_ = new Properties();
	/**
	 * Created once in initConnectionPool and shared by all request threads; every branch of doGet
	 * checks a session out of it.
	 */
	private FMEServerSessionConnectionPool pool_ = null;
    /**
     * Built together with the pool and handed to every checkOut call, so all requests reach the
     * same server host and port.
     */
    private IFMEServerConnectionInfo connectionInfo_ = null;
    /**
     * The same map instance goes to getInternalInfo and to every checkOut, so all sessions share
     * these directives.
     */
    private Map<String, String> directives_ = new HashMap<>();
	
    /**
     * Read from DEFAULT_RESPONSE_FORMAT, falling back to "raw"; it chooses the response type built
     * for every request.
     */
    private String defaultRespFormat_; // default response format
    
    private WebServiceResourceHelper resourceHelper_;
    
	/**
	 * Service name and descriptor are handed only to the WebServiceResourceHelper constructor in
	 * init.
	 */
	private static final String kServiceFMEOAuth = "fmeoauth";
	private static final String kServiceDescriptor = "FME Server OAuth Service";
	
	private static final String kParameterVersion = "v";
	/**
	 * Query parameter names. return_uri is a query parameter when an OAuth 1.0 flow starts, but a
	 * field of the decoded state JSON in the OAuth 2.0 callback; nonce is read only from that
	 * JSON.
	 */
	private static final String kParameterName = "name"; // OAuth 1.0
	private static final String kParameterOAuthToken = "oauth_token"; // OAuth 1.0
	private static final String kParameterOAuthVerifier = "oauth_verifier"; // OAuth 1.0
	private static final String kParameterCode = "code"; // OAuth 2.0
	private static final String kParameterState = "state"; // OAuth 2.0
	private static final String kParameterReturnURI = "return_uri";
	private static final String kParameterNonce = "nonce"; // OAuth 2.0
	
	/*
	 * @see javax.servlet.Servlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init ( final ServletConfig config )
		throws ServletException
	{
		super.init(config);
		
		// Names a resource path inside the web application, resolved through the servlet context
		// rather than the file system.
		final String propFilePath = config.getInitParameter("propertiesFile");

		final ServletContext context = getServletContext();
		try
		{
			// load properties file
			try (final InputStream inputStream = context.getResourceAsStream(propFilePath))
			{
				propertiesFile_.load(inputStream);
			}
		}
		catch (final IOException ioe)
		{
			// Throwing from init means the container does not put the servlet into service, so no
			// request ever runs without properties.
			throw new ServletException(ioe);
		}
		
		// Must be set before the helper is built only in the sense that doGet relies on it; the
		// helper itself receives the whole properties object.
		defaultRespFormat_ = propertiesFile_.getProperty("DEFAULT_RESPONSE_FORMAT", "raw");
		
        try
        {
            resourceHelper_ = new WebServiceResourceHelper(
            		propertiesFile_, 
            		kServiceFMEOAuth,
            		kServiceDescriptor);
            resourceHelper_.init();
            
            // The logger is taken only after init succeeds, and everything below uses it, so this
            // must stay ahead of initConnectionPool.
            messageLogger_ = resourceHelper_.getMessageLogger();
        }
        catch (final FMEWebServiceException e)
        {
            throw new ServletException(e);
        }
        
        messageLogger_.inform(417000);
        // Runs after the logger exists because initConnectionPool logs and passes the logger into
        // the pool.
        initConnectionPool();
        messageLogger_.inform(417012, resourceHelper_.getLocale());
        messageLogger_.inform(417013, defaultRespFormat_);
	}

	/*
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doGet ( 
        final HttpServletRequest req, 
        final HttpServletResponse resp) 
    	throws IOException, ServletException 
    {
        IServiceResponse response = null;
        try
        {
            // The response type follows the default format and the request; null means no usable
            // format, which is treated as fatal below.
            response = FMEDownloadServiceUtility.createServiceResponse(defaultRespFormat_, req);
            if (response == null)
            {
                // This ServletException is not caught by the ServiceResponseException handler, so
                // it leaves doGet; finally sends nothing because response is still null.
                throw new ServletException("No default response format");
            }
            
            // HTML responses need the helper's templater before anything can be rendered.
            if (response instanceof HTMLResponseXT)
            {
                ((HTMLResponseXT)response).setTemplater(resourceHelper_.getHTMLTemplater());            
            }
            
            // Created up front so that every failure path only has to add a "status" child under
            // it.
            response.addNode("statusInfo", null);
            
            final String oauth_token      = req.getParameter(kParameterOAuthToken);
            final String oauth_verifier   = req.getParameter(kParameterOAuthVerifier);
            final String version          = req.getParameter(kParameterVersion); // version 1 starts an OAuth 1.0 authorization
            
            // Tested first, so v=1 starts a new OAuth 1.0 flow even if callback parameters are
            // also present.
            if (version != null && version.equals("1"))
            {
                /*
                 * Handle the request to start an OAuth 1.0 authorization for the named connection
                 */
                final String return_uri  = req.getParameter(kParameterReturnURI);
                if (return_uri == null)
                {
                    messageLogger_.error(417004, kParameterReturnURI);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterReturnURI));
                    response.addChild("statusInfo", "status", "failure");
                    // Returning inside the try still runs finally, which sends this failure
                    // response.
                    return;
                }
                // Rejects a return URI whose host differs from the server name the request was
                // sent to, so the later redirect stays on this host.
                if (!isServerURI(req, return_uri))
                {
                    messageLogger_.error(417014, kParameterReturnURI);
                    response.addNode("msg", messageLogger_.getMessage(417014, kParameterReturnURI));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
                final String name = req.getParameter(kParameterName);
                if (name == null)
                {
                    messageLogger_.error(417004, kParameterName);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterName));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
                
                // try-with-resources closes the checked-out session on every exit, including the
                // return after sendRedirect.
                try (IFMEServerSession serverSession = pool_.checkOut(connectionInfo_, directives_))
                {
                    /*
                     * Establish an OAuth version 1.0 flow
                     */
                    final IFMENamedConnectionManager ncMgr = serverSession.getNamedConnectionManager();
                    
                    messageLogger_.inform(417008, name);
                    final IFMENamedConnection namedConnection = ncMgr.getNamedConnection(name);
                    // The instanceof test turns both a missing connection and a connection of
                    // another kind into null, and both log 417010.
                    final IFMEOAuthV1Connection oauthV1Connection = namedConnection instanceof IFMEOAuthV1Connection ? (IFMEOAuthV1Connection)namedConnection : null;
                    if (oauthV1Connection != null)
                    {
                        final IFMEOAuthV1Service oauthV1Service = (IFMEOAuthV1Service)oauthV1Connection.getWebService();
                        if (oauthV1Service != null)
                        {
                            /*
                             * Get a request token
                             */
                            final IFMEOAuthV1Token requestToken = oauthV1Service.getRequestToken();
                            // The secret is stored with the token because the callback branch
                            // needs it to obtain the access token.
                            final String request_oauth_token    = requestToken.getToken();
                            final String request_oauth_secret   = requestToken.getSecret();
                            
                            /*
                             * Store the request token and its secret, valid for one day
                             */
                            final IFMEOAuthV1ServiceManager serviceManager = ncMgr.getOAuthV1ServiceManager();
                            // One day ahead in milliseconds, for example now plus 86,400,000.
                            final long expiration = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
                            // Entries are keyed by the request token, so a token already on record
                            // is overwritten through update instead of being added twice.
                            final IFMEOAuthV1ServiceInfo serviceInfo = serviceManager.getServiceInfo(request_oauth_token);
                            if (serviceInfo == null)
                            {
                                serviceManager.addServiceInfo(
                            		serviceManager.createServiceInfo(
                        				request_oauth_token, 
                        				request_oauth_secret, 
                        				name, 
                        				return_uri, 
                        				expiration));
                            }
                            else
                            {
                                serviceManager.updateServiceInfo(
                            		serviceManager.createServiceInfo(
                        				request_oauth_token, 
                        				request_oauth_secret, 
                        				name, 
                        				return_uri, 
                        				expiration));
                            }
                            
                            /*
                             * Redirect the calling client back to OAuth authorization/login service
                             */
                            final String authorizationURL = oauthV1Service.getAuthorizationURL();
                            // The provider gets the request token as its oauth_token parameter;
                            // when it calls back with oauth_token and oauth_verifier, the third
                            // branch runs.
                            final String redirectURI = authorizationURL + "?" + kParameterOAuthToken + "=" + request_oauth_token;
                            messageLogger_.inform(417006, redirectURI);
                            // sendRedirect commits the HTTP response, so finally skips sending the
                            // status response.
                            resp.sendRedirect(redirectURI);
                        }
                        else
                        {
                            messageLogger_.warn(417009, name);
                            response.addChild("statusInfo", "status", "failure");                                        
                        }
                    }
                    else
                    {
                        messageLogger_.warn(417010, name);
                        response.addChild("statusInfo", "status", "failure");                                    
                    }
                }
                catch (final FMEServerException e)
                {
                    messageLogger_.error(e.getLocalizedMessage());
                    messageLogger_.logStackTrace(e);
                    response.addChild("statusInfo", "status", "failure");
                }
            }
            else if (oauth_token == null || oauth_verifier == null)
            {   
                /*
                 * This is a OAuth v2.0 flow to handle the redirect from OAuth authorization/login service
                 */
                final String accessCode = req.getParameter(kParameterCode);
                if (accessCode == null)
                {
                    messageLogger_.error(417004, kParameterCode);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterCode));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
                
                final String state = req.getParameter(kParameterState);
                if (state == null)
                {
                    messageLogger_.error(417004, kParameterState);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterState));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }

                // The state parameter is Base64 text of a JSON object that carries return_uri and
                // nonce, and it is decoded as UTF-8.
                final String decoded = new String(Base64.getDecoder().decode(state), StandardCharsets.UTF_8);                
                
                final JSONObject stateObj = new JSONObject(decoded);
                
                // optString with a null default yields null when the key is missing, which the
                // check below reports.
                final String return_uri = stateObj.optString(kParameterReturnURI, null);
                if (return_uri == null)
                {
                    messageLogger_.error(417004, kParameterReturnURI);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterReturnURI));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
                // The return URI comes from the request's state, so its host is checked just as in
                // the OAuth 1.0 start.
                if (!isServerURI(req, return_uri))
                {
                    messageLogger_.error(417014, kParameterReturnURI);
                    response.addNode("msg", messageLogger_.getMessage(417014, kParameterReturnURI));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
                final String nonce = stateObj.optString(kParameterNonce, null);
                if (nonce == null)
                {
                    messageLogger_.error(417004, kParameterNonce);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterNonce));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
                
                try (IFMEServerSession serverSession = pool_.checkOut(connectionInfo_, directives_))
                {
                    final IFMENamedConnectionManager ncMgr = serverSession.getNamedConnectionManager();
                    
                    messageLogger_.inform(417005, nonce);
                    // The nonce from the state finds the named connection that started this OAuth
                    // 2.0 flow; null means none matches.
                    final IFMEOAuthV2Connection oauthV2Connection = (IFMEOAuthV2Connection)ncMgr.getNamedConnectionByNonce(nonce);
                    if (oauthV2Connection != null)
                    {
                        /*
                         * Exchange the code for an actual OAuth access token
                         */
                        oauthV2Connection.retrieveAccessTokenForCode(accessCode);
                        
                        /*
                         * Redirect back to the return URI with the connection name and a success status
                         */	
                        final String redirectURI = return_uri + "/" + encodeUTF8(oauthV2Connection.getName()) + "?status=success";
                        
                        messageLogger_.inform(417006, redirectURI);
                        
                        resp.sendRedirect(redirectURI);
                    }
                    else
                    {
                        messageLogger_.warn(417007, nonce);
                        response.addChild("statusInfo", "status", "failure");                                    
                    }
                }
                catch (final FMEServerException e)
                {
                    messageLogger_.error(e.getLocalizedMessage());
                    messageLogger_.logStackTrace(e);
                    response.addChild("statusInfo", "status", "failure");
                }
                
            }
            else
            {
                // Both oauth_token and oauth_verifier are present, so this is the provider's OAuth
                // 1.0 callback.
                try (IFMEServerSession serverSession = pool_.checkOut(connectionInfo_, directives_))
                {
                    final IFMENamedConnectionManager ncMgr = serverSession.getNamedConnectionManager();
                    
                    /*
                     * Look up the stored request token info for the current oauth_token
                     */
                    final IFMEOAuthV1ServiceManager serviceManager = ncMgr.getOAuthV1ServiceManager();
                    // Finds the record stored by the v=1 branch under the same request token;
                    // without it, the flow cannot be completed.
                    final IFMEOAuthV1ServiceInfo serviceInfo = serviceManager.getServiceInfo(oauth_token);
                    if (serviceInfo == null)
                    {
                        messageLogger_.warn(417011, oauth_token);
                        response.addChild("statusInfo", "status", "failure");
                    }
                    else
                    {
                        // The connection name comes from the stored record, not from the callback,
                        // which carries only the token and verifier.
                        final String name = serviceInfo.getConnectionName();
                        messageLogger_.inform(417008, name);
                        final IFMEOAuthV1Connection oauthV1Connection = (IFMEOAuthV1Connection)ncMgr.getNamedConnection(name);
                        if (oauthV1Connection != null)
                        {
                            final IFMEOAuthV1Service oauthV1Service = (IFMEOAuthV1Service)oauthV1Connection.getWebService();
                            if (oauthV1Service != null)
                            {	
                                /*
                                 * Fetch the actual access token and access secret
                                 */
                                final IFMEOAuthV1Token accessToken  = oauthV1Service.getAccessToken(
                            		oauth_token, 
                        			serviceInfo.getRequestSecret(), 
                        			oauth_verifier);
                                final String access_oauth_token     = accessToken.getToken();
                                final String access_oauth_secret    = accessToken.getSecret();
                                
                                oauthV1Connection.setAccessToken(access_oauth_token);
                                oauthV1Connection.setAccessTokenSecret(access_oauth_secret);
                                
                                /*
                                 * Update the named connection OAuth v1 connection
                                 */
                                ncMgr.updateNamedConnection(oauthV1Connection);

                                /*
                                 * Redirect back to the return URI with the connection name and a success status
                                 */	
                                final String return_uri = serviceInfo.getReturnURI();
                                final String redirectURI = return_uri + "/" + encodeUTF8(oauthV1Connection.getName()) + "?status=success";
                                
                                /*
                                 * Remove the used request token and any expired ones
                                 */
                                serviceManager.deleteServiceInfo(oauth_token);
                                // The overload taking the current time is used for the
                                // expired-entry cleanup named above, compared with the expirations
                                // set when flows start.
                                serviceManager.deleteServiceInfo(System.currentTimeMillis());

                                messageLogger_.inform(417006, redirectURI);
                                resp.sendRedirect(redirectURI);
                            }
                            else
                            {
                                messageLogger_.warn(417009, name);
                                response.addChild("statusInfo", "status", "failure");                                        
                            }
                        }
                        else
                        {
                            messageLogger_.warn(417010, name);
                            response.addChild("statusInfo", "status", "failure");                                    
                        }
                    }
                }
                catch (final FMEServerException e)
                {
                    messageLogger_.error(e.getLocalizedMessage());
                    messageLogger_.logStackTrace(e);
                    response.addChild("statusInfo", "status", "failure");
                }
            }
        }
        catch (final ServiceResponseException e)
        {
            messageLogger_.error(e.getLocalizedMessage());
            messageLogger_.logStackTrace(e);
            // Rethrown as ServletException, but finally still sends the response if it exists and
            // nothing has been committed.
            throw new ServletException(e);
        }
        finally
        {
            // A committed response means a redirect was sent, and a null response means it could
            // not be created; in both cases nothing is written.
            if (!resp.isCommitted() && response != null)
            {
                response.send(resp);
            }
        }
    }

	/*
	 * @see javax.servlet.http.HttpServlet#destroy()
	 */
	@Override
	public void destroy ()
	{
		// Null checks let destroy run even when init failed before the logger or pool was created.
		if (messageLogger_ != null)
		{
			messageLogger_.inform(417002);
			messageLogger_.warn(417003);
		}
		if (pool_ != null)
		{
			// Stops the pool's cleanup thread so it does not outlive the servlet.
			pool_.stopCleanUpThread();
		}
		super.destroy();
	}
	
	/**
	 * URL-encode the given String as UTF-8, with spaces encoded as %20.
	 */
	private static String encodeUTF8 ( final String sText )
	{
		try
		{
			// URLEncoder uses form encoding, where a space becomes "+" and a literal plus becomes
			// %2B, so this replace changes only spaces. For example, "a b+c" becomes "a+b%2Bc" and
			// then "a%20b%2Bc".
			return URLEncoder.encode(sText, MetaChars.UTF8.name()).replace("+", "%20");
		}
		catch (final UnsupportedEncodingException e)
		{
			// The checked encoding exception is rethrown unchecked, so callers need no handler.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Whether the given return URI names the host that the request was sent to.
	 */
	private static boolean isServerURI ( final HttpServletRequest req, final String uri )
	{
		try
		{
			// Only hosts are compared, ignoring case; scheme and port are ignored. A relative URI
			// has a null host, so equalsIgnoreCase returns false, and unparsable text returns
			// false below.
			return req.getServerName().equalsIgnoreCase(new URI(uri).getHost());
		}
		catch (final URISyntaxException e)
		{
			return false;
		}
	}

	private void initConnectionPool ()
	{
		messageLogger_.inform(417001);
		// CONNECTION_POOL_EXPIRY is required; if it is missing, parseInt receives null and throws
		// NumberFormatException, which fails init.
		final int expiry = Integer.parseInt(propertiesFile_.getProperty("CONNECTION_POOL_EXPIRY"));
		pool_ = new FMEServerSessionConnectionPool(expiry, messageLogger_);

		// SERVER_NAME defaults to localhost, but CONNECTION_REQUEST_PORT below has no default and
		// must be set.
		final String host = propertiesFile_.getProperty("SERVER_NAME", "localhost");
		final int port = Integer.parseInt(propertiesFile_.getProperty("CONNECTION_REQUEST_PORT"));
        final String securityCluster = propertiesFile_.getProperty(kServerParm_SecurityCluster_);
		// The directives_ map passed here is the same one later given to every checkOut in doGet.
		connectionInfo_ = FMEServerInternalSessionManager.getInternalInfo(
            host, 
            port, 
            securityCluster,
            directives_);
	}
}
