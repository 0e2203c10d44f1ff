/*
 * Shows custom top-of-screen toasts for incoming chats, messages and notices, all drawn from one
 * layout inflated when the toast is built. Each show method reuses the same child views. It first
 * resets the background, padding and minimum width, then sets the visibility and content of every
 * optional view, then attaches the layout and calls show. The chat and message variants look up
 * the sender through the project cache, falling back to ChatHelper, to decide whether to load a
 * profile picture over the default one.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonManager;

public class NotificationToast extends Toast
{
	private final LinearLayout background;
	private final AppCompatImageView profileImage;
	private final AppCompatTextView nameText;
	private final AppCompatTextView messageText;
	private final AppCompatImageView emoticonImage;
	/**
	 * Root of the inflated layout; the other view fields are its children and are rebound on every
	 * show call.
	 */
	private final View view;

	public NotificationToast(Context context)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.layout_toast, null);
		background = view.findViewById(R.id.llBG);
		profileImage = view.findViewById(R.id.ivProfile);
		nameText = view.findViewById(R.id.tvName);
		messageText = view.findViewById(R.id.tvText);
		emoticonImage = view.findViewById(R.id.ivEmoticon);
	}

	public void showChatToast(long fromKey, String name, String message, long emoticonKey, MessageSecurity securityLevel)
	{
		OrganizationMemberData2 member = ProjectCache.getMember(fromKey);

		if(null == member)
		{
			member = ChatHelper.getMemberInfo(fromKey);
		}

		background.setBackgroundResource(R.drawable.alarm_top_chat);

		DisplayMetrics displayMetrics = OMMan.getAppContext().getResources().getDisplayMetrics();
		// Sizes are given in dp and converted to pixels with the screen density: at density 2.0
		// the padding becomes 40 px and the minimum width 300 px.
		int paddingDip = Math.round(20f * displayMetrics.density);
		background.setPadding(paddingDip, paddingDip, paddingDip, paddingDip);
		int minimumWidthDip = Math.round(150f * displayMetrics.density);
		background.setMinimumWidth(minimumWidthDip);

		profileImage.setVisibility(View.VISIBLE);
		// The default picture is set first, so an earlier sender's photo never remains when the
		// new sender has no profile image.
		profileImage.setImageResource(R.drawable.main_bg_photo_default);

		if(member.isProfile())
		{
			ProjectUtil.loadImageFile(profileImage, fromKey, member.getProfileFilePath());
		}

		nameText.setVisibility(View.VISIBLE);
		nameText.setText(name);
		messageText.setText(message);

		// The emoticon appears only when a key is present and the security level is NORMAL. Every
		// other case hides it, which also clears one left visible by an earlier toast.
		if(emoticonKey > 0)
		{
			if(MessageSecurity.NORMAL == securityLevel)
			{
				emoticonImage.setVisibility(View.VISIBLE);
				emoticonImage.setImageURI(EmoticonManager.getSharedInstance().getUriForEmoticonKey(emoticonKey));
			}
			else
			{
				emoticonImage.setVisibility(View.GONE);
			}
		}
		else
		{
			emoticonImage.setVisibility(View.GONE);
		}

		// Anchored at the top with a 220-pixel vertical offset, the same placement all three
		// variants use.
		setGravity(Gravity.TOP, 0, 220);
		setDuration(Toast.LENGTH_SHORT);
		setView(view);
		show();
	}

	public void showMessageToast(long fromKey, String name, String message)
	{
		OrganizationMemberData2 member = ProjectCache.getMember(fromKey);

		if(null == member)
		{
			member = ChatHelper.getMemberInfo(fromKey);
		}

		background.setBackgroundResource(R.drawable.alarm_top_message);

		DisplayMetrics displayMetrics = OMMan.getAppContext().getResources().getDisplayMetrics();
		int paddingDip = Math.round(20f * displayMetrics.density);
		background.setPadding(paddingDip, paddingDip, paddingDip, paddingDip);
		int minimumWidthDip = Math.round(150f * displayMetrics.density);
		background.setMinimumWidth(minimumWidthDip);

		profileImage.setVisibility(View.VISIBLE);
		profileImage.setImageResource(R.drawable.main_bg_photo_default);

		if(member.isProfile())
		{
			ProjectUtil.loadImageFile(profileImage, fromKey, member.getProfileFilePath());
		}

		nameText.setVisibility(View.VISIBLE);
		nameText.setText(name);
		messageText.setText(message);
		// Plain messages never carry an emoticon, so it is hidden explicitly in case the shared
		// view still shows one.
		emoticonImage.setVisibility(View.GONE);

		setGravity(Gravity.TOP, 0, 220);
		setDuration(Toast.LENGTH_SHORT);
		setView(view);
		show();
	}

	public void showNoticeToast(String text)
	{
		background.setBackgroundResource(R.drawable.alarm_top_notice);

		DisplayMetrics displayMetrics = OMMan.getAppContext().getResources().getDisplayMetrics();
		int paddingDip = Math.round(20f * displayMetrics.density);
		background.setPadding(paddingDip, paddingDip, paddingDip, paddingDip);
		int minimumWidthDip = Math.round(150f * displayMetrics.density);
		background.setMinimumWidth(minimumWidthDip);

		profileImage.setVisibility(View.GONE);
		// INVISIBLE keeps the name row's space in the layout, unlike the GONE used for the picture
		// and the emoticon.
		nameText.setVisibility(View.INVISIBLE);
		messageText.setText(text);
		emoticonImage.setVisibility(View.GONE);

		setGravity(Gravity.TOP, 0, 220);
		setDuration(Toast.LENGTH_SHORT);
		setView(view);
		show();
	}
}
