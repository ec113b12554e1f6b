/*
 * Declares no methods; DefaultGateway implements it with an empty body.
 */
package dispatch;

public interface Gateway {
}
