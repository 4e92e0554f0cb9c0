package fennevo;

/**********************************************************************************************************************************
 *  Flow solution of the U-tube Heat Exchanger obtained for a given set of input data.    *
 *                                                                                        *
 **********************************************************************************************************************************/

                                         
class Solution implements Cloneable {

    //Input data with which the flow solution has been obtained
    private InitialData initialData;

    //Lateral flow rates in the internal u-tubes
    private double[] iLatFlows;
	
    //Lateral flow rates in the external u-tubes
    private double[] oLatFlows;

    //Pressures just upstream of the distributor branches
    private double[] disPressLeft;
	
    //Pressures just downstream of the distributor branches
    private double[] disPressRight;

    //Pressures just upstream of the collector branches
    private double[] colPressLeft;
	
    //Pressures just downstream of the collector branches
    private double[] colPressRight;

    //Pressure drop across the U-tube Heat Exchanger
    private double pressureDrop;

    //Non dimensional quantity that represents the standard deviation (in % of the uniform flow rate) of the
    //lateral flow rates from the uniform flow rate, used as a measure of the flow maldistribution.
    private double pStdDevFromUniformity;

    //Whether the conditions specified by Initial Data as final are non-satisfied
    //(for checking the success of the calculations)
    private boolean unsatisfiedConditions;

    //For determining whether the iterating process has been prematurely stopped
    private boolean iteratingStopped;

    //Number of iterations performed to obtain the solution
    private int numberOfIterations;

    //Outlet temperature (calculated)
    private double outletTemperature;
           
    //Whether any error occurred (for checking the success of the calculations)
    private boolean errorOccurred;

    /**********************************************************************************************************************************
     *  clone() method for the Solution class.                                                                                        *
     *                                                                                                                                *
     *  @return Object A clone of the class object it is applied to.                                                                  *
     *                                                                                                                                *
     **********************************************************************************************************************************/
    public Object clone() throws CloneNotSupportedException
	{
        // Every mutable field is deep-copied below, so the clone shares no arrays or input data
        // with this object.
        // super.clone() copies the primitive results and flags; the reference fields still point
        // at this object's data until they are replaced below.
        Solution copyOfSol = (Solution)super.clone();
        // The copied input data is a fresh clone, so changing it cannot alter the input recorded
        // in this solution.
        copyOfSol.initialData = (InitialData)initialData.clone();
        copyOfSol.iLatFlows = iLatFlows.clone();
        copyOfSol.oLatFlows = oLatFlows.clone();
        copyOfSol.disPressLeft = disPressLeft.clone();
        copyOfSol.disPressRight = disPressRight.clone();
        copyOfSol.colPressLeft = colPressLeft.clone();
        copyOfSol.colPressRight = colPressRight.clone();
        
        return copyOfSol;

    }

    InitialData getInitialData()
	{
        return initialData;
    }


    double[] getInnerLatFlows()
	{
        return iLatFlows;
    }


    double[] getOuterLatFlows()
	{
        return oLatFlows;
    }

    
    // This function returns the sum of lateral flow rates in all branches.
    double[] getLatFlows()
	{
        double[] latFlows; //Return array

        // Copy first so that adding the outer flows does not change the stored inner-flow array.
        // Both arrays have length getNumLatChnls()+1, so index 0 is summed as well.
        latFlows = iLatFlows.clone();

        for (int i = 0; i < latFlows.length; i++) latFlows[i] += oLatFlows[i];
        
        return latFlows;
    }


    double[] getDisPressLeft()
	{
        return disPressLeft;
    }


    double[] getDisPressRight()
	{
        return disPressRight;
    }


    double[] getColPressLeft()
	{
        return colPressLeft;
    }


    double[] getColPressRight()
	{
        return colPressRight;
    }        


    double getPressureDrop()
	{
        return pressureDrop;
    }


    double getPStdDevFromUniformity()
	{
        return pStdDevFromUniformity;
    }


    boolean doUnsatisfiedConditionsExist()
	{
        return unsatisfiedConditions;
    }


    boolean wasIteratingStopped()
	{
        return iteratingStopped;
    }


    double getOutletPressure()
	{
        // For a solution made by the one-argument constructor, pressureDrop is 1e99, so this gives
        // a huge negative outlet pressure.
        return initialData.getInletPressure()-pressureDrop;
    }


    double getOutletTemperature()
	{
        return outletTemperature;
    }


    int getNumberOfIterations()
	{
        return numberOfIterations;
    }


    boolean wereThereErrors()
	{
        return errorOccurred;
    }


    /********************************************************************************************************************************************
     * This function determines whether the current solution is better than the solution specified in its single
     * argument, in the sense of the optimization target of the input data.
     *
     * @param sol Solution object to check the current solution against
     *
     * @see Solution#getPStdDevFromUniformity() 
     * @see Solution#getPressureDrop()
     * @see InitialData#getTarget()
     *
     * @throws Exception if the optimization target is unknown.
     *
     * @return true if the current solution is better in the sense of the optimization target, false otherwise
     * 
     ********************************************************************************************************************************************/
    boolean isBetterThan(Solution sol) throws Exception
	{
        // The comparison is strict, so an equal value returns false and does not replace the other
        // solution. The target comes from this solution's input data, not from sol's.
        boolean better = false;
    
        switch (initialData.getTarget())
		{
            // With this target the lower percentage deviation from uniform flow wins.
            case InitialData.MIN_NONUNIFORMITY: //Flow maldistribution
                if (pStdDevFromUniformity < sol.getPStdDevFromUniformity()) better = true;
                break;
            // With this target the lower pressure drop wins.
            case InitialData.MIN_PRESSURE_DROP: //Pressure drop
                if (pressureDrop < sol.getPressureDrop()) better = true;
                break;
            default:
                throw new Exception("Unknown optimization target.");
        }
    
        return better;
    }



    /******************************************************************************************************************************************************
     * Constructor for the Solution class. The length of all of the array arguments must be the NUMBER OF LATERAL
     * CHANNELS plus one.
     *
     * @param data                  input data with which the flow solution has been obtained
     * @param innerLatFlows         array of lateral flow rates in the internal U-tubes of the specified solution
     * @param outerLatFlows         array of lateral flow rates in the external U-tubes of the specified solution
     * @param distributorPressLeft  array of the pressures just upstream of the distributor branches
     * @param distributorPressRight array of the pressures just downstream of the distributor branches
     * @param collectorPressLeft    array of the pressures just upstream of the collector branches
     * @param collectorPressRight   array of the pressures just downstream of the collector branches
     * @param outTemp               outlet temperature
     * @param unsatisfConditions    whether any of the final conditions specified in input data have not been met
     * @param iterStopped           whether total obtainment of a solution has been prematurely stopped
     * @param numIterations         number of iterations required to obtain the solution
     * @param errOccurred           whether any error occurred
     *
     *  @throws If there has been ...<br>
     *          ... wrong array length.<br>
     *
     * @see InitialData#getNumLatChnls() 
     * @see InitialData#getTotalFlowRate() 
     * 
     ******************************************************************************************************************************************************/
    Solution(
        InitialData data, double[] innerLatFlows, double[] outerLatFlows, double[] distributorPressLeft,
        double[] distributorPressRight, double[] collectorPressLeft, double[] collectorPressRight, 
        double outTemp, boolean unsatisfConditions, boolean iterStopped, int numIterations, boolean errOccurred)
	throws Exception
	{
        double unifFR; //Perfectly uniform lateral flow rate
        
        //Check the length of some arrays
        if (innerLatFlows.length != data.getNumLatChnls()+1)
		{
            throw new Exception("Array containing flow rates in the internal U-tubes is of an incorrect length.");
        }
        if (outerLatFlows.length != data.getNumLatChnls()+1)
		{
            throw new Exception("Array containing flow rates in the external U-tubes is of an incorrect length.");
        }
        if (distributorPressLeft.length != data.getNumLatChnls()+1)
		{
            throw new Exception("Array containing pressures just upstream of distributor branches is of an incorrect length.");
        }
        if (distributorPressRight.length != data.getNumLatChnls()+1)
		{
            throw new Exception("Array containing pressures just downstream of distributor branches is of an incorrect length.");
        }
        if (collectorPressLeft.length != data.getNumLatChnls()+1)
		{
            throw new Exception("Array containing pressures just upstream of collector branches is of an incorrect length.");
        }
        if (collectorPressRight.length != data.getNumLatChnls()+1)
		{
            throw new Exception("Array containing pressures just downstream of collector branches is of an incorrect length.");
        }

        // The input is cloned before it is locked, so the caller's InitialData stays modifiable.
        initialData = (InitialData)data.clone();
        initialData.lock();     //Withhold modification of input data once in the "invulnerable" solution
        // The arrays are copied, as in clone(), so a caller that later reuses its own arrays for
        // another geometry cannot change what this solution holds.
        iLatFlows = innerLatFlows.clone();
        oLatFlows = outerLatFlows.clone();
        disPressLeft = distributorPressLeft.clone();
        disPressRight = distributorPressRight.clone();
        colPressLeft = collectorPressLeft.clone();
        colPressRight = collectorPressRight.clone();
        // The drop is taken between the entries at index 0: the pressure just downstream of
        // distributor branch 0 minus the pressure just upstream of collector branch 0.
        pressureDrop = disPressRight[0] - colPressLeft[0];

        //A measure of flow maldistribution: standard deviation (in %) from the uniform flow rate
        //(the total flow is split between the internal and the external U-tubes)
        unifFR = data.getTotalFlowRate()/2.0/data.getNumLatChnls();
        pStdDevFromUniformity = 0;
        // Index 0 is skipped. Each channel contributes one inner and one outer U-tube deviation.
        for (int i = 1; i <= data.getNumLatChnls(); i++)
		{
            pStdDevFromUniformity+=Math.pow(oLatFlows[i]-unifFR, 2)+Math.pow(iLatFlows[i]-unifFR, 2);
        }
        // Divide by the 2*getNumLatChnls() tubes that were summed. For example, with 2 channels, a
        // total flow of 4 (so unifFR = 1.0) and tube flows 1.1, 0.9, 1.0 and 1.0, the sum is 0.02.
        // Dividing by 4 gives 0.005, and the square root times 100 gives about 7.07%.
        pStdDevFromUniformity/=2*data.getNumLatChnls();
        pStdDevFromUniformity = 100*Math.sqrt(pStdDevFromUniformity)/unifFR;

        outletTemperature = outTemp;
        unsatisfiedConditions = unsatisfConditions;
        iteratingStopped = iterStopped;
        numberOfIterations = numIterations;
        errorOccurred = errOccurred;

    }

    /**
     * This makes a placeholder solution with zero-filled arrays of the required length. Its two
     * comparison measures are set to 1e99 so that any computed solution counts as better in
     * isBetterThan.
     */
    Solution(InitialData data) throws Exception
	{
        initialData = (InitialData)data.clone();

        initialData.lock();

        iLatFlows = new double[data.getNumLatChnls()+1];
        oLatFlows = new double[data.getNumLatChnls()+1];
        disPressLeft = new double[data.getNumLatChnls()+1];
        disPressRight = new double[data.getNumLatChnls()+1];
        colPressLeft = new double[data.getNumLatChnls()+1];
        colPressRight = new double[data.getNumLatChnls()+1];
        // 1e99 acts as the "worse than anything" starting value for both optimization targets.
        pressureDrop = 1e99;
        pStdDevFromUniformity = 1e99;
        outletTemperature = 0;
        unsatisfiedConditions = false;
        iteratingStopped = false;
        numberOfIterations = 0;
        errorOccurred = false;
        

    }

}// END OF Solution CLASS
