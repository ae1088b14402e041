/*
 * Declares the build-then-send cycle of a service reply: top-level nodes and their children are
 * added first, then send writes the whole tree to the servlet response in the implementing format.
 */
package COM.elrolix.web.marshaling.writer;

import COM.elrolix.webservices.response.ServiceResponseException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/*
 * A response built as a tree of named nodes, each with a value that may be null, and written in one format
 */
public interface IServiceResponse
{
    void addNode ( String name, String value );

    void addChild ( String parent, String name, String value )
        throws ServiceResponseException;

    void send ( HttpServletResponse resp )
        throws IOException;
}
