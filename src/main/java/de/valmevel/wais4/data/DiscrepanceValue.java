package de.valmevel.wais4.data;

/**
 * Abweichung eines Untertestwerts vom Mittelwert seiner Skala. Nicht gesetzte Felder behalten ihre
 * Vorgabewerte: -1 für Wert und Mittelwert, negativ unendlich für Abweichung und kritischen Wert.
 */
public class DiscrepanceValue {

	private String label1 = "";
	/**
	 * -1 and negative infinity mark unset values; any real deviation or critical value compares
	 * greater than the default.
	 */
	private int value1 = -1;
	private float scaleMean = -1;
	private float deviation = Float.NEGATIVE_INFINITY;
	private float criticalValue = Float.NEGATIVE_INFINITY;
	/**
	 * Empty until setResult is called, never null unless set to null.
	 */
	private String result = "";

	public String getLabel1() {
		return label1;
	}

	public void setLabel1(String label1) {
		this.label1 = label1;
	}

	public int getValue1() {
		return value1;
	}

	public void setValue1(int value1) {
		this.value1 = value1;
	}

	public float getScaleMean() {
		return scaleMean;
	}

	public void setScaleMean(float scaleMean) {
		this.scaleMean = scaleMean;
	}

	public float getDeviation() {
		return deviation;
	}

	public void setDeviation(float deviation) {
		this.deviation = deviation;
	}

	public float getCriticalValue() {
		return criticalValue;
	}

	public void setCriticalValue(float criticalValue) {
		this.criticalValue = criticalValue;
	}

	/**
	 * Basisrate der Abweichung als Text.
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
