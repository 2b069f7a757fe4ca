/*
 * Defines the string keys used to pass settings between components. KEY_SETTINGS carries a whole
 * SettingsValues between activities.
 */
package bw.smith

/** Keys for Intent data passing **/
object SettingsKeys {
    /**
     * SettingsActivity reads its launch extra and writes its result under this one key, so both
     * sides must use it.
     */
    const val KEY_SETTINGS = "settings"
    const val KEY_INFO = "info"
    const val KEY_ADMITTANCE = "add"
    const val KEY_VSWR_CIRCLES = "vswr"
    const val KEY_Q_CIRCLES = "q"
    const val KEY_Z0 = "z"
    const val KEY_FREQ = "freq"
    const val KEY_SPAN = "span"
    const val KEY_GEN_R = "genr"
    const val KEY_GEN_I = "geni"
    const val KEY_LOAD_R = "loadr"
    const val KEY_LOAD_I = "loadi"
    const val KEY_SWEEP_MODE = "sweep"
    const val KEY_SCH_MODE = "sch"
    const val KEY_NPV_MODE = "npv"
    const val KEY_NPV_RANGE = "npvr"

    const val KEY_DARK_THEME = "dark"
    const val KEY_LRG_HEADER = "bighead"

    const val KEY_FIRST_OPEN = "fo"
    const val KEY_FIRST_SPAN = "fsp"
    const val KEY_FIRST_SWEEP = "fsw"
    const val KEY_FIRST_SCH = "fsch"
    const val KEY_FIRST_NPV = "fnpv"
}
