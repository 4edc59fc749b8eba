package de.valmevel.test.data;

import de.valmevel.tools.math.CDF;

/**
 * This class represents an index value, i.e. an intellectual quotient value or
 * any other statistical quotient.<br>
 * This class also maintains the data needed to calculate this index including
 * the (raw) summed up value, the 90 and 95 percent confidence intervals of the
 * index value, and a modification value characterizing the data.
 * 
 * 
 * 
 */
public class IndexValue
{
  /**
   * The (uncorrected) test sum value.
   */
  private int summ = -1;
  /**
   * The calculated index value based on the {@link #summ} given.
   */
  private int index = -1;
  /**
   * The percent value based on the {@link #index} given, i.e. the percentile
   * of the index value in the normal distribution.
   */
  private float percentValue = -1;

  /**
   * The lower index value of the 90 percent confidence interval.
   */
  private int confidenceMin90 = -1;

  /**
   * The higher index value of the 90 percent confidence interval.
   */
  private int confidenceMax90 = -1;

  /**
   * The lower index value of the 95 percent confidence interval.
   */
  private int confidenceMin95 = -1;

  /**
   * The higher index value of the 95 percent confidence interval.
   */
  private int confidenceMax95 = -1;

  /**
   * Any modification value to the test sums.
   */
  private int modificator = 0;

  /**
   * Construct the index value object. The value has been calculated before
   * calling this constructor, otherwise use another constructor.
   * 
   * @param summ
   *          The test sum contributing to the calculated index.
   * @param index
   *          The calculated index value using the test sum and a norm.
   * @param confidenceMin90
   *          The lower bound of the 90% confidence interval.
   * @param confidenceMax90
   *          The upper bound of the 90% confidence interval.
   * @param confidenceMin95
   *          The lower bound of the 95% confidence interval.
   * @param confidenceMax95
   *          The upper bound of the 95% confidence interval.
   */
  public IndexValue(int summ, int index, int confidenceMin90,
    int confidenceMax90, int confidenceMin95, int confidenceMax95)
  {
    this.summ = summ;
    // The percent value is derived only in this constructor; setIndex does not recompute it, so
    // callers of the other constructors must call setPercentValue themselves or keep the initial
    // -1.
    this.index = index;
    // The percent value is calculated from the index value
    double z = (index - 100.0) / 15.0;
    // Maps the index onto a normal distribution with mean 100 and standard deviation 15, so an
    // index of 115 gives z = 1.0 and a percent value of about 84.1; an index of 100 gives exactly
    // 50. This assumes CDF.cdf is the standard normal distribution function.
    this.percentValue = (float) (100.0 * CDF.cdf(z));

    this.confidenceMin90 = confidenceMin90;
    this.confidenceMax90 = confidenceMax90;
    this.confidenceMin95 = confidenceMin95;
    this.confidenceMax95 = confidenceMax95;
  }

  /**
   * Construct the index value object. The values will be set later by
   * calling {@link #setIndex(int)}, etc. The confidence values are set using
   * {@link #setConfidenceMin90(int)}, {@link #setConfidenceMax90(int)},
   * {@link #setConfidenceMin95(int)} and {@link #setConfidenceMax95(int)}.
   * 
   */
  public IndexValue()
  {
  }

  /**
   * Construct the index value object. The values will be set later by
   * calling {@link #setIndex(int)}, etc. The confidence values are set using
   * {@link #setConfidenceMin90(int)}, {@link #setConfidenceMax90(int)},
   * {@link #setConfidenceMin95(int)} and {@link #setConfidenceMax95(int)}.
   * 
   * @param summ
   *          The test sum.
   */
  public IndexValue(int summ)
  {
    // All other fields keep their initial -1 (and modificator 0) until their setters are called,
    // so -1 is the marker for a value not yet set.
    this.summ = summ;
  }

  /**
   * Sets the maximum value of the 90% confidence interval.
   * 
   * @param confidenceMax
   *          The upper bound confidence value.
   */
  public void setConfidenceMax90(int confidenceMax)
  {
    confidenceMax90 = confidenceMax;
  }

  /**
   * Sets the minimum value of the 90% confidence interval.
   * 
   * @param confidenceMin
   *          The lower bound confidence value.
   */
  public void setConfidenceMin90(int confidenceMin)
  {
    this.confidenceMin90 = confidenceMin;
  }

  /**
   * Sets the maximum value of the 95% confidence interval.
   * 
   * @param confidenceMax
   *          The upper bound confidence value.
   */
  public void setConfidenceMax95(int confidenceMax)
  {
    confidenceMax95 = confidenceMax;
  }

  /**
   * Sets the minimum value of the 95% confidence interval.
   * 
   * @param confidenceMin
   *          The lower bound confidence value.
   */
  public void setConfidenceMin95(int confidenceMin)
  {
    this.confidenceMin95 = confidenceMin;
  }

  /**
   * Returns the lower bound of the confidence interval for the test result.
   * 
   * @param level
   *          The confidence level desired, Possible values:
   *          <ul>
   *          <li>
   *          <code>0</code>: 90 percent confidence interval</li>
   *          <li>
   *          <code>1</code>: 95 percent confidence interval</li>
   *          </ul>
   * @return The minimum confidence value of the test result.
   */
  public int getConfidenceMin(int level)
  {
    // Only 0 (90 percent) and 1 (95 percent) are accepted; any other level returns -1, which is
    // the same value as an interval bound that was never set.
    if (level == 0)
      return confidenceMin90;
    if (level == 1)
      return confidenceMin95;
    return -1;
  }

  /**
   * Returns the upper bound of the confidence interval for the test result.
   * 
   * @param level
   *          The confidence level desired, Possible values:
   *          <ul>
   *          <li>
   *          <code>0</code>: 90 percent confidence interval</li>
   *          <li>
   *          <code>1</code>: 95 percent confidence interval</li>
   *          </ul>
   * @return The maximum confidence value of the test result.
   */
  public int getConfidenceMax(int level)
  {
    // Same level rule as getConfidenceMin: 0 is 90 percent, 1 is 95 percent, anything else gives
    // -1.
    if (level == 0)
      return confidenceMax90;
    if (level == 1)
      return confidenceMax95;
    return -1;
  }

  /**
   * Returns the index value of the test result.
   * 
   * @return The index value of the test result.
   */
  public int getIndex()
  {
    return index;
  }

  /**
   * Sets the index value of the index value calculation. Typically, this is the
   * IQ value following the normal distribution with a mean of 100 and a
   * standard deviation of 15.
   * 
   * @param index
   *          The IQ or other index.
   */
  public void setIndex(int index)
  {
    // Changing the index here leaves percentValue unchanged, so the two can disagree afterwards.
    this.index = index;
  }

  /**
   * Returns the percent value of the test result.
   * 
   * @return The percent value of the test result.
   */
  public float getPercentValue()
  {
    return percentValue;
  }

  /**
   * Any value is stored as given; it is not checked against the index.
   */
  public void setPercentValue(float percentValue)
  {
    this.percentValue = percentValue;
  }

  /**
   * Returns the test summ value (the total test result).
   * 
   * @return The test sum of the test result.
   */
  public int getSumm()
  {
    return summ;
  }

  public void setSumm(int summ)
  {
    this.summ = summ;
  }

  public int getModificator()
  {
    return modificator;
  }

  public void setModificator(int modificator)
  {
    this.modificator = modificator;
  }
}
