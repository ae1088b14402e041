/*
 * Turns a service's properties, name and descriptor into the objects its requests need. init
 * resolves the locale, loads the message bundle and the page template, and builds the
 * MessageLogger and the HTMLTemplater from them. init must run first, because until it succeeds
 * the getters return null. A missing bundle or a failed read of the template comes out as
 * FMEWebServiceException.
 */
package COM.elrolix.webservices.utility;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.response.HTMLTemplater;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/*
 * A web service's resources: its locale, message catalogue and logger, and the template of its HTML page
 */
public class WebServiceResourceHelper
{
    private final Properties properties_;
    private final String serviceName_;
    private final String serviceDescriptor_;

    private Locale locale_;
    private MessageLogger messageLogger_;
    private HTMLTemplater templater_;

    public WebServiceResourceHelper (
        final Properties properties,
        final String serviceName,
        final String serviceDescriptor )
    {
        properties_ = properties;
        serviceName_ = serviceName;
        serviceDescriptor_ = serviceDescriptor;
    }

    /*
     * Load the catalogue COM.elrolix.webservices.<service>.Messages for the locale, and the page template
     */
    public void init ()
        throws FMEWebServiceException
    {
        final String locale = properties_.getProperty("LOCALE");
        // LOCALE is read as a language tag such as "fr-CA"; when it is absent the JVM's default
        // locale is used.
        locale_ = locale == null ? Locale.getDefault() : Locale.forLanguageTag(locale);
        // The template is found relative to HTMLTemplater's package, not this class's, and is
        // decoded as UTF-8 whatever the platform charset is. The try closes the stream on every
        // path.
        try (InputStream template = HTMLTemplater.class.getResourceAsStream("page.html"))
        {
            final ResourceBundle messages = ResourceBundle.getBundle(
                "COM.elrolix.webservices." + serviceName_ + ".Messages", locale_);
            // The logger is named after the service, so logging configuration can address it by
            // that name.
            messageLogger_ = new MessageLogger(Logger.getLogger(serviceName_), messages, locale_);
            templater_ = new HTMLTemplater(
                new String(template.readAllBytes(), StandardCharsets.UTF_8), serviceDescriptor_);
        }
        catch (final IOException | MissingResourceException e)
        {
            throw new FMEWebServiceException(e);
        }
    }

    public MessageLogger getMessageLogger ()
    {
        return messageLogger_;
    }

    public Locale getLocale ()
    {
        return locale_;
    }

    public HTMLTemplater getHTMLTemplater ()
    {
        return templater_;
    }
}
