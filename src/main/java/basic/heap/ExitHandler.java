/*
 * Ends the process with the given status.
 */
package basic.heap;

public class ExitHandler {
    public static void exit(int code) {
        System.exit(code);
    }
}
