/*
 * Shows the settings screen as a RecyclerView list driven by SettingViewModel.items, where each
 * entry's type picks one of four row holders: section title, on/off switch row, row with a value
 * text, or the mobile file download row. The holders read current values from SessionState,
 * SettingsStore, ChatHelper and FingerprintAuth on every bind rather than caching them, so
 * rebinding a row refreshes what it shows. Taps on switch and value rows go back to the ResultView
 * listener as showMessage(resId, checked), while the file download row calls MessageDispatcher
 * directly.
 */
package com.pelvomex.officemessenger.ui.main.setting

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.MainMenuItem
import com.pelvomex.officemessenger.constants.ThemeMode
import com.pelvomex.officemessenger.databinding.LayoutSettingMenuLogoutBinding
import com.pelvomex.officemessenger.databinding.LayoutSettingTitleBinding
import com.pelvomex.officemessenger.databinding.SwitchRowBinding
import com.pelvomex.officemessenger.databinding.TextRowBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.SettingsStore
import com.pelvomex.officemessenger.projectlib.ui2.MenuTitle
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.main.common.ResultView
import app.fingerprint.FingerprintAuth
import io.netty.util.internal.StringUtil

/**
 * Holds no list of its own: count, types and bound data are read from viewModel.items at each
 * call, so rows always mirror that list's current order and size.
 */
class SettingAdapter(
    private val listener: ResultView,
    private val viewModel: SettingViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = viewModel.items.size

    /**
     * The returned value arrives in onCreateViewHolder as viewType and is matched against
     * MainMenuItem ordinals, so mType.value must equal the ordinal for a row to get its own
     * holder.
     */
    override fun getItemViewType(position: Int): Int = viewModel.items[position].mType.value

    /**
     * The file download row ignores the item and builds its text from session state instead.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = viewModel.items[position].let { info ->
        when (holder) {
            is SwitchViewHolder -> holder.bind(listener, info)
            is NextViewHolder -> holder.bind(listener, info)
            is LogoutViewHolder -> holder.bindFileDownloadItem()
            is TitleViewHolder -> holder.bind(info)
        }
    }

    /**
     * Any view type that matches none of the branches falls back to the file download row, so
     * every value still yields a holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LayoutInflater.from(parent.context).let { inflater ->
            when (viewType) {
                MainMenuItem.TITLE.ordinal -> (DataBindingUtil.inflate(inflater, R.layout.layout_setting_title, parent, false) as LayoutSettingTitleBinding).run {
                    TitleViewHolder(this)
                }
                MainMenuItem.MENU_SWITCH.ordinal -> (DataBindingUtil.inflate(inflater, R.layout.layout_setting_menu_onoff, parent, false) as SwitchRowBinding).run {
                    SwitchViewHolder(this)
                }
                MainMenuItem.MENU_NEXT.ordinal -> (DataBindingUtil.inflate(inflater, R.layout.layout_setting_menu_next, parent, false) as TextRowBinding).run {
                    NextViewHolder(this)
                }
                MainMenuItem.MENU_LOGOUT.ordinal -> (DataBindingUtil.inflate(inflater, R.layout.layout_setting_menu_logout, parent, false) as LayoutSettingMenuLogoutBinding).run {
                    LogoutViewHolder(this, parent.context)
                }
                else -> (DataBindingUtil.inflate(inflater, R.layout.layout_setting_menu_logout, parent, false) as LayoutSettingMenuLogoutBinding).run {
                    LogoutViewHolder(this, parent.context)
                }
            }
        }

    /**
     * The id is the row position, so an item's id changes whenever rows before it are added or
     * removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Keeps the parent's Context so the row can resolve strings and colours when it binds.
     */
    class LogoutViewHolder(private var binding: LayoutSettingMenuLogoutBinding, private val context:Context) : RecyclerView.ViewHolder(binding.root) {

        // A tap on this row asks the MessageDispatcher singleton for client registration; the
        // row's own state is not changed here.
        private fun onLogoutClick(view: View) {
            MessageDispatcher.getInstance().requestClientRegistration()
        }

        // Builds "<title> <state>" as one string. The state word and its colour both follow
        // SessionState.isMobileFileDownload().
        fun bindFileDownloadItem() {
            val title = context.getString(R.string.Setting_MobileFileDownload)
            val data = if(SessionState.isMobileFileDownload()) context.getString(R.string.Setting_MobileFileDownload_On)
            else context.getString(R.string.Setting_MobileFileDownload_Off)
            val color = if(SessionState.isMobileFileDownload()) R.color.default_color_light
                        else R.color.gray_disable_withBGWhite

            val titleWithData = "$title $data"
            // Example: title "Download" (8 chars) and state "On" give "Download On" (11 chars);
            // the title span covers 0..8 and the state span covers 9..11.
            val builder = SpannableStringBuilder(titleWithData).apply {
                setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_title_withBGWhite)),
                    0, title.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                // Starts at title.length + 1 to skip the joining space, so only the state word
                // takes the on/off colour.
                setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, color)),
                    title.length + 1, titleWithData.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.titleText.text = builder
            binding.titleText.isEnabled = true
            // Reattached on every bind because a recycled holder may have been used for another
            // position.
            binding.rootLayout.setOnClickListener { onLogoutClick(it) }
        }

    }

    class TitleViewHolder(private var binding: LayoutSettingTitleBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * isEnabled is set back to true on each bind so a recycled view always shows the enabled
         * title style.
         */
        fun bind(item: MenuTitle) {
            binding.titleText.setText(item.resId)
            binding.titleText.isEnabled = true
        }
    }

    class SwitchViewHolder(val binding: SwitchRowBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Used for taps on the row background: the switch itself was not touched, so it is flipped
         * here first and the new state is reported.
         */
        private fun onSwitchClick(holder: SwitchViewHolder, listener: ResultView, item: MenuTitle, view: View) {
            holder.binding.switchView.isChecked = !holder.binding.switchView.isChecked
            listener.showMessage(item.resId, holder.binding.switchView.isChecked)
        }

        /**
         * Used for taps on the switch: the widget has already toggled itself by the time its click
         * listener runs, so only the current state is reported.
         */
        private fun onTitleClick(listener: ResultView, item: MenuTitle, holder: SwitchViewHolder, view: View) {
            listener.showMessage(item.resId, holder.binding.switchView.isChecked)
        }

        fun bind(listener: ResultView, item: MenuTitle) {
            binding.labelText.setText(item.resId)
            // Label and switch are reset to enabled first because a recycled holder may still
            // carry a disabled state from another row; the resId cases below disable them again
            // where needed.
            binding.labelText.isEnabled = true
            binding.switchView.isEnabled = true

            // setOnClickListener marks the view clickable, so the isClickable assignments in the
            // cases below must come after it or they would be undone.
            binding.rootLayout.setOnClickListener { onSwitchClick(this, listener, item, it) }
            binding.switchView.setOnClickListener { onTitleClick(listener, item, this, it) }

            when (item.resId) {
                // Checked when the stored screen orientation setting is portrait.
                R.string.Setting_Screen_Orientation_Info -> binding.switchView.isChecked = SettingsStore.isScreenPortrait()

                // Checked whenever a lock password is set, that is, when getLockPassword() is
                // neither null nor empty.
                R.string.Setting_Security_PasswordUse -> binding.switchView.isChecked = !StringUtil.isNullOrEmpty( ChatHelper.getLockPassword())

                R.string.Setting_Security_PasswordFinger -> {
                    // Example: hardware present and fingerprints registered but no lock password
                    // gives false, so the whole row is greyed and ignores taps.
                    val enabled = FingerprintAuth.isHardwarePresent() && FingerprintAuth.hasRegisteredFingerprints() && !StringUtil.isNullOrEmpty( ChatHelper.getLockPassword())
                    binding.rootLayout.isClickable = enabled
                    binding.labelText.isEnabled = enabled
                    binding.switchView.isEnabled = enabled
                    // The checked state still comes from the stored fingerprint preference even
                    // when the row is disabled.
                    binding.switchView.isChecked = SettingsStore.isFingerPrintUse()
                }

                R.string.Setting_Noti_Use -> {
                    // The row is locked while SessionState.isDnd() is true.
                    binding.rootLayout.isClickable = !SessionState.isDnd()
                    binding.labelText.isEnabled = !SessionState.isDnd()
                    binding.switchView.isEnabled = !SessionState.isDnd()
                    binding.switchView.isEnabled = !SessionState.isDnd()
                    // The switch shows the current notification setting even while the row is
                    // locked.
                    binding.switchView.isChecked = ChatHelper.getInstance().isNotificationOn()
                }
            }
        }
    }

    /**
     * Row with a label and a value text; detailText holds the label, and titleText is filled only
     * for the dark mode row.
     */
    class NextViewHolder(private var binding: TextRowBinding) : RecyclerView.ViewHolder(binding.root) {

        private fun onNextClick(listener: ResultView, item: MenuTitle, view: View) {
            listener.showMessage(item.resId, false)
        }

        /**
         * Every tap reports false as the checked value, since this row has no switch.
         */
        fun bind(listener: ResultView, item: MenuTitle) {
            binding.detailText.setText(item.resId)
            // Cleared on each bind so a recycled holder does not keep the dark mode value on
            // another row.
            binding.titleText.text = ""
            binding.detailText.isEnabled = true
            binding.rootLayout.setOnClickListener { onNextClick(listener, item, it) }

            when (item.resId) {
                R.string.Setting_Noti_Info -> {
                    // The notification detail row works only when do-not-disturb is off and
                    // notifications are on; either condition greys it out.
                    binding.rootLayout.isClickable = !SessionState.isDnd() && ChatHelper.getInstance().isNotificationOn()
                    binding.detailText.isEnabled = !SessionState.isDnd() && ChatHelper.getInstance().isNotificationOn()
                }

                R.string.Setting_Security_PasswordModify -> {
                    // Changing the password is only possible once a lock password exists.
                    binding.rootLayout.isClickable = !StringUtil.isNullOrEmpty( ChatHelper.getLockPassword())
                    binding.detailText.isEnabled = !StringUtil.isNullOrEmpty( ChatHelper.getLockPassword())
                }

                R.string.setting_view_dark_type -> {
                    // LIGHT and DARK show their own labels; any other value, including one not
                    // listed here, shows the system label.
                    when (SettingsStore.getDarkModeType()) {
                        ThemeMode.LIGHT -> binding.titleText.setText(R.string.setting_view_dark_type_light)
                        ThemeMode.DARK -> binding.titleText.setText(R.string.setting_view_dark_type_dark)
                        else -> binding.titleText.setText(R.string.setting_view_dark_type_system)
                    }
                }
            }
        }
    }
}
