/*
 * Implements Dispatcher, which declares no methods, so its body is empty.
 */
package dispatch;

public class DefaultDispatcher implements Dispatcher {
}
