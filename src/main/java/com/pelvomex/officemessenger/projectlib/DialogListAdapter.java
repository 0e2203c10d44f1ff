/*
 * Turns a list of filter entries into dialog rows, each with a title, an optional icon and a
 * divider. Each row is inflated once and then reused through a view holder kept in the row's tag.
 * Every bind sets the icon, text, alignment and divider again for the row's position.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.FilterItem;

import java.util.ArrayList;
import java.util.List;

class DialogListAdapter extends BaseAdapter {

    private final List<FilterItem> items;
    private final LayoutInflater inflater;

    /**
     * Caches the four child views found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        AppCompatTextView titleView;
        AppCompatImageView iconView;
        LinearLayout container;
        View dividerView;
    }

    DialogListAdapter(Context context, CharSequence[] entries) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        // Each entry is cast to String, so a CharSequence of another class, such as a styled
        // string, throws ClassCastException here.
        for (CharSequence item : entries) {
            items.add(new FilterItem((String) item));
        }
    }

    DialogListAdapter(Context context, List<FilterItem> items) {
        inflater = LayoutInflater.from(context);
        // The caller's list is held directly, not copied, and getView reads it on every call.
        this.items = items;
    }

    public FilterItem getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_dialog_list, null);
            holder.titleView = convertView.findViewById(R.id.text1);
            holder.iconView = convertView.findViewById(R.id.image1);
            holder.container = convertView.findViewById(R.id.ll_dialog);
            holder.dividerView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the text and the alignment, so a recycled row keeps nothing from its
        // last item. Example: icon id 0 hides the icon and centers the title; a positive id shows
        // the icon and aligns the row to the start.
        if (getItem(position).getIconResId() > 0) {
            holder.iconView.setImageResource(getItem(position).getIconResId());
            holder.iconView.setVisibility(View.VISIBLE);
            holder.titleView.setText(getItem(position).getTitle());
            holder.container.setGravity(Gravity.START);
        } else {
            holder.iconView.setVisibility(View.GONE);
            holder.titleView.setText(getItem(position).getTitle());
            holder.container.setGravity(Gravity.CENTER);
        }
        // The last row has no divider below it.
        holder.dividerView.setVisibility(getCount() - 1 == position ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
