/*
 * Implements Sender, which declares no methods, so its body is empty.
 */
package dispatch;

public class DefaultSender implements Sender {
}
