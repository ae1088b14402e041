/*
 * Wraps a java.util.logging Logger so that numbered messages come from a ResourceBundle. The
 * number, written as a decimal string, is the bundle key, and MessageFormat fills the pattern
 * found there under the stored locale. inform, warn and error differ only in the Level they hand
 * to log, which puts the number in front of the text. error(String) and logStackTrace write
 * straight to the logger and never touch the catalogue.
 */
package COM.elrolix.utility;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * A service's log: messages are looked up by number in its catalogue and formatted with their arguments
 */
public class MessageLogger
{
    private final Logger logger_;
    private final ResourceBundle messages_;
    private final Locale locale_;

    public MessageLogger ( final Logger logger, final ResourceBundle messages, final Locale locale )
    {
        logger_ = logger;
        messages_ = messages;
        locale_ = locale;
    }

    public String getMessage ( final int number, final Object... args )
    {
        // A number with no key makes getString throw MissingResourceException; for 42 with args
        // ("a"), the pattern under key "42" gets {0} replaced by a, and single quotes in the
        // pattern are read as MessageFormat quoting.
        return new MessageFormat(messages_.getString(String.valueOf(number)), locale_).format(args);
    }

    public void inform ( final int number, final Object... args )
    {
        log(Level.INFO, number, args);
    }

    public void warn ( final int number, final Object... args )
    {
        log(Level.WARNING, number, args);
    }

    public void error ( final int number, final Object... args )
    {
        log(Level.SEVERE, number, args);
    }

    public void error ( final String message )
    {
        logger_.severe(message);
    }

    public void logStackTrace ( final Throwable t )
    {
        // The throwable's toString becomes the record's message, and the throwable itself is
        // attached so handlers can print its stack trace.
        logger_.log(Level.SEVERE, t.toString(), t);
    }

    private void log ( final Level level, final int number, final Object[] args )
    {
        // The record text is the number, a colon and the formatted message, e.g. "42: ..."; the
        // logger's own level and handlers decide whether it is written.
        logger_.log(level, number + ": " + getMessage(number, args));
    }
}
