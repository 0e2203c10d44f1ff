/*
 * Binds DeviceItem entries into rows that show the time, a "title | detail" line, a platform icon
 * and an action button. The adapter reads the list passed in by reference, so the owner can change
 * that list in place and then notify the adapter. Each bind replaces the button's click listener
 * with one that sends that row's item to the ItemActionListener.
 */
package com.pelvomex.officemessenger.ui.main.setting.devices_manager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.AndroidUtils
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.Platform
import com.pelvomex.officemessenger.databinding.DeviceManagerSettingBinding
import com.pelvomex.officemessenger.projectlib.ui2.DeviceItem
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener

class DeviceAdapter(
    private val devices: ArrayList<DeviceItem>,
    private val itemListener: ItemActionListener<DeviceItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = devices.size

    /**
     * The cast holds because onCreateViewHolder only ever makes DeviceViewHolder and the adapter
     * defines no other view types.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DeviceViewHolder).bind(
            itemListener,
            devices[position]
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DeviceViewHolder(
            DeviceManagerSettingBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
        )
    }

    class DeviceViewHolder(private val binding: DeviceManagerSettingBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            implItemClick: ItemActionListener<DeviceItem>,
            item: DeviceItem
        ) {
            // Setting the listener again on each bind stops a recycled row from reporting the item
            // it showed before.
            binding.button.setOnClickListener {
                implItemClick.onItemClick(item)
            }

            run {
                // Builds the second line as title and detail joined by " | ". For example, a title
                // of "Android" and a detail of "Pixel" produce "Android | Pixel".
                val text = String.format("%s | %s", item.title, item.detail)
                binding.secondaryText.text = text
                binding.primaryText.text = AndroidUtils.formatTimeOnly(item.time)

                // The button is hidden for enabled devices. INVISIBLE rather than GONE keeps its
                // space, so the row layout does not shift.
                if (item.enabled)
                    binding.button.visibility = View.INVISIBLE
                else
                    binding.button.visibility = View.VISIBLE

                // The icon is chosen by matching the title against the Platform names: MacOS and
                // Windows get the PC icon, and Android and iOS get the mobile icon. A title that
                // matches none of these sets no image.
                when (item.title) {

                    Platform.MacOS.name -> {
                        binding.icon.setImageResource(R.drawable.ic_os_pc)
                    }
                    Platform.Windows.name -> {
                        binding.icon.setImageResource(R.drawable.ic_os_pc)
                    }
                    Platform.Android.name -> {
                        binding.icon.setImageResource(R.drawable.ic_os_mobile)
                    }
                    Platform.iOS.name -> {
                        binding.icon.setImageResource(R.drawable.ic_os_mobile)
                    }
                }
            }
        }
    }
}
