/*
 * Blocks the caller until the core registry reports a registered, non-empty core id and, when a
 * node group is given, one whose first letter matches that group. validate wraps checkCoreId in a
 * ConditionWaiter, which re-checks every ten seconds. mute suppresses every log line from this
 * class and the waiter's retry message.
 */
package app.core;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreIdValidator {
    final Logger log = LoggerFactory.getLogger(getClass());
    private final CoreRegistry core;

    @Inject
    public CoreIdValidator(CoreRegistry core) {
        this.core = core;
    }

    private boolean muted;

    public void validate(final NodeGroup nodeGroup) {
        ConditionWaiter coreIdValidity = new ConditionWaiter("core.id", new ConditionWaiter.Condition() {
            @Override
            public boolean check() {
                return checkCoreId(nodeGroup);
            }
        });
        // Passing !muted stops the waiter's own error line once mute has been called; the loop
        // itself keeps running until checkCoreId returns true.
        coreIdValidity.awaitValid(!muted);
    }

    private boolean checkCoreId(NodeGroup nodeGroup) {
        if (core.getStatus() != CoreRegistry.RegistrationStatus.REGISTERED) {
            if (!muted) log.warn("Core note registered. Wait registration...");
            return false;
        }
        String coreId = core.getId();
        boolean available = coreId != null && !"".equals(coreId);
        if (!available) {
            reportError("core.id is not available");
            return false;
        }
        // With group STORE the prefix is "s", so "s123" passes and "c123" keeps the wait going; a
        // null group skips this check.
        if (nodeGroup != null && !coreId.startsWith(CoreIdParser.prefixOf(nodeGroup))) {
            reportError(String.format("core.id [%s] nodeGroup is not valid. must be %s", coreId, nodeGroup.name()));
            return false;
        }
        if (!muted) log.info("core.id is valid [{}]", coreId);
        return true;
    }

    private void reportError(String msg) {
        if (!muted) log.error(msg);
    }

    public void validate() {
        validate(null);
    }

    public void mute() {
        muted = true;
    }
}
