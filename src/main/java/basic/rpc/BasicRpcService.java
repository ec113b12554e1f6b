/*
 * Answers IBasicRpc with the app's full name and revision.
 */
package basic.rpc;

import javax.inject.Inject;

import app.core.AppIdentity;
import util.RevisionInfo;

public class BasicRpcService implements IBasicRpc {
    private final AppIdentity appInfo;
    private final RevisionInfo revisionInfo;

    /**
     * The app identity and revision source come in by constructor injection.
     */
    @Inject
    public BasicRpcService(AppIdentity appInfo, RevisionInfo revisionInfo) {
        this.appInfo = appInfo;
        this.revisionInfo = revisionInfo;
    }

    @Override
    public String info() {
        // A single space joins the parts, e.g. full name "app" and revision "42" give "app 42".
        return appInfo.getFullName() + " " + revisionInfo.getRevision();
    }
}
