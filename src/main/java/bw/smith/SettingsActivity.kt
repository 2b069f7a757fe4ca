/*
 * Shows switches for dark theme and large header over a SettingsValues passed in under
 * KEY_SETTINGS, and hands the edited values back as the activity result. The working copy lives in
 * a SettingsDataViewModel, so it outlives configuration changes. onCreate must choose the theme
 * from the model before super.onCreate and setContentView. Both the up button and back go through
 * closeSettings, which reads the switches again so the returned values match what is shown.
 */
package bw.smith

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import bw.smith.SettingsKeys.KEY_SETTINGS

class SettingsActivity : AppCompatActivity() {
    /**
     * 0 means no style has been chosen yet; loadAppTheme sets it once to a style resource id.
     */
    private var appTheme = 0

    val model: SettingsDataViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The !! makes a launch without a KEY_SETTINGS extra throw here. Values are copied into
        // the existing model instance, so the theme choice below can read darkTheme. A model kept
        // through a configuration change already holds the user's choices and is not overwritten.
        val launchSettings = intent.getParcelableExtra<SettingsValues>(KEY_SETTINGS)!!
        if (lastNonConfigurationInstance == null) model.settingsValues.copy(launchSettings)

        loadAppTheme()
        // Applied before super.onCreate so the inflated layout picks up the chosen style.
        setTheme(appTheme)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        setSupportActionBar(findViewById(R.id.settings_toolbar))
        val ab = supportActionBar
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }

        val darkToggle = findViewById<SwitchCompat>(R.id.dark_toggle)
        val headerToggle = findViewById<SwitchCompat>(R.id.header_toggle)
        darkToggle.isChecked = model.settingsValues.darkTheme
        headerToggle.isChecked = model.settingsValues.largeHeader

        // Stores both switches and shows a toast; the theme of this activity is not reapplied
        // here, so the visible style stays as it was at creation.
        darkToggle.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, bool: Boolean) {
                model.settingsValues.darkTheme = darkToggle.isChecked
                model.settingsValues.largeHeader = headerToggle.isChecked
                Toast.makeText(applicationContext, getString(R.string.settings_theme_toast), Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            closeSettings()
        }
        // Returns true for every item, so no item falls through to the superclass handler.
        return true
    }

    /**
     * Does not call super; closeSettings sets the result and finishes instead.
     */
    override fun onBackPressed() {
        closeSettings()
    }

    private fun closeSettings() {
        val darkToggle = findViewById<SwitchCompat>(R.id.dark_toggle)
        val headerToggle = findViewById<SwitchCompat>(R.id.header_toggle)
        model.settingsValues.largeHeader = headerToggle.isChecked
        model.settingsValues.darkTheme = darkToggle.isChecked

        //Return the updated settings to the calling activity
        val returnIntent = Intent()
        // Uses the same key as the launch extra, so the caller reads the result the way it wrote
        // the request.
        returnIntent.putExtra(KEY_SETTINGS, model.settingsValues)

        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onAboutClicked(view: View) {
        AboutDialogFragment().show(supportFragmentManager, "ABOUT_DIALOG")
    }

    private fun loadAppTheme() {
        if(appTheme == 0) {
            //First time loading settings
            appTheme = if (model.settingsValues.darkTheme) {
                R.style.SmithDarkAppTheme
            } else {
                R.style.SmithLightAppTheme
            }
        }
    }
}
