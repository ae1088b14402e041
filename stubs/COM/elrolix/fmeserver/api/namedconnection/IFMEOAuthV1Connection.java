/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

public interface IFMEOAuthV1Connection
extends IFMENamedConnection
{
    IFMEWebService getWebService ();

    void setAccessToken ( String accessToken );

    void setAccessTokenSecret ( String accessTokenSecret );
}
