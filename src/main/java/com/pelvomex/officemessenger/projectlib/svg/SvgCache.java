/*
 * Loads an SVG raw resource through SvgParser and keeps the parsed document in a process-wide
 * concurrent map keyed by resource id, so later calls for the same id reuse the stored document.
 */
package com.pelvomex.officemessenger.projectlib.svg;

import android.content.Context;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SvgCache {

    static private final Map<Integer, SvgDocument> cache = new ConcurrentHashMap<>();

    static public final SvgDocument loadSvg(Context context, int resId) {
        SvgDocument svg = cache.get(resId);
        if (svg == null) {
            InputStream input = null;
            try {
                input = context.getResources().openRawResource(resId);
                svg = SvgParser.parse(input);

                cache.put(resId, svg);
            } finally {
                // Runs even when parsing throws; in that case nothing is put in the cache and the
                // exception reaches the caller.
                StreamUtils.close(input);
            }
        }
        return svg;
    }
}
