/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

public interface IFMEOAuthV2Connection
extends IFMENamedConnection
{
    void retrieveAccessTokenForCode ( String code );
}
