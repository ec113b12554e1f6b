/*
 * Normalizes a core id as headquarters keys it: trimmed and lowercase.
 */
package ids;

public class CoreIds {
    public static String toCoreId(String id) {
        return id == null ? null : id.trim().toLowerCase();
    }
}
