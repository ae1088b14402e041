/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * The stand-in server's OAuth 1.0 request tokens, kept in memory until deleted
 */
final class FMEOAuthV1ServiceManager
implements IFMEOAuthV1ServiceManager
{
    private final Map<String, FMEOAuthV1ServiceInfo> serviceInfos_ = new ConcurrentHashMap<>();

    @Override
    public IFMEOAuthV1ServiceInfo createServiceInfo (
        final String requestToken,
        final String requestSecret,
        final String connectionName,
        final String returnURI,
        final long expiration )
    {
        return new FMEOAuthV1ServiceInfo(requestToken, requestSecret, connectionName, returnURI, expiration);
    }

    @Override
    public IFMEOAuthV1ServiceInfo getServiceInfo ( final String requestToken )
    {
        return serviceInfos_.get(requestToken);
    }

    @Override
    public void addServiceInfo ( final IFMEOAuthV1ServiceInfo serviceInfo )
    {
        final FMEOAuthV1ServiceInfo info = (FMEOAuthV1ServiceInfo)serviceInfo;
        serviceInfos_.put(info.requestToken_, info);
    }

    @Override
    public void updateServiceInfo ( final IFMEOAuthV1ServiceInfo serviceInfo )
    {
        final FMEOAuthV1ServiceInfo info = (FMEOAuthV1ServiceInfo)serviceInfo;
        serviceInfos_.replace(info.requestToken_, info);
    }

    @Override
    public void deleteServiceInfo ( final String requestToken )
    {
        serviceInfos_.remove(requestToken);
    }

    @Override
    public void deleteServiceInfo ( final long time )
    {
        serviceInfos_.values().removeIf(info -> info.expiration_ <= time);
    }
}
