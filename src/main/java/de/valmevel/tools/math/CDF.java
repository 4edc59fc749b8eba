package de.valmevel.tools.math;

/**
 * Verteilungsfunktion der Standardnormalverteilung.
 */
public class CDF {

	/**
	 * Standardnormalverteilung Phi(x), berechnet mit der Reihe Phi(x) = 1/2 + phi(x) * (x + x^3/3 +
	 * x^5/(3*5) + ...); der Summand ln(sqrt(2*pi)) steckt in der Konstanten.
	 */
	public static double cdf(double x) {
		// Outside [-37, 37] the result is returned as 0 or 1 without summing the series.
		if (x < -37d) {
			return 0d;
		}
		if (x > 37d) {
			return 1d;
		}
		double sum = x;
		double term = x;
		double x2 = x * x;
		// Stops once the next term no longer changes the sum in double precision. For x = 0 the
		// loop never runs and the result is 0.5.
		for (int i = 3; sum + term != sum; i += 2) {
			term = term * x2 / i;
			sum += term;
		}
		return 0.5d + sum * Math.exp(-0.5d * x2 - 0.91893853320467274178d);
	}
}
