/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

final class FMEOAuthV1Connection
implements IFMEOAuthV1Connection
{
    private final String name_;
    private final FMEOAuthV1Service service_;
    String accessToken_;
    private String accessTokenSecret_;

    FMEOAuthV1Connection ( final String name, final FMEOAuthV1Service service )
    {
        name_ = name;
        service_ = service;
    }

    @Override
    public String getName ()
    {
        return name_;
    }

    @Override
    public IFMEWebService getWebService ()
    {
        return service_;
    }

    @Override
    public void setAccessToken ( final String accessToken )
    {
        accessToken_ = accessToken;
    }

    @Override
    public void setAccessTokenSecret ( final String accessTokenSecret )
    {
        accessTokenSecret_ = accessTokenSecret;
    }
}
