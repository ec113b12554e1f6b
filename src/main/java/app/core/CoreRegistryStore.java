/*
 * Keeps this node's registration record in core.properties under the CORE location, reusing
 * FileSettings for storage. Each getter reads its key fresh from the file and each setter rewrites
 * the file. register, markError and markPending each set the status together with the message;
 * register also sets the id and clears the message.
 */
package app.core;

import java.io.File;
import java.util.UUID;

import javax.inject.Inject;

import app.util.ThreadSleeper;
import location.Location;
import location.LocationSource;
import util.TextChecks;

public class CoreRegistryStore extends FileSettings implements CoreRegistry {
    public static CoreRegistryStore instance;

    @Inject
    public CoreRegistryStore(LocationSource location) {
        super(new File(location.resolve(Location.CORE), "core.properties"));
    }

    private final String uidKey = "uid";
    private final String idKey = "id";
    private final String bondKey = "bond";

    @Override
    public void setBond(String value) {
        setProperty(bondKey, value);
    }

    public void setUid(String coreUid) {
        setProperty(uidKey, coreUid);
    }

    @Override
    public String getUid() {
        String uid = getProperty(uidKey);
        // A blank or missing uid is replaced by a random UUID and saved, so later calls return the
        // same value.
        if (uid == null || uid.trim().equals("")) {
            uid = UUID.randomUUID().toString();
            setUid(uid);
        }
        return uid;
    }

    private final String brokerUrlKey = "brokerUrl";
    private String statusKey = "status";
    private String messageKey = "message";

    @Override
    public String getMessage() {
        return getProperty(messageKey);
    }

    @Override
    public String getBrokerUrl() {
        return getProperty(brokerUrlKey);
    }

    @Override
    public void setBrokerUrl(String brokerUrl) {
        setProperty(brokerUrlKey, brokerUrl);
    }

    @Override
    public RegistrationStatus getStatus() {
        String value = getProperty(statusKey);
        // A missing status is written as PENDING with no message, so the first read also
        // initializes the entry.
        if (value == null) {
            markPending(null);
            return RegistrationStatus.PENDING;
        }
        // valueOf throws IllegalArgumentException on any text not naming a constant exactly, e.g.
        // "registered".
        return Enum.valueOf(RegistrationStatus.class, value);
    }

    @Override
    public boolean isRegistered() {
        try {
            // Any exception, such as an unreadable status, makes this sleep ten seconds and report
            // false, so a caller looping on this is slowed.
            return RegistrationStatus.REGISTERED.equals(getStatus()) && !TextChecks.isNullOrEmpty(getId());
        } catch (Exception ex) {
            ThreadSleeper.sleepMillis(10000L);
            return false;
        }
    }

    @Override
    public String getId() {
        return getProperty(idKey);
    }

    @Override
    public NodeGroup getNodeGroup() {
        // Throws IllegalArgumentException when the id is missing or its first letter names no
        // group.
        return CoreIdParser.requireGroup(getId());
    }

    @Override
    public void register(String coreId) {
        // Two separate writes, each rewriting the file under the lock, so a reader between them
        // can see the new id with the old status.
        setProperty(idKey, coreId);
        setProperty(statusKey, RegistrationStatus.REGISTERED.name());
        setMessage(null);
    }

    @Override
    public void markError(String message) {
        setProperty(statusKey, RegistrationStatus.ERROR.name());
        setMessage(message);
    }

    @Override
    public void markPending(String message) {
        setProperty(statusKey, RegistrationStatus.PENDING.name());
        setMessage(message);
    }

    private void setMessage(String msg) {
        setProperty(messageKey, msg);
    }

    @Override
    public String getBond() {
        return getProperty(bondKey);
    }
}
