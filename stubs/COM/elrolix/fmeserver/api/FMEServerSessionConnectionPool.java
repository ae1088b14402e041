/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.namedconnection.FMENamedConnectionManager;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionManager;
import COM.elrolix.utility.MessageLogger;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 * A pool of sessions with the stand-in server: closing a session hands it back, and a cleanup
 * thread closes the sessions idle longer than the expiry, in seconds
 */
public class FMEServerSessionConnectionPool
{
    private final long expiryMillis_;
    private final Deque<PooledSession> idle_ = new ArrayDeque<>();
    private final ScheduledExecutorService cleanUp_ = Executors.newSingleThreadScheduledExecutor();

    public FMEServerSessionConnectionPool ( final int expiry, final MessageLogger messageLogger )
    {
        expiryMillis_ = TimeUnit.SECONDS.toMillis(expiry);
        cleanUp_.scheduleWithFixedDelay(this::closeExpired, expiry, expiry, TimeUnit.SECONDS);
    }

    public synchronized IFMEServerSession checkOut (
        final IFMEServerConnectionInfo connectionInfo,
        final Map<String, String> directives )
        throws FMEServerException
    {
        final PooledSession session = idle_.poll();
        return session != null ? session : new PooledSession();
    }

    public void stopCleanUpThread ()
    {
        cleanUp_.shutdownNow();
    }

    private synchronized void checkIn ( final PooledSession session )
    {
        session.idleSince_ = System.currentTimeMillis();
        idle_.push(session);
    }

    private synchronized void closeExpired ()
    {
        final long now = System.currentTimeMillis();
        idle_.removeIf(session -> now - session.idleSince_ > expiryMillis_);
    }

    private final class PooledSession
    implements IFMEServerSession
    {
        private long idleSince_;

        @Override
        public IFMENamedConnectionManager getNamedConnectionManager ()
        {
            return FMENamedConnectionManager.kServerStore;
        }

        @Override
        public void close ()
        {
            checkIn(this);
        }
    }
}
