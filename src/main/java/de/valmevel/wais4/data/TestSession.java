/*
 * Holds one test session: test date, age, 23 raw scores, nine comment texts, six report flags,
 * tester and location, plus results that other code computes and stores here through setters
 * (index scales, scale, process and span differences, subtest discrepancies). Getters hand out the
 * internal arrays and objects themselves, so a caller that changes a returned array changes the
 * session. The mean helpers read sums from the index scales, so they give real values only after
 * those scales have been set. On deserialization, readObject rebuilds every computed field from a
 * fresh instance.
 */
package de.valmevel.wais4.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Fields marked transient are skipped by Java serialization. readObject gives them the initial
 * values below again, as a new session has them; only both IDs stay 0 instead of -1 until they
 * are set. Only testDay, age, modification, rawData, comments, the six flags, tester and location
 * are persisted.
 */
public class TestSession implements Serializable
	{
		/**
		 * Java serialization checks this value when reading, so changing it makes sessions written
		 * earlier fail to load with an InvalidClassException.
		 */
		private static final long serialVersionUID = -9136986014624843042L;
		
//		ID der Session und der Person
		private transient long testSessionID = -1;
		private transient long personID = -1;
		
		/**
		 * Eight scale pairs. getScaleDifference exposes them as nine entries with afiDifference
		 * inserted at position 6, while setScaleDifference writes back by the positions of this
		 * eight-entry array.
		 */
		private transient DifferenceValue[] diff = {
				new DifferenceValue("SV", "WLD"), 
				new DifferenceValue("SV", "AGD"),
				new DifferenceValue("SV", "VG"),
				new DifferenceValue("WLD", "AGD"),
				new DifferenceValue("WLD", "VG"),
				new DifferenceValue("AGD", "VG"),
				new DifferenceValue("Zahlen nachsprechen", "Rechnerisches Denken"),
				new DifferenceValue("Symbol-Suche", "Zahlen-Symbol-Test")				
				};
		
		/**
		 * Four pairs built from the subtest labels at TestLabel.SUBTEST indices 0, 15, 16 and 17.
		 */
		private transient DifferenceValue[] process = 
		{
				new DifferenceValue(TestLabel.SUBTEST[0], TestLabel.SUBTEST[15]),
				new DifferenceValue(TestLabel.SUBTEST[15], TestLabel.SUBTEST[16]),
				new DifferenceValue(TestLabel.SUBTEST[15], TestLabel.SUBTEST[17]),
				new DifferenceValue(TestLabel.SUBTEST[16], TestLabel.SUBTEST[17])
		};
		
		/**
		 * Three empty entries; setLongestSpanDifference replaces them by index 0 to 2.
		 */
		private transient DifferenceValue[] longestSpanDifference =
		{
			new DifferenceValue(),
			new DifferenceValue(),
			new DifferenceValue()
		};
		
		/**
		 * Ten empty entries; setDisc replaces the whole array, so its length then comes from the
		 * caller.
		 */
		private transient DiscrepanceValue[] disc = {
				new DiscrepanceValue(), 
				new DiscrepanceValue(),
				new DiscrepanceValue(),
				new DiscrepanceValue(),
				new DiscrepanceValue(),
				new DiscrepanceValue(),
				new DiscrepanceValue(),
				new DiscrepanceValue(),
				new DiscrepanceValue(),
				new DiscrepanceValue()
				};
		
		/**
		 * Printed by getTestDayLabel in the order index 2, 1, 0; each -1 means not yet set.
		 */
		private int[] testDay = { -1, -1, -1 };		
		/**
		 * Only indexes 0 and 1 are read by getAgeLabel; each -1 means not yet set.
		 */
		private int[] age = { -1, -1, -1 };
		
		private transient String remarks = "";
		
		private long modification = 0;
		
		/**
		 * Fixed at 23 entries: setRawData(int[]) rejects arrays of any other length, so this
		 * length holds for any session built through the setters.
		 */
		private int[] rawData = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		/**
		 * Same 23-entry layout and length rule as rawData, kept by setIndexData(int[]).
		 */
		private transient int[] indexData = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		/**
		 * Nine entries; hasComments and isComment call length() on each, so every entry must be
		 * non-null.
		 */
		private String[] comments = {"", "", "", "", "", "", "", "", ""};

		private boolean confidence = false;
		private boolean comparison1 = false;
		private boolean comparison2 = false;
		private boolean significance1 = false;
		private boolean significance2 = false;
		private boolean significance3 = false;
		
		private String tester = "";
		private String location = "";
		
		/**
		 * Five scales: getMeanSVTestValues reads index 0, getMeanWLDValues index 1 and
		 * getMeanCoreTestValues index 4.
		 */
		private transient IndexValue[] indexScale = { 
				new IndexValue(), 
				new IndexValue(), 
				new IndexValue(),
				new IndexValue(), 
				new IndexValue() 
				};
		
		/**
		 * Returned by getIndexScale for any index past the end of indexScale.
		 */
		private transient IndexValue AFI = new IndexValue();
		
		private transient DifferenceValue afiDifference = new DifferenceValue();
		/**
		 * Six flags, all false until set; the index is not checked.
		 */
		private transient boolean[] interpolatedScale = new boolean[6];

		/**
		 * Java does not run the field initializers of this class when it deserializes, so without
		 * these copies every transient array and object would be null and calls such as
		 * getScaleDifference would throw a NullPointerException.
		 */
		private void readObject (final ObjectInputStream in) throws IOException, ClassNotFoundException
			{
				// Must run first, because it fills the persisted fields; the fresh instance only
				// supplies the transient ones.
				in.defaultReadObject();
				final TestSession initial = new TestSession();
				diff = initial.diff;
				process = initial.process;
				longestSpanDifference = initial.longestSpanDifference;
				disc = initial.disc;
				remarks = initial.remarks;
				indexData = initial.indexData;
				indexScale = initial.indexScale;
				AFI = initial.AFI;
				afiDifference = initial.afiDifference;
				interpolatedScale = initial.interpolatedScale;
			}

		public int[] getAge ()
		{
			return this.age;
		}
		
		public String getAgeLabel ()
		{
			// The singular form appears only for exactly one month, so {34, 1, -1} gives "34
			// Jahre, 1 Monat" and {34, 0, -1} gives "34 Jahre, 0 Monate".
			if (age[1] == 1)
				{
					return age[0] + " Jahre, " + age[1] + " Monat";
				}
			else 
				{
					return age[0] + " Jahre, " + age[1] + " Monate";
				}
		}
		
		public int getAge (int index)
		{
			return this.age[index];
		}

		/**
		 * Stores the caller's array as given, with no length check; getAgeLabel needs at least two
		 * entries.
		 */
		public void setAge(int[] age)
			{
				this.age = age;
			}
		
		public int[] getTestDay()
			{
				return testDay;
			}
		
		public int getTestDay (int index)
			{
				return this.testDay[index];
			}

		public void setTestDay (int[] testDay)
			{
				this.testDay = testDay;
			}
		
		public String getTestDayLabel ()
			{
				// For {9, 7, 4} this gives "4.7.9".
				return testDay[2] + "." + testDay[1] + "." + testDay[0];
			}

		public void setModification (final long modification)
			{
				this.modification = modification;
			}
		
		public long getModification ()
			{
				return this.modification;
			}
		
		public long getTestSessionID()
			{
				return testSessionID;
			}

		public void setTestSessionID(final long testSessionID)
			{
				this.testSessionID = testSessionID;
			}

		public long getPersonID ()
			{
				return personID;
			}

		public void setPersonID (final long personID)
			{
				this.personID = personID;
			}

		/**
		 * Wrong-length input is ignored without any error, and a matching array is kept by
		 * reference, not copied; null input throws a NullPointerException.
		 */
		public void setRawData (final int[] rawData)
			{
//				Rohwerte überschreiben
				if (rawData.length != this.rawData.length) return;
				this.rawData = rawData;
			}

		public void setRawData (final int index, final int rawData)
			{				
				// An index outside 0 to 22 is ignored without any error, unlike getRawData(int),
				// which throws.
				if (index < 0 || index > this.rawData.length - 1) return;
				this.rawData[index] = rawData;
			}

		public int[] getRawData()
			{
				return this.rawData;
			}

		public int getRawData (final int index)
			{
				return this.rawData[index];
			}

		public void setIndexData (final int[] indexData)
			{
				if (indexData.length != this.indexData.length) return;
//				Indexwerte überschreiben
				this.indexData = indexData;
			}
		
		public void setIndexData (final int index, final int indexData)
			{				
				if (index < 0 || index > this.indexData.length - 1) return;
//				Indexwert überschreiben
				this.indexData[index] = indexData;
			}

		public int[] getIndexData()
		{
			return this.indexData;
		}
	
		public int getIndexData (final int index)
		{
			return this.indexData[index];
		}


		/**
		 * Replaces the array reference, so unlike the Object[] version it accepts any length.
		 */
		public void setComments (final String[] comments)
			{
				this.comments = comments;
			}

		/**
		 * Copies into the existing nine-entry array: a non-String element throws a
		 * ClassCastException and more than nine elements throw an ArrayIndexOutOfBoundsException.
		 */
		public void setComments (final Object[] comments)
		{
			for (int i = 0; i < comments.length; i++)
				{
					this.comments[i] = (String)comments[i];
				}
		}
		
		public String[] getComments ()
			{
				return comments;
			}
		
		public String getComment (final int i)
			{
				return comments[i];
			}
		
		/**
		 * True as soon as one entry is non-empty; isComment computes the same result.
		 */
		public boolean hasComments ()
			{
				for (int i = 0; i < this.comments.length; i++)
					{
						if (this.comments[i].length() > 0) return true;
					}
				return false;
			}
		
		public void setTester (final String tester)
		{
			this.tester = tester;
		}
	
		public String getTester ()
		{
			return tester;
		}
		
		public void setIndexScale (final IndexValue[] indexScale)
			{
				this.indexScale = indexScale;				
			}

		public void setIndexScale (final int index, final IndexValue indexValue)
			{				
				if (index < 0 || index > this.indexScale.length - 1) return;
				this.indexScale[index] = indexValue;
			}

		/**
		 * Replaces null slots, which setIndexScale(int, IndexValue) can create, with empty values,
		 * so callers of this method never see null.
		 */
		public IndexValue[] getIndexScale ()
			{
				for (int i = 0; i < this.indexScale.length; i++)
					{
						if (this.indexScale[i] == null)
							{
								this.indexScale[i] = new IndexValue();
							}
					}
				return indexScale;
			}
		
		public IndexValue getIndexScale (final int index)
			{
				// With five scales, index 5 or higher returns AFI, while a negative index throws.
				if (index < this.indexScale.length) return this.indexScale[index];
				return this.AFI;
			}
		
		public String getRemarks ()
			{
				return this.remarks;
			}
		
		public void addRemarks (final String remarks)
			{
				// Each call adds a line break, so adding "a" and then "b" to "" gives "a\nb\n".
				this.remarks += remarks + "\n";
			}
		
		public void setRemarks (final String remarks)
			{
				this.remarks = remarks;
			}

		public boolean isSignificance1 ()
			{
				return significance1;
			}

		public void setSignificance1 (final boolean significance1)
			{
				this.significance1 = significance1;
			}

		public boolean isSignificance2 ()
			{
				return significance2;
			}

		public void setSignificance2 (final boolean significance2)
			{
				this.significance2 = significance2;
			}
		
		public boolean isSignificance3 ()
		{
			return significance3;
		}

		public void setSignificance3 (final boolean significance3)
		{
			this.significance3 = significance3;
		}
		
		public String getLocation ()
			{
				return location;
			}

		public void setLocation (final String location)
			{
				this.location = location;
			}

		public boolean isComment ()
			{
				for (int i = 0; i < this.comments.length; i++)
					{
						if (this.comments[i].length() > 0) return true;
					}
				return false;
			}

		public boolean isConfidence ()
			{
				return confidence;
			}
		
		public boolean isComparison1 ()
			{
				return comparison1;
			}
		
		public boolean isComparison2 ()
			{
				return comparison2;
			}

		public void setConfidence (final boolean confidence)
			{
				this.confidence = confidence;
			}
		
		public void setComparison1 (final boolean comparison1)
			{
				this.comparison1 = comparison1;
			}
		
		public void setComparison2 (final boolean comparison2)
			{
				this.comparison2 = comparison2;
			}

		public DifferenceValue[] getScaleDifference ()
			{
				// Builds a new array on each call, but its elements are the stored objects
				// themselves.
				return new DifferenceValue[] { diff[0], diff[1], diff[2], diff[3], diff[4], diff[5], afiDifference, diff[6], diff[7] };
			}
		
		public DiscrepanceValue[] getDiscSubTest ()
			{
				return disc;
			}

		public void setDisc (final DiscrepanceValue[] disc)
			{
				this.disc = disc;
			}

		public int[] getStrengthSum ()
			{
				return new int[] {-1,-1,-1};
			}
		
		public float[] getStrengthMean ()
			{
				return new float[] {-1, -1, -1};
			}
		
		public DifferenceValue[] getProcessDifference ()
			{
				return process;
			}		
		
		public boolean getInterpolatedScale (final int index)
			{
				return this.interpolatedScale[index];
			}
		
		public void setInterpolatedScale (final boolean interpolatedScale, final int index)
			{
				this.interpolatedScale[index] = interpolatedScale;
			}
		
		public IndexValue getAFI ()
			{
				return this.AFI;
			}

		public void setAFI (final IndexValue aFI)
			{
				this.AFI = aFI;
			}

		/**
		 * Positions map straight onto diff, so an array in the nine-entry getScaleDifference
		 * layout would put afiDifference into diff[6]; null entries keep the current value, and
		 * input shorter than eight throws.
		 */
		public void setScaleDifference (final DifferenceValue[] scaleDifference)
			{
				for (int i = 0; i < this.diff.length; i++)
					{
						if (scaleDifference[i] != null) 
							{
								diff[i] = scaleDifference[i];
							}
					}
			}
		
//		Hilfsroutinen zum Erhalt von Summe und Mittelwert der Skalen
		public double[] getMeanCoreTestValues ()
			{
				// A sum of 100 gives {100.0, 10.0}; a sum of zero or less gives {-1, -1}.
				if (this.indexScale[4].getSumm() > 0)
					return new double[] {this.indexScale[4].getSumm(), this.indexScale[4].getSumm() / 10.0};
				else
					return new double[] {-1, -1};
			}

		public double[] getMeanWLDValues ()
			{
				// A sum of 30 gives {30.0, 10.0}; a sum of zero or less gives {-1, -1}.
				if (this.indexScale[1].getSumm() > 0)
					return new double[] {this.indexScale[1].getSumm(), this.indexScale[1].getSumm() / 3.0};
				else
					return new double[] {-1, -1};
			}
		
		public double[] getMeanSVTestValues ()
			{
				if (this.indexScale[0].getSumm() > 0)
					return new double[] {this.indexScale[0].getSumm(), this.indexScale[0].getSumm() / 3.0};
				else
					return new double[] {-1, -1};
			}
		
		public void setProcessDifference (final DifferenceValue[] processDifference)
		{
			this.process = processDifference;		
		}
		
		public DifferenceValue[] getLongestSpanDifference ()
		{
			return this.longestSpanDifference;
		}
		
		/**
		 * The index is not checked; only 0 to 2 fit the three-entry array.
		 */
		public void setLongestSpanDifference (final DifferenceValue longestSpanDifference, final int index)
		{
			this.longestSpanDifference[index] = longestSpanDifference;
		}

		public DifferenceValue getAfiDifference ()
			{
				return afiDifference;
			}

		public void setAfiDifference (final DifferenceValue afiDifference)
			{
				this.afiDifference = afiDifference;
			}
	}
