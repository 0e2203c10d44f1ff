/*
 * Writes JSON with JsonWriter and reads it back through JsonParser. It also checks how the parser
 * handles bad input: numeric strings become numbers and numbers become strings. A missing key
 * gives -1 or "", and null reads as "". Missing or wrongly typed objects and arrays come back as
 * empty parsers rather than null. Text that does not parse makes parseObject and parseArray return
 * false.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JsonParserTest {

    @Test
    public void writerOutputReadsBackThroughParser() {
        JsonWriter members = new JsonWriter();
        members.addLong(7);
        members.addLong(9);
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", 12L);
        // A null string is written, and it reads back as "" on the parser side.
        w.putString("Name", null);
        w.putBoolean("Confirm", true);
        w.putJsonArray("ReceiveMembers", members.getJsonArray());

        JsonParser p = new JsonParser();
        assertTrue(p.parseObject(w.toJsonString()));
        assertEquals(12L, p.getLong("CompanyKey"));
        assertEquals("", p.getString("Name"));
        assertTrue(p.getBoolean("Confirm"));
        JsonParser arr = p.getArray("ReceiveMembers");
        assertEquals(2, arr.getArrayLength());
        assertEquals(9L, arr.getLongAt(1));
    }

    @Test
    public void missingOrMistypedValuesGiveDefaults() {
        JsonParser p = new JsonParser();
        assertTrue(p.parseObject("{\"n\":\"12\",\"s\":5,\"b\":\"x\",\"o\":null}"));
        assertEquals(12, p.getInt("n"));
        assertEquals("5", p.getString("s"));
        assertEquals(-1, p.getInt("absent"));
        assertEquals("", p.getString("o"));
        // "b" holds a string, not a boolean, so the given default true is returned.
        assertTrue(p.getBooleanOrDefault("b", true));
        assertEquals(0, p.getObject("absent").getObjectLength());
        // "s" holds a number, so asking for it as an array gives an empty array parser.
        assertEquals(0, p.getArray("s").getArrayLength());
        // Index 3 on a parser that holds an object still returns an empty object rather than
        // failing.
        assertEquals(0, p.getObjectAt(3).getObjectLength());
    }

    @Test
    public void unparsableTextIsRefused() {
        JsonParser p = new JsonParser();
        assertFalse(p.parseObject("not json"));
        assertFalse(p.parseArray("{"));
    }
}
