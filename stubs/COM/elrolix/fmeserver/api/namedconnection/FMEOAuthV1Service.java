/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

import java.util.UUID;

/*
 * A stand-in OAuth 1.0 provider: fresh request tokens, and access tokens computed from the grant
 */
final class FMEOAuthV1Service
implements IFMEOAuthV1Service
{
    private final String authorizationURL_;

    FMEOAuthV1Service ( final String authorizationURL )
    {
        authorizationURL_ = authorizationURL;
    }

    @Override
    public IFMEOAuthV1Token getRequestToken ()
    {
        return new FMEOAuthV1Token(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    @Override
    public String getAuthorizationURL ()
    {
        return authorizationURL_;
    }

    @Override
    public IFMEOAuthV1Token getAccessToken ( final String requestToken, final String requestSecret, final String verifier )
    {
        return new FMEOAuthV1Token(
            FMENamedConnectionManager.deriveToken(requestToken, verifier),
            FMENamedConnectionManager.deriveToken(requestSecret, verifier));
    }
}
