/*
 * Declares no methods; DefaultDispatcher implements it with an empty body.
 */
package dispatch;

public interface Dispatcher {
}
