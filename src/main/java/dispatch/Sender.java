/*
 * Declares no methods; DefaultSender implements it with an empty body.
 */
package dispatch;

public interface Sender {
}
