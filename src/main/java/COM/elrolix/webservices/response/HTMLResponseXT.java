/*
 * Renders each node that has a value as an escaped dt/dd pair and hands the joined lines to an
 * HTMLTemplater as the page body. setTemplater must be called before send, because page calls the
 * templater without a null check.
 */
package COM.elrolix.webservices.response;

/*
 * The "html" format: the nodes with a value as a definition list in the templater's page
 */
public class HTMLResponseXT
extends ServiceResponse
{
    private HTMLTemplater templater_;

    public HTMLResponseXT ()
    {
        super("text/html");
    }

    public void setTemplater ( final HTMLTemplater templater )
    {
        templater_ = templater;
    }

    @Override
    protected String line ( final String name, final String value )
    {
        // Name and value are both escaped, so markup inside a message shows as text.
        return "<dt>" + HTMLTemplater.escape(name) + "</dt><dd>" + HTMLTemplater.escape(value) + "</dd>\n";
    }

    @Override
    protected String page ( final String body )
    {
        return templater_.render(body);
    }
}
