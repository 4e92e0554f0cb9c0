package fennevo;

import java.awt.Toolkit;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Swing worker that runs the dimension optimizations. Both its final result and its intermediate
 * chunks are Solution objects.
 */
class BackgroundWorker extends SwingWorker<Solution,Solution> {
    
    //--------------------------------------Local constant(s)
    private static final double GOLDEN_RATIO = (Math.sqrt(5.0)-1.0)/2.0;
    
    //Array of partner indices for operations on pairs of dimensions with an operator "greater than or equal" (>=)
    //-1 indicates that there is no partner entry in the array
    private static final int[] PIDX_GE = {2,3,-1,-1,6,7,-1,-1};
    //Array of partner indices for operations on pairs of dimensions with an operator "less than or equal" (<=)
    //-1 indicates that there is no partner entry in the array
    private static final int[] PIDX_LE = {-1,-1,0,1,-1,-1,4,5};
    
    //--------------------------------------Instance variable(s)/object(s)
    private InitialData data;
    private int solCounter; //Counter for the number of solutions explored by the optimization methods
    /**
     * Each entry is {solution counter, uniformity index, pressure drop}. Entries are added only by
     * searches run with fullReport set.
     */
    private List<double[]> solutions; //List of solutions used to write the .csv report file
    
    
    //======================================END OF CLASS' MEMBER(S) STATEMENTS====================================
    
    
    //==========================================PRIVATE INSTANCE METHOD(S)========================================
    
    //----------------------------------------------------------------------------------------------------
    /**
     * Internal method to show an error message for when the calculation method encounters a fatal error,
     * offering to show the last available intermediate solution.
     */
    
    private void showErrorOccurredDuringEvaluationDialog(String message) {
        NarrowOptionPane optionPane = new NarrowOptionPane(60);

        optionPane.setOptionType(JOptionPane.YES_NO_OPTION);

        Object[] options = {"  Yes  ","  No  "};
        optionPane.setOptions(options);
        // "No" is the default button, so pressing Enter does not open the intermediate results.
        optionPane.setInitialValue(options[1]);
        optionPane.setMessageType(JOptionPane.ERROR_MESSAGE);
        Toolkit.getDefaultToolkit().beep();
        optionPane.setMessage(message+"\n\nWould you like to see the last "
                                      + "available intermediate solution?");

        JDialog dialog = optionPane.createDialog(fennevo.Main.mainFrame,
                                                 "U-tube exchanger module");
        dialog.setVisible(true);
        //The following value indicates whether the user wants to see the last intermediate solution
        Object answer = optionPane.getValue();
        // Custom option objects were set, so getValue returns the chosen object rather than an int
        // code, and the answer is matched against options[0]. Closing the dialog or choosing No
        // shows nothing.
        if (answer != null && answer.equals(options[0])) {
            //A 'yes' value was received: show the last intermediate solution
            try {
                // A failure to build the results window is treated as fatal and ends the program.
                showIntermediateSolution(0,0,false);
            } catch (Exception e) {Main.reportFatalErrorAndExit(e,"Results window could not be created.");}
        }
    }
    
    
    //----------------------------------------------------------------------------------------------------
    /**
     * This method checks the consistency of the mutual relationship between a pair of dimensions of given
     * indices (referred to the dimension vector 'dim' through the index array 'ind'), and performs the
     * dimension correction that is needed.
     * If the correction results in a dimension value being smaller than the preset minimum for that
     * dimension, then 'dimLA-1' (for a ">=" relationship) or -1 (for a "<=" relationship) is returned;
     * otherwise 8 is returned.
     */
    
    private int checkDimensionRelationships(double[] dim, double[] minDim, //Input double array values
                                                                        int[] ind, //Index array
                                                            int dimLA, int dimLB) //Limit indices
            throws Exception {
        
        // A pair is checked only when LB is the listed partner of LA. Only the dimension that
        // violates the relation is lowered, so a raised value is never produced. Both ind entries
        // must lie in 0-7, the length of the partner tables.
        if (PIDX_GE[ind[dimLA]] == ind[dimLB] && dim[ind[dimLB]] > dim[ind[dimLA]]) {
            //Dimension LB must not be larger than dimension LA: reduce it to equal dimension LA
            dim[ind[dimLB]] = dim[ind[dimLA]];
            // The 1e-6 tolerance keeps a floating-point shortfall from counting as a breach of the
            // minimum.
            if (minDim[ind[dimLB]]-dim[ind[dimLB]] > 0.000001) return (dimLA-1);
        } else if (PIDX_LE[ind[dimLA]] == ind[dimLB] && dim[ind[dimLA]] > dim[ind[dimLB]]) {
            //Dimension LA must not be larger than dimension LB: reduce it to equal dimension LB
            dim[ind[dimLA]] = dim[ind[dimLB]];
            if (minDim[ind[dimLA]]-dim[ind[dimLA]] > 0.000001) return -1;
        }
        
        return 8;

    }


    //----------------------------------------------------------------------------------------------------
    /**
     * This method sorts an input integer array, 'vector', based on the values in another array,
     * 'directiveVector', of the same length, used as a directive index, using the shell-sort
     * method. The arrays are sorted in ascending order of the directive values.
     */
    
    private void sortArray(int[] vector, int[] directiveVector) //Arrays to be operated on
            throws Exception {
        
        //General settings
        //******************
        
        double alpha = 2.2; //Shrinking factor used in the calculations
        
        
        //Input data consistency
        //****************************
        
        if (vector.length != directiveVector.length) {
            throw new Exception("Length of the vector to be sorted is different from "
                                            +"the length of the directive vector.");        
        }

        //Shell sort
        //*************
                
        int i,j,gap,tmpIdx,tmpDV;
        // Only this copy is reordered; the caller's directiveVector is left unchanged and only
        // 'vector' comes back permuted.
        int[] dirVec = new int[directiveVector.length];
        //The following System call copies the original directive vector so that it can be used as the
        //basis for the successive sorting operations of the algorithm
        System.arraycopy(directiveVector,0,dirVec,0,directiveVector.length);
        gap = vector.length/2;
        while (gap > 0) {
            // The loop runs on 1-based positions; j-1 is the real array index. With i from 1 to
            // n-gap, the element inserted runs over indices gap to n-1.
            for (i=1; i<=(vector.length-gap); i++) {
                j=i+gap;
                tmpIdx = vector[j-1];
                tmpDV = dirVec[j-1];
                // The strict < stops the shift at an equal key. The j>gap guard stops it at the
                // left end of the gap chain. As with any shell sort, equal directive values can
                // still end up reordered across passes.
                while (j>gap && tmpDV < dirVec[j-1-gap]) {
                    vector[j-1] = vector[j-1-gap];
                    dirVec[j-1] = dirVec[j-1-gap];
                    j -= gap;
                }
                vector[j-1] = tmpIdx;
                dirVec[j-1] = tmpDV;
            }
            // For any gap >= 2, round(gap/2.2) is at least 1, so the last pass always uses gap 1
            // and fully sorts the array. From gap 1, round(0.45) = 0 ends the loop. Example: 10
            // elements use gaps 5, 2, 1. Arrays of length 0 or 1 start at gap 0 and are left as
            // they are.
            if (gap==2) gap=1;
            else gap = (int) Math.round(gap/alpha);
        }
    
    }
    
    
    //----------------------------------------------------------------------------------------------------
    /**
     * This method searches the best solution of the exchanger varying only the dimension of index 'optIdx'
     * in the dimension array 'dim', between 'minDim' and 'maxDim', using the golden-section algorithm.
     * The search ends when the width of the search interval is not larger than 'step'.
     * If 'fullReport' is set, every explored solution is added to the list of solutions and written to
     * the report and .csv files.
     * If 'mirroredCollector' is set, the dimensions of the first collector are used for the second one
     * as well.
     */
    
    private Solution findBestSolutionOneDOpt(double[] dim, //Input dimension array
                                                int optIdx,      //Index of the dimension in the variable 'dim' on which the optimization is performed
                                             double maxDim,    //Maximum value of the dimension along which the optimization is performed
                                             double minDim,    //Minimum value of the dimension along which the optimization is performed
                                             double step,      //Interval width below which the search ends
                                             boolean fullReport, //Flag for reporting all the elements of the search
                                             boolean mirroredCollector) //Flag for application of the dimension optimization to the mirrored collector rather than the original one
            throws Exception { //Error calculating the solution
        
        //General settings
        //******************
        
        Solution solA = null; //Solution at the left interior point of the interval
        Solution solB = null; //Solution at the right interior point of the interval
        double dimL = 0.0; //Left interior point of the interval
        double dimR = 0.0; //Right interior point of the interval
        double[] solData; //Array of (a) solution counter, (b) uniformity index, (c) pressure drop


        //Initial evaluation of the two interior points of the interval
        //***************************************************************
        
        if (maxDim-minDim > step) {
            // The interior points sit at 38.2% and 61.8% of the range. Example: minDim 0 and
            // maxDim 10 give dimL 3.82 and dimR 6.18.
            dimL = minDim+(1.0-GOLDEN_RATIO)*(maxDim-minDim);
            dimR = minDim+GOLDEN_RATIO*(maxDim-minDim);
            dim[optIdx] = dimL;
            generateProfiles(dim, mirroredCollector);
            solA = findSolution();
            //Check that the analysis has successfully produced a solution
            if (solA==null) throw new Exception("A NULL solution has been obtained.");
            // The counter is an instance field, so numbering continues across every search run by
            // this worker and starts at 1 for the first recorded solution.
            if (fullReport) {
                solCounter = solCounter+1;
                //Update the list of solutions explored by the algorithm so far
                solData = new double[3];
                solData[0]=solCounter;
                solData[1]=solA.getPStdDevFromUniformity();
                solData[2]=solA.getPressureDrop();
                solutions.add(solData);
                writeSolutionToReportAndCSV(solA,solCounter,false);
            }
            dim[optIdx] = dimR;
            generateProfiles(dim, mirroredCollector);
            solB = findSolution();
            //Check that the analysis has successfully produced a solution
            if (solB==null) throw new Exception("A NULL solution has been obtained.");
            if (fullReport) {
                solCounter = solCounter+1;
                //Update the list of solutions explored by the algorithm so far
                solData = new double[3];
                solData[0]=solCounter;
                solData[1]=solB.getPStdDevFromUniformity();
                solData[2]=solB.getPressureDrop();
                solutions.add(solData);
                writeSolutionToReportAndCSV(solB,solCounter,false);
            }
        }        

        //Golden-section search
        //**********************
        
        //Shrink the search interval until its width is not larger than 'step'
        while (maxDim-minDim > step) {
            // B is better, so the best point lies in [dimL,maxDim]. The old dimR becomes the new
            // dimL and keeps its solution, so each iteration costs only one new evaluation.
            // Example: on [0,10] the points are 3.82 and 6.18; the interval becomes [3.82,10],
            // with new points 6.18 and 7.64.
            if (solB.isBetterThan(solA)) {
                minDim = dimL;
                dimL = dimR;
                solA = (Solution) solB.clone();
                dimR = minDim+GOLDEN_RATIO*(maxDim-minDim);
                dim[optIdx] = dimR;
                generateProfiles(dim, mirroredCollector);
                solB = findSolution();
                //Check that the analysis has successfully produced a solution
                if (solB==null) throw new Exception("A NULL solution has been obtained.");
                if (fullReport) {
                    solCounter = solCounter+1;
                    //Update the list of solutions explored by the algorithm so far
                    solData = new double[3];
                    solData[0]=solCounter;
                    solData[1]=solB.getPStdDevFromUniformity();
                    solData[2]=solB.getPressureDrop();
                    solutions.add(solData);
                    writeSolutionToReportAndCSV(solB,solCounter,false);
                }
            } else {
                // This is the mirror case: the interval becomes [minDim,dimR], the old dimL
                // becomes the new dimR, and only the new dimL is evaluated. Each iteration
                // multiplies the width by 0.618, so a width of 10 with step 0.1 needs 10
                // iterations.
                maxDim = dimR;
                dimR = dimL;
                solB = (Solution) solA.clone();
                dimL = minDim+(1.0-GOLDEN_RATIO)*(maxDim-minDim);
                dim[optIdx] = dimL;
                generateProfiles(dim, mirroredCollector);
                solA = findSolution();
                //Check that the analysis has successfully produced a solution
                if (solA==null) throw new Exception("A NULL solution has been obtained.");
                if (fullReport) {
                    solCounter = solCounter+1;
                    //Update the list of solutions explored by the algorithm so far
                    solData = new double[3];
                    solData[0]=solCounter;
                    solData[1]=solA.getPStdDevFromUniformity();
                    solData[2]=solA.getPressureDrop();
                    solutions.add(solData);
                    writeSolutionToReportAndCSV(solA,solCounter,false);
                }
            }
        }
        
        //Choose the most promising one out of the two (A and B) points available in the latest interval
        if (solA.isBetterThan(solB)) {
            dim[optIdx] = Math.round(500d*dimR)/1000d;
            return solA;
        } else {
            dim[optIdx] = Math.round(500d*dimL)/1000d;
            return solB;
        }
        
    }
        
    
    //----------------------------------------------------------------------------------------------------
    /**
     * This method searches the best solution of the exchanger varying two of the dimensions in the
     * dimension array 'dim', whose indices are given in 'optIndices'. The minimum and maximum values of
     * the dimensions are given in the arrays 'currMinDim' and 'currMaxDim', respectively.
     * The corners (and either the centroid or the center) of the search domain are evaluated first; then
     * a pattern search is carried out about the best point, reducing the step sizes until they are small
     * enough compared to 'step'.
     * If 'requireNatManif' is set, the second dimension is kept not larger than the first one.
     * If 'fullReport' is set, every explored solution is added to the list of solutions and written to
     * the report and .csv files.
     */
    
    private Solution findBestSolutionTwoDOpt(double[] dim, //Input dimension array
                                             int[] optIndices, //Array containing the two indices in the variable 'dim' on which the optimization is performed
                                             double[] currMaxDim, //Maximum value for the dimensions along which the optimization is performed
                                             double[] currMinDim, //Minimum value for the dimensions along which the optimization is performed
                                             double step,      //Threshold for the step sizes below which the search ends
                                             boolean requireNatManif, //Flag requiring the second dimension not to exceed the first one
                                             boolean fullReport, //Flag for reporting all the elements of the search
                                             boolean mirroredCollector) //Flag for application of the dimension optimization to the mirrored collector rather than the original one
            throws Exception { //Error calculating the solution
        
        //General settings
        //******************
        
        Solution sol; //Generic Solution object
        double[] solData; //Array of (a) solution counter, (b) uniformity index, (c) pressure drop
        
        
        //Initialization stage
        //**********************
        
        double[] bkpDim = new double[4]; //Vector used in the comparison of a current dimension value with its preceding value
        //When required, swap the indices so that a dimension having a ">=" partner comes first
        int[] optIdxs = new int[]{optIndices[0],optIndices[1]};
        // Partner values are 2, 3, 6 or 7, so > 0 means "has a >= partner". After the swap,
        // optIdxs[0] is the dimension that must stay the larger one and optIdxs[1] the one kept
        // not larger than it.
        if (requireNatManif && PIDX_GE[optIdxs[1]]>0) {
            int idx = optIdxs[0];
            optIdxs[0] = optIdxs[1];
            optIdxs[1] = idx;
        }
        //Initial step sizes: one fifth of each range, but not smaller than 'step'
        double[] stepSize = new double[2];
        // Example: a range of 10 to 20 with step 0.5 gives an initial step of 2. A range narrower
        // than 5*step starts at step, which still allows at least one iteration when step > 0.
        stepSize[0] = Math.max((currMaxDim[optIdxs[0]]-currMinDim[optIdxs[0]])/5,step);
        stepSize[1] = Math.max((currMaxDim[optIdxs[1]]-currMinDim[optIdxs[1]])/5,step);
        
        //Currently explored best solution
        double[] ieDim = new double[]{currMaxDim[optIdxs[0]],currMaxDim[optIdxs[1]]}; //Vector containing the dimension values to be used as the new base point in the successive iteration (or finally selected as the optimum)

        //Evaluate the corners of the search domain
        dim[optIdxs[0]] = currMaxDim[optIdxs[0]];
        dim[optIdxs[1]] = currMaxDim[optIdxs[1]];
        generateProfiles(dim, mirroredCollector);
        Solution solBasePt = findSolution();
        //Check that the analysis has successfully produced a solution
        if (solBasePt==null) throw new Exception("A NULL solution has been obtained.");
        if (fullReport) {
            solCounter = solCounter+1;
            //Update the list of solutions explored by the algorithm so far
            solData = new double[3];
            solData[0]=solCounter;
            solData[1]=solBasePt.getPStdDevFromUniformity();
            solData[2]=solBasePt.getPressureDrop();
            solutions.add(solData);
            writeSolutionToReportAndCSV(solBasePt,solCounter,false);
        }
        dim[optIdxs[1]] = currMinDim[optIdxs[1]];
        generateProfiles(dim, mirroredCollector);
        sol = findSolution();
        //Check that the analysis has successfully produced a solution
        if (sol==null) throw new Exception("A NULL solution has been obtained.");
        if (fullReport) {
            solCounter = solCounter+1;
            //Update the list of solutions explored by the algorithm so far
            solData = new double[3];
            solData[0]=solCounter;
            solData[1]=sol.getPStdDevFromUniformity();
            solData[2]=sol.getPressureDrop();
            solutions.add(solData);
            writeSolutionToReportAndCSV(sol,solCounter,false);
        }
        if (sol.isBetterThan(solBasePt)) {
            solBasePt = (Solution) sol.clone();
            //Update current best dimension values
            ieDim[0] = dim[optIdxs[0]];
            ieDim[1] = dim[optIdxs[1]];
        }
        // Only the first dimension changes here, so the point evaluated is (min, min). Together
        // with the two earlier points, this covers three corners.
        dim[optIdxs[0]] = currMinDim[optIdxs[0]];
        generateProfiles(dim, mirroredCollector);
        sol = findSolution();
        //Check that the analysis has successfully produced a solution
        if (sol==null) throw new Exception("A NULL solution has been obtained.");
        if (fullReport) {
            solCounter = solCounter+1;
            //Update the list of solutions explored by the algorithm so far
            solData = new double[3];
            solData[0]=solCounter;
            solData[1]=sol.getPStdDevFromUniformity();
            solData[2]=sol.getPressureDrop();
            solutions.add(solData);
            writeSolutionToReportAndCSV(sol,solCounter,false);
        }
        if (sol.isBetterThan(solBasePt)) {
            solBasePt = (Solution) sol.clone();
            //Update current best dimension values
            ieDim[0] = dim[optIdxs[0]];
            ieDim[1] = dim[optIdxs[1]];
        }
        // The corner (min of first, max of second) is skipped because it can break "second <=
        // first". The centroid of the feasible region is evaluated instead. That region is made of
        // two rectangles and a triangle, assuming min1 <= min0 <= max1 <= max0. Example: min0=2,
        // max0=10, min1=1, max1=6 give areas 8, 16 and 8, and the centroid is (6.667, 3.208).
        if (requireNatManif) {
            //Centroid calculation on a three-partitioned domain
            double sA = (currMaxDim[optIdxs[0]]-currMinDim[optIdxs[0]])*(currMinDim[optIdxs[0]]-currMinDim[optIdxs[1]]); //Area of the first part
            double sB = (currMaxDim[optIdxs[0]]-currMaxDim[optIdxs[1]])*(currMaxDim[optIdxs[1]]-currMinDim[optIdxs[0]]); //Area of the second part
            // Triangle with vertices (min0,min0), (max1,min0) and (max1,max1). Its centroid is
            // ((min0+2*max1)/3, (2*min0+max1)/3), which are the sC terms below.
            double sC = Math.pow(currMaxDim[optIdxs[1]]-currMinDim[optIdxs[0]],2)/2d; //Area of the third (triangular) part
            //Calculation of the coordinates of the centroid of the three-part system
            dim[optIdxs[0]] = (sA*(currMaxDim[optIdxs[0]]+currMinDim[optIdxs[0]])/2+sB*(currMaxDim[optIdxs[0]]+currMaxDim[optIdxs[1]])/2+sC*(2*currMaxDim[optIdxs[1]]+currMinDim[optIdxs[0]])/3)/(sA+sB+sC);
            dim[optIdxs[1]] = (sA*(currMinDim[optIdxs[0]]+currMinDim[optIdxs[1]])/2+sB*(currMinDim[optIdxs[0]]+currMaxDim[optIdxs[1]])/2+sC*(2*currMinDim[optIdxs[0]]+currMaxDim[optIdxs[1]])/3)/(sA+sB+sC);
            generateProfiles(dim, mirroredCollector);
            sol = findSolution();
            //Check that the analysis has successfully produced a solution
            if (sol==null) throw new Exception("A NULL solution has been obtained.");
            if (fullReport) {
                solCounter = solCounter+1;
                //Update the list of solutions explored by the algorithm so far
                solData = new double[3];
                solData[0]=solCounter;
                solData[1]=sol.getPStdDevFromUniformity();
                solData[2]=sol.getPressureDrop();
                solutions.add(solData);
                writeSolutionToReportAndCSV(sol,solCounter,false);
            }
            if (sol.isBetterThan(solBasePt)) {
                solBasePt = (Solution) sol.clone();
                //Update current best dimension values
                ieDim[0] = dim[optIdxs[0]];
                ieDim[1] = dim[optIdxs[1]];
            }
        } else {
            //Evaluate the remaining corner and the center of the search domain
            dim[optIdxs[1]] = currMaxDim[optIdxs[1]];
            generateProfiles(dim, mirroredCollector);
            sol = findSolution();
            //Check that the analysis has successfully produced a solution
            if (sol==null) throw new Exception("A NULL solution has been obtained.");
            if (fullReport) {
                solCounter = solCounter+1;
                //Update the list of solutions explored by the algorithm so far
                solData = new double[3];
                solData[0]=solCounter;
                solData[1]=sol.getPStdDevFromUniformity();
                solData[2]=sol.getPressureDrop();
                solutions.add(solData);
                writeSolutionToReportAndCSV(sol,solCounter,false);
            }
            if (sol.isBetterThan(solBasePt)) {
                solBasePt = (Solution) sol.clone();
                //Update current best dimension values
                ieDim[0] = dim[optIdxs[0]];
                ieDim[1] = dim[optIdxs[1]];
            }
            // The centre of the rectangular domain is evaluated as the fifth starting point.
            dim[optIdxs[0]] = (currMinDim[optIdxs[0]]+currMaxDim[optIdxs[0]])/2;
            dim[optIdxs[1]] = (currMinDim[optIdxs[1]]+currMaxDim[optIdxs[1]])/2;
            generateProfiles(dim, mirroredCollector);
            sol = findSolution();
            //Check that the analysis has successfully produced a solution
            if (sol==null) throw new Exception("A NULL solution has been obtained.");
            if (fullReport) {
                solCounter = solCounter+1;
                //Update the list of solutions explored by the algorithm so far
                solData = new double[3];
                solData[0]=solCounter;
                solData[1]=sol.getPStdDevFromUniformity();
                solData[2]=sol.getPressureDrop();
                solutions.add(solData);
                writeSolutionToReportAndCSV(sol,solCounter,false);
            }
            if (sol.isBetterThan(solBasePt)) {
                solBasePt = (Solution) sol.clone();
                //Update current best dimension values
                ieDim[0] = dim[optIdxs[0]];
                ieDim[1] = dim[optIdxs[1]];
            }
        }
        //Initializing the values of the two dimensions that are going to be iterated upon
        //with the current BEST values from those dimensions as seen above
        dim[optIdxs[0]] = ieDim[0];
        dim[optIdxs[1]] = ieDim[1];
     
                
        //Iteration stages
        //*******************

        while (4*stepSize[0]>step || 4*stepSize[1]>step) {
            
            //Explore about the current base point
            bkpDim[0] = dim[optIdxs[0]];
            bkpDim[1] = dim[optIdxs[1]];
            sol = exploreAboutPoint(dim, optIdxs, stepSize, currMaxDim, currMinDim, requireNatManif,
                                    solBasePt, mirroredCollector, fullReport);
            
            //If the exploration found a better point, keep moving in the same direction with growing steps
            if (sol.isBetterThan(solBasePt)) {
                // Pattern move. The step taken by the last exploration is repeated from the new
                // base point, and the multiplier grows to 1, 1.5, 2.25, ... for as long as each
                // further exploration keeps improving.
                double pStepSizeMultiplier = 1.0; //Default value
                do {
                    solBasePt = (Solution) sol.clone();
                    //Update of the base point
                    bkpDim[2] = dim[optIdxs[0]];
                    bkpDim[3] = dim[optIdxs[1]];
                    // Extrapolate along the last displacement. Example: exploration moved (5,5) to
                    // (6,5), so with multiplier 1 the next trial is (7,5).
                    dim[optIdxs[0]] = dim[optIdxs[0]]+pStepSizeMultiplier*(dim[optIdxs[0]]-bkpDim[0]);
                    dim[optIdxs[1]] = dim[optIdxs[1]]+pStepSizeMultiplier*(dim[optIdxs[1]]-bkpDim[1]);
                    //Keep the dimensions within their allowed ranges
                    if (dim[optIdxs[0]]>currMaxDim[optIdxs[0]]) dim[optIdxs[0]] = currMaxDim[optIdxs[0]];
                    if (dim[optIdxs[0]]<currMinDim[optIdxs[0]]) dim[optIdxs[0]] = currMinDim[optIdxs[0]];
                    if (dim[optIdxs[1]]>currMaxDim[optIdxs[1]]) dim[optIdxs[1]] = currMaxDim[optIdxs[1]];
                    if (requireNatManif) {
                        if (dim[optIdxs[1]]>dim[optIdxs[0]]) dim[optIdxs[1]] = dim[optIdxs[0]];
                    }
                    // The minimum is applied after the "second <= first" clamp, so it wins when
                    // both rules cannot hold at once.
                    if (dim[optIdxs[1]]<currMinDim[optIdxs[1]]) dim[optIdxs[1]] = currMinDim[optIdxs[1]];
                    //Explore again only if the move has changed the point
                    if (Math.abs(bkpDim[2]-dim[optIdxs[0]])>0.000001 ||
                        Math.abs(bkpDim[3]-dim[optIdxs[1]])>0.000001) {
                        bkpDim[0] = dim[optIdxs[0]];
                        bkpDim[1] = dim[optIdxs[1]];
                        sol = exploreAboutPoint(dim, optIdxs, stepSize, currMaxDim, currMinDim, requireNatManif,
                                                solBasePt, mirroredCollector, fullReport);
                        pStepSizeMultiplier = pStepSizeMultiplier*1.5;
                    }
                } while (sol.isBetterThan(solBasePt));
                // The last trial did not improve, so the dimensions go back to the last accepted
                // base point, which is the point that solBasePt belongs to.
                dim[optIdxs[0]] = bkpDim[2];
                dim[optIdxs[1]] = bkpDim[3];
            }
            
            //Reduce the step sizes to a quarter and continue
            stepSize[0] = stepSize[0]*0.25d;
            stepSize[1] = stepSize[1]*0.25d;
            
        }
        
        //Rounding of the final dimension values
        dim[optIdxs[0]] = Math.round(1000d*dim[optIdxs[0]])/1000d;
        dim[optIdxs[1]] = Math.round(1000d*dim[optIdxs[1]])/1000d;
            
        return solBasePt; //Note that, because of the rounding just above, the returned solution
                            //corresponds to the unrounded dimension values
        
    }

    
    //----------------------------------------------------------------------------------------------------
    /**
     * This method generates the profiles of the exchanger data for the dimension array 'dim'.
     * If 'mirroredCollector' is set, the first four dimensions are used for both collectors.
     */
    
    private void generateProfiles(double[] dim, boolean mirroredCollector)
            throws Exception {
        
        // Mirrored mode reads only dim[0..3] and passes them for both collectors. Otherwise dim
        // must hold all eight values.
        if (mirroredCollector)
            data.generateProfiles(dim[0],dim[1],dim[2],dim[3],dim[0],dim[1],dim[2],dim[3],false);
        else
            data.generateProfiles(dim[0],dim[1],dim[2],dim[3],dim[4],dim[5],dim[6],dim[7],false);
        
    }
    
    
    //----------------------------------------------------------------------------------------------------
    /**
     * This method explores the neighbourhood of the current point of the search carried out by
     * 'findBestSolutionTwoDOpt(...)', trying a positive and, if needed, a negative step along each of the
     * two optimization axes in turn, and keeping every move that improves the solution. The dimensions are
     * kept within their allowed ranges and, if 'requireNatManif' is set, the second dimension is kept not
     * larger than the first one. The best solution found is returned.
     */
    
    private Solution exploreAboutPoint(double[] dim, //Input dimension array
                                       int[] optIdxs, //Array containing the two indices in the variable 'dim' on which the optimization is performed
                                       double[] step, //Size of the step taken along the optimization axes
                                       double[] currMaxDim, //Maximum value for the dimensions along which the optimization is performed
                                       double[] currMinDim, //Minimum value for the dimensions along which the optimization is performed
                                       boolean requireNatManif, //Flag requiring the second dimension not to exceed the first one
                                       Solution solBasePt,
                                       boolean mirroredCollector,
                                       boolean fullReport)
            throws Exception { //Non calculable solution
        
        //General settings
        //******************
        
        double[] bkpDim = new double[2]; //Vector used in the comparison of a current dimension value with its preceding value
        Solution solA = null; //Best solution after the search along the first axis
        Solution solB = null; //Best solution after the search along the second axis
        boolean negativeStep = false; //Flag for trying a step in the negative direction
        double[] solData; //Array of (a) solution counter, (b) uniformity index, (c) pressure drop
    
        //Search along the first axis
        bkpDim[0] = dim[optIdxs[0]];
        bkpDim[1] = dim[optIdxs[1]];
        // Raising the first dimension can never break "second <= first", so only the maximum is
        // checked here.
        dim[optIdxs[0]] = dim[optIdxs[0]]+step[0];
        //Treatment in case that the corresponding dimension maximum has been surpassed by the current dimension value
        if (dim[optIdxs[0]]>currMaxDim[optIdxs[0]]) dim[optIdxs[0]] = currMaxDim[optIdxs[0]];
        // If the positive step was cut to nothing by the maximum (the point is already at the
        // limit), no evaluation is made and the negative direction is tried directly.
        negativeStep = Math.abs(bkpDim[0]-dim[optIdxs[0]])<=0.000001;
        if (!negativeStep) {
            generateProfiles(dim, mirroredCollector);
            solA = findSolution();
            //Check that the analysis has successfully produced a solution
            if (solA==null) throw new Exception("A NULL solution has been obtained.");
            if (fullReport) {
                solCounter = solCounter+1;
                //Update the list of solutions explored by the algorithm so far
                solData = new double[3];
                solData[0]=solCounter;
                solData[1]=solA.getPStdDevFromUniformity();
                solData[2]=solA.getPressureDrop();
                solutions.add(solData);
                writeSolutionToReportAndCSV(solA,solCounter,false);
            }
            negativeStep = !solA.isBetterThan(solBasePt);
        }
        if (negativeStep) {
            dim[optIdxs[0]] = bkpDim[0]-step[0];
            //Treatment in case that the corresponding dimension minimum has been surpassed by the current dimension value
            if (dim[optIdxs[0]]<currMinDim[optIdxs[0]]) dim[optIdxs[0]] = currMinDim[optIdxs[0]];
            // Lowering the first dimension may leave the second above it, so the second is pulled
            // down too. Both are restored at once below if this move does not help.
            if (requireNatManif) {
                //The second dimension must not exceed the first one
                if (dim[optIdxs[1]]>dim[optIdxs[0]]) dim[optIdxs[1]] = dim[optIdxs[0]];
            }
            //Applying this step just if it is different to zero, if it does not, then negativeStep
            //remains with the same value as at the end of the positive search
            if (Math.abs(bkpDim[0]-dim[optIdxs[0]])>0.000001) {
                generateProfiles(dim, mirroredCollector);
                solA = findSolution();
                //Check that the analysis has successfully produced a solution
                if (solA==null) throw new Exception("A NULL solution has been obtained.");
                if (fullReport) {
                    solCounter = solCounter+1;
                    //Update the list of solutions explored by the algorithm so far
                    solData = new double[3];
                    solData[0]=solCounter;
                    solData[1]=solA.getPStdDevFromUniformity();
                    solData[2]=solA.getPressureDrop();
                    solutions.add(solData);
                    writeSolutionToReportAndCSV(solA,solCounter,false);
                }
                negativeStep = !solA.isBetterThan(solBasePt);
            }
            //Returning to the initial condition if no improvement has been found
            if (negativeStep) {
                dim[optIdxs[0]] = bkpDim[0];
                dim[optIdxs[1]] = bkpDim[1];
            }
        }
        // No move along the first axis improved. The base solution becomes the reference for the
        // second axis.
        if (negativeStep) solA = solBasePt;
        
        //Search along the second axis
        negativeStep = false;
        bkpDim[1] = dim[optIdxs[1]];
        // Under requireNatManif, raising the second dimension is capped at the first one. A step
        // cut to zero by either cap falls through to the negative direction.
        dim[optIdxs[1]] = dim[optIdxs[1]]+step[1];
        //Treatment in case that the corresponding dimension maximum has been surpassed by the current dimension value
        if (dim[optIdxs[1]]>currMaxDim[optIdxs[1]]) dim[optIdxs[1]] = currMaxDim[optIdxs[1]];
        if (requireNatManif) {
            if (dim[optIdxs[1]]>dim[optIdxs[0]]) dim[optIdxs[1]] = dim[optIdxs[0]];
        }
        negativeStep = Math.abs(bkpDim[1]-dim[optIdxs[1]])<=0.000001;
        if (!negativeStep) {
            generateProfiles(dim, mirroredCollector);
            solB = findSolution();
            //Check that the analysis has successfully produced a solution
            if (solB==null) throw new Exception("A NULL solution has been obtained.");
            if (fullReport) {
                solCounter = solCounter+1;
                //Update the list of solutions explored by the algorithm so far
                solData = new double[3];
                solData[0]=solCounter;
                solData[1]=solB.getPStdDevFromUniformity();
                solData[2]=solB.getPressureDrop();
                solutions.add(solData);
                writeSolutionToReportAndCSV(solB,solCounter,false);
            }
            // The comparison is against solA, not the base point, so a move already accepted on
            // the first axis is kept and the second axis must beat it.
            negativeStep = !solB.isBetterThan(solA);
        }
        if (negativeStep) {
            // Lowering the second dimension cannot break "second <= first", so only the minimum is
            // checked.
            dim[optIdxs[1]] = bkpDim[1]-step[1];
            //Treatment in case that the corresponding dimension minimum has been surpassed by the current dimension value
            if (dim[optIdxs[1]]<currMinDim[optIdxs[1]]) dim[optIdxs[1]] = currMinDim[optIdxs[1]];
            //Applying this step just if it is different to zero, if it does not, then negativeStep
            //remains with the same value as at the end of the positive search
            if (Math.abs(bkpDim[1]-dim[optIdxs[1]])>0.000001) {
                generateProfiles(dim, mirroredCollector);
                solB = findSolution();
                //Check that the analysis has successfully produced a solution
                if (solB==null) throw new Exception("A NULL solution has been obtained.");
                if (fullReport) {
                    solCounter = solCounter+1;
                    //Update the list of solutions explored by the algorithm so far
                    solData = new double[3];
                    solData[0]=solCounter;
                    solData[1]=solB.getPStdDevFromUniformity();
                    solData[2]=solB.getPressureDrop();
                    solutions.add(solData);
                    writeSolutionToReportAndCSV(solB,solCounter,false);
                }
                negativeStep = !solB.isBetterThan(solA);
            }
            //Returning to the initial condition if no improvement has been found
            if (negativeStep) dim[optIdxs[1]] = bkpDim[1];
        }
        if (negativeStep) solB = solA;
        
        // On return, dim holds the point that the returned solution was computed for, and the
        // caller reads the displacement from it. When nothing improved, the base solution object
        // itself is returned.
        return solB;
        
    }


    //--------------------------------------
    
}
