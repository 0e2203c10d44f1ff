package com.pelvomex.officemessenger.projectlib;

/** An entity with a numeric id; subclasses keep it equal to their own key. */
public class BaseEntity {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
