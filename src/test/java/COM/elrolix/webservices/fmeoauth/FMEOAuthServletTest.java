/*
 * Starts the webapp from src/main/webapp once, in an embedded Jetty on a free port, and drives its
 * /fmeoauth endpoint over HTTP. The tests check the v1 and v2 redirects, the failure bodies in the
 * raw format, and the HTML error page. The default HttpClient does not follow redirects, which is
 * why a 302 and its Location header can be read directly. All tests share one server and one
 * connection store, so a request token used in one request stays used for the next.
 */
package COM.elrolix.webservices.fmeoauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/*
 * The web app as the container runs it (web.xml, its properties, the support classes and the stand-in
 * server), asked with GETs that do not follow redirects
 */
class FMEOAuthServletTest
{
    private static final String kReturnURI = "http://localhost/app";
    private static final String kFailure = "status: failure\n";
    private static final HttpClient kClient = HttpClient.newHttpClient();
    private static Server server_;

    @BeforeAll
    static void start ()
        throws Exception
    {
        // Port 0 lets the operating system choose a free port; get reads the bound port back from
        // the first connector.
        server_ = new Server(0);
        final WebAppContext context = new WebAppContext("src/main/webapp", "/");
        // With parent-loader priority the webapp asks the test classpath first, so the classes on
        // it take precedence over any copies inside the webapp.
        context.setParentLoaderPriority(true);
        server_.setHandler(context);
        server_.start();
    }

    @AfterAll
    static void stop ()
        throws Exception
    {
        server_.stop();
    }

    private static HttpResponse<String> get ( final String query )
        throws Exception
    {
        final int port = ((ServerConnector)server_.getConnectors()[0]).getLocalPort();
        final URI uri = URI.create("http://localhost:" + port + "/fmeoauth?" + query);
        return kClient.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String redirect ( final String query )
        throws Exception
    {
        final HttpResponse<String> response = get(query);
        // The body is passed as the assertion message, so a failure shows what the servlet
        // answered instead of a redirect.
        assertEquals(302, response.statusCode(), response.body());
        // Gives null when there is no Location header, and the callers' string operations would
        // then throw.
        return response.headers().firstValue("Location").orElse(null);
    }

    private static String startV1 ()
        throws Exception
    {
        // Each call starts a fresh v1 authorization for PhotoArchive, so every caller gets its own
        // request token.
        return redirect("v=1&name=PhotoArchive&return_uri=" + kReturnURI);
    }

    private static String callbackV2 ( final String returnURI, final String nonce )
    {
        // The state is JSON holding the return URI and the nonce. It is Base64-encoded and then
        // URL-encoded, because standard Base64 uses +, / and =, which would not survive literally
        // in a query.
        final String state = "{\"return_uri\":\"" + returnURI + "\",\"nonce\":\"" + nonce + "\"}";
        return "code=c0de&state=" + URLEncoder.encode(
            Base64.getEncoder().encodeToString(state.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    @Test
    void oauthV1StartRedirectsToTheAuthorizationWithANewRequestToken ()
        throws Exception
    {
        final String location = startV1();
        // The request token must have the 36-character hex-and-hyphen form of a UUID. An unknown
        // connection name gives exactly the failure line, and a return URI on another host gives a
        // body that starts with it.
        assertTrue(location.matches("https://photos\\.example\\.com/oauth/authorize\\?oauth_token=[-0-9a-f]{36}"), location);
        assertEquals(kFailure, get("v=1&name=Unknown&return_uri=" + kReturnURI).body());
        assertTrue(get("v=1&name=PhotoArchive&return_uri=http://example.net/app").body().startsWith(kFailure));
    }

    @Test
    void oauthV1CallbackRedirectsOnceThenFails ()
        throws Exception
    {
        // The token is cut from the Location after oauth_token=, so the callback replays the token
        // issued just before.
        final String callback = "oauth_token=" + startV1().split("oauth_token=")[1] + "&oauth_verifier=v3r1f13r";
        // The first callback redirects to the return URI with the connection name and a success
        // status added; the same callback sent again gets the failure body, so a request token
        // serves one callback only.
        assertEquals(kReturnURI + "/PhotoArchive?status=success", redirect(callback));
        assertEquals(kFailure, get(callback).body());
    }

    @Test
    void oauthV2CallbackRedirectsForTheConnectionHoldingTheNonce ()
        throws Exception
    {
        // The nonce must be the one a v2 connection holds in the test data; an unknown nonce, or
        // the right nonce with a return URI on another host, gives failure.
        assertEquals(kReturnURI + "/CloudDrive?status=success", redirect(callbackV2(kReturnURI, "5f2b9c1e")));
        assertEquals(kFailure, get(callbackV2(kReturnURI, "unknown")).body());
        assertTrue(get(callbackV2("http://example.net/app", "5f2b9c1e")).body().startsWith(kFailure));
    }

    @Test
    void missingParameterAnswersFailureAsRawTextOrHtmlPage ()
        throws Exception
    {
        final String message = "Required parameter return_uri is missing.";
        // With no format parameter the raw writer answers, so the body is the status line followed
        // by a msg line.
        assertEquals(kFailure + "msg: " + message + "\n", get("v=1&name=PhotoArchive").body());
        final HttpResponse<String> html = get("v=1&name=PhotoArchive&format=html");
        assertTrue(html.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        // The title and the message prove that both placeholders of the template were filled, the
        // message as an escaped dd entry.
        assertTrue(html.body().contains("<title>FME Server OAuth Service</title>"), html.body());
        assertTrue(html.body().contains("<dd>" + message + "</dd>"), html.body());
        // xml is not a format that createServiceResponse knows, and the servlet then answers with
        // status 500 rather than a failure body.
        assertEquals(500, get("v=1&format=xml").statusCode());
    }
}
