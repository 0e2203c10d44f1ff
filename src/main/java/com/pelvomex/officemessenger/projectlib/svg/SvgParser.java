/*
 * Builds an SvgDocument in one pass of an XML pull parser and reads only svg and path start tags.
 * The root sets the box, and each path's outline is appended to one combined Path. Any failure is
 * rethrown as IllegalArgumentException.
 */
package com.pelvomex.officemessenger.projectlib.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the outline of a simple SVG: the viewBox (or width/height) of the root and every
 * &lt;path d&gt;, with its transform attribute, into one SvgDocument.
 */
public class SvgParser {

    public static SvgDocument parse(InputStream input) {
        SvgDocument doc = new SvgDocument();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding itself.
            parser.setInput(input, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("svg".equals(parser.getName())) {
                    NumberList box = NumberList.parse(attr(parser, "viewBox", ""));
                    // viewBox gives min-x, min-y, width and height, but RectF takes corners: "10
                    // 20 100 50" becomes left 10, top 20, right 110, bottom 70.
                    if (box.values.size() == 4) {
                        doc.viewBox.set(box.values.get(0), box.values.get(1),
                                box.values.get(0) + box.values.get(2), box.values.get(1) + box.values.get(3));
                    } else {
                        // Without a four-number viewBox, the box starts at 0,0 and uses width and
                        // height with everything but digits and dots stripped, so "48px" gives 48
                        // and a missing attribute gives 0. A value left empty fails the parse.
                        doc.viewBox.set(0, 0, Float.parseFloat(attr(parser, "width", "0").replaceAll("[^0-9.]", "")),
                                Float.parseFloat(attr(parser, "height", "0").replaceAll("[^0-9.]", "")));
                    }
                } else if ("path".equals(parser.getName())) {
                    Path path = PathParser.createPathFromPathData(attr(parser, "d", ""));
                    String transform = parser.getAttributeValue(null, "transform");
                    if (transform != null) {
                        // Only the path's own transform attribute is applied, before the path is
                        // merged into doc.path.
                        Matrix matrix = TransformParser.parse(transform);
                        path.transform(matrix);
                    }
                    doc.path.addPath(path);
                }
            }
        } catch (Exception e) {
            // Pull-parser, number-format and path-data errors all end here, with the cause kept.
            throw new IllegalArgumentException("SVG parse error", e);
        }
        return doc;
    }

    /**
     * A missing attribute reads as def, so callers need no null check.
     */
    private static String attr(XmlPullParser parser, String name, String def) {
        String value = parser.getAttributeValue(null, name);
        return value != null ? value : def;
    }
}
