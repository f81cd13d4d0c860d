package chart.indicator;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class TechnicalIndicators {
	
	public static double tolerance = 0.001;
	
	/**
	 * @param a double
	 * @param b double
	 * @return the larger of the two, within the current tolerance
	 */
	private static double approxMax(double a, double b)
	{
		// Returns b unless a exceeds b by at least the tolerance, so near-equal values resolve to
		// b.
		return (a - b < updateTolerance(a,b)) ? b : a;
	}
	
	/**
	 * @param a double
	 * @param b double
	 * @param c double
	 * @return the largest of the three doubles a, b and c, within the current tolerance
	 */
	private static double approxMaxOfThree(double a, double b, double c)
	{
		// The first comparison picks the larger of a and b within tolerance, which is then
		// compared with c.
		return (a - b < updateTolerance(a,b)) ? approxMax(b,c) : approxMax(a,c);
	}
	
	/**
	 * @param a double
	 * @param b double
	 * @return the smaller of the two, within the current tolerance
	 */
	private static double approxMin(double a, double b)
	{
		// Returns a unless a exceeds b by more than the tolerance, so near-equal values resolve to
		// a.
		return (a - b > updateTolerance(a,b)) ? b : a;
	}
	
	/**
	 * @param a double
	 * @param b double
	 * @param c double
	 * @return the smallest of the three doubles a, b and c, within the current tolerance
	 */
	private static double approxMinOfThree(double a, double b, double c)
	{
		return (a - b > updateTolerance(a,b)) ? approxMin(b,c) : approxMin(a,c);
	}
	
	/**
	 * compute and chart the exponential moving average for a given
	 * set of data.
	 * 
	 * @param data the data for which the average is calculated
	 * @param output the double array to contain the output
	 * @param size the number of elements in the data set to process
	 * @param startIndex starting index for processing
	 * @param numPeriods the number of periods for calculating
	 * @return true on successful processing, false otherwise
	 */
	public static boolean exponentialMovingAverage
	(
		Double[] data,
		Double[] output,
		int size,
		int startIndex,
		int numPeriods
	)
	{
		if ((data.length <= 0) || (output.length <= 0))
		
			return false;
			
		if (size <= 0)
		
			return false;
			
		if (startIndex < 0)
		
			return false;
			
		if ((size - startIndex) <= 0)
		
			return false;
		
		// calculate muliplier
		double mult = (2.0 / (1 + numPeriods)) / 1.0f;
		
		// seed the average with the first value
		output[startIndex] = data[startIndex];
		
		double eMult = output[startIndex];
		
		for (int i = startIndex + 1; i < size; i ++)
		{
			// Each step moves the average by mult of the gap to the new value, e.g. average 10,
			// value 15, mult 0.2 gives 11. A null data element here throws on unboxing.
			eMult += (data[i] - eMult) * mult;
			output[i] = eMult;
		}
			
		return true;
	}
	
	/**
	 * @param data The Double Array to be calculated
	 * @param output The Double Array of Simple Moving Average
	 * @param size The size of the input
	 * @param startIndex The start index
	 * @param numPeriods The number of period (to be set by users)
	 * @return Bolean summarizing if successful or not
	 */
	public static boolean simpleMovingAverage
	(
		Double[] data,
		Double[] output,
		int size,
		int startIndex,
		int numPeriods
	)
	{
		if (size < numPeriods)
		
			return false;
			
		if (startIndex < 0)
		
			return false;
			
		if ((size - startIndex) < numPeriods)
		
			return false;
			
		double total = 0.0f,
			   avg = 0.0f;
		
		// set current position and base position
		int i = startIndex;
		// The first window covers startIndex..startIndex+numPeriods-1 and its average is stored at
		// that last index; earlier output slots stay null.
		int cur = i + numPeriods;
		int base = cur - 1;
		
		// start processing
		for (; i < cur; i ++)
		{
			if (data[i] == null)
			
				return false;
			
			total += data[i].doubleValue();
		}
		
		avg = total / (double) numPeriods / 1.0f;

		output[base] = avg;
		
		int offset = numPeriods - 1;
		
		// Slides the window one tick at a time: drop the oldest value, add the newest, while a
		// full window still fits before size.
		for (i = startIndex + 1; (size - 1 - i) >= offset; i ++)
		{
			if (data[i - 1] == null)
			
				return false;
				
			total -= data[i - 1].doubleValue();
			
			if (data[i + offset] == null)
			
				return false;
				
			total += data[i + offset].doubleValue();
			
			avg = total / (double) numPeriods / 1.0f;
			
			// cur starts one past the first stored average, so each new window average goes to the
			// index of its newest element.
			output[cur] = avg;
			
			cur ++;		
		}
			
		return true;
	}
	
	/**
	 * @param data The input Double Array
	 * @param output The output Double Array of Weighted Moving Average
	 * @param size The size of the input
	 * @param startIndex The start index
	 * @param numPeriods The number of period (to be set by users)
	 * @return Boolean summarizing if successful or not)
	 */
	public static boolean weightedMovingAverage
	(
		Double[] data,
		Double[] output,
		int size,
		int startIndex,
		int numPeriods
	)
	{
		if (size < numPeriods)
		
			return false;
		
		if (startIndex < 0)
		
			return false;
			
		if ((size - startIndex) < numPeriods)
		
			return false;
			
		double total = 0.0f,
			   avg = 0.0f;
			   
		int base = 0,
			dataSize = 0,
			weightSum = 0;
			
		// sum of the weights 1..numPeriods
		for (int i = 1; i <= numPeriods; i ++)
		
			weightSum += i;
			
		base = startIndex + numPeriods - 1;
		
		// Last start index for which a full window of numPeriods fits, e.g. size 10 with 3 periods
		// gives 7.
		dataSize = size - (numPeriods - 1) - 1;
		
		// startIndex is used as the moving window start here, so its original value is gone after
		// the loop.
		for (; startIndex <= dataSize; startIndex ++)
		{
			total = 0.0f;
			
			for (int i = 0; i < numPeriods; i ++)
			{
				if (data[startIndex + i] == null)
				
					return false;
				
				// Weights rise from 1 for the oldest to numPeriods for the newest, e.g. 3 periods
				// over 1, 2, 3 gives (1+4+9)/6 = 2.333.
				total += (i + 1) * data[startIndex + i];
			}
			
			avg = total / (double) weightSum / 1.0f;
			output[base ++] = avg;
		}
			
		return true;
	}
	
	/**
	 * To get the max value between 2 double nums
	 * @param a double
	 * @param b doubel
	 * @return the max value 
	 */
	public static double max(double a, double b)
	{
		return (a > b) ? a : b;
	}
	
	/**
	 * Calculates the Bollinger Bands from the weighted typical price (high + low + 2 * close) / 4.
	 * @param tickHighs high prices
	 * @param tickLows low prices
	 * @param tickCloses close prices
	 * @param startPeriod number of periods of the moving average
	 * @param multp multiplier of the standard deviation
	 * @param lowerLimit receives the lower band
	 * @param upperLimit receives the upper band
	 * @param percentLimit receives the %B values
	 * @param BBWidth receives the band width in percent of the middle band
	 * @param middleLimit receives the middle band
	 * @return true if the calculation succeeded
	 */
				
	public static boolean bollingerBands
	(
		List tickHighs, List tickLows, List tickCloses,
		int startPeriod,
		double multp,
		List lowerLimit, List upperLimit, List percentLimit, List BBWidth, List middleLimit
	)
	{		
		int size = tickCloses.size();	
		
		// Only the closes are checked against the period; size is then cut to the shortest of the
		// three lists.
		if (size < startPeriod)
		
			return false;
			
		size = Math.min(Math.min(size, tickHighs.size()), tickLows.size());
			
		double total = 0.0f,
			   multpSquare = 0.0f;

		// variable declaration
		Double[] out1 = new Double[size];
		Double[] out2 = new Double[size];
		Double[] MB = new Double[size];
		Double[] BBL = new Double[size];
		Double[] BBU = new Double[size];
		Double[] PB = new Double[size];
		Double[] BW = new Double[size];
		Double[] bandWidth = new Double[size];
		Double first = null, second = null;
		int init = -1;
		
		// calculate the weighted typical price
		for (int i = 0; i < size - 1 + 1; i ++)
		{
			if (tickHighs.get(i) == null || tickCloses.get(i) == null || tickLows.get(i) == null)
			
				return false;
				
			// Each price is scaled by 100000 and cut to a whole number before combining, which
			// drops digits past five places; the close counts twice, e.g. 10, 8, 9 gives
			// (10+8+18)/4 = 9.
			out1[i] = (double) ((long) ( ((double) tickHighs.get(i)) * 100000) + (long) ( ((double) tickLows.get(i)) * 100000) + (long) ( ((double) tickCloses.get(i)) * 100000) * 2L) / (double) 4 / 100000;
		}
		
		// create a square array
		for (int i = 0; i < size - 1 + 1; i ++)
		
			out2[i] = Math.pow(out1[i], 2);
			
		for (int i = 0; i < startPeriod; i ++)
		{
			multpSquare += out2[i];
			total += out1[i]; 
		}
			
		// standard deviation over a sliding window
		BW[startPeriod - 1] = Math.pow((multpSquare * startPeriod - Math.pow(total, 2)) / Math.pow(startPeriod, 2), 0.5);

		for (int i = startPeriod; i < size - 1 + 1; i ++)
		{
			// The window slides by removing the oldest square and value and adding the newest,
			// keeping the sums at exactly startPeriod entries.
			multpSquare = multpSquare - Math.pow(out1[i - startPeriod], 2) + Math.pow(out1[i], 2);
			total = total - out1[i - startPeriod] + out1[i];

			BW[i] = Math.pow((multpSquare * startPeriod - Math.pow(total, 2)) / Math.pow(startPeriod, 2), 0.5);
		}
		
		//calculate simple moving average
		if (!simpleMovingAverage(out1, MB, size, 0, startPeriod))
		
			return false;
		
		// The first non-null middle band is at startPeriod-1, where the first full window ends.
		for (int i = 0;i < size;i ++)
		{
			if (MB[i] != null)
			{
				init = i;
				break;
			}
				
		}
			
		// upper and lower bands
		if (init != -1)
		{
			for (int i = init;i < size - 1 + 1;i ++)
			{
				BBU[i] = MB[i] + BW[i] * multp;
				BBL[i] = MB[i] - BW[i] * multp;
			}
		}
		
		// Repeats the search above; init is unchanged here.
		for (int i = 0;i < size;i ++)
		{
			if (MB[i] != null)
			{
				init = i;
				break;
			}
				
		}
			
		if (init != -1)
		{
			for (int i = init;i < size - 1 + 1;i ++)
			{
				if (tickCloses.get(i) == null)
				
					return false;
				
				first = (double) tickCloses.get(i) - BBL[i];

				second = BBU[i] - BBL[i];

				// %B is the close's position between the bands in percent; a zero band width
				// leaves it null to avoid dividing by zero.
				if (0.0 != second)
					
					PB[i] = (double) first * 100 / second;
				
				else
				
					PB[i] = null;	
				
				double third = MB[i];
				
				// Band width is in percent of the middle band, null when either the middle band or
				// the width is zero.
				if (0.0 != third && 0.0 != second)
				
					bandWidth[i] = (double) second * 100 / third;
					
				else
				
					bandWidth[i] = null;
			}
		}
		
		for (int i = 0;i < size;i ++)
		{
			lowerLimit.add(BBL[i]);
			
			upperLimit.add(BBU[i]);
		
			percentLimit.add(PB[i]);
		
			BBWidth.add(bandWidth[i]);
		
			middleLimit.add(MB[i]);
		}
		
		return true;
	}

	/**
	 * Calculates the directional indicators and the Average Directional Index.
	 * @param tick_closes close prices
	 * @param tick_highs high prices
	 * @param tick_lows low prices
	 * @param plusDI receives +DI
	 * @param minusDI receives -DI
	 * @param ADXValue receives the ADX
	 * @param ADXValueReducedHalf receives the average of the current and the lagged ADX
	 * @param timePeriod number of periods
	 * @return true if the calculation succeeded
	 */
	public static boolean averageDirectionalIndex(List tick_closes, List tick_highs, List tick_lows, ArrayList plusDI, ArrayList minusDI, ArrayList ADXValue, ArrayList ADXValueReducedHalf, int timePeriod)	
	{
		int size = tick_closes.size();
		
		if ((size <= 0) || (size < timePeriod))
		
			return false;
			
		int i = 0;
			
		Double[] pDI = new Double[size];
		Double[] mDI = new Double[size];
		Double[] ADX = new Double[size];
		Double[] ADXReducedHalf = new Double[size];
		
		Double[] trueRange = new Double[size];
		Double[] plusDirectionalMovement = new Double[size];
		Double[] minusDirectionalMovement = new Double[size];
		
		Double[] smoothedTR = new Double[size];
		Double[] smoothedPlusDM = new Double[size];
		Double[] smoothedMinusDM = new Double[size];
		
		Double[] positiveDIDiff = new Double[size];
		Double[] positiveDISum = new Double[size];
		
		Double[] DX = new Double[size];
		
		
		
		// initialize the intermediate buffers
		for (i = 0; i < size; i ++)
		{
			smoothedTR[i] = null;
			smoothedPlusDM[i] = null;
			smoothedMinusDM[i] = null;
			
			positiveDIDiff[i] = null;
			positiveDISum[i] = null;
			
			DX[i] = null;
		}
			
		// TRUE RANGE
		// the largest of today's high minus today's low, today's high minus yesterday's close and yesterday's close minus today's low
		for (i = 1; i < size; i ++)
		{

			double base1 = (double) tick_highs.get(i) - (double) tick_lows.get(i); 

			double base2 = (double) tick_highs.get(i) - (double) tick_closes.get(i - 1);
			
			double base3 = (double) tick_closes.get(i - 1) - (double) tick_lows.get(i);
			
			// True range uses the previous close, so index 0 stays null and the loops below start
			// at 1.
			trueRange[i] = maxOfThree(base1, base2, base3);
		}
			
		// create the 1st directional indicator DM
		for (i = 1; i < size; i ++)
		{
			// Only rises count as +DM and only falls as -DM; negative moves become 0.
			plusDirectionalMovement[i] = max((double) tick_highs.get(i) - (double) tick_highs.get(i - 1), 0.0f);

			minusDirectionalMovement[i] = max((double) tick_lows.get(i - 1) - (double) tick_lows.get(i), 0.0f);
		}
			
		// sum the true range and directional movements over the period; when the summed true range is 0 the previous DI values are kept
		for (i = timePeriod; i < size; i ++)
		{
			smoothedTR[i] = trueRange[i];
			
			smoothedPlusDM[i] = plusDirectionalMovement[i];
			
			smoothedMinusDM[i] = minusDirectionalMovement[i];

			for (int j = 1; j < timePeriod; j++)
			{
				smoothedTR[i] += trueRange[i - j];

				smoothedPlusDM[i] += plusDirectionalMovement[i - j];

				smoothedMinusDM[i] += minusDirectionalMovement[i - j];
			}

			Double out_val = smoothedTR[i];

			// A zero summed range would divide by zero, so the previous DI values are carried
			// forward when they exist and otherwise left null.
			if ((out_val != null) && (out_val != 0.0f))
			{

				pDI[i] = (double) smoothedPlusDM[i] / smoothedTR[i] * 100 / 1.0f;
				mDI[i] = (double) smoothedMinusDM[i] / smoothedTR[i] * 100 / 1.0f;
			}
				
			else
			{
				Double lastpDI = pDI[i - 1];

				Double lastmDI = mDI[i - 1];

				if ((lastpDI != null) && (lastmDI != null))
				{
					pDI[i] = lastpDI;

					mDI[i] = mDI[i - 1];
				}
			}
			
	    	Double lastpDI = pDI[i];
		    
	    	Double lastmDI = mDI[i];
	    	
	    	if ((lastpDI != null) && (lastmDI != null))
	    	{

	    		positiveDIDiff[i] = Math.abs(lastpDI - lastmDI);
	    		
	    		positiveDISum[i] = pDI[i] + mDI[i];
	    		
	    		// DX is the DI spread in percent of their sum, e.g. +DI 30, -DI 10 gives 50; a
	    		// zero sum carries the previous DX.
	    		if (positiveDISum[i] != 0.0f)
	    			
	    			DX[i] = (double) positiveDIDiff[i] / positiveDISum[i] * 100 / 1.0f;
	    		
	    		else
	    		{
	    	    	Double lastDX = DX[i - 1];

	    			if (lastDX != null)
	    				
	    				DX[i] = lastDX;
	    		}
			
	    	}

		}
		
		int firstDX = -1;
			
		// find the first DX element that is not null
		for (i = 0;i < size; i ++)
		{
			if (DX[i] != null)
			{
				firstDX = i;
				break;
			}
				
		}
			
		if (firstDX != -1)
		{
			// ADX is a timePeriod average of DX, so it starts timePeriod-1 ticks after the first
			// DX, when the whole window is non-null.
			firstDX += timePeriod - 1;
				
			for (i = firstDX; i < size; i ++)
			{
				ADX[i] = DX[i];

				for (int j = 1; j < timePeriod; j++)
				{
					ADX[i] += DX[i - j];
				}
					
				ADX[i] = ADX[i] / timePeriod / 1.0f;
			}
		}
			
		int firstADX = -1;
			
		for (i = 0;i < size; i ++)
		{
			if (ADX[i] != null)
			{
				firstADX = i;
				break;
			}
				
		}
			
		if (firstADX != -1)
		{
			firstADX += timePeriod - 1;
				
			for (i = firstADX; i < size; i ++)
			{
				// Averages each ADX with the one timePeriod-1 ticks earlier, so it starts that far
				// after the first ADX.
				ADXReducedHalf[i] = (ADX[i] + ADX[i - timePeriod + 1]) / 2;
			}
		}
		
			
		for (i = 0; i < size; i ++)
		{
			plusDI.add(pDI[i]);
			minusDI.add(mDI[i]);
			ADXValue.add(ADX[i]);
			ADXValueReducedHalf.add(ADXReducedHalf[i]);
		}
			
		return true;
	}
	
	/**
	 * @param a double
	 * @param b double
	 * @param c double
	 * @return the max of 3 input double numbers
	 */
	public static double maxOfThree(double a, double b, double c)
	{
		if (a >= b && a >= c)
		{
			return a;
		}
			
		if (b >= c && b >= a)
		{
			return b;
		}
		
		return c;
	}
	
	/**
	 * Calculates an envelope around the exponential moving average.
	 * @param tick_closes close prices
	 * @param upperEnvelope receives the upper envelope
	 * @param middleEnvelope receives the moving average
	 * @param lowerEnvelope receives the lower envelope
	 * @param timePeriod number of periods of the moving average
	 * @param percentageChange distance of the envelopes in percent
	 * @return true if the calculation succeeded
	 */
	public static boolean percentEnvelope(List tick_closes, ArrayList upperEnvelope, ArrayList middleEnvelope, ArrayList lowerEnvelope, int timePeriod, double percentageChange)	
	{
		int allocSize = tick_closes.size();
		
		if (allocSize > 0)
		{
			Double[] upperEnvelopeList = new Double[allocSize];

			Double[] middleEnvelopeList = new Double[allocSize];
			
			Double[] lowerEnvelopeList = new Double[allocSize];

			// put the previous tick data into an old array that can be passed in
			Double[] old_data = new Double[allocSize];

			int count = 0,
				begIndex = -1;

			for (int i = 0; i < allocSize; i ++)
			
				old_data[i] = (Double) tick_closes.get(i);

			// calculate exponential moving average
			if (!exponentialMovingAverage(old_data, middleEnvelopeList, allocSize, 0, timePeriod))
			{

				return false;
			}
			// find the first non-null point
			for (int i = 0; i < allocSize; i ++)
			{
				if (middleEnvelopeList[i] != null)
				{
					// find the first
					begIndex = i;

					break;
				}
					
			}

			// if there is an average, calculate the envelopes around it
			if (begIndex != -1)
			{
				int endIndex = allocSize - 1;

				while (begIndex <= endIndex)
				{
					// Envelopes are a fixed percentage above and below the EMA, e.g. EMA 100 at
					// 2.5 gives 102.5 and 97.5.
					upperEnvelopeList[begIndex] = middleEnvelopeList[begIndex] * (1.0f + percentageChange / 100);
					lowerEnvelopeList[begIndex] = middleEnvelopeList[begIndex] * (1.0f - percentageChange / 100);

					begIndex ++;
				}
			}
			
			while (count < allocSize)
			{
				upperEnvelope.add(upperEnvelopeList[count]);
				
				middleEnvelope.add(middleEnvelopeList[count]);

				lowerEnvelope.add(lowerEnvelopeList[count]);

				count++;
			}
			
			return true;
		}
		
		return false;
	}

	/**
	 * this method calculates the moving averages according to the given values of 
	 * time period.
	 *
	 * @param tick_closes close prices
	 * @param movingAverage1 1st moving average data
	 * @param movingAverage2 2nd moving average data
	 * @param movingAverage3 3rd moving average data
	 * @param movingAverage4 4th moving average data
	 * @param movingAverage5 5th moving average data
	 * @param timePeriod1 timePeriod for 1st moving average
	 * @param timePeriod2 timePeriod for 2nd moving average
	 * @param timePeriod3 timePeriod for 3rd moving average
	 * @param timePeriod4 timePeriod for 4th moving average
	 * @param timePeriod5 timePeriod for 5th moving average
	 * @param movingAverageType type of moving average: 0 simple, 1 exponential, otherwise weighted
	 * @param timePeriod1Applied used or not
	 * @param timePeriod2Applied used or not
	 * @param timePeriod3Applied used or not
	 * @param timePeriod4Applied used or not
	 * @param timePeriod5Applied used or not
	 * @return indicates the calculation is successfully done or not
	 */
	public static boolean movingAverages
	(
		List tick_closes,
		ArrayList movingAverage1, ArrayList movingAverage2, ArrayList movingAverage3, ArrayList movingAverage4, ArrayList movingAverage5,
		int timePeriod1, int timePeriod2, int timePeriod3, int timePeriod4, int timePeriod5,
		int movingAverageType,
		boolean timePeriod1Applied, boolean timePeriod2Applied, boolean timePeriod3Applied, boolean timePeriod4Applied, boolean timePeriod5Applied
	)
	{
		int allocSize = tick_closes.size();
		
		if (allocSize > 0)
		
		{
			int count = 0;
			
			boolean result1 = true,
					result2 = true,
					result3 = true,
					result4 = true,
					result5 = true;
			
			Double[] old_data = new Double[allocSize];
			Double[] open1List = new Double[allocSize];
			Double[] open2List = new Double[allocSize];
			Double[] open3List = new Double[allocSize];
			Double[] high1List = new Double[allocSize];
			Double[] high2List = new Double[allocSize];
			
			for (int i = 0; i < allocSize; i ++)
			{
				old_data[i] = (Double) tick_closes.get(i);
			}
			
			if (movingAverageType == 0)
			{
				if (timePeriod1Applied)
				{
					result1 = (simpleMovingAverage(old_data, open1List, allocSize, 0, timePeriod1));
				}	
				
				if (timePeriod2Applied)
				{
					result2 = (simpleMovingAverage(old_data, open2List, allocSize, 0, timePeriod2));
				}
					
				if (timePeriod3Applied)
				{
					result3 = (simpleMovingAverage(old_data, open3List, allocSize, 0, timePeriod3));
				}
					
				if (timePeriod4Applied)
				{
					result4 = (simpleMovingAverage(old_data, high1List, allocSize, 0, timePeriod4));
				}
					
			    if (timePeriod5Applied)
			    {
			    	result5 = (simpleMovingAverage(old_data, high2List, allocSize, 0, timePeriod5));
			    }
			}
			// exponential moving average
			else if (movingAverageType == 1)
			{
				if (timePeriod1Applied)
				{
					result1 = (exponentialMovingAverage(old_data, open1List, allocSize, 0, timePeriod1));
				}
					
				
				if (timePeriod2Applied)
				{
					result2 = (exponentialMovingAverage(old_data, open2List, allocSize, 0, timePeriod2));
				}
					
				
				if (timePeriod3Applied)
				{
					result3 = (exponentialMovingAverage(old_data, open3List, allocSize, 0, timePeriod3));

				}
					
				if (timePeriod4Applied)
				{
					result4 = (exponentialMovingAverage(old_data, high1List, allocSize, 0, timePeriod4));
				}
					

			    if (timePeriod5Applied)
			    {
					result5 = (exponentialMovingAverage(old_data, high2List, allocSize, 0, timePeriod5));
				}
			}
			
			// weighted moving average
			else
			{
				
				if (timePeriod1Applied)
				{

					result1 = (weightedMovingAverage(old_data, open1List, allocSize, 0, timePeriod1));
				}
					

				if (timePeriod2Applied)
				{
					result2 = (weightedMovingAverage(old_data, open2List, allocSize, 0, timePeriod2));
				}
					

				if (timePeriod3Applied)
				{
					result3 = (weightedMovingAverage(old_data, open3List, allocSize, 0, timePeriod3));
				}
					


				if (timePeriod4Applied)
				{
					result4 = (weightedMovingAverage(old_data, high1List, allocSize, 0, timePeriod4));
				}
					

			    if (timePeriod5Applied)
			    {
					result5 = (weightedMovingAverage(old_data, high2List, allocSize, 0, timePeriod5));
				}
			}	

			while (count < allocSize)
			{
				if (timePeriod1Applied)
				{
					movingAverage1.add(open1List[count]);
				}
					
				if (timePeriod2Applied)
				{
					movingAverage2.add(open2List[count]);
				}
					
				if (timePeriod3Applied)
				{
					movingAverage3.add(open3List[count]);
				}
					
				if (timePeriod4Applied)
				{
					movingAverage4.add(high1List[count]);
				}
					
				if (timePeriod5Applied)
				{
					movingAverage5.add(high2List[count]);
				}
					
				count++;
			}
			
			// True when any one average succeeded, so a failed period only leaves its list filled
			// with nulls.
			return (result1 || result2 || result3 || result4 || result5);
		}
		
		return false;
	}
	
	/**
	 * this method calculates the Moving Average Convergence Divergence according to the given values of 
	 * time period.
	 *
	 * @param tickDatas close prices
	 * @param MACD MACD data
	 * @param signalLine siganl line data
	 * @param histogram histogram data
	 * @param zeroLines zero lines
	 * @param fastEMAPeriod timePeriod for fast EMA
	 * @param slowEMAPeriod timePeriod for slow EMA
	 * @param signalPeriod signal line for signal period
	 * @return indicates the calculation is successfully done or not
	 */
	public static boolean macd(List tickDatas, ArrayList MACD, ArrayList signalLine, ArrayList histogram, ArrayList zeroLines, int fastEMAPeriod, int slowEMAPeriod, int signalPeriod)	
	{
		int count = 0;
			
		int allocSize = tickDatas.size();
		
		if (allocSize > 0)
		{
			Double[] emaHistogram = new Double[allocSize];
			Double[] old_data = new Double[allocSize];

			for(int i = 0; i < allocSize; i ++)
			{
				old_data[i] = (Double) tickDatas.get(i);
			}
			
			Double[] fastEMA = new Double[allocSize];
			Double[] slowEMA = new Double[allocSize];

			if (!exponentialMovingAverage(old_data, fastEMA, allocSize, 0, fastEMAPeriod))
			{
				return false;
			}
				
			if (!exponentialMovingAverage(old_data, slowEMA, allocSize, 0, slowEMAPeriod))
			{
				return false;
			}
			// MACD starts at index 1; index 0 stays null, which is why the signal EMA is seeded
			// from index 1.
			for (int i = 1; i < allocSize; i++)
			{
				emaHistogram[i] = (double) fastEMA[i] - slowEMA[i];
			}
			
			// signal line: EMA of the MACD line
			int signalBeginIdx = 1;
			Double[] signal = new Double[allocSize];
		
			if (signalBeginIdx <= allocSize - 1 )
			{
				if (!exponentialMovingAverage(emaHistogram, signal, allocSize, signalBeginIdx, signalPeriod))
				{
					return false;
				}
							
			}
			
			int macdBeginIdx = 2;
			Double[] histo = new Double[allocSize];
			if (macdBeginIdx <= allocSize - 1 )
			{
				// The histogram starts at index 2, one after the signal seed, so there both lines
				// already have values.
				for (int i = macdBeginIdx; i <= allocSize - 1; i ++)
				{
					histo[i] = (double) emaHistogram[i] - signal[i];
				}
				
			}
			
			while (count < allocSize)
			{
				MACD.add(emaHistogram[count]);
				signalLine.add(signal[count]);
				histogram.add(histo[count]);
				zeroLines.add(0.0);
				
				count++;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * this method calculates the Rate Of Change according to the given values of 
	 * time period.
	 *
	 * @param tickDatas close prices
	 * @param ROCList ROC data
	 * @param signalLine siganl line data
	 * @param timePeriod timePeriod for the rate of change
	 * @return indicates the calculation is successfully done or not
	 */

	public static boolean rateOfChange(List tickDatas, ArrayList ROCList, ArrayList signalLine, int timePeriod)	
	{
		int allocSize = tickDatas.size();
		
		if (allocSize <= 0)
			return false;
		
		if(allocSize <= timePeriod)
			return false;
		
		// Cached output longer than the input or out of step with the signal line is discarded and
		// rebuilt.
		if(ROCList.size() > allocSize || ROCList.size() != signalLine.size())
		{
			ROCList.clear();
			signalLine.clear();
		}
		// Equal length means only the newest tick changed, so only the last entry is recomputed.
		if(ROCList.size() == allocSize)
		{
			// ROC here is a ratio in percent, e.g. 110 against 100 gives 110, so 100 means no
			// change; a zero old close gives infinity.
			ROCList.set(allocSize - 1, (double)tickDatas.get(allocSize-1) / (double)tickDatas.get(allocSize-1 - timePeriod) * 100 );
			signalLine.set(allocSize - 1, 100.0);
		}
		else
		{
			// Only compute and append new entries
			Double[] ROC = new Double[allocSize - ROCList.size()];
			int ROCIndex = ROC.length - 1;
			// Fills new entries from the end backward; entries before timePeriod stay null so
			// output lines up with the input.
			for (int i=allocSize-1; (i > timePeriod - 1) && (i > ROCList.size() - 1) ;i--)
			{
				ROC[ROCIndex] = ( (double) tickDatas.get(i) / (double) tickDatas.get(i - timePeriod) * 100.0f);
				ROCIndex--;
			}
			// Append new entries to current & base arrays
			for(int i=0; i < ROC.length; i++)
			{
				ROCList.add(ROC[i]);
				signalLine.add(100.0);				
			}
		}
		return true;
	}
	
	/**
	 * Calculates the On Balance Volume, reusing already calculated values where possible.
	 * @param tick_closes close prices
	 * @param tick_highs high prices
	 * @param tick_lows low prices
	 * @param volumeList volumes as Long values
	 * @param OnBalanceVolumes receives the On Balance Volume
	 * @param isTypicalPrice compare weighted typical prices instead of closes
	 * @return true if the calculation succeeded
	 */
	public static boolean onBalanceVolume
	(
		List tick_closes, List tick_highs, List tick_lows, List volumeList,
		ArrayList OnBalanceVolumes,
		boolean isTypicalPrice
	)	
	{
		int size = tick_closes.size();
		size = Math.min(tick_highs.size(), size);
		size = Math.min(tick_lows.size(), size);
		int allocSize = Math.min(volumeList.size(), size);
		
		double average_price = 0.0f;
		
		if (allocSize <= 1)
		{
			return false;
		}
			
		int count = 1,
			begIndex = -1,
			endIndex = allocSize - 1;
			
		Double[] old_data;
		
		boolean cache_clear = false;
		
		// check validity of the allocSize of the input arrays
		if((OnBalanceVolumes.size() > allocSize) || (OnBalanceVolumes.size() <= 1))
		{
			// start from beginning of current data sets
			OnBalanceVolumes.clear();
			old_data = new Double[allocSize];
			old_data[0] = 0.0;
			begIndex = 1;
			endIndex = allocSize - 1;
		}
			
		else if(OnBalanceVolumes.size() == allocSize)
		{
			// recompute only the last element from the one before it
			old_data = new Double[2];
			// Recomputing the last value starts from the one before it, so an update to the newest
			// tick does not add its volume twice.
			old_data[0] = (Double) OnBalanceVolumes.get(OnBalanceVolumes.size() - 2);
			begIndex = allocSize - 1;
			endIndex = allocSize - 1;
			cache_clear = true;
		}
			
		else
		{
			// continue from the last calculated element
			old_data = new Double[allocSize - OnBalanceVolumes.size() + 1];
			// Other sizes continue from the last cached value; old_data[0] holds that value and
			// slot i holds the OBV for tick begIndex+i-1.
			if(OnBalanceVolumes.size() == 0)
			{
				old_data[0] = 0.0;
			}
			
			else
			{
				// insert current last element of old data
				old_data[0] = (Double) OnBalanceVolumes.get(OnBalanceVolumes.size() - 1);
			}
			begIndex = OnBalanceVolumes.size();
			endIndex = allocSize - 1;
		}

		for (int i = begIndex; i <= endIndex; i ++)
		{
			if (tick_closes.get(i) == null||tick_highs.get(i) == null||tick_lows.get(i) == null||volumeList.get(i) == null)
			{
				return false;
			}
				
			else if (tick_closes.get(i - 1) == null || tick_highs.get(i - 1) == null || tick_lows.get(i - 1) == null || volumeList.get(i - 1) == null)
			{
				return false;
			}
			// set the volume and average price in double data type
			double volume = (double) ((Long) volumeList.get(i)).longValue();

			double average_price_1day_before = 0.0f,
				   average_price_current = 0.0f;
			
			if(!isTypicalPrice)
			{
				average_price_1day_before = (double)tick_closes.get(i-1);
				average_price_current = (double)tick_closes.get(i);
			}
			
			else
			{
				// try using the 3 prices approach for computing average prices
				average_price_1day_before = ( ((double) tick_highs.get(i - 1) * 10000) + ((double) tick_lows.get(i - 1) * 10000) + ((double)tick_closes.get(i - 1) * 10000 * 2 ));
				average_price_current = ( ((double) tick_highs.get(i) * 10000) + ((double) tick_lows.get(i) * 10000) + ((double)tick_closes.get(i) * 10000 * 2));
			}
			
			average_price = average_price_current - average_price_1day_before;

			// OBV adds the volume on a rise, subtracts it on a fall and keeps it unchanged when
			// the price is equal.
			if (average_price > 0.00f)
			{
				old_data[count] = old_data[count - 1] + volume;
			}
				
			else if (average_price < 0.00f)
			{
				old_data[count] = old_data[count - 1] - volume;
			}
				
			else
			{
				old_data[count] = old_data[count - 1];
			}
				
			count++;
		}

		// Slot 0 only seeded the running total and is never written to the output.
		old_data[0] = null;
			
		if(cache_clear)
		{
			OnBalanceVolumes.set(OnBalanceVolumes.size()-1,old_data[old_data.length-1]);
		}
			
		else
		{
			if (OnBalanceVolumes.size() <= 0)
				
				OnBalanceVolumes.add(0.0);

			// dump all the final data sets to the array
			for (int i = 1; i < old_data.length ; i ++)
			{
				OnBalanceVolumes.add(old_data[i]);
			}
		}
			
		return true;
	}
	
	/**
	 * Calculates the percent change against the value timePeriod ticks before.
	 * @param tick_closes close prices
	 * @param percentChange receives the percent change
	 * @param percentChange1 receives the zero line
	 * @param timePeriod number of periods
	 */
	public static void percentChange(List tick_closes, ArrayList percentChange, ArrayList percentChange1, int timePeriod)
	{
		int allocSize = tick_closes.size();
		
		if (allocSize <= 0)
		
			return;
			
		if(allocSize <= timePeriod)
		
			return;
			
		// Cached output longer than the input or out of step with the zero line is discarded and
		// rebuilt.
		if((percentChange.size() > allocSize) || (percentChange.size() != percentChange1.size()))
		{
			percentChange.clear();
			percentChange1.clear();
		}
			

		if( percentChange.size() == allocSize)
		{
			// Percent change relative to the close timePeriod ticks back, e.g. 110 against 100
			// gives 10.
			percentChange.set(allocSize-1, ((double) tick_closes.get(allocSize - 1) / (double) tick_closes.get( (allocSize-1) - timePeriod) * 100 - 100) );
			percentChange1.set(allocSize -1 ,0.0);					
		}
			
		else
		{
			// Only compute and append new entries
			Double[] percentChng = new Double[allocSize - percentChange.size()];
			int pcntChngIndex = percentChng.length - 1;
			for (int i=allocSize-1; (i > timePeriod - 1) && (i > percentChange.size() - 1); i--)
			{
				percentChng[pcntChngIndex] = ((double) tick_closes.get(i) / (double) tick_closes.get(i - timePeriod) * 100 - 100);
				pcntChngIndex--;
			}

			// Append new entries to current & base arrays
			for(int i = 0; i < percentChng.length; i++)
			{
				percentChange.add(percentChng[i]);
				percentChange1.add(0.0);
			}
		}	
	}
	
	/**
	 * Calculates the Relative Strength Index and, optionally, its simple moving average.
	 * @param tick_closes close prices
	 * @param rsiList receives the RSI
	 * @param rsiAverage receives the moving average of the RSI
	 * @param showMovingAverage if the moving average is calculated
	 * @param timePeriod number of periods of the RSI
	 * @param averagePeriod number of periods of the moving average
	 * @return true if the calculation succeeded
	 */
	public static boolean relativeStrengthIndex(List tick_closes, ArrayList rsiList, ArrayList rsiAverage, boolean showMovingAverage, int timePeriod, int averagePeriod)
	{
		int allocSize = tick_closes.size();
		
		if (allocSize < timePeriod + 1)
		
			return false;
			
		Double[] rsi = new Double[allocSize];
		Double[] sma = new Double[allocSize];
		
		int lastStart = allocSize - timePeriod;
		int start = 0;
		
		double gain = 0.0,
			   loss = 0.0,
			   previous = 0.0;
		
		// accumulate gains and losses until a range with a loss is found
		for (; start < lastStart; start++)
		{
			if (tick_closes.get(start) == null)
				return false;
			
			previous = (Double) tick_closes.get(start);
			gain = 0.0;
			
			for (int j = 1; j <= timePeriod; j++)
			{
				if (tick_closes.get(start + j) == null)
					return false;
				
				double current = (Double) tick_closes.get(start + j);
				
				if (current >= previous)
					gain += current - previous;
				else
					loss += previous - current;
				
				previous = current;
			}
			
			if (loss != 0.0)
				break;
		}
		
		// With no loss in any window there is no RSI to start from.
		if (start >= lastStart)
			return false;
		
		int first = start + timePeriod;
		double period = timePeriod;
		double avgGain = gain / period;
		double avgLoss = loss / period;
		
		// RSI = 100 - 100/(1+RS), e.g. average gain 2 and loss 1 give 66.67.
		rsi[first] = 100.0 - 100.0 / (avgGain / avgLoss + 1.0);
		
		// smooth the average gain and loss for the remaining ticks
		for (int i = first + 1; i <= allocSize - 1; i++)
		{
			if (tick_closes.get(i) == null)
				return false;
			
			double current = (Double) tick_closes.get(i);
			// Wilder smoothing: new average = (old average * (n-1) + this move) / n.
			double weight = timePeriod - 1;
			double totalGain = avgGain * weight;
			double totalLoss = avgLoss * weight;
			
			if (current >= previous)
				totalGain += current - previous;
			else
				totalLoss += previous - current;
			
			avgGain = totalGain / period;
			avgLoss = totalLoss / period;
			
			// When either average is zero the RSI is set to 0.0, even when only gains occurred.
			if (avgGain != 0.0 && avgLoss != 0.0)
				rsi[i] = 100.0 - 100.0 / (avgGain / avgLoss + 1.0);
			else
				rsi[i] = 0.0;
			
			previous = current;
		}
		
		if (showMovingAverage)
		{
			// find the first non-null data
			int begIndex = -1;
			for (int i = 0; i < allocSize; i++)
			{
				if (rsi[i] != null)
				{
					begIndex = i;
					break;
				}
			}
			
			if (begIndex != -1)
				simpleMovingAverage(rsi, sma, allocSize, begIndex, averagePeriod);
		}
		
		for (int i = 0; i < allocSize; i++)
		{
			rsiList.add(rsi[i]);
			rsiAverage.add(sma[i]);
		}
		
		return true;
	}
	
	/**
	 * Calculates the Parabolic SAR and inserts it into the output list.
	 * @param maxAcceleration upper limit of the acceleration factor
	 * @param startAcceleration initial acceleration factor
	 * @param tick_highs high prices
	 * @param tick_lows low prices
	 * @param sarList receives the SAR values
	 * @param size number of ticks to process
	 */
	public static void parabolicSar(double maxAcceleration, double startAcceleration, List tick_highs, List tick_lows, List sarList, int size)
	{
		int count = 0;
		
		// One row per tick, holding the high at index 0 and the low at index 1.
		double[][] prices = (double[][]) Array.newInstance(double.class, size, 2);
		double[] sar = new double[size];
		
		for (int i = 0; i < size; i++)
		{
			prices[i][0] = (Double) tick_highs.get(i);
			prices[i][1] = (Double) tick_lows.get(i);
		}
		
		computeParabolicSar(maxAcceleration, startAcceleration, prices, sar, size);
		
		for (; count < size; count++)
		{
			// Inserts at count rather than appending, so existing entries from count on are
			// shifted back.
			sarList.add(count, Double.valueOf(sar[count]));
		}
	}
	
	/**
	 * @param maxAcceleration upper limit of the acceleration factor
	 * @param startAcceleration initial acceleration factor
	 * @param prices pairs of high (index 0) and low (index 1) prices
	 * @param sar receives the SAR values
	 * @param size number of ticks to process
	 */
	private static void computeParabolicSar(double maxAcceleration, double startAcceleration, double[][] prices, double[] sar, int size)
	{
		if (size < 2)
			return;
		
		double[] current = prices[0];
		double[] previous = null;
		int trend = 0;
		int index = 0;
		
		// find the first change of the high to set the initial trend
		while (trend == 0)
		{
			index++;
			
			// The search for a first change of the high stops two ticks before the end, so at
			// least two ticks remain for the main loop; reaching that point returns with sar left
			// at zeros.
			if (index >= size - 2)
				break;
			
			double[] next = prices[index];
			
			if (next[0] - current[0] > updateTolerance(next[0], current[0]))
				trend = 1;
			else if (next[0] - current[0] < -updateTolerance(next[0], current[0]))
				trend = -1;
			else
				trend = 0;
			
			previous = current;
			current = next;
		}
		
		if (index == size - 2)
			return;
		
		if (previous == null)
			return;
		
		// In a down trend the first SAR starts at the higher of the last two highs and the extreme
		// at the lower of their lows; an up trend swaps the two.
		double sarValue = approxMax(current[0], previous[0]);
		double extreme = approxMin(current[1], previous[1]);
		
		if (trend > 0)
		{
			double swap = sarValue;
			sarValue = extreme;
			extreme = swap;
		}
		
		sar[index] = sarValue;
		
		double acceleration = startAcceleration;
		
		while (++index < size)
		{
			double[] bar = prices[index];
			// Each step moves the SAR toward the extreme point by the acceleration factor, e.g.
			// SAR 10, extreme 12, factor 0.02 gives 10.04.
			double nextSar = sarValue + (extreme - sarValue) * acceleration;
			double[] older;
			
			if (trend < 0)
			{
				double high = bar[0];
				
				// A high above the projected SAR reverses to an up trend: the SAR jumps to the old
				// extreme, the new extreme is this high and the factor resets.
				if (nextSar < high)
				{
					// reverse to an up trend
					acceleration = startAcceleration;
					older = current;
					trend = -trend;
					sarValue = extreme;
					extreme = high;
				}
				else
				{
					if (current == null || previous == null)
						return;
					
					// In a down trend the SAR may not fall below the highs of the two previous
					// bars.
					sarValue = approxMaxOfThree(nextSar, current[0], previous[0]);
					older = current;
					
					double newExtreme = approxMin(extreme, bar[1]);
					
					// The factor grows by a fixed 0.02 only when a new extreme is set, whatever
					// startAcceleration is, and is capped at maxAcceleration.
					if (!approxEquals(newExtreme, extreme))
						acceleration += 0.02;
					
					if (acceleration > maxAcceleration)
						acceleration = maxAcceleration;
					
					extreme = newExtreme;
				}
			}
			else
			{
				older = current;
				double low = bar[1];
				
				if (nextSar > low)
				{
					// reverse to a down trend
					acceleration = startAcceleration;
					trend = -trend;
					sarValue = extreme;
					extreme = low;
				}
				else
				{
					// In an up trend the SAR may not rise above the lows of the two previous bars.
					sarValue = approxMinOfThree(nextSar, older[1], previous[1]);
					
					double newExtreme = approxMax(extreme, bar[0]);
					
					if (!approxEquals(newExtreme, extreme))
						acceleration += 0.02;
					
					if (acceleration > maxAcceleration)
						acceleration = maxAcceleration;
					
					extreme = newExtreme;
				}
			}
			
			sar[index] = sarValue;
			current = bar;
			previous = older;
		}
		
		// fill the leading empty values with the first calculated one
		int firstValue;
		
		// Leading entries never written keep Java's default 0.0; this loop stops at the first
		// value not within tolerance of zero and they all take it.
		for (firstValue = 0; approxEquals(sar[firstValue], 0.0); firstValue++) {}
		
		for (int i = 0; i < firstValue; i++)
		{
			sar[i] = sar[firstValue];
		}
	}
			
	/**
	 * Calculate the stochastic K value by a set from the given time period
	 * @param tick_closes close prices
	 * @param tick_highs high prices
	 * @param tick_lows low prices
	 * @param OUT_K receives stochastic K
	 * @param OUT_D receives the exponential moving average of stochastic K
	 * @param timePeriod Time Period
	 * @param n number of periods of the moving average
	 * @return true if the calculation succeeded
	 */
	public static boolean stochasticK(List tick_closes, List tick_highs, List tick_lows, ArrayList OUT_K, ArrayList OUT_D, int timePeriod, int n)
	{
		int size = tick_closes.size();
		
		if (size <= 0)
		
			return false;

		int lookbackTotal = timePeriod;
		
		int close_index = lookbackTotal - 1;
		
		Double[] OUT_K_List = new Double[size];
		
		Double[] OUT_D_List = new Double[size];
		
		double highestHigh = 0.0f,
			   lowestLow = 0.0f;
			
		// One window per tick from timePeriod-1 on, each spanning timePeriod ticks and ending at
		// close_index.
		for (int i = 0; i < size - timePeriod + 1; i ++)
		{

			int startIdx = i;
			
			for (int j = 0; j < timePeriod; j++)
			{

				if(tick_closes.get(i + j) == null)
					return false;
				
				if (j == 0)
				{
					highestHigh = (double) tick_highs.get(startIdx + j);
					lowestLow = (double) tick_lows.get(startIdx + j);
				}
					
				else
				{
					if ( (double) tick_highs.get(startIdx + j) > highestHigh)
					{
						highestHigh = (double) tick_highs.get(startIdx + j);
					}
						
					
					if (lowestLow > (double) tick_lows.get(startIdx + j))
					{
						lowestLow = (double) tick_lows.get(startIdx + j);
					}
				}
			}
			
			// Range zero gives K 0; otherwise K is the close's position in the high-low range,
			// e.g. close 15 in 10..20 gives 50, clamped to 0..100.
			if (highestHigh != lowestLow)
			{
				if ((double)tick_closes.get(i + timePeriod - 1) < lowestLow)
				{

                    OUT_K_List[close_index] = 0.0;
				}
				else 
					OUT_K_List[close_index] = ((double) tick_closes.get(i + timePeriod - 1) - lowestLow) * 100 / (highestHigh - lowestLow);
			}
			else
			{

	            OUT_K_List[close_index] = 0.0;
			}
			if(OUT_K_List[close_index] > 100.0f)
				OUT_K_List[close_index] = 100.0;
			if(OUT_K_List[close_index] < 0.0f)
				OUT_K_List[close_index] = 0.0;
			close_index++;
		}
		
		// find the first non-null data
		int firstNonNullIndex = -1;
		for(int i=0; i< size; i++)
		{
			if(OUT_K_List[i] != null)
			{
				firstNonNullIndex = i;
				break;
			}
		}
		
		// start the stochastic slowing calculations
		if(firstNonNullIndex != -1)
		{
			// perform exponential moving average
			if (!exponentialMovingAverage(OUT_K_List, OUT_D_List, size, firstNonNullIndex, n))
			    return false;
		}
		
		for(int i = 0; i < size; i++)
		{
		
			OUT_K.add(OUT_K_List[i]);
			
			OUT_D.add(OUT_D_List[i]);
		}
		return true;
	}
	
	/**
	 * Calculate the stochastic D value by a set from the given time period
	 * @param tick_closes close prices
	 * @param tick_highs high prices
	 * @param tick_lows low prices
	 * @param OUT_K Array to store stochastic K
	 * @param OUT_D Array to store stochastic D
	 * @param signal receives the exponential moving average of stochastic D
	 * @param K number of periods of stochastic K
	 * @param D number of periods of the moving averages
	 * @return true if the calculation succeeded
	 */
	public static boolean stochasticD(List tick_closes, List tick_highs, List tick_lows, ArrayList OUT_K, ArrayList OUT_D, ArrayList signal, int K, int D)	
	{
		// copy the input list to array
		int size = tick_closes.size();
		Double[] OUT_K_Data = new Double[size];
		Double[] OUT_D_Data = new Double[size];
		
		// use stochastic K to calculate stochastic D
		if(stochasticK(tick_closes, tick_highs, tick_lows, OUT_K, OUT_D, K, D))
		{
			// find the initial data point to be calculated
			int firstNonNullIdx = -1;
			for(int i=0; i< size; i++)
			{
				// Scans the D list that stochasticK just appended; existing entries from earlier
				// calls would shift these indexes.
				if(OUT_D.get(i) != null)
				{
					firstNonNullIdx = i;
					break;
				}
			}
			
			if(firstNonNullIdx != -1)
			{
				for(int i=0; i < OUT_D.size(); i++)
				{
					OUT_K_Data[i] = (Double) OUT_D.get(i);
				}
				// perform exponential moving average to get the signal line
				if (!exponentialMovingAverage(OUT_K_Data, OUT_D_Data, size, firstNonNullIdx, D))
				    return false;
				
				// add the signal line to the respective ArrayList
				for(int i=0; i < size; i++)
				{
					signal.add(OUT_D_Data[i]);
				}
					
				return true;
			}
			
		}
		
		return false;
	}

	/**
	 * Converts the volumes to doubles and optionally calculates their simple moving average.
	 * @param volList volumes as Long values
	 * @param volAvg receives the volumes as doubles
	 * @param volAvg0 receives the moving average
	 * @param isVolAvg0On if the moving average is calculated
	 * @param volumePeriod not used by the calculation
	 * @param timePeriod number of periods of the moving average
	 * @return true if the input is not empty
	 */
	public static boolean smaOfLongs(List volList, List volAvg, List volAvg0, boolean isVolAvg0On, int volumePeriod, int timePeriod)
	{
		int allocSize = volList.size();
		
		if (allocSize <= 0)
		
			return false;
		
		// we need to convert the incoming volume as a list of doubles!
		for(int i = volAvg.size(); i < allocSize; i ++ )
		{
			volAvg.add(i, Double.parseDouble(((Long) volList.get(i)).toString()));
		}
		
		if(isVolAvg0On)
		{

			Double[] data = new Double[allocSize];

			Double[] sma = new Double[allocSize];

			for (int i = 0; i < allocSize; i ++)
			{
				data[i] = (Double) volAvg.get(i);
			}

			int begIndex = -1;

			// find the first non null element in avgList
			for (int i = 0; i < allocSize; i ++)
			{
				
				if (data[i] != null)
				{
					begIndex = i;
					break;
				}
					
			}
			
			// checks for begIndex is -1 or not
			if (begIndex != -1)
			{
				// perform simple moving average on the incoming data
				simpleMovingAverage(data, sma, allocSize, begIndex, timePeriod);
			}

			int count = 0;
		
			while (count < allocSize)
			{
				volAvg0.add(sma[count]);

				count++;
			}
		}

		return true;
	}
		
	/**
	 * To calculate the Williams % R of a chart
	 * @param tick_highs high prices
	 * @param tick_lows low prices
	 * @param tick_closes close prices
	 * @param OUT_K An array to store Williams % R
	 * @param OUT_D An array to store the moving average
	 * @param timePeriod Time Period Selected
	 * @param xN The number period
	 * @param showMovingAverage if the moving average is selected
	 * @return true if no error occurs
	 */
	public static boolean williamsRSeries(List tick_highs, List tick_lows, List tick_closes,List OUT_K, List OUT_D, int timePeriod, int xN, boolean showMovingAverage)
	{
		int allocSize = tick_closes.size();
		
	    if (allocSize <= 0)
	    {
	        return false;
	    }
	    
	    Double[] will_R = new Double[allocSize];
	    Double[] oversold_undersold = new Double[allocSize];

	    List highIn, lowIn;
	    
	    // Each window ends at index i-1 and holds timePeriod highs and lows; earlier indexes stay
	    // null.
	    for (int i = timePeriod; i < tick_highs.size() + 1; i++)
	    {
	    	int indexAdjust = i - timePeriod;
	    	highIn = tick_highs.subList(indexAdjust, i);
	    	lowIn = tick_lows.subList(indexAdjust, i);
	    	
	        double highest_price = highestOf(highIn),
	               lowest_price = lowestOf(lowIn);

	        will_R[i - 1] = williamsR(highest_price, lowest_price, (double) tick_closes.get(i - 1));
	    }

	    if(showMovingAverage)
	    {
	        // find the first non-null data
	        int begIndex = -1;
	        for(int i=0; i < allocSize; i++)
	        {
	            if(will_R[i] != null)
	            {
	                begIndex = i;
	                break;
	            }
	        }
	        
	        if(begIndex != -1)
	        {
	            // perform simple moving average on the williams % R
	            if(!simpleMovingAverage(will_R, oversold_undersold, allocSize, begIndex, xN))
	                return false;
	        }
	        
	    }

	    for (int i = 0; i < allocSize; i++)
	    {
	        OUT_K.add(will_R[i]);
	        OUT_D.add(oversold_undersold[i]);
	    }

	    return true;
	}
	
	/**
	 * Compares to numbers a and b to find their acceptable difference
	 * @param a first double number
	 * @param b second double number
	 * @return if the 2 doubles are similar or not
	 */
	public static boolean approxEquals(double a, double b)
	{
		// True when the difference lies within plus or minus the tolerance chosen from the decimal
		// places of a and b.
		return !((a - b) > updateTolerance(a,b)) && !((a -b) < -updateTolerance(a,b));
	}
	
	/**
	 * For a collection of primitive double values of length numbers.size, it finds 
	 * the highest element of the list.
	 * @param doubles A list of doubles
	 * @return the highest element of all the doubles
	 */
	private static Double highestOf(List doubles) {
		// Fails on an empty list; callers pass windows of timePeriod elements.
		double highest = (double) doubles.get(0);
		
		for (int i = 1; i < doubles.size(); i++)
		{
			double item = (double) doubles.get(i);
			
			if (highest < item)
				highest = item;
		}
		
		return highest;
	}
	
	/**
	 * For a collection of primitive double values of length numbers.size, it finds
	 * the lowest element of the list.
	 * @param doubles A list of double values
	 * @return the lowest element of all the doubles
	 */
	private static Double lowestOf(List doubles) {
		double lowest = (double) doubles.get(0);
		
		for (int i = 1; i < doubles.size(); i++)
		{
			double item = (double) doubles.get(i);
			
			if (lowest > item)
				lowest = item;
		}
		
		return lowest;
	}

	/**
	 * Calculates the number of decimal places for the given value.
	 * @param d the double number & value
	 * @return the number of decimal places
	 */
	private static int decimalPlaces(double d)
	{
		if (d == (long) d)
			return 0;

		else
		{
			int decimalPlaces = 0;
			
			do
			{
				decimalPlaces ++;
			}
			while(Math.pow(10,decimalPlaces) * d % 1 != 0);
			
			return decimalPlaces;
		}
	}
	
	/**
	 * To calculate the Williams % R
	 * @param x The highest value from the range selected
	 * @param y The lowest one from the range selected
	 * @param cp The close price
	 * @return Williams % R
	 */
	private static double williamsR(double x, double y, double cp) {
		// Equal high and low give 0; otherwise the result runs from -100 at the low to 0 at the
		// high.
		if (x == y)
			return 0;
		else
			return ((x - cp) / (x - y)) * -100;
	}
	
	/**
	 * Dynamically update the tolerance according to the number of decimal
	 * places: values with more than 4 decimal places use a finer tolerance.
	 */
	public static double updateTolerance(double a, double b) {
		// Both numbers decide the tolerance, so comparing 1.5 with 1.123456 uses 0.000001 because
		// the second has six decimal places.
		int decimalPlaces = Math.max(decimalPlaces(a), decimalPlaces(b));
		
		// This overwrites the shared static field on every comparison, so its value reflects only
		// the most recent call.
		if (decimalPlaces > 4)
		
			tolerance = 0.000001;
			
		else
		
			tolerance = 0.001;
			
		return tolerance;
	}
}
