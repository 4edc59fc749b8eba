package de.valmevel.wais4.gui.normcalculator;

import de.valmevel.tools.math.CDF;

/**
 * Rechnet einen z-Wert in alle Skalen des Normwertrechners um und trägt die Werte in das Panel
 * ein. Die inversen Methoden rechnen einen Skalenwert zuerst in einen z-Wert um.
 */
public class Compute {

	private final NormPanel panel;

	/**
	 * Verhindert den erneuten Eintritt, wenn setSlider über den Schieberegler wieder zWert aufruft.
	 */
	private boolean computing = false;

	/**
	 * Wird in einem Feld-Initialisierer des Panels erzeugt, bevor dessen Diagramme existieren;
	 * das Panel wird deshalb hier nur gemerkt.
	 */
	public Compute(NormPanel panel) {
		this.panel = panel;
	}

	/**
	 * Füllt alle Felder, Fadenkreuze, den Schieberegler und die Bewertung für den z-Wert z.
	 */
	public void zWert(double z) {
		// Reentrant calls are dropped, so the slider update does not recompute or loop.
		if (computing) {
			return;
		}
		computing = true;
		try {
			// Example z = 1: percentile rank about 84.13, index 13, T 60, IQ 115, standard score
			// 110.
			final double pr = CDF.cdf(z) * 100d;
			final double wp = 10d + 3d * z;
			final double t = 50d + 10d * z;
			final double iq = 100d + 15d * z;
			final double sw = 100d + 10d * z;

			panel.setZWert(z);
			panel.setIndexWert(wp);
			panel.setTWert(t);
			panel.setIQWert(iq);
			panel.setSWWert(sw);
			panel.setPRWert(pr);

			panel.setDomainhairValueZ(z, pr);
			panel.setDomainhairValueIndex(wp, pr);
			panel.setDomainhairValueT(t, pr);
			panel.setDomainhairValueIQ(iq, pr);
			panel.setDomainhairValueSW(sw, pr);

			panel.setSlider(z);
			panel.setInterpretation(z);
		} finally {
			// Reset in finally so an exception cannot block every later calculation.
			computing = false;
		}
	}

	/**
	 * Wertpunkte (m = 10, sd = 3).
	 */
	public void inverserIndexWert(double value) {
		// Example: index 13 gives z = 1.
		zWert((value - 10d) / 3d);
	}

	/**
	 * T-Wert (m = 50, sd = 10).
	 */
	public void inverserTWert(double value) {
		zWert((value - 50d) / 10d);
	}

	/**
	 * Index-Wert (m = 100, sd = 15).
	 */
	public void inverserIQWert(double value) {
		zWert((value - 100d) / 15d);
	}

	/**
	 * Standardwert (m = 100, sd = 10).
	 */
	public void inverserSWWert(double value) {
		zWert((value - 100d) / 10d);
	}

	/**
	 * Prozentrang (0 bis 100).
	 */
	public void inverserPRWert(double value) {
		// Percent is scaled to a probability before inverting.
		zWert(inverseCDF(value / 100d));
	}

	/**
	 * Inverse der Standardnormalverteilung durch Intervallhalbierung auf [-10, 10].
	 */
	private static double inverseCDF(double p) {
		// The result never leaves [-10, 10]: p of 0 or less converges to -10, p above 1 to 10.
		double low = -10d;
		double high = 10d;
		// 100 halvings shrink the width of 20 far below double precision.
		for (int i = 0; i < 100; i++) {
			final double mid = (low + high) / 2d;
			if (CDF.cdf(mid) < p) {
				low = mid;
			} else {
				high = mid;
			}
		}
		return (low + high) / 2d;
	}
}
