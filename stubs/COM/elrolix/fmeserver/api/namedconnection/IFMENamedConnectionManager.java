/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

public interface IFMENamedConnectionManager
{
    IFMENamedConnection getNamedConnection ( String name );

    IFMENamedConnection getNamedConnectionByNonce ( String nonce );

    IFMEOAuthV1ServiceManager getOAuthV1ServiceManager ();

    void updateNamedConnection ( IFMENamedConnection connection );
}
