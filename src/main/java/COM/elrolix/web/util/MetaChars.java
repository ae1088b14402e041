/*
 * A holder for the UTF-8 charset, with a private constructor so it is never instantiated.
 */
package COM.elrolix.web.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class MetaChars
{
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private MetaChars ()
    {
    }
}
