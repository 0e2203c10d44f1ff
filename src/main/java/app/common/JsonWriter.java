/*
 * Builds outgoing JSON in two independent parts: put methods add keys to an object, and add
 * methods append to an array. toJsonString serialises only the object, so the array reaches the
 * output only when a caller attaches it with putJsonArray(key, getJsonArray()). Put failures are
 * printed and swallowed, so the key is simply left out.
 */
package app.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWriter {
    private JSONArray m_JsonArray = new JSONArray();
    private JSONObject m_JsonObject = new JSONObject();

    public JSONArray getJsonArray() {
        return m_JsonArray;
    }


    public JSONObject getJsonObject() {
        return m_JsonObject;
    }


    public String toJsonString() {
        return m_JsonObject.toString();
    }


    public void addLong(long value) {
        m_JsonArray.put(value);
    }

    public void addJsonWriter(JsonWriter writer) {
        // Appends the other writer's object itself, so keys put into that writer afterwards also
        // show up in this array.
        m_JsonArray.put(writer.getJsonObject());
    }


    public void putInt(String key, int value) {
        try {
            m_JsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void putLong(String key, long value) {
        try {
            m_JsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void putString(String key, String value) {
        try {
            // Null is turned into "", because JSONObject.put with a null value removes the key
            // instead of storing it, and the key would vanish from the output.
            if (value == null) {
                value = "";
            }
            m_JsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the array as given, so elements added to it after this call are still serialised.
     */
    public void putJsonArray(String key, JSONArray value) {
        try {
            m_JsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void putJsonObject(String key, JSONObject value) {
        try {
            m_JsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void putBoolean(String key, boolean value) {
        try {
            m_JsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String toString() {
        return "CLJsonWriter{m_JsonObject=" + this.m_JsonObject + ", m_JsonArray=" + this.m_JsonArray + '}';
    }
}
