/*
 * RPC wait setting; RpcQueueClient waits responseTimeoutMillis, rounded up to slices of 10 seconds.
 */
package common;

public class Timeouts {
    public static int responseTimeoutMillis = 30 * 1000;
}
