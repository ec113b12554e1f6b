/*
 * Implements SystemInfo, which declares no methods, so its body is empty.
 */
package system;

public class DefaultSystemInfo implements SystemInfo {
}
