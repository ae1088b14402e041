/*
 * An empty interface that declares no constants and no methods.
 */
package COM.elrolix.webservices.fmeoauth;

public interface IFMEOAuthConstants
{
}
