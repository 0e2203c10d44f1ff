package com.pelvomex.officemessenger.projectlib.svg;

import java.util.ArrayList;

/** The numbers at the start of a string, separated by spaces or commas, up to ')' or the end. */
class NumberList {
    final ArrayList<Float> values = new ArrayList<>();

    static NumberList parse(String text) {
        NumberList list = new NumberList();
        int end = text.indexOf(')');
        for (String part : (end < 0 ? text : text.substring(0, end)).trim().split("[\\s,]+")) {
            if (!part.isEmpty()) {
                try {
                    list.values.add(Float.parseFloat(part));
                } catch (NumberFormatException e) {
                    break;
                }
            }
        }
        return list;
    }
}
