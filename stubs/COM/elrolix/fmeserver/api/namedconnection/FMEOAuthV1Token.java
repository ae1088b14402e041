/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

final class FMEOAuthV1Token
implements IFMEOAuthV1Token
{
    private final String token_;
    private final String secret_;

    FMEOAuthV1Token ( final String token, final String secret )
    {
        token_ = token;
        secret_ = secret;
    }

    @Override
    public String getToken ()
    {
        return token_;
    }

    @Override
    public String getSecret ()
    {
        return secret_;
    }
}
