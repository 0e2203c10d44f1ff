package com.pelvomex.officemessenger.projectlib;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

/**
 * Diff of two row lists. A row is the same row when its hashCode is equal (the row classes hash
 * their identifying fields only); its contents are the same only when equals holds.
 */
public class ChatRoomDiffCallback<T> extends DiffUtil.Callback {
    private final List<? extends T> oldList;
    private final List<? extends T> newList;

    public ChatRoomDiffCallback(List<? extends T> oldList, List<? extends T> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return Objects.hashCode(oldList.get(oldItemPosition)) == Objects.hashCode(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return Objects.equals(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }
}
