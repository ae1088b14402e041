/*
 * A checked exception that only wraps a cause, as init does with resource failures.
 */
package COM.elrolix.webservices.utility;

public class FMEWebServiceException
extends Exception
{
    public FMEWebServiceException ( final Throwable cause )
    {
        super(cause);
    }
}
