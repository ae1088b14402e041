/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

final class FMEOAuthV1ServiceInfo
implements IFMEOAuthV1ServiceInfo
{
    final String requestToken_;
    private final String requestSecret_;
    private final String connectionName_;
    private final String returnURI_;
    final long expiration_;

    FMEOAuthV1ServiceInfo (
        final String requestToken,
        final String requestSecret,
        final String connectionName,
        final String returnURI,
        final long expiration )
    {
        requestToken_ = requestToken;
        requestSecret_ = requestSecret;
        connectionName_ = connectionName;
        returnURI_ = returnURI;
        expiration_ = expiration;
    }

    @Override
    public String getConnectionName ()
    {
        return connectionName_;
    }

    @Override
    public String getRequestSecret ()
    {
        return requestSecret_;
    }

    @Override
    public String getReturnURI ()
    {
        return returnURI_;
    }
}
