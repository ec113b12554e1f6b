/*
 * RPC wait setting; RpcQueueClient waits responseTimeoutMillis / 10 + 1 slices of 10 seconds.
 */
package common;

public class Timeouts {
    public static int responseTimeoutMillis = 30;
}
