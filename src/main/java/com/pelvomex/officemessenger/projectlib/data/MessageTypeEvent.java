package com.pelvomex.officemessenger.projectlib.data;

import com.pelvomex.officemessenger.constants.MessageCategory;

/**
 * type names the list whose last page was reached.
 */
public class MessageTypeEvent {
    private final MessageCategory type;

    public MessageTypeEvent(MessageCategory type) {
        this.type = type;
    }

    public MessageCategory getType() {
        return type;
    }
}
