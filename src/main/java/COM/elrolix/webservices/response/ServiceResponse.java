/*
 * Keeps the nodes added through IServiceResponse in insertion order. On send it walks them depth
 * first, asks the subclass's line for each node that has a value, and wraps the joined lines with
 * the subclass's page. A subclass supplies only its content type and these two methods.
 */
package COM.elrolix.webservices.response;

import COM.elrolix.web.marshaling.writer.IServiceResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/*
 * The node tree that every response format shares; a format writes one line for each node with a value
 */
public abstract class ServiceResponse
implements IServiceResponse
{
    private static final class Node
    {
        private final String name_;
        private final String value_;
        private final List<Node> children_ = new ArrayList<>();

        private Node ( final String name, final String value )
        {
            name_ = name;
            value_ = value;
        }
    }

    private final List<Node> nodes_ = new ArrayList<>();
    private final String contentType_;

    protected ServiceResponse ( final String contentType )
    {
        contentType_ = contentType;
    }

    @Override
    public void addNode ( final String name, final String value )
    {
        nodes_.add(new Node(name, value));
    }

    @Override
    public void addChild ( final String parent, final String name, final String value )
        throws ServiceResponseException
    {
        // Only top-level nodes are searched, and the first one with the parent's name wins. A
        // child therefore cannot take children of its own, and with duplicate names every child
        // goes to the earliest node.
        for (final Node node : nodes_)
        {
            if (node.name_.equals(parent))
            {
                node.children_.add(new Node(name, value));
                return;
            }
        }
        throw new ServiceResponseException("No response node " + parent);
    }

    @Override
    public void send ( final HttpServletResponse resp )
        throws IOException
    {
        // The type and encoding are set before getWriter is called, because the servlet writer's
        // charset is fixed once it is obtained.
        resp.setContentType(contentType_);
        resp.setCharacterEncoding("UTF-8");
        final StringBuilder body = new StringBuilder();
        appendLines(nodes_, body);
        resp.getWriter().write(page(body.toString()));
    }

    private void appendLines ( final List<Node> nodes, final StringBuilder body )
    {
        for (final Node node : nodes)
        {
            // A null value suppresses only the node's own line; its children are still written, so
            // a node without a value can group children.
            if (node.value_ != null)
            {
                body.append(line(node.name_, node.value_));
            }
            appendLines(node.children_, body);
        }
    }

    protected abstract String line ( String name, String value );

    protected abstract String page ( String body );
}
