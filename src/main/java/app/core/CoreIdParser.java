/*
 * Strict counterpart to the group resolver: requireGroup throws IllegalArgumentException instead
 * of returning null, and prefixOf gives a group's lowercase first letter, e.g. STORE to "s".
 */
package app.core;

public class CoreIdParser {
    public static NodeGroup requireGroup(String coreId) {
        if (coreId == null || coreId.length() < 1) throw new IllegalArgumentException("coreId value not valid: " + coreId);
        NodeGroup result = CoreGroupResolver.parseGroup(coreId);
        if (result == null) throw new IllegalArgumentException("group not recognized for coreId: " + coreId);
        return result;
    }

    public static String prefixOf(NodeGroup nodeGroup) {
        return nodeGroup.name().toLowerCase().substring(0, 1);
    }
}
