/*
 * Holds one SettingsValues for its owner so edits survive configuration changes.
 */
package bw.smith

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/** ViewModel for saved settings */
class SettingsDataViewModel(application: Application): AndroidViewModel(application) {
    val settingsValues = SettingsValues()
}
