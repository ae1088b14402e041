/*
 * Picks the writer for a request from its format parameter and returns it as an IServiceResponse,
 * so callers build the reply the same way whichever format was asked for.
 */
package COM.elrolix.webservices.genericdownload;

import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.RawResponse;

import javax.servlet.http.HttpServletRequest;

public final class FMEDownloadServiceUtility
{
    private static final String kParameterFormat = "format";

    private FMEDownloadServiceUtility ()
    {
    }

    /*
     * The response in the format that the request names, else in the default one; null for an unknown format
     */
    public static IServiceResponse createServiceResponse ( final String defaultFormat, final HttpServletRequest req )
    {
        final String format = req.getParameter(kParameterFormat);
        // Only an absent parameter falls back to the default; a present one is used as given, so
        // an empty format or "HTML" in capitals gives null. A null default with no parameter makes
        // this switch on a String throw NullPointerException.
        switch (format == null ? defaultFormat : format)
        {
            case "raw":
                return new RawResponse();
            case "html":
                return new HTMLResponseXT();
            default:
                return null;
        }
    }
}
