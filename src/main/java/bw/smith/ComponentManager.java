package bw.smith;

import android.content.Context;

import androidx.room.Room;

import java.util.LinkedList;

/**
 * Holds the components of the design, the selection, and the results that Graph hands back as it
 * draws. Impedances handed in by Graph are normalised to Z0; the getters give them in ohms.
 */
public class ComponentManager {

    /**
     * Preferred values of one decade for E6, E12 and E24, in the order of R.array.npv_choices.
     */
    private static final double[][] E_SERIES = {
            {1.0, 1.5, 2.2, 3.3, 4.7, 6.8},
            {1.0, 1.2, 1.5, 1.8, 2.2, 2.7, 3.3, 3.9, 4.7, 5.6, 6.8, 8.2},
            {1.0, 1.1, 1.2, 1.3, 1.5, 1.6, 1.8, 2.0, 2.2, 2.4, 2.7, 3.0, 3.3, 3.6, 3.9, 4.3, 4.7, 5.1,
                    5.6, 6.2, 6.8, 7.5, 8.2, 9.1}};

    private final Context context;
    private final SettingsValues settings;
    private final LinkedList<Component> compList = new LinkedList<>();
    private final Utilities utilities = new Utilities();
    private RoomComponentDatabase database;
    private int selectedIndex = 0;

    private Complex finalImp, startSweepImp, endSweepImp;
    private double networkQ = 0;

    public ComponentManager(Context context, SettingsValues settings) {
        this.context = context;
        this.settings = settings;
    }

    public LinkedList<Component> getCompList() {
        return compList;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean hasComps() {
        return !compList.isEmpty();
    }

    /**
     * Appends a component of the type with its default value for the current Z0 and frequency,
     * and selects it.
     */
    public void addComponent(int type) {
        Component component = new Component(context, type);
        component.setDefValue(settings);
        component.generateLabels();
        compList.add(component);
        selectedIndex = compList.size() - 1;
    }

    public void deleteAtIndex(int index) {
        compList.remove(index);
    }

    public void deleteAll() {
        compList.clear();
    }

    public void tuneCompUp() {
        tune(1);
    }

    public void tuneCompDown() {
        tune(-1);
    }

    /**
     * By settings.tune percent; in NPV mode capacitors, inductors and resistors move to the next
     * preferred value of the chosen series instead.
     */
    private void tune(int direction) {
        if (selectedIndex < 0 || selectedIndex >= compList.size()) return;
        Component component = compList.get(selectedIndex);
        if (settings.getNpvMode() && component.getType() <= Component.SH_RES) {
            component.setValue(preferredValue(component.getValue(), settings.getNpvRange(), direction));
        } else if (direction > 0) {
            component.tuneup(settings.getTune());
        } else {
            component.tunedown(settings.getTune());
        }
    }

    /**
     * Every capacitor, inductor and resistor takes the nearest value of the series; lines keep
     * theirs.
     */
    public void npv(int range) {
        for (Component component : compList) {
            if (component.getType() <= Component.SH_RES) {
                component.setValue(preferredValue(component.getValue(), range, 0));
            }
        }
    }

    /**
     * The series value nearest to value on a log scale, looking in its own decade and the two
     * beside it; direction 1 takes only higher values and -1 only lower ones.
     */
    private static float preferredValue(float value, int range, int direction) {
        double decade = Math.pow(10, Math.floor(Math.log10(value)));
        double best = value, bestDistance = Double.MAX_VALUE;
        for (int shift = -1; shift <= 1; shift++) {
            for (double step : E_SERIES[range]) {
                double candidate = step * decade * Math.pow(10, shift);
                double distance = Math.log(candidate / value);
                if ((direction > 0 && distance < 1e-4) || (direction < 0 && distance > -1e-4)) continue;
                if (Math.abs(distance) < bestDistance) {
                    bestDistance = Math.abs(distance);
                    best = candidate;
                }
            }
        }
        return (float) best;
    }

    public int getZ() {
        return settings.getChImp();
    }

    public Complex getGen() {
        return new Complex(settings.getGenR() / getZ(), settings.getGenI() / getZ());
    }

    public Complex getEnd() {
        return new Complex(settings.getLoadR() / getZ(), settings.getLoadI() / getZ());
    }

    public void returnedFinalImp(Complex imp) {
        finalImp = new Complex(imp.getReal(), imp.getImag());
    }

    public void returnedNetworkQ(double q) {
        networkQ = q;
    }

    public void returnedStartSweepImp(Complex imp) {
        startSweepImp = new Complex(imp.getReal(), imp.getImag());
    }

    public void returnedEndSweepImp(Complex imp) {
        endSweepImp = new Complex(imp.getReal(), imp.getImag());
    }

    /**
     * Until Graph has drawn, no component has acted, so the generator's impedance is given.
     */
    private Complex inOhms(Complex normalised) {
        if (normalised == null) return new Complex(settings.getGenR(), settings.getGenI());
        return new Complex(normalised.getReal() * getZ(), normalised.getImag() * getZ());
    }

    public Complex getFinalImp() {
        return inOhms(finalImp);
    }

    public Complex getStartSweepImp() {
        return inOhms(startSweepImp);
    }

    public Complex getEndSweepImp() {
        return inOhms(endSweepImp);
    }

    public double getNetworkQ() {
        return networkQ;
    }

    public float getRho() {
        Complex achieved = getFinalImp();
        Complex load = settings.getLoad();
        Complex difference = new Complex(achieved.getReal() - load.getReal(), achieved.getImag() - load.getImag());
        return utilities.findMag(utilities.divide(difference, utilities.combineSeries(achieved, new Complex(load.getReal(), -load.getImag()))));
    }

    public float getVswr() {
        float rho = getRho();
        return (1 + rho) / (1 - rho);
    }

    public String buildActualHeader() {
        return context.getString(R.string.header_actual, getZ(), Utilities.formatNumber(settings.getFreq()));
    }

    public String buildStartHeader() {
        return context.getString(R.string.header_start, settings.getGen().toString(), settings.getLoad().toString());
    }

    public String buildResultHeader() {
        return context.getString(R.string.header_result, getFinalImp().toString(), Utilities.formatNumber(getVswr()));
    }

    public String buildSweepHeader() {
        float freq = settings.getFreq(), halfSpan = settings.getSpan() / 2;
        return context.getString(R.string.header_sweep,
                Utilities.formatNumber(freq - halfSpan), getStartSweepImp().toString(),
                Utilities.formatNumber(freq), getFinalImp().toString(),
                Utilities.formatNumber(freq + halfSpan), getEndSweepImp().toString());
    }

    private RoomComponentDAO dao() {
        if (database == null) {
            database = Room.databaseBuilder(context, RoomComponentDatabase.class, "components")
                    .allowMainThreadQueries().build();
        }
        return database.roomComponentDao();
    }

    /**
     * Replaces what was stored with the list, one row a component in list order.
     */
    public void saveData() {
        RoomComponentDAO dao = dao();
        dao.deleteComponent(dao.loadAllComponents());
        RoomComponentEntity[] entities = new RoomComponentEntity[compList.size()];
        for (int i = 0; i < entities.length; i++) {
            Component c = compList.get(i);
            entities[i] = new RoomComponentEntity(0, c.getType(), c.getUnitsRange(),
                    (double) c.getValue(), (double) c.getValue2(), (double) c.getValue3());
        }
        dao.insertComponents(entities);
    }

    public void restoreData() {
        compList.clear();
        for (RoomComponentEntity entity : dao().loadAllComponents()) {
            Component component = new Component(context, entity.getType());
            component.setUnitsRange(entity.getRange());
            component.setValue(entity.getValue().floatValue());
            component.setValue2(entity.getValue2().floatValue());
            component.setValue3(entity.getValue3().floatValue());
            compList.add(component);
        }
    }
}
