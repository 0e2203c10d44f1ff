/*
 * Binds one message row of a RecyclerView list. The title is the display label of stData.memberKey
 * when isSent is true, and otherwise the labels of every receiver. The subtitle text is chosen by
 * message type and rendered as HTML. Read state, bookmark, reservation, importance and response
 * type set colors, fonts and icons. Row selection lives in a caller-owned list of message keys:
 * bind reads it, and the row click changes it. Every click is reported to the ItemClickListener.
 */
package com.pelvomex.officemessenger.ui.main.message

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.AndroidUtils
import app.common.JsonParser
import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.approval.MessageTextFormatter
import com.pelvomex.officemessenger.constants.PushType
import com.pelvomex.officemessenger.databinding.MessageLayoutBinding
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2
import com.pelvomex.officemessenger.projectlib.model.message.MessageView

/**
 * Holds the listener that receives row clicks and the Context used for strings, colors and theme
 * attributes. RecyclerView reuses one holder for many messages, so bind must set every view
 * property it touches on each call.
 */
class ChatMessageViewHolder(
    val binding: MessageLayoutBinding,
    private val mImplChatItemClickMessage: ItemClickListener<MessageView>,
    private val mContext: Context
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Converts HTML text to a Spanned. On API 24 and later it passes the FROM_HTML_MODE_LEGACY
     * flag; on older versions it uses the single-argument form, which is deprecated from API 24
     * on.
     */
    @Suppress("DEPRECATION")
    private fun toSpanned(source: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(source)
        }
    }

    fun bind(
        stData: MessageView,
        arrSelect: ArrayList<Long>,
        isSent: Boolean,
        showCheckBox: Boolean
    ) {
        val stTitle = StringBuilder()

        var mmo: OrganizationMemberData2
        // With isSent the title is one label, the one for stData.memberKey. Otherwise the labels
        // of all receiveMemberList members are joined with ", ", so receivers A and B give "A, B"
        // and an empty list gives an empty title.
        if (isSent) {
            mmo = ProjectCache.getMember(stData.memberKey)
            stTitle.append(mmo.displayLabel)
        } else {
            val receivers = stData.receiveMemberList
            for (nReceiveMemberKey in receivers) {
                mmo = ProjectCache.getMember(nReceiveMemberKey)
                if (stTitle.isNotEmpty()) stTitle.append(", ")
                stTitle.append(mmo.displayLabel)
            }
        }
        binding.titleText.text = stTitle.toString()

        val stContent = when (stData.type) {
            // Each <br> becomes a space, so toSpanned does not break the preview across lines.
            PushType.MESSAGE -> stData.contents.replace("<br>", " ")

            PushType.KEEPER_APPROVAL_REQUEST,
            PushType.KEEPER_APPROVAL_OK,
            PushType.KEEPER_APPROVAL_REJECT -> {
                val je = JsonParser()
                // Approval contents are parsed as JSON, and the subtitle is empty if parsing
                // fails.
                if (je.parseObject(stData.contents.replace("<br>", " "))) {
                    MessageTextFormatter.formatApproval(stData.type, je)
                } else ""
            }

            PushType.VIDEO_CALL_REQUEST,
            PushType.OFFICE_CALL_REQUEST,
            PushType.REMOTE_METTING_REQUEST -> {
                // For sent call requests the formatter builds the text from the type code and
                // memberKey. Received ones show a fixed history string for each type.
                if (isSent) {
                    MessageTextFormatter.formatCall(mContext, stData.type.code, stData.memberKey)
                } else {
                    when (stData.type) {
                        PushType.VIDEO_CALL_REQUEST -> mContext.getString(R.string.video_call_request_history)
                        PushType.OFFICE_CALL_REQUEST -> mContext.getString(R.string.office_call_request_history)
                        PushType.REMOTE_METTING_REQUEST -> mContext.getString(R.string.remote_meeting_request_history)
                        else -> ""
                    }
                }
            }

            else -> {
                // Any other type with a code under 100 shows the check_update_message string.
                // Codes of 100 or more show nothing.
                if (stData.type.code < 100) mContext.getString(R.string.check_update_message) else ""
            }
        }
        binding.subtitleText.text = toSpanned(stContent)
        // The relative date is set here first; reserved messages overwrite it with the time only,
        // further down.
        binding.timeText.text = AndroidUtils.formatRelativeDate(stData.sendDate)
        binding.iconSecondary.visibility = if (stData.isAttachFile) View.VISIBLE else View.INVISIBLE

        // Both branches set the same visibility, colors and typefaces, so a recycled row never
        // keeps the look of the other read state.
        when (stData.isRead) {
            true -> {
                binding.actionLayout.visibility = View.GONE
                binding.titleText.setTextColor(ContextCompat.getColor(mContext, R.color.black_title_withBGWhite))
                binding.subtitleText.setTextColor(ContextCompat.getColor(mContext, R.color.gray_message_withBGWhite))
                binding.timeText.setTextColor(ContextCompat.getColor(mContext, R.color.gray_date_withBGWhite))
                binding.titleText.setTypeface(null, Typeface.NORMAL)
                binding.subtitleText.setTypeface(null, Typeface.NORMAL)
                binding.timeText.setTypeface(null, Typeface.NORMAL)
            }
            false -> {
                // Unread: title and date take the theme color at index 12
                val attr = mContext.theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
                val defaultColor = ContextCompat.getColor(mContext, R.color.default_color_light)
                val fontColor = attr.getColor(12, defaultColor)
                // The TypedArray must be recycled once the color has been read from it.
                attr.recycle()
                binding.actionLayout.visibility = View.VISIBLE
                binding.titleText.setTextColor(fontColor)
                binding.timeText.setTextColor(fontColor)
                binding.subtitleText.setTextColor(ContextCompat.getColor(mContext, R.color.gray_department_withBGWhite))
                binding.titleText.setTypeface(null, Typeface.BOLD)
                binding.subtitleText.setTypeface(null, Typeface.BOLD)
                binding.timeText.setTypeface(null, Typeface.BOLD)
            }
        }

        // Checked state comes from the caller's arrSelect list, which the row click below also
        // updates.
        binding.selectCheckBox.isChecked = arrSelect.contains(stData.messageKey)
        binding.selectCheckBox.visibility = if (showCheckBox) View.VISIBLE else View.GONE

        when (stData.isBookmark) {
            true -> binding.iconPrimary.setImageResource(R.drawable.mes_b_bookmark_on)
            false -> binding.iconPrimary.setImageResource(R.drawable.mes_b_bookmark_off)
        }
        // Tapping the bookmark icon only reports onItemMenuClick. The icon image changes only on a
        // later bind, from isBookmark.
        binding.iconPrimary.setOnClickListener {
            mImplChatItemClickMessage.onItemMenuClick(stData)
        }

        // Reserved messages hide the bookmark icon and show only the send time, replacing the
        // relative date set above.
        if (stData.isReserve) {
            binding.iconPrimary.visibility = View.GONE
            binding.timeText.text = AndroidUtils.formatTimeOnly(stData.sendDate)
        } else {
            binding.iconPrimary.visibility = View.VISIBLE
        }
        binding.iconQuaternary.visibility = if (stData.isImportant) View.VISIBLE else View.GONE
        when {
            // responseType 1 shows the reply icon and 2 shows the delivery icon; zero or a
            // negative value hides the icon.
            stData.responseType > 0 -> {
                binding.iconTertiary.visibility = View.VISIBLE
                when (stData.responseType) {
                    1 -> binding.iconTertiary.setImageResource(R.drawable.mes_ic_reply)
                    2 -> binding.iconTertiary.setImageResource(R.drawable.mes_ic_delivery)
                }
            }
            else -> binding.iconTertiary.visibility = View.GONE
        }

        binding.contentLayout.setOnClickListener {
            // In selection mode a tap flips both the checkbox and the key's membership in
            // arrSelect, which keeps the two in step. onItemClick is called in either mode.
            if (showCheckBox) {
                binding.selectCheckBox.toggle()
                when (arrSelect.contains(stData.messageKey)) {
                    true -> arrSelect.remove(stData.messageKey)
                    false -> arrSelect.add(stData.messageKey)
                }
            }
            mImplChatItemClickMessage.onItemClick(stData)
        }
        binding.contentLayout.setOnLongClickListener {
            // Returning true consumes the long press.
            mImplChatItemClickMessage.onItemLongClick(stData)
            true
        }
    }
}
