/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

public interface IFMEOAuthV1Service
extends IFMEWebService
{
    IFMEOAuthV1Token getRequestToken ();

    String getAuthorizationURL ();

    IFMEOAuthV1Token getAccessToken ( String requestToken, String requestSecret, String verifier );
}
