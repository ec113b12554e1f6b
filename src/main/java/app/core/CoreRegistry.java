/*
 * Settings extended with this node's registration record: status, core id, node group, broker URL,
 * bond, uid and a status message.
 */
package app.core;

public interface CoreRegistry extends Settings {
    /**
     * Lifecycle states, written to the file by name.
     */
    public enum RegistrationStatus {
        REGISTERED,
        ERROR,
        PENDING
    }

    String getBrokerUrl();

    void setBrokerUrl(String brokerUrl);

    boolean isRegistered();

    RegistrationStatus getStatus();

    String getId();

    NodeGroup getNodeGroup();

    void register(String coreId);

    void markError(String message);

    void markPending(String message);

    String getBond();

    void setBond(String value);

    String getUid();

    String getMessage();
}
