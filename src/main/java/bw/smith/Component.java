/*
 * Models one circuit element by a type code, up to two float values with their unit strings, and
 * two display labels built from them. The constructor fixes the name and units from string
 * resources, and setDefValue derives starting values from the settings' getFreq and getChImp. Each
 * setter and tune step rounds to two decimals and then rebuilds the labels, so the label getters
 * return null until one of those calls or generateLabels has run.
 */
package bw.smith;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Component {

    /**
     * Type codes passed to the constructor; they select the name, the units and the default-value
     * formula in setDefValue.
     */
    public final static int NONE = 0;
    public final static int CAP = 1;
    public final static int SH_CAP = 2;
    public final static int IND = 3;
    public final static int SH_IND = 4;
    public final static int RES = 5;
    public final static int SH_RES = 6;
    public final static int TRL = 7;
    public final static int SH_S_TRL = 8;
    public final static int SH_O_TRL = 9;

    private enum ReactiveUnitsRange {
        micro,
        nano,
        pico
    }

    private enum ResistiveUnitsRange {
        unit,
        kilo,
        mega
    }

    private String compName;
    private int compType;
    private long timestamp = 0;
    private String units;
    private String units2;
    private Context appContext;
    private String componentLabel;
    private String componentValueLabel;
    private float value3;

    public int getUnitsRange() {
        return unitsRange;
    }

    public void setUnitsRange(int unitsRange) {
        this.unitsRange = unitsRange;
    }

    private int unitsRange = 0;
    private float value;
    private float value2;

    /**
     * For NONE or an unrecognised type, the name and units stay null; only TRL, SH_S_TRL and
     * SH_O_TRL set units2.
     */
    public Component(Context context, int type) {
        compType = type;
        appContext = context;
        switch (type) {
            case CAP:
                compName = appContext.getString(R.string.cap);
                units = "pF";
                break;
            case SH_CAP:
                compName = appContext.getString(R.string.sh_cap);
                units = "pF";
                break;
            case IND:
                compName = appContext.getString(R.string.ind);
                units = "nH";
                break;
            case SH_IND:
                compName = appContext.getString(R.string.sh_ind);
                units = "nH";
                break;
            case RES:
                compName = appContext.getString(R.string.res);
                units = appContext.getString(R.string.imp_units);
                break;
            case SH_RES:
                compName = appContext.getString(R.string.sh_res);
                units = appContext.getString(R.string.imp_units);
                break;
            case TRL:
                compName = appContext.getString(R.string.trl);
                units = appContext.getString(R.string.ang_units);
                units2 = appContext.getString(R.string.imp_units);
                break;
            case SH_S_TRL:
                compName = appContext.getString(R.string.sh_s_trl);
                units = appContext.getString(R.string.ang_units);
                units2 = appContext.getString(R.string.imp_units);
                break;
            case SH_O_TRL:
                compName = appContext.getString(R.string.sh_o_trl);
                units = appContext.getString(R.string.ang_units);
                units2 = appContext.getString(R.string.imp_units);
                break;
            default:
                break;
        }
    }

    public int getType() {
        return compType;
    }

    /**
     * Uses the default locale's NumberFormat with at most two fraction digits, so separators
     * follow the device locale: for example, 1234.5 with units "pF" gives "1,234.5pF" in an
     * English locale, and componentLabel also prefixes compName and a space.
     */
    public void generateLabels() {

        NumberFormat nf;
        String valueLabel;
        int maxFractionDigits = 2;
        String compNameAndValue = "";
        valueLabel = "";
        nf = DecimalFormat.getInstance();
        nf.setMaximumFractionDigits(maxFractionDigits);

        String formattedValue = nf.format(value);
        compNameAndValue = compNameAndValue.concat(compName + " " + formattedValue + units);
        valueLabel = valueLabel.concat(formattedValue + units);

        // the second value is only shown when it is set
        if (value2 != 0) {
            String formattedValue2 = nf.format(value2);
            compNameAndValue = compNameAndValue.concat(", " + formattedValue2 + units2);
            valueLabel = valueLabel.concat(", " + formattedValue2 + units2);
        }
        componentValueLabel = valueLabel;
        componentLabel = compNameAndValue;
    }

    /**
     * Scales by a percentage of the current value, so the steps compound: 100 tuned up by 10 gives
     * 110, and tuning up again gives 121. A value of 0 stays 0.
     */
    public void tuneup(float percent) {
        value = value + (value * (percent / 100));
        value = round(value, 2, 4);
        generateLabels();

    }

    /**
     * Tuning up and then down by the same percent does not return to the start: 100 becomes 110,
     * then 99.
     */
    public void tunedown(float percent) {
        value = value - (value * (percent / 100.0f));
        value = round(value, 2, 4);
        generateLabels();

    }


    /**
     * Sets the values without rebuilding the labels. NONE and unknown types leave both values
     * unchanged.
     */
    public void setDefValue(SettingsValues settings) {
        switch (compType) {
            case CAP:
                // Computes 1/(2π·f·Z) scaled by 10^6: with getFreq 1000 and getChImp 50,
                // 1/314159.27 = 3.183e-6, which becomes 3.18.
                value = (float) (1.0 / (settings.getFreq() * 2 * Math.PI * (float) settings.getChImp()));
                value = value * (float) Math.pow(10, 6);
                value = round(value, 2, 4);
                value2 = 0;
                break;
            case SH_CAP:
                value = (float) (1.0 / (settings.getFreq() * 2 * Math.PI * (float) settings.getChImp()));
                value = value * (float) Math.pow(10, 6);
                value = round(value, 2, 4);
                value2 = 0;
                break;
            case IND:
                // Computes Z/(2π·f) scaled by 10^3: with getFreq 1000 and getChImp 50, 50/6283.19
                // = 0.0079577, which becomes 7.96.
                value = ((float) ((float) settings.getChImp() / (settings.getFreq() * 2 * Math.PI)));
                value = value * (float) Math.pow(10, 3);
                value = round(value, 2, 4);
                value2 = 0;
                break;
            case SH_IND:
                value = ((float) ((float) settings.getChImp()
                        / (settings.getFreq() * 2 * Math.PI)));
                value = value * (float) Math.pow(10, 3);
                value = round(value, 2, 4);
                value2 = 0;
                break;
            case RES:
                value = round(settings.getChImp(), 2, 4);
                value2 = 0;
                break;
            case SH_RES:
                value = round(settings.getChImp(), 2, 4);
                value2 = 0;
                break;
            case TRL:
                // The line types start at 45 and take getChImp as value2, so generateLabels shows
                // the second value whenever getChImp is nonzero.
                value = 45;
                value2 = round(settings.getChImp(), 2, 4);
                break;
            case SH_S_TRL:
                value = 45;
                value2 = round(settings.getChImp(), 2, 4);
                break;
            case SH_O_TRL:
                value = 45;
                value2 = round(settings.getChImp(), 2, 4);
                break;
            case NONE:
                break;
            default:
                break;
        }

    }

    public float getValue() {
        return value;
    }

    public void setValue(float val) {
        value = val;
        value = round(value, 2, 4);
        generateLabels();
    }

    public float getValue2() {
        return value2;
    }

    public void setValue2(float val) {
        value2 = val;
        value2 = round(value2, 2, 4);
        generateLabels();
    }

    public float getValue3() {
        return value3;
    }

    public void setValue3(float val) {
        value3 = val;
        value3 = round(value3, 2, 4);
        generateLabels();
    }


    public String getUnits() {
        return units;
    }

    public String getUnits2() {
        return units2;
    }

    public String getComponentLabel() {
        return componentLabel;
    }

    public String getComponentValueLabel() {
        return componentValueLabel;
    }

    /**
     * Mode 4 is BigDecimal.ROUND_HALF_UP. The float is widened to its exact binary value before
     * rounding, and floatValue returns the nearest float, so 3.14 comes back as about 3.1400001.
     * NaN or an infinite value makes the BigDecimal constructor throw NumberFormatException.
     */
    public static float round(float d, int decimalPlace, int mode) {
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(decimalPlace, mode);
        return bd.floatValue();
    }
}
