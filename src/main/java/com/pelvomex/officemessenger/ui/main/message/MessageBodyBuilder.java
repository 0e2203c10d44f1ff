/*
 * Builds the HTML header that goes above quoted text when a message is answered or forwarded.
 * buildMessageHtml either writes a colored built-in line with the sender's name or fills the
 * session's reply-title template. The template placeholders OMFrom, OMTo, OMCC and OMSendDate are
 * replaced with member names from formatUserName and the send time. formatUserName reads the
 * member's org name, nickname, member id and groups from ProjectCache. It arranges them according
 * to the MemberDisplayFormat value stored in SessionState.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.common.AndroidUtils;

import com.pelvomex.officemessenger.AttrStyleable;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.WriteMode;
import com.pelvomex.officemessenger.constants.MemberDisplayFormat;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.model.message.SyncState;
import com.pelvomex.officemessenger.projectlib.model.message.MessageView;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData;
import com.pelvomex.officemessenger.projectlib.member.SyncCursor;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.ProjectCache;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

public class MessageBodyBuilder {

    /**
     * Passes null through unchanged; other text has HTML special characters escaped.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * The layout is picked by comparing each MemberDisplayFormat value with
     * SessionState.getMessageReplyTitle(). For example, RANK_ROLE gives "Name/Org[Pos]", or "Name[Pos]"
     * when the org name is empty. Any other value gives the bare name.
     */
    private static String formatUserName(long memberKey) {
        String orgNm = ProjectCache.getOrgName(memberKey);
        String name = ProjectCache.getMember(memberKey).getLocalizedName();
        String positionNm = ProjectCache.getNickname(memberKey);
        String employment = ProjectCache.getMember(memberKey).getMemberId();

        String group = null;
        // The member's own entry in member list 0 supplies the group name used by NAME_ID_GROUP;
        // it stays null if the member is absent.
        OrganizationMemberData memberData = (OrganizationMemberData) ProjectCache.getMemberList(0).get(memberKey);
        if (memberData != null) {
            group = memberData.getDisplayName();
        }

        if (MemberDisplayFormat.RANK.getValue() == SessionState.getMessageReplyTitle()) {
            if (StringUtil.isNullOrEmpty(orgNm)) {
                return name;
            } else {
                return String.format("%s/%s", name, orgNm);
            }
        } else if (MemberDisplayFormat.ROLE.getValue() == SessionState.getMessageReplyTitle()) {
            if (StringUtil.isNullOrEmpty(positionNm)) {
                return name;
            } else {
                return String.format("%s[%s]", name, positionNm);
            }
        } else if (MemberDisplayFormat.RANK_ROLE.getValue() == SessionState.getMessageReplyTitle()) {
            if (StringUtil.isNullOrEmpty(orgNm) && StringUtil.isNullOrEmpty(positionNm)) {
                return name;
            } else {
                if (StringUtil.isNullOrEmpty(orgNm))
                    return String.format("%s[%s]", name, positionNm);
                else if (StringUtil.isNullOrEmpty(positionNm))
                    return String.format("%s/%s", name, orgNm);
                else
                    return String.format("%s/%s[%s]", name, orgNm, positionNm);
            }
        } else if (MemberDisplayFormat.RANK_ROLE_MEMBERID.getValue() == SessionState.getMessageReplyTitle()) {
            // Same layout as RANK_ROLE with "<memberId>" added, e.g. "Name/Org[Pos]<Id>", or
            // "Name<Id>" when both parts are empty.
            if (StringUtil.isNullOrEmpty(orgNm) && StringUtil.isNullOrEmpty(positionNm)) {
                return String.format("%s<%s>", name, employment);
            } else {
                if (StringUtil.isNullOrEmpty(orgNm))
                    return String.format("%s[%s]<%s>", name, positionNm, employment);
                else {
                    if (StringUtil.isNullOrEmpty(positionNm))
                        return String.format("%s/%s<%s>", name, orgNm, employment);
                    else
                        return String.format("%s/%s[%s]<%s>", name, orgNm, positionNm, employment);
                }
            }
        } else if (MemberDisplayFormat.NAME_ID_GROUP.getValue() == SessionState.getMessageReplyTitle()) {
            // Gives "Name(Id)/Group", or just "Name(Id)" when no group name was found.
            if (StringUtil.isNullOrEmpty(group))
                return String.format("%s(%s)", name, employment);
            else
                return String.format("%s(%s)/%s", name, employment, group);
        } else if (MemberDisplayFormat.RANK_ROLE_GROUP_MEMBERID.getValue() == SessionState.getMessageReplyTitle()
            || MemberDisplayFormat.RANK_ROLE_GROUP.getValue() == SessionState.getMessageReplyTitle()) {
            // Starts with the RANK_ROLE layout; groups and, for the MEMBERID variant, "<Id>"
            // follow, e.g. "Name/Org[Pos]/G1,G2<Id>".
            StringBuilder builder = new StringBuilder();
            if (StringUtil.isNullOrEmpty(orgNm) && StringUtil.isNullOrEmpty(positionNm)) {
                builder.append(name);
            } else {
                if (StringUtil.isNullOrEmpty(orgNm))
                    builder.append(String.format("%s[%s]", name, positionNm));
                else {
                    if (StringUtil.isNullOrEmpty(positionNm))
                        builder.append(String.format("%s/%s", name, orgNm));
                    else
                        builder.append(String.format("%s/%s[%s]", name, orgNm, positionNm));
                }
            }

            // append the member's groups, separated by commas
            ArrayList<SyncCursor> accesses = ChatHelper.getMemberGroups(memberKey);
            // "/" goes before the first group appended and "," before later ones. Groups missing from
            // member list 0 are skipped.
            if (accesses.size() > 0) {
                boolean appended = false;
                for (int i = 0; i < accesses.size(); i++) {
                    OrganizationMemberData organizationMember = (OrganizationMemberData) ProjectCache.getMemberList(0).get(accesses.get(i).getEndKey());
                    if (organizationMember != null) {
                        if (!appended) builder.append("/");
                        else builder.append(",");
                        builder.append(organizationMember.getDisplayName());
                        appended = true;
                    }
                }
            }

            // The member id always comes last, after any groups.
            if (MemberDisplayFormat.RANK_ROLE_GROUP_MEMBERID.getValue() == SessionState.getMessageReplyTitle()) {
                builder.append("<");
                builder.append(employment);
                builder.append(">");
            }
            return builder.toString();
        } else if (MemberDisplayFormat.NAME_ID.getValue() == SessionState.getMessageReplyTitle()) {
            return String.format("%s(%s)", name, employment);
        } else {
            return name;
        }
    }

    /**
     * Output is three line breaks, then a header, then two breaks and the message contents. An
     * empty getMessageReplyTitleText() selects the built-in answer or forward line; otherwise it is used as a
     * template.
     */
    static String buildMessageHtml(Context context, MessageView message, WriteMode writeMode) {
        StringBuilder builder = new StringBuilder();
        builder.append("<br><br><br>");

        // An empty template selects the built-in line; the accent color comes from the theme, with
        // a color resource as the fallback.
        if (StringUtil.isNullOrEmpty(SessionState.getMessageReplyTitleText())) {
            // theme color without the alpha channel
            TypedArray themeAttrs = context.getTheme().obtainStyledAttributes(AttrStyleable.THEME_ATTRS);
            // Masking drops the alpha byte so it can be written as an HTML color, e.g. 0xFF336699
            // becomes "#336699".
            int accentColor = themeAttrs.getColor(3, ContextCompat.getColor(context, R.color.default_color_absolute)) & 0xFFFFFF;
            themeAttrs.recycle();
            builder.append("<font color=\"" + String.format("#%06X", accentColor) + "\" size=\"2\"><b>");
            // Picks the answer or the forward text by writeMode and inserts the HTML-escaped
            // localized sender name.
            builder.append(String.format(Locale.getDefault(), OMMan.getAppContext().getString(WriteMode.ANSWER == writeMode ? R.string.Message_Send_Answer_Text : R.string.Message_Send_Forwarding_Text), htmlText(ProjectCache.getMember(message.getMemberKey()).getLocalizedName())));
            builder.append("</b></font>");
        } else {
            // A non-empty template without "|" appends nothing here, so the output is only the
            // line breaks and the contents.
            if (SessionState.getMessageReplyTitleText().contains("|")) {
                // template: the part before "|" is removed from the body when there are no CC members
                String[] errorSeperate = SessionState.getMessageReplyTitleText().split("\\|");
                String body;
                // Example: "CC: OMCC|From: OMFrom<br>CC: OMCC" splits into an index and a body;
                // with no CC members, every "CC: OMCC" is cut from the body. Parts after the
                // second are ignored.
                if (errorSeperate.length >= 2) {
                    String index = errorSeperate[0];
                    body = errorSeperate[1];
                    if (message.getReferMembers().size() == 0) {
                        body = body.replace(index, "");
                    }
                }
                else {
                    // With fewer than two parts, e.g. "abc|", whose trailing empty part split
                    // drops, the whole template, "|" included, becomes the body.
                    body = SessionState.getMessageReplyTitleText();
                }

                body = body.replace("OMFrom", htmlText(formatUserName(message.getMemberKey())));
                if (message.getReceiveMembers().size() > 0) {
                    StringBuilder names = new StringBuilder();
                    for (SyncState member : message.getReceiveMembers()) {
                        // Each recipient's member key is read from getLastSyncTime, and each name
                        // is followed by "; ".
                        names.append(htmlText(formatUserName(member.getLastSyncTime())));
                        names.append("; ");
                    }
                    // With no recipients, "OMTo" is left in the text as written.
                    body = body.replace("OMTo", names.toString());
                }

                if (message.getReferMembers().size() > 0) {
                    StringBuilder names = new StringBuilder();
                    for (SyncState member : message.getReferMembers()) {
                        names.append(htmlText(formatUserName(member.getLastSyncTime())));
                        names.append("; ");
                    }
                    // With no CC members this replacement is skipped, so "OMCC" stays unless the
                    // index part already removed it.
                    body = body.replace("OMCC", names.toString());
                }

                // Only the time of day is inserted for the send date.
                body = body.replace("OMSendDate", AndroidUtils.formatTimeOnly(message.getSendDate()));
                builder.append(body);
            }

        }
        // The contents are appended without passing through htmlText.
        builder.append("<br><br>").append(message.getContents());

        return builder.toString();
    }

}
