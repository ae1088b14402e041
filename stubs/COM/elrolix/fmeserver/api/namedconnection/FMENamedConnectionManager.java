/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api.namedconnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/*
 * The stand-in server's store of named connections, loaded once from connections.properties and then
 * held in memory for every session, with its store of OAuth 1.0 request tokens
 */
public final class FMENamedConnectionManager
implements IFMENamedConnectionManager
{
    public static final FMENamedConnectionManager kServerStore = new FMENamedConnectionManager("connections.properties");

    private final Map<String, IFMENamedConnection> connections_ = new ConcurrentHashMap<>();
    private final FMEOAuthV1ServiceManager serviceManager_ = new FMEOAuthV1ServiceManager();

    private FMENamedConnectionManager ( final String dataFile )
    {
        final Properties data = new Properties();
        try (InputStream in = getClass().getResourceAsStream(dataFile))
        {
            data.load(in);
        }
        catch (final IOException e)
        {
            throw new UncheckedIOException(e);
        }
        for (final String key : data.stringPropertyNames())
        {
            final String name = key.substring(key.indexOf('.') + 1);
            final String value = data.getProperty(key);
            connections_.put(name, key.startsWith("oauth1.")
                ? new FMEOAuthV1Connection(name, new FMEOAuthV1Service(value))
                : new FMEOAuthV2Connection(name, value));
        }
    }

    @Override
    public IFMENamedConnection getNamedConnection ( final String name )
    {
        return connections_.get(name);
    }

    @Override
    public IFMENamedConnection getNamedConnectionByNonce ( final String nonce )
    {
        return connections_.values().stream()
            .filter(c -> c instanceof FMEOAuthV2Connection && ((FMEOAuthV2Connection)c).nonce_.equals(nonce))
            .findFirst().orElse(null);
    }

    @Override
    public IFMEOAuthV1ServiceManager getOAuthV1ServiceManager ()
    {
        return serviceManager_;
    }

    @Override
    public void updateNamedConnection ( final IFMENamedConnection connection )
    {
        connections_.put(connection.getName(), connection);
        if (connection instanceof FMEOAuthV1Connection)
        {
            printStored(connection.getName(), ((FMEOAuthV1Connection)connection).accessToken_);
        }
    }

    /*
     * What the stand-in providers give for a grant: a token computed from its inputs
     */
    static String deriveToken ( final String... inputs )
    {
        return UUID.nameUUIDFromBytes(String.join("\n", inputs).getBytes(StandardCharsets.UTF_8)).toString();
    }

    static void printStored ( final String name, final String accessToken )
    {
        System.out.println("Stand-in server: named connection " + name + " stores access token " + accessToken);
    }
}
