/*
 * Holds an AppStub repository inside a ViewModel, so it survives configuration changes.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.AppStub

class MainStickerViewModel : ViewModel() {

	val repository = AppStub()
}
