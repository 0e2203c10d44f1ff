/*
 * Holds a network broadcast receiver that BaseActivity registers for each screen. When neither
 * Wi-Fi nor mobile data is the active network, the receiver posts DisconnectedEvent, which sends
 * BaseActivity into its reconnect path, and schedules a dispatcher handler reset.
 */
package com.pelvomex.officemessenger.base

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.lifecycle.AndroidViewModel
import com.pelvomex.officemessenger.projectlib.data.DisconnectedEvent
import com.pelvomex.officemessenger.sync.MessageDispatcher
import org.greenrobot.eventbus.EventBus

open class BaseViewModel(application: Application) : AndroidViewModel(application){

     val receiver: BroadcastReceiver? = NetworkReceiver()

     class NetworkReceiver : BroadcastReceiver() {
          override fun onReceive(context: Context, intent: Intent) {
               val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
               val networkInfo = connectivityManager.activeNetworkInfo
               // With no active network, or an active network of another type, both checks fall
               // through to the disconnect handling.
               if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    return
               }
               if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    return
               }
               EventBus.getDefault().post(DisconnectedEvent())
               MessageDispatcher.getInstance().scheduleHandlerReset()
          }
     }
}
