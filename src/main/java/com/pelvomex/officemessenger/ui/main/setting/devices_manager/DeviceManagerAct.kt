/*
 * Screen for managing the account's devices. The same `devices` list is shared with DeviceAdapter
 * and is only changed in place, so the adapter always reads current data. onCreate attaches the
 * adapter and asks MessageDispatcher for the device list. The reply comes back as a DeviceList
 * event. A removal confirmed in the dialog is sent through MessageDispatcher, and the row is
 * dropped only when the matching ClientId event arrives, by finding the device whose summary
 * equals the event's clientUUID. The refresh button in the action bar sends the same device
 * request again.
 */
package com.pelvomex.officemessenger.ui.main.setting.devices_manager

import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.databinding.ActivityRecyclerviewBinding
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.data.ClientId
import com.pelvomex.officemessenger.projectlib.data.DeviceList
import com.pelvomex.officemessenger.projectlib.ui.addDivider
import com.pelvomex.officemessenger.projectlib.ui2.DeviceItem
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lists the account's devices and lets one be removed after confirmation. Events refill the list
 * on the UI thread and pass UI messages: 3 after a full reload, 1800 with the removed index in arg1.
 */
class DeviceManagerAct : BaseActivity<BaseViewModel, ActivityRecyclerviewBinding>(BaseViewModel::class.java),
    ItemActionListener<DeviceItem> {

    /**
     * Never reassign this list, because DeviceAdapter holds this exact object.
     */
    private val devices = arrayListOf<DeviceItem>()

    private lateinit var adapter: DeviceAdapter

    override val titleRes: Int get() = R.string.setting_manager_device

    override val layoutRes: Int get() = R.layout.activity_recyclerview

    override fun initViews() {}

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        adapter = DeviceAdapter(devices, this)
        binding.recycleView.run {
            addDivider()
            adapter = this@DeviceManagerAct.adapter
        }
        // The request is made only after the adapter is attached, so the reply has a list and an
        // adapter to fill.
        MessageDispatcher.getInstance().requestDevices()
    }

    override fun onItemClick(stData: DeviceItem) {
        // Nothing changes locally here. The row stays until the server's ClientId event confirms
        // the removal.
        ProjectDialogs.showLogoutDialog({ _, _ ->
            MessageDispatcher.getInstance().removeDevice(stData.title, stData.summary)
        }, this@DeviceManagerAct)
    }

    override fun onItemLongClick(stData: DeviceItem) {
    }

    /**
     * Both event handlers call this directly with the message they build, rather than sending it
     * through a handler queue.
     */
    override fun handleUiMessage(msg: Message) {
        when (msg.what) {
            3 -> {
                adapter.notifyDataSetChanged()
            }
            1800 -> adapter.notifyItemRemoved(msg.arg1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBackgroundThread(eEvent: DeviceList) {
        devices.clear()
        devices.addAll(eEvent.arrDevice)
        handleUiMessage(Message.obtain(uiHandler, 3))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBackgroundThread(eEvent: ClientId) {
        // A linear search for the first device whose summary equals the event's clientUUID. An
        // empty list, or no match, returns without changing anything. For example, with three
        // devices and a match at index 1, the loop breaks with i2 = 1, that device is removed, and
        // arg1 becomes 1.
        val size: Int = devices.size
        if (size > 0) {
            var i2 = 0
            while (true) {
                val i3 = i2 + 1
                if (devices[i2].summary == eEvent.clientUUID) {
                    break
                }
                if (i3 >= size) {
                    return
                }
                i2 = i3
            }
            // Passes the index so the adapter can animate just that row away.
            devices.remove(devices[i2])
            val message = Message()
            message.what = 1800
            message.arg1 = i2
            handleUiMessage(message)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // R.string.empty is reused as the menu item id, so it must match the id added in
            // onPrepareOptionsMenu.
            R.string.empty -> MessageDispatcher.getInstance().requestDevices()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.run {
            // Clearing the menu first stops the refresh item from being added again each time the
            // menu is prepared.
            clear()
            add(0, R.string.empty, 0, R.string.empty)
                .setIcon(R.drawable.ic_refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onPrepareOptionsMenu(menu)
    }

}
