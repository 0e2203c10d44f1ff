/*
 * Offers static logging entry points whose bodies are all empty, so every call, including the
 * debug line in getDeviceId, returns without recording anything.
 */
package app.common;

public class LogHelper {

    public static void logDebug(String message)
    {
    }

    public static void logWarning(String message)
    {
    }

    public static void logError(Exception dataException)
    {
    }

    public static void logVerbose(String message)
    {
    }

    public static void logEntry(JsonWriter writer) {
    }

    public static void logRecord(String message, JsonParser parser) {
    }

    public static void logMessage(String message) {
    }
}
