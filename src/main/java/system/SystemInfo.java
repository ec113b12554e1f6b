/*
 * Declares no methods; DefaultSystemInfo implements it with an empty body.
 */
package system;

public interface SystemInfo {
}
