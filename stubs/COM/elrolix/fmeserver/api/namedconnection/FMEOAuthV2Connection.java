/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

/*
 * An OAuth 2.0 connection whose stand-in provider computes the access token from the code
 */
final class FMEOAuthV2Connection
implements IFMEOAuthV2Connection
{
    private final String name_;
    final String nonce_;
    private String accessToken_;

    FMEOAuthV2Connection ( final String name, final String nonce )
    {
        name_ = name;
        nonce_ = nonce;
    }

    @Override
    public String getName ()
    {
        return name_;
    }

    @Override
    public void retrieveAccessTokenForCode ( final String code )
    {
        accessToken_ = FMENamedConnectionManager.deriveToken(name_, nonce_, code);
        FMENamedConnectionManager.printStored(name_, accessToken_);
    }
}
