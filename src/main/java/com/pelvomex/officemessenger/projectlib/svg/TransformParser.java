/*
 * Turns an SVG transform attribute into one Android Matrix. parse walks the string one function at
 * a time and hands each segment to applyTransform, which reads its numbers through NumberList and
 * pre-concatenates the matching operation. Because each step is pre-concatenated, the rightmost
 * function acts on points first, as SVG requires.
 */
package com.pelvomex.officemessenger.projectlib.svg;

import android.graphics.Matrix;
import android.util.Log;

class TransformParser {

    /**
     * Taken from SvgParser, so warnings from this class appear under that class's tag.
     */
    private static final String TAG = SvgParser.class.getSimpleName();

    static Matrix parse(String transform) {
        Matrix matrix = new Matrix();

        // For "translate(10,20) scale(2)", the first pass applies the translate and finds ")" at
        // index 15. The rest is then cut down to "scale(2)". That pass applies the scale, finds
        // ")" at index 7 of a string of length 8, and stops.
        while (true) {
            applyTransform(transform, matrix);
            int leftIdx = transform.indexOf(")");
            // Stops when no ")" is found, when it sits at index 0, or when nothing follows it.
            if (leftIdx > 0 && transform.length() > (leftIdx + 1)) {
                // Strips the separating whitespace and commas so the next segment starts with a
                // function name for applyTransform to match.
                transform = transform.substring(leftIdx + 1).replaceFirst("[\\s,]*", "");
            } else {
                break;
            }
        }
        return matrix;
    }

    /**
     * Acts only on the function at the very start of the string; the numbers are read from just
     * after its opening parenthesis.
     */
    private static void applyTransform(String transform, Matrix matrix) {
        if (transform.startsWith("matrix(")) {
            NumberList numbers = NumberList.parse(transform.substring("matrix(".length()));

            // Any count other than six leaves the matrix unchanged, with no warning logged.
            if (numbers.values.size() == 6) {
                Matrix m = new Matrix();
                // SVG's a b c d e f become the rows [a c e], [b d f] and [0 0 1], because
                // setValues takes values row by row.
                m.setValues(new float[]
                        {
                                numbers.values.get(0), numbers.values.get(2), numbers.values.get(4),
                                numbers.values.get(1), numbers.values.get(3), numbers.values.get(5),
                                0, 0, 1
                        });
                // For "translate(10,0) scale(2)", the result is translate times scale, so the
                // point (1,0) goes to (2,0) and then to (12,0).
                matrix.preConcat(m);
            }
        } else if (transform.startsWith("translate(")) {
            NumberList numbers = NumberList.parse(transform.substring("translate(".length()));

            if (numbers.values.size() > 0) {
                // A single value moves only along x, because ty stays 0.
                float tx = numbers.values.get(0), ty = 0;
                if (numbers.values.size() > 1) ty = numbers.values.get(1);
                matrix.preTranslate(tx, ty);
            }
        } else if (transform.startsWith("scale(")) {
            NumberList numbers = NumberList.parse(transform.substring("scale(".length()));

            if (numbers.values.size() > 0) {
                // A single value scales uniformly, because sy copies sx.
                float sx = numbers.values.get(0), sy = sx;
                if (numbers.values.size() > 1) sy = numbers.values.get(1);
                matrix.preScale(sx, sy);
            }
        } else if (transform.startsWith("skewX(")) {
            NumberList numbers = NumberList.parse(transform.substring("skewX(".length()));

            if (numbers.values.size() > 0) {
                final float sx = numbers.values.get(0);
                // The angle is given in degrees and turned into its tangent, so skewX(45) shears
                // by a factor of 1.
                matrix.preSkew((float) Math.tan(Math.toRadians(sx)), 0f);
            }
        } else if (transform.startsWith("skewY(")) {
            NumberList numbers = NumberList.parse(transform.substring("skewY(".length()));

            if (numbers.values.size() > 0) {
                final float sy = numbers.values.get(0);
                matrix.preSkew(0f, (float) Math.tan(Math.toRadians(sy)));
            }
        } else if (transform.startsWith("rotate(")) {
            NumberList numbers = NumberList.parse(transform.substring("rotate(".length()));

            if (numbers.values.size() > 0) {
                float angle = numbers.values.get(0);
                float cx = 0, cy = 0;   // Default value
                // A center is used only when at least three numbers are given; with exactly two,
                // the rotation stays about (0,0).
                if (numbers.values.size() > 2) {
                    cx = numbers.values.get(1);
                    cy = numbers.values.get(2);
                }
                // Moving to the center, rotating, and moving back composes into a rotation about
                // (cx,cy).
                matrix.preTranslate(cx, cy);
                matrix.preRotate(angle);
                matrix.preTranslate(-cx, -cy);
            }
        } else {
            // Unknown functions only log a warning here; parse still moves on to the next segment.
            Log.w(TAG, "Invalid transform (" + transform + ")");
        }
    }
}
