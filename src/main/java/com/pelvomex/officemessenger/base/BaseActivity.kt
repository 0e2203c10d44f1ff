/*
 * Base for data-bound screens that keeps the messenger session alive across lifecycle changes.
 * onCreate inflates the layout through the lazy binding, sets up the custom action bar, and
 * registers for EventBus, network broadcasts and auto-rotate changes; onDestroy undoes each
 * registration. Login runs through LoginTask. Its result and the EventBus events become numbered
 * messages on UiHandler, so loading state, session start, logout and file or link opening happen
 * on the main thread. The companion flags are shared by every subclass instance, so one screen's
 * pause or resume changes what the next one does.
 */
package com.pelvomex.officemessenger.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.ContentObserver
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import app.common.AndroidUtils
import app.common.LogHelper
import com.google.common.base.Strings
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.NetworkUtils
import com.pelvomex.officemessenger.projectlib.NotificationHelper
import com.pelvomex.officemessenger.projectlib.ProductType
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.SettingsStore
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent
import com.pelvomex.officemessenger.projectlib.data.Counter
import com.pelvomex.officemessenger.projectlib.data.DisconnectedEvent
import com.pelvomex.officemessenger.projectlib.data.DownloadUrl
import com.pelvomex.officemessenger.projectlib.data.LoginRequiredEvent
import com.pelvomex.officemessenger.projectlib.data.PreviewKeyInfo
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.base.DocPreViewAct
import com.pelvomex.officemessenger.ui.base.LoadingDialog
import com.pelvomex.officemessenger.ui.lock.LockAct
import com.pelvomex.officemessenger.ui.login.LoginAct
import com.pelvomex.officemessenger.ui.login.LoginTask
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * VM comes from ViewModelProvider using viewModelClass, and DB is the binding inflated from
 * layoutRes; subclasses supply titleRes, layoutRes, initViews and handleUiMessage.
 */
abstract class BaseActivity<VM : BaseViewModel, DB : ViewDataBinding>(private val viewModelClass: Class<VM>) : PermissionActivity(), LoginTask.LoginCallback {
    private var titleView: AppCompatTextView? = null
    /**
     * Created on first access by DataBindingUtil.setContentView with layoutRes, which also makes
     * that layout the activity's content view.
     */
    private val dataBinding: DB by lazy {
        DataBindingUtil.setContentView(this, layoutRes) as DB
    }
    val viewModel: VM by lazy { ViewModelProvider(this).get(viewModelClass) as VM }

    /**
     * Bound to the main looper, so messages sent from EventBus subscribers on other threads are
     * handled on the UI thread.
     */
    protected val uiHandler: UiHandler by lazy { UiHandler(Looper.getMainLooper()) }
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog() }
    val binding: DB
        get() = dataBinding

    @get:StringRes
    abstract val titleRes: Int

    @get:LayoutRes
    abstract val layoutRes: Int

    /**
     * True while the loading dialog is showing; back presses are ignored in that state.
     */
    open val isLoading: Boolean
        get() = loadingDialog.isShowingState

    @SuppressLint("SourceLockedOrientationActivity")
    protected open fun updateOrientation() {
        if (Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            if (SettingsStore.isScreenPortrait()) {
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
            }
        }
    }

    /**
     * Registered in onCreate for the auto-rotate setting and removed in onDestroy; each change
     * reapplies updateOrientation.
     */
    private val contentObserver: ContentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            updateOrientation()
        }
    }

    /**
     * Does nothing if the dialog is already up or if no BaseActivity is in front, because
     * isForeground is shared by all of them.
     */
    open fun showLoading() {
        if (loadingDialog.isShowingState) return
        if (!isForeground) {
            return
        }
        loadingDialog.show(supportFragmentManager, "loading")
    }

    open fun hideLoading() {
        loadingDialog.dismiss()
    }

    /**
     * On success, message 1200 starts the dispatcher session if the screen is still in front. On a
     * failure after a disconnect, any queued retry message 5 is replaced with one delayed 5000 ms,
     * so repeated failures keep a single pending retry instead of piling up. Any other failure
     * clears the task and opens LoginAct with the result, flagged as an error when errorType is
     * above zero.
     */
    override fun onLoginResult(stLoginResult: LoginTask.LoginResult) {
        if (stLoginResult.success) {
            uiHandler.sendEmptyMessage(1200)
        } else {
            if (sessionExpired) {
                uiHandler.removeMessages(5)
                uiHandler.sendEmptyMessageDelayed(5, 5000)
                return
            }

            val intent = Intent(this, LoginAct::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ExtraKey.LOGIN_RESULT_SERIALIZABLE.name, stLoginResult)
            if (stLoginResult.errorType > 0) {
                intent.putExtra(ExtraKey.IS_ERROR.name, true)
            } else {
                intent.putExtra(ExtraKey.IS_ERROR.name, false)
            }
            startActivity(intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 40: lock screen started from onResume
        if (requestCode == 40) {
            // Leaving the lock screen without RESULT_OK closes every activity of this task
            // affinity, so the app cannot be used past it.
            if (resultCode != RESULT_OK) {
                ActivityCompat.finishAffinity(this)
            }
        }
    }

    override fun onBackPressed() {
        // Ignored while loading so the screen is not closed mid-request; the action bar back
        // button also goes through here.
        if (isLoading) {
            return
        }
        ProjectUtil.hideKeyboard(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding.setVariable(1, viewModel)
        dataBinding.lifecycleOwner = this
        // Must follow the binding access above, because the toolbar is looked up in the layout
        // that access inflated.
        initActionBar()
        // The subscribers use @Subscribe with no thread mode, so EventBus calls them on the
        // posting thread, which is why UI work is handed to uiHandler.
        EventBus.getDefault().register(this)
        updateOrientation()
        var filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        // The view model's receiver reacts to connectivity and Wi-Fi state broadcasts; it is
        // unregistered in onDestroy together with the observer below.
        this.registerReceiver(viewModel.receiver, filter)
        contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, contentObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending uiHandler messages are dropped along with the registrations, so no delayed login
        // retry or session start reaches a destroyed screen.
        hideLoading()
        EventBus.getDefault().unregister(this)
        uiHandler.removeCallbacksAndMessages(null)
        unregisterReceiver(viewModel.receiver)
        contentResolver.unregisterContentObserver(contentObserver)
    }

    @Subscribe
    open fun onEventBackgroundThread(eEvent: BooleanResultEvent) {
        if (eEvent.isSuccess) {
            sessionExpired = false
            uiHandler.sendEmptyMessage(1)
        } else {
            val intent = Intent(this, LoginAct::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ExtraKey.IS_ERROR.name, false)
            startActivity(intent)
        }
    }

    override fun onPause() {
        // Marks the app as not in front and as paused, for onResume to notice; while
        // shouldPersistSession is set, the dispatcher is asked to schedule a handler reset.
        super.onPause()
        isForeground = false
        wasPaused = true
        if (shouldPersistSession) {
            MessageDispatcher.getInstance().scheduleHandlerReset()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Views are set up only after onCreate has bound the layout and built the action bar.
        initViews()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Any restored screen other than LockAct restarts the whole process, so no other screen
        // continues from a saved bundle.
        super.onRestoreInstanceState(savedInstanceState)
        if (this.javaClass != LockAct::class.java) {
            restartApp(this)
        }
    }

    override fun onResume() {
        super.onResume()
        isForeground = true

        // The rooting warning is shown on every resume while the check reports a rooted device.
        if (NetworkUtils.isDeviceRooted()) {
            ProjectDialogs.showRootingWarning(this)
        }
        setDefaultLocale()
        // After any pause, if the reset scheduled in onPause is still pending, it is cancelled and
        // the session kept; otherwise the stored credentials are used to log in again. Because
        // wasPaused is shared, moving from one screen to another also counts as a pause.
        if (wasPaused) {
            if (!MessageDispatcher.getInstance().isResetPending) {
                // The stored solution IP replaces the company code only when the
                // OFFICE_MESSENGER_SOLUTION ordinal is 1 and an IP is stored.
                val companyCode = if (ProductType.OFFICE_MESSENGER_SOLUTION.ordinal == 1 && SettingsStore.getSolutionIp() != null) {
                    SettingsStore.getSolutionIp()
                } else {
                    SessionState.getCompanyCode()
                }

                val memberId = SessionState.getMemberId()
                val password = SessionState.getPassword()
                doLogin(companyCode, memberId, password)
                // With a lock password set and no lock screen marked as shown, LockAct is opened
                // with request code 40, which onActivityResult handles.
                if (!Strings.isNullOrEmpty(ChatHelper.getLockPassword()) && !lockShown) {
                    val intent = Intent(this, LockAct::class.java)
                    intent.putExtra(ExtraKey.IS_LOGIN.name, true)
                    startActivityForResult(intent, 40)
                }
            } else {
                MessageDispatcher.getInstance().cancelPendingReset()
            }
        }
        wasPaused = false
    }

    override fun onPermissionResult(granted: Boolean, requestCode: Int) {
        // A granted request with code 1 triggers the subclass reconnect hook.
        if (requestCode == 1 && granted) {
            onReconnected()
        }
    }

    open fun onReconnected() {}
    protected fun setTitle(title: String) {
        // Does nothing when initActionBar found no action bar or no tvTitle view.
        if (titleView != null) {
            titleView!!.text = title
        }
    }

    protected abstract fun initViews()
    /**
     * Replaces the platform title with the inflated actionbar_common view. Its ibBack button
     * routes to onBackPressed, and its tvTitle starts out showing titleRes.
     */
    private fun initActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            val inflater = LayoutInflater.from(this)
            val customView = inflater.inflate(R.layout.actionbar_common, null)
            actionBar.customView = customView
            val ibBack = customView.findViewById<AppCompatImageButton>(R.id.ibBack)
            ibBack.setOnClickListener { v: View -> onBackClicked(v) }
            titleView = customView.findViewById(R.id.tvTitle)
            if (titleView != null) {
                titleView!!.text = getString(titleRes)
            }
        }
    }

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    private fun doLogin(companyCode: String, memberId: String, password: String) {
        // Only one LoginTask runs at a time; a request made while one is in progress is dropped,
        // not queued. The task reports back through onLoginResult.
        if (LoginTask.loginInProgress) {
            return
        }
        LoginTask(companyCode, memberId, password, this, false, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Launches the app's launcher activity in a fresh task, then ends the process with exit code
     * 0, so nothing after this call runs.
     */
    private fun restartApp(context: Context) {
        LogHelper.logDebug("triggerRestart")
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val mainIntent = Intent.makeRestartActivityTask(intent?.component)
        context.startActivity(mainIntent)
        Runtime.getRuntime().exit(0)
    }

    /**
     * Keeps only the language of the current locale and applies it as a new configuration with all
     * other fields left at their defaults. For example, a locale with language "ko" and country
     * "KR" becomes just "ko".
     */
    private fun setDefaultLocale() {
        val locale = resources.configuration.locale
        val local = Locale(locale.language)
        val config = Configuration()
        config.locale = local
        resources.updateConfiguration(config, null)
    }

    /**
     * Inner, so each message can act on its activity. Every message, whatever its code, is also
     * passed to handleUiMessage after the built-in handling.
     */
    inner class UiHandler(looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            LogHelper.logDebug("Base Act UIHandler " + msg.what)
            if (msg.what == 1) {
                hideLoading()
            } else if (msg.what == 5) {
                showLoading()
                val companyCode = if (ProductType.OFFICE_MESSENGER_SOLUTION.ordinal == 1 && SettingsStore.getSolutionIp() != null) {
                    SettingsStore.getSolutionIp()
                } else {
                    SessionState.getCompanyCode()
                }
                val memberId = SessionState.getMemberId()
                val password = SessionState.getPassword()
                doLogin(companyCode, memberId, password)
            } else if (msg.what == 12) {
                showLoading()
            } else if (msg.what == 1200) {
                // Skipped when the app has gone to the background between the login and this
                // message.
                if (baseContext != null && isForeground) {
                    MessageDispatcher.getInstance().startSession()
                }
            } else if (msg.what == 800) {
                val intent = Intent(baseContext, LoginAct::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra(ExtraKey.IS_ERROR.name, true)
                intent.putExtra(ExtraKey.LOGOUT_RESULT.name, msg.arg1)
                intent.putExtra(ExtraKey.ID.name, SessionState.getMemberId())

                if ("api.messenger.example".length > 0) {
                    intent.putExtra(ExtraKey.COMPANY_CODE.name, SessionState.getCompanyCode())
                } else {
                    intent.putExtra(ExtraKey.COMPANY_CODE.name, SettingsStore.getSolutionIp())
                }
                LogHelper.logDebug("OMInfo.COMPANY_CODE = " + SessionState.getCompanyCode() + " ,(OMInfo.ID" + SessionState.getMemberId())
                finish()
                MessageDispatcher.getInstance().release()
                SessionState.resetAll()
                ChatHelper.setLockPassword("")
                NotificationHelper.cancelAll()

                startActivity(intent)
            } else if (msg.what == 10030) {
                // Code 10030 opens DocPreViewAct with the preview key when previews are enabled;
                // otherwise it shows a failure toast.
                val obj = msg.obj
                if (obj != null) {
                    val preKey = obj as PreviewKeyInfo
                    if (preKey.enabled) {
                        val intent = Intent(baseContext, DocPreViewAct::class.java)
                        intent.putExtra(ExtraKey.FILE_PREVIEW_KEY.name, preKey.preViewKey)
                        startActivity(intent)
                    } else {
                        AndroidUtils.showToast(getString(R.string.doc_preview_fail))
                    }
                }
            } else if (msg.what == 10014) {
                // Code 10014 opens the URL with an ACTION_VIEW intent when enabled; otherwise it
                // shows the video call failure toast.
                val obj = msg.obj
                if (obj != null) {
                    val preKey = obj as DownloadUrl
                    if (preKey.enabled) {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(preKey.url))
                        startActivity(browserIntent)
                    } else {
                        AndroidUtils.showToast(getString(R.string.video_call_fail))
                    }
                }
            }
            handleUiMessage(msg)
        }
    }

    @Subscribe
    fun onEventBackgroundThread(event: DisconnectedEvent?) {
        // A disconnect marks the session expired, so a failed login in onLoginResult schedules a
        // retry instead of going to LoginAct.
        sessionExpired = true
        uiHandler.sendEmptyMessage(5)
    }

    @Subscribe
    fun onEventBackgroundThread(event: LoginRequiredEvent?) {
        // Only shows the loading dialog, through message 12.
        uiHandler.sendEmptyMessage(12)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: Counter) {
        // Only the task's root activity forwards the event, so stacked screens do not each log
        // out; the Counter count travels in arg1.
        if (this.isTaskRoot) {
            val message = Message()
            message.what = 800 + 0
            message.arg1 = eEvent.count
            uiHandler.sendMessage(message)
        }
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: PreviewKeyInfo) {
        // As with Counter, only the task root forwards it, so a single screen opens the preview.
        if (this.isTaskRoot) {
            val message = Message()
            message.what = 10030
            message.obj = eEvent
            uiHandler.sendMessage(message)
        }
    }

    @Subscribe
    open fun onEventBackgroundThread(eEvent: DownloadUrl) {
        if (this.isTaskRoot) {
            val message = Message()
            message.what = 10014
            message.obj = eEvent
            uiHandler.sendMessage(message)
        }
    }

    protected abstract fun handleUiMessage(msg: Message)

    /**
     * Static flags shared by every BaseActivity instance, read and written from lifecycle
     * callbacks and EventBus subscribers.
     */
    companion object {
        @JvmField
        var lockShown = false
        @JvmField
        var shouldPersistSession = true
        @JvmField
        var isForeground = true
        @JvmField
        var sessionExpired = false
        @JvmField
        var wasPaused = false
    }
}
