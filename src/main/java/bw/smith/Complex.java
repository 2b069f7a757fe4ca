package bw.smith;

/**
 * A complex number with float parts, used for impedances and reflection coefficients.
 */
public class Complex {

    private float real;
    private float imag;

    public Complex(float real, float imag) {
        this.real = real;
        this.imag = imag;
    }

    public float getReal() {
        return real;
    }

    public void setReal(float real) {
        this.real = real;
    }

    public float getImag() {
        return imag;
    }

    public void setImag(float imag) {
        this.imag = imag;
    }

    public void set(float real, float imag) {
        this.real = real;
        this.imag = imag;
    }

    public void clear() {
        set(0, 0);
    }

    /**
     * For example "50 + j12.50" or "25 - j3"; the caller adds the units.
     */
    @Override
    public String toString() {
        String sign = imag < 0 ? " - j" : " + j";
        return Utilities.formatNumber(real) + sign + Utilities.formatNumber(Math.abs(imag));
    }
}
