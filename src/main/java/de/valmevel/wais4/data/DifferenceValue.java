/*
 * Holds one comparison between two scales: their names, the two scores, the critical value and the
 * base rate, with -1 marking any number that has not been set. The difference and the significance
 * results are computed from these fields each time they are asked for.
 */
package de.valmevel.wais4.data;

public class DifferenceValue {
	
	private String scale1="";
	private String scale2="";
	private int value1=-1;
	private int value2=-1;
	private float criticalValue=-1;
	private float baserate=-1;

	public DifferenceValue() {
		
	}
	
	public DifferenceValue(String scale1, String scale2) {
		this.scale1=scale1;
		this.scale2=scale2;
	}	
	
	public DifferenceValue(String scale1, String scale2, int value1,int value2,float criticalValue, float baserate) {
		this.scale1=scale1;
		this.scale2=scale2;
		this.value1=value1;
		this.value2=value2;
		this.criticalValue=criticalValue;
		this.baserate=baserate;
	}
	
	public DifferenceValue(String scale1, String scale2, int value1,int value2,float criticalValue) {
		this.scale1=scale1;
		this.scale2=scale2;
		this.value1=value1;
		this.value2=value2;
		this.criticalValue=criticalValue;		
	}	

	public String getScale1() {
		return scale1;
	}

	public void setScale1(String scale1) {
		this.scale1 = scale1;
	}

	public String getScale2() {
		return scale2;
	}

	public void setScale2(String scale2) {
		this.scale2 = scale2;
	}

	public int getValue1() {
		return value1;
	}

	public void setValue1(int value1) {
		this.value1 = value1;
	}

	public int getValue2() {
		return value2;
	}

	public void setValue2(int value2) {
		this.value2 = value2;
	}

	public float getCriticalValue() {
		return criticalValue;
	}

	public void setCriticalValue(float criticalValue) {
		this.criticalValue = criticalValue;
	}

	public float getBaserate() {
		return baserate;
	}

	public void setBaserate(float baserate) {
		this.baserate = baserate;
	}
	
	/**
	 * Returns -1 whenever either score is still unset; otherwise it returns value1 minus value2.
	 */
	public int getDifference() {
		if(value1==-1 || value2==-1) {
			return -1;
		}
		return value1 - value2;
	}
	
	public boolean isSignificant() {
		// The test is strictly greater. Example: scores 105 and 95 against a critical value of 9.5
		// give 10 > 9.5, so the result is significant.
		if(Math.abs(getDifference()) > criticalValue) {
			return true;
		}
		return false;
	}
	
	public String significanceText() {
		// A negative critical value, such as the default -1, yields an empty text before
		// isSignificant is consulted. Otherwise the result is the German "Ja" or "Nein".
		if(criticalValue < 0) {
			return "";
		} else {
			if(isSignificant()) {
				return "Ja";
			} else {
				return "Nein";
			}
		}
	}
}
