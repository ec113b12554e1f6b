/*
 * Maps a core id's lowercase first letter to a node group, for example "s42" to STORE; null, empty
 * or any other first letter returns null.
 */
package app.core;

public class CoreGroupResolver {
    public static NodeGroup parseGroup(String coreId) {
        if (coreId == null || coreId.length() < 1) return null;
        // Case-sensitive: "S12" gives null.
        String first = coreId.substring(0, 1);
        switch (first) {
            case "m":
                return NodeGroup.MASTER;
            case "c":
                return NodeGroup.CORP;
            case "s":
                return NodeGroup.STORE;
            case "d":
                return NodeGroup.DEVICE;
            case "w":
                return NodeGroup.WEB;
            default:
                return null;
        }
    }
}
