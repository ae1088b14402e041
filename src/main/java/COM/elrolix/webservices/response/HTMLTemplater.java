/*
 * Holds one template and one title. render puts the escaped title in place of every ${title} and
 * the body, unescaped, in place of every ${body}, so the body must arrive escaped, as
 * HTMLResponseXT's lines do.
 */
package COM.elrolix.webservices.response;

/*
 * Renders a service's HTML page from its template, filling ${title} and ${body}
 */
public class HTMLTemplater
{
    private final String template_;
    private final String title_;

    public HTMLTemplater ( final String template, final String title )
    {
        template_ = template;
        title_ = title;
    }

    public String render ( final String body )
    {
        return template_.replace("${title}", escape(title_)).replace("${body}", body);
    }

    public static String escape ( final String text )
    {
        // The ampersand is replaced first so the entities added after it are not escaped twice,
        // e.g. a<b becomes a&lt;b. Single quotes pass through unchanged.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
