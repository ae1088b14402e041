/*
 * An empty interface that declares no constants and no methods.
 */
package COM.elrolix.utility;

public interface IUtilityConstants
{
}
