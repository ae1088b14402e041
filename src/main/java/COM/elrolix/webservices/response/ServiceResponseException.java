/*
 * A checked exception carrying only a message, thrown by addChild when no top-level node has the
 * parent's name.
 */
package COM.elrolix.webservices.response;

public class ServiceResponseException
extends Exception
{
    public ServiceResponseException ( final String message )
    {
        super(message);
    }
}
