/*
 * Grid adapter that shows one emoticon image per key of a set and reports taps through
 * OnEmoticonClickListener. Each cell is inflated at full width and 75 dp tall, reused through
 * convertView, and gets its image URI from EmoticonManager.
 */
package com.pelvomex.officemessenger.ui.main.emoticon

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import androidx.appcompat.widget.AppCompatImageView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.projectlib.ProjectUtil

class EmoticonGridAdapter(
    private val groupId: Int,
    private val emoticonKeys: ArrayList<Long>,
    private val listener: OnEmoticonClickListener?
) : BaseAdapter() {

    interface OnEmoticonClickListener {
        fun onEmoticonSelected(item: Long)
    }

    override fun getCount(): Int {
        return emoticonKeys.size
    }

    override fun getItem(position: Int): Long? {
        return emoticonKeys[position]
    }

    /**
     * Ids are positions, not the emoticon keys themselves.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        if (convertView == null) {
            val inflater =
                parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.layout_popupview_emoticon_item, null)
            convertView?.layoutParams =
                AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    ProjectUtil.dpToPx(75))
        }
        val item = getItem(position)
        item?.run {
            val imageView: AppCompatImageView = convertView!!.findViewById<AppCompatImageView>(R.id.item)
            // A positive groupId builds the file path directly; zero or negative falls back to
            // searching every cached set for the key, which yields the placeholder when no set
            // holds it.
            if (groupId > 0) {
                imageView.setImageURI(
                    EmoticonManager.sharedInstance.getEmoticonUri(groupId, this))
            } else {
                imageView.setImageURI(
                    EmoticonManager.sharedInstance.getUriForEmoticonKey(this))
            }
            // The listener is set again on every bind, so a recycled cell reports the key it
            // currently shows.
            imageView.setOnClickListener { notifyItemClicked(this, it) }
        }
        return convertView
    }

    private fun notifyItemClicked(item: Long, view: View) {
        listener?.onEmoticonSelected(item)
    }
}
