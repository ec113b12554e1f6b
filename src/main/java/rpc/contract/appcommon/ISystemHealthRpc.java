/*
 * Headquarters' health RPC: application log events and free-form documents such as spooled logs.
 */
package rpc.contract.appcommon;

public interface ISystemHealthRpc {
	void appLog(int code, String coreId, String app, String message);

	void addUnstructuredDocument(String coreId, String payload);
}
