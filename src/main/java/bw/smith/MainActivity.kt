/*
 * Hosts the app's single screen, which has a header, a chart, and a list area that shows either a
 * component list or a schematic, all driven by one ChartDataViewModel. Menu items, buttons and
 * results from the design-details and settings screens change model.settingsValues or
 * model.componentManager, then call the update helpers so the fragments redraw from the model.
 * Settings live in the activity's private preferences: onPause writes them, onResume reads them
 * back into the model, and onActivityResult writes the keys it changed so that the reload in
 * onResume keeps them. Fragment fields are filled on a fresh start or recovered by tag after
 * recreation, and every update call allows a null field.
 */
package bw.smith

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.activity.viewModels

class MainActivity : AppCompatActivity() {
    /**
     * Cached references used by the update helpers; after recreation they stay null until
     * refreshFragmentReferences finds the restored fragments by tag, so every call through them
     * uses a safe call.
     */
    private var smithFragment:SmithChartFragment? = null
    private var compListFragment: ComponentListFragment? = null
    private var schematicFragment:SchematicFragment? = null
    private var headerFragment:HeaderFragment? = null
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * only need to differ from each other.
     */
    private val ACTIVITY_DESIGN_DETAILS = 1
    private val ACTIVITY_SETTINGS = 2

    private val fragmentManager: FragmentManager = supportFragmentManager

    /**
     * Activity-scoped view model obtained through the viewModels delegate, so components and
     * settings held in it outlive configuration changes.
     */
    val model: ChartDataViewModel by viewModels()

    /**
     * The same tag must be used when adding a fragment and when looking it up, or the lookups in
     * the schematic toggle and refreshFragmentReferences return null.
     */
    val listFragmentTag = "LIST_FRAGMENT"
    val chartFragmentTag = "CHART_FRAGMENT"
    val schematicFragmentTag = "SCHEMATIC_FRAGMENT"
    val headerFragmentTag = "HEADER_FRAGMENT"

    private var scheduledRestart = false
    /**
     * Zero means no theme has been resolved yet in this instance; loadAppTheme uses it to decide
     * whether to read the stored dark flag.
     */
    private var appTheme:Int = 0
    var optionsMenu: Menu? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is chosen and applied before super.onCreate and setContentView so the inflated
        // views pick up its attributes; on this first call appTheme is still 0, so the dark flag
        // comes from preferences.
        loadAppTheme()
        setTheme(appTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        //Create action bar
        val toolbar:Toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(toolbar)

        // Fragments are created only on a fresh start, because after a configuration change the
        // fragment manager restores them itself and new ones would be placed on top. In that case
        // the fields stay null until onResume recovers them.
        if(savedInstanceState == null) {
            smithFragment = SmithChartFragment()
            compListFragment = ComponentListFragment()
            schematicFragment = SchematicFragment()
            headerFragment = HeaderFragment()
            val transaction = fragmentManager.beginTransaction()
            // The list frame holds one of the two views, chosen by the schematic mode the model
            // holds at this moment.
            if(model.settingsValues.schematicMode) {
                transaction.replace(R.id.list_fragment_frame, schematicFragment!!, schematicFragmentTag)
            } else {
                transaction.replace(R.id.list_fragment_frame, compListFragment!!, listFragmentTag)
            }

            transaction.replace(R.id.header_fragment_frame, headerFragment!!, headerFragmentTag)
            transaction.replace(R.id.chart_fragment_frame, smithFragment!!, chartFragmentTag)
            transaction.commit()
        }
    }

    //Here we inflate the action bar with our menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        optionsMenu = menu
        return true
    }

    //Update checkable menu items when being updated
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Runs before the menu is shown, so check marks follow the model flags even when a flag
        // was changed without touching its item, as the sweep toggle does.
        menu?.findItem(R.id.sch_menu_item)?.isChecked = model.settingsValues.schematicMode
        menu?.findItem(R.id.sweep_menu_item)?.isChecked = model.settingsValues.sweepMode
        menu?.findItem(R.id.npv_menu_item)?.isChecked = model.settingsValues.npvMode
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId) {
            R.id.information_menu_item -> {
                val infoDialogFragment = InfoDialogFragment()
                infoDialogFragment.show(fragmentManager, "INFO_DIALOG")
            }

            R.id.design_details_menu_item -> {
                val designDetailsIntent = Intent(this, DesignDetailsActivity::class.java)
                designDetailsIntent.putExtra("settings", model.settingsValues)
                startActivityForResult(designDetailsIntent, ACTIVITY_DESIGN_DETAILS)
            }

            R.id.settings_menu_item -> {
                val settingsIntent = Intent(this, SettingsActivity::class.java)
                settingsIntent.putExtra("settings", model.settingsValues)
                startActivityForResult(settingsIntent, ACTIVITY_SETTINGS)
            }

            R.id.help_menu_item -> {
                val helpDialogFragment = HelpDialogFragment()
                helpDialogFragment.show(fragmentManager, "HELP_DIALOG")
            }

            // Clears every component, then refreshes the chart and whichever list view the mode
            // selects.
            R.id.del_all_menu_item -> {
                model.componentManager.deleteAll()
                updateFragments()
                return true
            }

            // Flips the mode, then swaps the list frame's content in one transaction: the wanted
            // fragment is reused if the manager still holds it under its tag, or else newly made,
            // and the other one is removed so the frame never shows both.
            R.id.sch_menu_item -> {
                model.settingsValues.schematicMode = !model.settingsValues.schematicMode
                item.isChecked = model.settingsValues.schematicMode
                val transaction = fragmentManager.beginTransaction()
                if(model.settingsValues.schematicMode) {
                    schematicFragment = fragmentManager.findFragmentByTag(schematicFragmentTag) as SchematicFragment? ?:
                            SchematicFragment()

                    fragmentManager.findFragmentByTag(listFragmentTag)?.apply {
                        transaction.remove(this)
                    }

                    transaction.add(R.id.list_fragment_frame, schematicFragment!!, schematicFragmentTag)

                    updateResultHeaders()
                } else {
                    compListFragment = fragmentManager.findFragmentByTag(listFragmentTag) as ComponentListFragment? ?:
                            ComponentListFragment()

                    fragmentManager.findFragmentByTag(schematicFragmentTag)?.apply {
                        transaction.remove(this)
                    }

                    transaction.add(R.id.list_fragment_frame, compListFragment!!, listFragmentTag)

                    updateResultHeaders()
                }
                // The swap fades instead of switching abruptly; the transaction is committed only
                // after both branches have queued their remove and add.
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                transaction.commit()

                // The help dialog appears only when the mode has just been turned on and
                // firstSchematic is false; for example, turning the mode off with the flag false
                // shows nothing.
                if(!model.settingsValues.firstSchematic && model.settingsValues.schematicMode) {
                    val schematicDialogFragment = SchematicHelpDialogFragment()
                    schematicDialogFragment.show(fragmentManager, "SCHEMATIC_DIALOG")
                }
            }

            R.id.sweep_menu_item -> {
                model.settingsValues.sweepMode = !model.settingsValues.sweepMode
                // Sweep mode affects only the chart, so the list views are not refreshed.
                updateGraphFragmentOnly()

                if(!model.settingsValues.firstSweep && model.settingsValues.sweepMode) {
                    val sweepDialogFragment = SweepHelpDialogFragment()
                    sweepDialogFragment.show(fragmentManager, "SWEEP_DIALOG")
                }
                updateResultHeaders()
            }

            R.id.npv_menu_item -> {
                // This check runs the other way from the sweep and schematic ones: firstNpv true
                // opens NPVDialogFragment, false opens the help dialog, and both use the tag
                // "NPV_DIALOG".
                if(model.settingsValues.firstNpv) {
                    val npvDialogFragment = NPVDialogFragment()
                    npvDialogFragment.show(fragmentManager, "NPV_DIALOG")
                } else {
                    val npvDialogFragment = NPVHelpDialogFragment()
                    npvDialogFragment.show(fragmentManager, "NPV_DIALOG")
                }
            }
        }
        // Every handled item except delete-all reaches this line, so their branches return false.
        return false
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == ACTIVITY_DESIGN_DETAILS && resultCode == Activity.RESULT_OK) {
            // The child activity hands back a SettingsValues parcelable under the same "settings"
            // key it was given, and its values go into the model's existing settings object
            // through copy rather than replacing the reference.
            val settings = data?.getParcelableExtra<Parcelable>("settings") as SettingsValues
            model.settingsValues.copy(settings)


            // Written at once because onResume runs after this and reloads every setting from
            // preferences; without it, the values onPause stored before the child opened would
            // overwrite the new ones.
            val preference = getPreferences(Context.MODE_PRIVATE)
            val editor = preference.edit()
            editor.putInt("z", model.settingsValues.chImp)
            editor.putFloat("freq", model.settingsValues.freq)
            editor.putFloat("span", model.settingsValues.span)
            editor.putFloat("genr", model.settingsValues.genR)
            editor.putFloat("geni", model.settingsValues.genI)
            editor.putFloat("loadr", model.settingsValues.loadR)
            editor.putFloat("loadi", model.settingsValues.loadI)

            editor.putBoolean("fsp", model.settingsValues.firstSpan)

            editor.apply()
        }

        if(requestCode == ACTIVITY_SETTINGS && resultCode == Activity.RESULT_OK) {
            val settings = data?.getParcelableExtra<Parcelable>("settings") as SettingsValues
            // Compared before copy, since afterwards both flags would match. For example, model
            // dark false and returned dark true gives refresh true, and the recreated instance
            // reads "dark" true, written just below, in loadAppTheme.
            val refresh = settings.darkTheme != model.settingsValues.darkTheme
            model.settingsValues.copy(settings)
            
            val preference = getPreferences(Context.MODE_PRIVATE)
            val editor = preference.edit()
            editor.putBoolean("dark", model.settingsValues.darkTheme)
            editor.putBoolean("bighead", model.settingsValues.largeHeader)
            editor.apply()

            // The returned settings may change what the result header shows, so it is refreshed
            // before any recreate.
            updateResultHeaders()

            if(refresh)
            recreate()
        }
    }

    /**
     * Full refresh for list-wide changes: the chart is redrawn and the visible list view rebuilds
     * around the currently selected index.
     */
    fun updateFragments() {
        smithFragment?.updateGraph()
        if(model.settingsValues.schematicMode) {
            schematicFragment?.updateComponentList(model.componentManager.getSelectedIndex())
        } else {
            compListFragment?.updateComponentList(model.componentManager.getSelectedIndex())
        }
    }

    /**
     * Narrower refresh for a change to one component: the chart is still redrawn, but only the row
     * at index is updated in the visible list view.
     */
    fun updateFragmentsSpecific(index:Int) {
        smithFragment?.updateGraph()
        if(model.settingsValues.schematicMode) {
            schematicFragment?.updateComponentRow(index)
        } else {
            compListFragment?.updateComponentRow(index)
        }
    }

    fun updateGraphFragmentOnly() {
        smithFragment?.updateGraph()
    }

    /**
     * Called from onResume after the settings, including largeHeader, have been reloaded, so the
     * header reflects them.
     */
    private fun updateHeaders() {
        headerFragment?.toggleHeaderVisibility()
        headerFragment?.updateHeaders()
    }

    fun updateResultHeaders() {
        // runOnUiThread runs the block at once on the main thread and otherwise posts it there, so
        // callers on other threads can use this.
        runOnUiThread { headerFragment?.updateResultHeader() }
    }

    private fun refreshFragmentReferences() {
        // Only runs when the chart field is null, which happens after recreation; on a fresh start
        // onCreate has already set every field. A fragment the manager lacks leaves its field
        // unchanged.
        if(smithFragment == null) {
            val sfFrag = fragmentManager.findFragmentByTag(schematicFragmentTag)
            if(sfFrag != null)  {
                schematicFragment = sfFrag as SchematicFragment
            }

            val clFrag = fragmentManager.findFragmentByTag(listFragmentTag)
            if(clFrag != null)  {
                compListFragment = clFrag as ComponentListFragment
            }

            val cfFrag = fragmentManager.findFragmentByTag(chartFragmentTag)
            if(cfFrag != null)  {
                smithFragment = cfFrag as SmithChartFragment
            }

            val hfFrag = fragmentManager.findFragmentByTag(headerFragmentTag)
            if(hfFrag != null)  {
                headerFragment = hfFrag as HeaderFragment
            }
        }
    }


    /**
     * The view argument is not used; the dialog is shown under the tag "ADD_DIALOG".
     */
    fun openAddSubMenu(view: View) {
        val addDialogFragment = AddDialogFragment()
        addDialogFragment.show(fragmentManager, "ADD_DIALOG")
    }

    //Tune up button
    fun onTuneUpPressed(view: View) {
        // Tuning changes the selected component, so only its row and the chart are refreshed,
        // using the index read after the change.
        model.componentManager.tuneCompUp()
        updateFragmentsSpecific(model.componentManager.getSelectedIndex())
    }

    //Tune down button
    fun onTuneDownPressed(view: View) {
        model.componentManager.tuneCompDown()
        updateFragmentsSpecific(model.componentManager.getSelectedIndex())
    }

    //Toggle chart settings
    fun onChartViewOptionPressed(view: View) {
        // The starting text is replaced whenever the view id matches one of the three buttons
        // below.
        var toastText = "Hello toast!"
        // Each button flips one chart flag and picks the enable or disable string from the new
        // value; for example, q false becomes true and the toast shows R.string.en_q.
        when (view.id) {
            R.id.Q_button -> {
                model.settingsValues.q = !model.settingsValues.q
                toastText = if (model.settingsValues.q) getString(R.string.en_q)
                else getString(R.string.dis_q)
            }
            R.id.addmittance_button -> {
                model.settingsValues.admittance = !model.settingsValues.admittance
                toastText = if (model.settingsValues.admittance) getString(R.string.en_add)
                else getString(R.string.dis_add)
            }
            R.id.VSWR_button -> {
                model.settingsValues.vswr = !model.settingsValues.vswr
                toastText = if (model.settingsValues.vswr) getString(R.string.en_vswr)
                else getString(R.string.dis_vswr)
            }
        }
        val toast = Toast.makeText(applicationContext, toastText, Toast.LENGTH_SHORT)
        toast.show()
        // The flags only change how the chart is drawn, so the list views are left alone.
        updateGraphFragmentOnly()
    }

    override fun onResume() {
        super.onResume()

        if(scheduledRestart) {
            scheduledRestart = false
            recreate()
        }

        // Components are restored from saved data only when the manager is empty, so a model that
        // survived a configuration change keeps its list in memory.
        if(!model.componentManager.hasComps()) model.componentManager.restoreData()

        // The second argument of each get is the value used when the key was never written; every
        // flag defaults to false except largeHeader, which defaults to true.
        val preference = getPreferences(Context.MODE_PRIVATE)
        model.settingsValues.chImp = preference.getInt("z", 50)
        model.settingsValues.freq = preference.getFloat("freq", 2450.0f)
        model.settingsValues.span = preference.getFloat("span", 100.0f)
        model.settingsValues.genR = preference.getFloat("genr", 50.0f)
        model.settingsValues.genI = preference.getFloat("geni", 0.0f)
        model.settingsValues.loadR = preference.getFloat("loadr", 50.0f)
        model.settingsValues.loadI = preference.getFloat("loadi", 0.0f)

        model.settingsValues.q = preference.getBoolean("q", false)
        model.settingsValues.info = preference.getBoolean("info", false)
        model.settingsValues.vswr = preference.getBoolean("vswr", false)
        model.settingsValues.admittance = preference.getBoolean("add", false)

        model.settingsValues.sweepMode = preference.getBoolean("sweep", false)
        model.settingsValues.schematicMode = preference.getBoolean("sch", false)
        model.settingsValues.npvMode = preference.getBoolean("npv", false)
        model.settingsValues.npvRange = preference.getInt("npvr", 0)

        model.settingsValues.firstOpen = preference.getBoolean("fo", false)
        model.settingsValues.firstSweep = preference.getBoolean("fsw", false)
        model.settingsValues.firstSpan = preference.getBoolean("fsp", false)
        model.settingsValues.firstSchematic = preference.getBoolean("fsch", false)
        model.settingsValues.firstNpv = preference.getBoolean("fnpv", false)

        model.settingsValues.darkTheme = preference.getBoolean("dark", false)
        model.settingsValues.largeHeader = preference.getBoolean("bighead", true)

        // Must run before the schematic replace and the header update below, because both go
        // through the fragment fields.
        refreshFragmentReferences()

        // With schematic mode stored as on, the schematic fragment is placed in the list frame
        // again under its tag, replacing whatever the frame holds.
        if(model.settingsValues.schematicMode) {
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.list_fragment_frame, schematicFragment!!, schematicFragmentTag)
            transaction.commit()
        }

        updateHeaders()

        //Refresh the termination labels of a visible schematic
        if(schematicFragment != null && schematicFragment!!.isVisible) {
            schematicFragment?.updateTerminationLabels()
        }

        // The welcome dialog shows on the first run only; the flag is set in the model here and
        // saved as "fo" by the next onPause.
        if(!model.settingsValues.firstOpen) {
            val welcomeDialogFragment = WelcomeHelpDialogFragment()
            welcomeDialogFragment.show(fragmentManager, "WELCOME_DIALOG")

            model.settingsValues.firstOpen = true
        }
    }


    override fun onPause() {
        super.onPause()

        // Every key that onResume reads is written here under the same name, so a pause and resume
        // cycle keeps all the settings.
        model.componentManager.saveData()

        val preference = getPreferences(Context.MODE_PRIVATE)
        val editor = preference.edit()
        editor.putInt("z", model.settingsValues.chImp)
        editor.putFloat("freq", model.settingsValues.freq)
        editor.putFloat("span", model.settingsValues.span)
        editor.putFloat("genr", model.settingsValues.genR)
        editor.putFloat("geni", model.settingsValues.genI)
        editor.putFloat("loadr", model.settingsValues.loadR)
        editor.putFloat("loadi", model.settingsValues.loadI)

        editor.putBoolean("q", model.settingsValues.q)
        editor.putBoolean("info", model.settingsValues.info)
        editor.putBoolean("vswr", model.settingsValues.vswr)
        editor.putBoolean("add", model.settingsValues.admittance)

        editor.putBoolean("sweep", model.settingsValues.sweepMode)
        editor.putBoolean("sch", model.settingsValues.schematicMode)
        editor.putBoolean("npv", model.settingsValues.npvMode)
        editor.putInt("npvr", model.settingsValues.npvRange)

        editor.putBoolean("fo", model.settingsValues.firstOpen)
        editor.putBoolean("fsch", model.settingsValues.firstSchematic)
        editor.putBoolean("fsp", model.settingsValues.firstSpan)
        editor.putBoolean("fsw", model.settingsValues.firstSweep)
        editor.putBoolean("fnpv", model.settingsValues.firstNpv)

        editor.putBoolean("dark", model.settingsValues.darkTheme)
        editor.putBoolean("bighead", model.settingsValues.largeHeader)

        editor.apply()
    }

    private fun loadAppTheme() {
        // On the first call appTheme is 0, so the dark flag comes from preferences; on later calls
        // in the same instance, the flag already in the model decides.
        if(appTheme == 0) {
            val preference = getPreferences(Context.MODE_PRIVATE)
            model.settingsValues.darkTheme = preference.getBoolean("dark", false)
        }
        appTheme = if(model.settingsValues.darkTheme) R.style.SmithDarkAppTheme
        else R.style.SmithLightAppTheme
    }
}
