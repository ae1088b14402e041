/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

public interface IFMEOAuthV1ServiceManager
{
    IFMEOAuthV1ServiceInfo createServiceInfo (
        String requestToken, String requestSecret, String connectionName, String returnURI, long expiration );

    IFMEOAuthV1ServiceInfo getServiceInfo ( String requestToken );

    void addServiceInfo ( IFMEOAuthV1ServiceInfo serviceInfo );

    void updateServiceInfo ( IFMEOAuthV1ServiceInfo serviceInfo );

    void deleteServiceInfo ( String requestToken );

    /*
     * Delete every service info expired by the given time
     */
    void deleteServiceInfo ( long time );
}
