/*
 * Computes normalized impedances for a chain of components and maps them onto a Smith chart.
 * calculateFinalImpedance divides the base impedance by the line impedance, then passes it through
 * transform once per component in list order. transform handles lumped parts with val2imp plus a
 * series or shunt combine, and line sections with combineTx. The remaining methods do complex
 * arithmetic, convert to a reflection coefficient and produce chart coordinates. Several methods
 * return one of the shared fields, so their result changes on the next call.
 */
package bw.smith;

import android.graphics.Point;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class Utilities {

	/**
	 * Reusable result holders. A method that returns one of these returns the same object every
	 * time, so a caller holding it will see it overwritten.
	 */
	Complex
			finalResult = new Complex(0, 0),
			cumulative = new Complex(0, 0),
			intermediateResult = new Complex(0, 0),
			timesResult = new Complex(0, 0),
			plusResult = new Complex(0, 0),
			transformResult = new Complex(0, 0),
			val2impResult = new Complex(0, 0),
			numerator = new Complex(0, 0), denominator = new Complex(0, 0);
	Complex combineAnswer = new Complex(0, 0);
	Point pointy = new Point();

	/**
	 * Capacitance is taken in µF (×10^-6), inductance in mH (×10^-3) and resistance directly, and
	 * each result is divided by ImpLine. Example: 1 µF at freq 1000 with ImpLine 50 gives
	 * -1/(2π·1000·1e-6) = -159.15, which normalizes to -3.183j. An unknown type yields 0.
	 */
	public Complex val2imp(float value, int type, float freq, float ImpLine)
	{
		val2impResult.clear();
		switch (type) {
			case Component.CAP:
				val2impResult.setImag((float) (-1 / (2 * Math.PI * freq * value * Math.pow(10, -6)) / ImpLine));
				break;
			case Component.SH_CAP:
				val2impResult.setImag((float) (-1 / (2 * Math.PI * freq * value * Math.pow(10, -6)) / ImpLine));
				break;
			case Component.IND:
				val2impResult.setImag((float) (2 * Math.PI * freq * value * Math.pow(10, -3) / ImpLine));
				break;
			case Component.SH_IND:
				val2impResult.setImag((float) (2 * Math.PI * freq * value * Math.pow(10, -3) / ImpLine));
				break;
			case Component.RES:
				val2impResult.setReal(value / ImpLine);
				break;
			case Component.SH_RES:
				val2impResult.setReal(value / ImpLine);
				break;
			default:
				break;
		}
		return (val2impResult);
	}

	/**
	 * Reverses val2imp by multiplying back by ImpLine and converting to µF or mH. Example:
	 * imaginary part -3.183 at frequency 1000 with ImpLine 50 gives about 1.0. An unknown type
	 * returns 0.
	 */
	public float imp2val(Complex impedance, int type, float frequency, int ImpLine)
	{
		switch (type) {
			case Component.CAP:
				return (float) (1 / (2 * Math.PI * frequency * -impedance.getImag() * ImpLine)) * (float) Math.pow(10, 6);
			case Component.SH_CAP:
				return (float) (1 / (2 * Math.PI * frequency * -impedance.getImag() * ImpLine)) * (float) Math.pow(10, 6);
			case Component.IND:
				return (float) (impedance.getImag() * ImpLine / (2 * Math.PI * frequency)) * (float) Math.pow(10, 3);
			case Component.SH_IND:
				return (float) (impedance.getImag() * ImpLine / (2 * Math.PI * frequency)) * (float) Math.pow(10, 3);
			case Component.RES:
				return (impedance.getReal() * ImpLine);
			case Component.SH_RES:
				return (impedance.getReal() * ImpLine);
			default:
				return 0f;
		}
	}

	/**
	 * Series types add impedances and shunt types use product over sum. An unknown type returns
	 * the previous combineAnswer unchanged.
	 */
	public Complex combine(Complex imp1, Complex imp2, int type) {
		switch (type) {
			case Component.CAP:
				combineAnswer = (combineSeries(imp1, imp2));
				break;
			case Component.SH_CAP:
				combineAnswer = (combineShunt(imp1, imp2));
				break;
			case Component.IND:
				combineAnswer = (combineSeries(imp1, imp2));
				break;
			case Component.SH_IND:
				combineAnswer = (combineShunt(imp1, imp2));
				break;
			case Component.RES:
				combineAnswer = (combineSeries(imp1, imp2));
				break;
			case Component.SH_RES:
				combineAnswer = (combineShunt(imp1, imp2));
				break;
			default:
				break;
		}
		return combineAnswer;
	}

	public Complex combineSeries(Complex imp1, Complex imp2) {
		Complex tempComplex = new Complex(0, 0);
		tempComplex.setReal(imp1.getReal() + imp2.getReal());
		tempComplex.setImag(imp1.getImag() + imp2.getImag());
		return tempComplex;
	}

	/**
	 * Two normalized 1+0j loads in parallel give 1/2 = 0.5+0j. times and divide return fresh
	 * objects, so the result does not alias plusResult.
	 */
	public Complex combineShunt(Complex imp1, Complex imp2) {
		// product over sum
		intermediateResult = times(imp1, imp2);
		Complex tempComplex3 = plus(imp1, imp2);
		tempComplex3 = divide(intermediateResult, tempComplex3);
		return tempComplex3;
	}

	/**
	 * Computes Γ = (z−1)/(z+1) for a normalized z. For example, z = 1 gives 0 (the chart centre)
	 * and z = 3 gives 0.5.
	 */
	public Complex imp2ref(Complex imp) {
		numerator.set(imp.getReal() - 1f, imp.getImag());
		denominator.set(imp.getReal() + 1f, imp.getImag());

		return (divide(numerator, denominator));
	}


	public float findMag(Complex vectorDom) {
		return (float) Math.sqrt((Math.pow(vectorDom.getReal(), 2) + Math.pow(vectorDom.getImag(), 2)));
	}

	/**
	 * atan2 gives degrees in (−180, 180], and negative values are shifted into [0, 360). For
	 * example, −90 becomes 270.
	 */
	public float findAng(Complex vectorDom)

	{
		float result = (float) (Math.toDegrees(Math.atan2(vectorDom.getImag(), vectorDom.getReal())));
		if (result < 0) result = 360 + result;
		return result;
	}

	/**
	 * angle goes straight into Math.cos and Math.sin, which take radians, whereas findAng returns
	 * degrees.
	 */
	public Complex findRef(float magnitude, float angle) {
		Complex ref = new Complex(0, 0);

		ref.setReal((float) (magnitude * Math.cos(angle)));
		ref.setImag((float) (magnitude * Math.sin(angle)));
		return ref;
	}

	/**
	 * Scales Γ by the chart radius and truncates to int. Y is negated so that a positive imaginary
	 * part lands at a smaller y, which is upward on an Android canvas.
	 */
	public Point ref2coord(Complex ref, int smithRadius) {
		Point pointy = new Point((int) (ref.getReal() * (smithRadius)), (int) (-(ref.getImag() * smithRadius)));

		return (pointy);
	}

	public double ref2coordx(Complex ref, int smithRadius) {
		return (ref.getReal() * (smithRadius));
	}

	public double ref2coordy(Complex ref, int smithRadius) {
		return (-(ref.getImag() * smithRadius));
	}

	public Complex plus(Complex imp1, Complex imp2) {
		plusResult.setReal(imp1.getReal() + imp2.getReal());
		plusResult.setImag(imp1.getImag() + imp2.getImag());
		return plusResult;
	}

	public Complex divide(Complex imp1, Complex imp2) {
		return (times(imp1, reciprocal(imp2)));
	}

	/**
	 * Uses 1/(a+jb) = (a−jb)/(a²+b²). An input of 0+0j gives NaN parts, since the division is 0/0.
	 */
	public Complex reciprocal(Complex imp) {
		double scale = Math.pow(imp.getReal(), 2) + Math.pow(imp.getImag(), 2);
		return new Complex((float) (imp.getReal() / scale), (float) (-imp.getImag() / scale));
	}

	public Complex times(Complex imp1, Complex imp2) {
		float real = (imp1.getReal() * imp2.getReal()) - (imp1.getImag() * imp2.getImag());
		float imag = (imp1.getReal() * imp2.getImag()) + (imp1.getImag() * imp2.getReal());
		return new Complex(real, imag);
	}

	/**
	 * lineLeng is treated as degrees and fed through tan. lineImp is the section's characteristic
	 * impedance, and the ratio ImpLine/lineImp renormalizes the input to that line; since ImpLine
	 * is an int and lineImp a float, the division is done in float.
	 */
	public Complex combineTx(Complex imp, float lineLeng, float lineImp, int type,
							 int ImpLine)
	{
		Complex tempComplex1 = new Complex(0, 0);
		Complex tempComplex2 = new Complex(0, 0);
		Complex tempComplex3 = new Complex(0, 0);
		Complex tempComplex4 = new Complex(0, 0);
		Complex result = new Complex(0, 0);
		float tanLength = (float) Math.tan(Math.toRadians(lineLeng));

		// impedance rescaled to the line's own impedance
		tempComplex4.setReal(imp.getReal() * (ImpLine / lineImp));
		tempComplex4.setImag(imp.getImag() * (ImpLine / lineImp));

		switch (type) {
			case Component.TRL: {
				// series line: (z + j*t) / (1 - t*Im(z) + j*t*Re(z)), scaled back to the system impedance
				tempComplex1.setReal(tempComplex4.getReal());
				tempComplex1.setImag(tempComplex4.getImag() + tanLength);

				tempComplex2.setReal(-tempComplex4.getImag() * tanLength + 1);
				tempComplex2.setImag(tanLength * tempComplex4.getReal());

				result = divide(tempComplex1, tempComplex2);

				result.setReal(result.getReal() * (lineImp / ImpLine));
				result.setImag(result.getImag() * (lineImp / ImpLine));
				break;
			}
			// The stub impedance j·tan(length) is rescaled to the system impedance and placed in
			// parallel with the original imp.
			case Component.SH_S_TRL:
				tempComplex1.setImag(tanLength);
				tempComplex1.setImag(tempComplex1.getImag() * (lineImp / ImpLine));

				result = (combineShunt(imp, tempComplex1));
				break;
			case Component.SH_O_TRL:
				// A load of 1e6 stands in for an open end. Then (1e6 + jt)/(1 + j·1e6·t)
				// approaches −j/t, the open-stub input impedance.
				tempComplex2.setReal(1e6f);
				tempComplex2.setImag(tanLength);

				tempComplex3.setReal(1);
				tempComplex3.setImag(tanLength * 1e6f);

				tempComplex1 = (divide(tempComplex2, tempComplex3));

				tempComplex1.setReal(tempComplex1.getReal() * (lineImp / ImpLine));
				tempComplex1.setImag(tempComplex1.getImag() * (lineImp / ImpLine));
				result = (combineShunt(imp, tempComplex1));

				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * An empty list returns just the normalized base. For example, 100+0j with ImpLine 50 becomes
	 * 2+0j. cumulative is reassigned to whatever transform returns, so it may alias another shared
	 * field.
	 */
	public Complex calculateFinalImpedance(double freq, int ImpLine, Complex baseImpedance, LinkedList<Component> TheCompResults)
	{
		cumulative.set(baseImpedance.getReal() / ImpLine, baseImpedance.getImag() / ImpLine);
		for (int loopCounter = 0; loopCounter < (TheCompResults.size()); loopCounter++) {
			cumulative = transform(cumulative,
							       TheCompResults.get(loopCounter),
									(float) freq,
									ImpLine);
		}
		return cumulative;
	}

	public Complex transform(Complex imp, Component TheComponent,
							 float freq, int ImpLine)
	{
		// Line sections use value as the length and value2 as the line impedance, while lumped
		// parts use value only. The lumped cases fall through to default without any effect, and
		// an unknown type returns the previous transformResult.
		switch (TheComponent.getType()) {
			case Component.TRL:
			case Component.SH_S_TRL:
			case Component.SH_O_TRL:
				transformResult = (combineTx(imp,
								TheComponent.getValue(),
								TheComponent.getValue2(),
								TheComponent.getType(),
								ImpLine));
				break;
			case Component.CAP:
			case Component.SH_CAP:
			case Component.IND:
			case Component.SH_IND:
			case Component.RES:
			case Component.SH_RES:
				transformResult = (combine(imp,
									val2imp(TheComponent.getValue(),
									TheComponent.getType(),
									freq,
									ImpLine),
									TheComponent.getType()));
			default:
				break;

		}
		return transformResult;
	}

	/**
	 * Whole numbers print without decimals and all others with two. For example, 3.0 gives "3" and
	 * 2.5 gives "2.50".
	 */
	public static String formatNumber(float number) {
		if (number % 1 == 0) {
			DecimalFormat df = new DecimalFormat("0");
			return df.format(number);
		} else {
			DecimalFormat df = new DecimalFormat("0.00");
			return df.format(number);
		}
	}
}
