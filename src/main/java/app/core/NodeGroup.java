/*
 * Node groups, each with a lowercase id and whether it counts as headquarters; MASTER, CORP and
 * WEB do.
 */
package app.core;

public enum NodeGroup {
    MASTER("master", true),
    CORP("corp", true),
    STORE("store", false),
    DEVICE("device", false),
    WEB("web", true);
    private final String groupId;
    private final boolean headquarters;

    private NodeGroup(String nodeGroupId, boolean isHq) {
        groupId = nodeGroupId;
        headquarters = isHq;
    }
}
