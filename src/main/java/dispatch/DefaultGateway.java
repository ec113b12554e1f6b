/*
 * Implements Gateway, which declares no methods, so its body is empty.
 */
package dispatch;

public class DefaultGateway implements Gateway {
}
