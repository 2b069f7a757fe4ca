/*
 * Bundles chart and display settings into one mutable Parcelable, so they can travel in Intents
 * and be shared through view models. Generator and load impedances live in two Complex objects,
 * exposed as four float properties. The parcel constructor and writeToParcel must use the same
 * field order and types. copy updates an existing instance in place over the same set of fields.
 */
package bw.smith

import android.os.Parcel
import android.os.Parcelable

/** Object to hold all settings **/
class SettingsValues(): Parcelable{
    var chImp = 50
    var freq = 2440f
    var span = 80f
    /**
     * gen and load are val, so these Complex instances are never replaced; only their parts change
     * through genR, genI, loadR and loadI.
     */
    val gen = Complex(50f, 0f) //Generator impedance
    val load = Complex(50f, 0f) //Load impedance
    var tune = 5f

    var q = false
    var info = false
    var admittance = false
    var vswr = false

    var sweepMode = false
    var schematicMode = false
    var npvMode = false
    var npvRange = 0

    var firstOpen = false
    var firstSpan = false
    var firstSweep = false
    var firstSchematic = false
    var firstNpv = false

    var darkTheme = false
    var largeHeader = true

    /**
     * Reading genR returns gen.real, and setting it changes the existing Complex in place.
     */
    var genR: Float
        get() = gen.real
        set(r) {
            gen.real = r
        }

    var genI: Float
        get() = gen.imag
        set(i) {
            gen.imag = i
        }

    var loadR: Float
        get() = load.real
        set(r) {
            load.real = r
        }

    var loadI: Float
        get() = load.imag
        set(i) {
            load.imag = i
        }

    /**
     * Calls this() first so the defaults create gen and load before the parcel sets their parts.
     */
    constructor(parcel: Parcel) : this() {
        chImp = parcel.readInt()
        freq = parcel.readFloat()
        span = parcel.readFloat()
        tune = parcel.readFloat()

        genR = parcel.readFloat()
        genI = parcel.readFloat()
        loadR = parcel.readFloat()
        loadI = parcel.readFloat()

        // Each boolean is one byte; any non-zero byte reads as true.
        q = parcel.readByte() != 0.toByte()
        info = parcel.readByte() != 0.toByte()
        admittance = parcel.readByte() != 0.toByte()
        vswr = parcel.readByte() != 0.toByte()

        sweepMode = parcel.readByte() != 0.toByte()
        schematicMode = parcel.readByte() != 0.toByte()
        npvMode = parcel.readByte() != 0.toByte()
        npvRange = parcel.readInt()

        firstOpen = parcel.readByte() != 0.toByte()
        firstSpan = parcel.readByte() != 0.toByte()
        firstSweep = parcel.readByte() != 0.toByte()
        firstSchematic = parcel.readByte() != 0.toByte()
        firstNpv = parcel.readByte() != 0.toByte()

        // largeHeader comes before darkTheme, matching the write order; changing the order on only
        // one side would swap the two values.
        largeHeader = parcel.readByte() != 0.toByte()
        darkTheme = parcel.readByte() != 0.toByte()
    }

    /**
     * Writes in exactly the order the parcel constructor reads: chImp as an int, then freq, span
     * and tune as floats, then the four impedance parts. A new field needs a matching read at the
     * same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(chImp)
        parcel.writeFloat(freq)
        parcel.writeFloat(span)
        parcel.writeFloat(tune)

        parcel.writeFloat(genR)
        parcel.writeFloat(genI)
        parcel.writeFloat(loadR)
        parcel.writeFloat(loadI)

        parcel.writeByte((if (q) 1 else 0).toByte())
        parcel.writeByte((if (info) 1 else 0).toByte())
        parcel.writeByte((if (admittance) 1 else 0).toByte())
        parcel.writeByte((if (vswr) 1 else 0).toByte())

        parcel.writeByte((if (sweepMode) 1 else 0).toByte())
        parcel.writeByte((if (schematicMode) 1 else 0).toByte())
        parcel.writeByte((if (npvMode) 1 else 0).toByte())
        parcel.writeInt(npvRange)

        parcel.writeByte((if (firstOpen) 1 else 0).toByte())
        parcel.writeByte((if (firstSpan) 1 else 0).toByte())
        parcel.writeByte((if (firstSweep) 1 else 0).toByte())
        parcel.writeByte((if (firstSchematic) 1 else 0).toByte())
        parcel.writeByte((if (firstNpv) 1 else 0).toByte())

        parcel.writeByte((if (largeHeader) 1 else 0).toByte())
        parcel.writeByte((if (darkTheme) 1 else 0).toByte())
    }

    /**
     * Overwrites this instance field by field, so every holder of the reference sees the new
     * values. Impedance parts are copied as floats, so the two objects share no Complex.
     */
    fun copy(settings: SettingsValues) {
        chImp = settings.chImp
        freq = settings.freq
        span = settings.span
        genR = settings.genR
        genI = settings.genI
        loadR = settings.loadR
        loadI = settings.loadI
        admittance = settings.admittance
        vswr = settings.vswr
        q = settings.q
        tune = settings.tune
        info = settings.info

        sweepMode = settings.sweepMode
        schematicMode = settings.schematicMode
        npvMode = settings.npvMode
        npvRange = settings.npvRange

        firstOpen = settings.firstOpen
        firstSchematic = settings.firstSchematic
        firstSpan = settings.firstSpan
        firstSweep = settings.firstSweep
        firstNpv = settings.firstNpv

        darkTheme = settings.darkTheme
        largeHeader = settings.largeHeader
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable contract requires this companion named CREATOR to rebuild instances
     * from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<SettingsValues> {
        override fun createFromParcel(parcel: Parcel): SettingsValues {
            return SettingsValues(parcel)
        }

        override fun newArray(size: Int): Array<SettingsValues?> {
            return arrayOfNulls(size)
        }
    }

}
