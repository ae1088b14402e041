/*
 * Writes each node that has a value as its name, a colon, a space, the value and a newline, and
 * sends those lines as they are; nothing is escaped, so a newline inside a value starts a new
 * line.
 */
package COM.elrolix.webservices.response;

/*
 * The "raw" format: plain text, "name: value" on a line for each node with a value
 */
public class RawResponse
extends ServiceResponse
{
    public RawResponse ()
    {
        super("text/plain");
    }

    @Override
    protected String line ( final String name, final String value )
    {
        return name + ": " + value + "\n";
    }

    @Override
    protected String page ( final String body )
    {
        return body;
    }
}
