/*
 * Holds one row of an index norm table: the metric sum, the resulting index score, a modifier, a
 * percent value, and the lower and upper bounds of two confidence intervals. Fields start at -1
 * (the modifier at 0), so a value that no table row filled stays recognisable. Being Serializable
 * lets arrays of maps holding these rows be written to a file and read back.
 */
package de.valmevel.wais4.data;

import java.io.Serializable;

public class IndexValue implements Serializable {
	/**
	 * The fixed serialVersionUID keeps already serialized tables readable after recompiling;
	 * changing it makes reading them fail.
	 */
	private static final long serialVersionUID = 6517857886503766292L;

	private int summ = -1;

	private int index = -1;

	private int modificator = 0;

	private int confidenceMin90 = -1;

	private int confidenceMax90 = -1;

	private int confidenceMin95 = -1;

	private int confidenceMax95 = -1;

	private float percentValue = -1;

	/**
	 * Leaves modificator at 0 and percentValue at -1.
	 */
	public IndexValue(int summ, int index, int confidenceMin90,
			int confidenceMax90, int confidenceMin95, int confidenceMax95) {
		this.summ = summ;
		this.index = index;
		this.confidenceMin90 = confidenceMin90;
		this.confidenceMax90 = confidenceMax90;
		this.confidenceMin95 = confidenceMin95;
		this.confidenceMax95 = confidenceMax95;
	}

	public IndexValue(int summ, int index, int modificator, float percentValue,
			int confidenceMin90, int confidenceMax90, int confidenceMin95,
			int confidenceMax95) {
		this.summ = summ;
		this.index = index;
		this.modificator = modificator;
		this.percentValue = percentValue;
		this.confidenceMin90 = confidenceMin90;
		this.confidenceMax90 = confidenceMax90;
		this.confidenceMin95 = confidenceMin95;
		this.confidenceMax95 = confidenceMax95;
	}

	/**
	 * Leaves every field at its default, so a caller can fill in only the sum, as the empty
	 * fallback value in the index lookup does.
	 */
	public IndexValue() {

	}

	public IndexValue(int summ) {
		this.summ = summ;
	}

	public void setConfidenceMax90(int confidenceMax) {
		confidenceMax90 = confidenceMax;
	}

	public void setConfidenceMin90(int confidenceMin) {
		confidenceMin90 = confidenceMin;
	}

	public void setConfidenceMax95(int confidenceMax) {
		confidenceMax95 = confidenceMax;
	}

	public void setConfidenceMin95(int confidenceMin) {
		confidenceMin95 = confidenceMin;
	}

	/**
	 * Level 0 selects the 90 bound and level 1 the 95 bound; any other level gives -1, e.g.
	 * getConfidenceMin(2) returns -1.
	 */
	public int getConfidenceMin(int level) {
		if (level == 0)
			return confidenceMin90;
		else if (level == 1)
			return confidenceMin95;
		else
			return -1;
	}

	/**
	 * Uses the same level mapping as getConfidenceMin, applied to the upper bounds.
	 */
	public int getConfidenceMax(int level) {
		if (level == 0)
			return confidenceMax90;
		else if (level == 1)
			return confidenceMax95;
		else
			return -1;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public float getPercentValue() {
		return percentValue;
	}

	public void setPercentValue(float percentValue) {
		this.percentValue = percentValue;
	}

	public int getSumm() {
		return summ;
	}

	public void setSumm(int summ) {
		this.summ = summ;
	}

	public int getModificator() {
		return modificator;
	}

	public void setModificator(int modificator) {
		this.modificator = modificator;
	}
}
