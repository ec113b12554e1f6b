/*
 * Key/value configuration contract: string and boolean lookups with defaults, writes, the full
 * property set and raw text.
 */
package app.core;

import java.util.Properties;

public interface Settings {
    String getProperty(String name);

    void setProperty(String name, String value);

    String getString(String name, String defaultValue);

    Properties loadProperties();

    String readText();

    boolean getBoolean(String name, boolean defaultValue);
}
