/*
 * Reads JSON by wrapping either a JSONObject or a JSONArray. Navigation calls such as getObject,
 * getArray, getChild and getObjectAt return a new parser for the child, or an empty parser when
 * the key or index is missing or of the wrong type, so chained lookups do not throw. Value getters
 * return a default instead of throwing: "" for strings, -1 for numbers and false, or the given
 * default, for booleans. m_strJson keeps the raw text of a failed parse, and toString is the only
 * method here that reads it.
 */
package app.common;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

    /**
     * A parser built by navigation holds just one of these two values; an empty parser holds
     * neither.
     */
    private JSONArray m_JsonArray = null;
    private JSONObject m_JsonObject = null;
    private String m_strJson = "";

    /**
     * A null array or an index out of range throws inside the try and yields an empty parser,
     * whose getters then return their defaults.
     */
    public JsonParser getObjectAt(int index) {
        try {
            JsonParser parser = new JsonParser();
            parser.setJsonObject(m_JsonArray.getJSONObject(index));
            return parser;
        } catch (Exception e) {
            return new JsonParser();
        }
    }

    public int getArrayLength() {
        if (m_JsonArray == null)
            return 0;
        return m_JsonArray.length();
    }

    /**
     * -1 stands for a missing, null or non-numeric element, so a stored -1 looks the same as a
     * missing one.
     */
    public long getLongAt(int i) {
        long ret = -1;
        try {
            if (m_JsonArray != null) {
                if (!m_JsonArray.isNull(i)) {
                    ret = m_JsonArray.getLong(i);
                }
            }
        } catch (Exception localException) {
        }
        return ret;
    }


    /**
     * If the key is absent or not an array, getJSONArray throws and the caller gets an empty
     * parser rather than null.
     */
    public JsonParser getArray(String key) {
        try {
            JsonParser parser = new JsonParser();
            parser.setJsonArray(m_JsonObject.getJSONArray(key));
            return parser;
        } catch (Exception e) {
            return new JsonParser();
        }
    }


    public JsonParser getObject(String key) {
        try {
            JsonParser parser = new JsonParser();
            parser.setJsonObject(m_JsonObject.getJSONObject(key));
            return parser;
        } catch (Exception e) {
            return new JsonParser();
        }
    }


    public JSONObject getJsonObject() {
        return m_JsonObject;
    }


    public String toJsonString() {
        if (m_JsonObject == null)
            return "";
        return m_JsonObject.toString();
    }


    public int getObjectLength() {

        if (m_JsonObject == null)
            return 0;

        return m_JsonObject.length();
    }


    public String getString(String key) {
        String ret = "";

        try {
            if (m_JsonObject != null && !m_JsonObject.isNull(key)) {
                ret = m_JsonObject.getString(key);
            }
        } catch (Exception localException) {
        }
        return ret;

    }


    /**
     * -1 is returned for a missing, null or unconvertible value, so callers that need to tell a
     * stored -1 apart must check isNull first.
     */
    public int getInt(String key) {
        int ret = -1;

        try {
            if (m_JsonObject != null && !m_JsonObject.isNull(key)) {
                ret = m_JsonObject.getInt(key);
            }
        } catch (Exception localException) {
        }
        return ret;
    }


    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }


    public boolean getBooleanOrDefault(String key, boolean defaultValue){
        boolean ret = defaultValue;
        try {
            if (m_JsonObject != null && !m_JsonObject.isNull(key)) {
                ret = m_JsonObject.getBoolean(key);
            }
        } catch (Exception localException) {
        }

        return ret;
    }


    public long getLong(String key) {
        long ret = -1;

        try {
            if (m_JsonObject != null) {
                if (!m_JsonObject.isNull(key)) {
                    ret = m_JsonObject.getLong(key);
                }
            }
        } catch (Exception localException) {
        }
        return ret;
    }


    /**
     * Unlike the getters this has no null check, so it needs an object already loaded by
     * parseObject or setJsonObject.
     */
    public boolean isNull(String key) {
        return m_JsonObject.isNull(key);
    }


    /**
     * A failed parse leaves m_JsonArray as it was, so the return value is true when an earlier
     * call on this parser had already loaded an array.
     */
    public boolean parseArray(String str) {

        try {
            m_JsonArray = new JSONArray(str);
        } catch (Exception e) {
            m_strJson = str;
        }

        return m_JsonArray != null;
    }


    public boolean parseObject(String str) {

        try {
            m_JsonObject = new JSONObject(str);
        } catch (Exception e) {
            m_strJson = str;
        }

        return m_JsonObject != null;
    }


    private void setJsonArray(JSONArray array) {
        m_JsonArray = array;
    }


    /**
     * With a null argument, toString throws, the exception is caught, m_strJson keeps its old text
     * and the method returns false.
     */
    public boolean setJsonObject(JSONObject jobj) {
        try {
            m_JsonObject = jobj;
            m_strJson = m_JsonObject.toString();
        } catch (Exception localException) {
        }
        return m_JsonObject != null;
    }


    /**
     * Same as parseObject: sync replies are JSON objects.
     */
    public boolean parse(String str) {
        return parseObject(str);
    }


    /**
     * The child under key as an array parser if it is an array, otherwise as an object parser;
     * missing or mistyped gives an empty parser.
     */
    public JsonParser getChild(String key) {
        // The array lookup is tried first; when it leaves no array, the object lookup runs, and if
        // that fails too the result is an empty parser.
        JsonParser parser = getArray(key);
        if (parser.m_JsonArray == null) {
            parser = getObject(key);
        }
        return parser;
    }


    public JsonParser getItem(int index) {
        return getObjectAt(index);
    }


    public int size() {
        return getArrayLength();
    }


    public int length() {
        return getArrayLength();
    }


    public boolean optBoolean(String key, boolean defaultValue) {
        return getBooleanOrDefault(key, defaultValue);
    }


    /**
     * Needs an array to be loaded; with none, m_JsonArray is null and this call throws.
     */
    public String toArrayString() {
        return m_JsonArray.toString();
    }


    @Override
    public String toString() {
        return "CLJsonParser{m_JsonObject=" + this.m_JsonObject + ", m_JsonArray=" + this.m_JsonArray + ", m_strJson='" + this.m_strJson + '\'' + '}';
    }
}
