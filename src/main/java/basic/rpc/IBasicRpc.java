/*
 * RPC that every app serves on its client queue: tells who answers.
 */
package basic.rpc;

public interface IBasicRpc {
    String info();
}
