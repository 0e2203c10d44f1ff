/*
 * Keeps a TimePickerDialog at or after a floor time. setMinTime stores the floor, and
 * onTimeChanged sends any earlier wheel position back to that floor before the base dialog handles
 * the change.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/** A time picker that moves any time earlier than the one given to setMinTime back to it. */
public class MinTimePickerDialog extends TimePickerDialog {
    /**
     * -1 means no floor: no hour from 0 to 23 is below or equal to -1, so nothing is moved until
     * setMinTime runs.
     */
    private int minHour = -1;
    private int minMinute = -1;

    public MinTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    public void setMinTime(int hourOfDay, int minute) {
        minHour = hourOfDay;
        minMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Hours are compared first, and minutes only on the same hour: with a floor of 9:30, both
        // 9:15 and 8:45 move back, while 10:05 passes.
        if (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute)) {
            updateTime(minHour, minMinute);
            // Returning here skips the base handling of the rejected value.
            return;
        }
        super.onTimeChanged(view, hourOfDay, minute);
    }
}
