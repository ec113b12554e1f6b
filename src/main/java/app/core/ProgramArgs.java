/*
 * Static holder of command-line arguments, empty until assigned, with an exact-match contains
 * check.
 */
package app.core;

public class ProgramArgs {
    public static String[] args = new String[0];

    public static boolean contains(String argument) {
        for (String arg : args) {
            if (argument.equals(arg))
                return true;
        }
        return false;
    }
}
