/*
 * Tells whether a TCP port can still be bound on this machine.
 */
package app.system;

import java.io.IOException;
import java.net.ServerSocket;

public class PortProbe {
    public static boolean isFree(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
}
