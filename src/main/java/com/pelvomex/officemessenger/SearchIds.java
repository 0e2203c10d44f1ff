package com.pelvomex.officemessenger;

/** The views of the chat screen's in-room search bar (activity_chat's layout_chat_search). */
public final class SearchIds {
    public static final int searchText = R.id.searchText;
    public static final int searchPrev = R.id.searchPrev;
    public static final int searchNext = R.id.searchNext;
    public static final int searchClose = R.id.searchClose;
}
