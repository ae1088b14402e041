/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver;

import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;

import java.util.Map;

public final class FMEServerInternalSessionManager
{
    private FMEServerInternalSessionManager ()
    {
    }

    /*
     * The stand-in server runs in this process: every host, port and cluster reaches it
     */
    public static IFMEServerConnectionInfo getInternalInfo (
        final String host,
        final int port,
        final String securityCluster,
        final Map<String, String> directives )
    {
        return new IFMEServerConnectionInfo()
        {
        };
    }
}
