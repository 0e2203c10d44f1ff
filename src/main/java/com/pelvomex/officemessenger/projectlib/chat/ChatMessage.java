/*
 * Holds one chat message as a mutable entity whose key is also its BaseEntity id. Every field
 * starts with a non-null default: empty strings, zero numbers, the NORMAL security type and
 * enabled set to true. Getters therefore return usable values before any setter runs. Setters
 * store what they are given without checks, and hashCode combines most of the fields.
 */
package com.pelvomex.officemessenger.projectlib.chat;

import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.projectlib.BaseEntity;

import java.util.Objects;

public class ChatMessage extends BaseEntity {
    /**
     * Stays equal to the BaseEntity id only because setKey writes both together.
     */
    private long key = 0L;
    /**
     * Defaults to NORMAL, so a message whose type was never set still has a non-null security
     * type.
     */
    private MessageSecurity type = MessageSecurity.NORMAL;
    private boolean visible = false;
    private boolean enabled = true;
    private int position = 0;

    private String text = "";
    private boolean flagged = false;
    private String label = "";
    private long sentKey = 0L;
    private long size = 0L;
    private String name = "";
    private int index = 0;
    private long total = 0L;
    private long date = 0L;
    private boolean done = false;

    /**
     * Passes the same value to setId, so setKey(42) makes both getKey and the entity id 42.
     */
    public void setKey(long key) {
        this.key = key;
        setId(key);
    }

    public void setLegacyKey(long legacy) {

    }

    public void setText(String text) {
        this.text = text;
    }
    public void setType(MessageSecurity type) {
        this.type = type;
    }

    /**
     * Stores the value as given into the date field, with no unit conversion or range check.
     */
    public void setDate(long nSendDate) {
        this.date = nSendDate;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getSentKey() {
        return this.sentKey;
    }

    public String getName() {
        return this.name;
    }

    public long getTotal() {
        return this.total;
    }

    public int getIndex() {
        return this.index;
    }

    public long getSize() {
        return this.size;
    }

    public long getKey() {
        return this.key;
    }

    public String getText() {
        return this.text;
    }
    public MessageSecurity getType() {
        return this.type;
    }

    public long getDate() {
        return this.date;
    }

    public int getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isDone() {
        return done;
    }

    public void setSentKey(long sentKey) {
        this.sentKey = sentKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Changing a hashed field after the message is placed in a hash-based collection changes its
     * hash.
     */
    @Override
    public int hashCode() {
        // Twelve fields are mixed in, but sentKey, total and date are not, so two messages that
        // differ only in those fields hash the same.
        return Objects.hash(key, type, visible, enabled, position, text, flagged, label, size, name, index, done);
    }
}
