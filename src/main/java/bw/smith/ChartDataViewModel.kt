package bw.smith

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/** ViewModel for the chart: the settings and the components of the design */
class ChartDataViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A single instance that is mutated in place, never replaced; the component manager reads the
     * same one.
     */
    val settingsValues = SettingsValues()
    val componentManager = ComponentManager(application.applicationContext, settingsValues)
}
