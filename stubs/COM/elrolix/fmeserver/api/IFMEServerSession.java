/* Stand-in for the core server's API, which can't be had here: see the README */
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionManager;

public interface IFMEServerSession
extends AutoCloseable
{
    IFMENamedConnectionManager getNamedConnectionManager ();

    @Override
    void close ();
}
