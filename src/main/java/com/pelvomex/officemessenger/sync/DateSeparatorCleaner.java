/*
 * Deletes a note from local storage, then removes its entry from SessionState's pending item list.
 * It also removes a DATE separator that the removal would leave with nothing beneath it. A single
 * lazily created instance is synchronized, so these copy-modify-store passes on the list run one
 * at a time.
 */
package com.pelvomex.officemessenger.sync;

import com.pelvomex.officemessenger.constants.ViewItemType;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.model.mail.MailItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

class DateSeparatorCleaner {
    private static DateSeparatorCleaner instance;

    public static DateSeparatorCleaner getInstance() {
        if (instance == null) {
            instance = new DateSeparatorCleaner();
        }
        return instance;
    }

    /**
     * Works on a copy and writes it back only when the copy is non-empty. An id that matches
     * nothing leaves index equal to the size, so neither branch removes anything.
     */
    synchronized void removeOrphanDateSeparator(long groupId) {
        ArrayList<MailItem> pending = new ArrayList<>(SessionState.getPendingItems());
        ArrayList<MailItem> failed = new ArrayList<>(SessionState.getFailedItems());

        // The note leaves local storage too (groupId is a note key, not a room's); a failed delete
        // posts a false result, but the removal below still runs.
        boolean isAvailable = ChatHelper.deleteNote(groupId);
        if (!isAvailable) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
        }

        if (pending.size() > 0) {
            int index = 0;
            while ((index < pending.size()) && (groupId != pending.get(index).getId())) {
                index++;
            }

            // Last item: the DATE just before it goes too, since nothing would follow that
            // separator. Removing index before index - 1 keeps the lower index valid.
            if (index == (pending.size() - 1)) {
                if ((index > 0) && (pending.get(index - 1).getType() == ViewItemType.DATE)) {
                    pending.remove(index);
                    pending.remove(index - 1);
                } else {
                    pending.remove(index);
                }
            } else if (index < pending.size()) {
                if ((index > 0) && (pending.get(index - 1).getType() == ViewItemType.DATE)
                        && (pending.get(index + 1).getType() == ViewItemType.DATE)) {
                    pending.remove(index);
                    pending.remove(index - 1);
                } else {
                    pending.remove(index);
                }
            }

            // Apply the modified list back to SessionState
            SessionState.setPendingItems(pending);
        }
    }
}
