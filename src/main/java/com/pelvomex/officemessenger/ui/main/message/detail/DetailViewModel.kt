/*
 * ViewModel for the message detail screen, adding nothing to BaseViewModel.
 */
package com.pelvomex.officemessenger.ui.main.message.detail

import android.app.Application
import com.pelvomex.officemessenger.base.BaseViewModel

class DetailViewModel(application: Application) : BaseViewModel(application) {
}
