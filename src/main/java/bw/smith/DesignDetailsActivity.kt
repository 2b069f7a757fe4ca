/*
 * Lets the user edit seven design values (characteristic impedance, frequency, span, and the real
 * and imaginary parts of the start and end impedances) and hands them back to the calling
 * activity. The incoming "settings" parcel is copied into a view model once, shown in text fields,
 * and written back into the model by focusChanged whenever a field's focus changes, with unusable
 * entries replaced by fallback values. The defaults button resets all seven values at once.
 * Leaving through the up arrow or back first clears focus on every field so pending text is
 * parsed, then returns the model's settings as the result.
 */
package bw.smith

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.Button
import android.widget.EditText
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class DesignDetailsActivity : AppCompatActivity() {
    /**
     * Held by a view model so the user's edits outlive a configuration change such as rotation.
     */
    val model: SettingsDataViewModel by viewModels()
    /**
     * Zero means no theme has been chosen yet; loadAppTheme replaces it with a style resource
     * once.
     */
    var appTheme = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The activity needs this extra to be a SettingsValues; it is read on every creation even
        // when the kept model ignores it.
        val extras = intent.getParcelableExtra<Parcelable>("settings") as SettingsValues
        // import user settings, unless the model was kept through a configuration change and
        // already holds the user's edits
        if (lastNonConfigurationInstance == null) model.settingsValues.copy(extras)

        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // use it; darkTheme is read from the model filled just above.
        loadAppTheme()
        setTheme(appTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_designdetails)
        val designToolbar = findViewById<Toolbar>(R.id.design_details_toolbar)
        setSupportActionBar(designToolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        val defButton = findViewById<Button>(R.id.settings_defaults)
        val chImp = findViewById<EditText>(R.id.ch_imp)
        val freq = findViewById<EditText>(R.id.frequency)
        val span = findViewById<EditText>(R.id.frequency_span)
        val startImpReal = findViewById<EditText>(R.id.start_imp_real)
        val startImpImag = findViewById<EditText>(R.id.start_imp_imag)
        val endImpReal = findViewById<EditText>(R.id.end_imp_real)
        val endImpImag = findViewById<EditText>(R.id.end_imp_imag)

        // Fields are filled from the model rather than the extras so values kept through a
        // configuration change reappear.
        chImp.setText(model.settingsValues.chImp.toString())
        freq.setText(model.settingsValues.freq.toString())
        span.setText(model.settingsValues.span.toString())
        startImpReal.setText(model.settingsValues.genR.toString())
        startImpImag.setText(model.settingsValues.genI.toString())
        endImpReal.setText(model.settingsValues.loadR.toString())
        endImpImag.setText(model.settingsValues.loadI.toString())

        // focusChanged ignores the focussed flag, so a field's text is parsed both when it gains
        // and when it loses focus.
        chImp.onFocusChangeListener = OnFocusChangeListener { v: View, focussed: Boolean -> focusChanged (v, focussed) }
        freq.onFocusChangeListener = OnFocusChangeListener { v: View, focussed: Boolean -> focusChanged (v, focussed) }
        span.onFocusChangeListener = OnFocusChangeListener { v: View, focussed: Boolean -> focusChanged (v, focussed) }
        startImpReal.onFocusChangeListener = OnFocusChangeListener { v: View, focussed: Boolean -> focusChanged (v, focussed) }
        startImpImag.onFocusChangeListener = OnFocusChangeListener { v: View, focussed: Boolean -> focusChanged (v, focussed) }
        endImpReal.onFocusChangeListener = OnFocusChangeListener { v: View, focussed: Boolean -> focusChanged (v, focussed) }
        endImpImag.onFocusChangeListener = OnFocusChangeListener { v: View, focussed: Boolean -> focusChanged (v, focussed) }

        // Writes the model directly and rewrites each field, so the parsing in focusChanged is not
        // involved.
        defButton.setOnClickListener {
            //  put default values into settings class
            model.settingsValues.chImp = 50
            model.settingsValues.freq = 2450F
            model.settingsValues.span = 80F
            model.settingsValues.genR = 50F
            model.settingsValues.genI = 0F
            model.settingsValues.loadR = 50F
            model.settingsValues.loadI = 0F
            // update display
            chImp.setText(model.settingsValues.chImp.toString())
            freq.setText(model.settingsValues.freq.toString())
            span.setText(model.settingsValues.span.toString())
            startImpReal.setText(model.settingsValues.genR.toString())
            startImpImag.setText(model.settingsValues.genI.toString())
            endImpReal.setText(model.settingsValues.loadR.toString())
            endImpImag.setText(model.settingsValues.loadI.toString())
        }
    }

    /**
     * Picks the setting by view id, parses the text, substitutes a fallback for unparsable or
     * out-of-range input and writes that fallback back into the field so display and model agree.
     */
    fun focusChanged(view: View, focussed: Boolean) {
        var i: Int
        var f: Float

        when (view.id) {
            R.id.ch_imp -> {
                // Only whole numbers parse; for example "12.5" or an empty field throws and
                // becomes 1.
                i = try {
                    Integer.parseInt((view as EditText).text.toString())
                } catch (nfe: NumberFormatException) {
                    (view as EditText).setText("1")
                    1
                }
                // Zero and negative impedances are also forced to 1.
                if (i <= 0) {
                    (view as EditText).setText("1")
                    i = 1
                }
                model.settingsValues.chImp = i
            }
            R.id.frequency -> {
                f = try {
                    (view as EditText).text.toString().toFloat()
                } catch (nfe: NumberFormatException) {
                    (view as EditText).setText("100")
                    100F
                }
                // A frequency of zero or less becomes 100, the same value used for unparsable
                // text.
                if (f <= 0) {
                    (view as EditText).setText("100")
                    f = 100F
                }
                model.settingsValues.freq = f
            }
            R.id.frequency_span -> {
                // show a help dialog on first span(ish) request
                if (!model.settingsValues.firstSpan) {
                    val spanSelected = SpanHelpDialogFragment()
                    spanSelected.show(supportFragmentManager, "SPAN_DIALOG")
                }
                f = try {
                    (view as EditText).text.toString().toFloat()
                } catch (nfe: NumberFormatException) {
                    (view as EditText).setText("1")
                    1F
                }
                if (f <= 0) {
                    (view as EditText).setText("1")
                    f = 1F
                }
                // limit half the span to below the frequency
                if (f / 2 >= model.settingsValues.freq) {
                    f = model.settingsValues.freq / 2
                    (view as EditText).setText(f.toString())
                }
                model.settingsValues.span = f
            }
            R.id.start_imp_real -> {
                f = try {
                    (view as EditText).text.toString().toFloat()
                } catch (nfe: NumberFormatException) {
                    (view as EditText).setText("1")
                    1F
                }
                if (f <= 0) {
                    (view as EditText).setText("1")
                    f = 1F
                }
                model.settingsValues.genR = f
            }
            R.id.start_imp_imag -> {
                // Imaginary parts accept any parsed value, negatives included; only unparsable
                // text falls back to 0.
                f = try {
                    (view as EditText).text.toString().toFloat()
                } catch (nfe: NumberFormatException) {
                    (view as EditText).setText("0")
                    0F
                }
                model.settingsValues.genI = f
            }
            R.id.end_imp_real -> {
                // Same rule as the start resistance: unparsable, zero or negative input becomes 1.
                f = try {
                    (view as EditText).text.toString().toFloat()
                } catch (nfe: NumberFormatException) {
                    (view as EditText).setText("1")
                    1F
                }
                if (f <= 0) {
                    (view as EditText).setText("1")
                    f = 1F
                }
                model.settingsValues.loadR = f
            }
            R.id.end_imp_imag -> {
                f = try {
                    (view as EditText).text.toString().toFloat()
                } catch (nfe: NumberFormatException) {
                    (view as EditText).setText("0")
                    0F
                }
                model.settingsValues.loadI = f
            }
        }
    }

    /* returned settings to calling activity */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other menu item is also reported as handled but does nothing.
        if (item.itemId == android.R.id.home) {
            closeSettings()
        }
        return true
    }

    /*  swallow the back pressed event to return settings  */
    override fun onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only through closeSettings,
        // which sets the result first.
        closeSettings()
    }

    private fun closeSettings() {
        // return settings to calling activity
        findViewById<View>(R.id.ch_imp).clearFocus()
        findViewById<View>(R.id.frequency).clearFocus()
        findViewById<View>(R.id.frequency_span).clearFocus()
        findViewById<View>(R.id.start_imp_real).clearFocus()
        findViewById<View>(R.id.start_imp_imag).clearFocus()
        findViewById<View>(R.id.end_imp_real).clearFocus()
        findViewById<View>(R.id.end_imp_imag).clearFocus()
        val returnIntent = Intent()
        // The whole model object is sent back under the same "settings" key it arrived with.
        returnIntent.putExtra("settings", model.settingsValues)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    private fun loadAppTheme() {
        // Once a style has been stored the check skips, so the theme is chosen from darkTheme only
        // the first time in this instance.
        if (appTheme == 0) {
            appTheme = if (model.settingsValues.darkTheme) R.style.SmithDarkAppTheme
            else R.style.SmithLightAppTheme
        }
    }

}
