@file:JvmName("ChatFormatKt")
package com.pelvomex.officemessenger.ui.main.chat

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import app.common.DateFormats
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.SessionState

fun formatDate(date: Long): String = DateFormats.getInstance().dotDateWeekdayFormat.format(date)
fun formatTime(date: Long): String = DateFormats.getInstance().amPmTimeFormat.format(date)
/** A stored room's title, in the room and in the room list: its name, else by its members. */
fun roomTitle(context: Context, name: String, isGroup: Boolean, memberKeys: List<Long>): String
{
    var title = ""
    if (name.isNotEmpty()) {
        title = name
    } else if (isGroup && (memberKeys.size == 1)) {
        title = context.getString(R.string.Chat_Room_MemberNone)
    } else if (isGroup) {
        if (memberKeys.size == 2) {
            for (i in memberKeys.indices) {
                val nTemp = memberKeys.get(i)
                if (nTemp == SessionState.memberKey) continue
                title = ProjectCache.getMember(nTemp).statusLabel
            }
        } else {
            title = context.getString(R.string.Chat_Chat_Title_Group) + " " + memberKeys.size
        }
    } else {
        for (i in memberKeys.indices) {
            val nTemp = memberKeys.get(i)
            if (nTemp == SessionState.memberKey) continue
            title = ProjectCache.getMember(nTemp).statusLabel
        }
    }
    return title
}

fun highlightSearchText(strContents: String, strSearchText: String, highlighted: Boolean): SpannableStringBuilder
{
    // create a spannable string builder
    val spannableStringBuilder = SpannableStringBuilder(strContents)

    // The search ignores case and matches on the original text, so indices stay aligned.
    val lowerSearch: String = strSearchText.lowercase()
    val lowerContent: String = strContents.lowercase()

    // an empty search word would match at the same index forever
    if (lowerSearch.isEmpty()) return spannableStringBuilder

    // loop for the occurrence of search word
    var index: Int = strContents.indexOf(strSearchText, 0, ignoreCase = true)
    while (index >= 0)
    {
        spannableStringBuilder.setSpan(
            if (highlighted)
                BackgroundColorSpan(0x5060BBFC)
            else
                BackgroundColorSpan(0x50AAAAAA),
            index,
            index + strSearchText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // The next search starts after the match, so matches never overlap: "aa" in "aaaa" marks 0
        // to 2 and 2 to 4.
        index = strContents.indexOf(strSearchText, index + strSearchText.length, ignoreCase = true)
    }
    return spannableStringBuilder
}
