package fennevo;
import java.io.BufferedWriter;
import java.util.Arrays;
import javax.swing.SwingWorker;

/**
 * Runs the evaluation off the Swing event thread. Both type parameters are Solution, so
 * intermediate results can be published as they arrive. done() runs back on the event thread once
 * the work ends.
 */
class BackgroundWorker extends SwingWorker<Solution, Solution> {

    private int desiredViscosityEquation;
    private boolean evaluationCancelledManually;
    private InitialData data;
    private BufferedWriter report = null;
    private BufferedWriter csv = null;
    private Solution bestSol;
    private String errMsg = "";

    /**
     * Writes one solution block to the text report and the same data to the semicolon-separated
     * file. Both writers must already be open, since they start as null.
     */
    private void writeSolutionToReportAndCSV(Solution sol, int counter, boolean bestOne) throws Exception {
        String counterStr = Integer.toString(counter);
        writeToFile(report, "", true);
        if (bestOne) writeToFile(report, "===[ BEST SOLUTION ]========================================================================", true);
        else {
            String str = "---[ INTERMEDIATE SOLUTION NO. " + counterStr + " ]------------------------------------------------------"
                            + "----";
            // Trims one dash per extra counter digit so the header keeps the same width. For
            // counter 7 nothing is cut; for counter 123 two dashes are removed.
            str = str.substring(0, str.length() - counterStr.length() + 1);
            writeToFile(report, str, true);
        }
        writeToFile(report, "", true);
        writeToFile(report, "    i hMD(i) bMD(i) hMC(i) bMC(i) m.I(i) m.O(i)    pUSD(i)    pDSD(i)    pUSC(i)    pDSC(i)", true);
        writeToFile(report, "  [-]    [m]    [m]    [m]    [m] [kg/s] [kg/s]       [Pa]       [Pa]       [Pa]       [Pa]", true);
        writeToFile(report, " -------------------------------------------------------------------------------------------", true);
        writeToFile(report, "    0" + format(sol.getInitialData().getDisHeightsM()[0], 2, 4) + format(sol.getInitialData().getDisWidthsM()[0], 2, 4) +
                format(sol.getInitialData().getColHeightsM()[0], 2, 4) + format(sol.getInitialData().getColWidthsM()[0], 2, 4), true);
        // Arrays are indexed from 0 to getNumLatChnls(), so they need getNumLatChnls()+1 entries.
        // Row 0 carries only geometry and has no flows or pressures.
        for (int i = 1; i <= sol.getInitialData().getNumLatChnls(); i++) {
            writeToFile(report, "  " + format(i, 3, 0) + format(sol.getInitialData().getDisHeightsM()[i], 2, 4) +
                    format(sol.getInitialData().getDisWidthsM()[i], 2, 4) + format(sol.getInitialData().getColHeightsM()[i], 2, 4) +
                    format(sol.getInitialData().getColWidthsM()[i], 2, 4) + format(sol.getInnerLatFlows()[i], 3, 3) +
                    format(sol.getOuterLatFlows()[i], 3, 3) + format(sol.getDisPressLeft()[i], 9, 1) +
                    format(sol.getDisPressRight()[i], 9, 1) + format(sol.getColPressLeft()[i], 9, 1) +
                    format(sol.getColPressRight()[i], 9, 1), true);
        }
        writeToFile(report, "", true);
        writeToFile(report, " Outlet pressure [Pa]:                       " + format(sol.getOutletPressure(), 1, 1), true);
        writeToFile(report, " Pressure drop [Pa]:                         " + format(sol.getPressureDrop(), 1, 1), true);
        writeToFile(report, " Outlet temperature [\u00B0C]:                    " + format(sol.getOutletTemperature(), 1, 1), true);
        writeToFile(report, " Std deviation from uniform flow rates [%]:  " + format(sol.getPStdDevFromUniformity(), 1, 3), true);
        writeToFile(report, "", true);
        writeToFile(report, " Solution reached in " + sol.getNumberOfIterations() + " iterations.", true);
        if (sol.wasIteratingStopped()) {
            writeToFile(report, "", true);
            writeToFile(report, " >> WARNING: Iteration process was forcefully stopped due to solution worsening", true);
            writeToFile(report, "             or oscillation of the value of correction term!", true);
        }
        if (sol.doUnsatisfiedConditionsExist()) {
            writeToFile(report, "", true);
            writeToFile(report, " >> WARNING: Input values of some equations (physical properties of the fluid, hydraulic", true);
            writeToFile(report, "             resistance coefficients, etc.) were at least once out of the respective", true);
            writeToFile(report, "             ranges and in such cases were replaced by the nearest boundary values!", true);
        }

        writeToFile(csv, "", true);
        if (bestOne) writeToFile(csv, "===== BEST SOLUTION =====", true);
        else writeToFile(csv, "----- INTERMEDIATE SOLUTION NO. " + counterStr + " -----", true);
        writeToFile(csv, "", true);
        writeToFile(csv, "i [-];hMD(i) [m];bMD(i) [m];hMC(i) [m];bMC(i) [m];m.I(i) [kg/s];m.O(i) [kg/s];pUSD(i) [Pa];pDSD(i [Pa];pUSC(i) [Pa];pDSC(i) [Pa]", true);
        // The CSV uses Double.toString, so it keeps full precision where the report rounds through
        // format().
        writeToFile(csv, "0;" + Double.toString(sol.getInitialData().getDisHeightsM()[0]) + ";" +
                Double.toString(sol.getInitialData().getDisWidthsM()[0]) + ";" +
                Double.toString(sol.getInitialData().getColHeightsM()[0]) + ";" +
                Double.toString(sol.getInitialData().getColWidthsM()[0]), true);
        for (int i = 1; i <= sol.getInitialData().getNumLatChnls(); i++) {
            writeToFile(csv, Integer.toString(i) + ";" + Double.toString(sol.getInitialData().getDisHeightsM()[i]) + ";" +
                    Double.toString(sol.getInitialData().getDisWidthsM()[i]) + ";" +
                    Double.toString(sol.getInitialData().getColHeightsM()[i]) + ";" +
                    Double.toString(sol.getInitialData().getColWidthsM()[i]) + ";" +
                    Double.toString(sol.getInnerLatFlows()[i]) + ";" + Double.toString(sol.getOuterLatFlows()[i]) + ";" +
                    Double.toString(sol.getDisPressLeft()[i]) + ";" +  Double.toString(sol.getDisPressRight()[i]) + ";" +
                    Double.toString(sol.getColPressLeft()[i]) + ";" + Double.toString(sol.getColPressRight()[i]), true);
        }
        writeToFile(csv, "", true);
        writeToFile(csv, "Outlet pressure [Pa]:;" + Double.toString(sol.getOutletPressure()), true);
        writeToFile(csv, "Pressure drop [Pa]:;" + Double.toString(sol.getPressureDrop()), true);
        writeToFile(csv, "Outlet temperature [\u00B0C]:;" + Double.toString(sol.getOutletTemperature()), true);
        writeToFile(csv, "Std deviation from uniform flow rates [%]:;" + Double.toString(sol.getPStdDevFromUniformity()), true);
        writeToFile(csv, "", true);
        writeToFile(csv, "Solution reached in " + sol.getNumberOfIterations() + " iterations.", true);
        if (sol.wasIteratingStopped()) {
            writeToFile(csv, "", true);
            writeToFile(csv, " >> WARNING: Iteration process was forcefully stopped due to solution worsening or " +
                                "oscillation of the value of correction term!", true);
        }
        if (sol.doUnsatisfiedConditionsExist()) {
            writeToFile(csv, "", true);
            writeToFile(csv, ">> WARNING: Input values of some equations (physical properties of the fluid, hydraulic " +
                                "resistance coefficients, etc.) were at least once out of the respective ranges and in " +
                                "such cases were replaced by the nearest boundary values!", true);
        }
    }

    /**
     * Clears the per-geometry flags so each solution reports only its own warnings. The counter
     * goes up before the computation, so a failed geometry is still counted.
     */
    private Solution findSolution() throws Exception {
        evaluatedGeometryCounter++;
        unsatisfiedConditions = false;
        iteratingStopped = false;
        if (data.isCompressibleFlow()) return computeCompressible();
        return computeIncompressible();
    }

    @Override
    protected void done() {
        // Resolves any still-open cancel prompt before the outcome is shown.
        if (Main.optionPaneProcessCancel != null) Main.optionPaneProcessCancel.setValue(Main.processCancelOptions[1]);
        // isCancelled() also covers cancellations not started by the user. Only a manual cancel
        // shows a message.
        if (isCancelled()) {
            if (evaluationCancelledManually) Main.showInfo("Evaluation cancelled by user...", false, false);
            else Main.hideInfo();
        } else if (errMsg.length() == 0) {
            Main.showInfo("Evaluation finished...", false, false);
            new ResultsFrame(bestSol, true);
        } else {
            Main.hideInfo();
            showErrorOccurredDuringEvaluationDialog("An error occurred during evaluation:\n" + errMsg +
                    "\n\nDetails related " + "to evaluated geometries can be found in the generated " +
                    "data files (timestamp: " + data.getTimeStamp() + ").");
        }
    }

    private void writeToFile(BufferedWriter writer, String text, boolean addNL) throws Exception {
        writer.write(text);
        if (addNL) writer.newLine();
    }

    // bend loss correction factor as a function of the straight length between bend halves (in diameters)
    private static final double[] BEND_X = {0.0, 1.0, 2.0, 3.0, 4.0, 6.0, 8.0, 10.0, 12.0, 14.0, 20.0, 25.0, 50.0};
    private static final double[] BEND_TABLE = {1.37, 0.95, 1.10, 1.25, 1.35, 1.45, 1.45, 1.45, 1.50, 1.60, 1.70, 1.90, 2.0};

    private double[] pOTubeEndD, pITubeEndD, pOTubeEndC, pITubeEndC,
            iMBDot, oMBDot, diam;
    private Fluid fl;
    private double moleFRH2O;
    private double hfDensity;
    private double[] tOTubeEndD, tITubeEndD, tOTubeEndC, tITubeEndC;
    private double tubeWT;

    private boolean unsatisfiedConditions;
    private boolean iteratingStopped;
    private int evaluatedGeometryCounter;

    private double linearInterpolation(double[] x, double[] v, double px) throws Exception {
        if (x.length != v.length) throw new Exception("Linear interpolation cannot be performed " +
                                                 "(dimensions of vectors do not match).");
        // Sorts the caller's array in place and leaves v untouched. x must therefore already be
        // ascending, or the x/v pairs no longer match.
        Arrays.sort(x);
        // A value outside the table flags unsatisfiedConditions, asks the user unless such prompts
        // are ignored, and is then clamped to the nearest end.
        if (px < x[0]) {
            unsatisfiedConditions = true;
            if (!Main.ignoreUnsatisfiedConditions)
                showUnsatisfiedConditionsOptionDialog("Input value for linear interpolation is out of the given range. " +
                        "Would you like to continue or abort the computation?");
            px = x[0];
        }
        if (px > x[x.length - 1]) {
            unsatisfiedConditions = true;
            if (!Main.ignoreUnsatisfiedConditions)
                showUnsatisfiedConditionsOptionDialog("Input value for linear interpolation is out of the given range. " +
                        "Would you like to continue or abort the computation?");
            px = x[x.length - 1];
        }
        int i = 0;
        // After clamping, this picks the first upper bound with px <= x[j]. With at least two
        // points, i ends at 1 or more, so i-1 is a valid index.
        for (int j = 1; j < x.length; j++) {
            if (px <= x[j]) {
                i = j;
                break;
            }
        }
        // With BEND_X/BEND_TABLE and px = 5: i = 5, so the result is 1.35 +
        // (5-4)*(1.45-1.35)/(6-4) = 1.40.
        return v[i - 1] + ((px - x[i - 1]) * (v[i] - v[i - 1]) / (x[i] - x[i - 1]));
    }

    private double bilinearInterpolation(double[] x, double[] y, double[][] tbl, double px,
                                         double py) throws Exception {
        // Only the first row's length is checked; every row of tbl is assumed to have y.length
        // entries.
        if ((x.length != tbl.length) || (y.length != tbl[0].length)) throw new Exception("Bilinear interpolation cannot " +
                                                    "be performed (dimensions of vectors and table of values do not match).");
        // Sorting reorders neither the rows nor the columns of tbl, so both axes must already be
        // ascending.
        Arrays.sort(x);
        Arrays.sort(y);
        if (px < x[0]) {
            unsatisfiedConditions = true;
            if (!Main.ignoreUnsatisfiedConditions)
                showUnsatisfiedConditionsOptionDialog("Input value for bilinear interpolation " +
                    "is out of the given range. Would you like to continue or abort the computation?");
            px = x[0];
        }
        if (px > x[x.length - 1]) {
            unsatisfiedConditions = true;
            if (!Main.ignoreUnsatisfiedConditions)
                showUnsatisfiedConditionsOptionDialog("Input value for bilinear interpolation " +
                        "is out of the given range. Would you like to continue or abort the computation?");
            px = x[x.length - 1];
        }
        if (py < y[0]) {
            unsatisfiedConditions = true;
            if (!Main.ignoreUnsatisfiedConditions)
                showUnsatisfiedConditionsOptionDialog("Input value for bilinear interpolation " +
                        "is out of the given range. Would you like to continue or abort the computation?");
            py = y[0];
        }
        if (py > y[y.length - 1]) {
            unsatisfiedConditions = true;
            if (!Main.ignoreUnsatisfiedConditions)
                showUnsatisfiedConditionsOptionDialog("Input value for bilinear interpolation " +
                        "is out of the given range. Would you like to continue or abort the computation?");
            py = y[y.length - 1];
        }
        int i = 0;
        int j = 0;
        for (int k = 1; k < x.length; k++) {
            if (px <= x[k]) {
                i = k;
                break;
            }
        }
        for (int k = 1; k < y.length; k++) {
            if (py <= y[k]) {
                j = k;
                break;
            }
        }
        // Area of the grid cell that holds (px, py).
        double d = (x[i] - x[i - 1]) * (y[j] - y[j - 1]);
        // Each corner value is weighted by the area of the opposite sub-rectangle. At a corner the
        // result equals that corner's table value.
        return (tbl[i - 1][j - 1] * (x[i] - px) * (y[j] - py) +
                tbl[i][j - 1] * (px - x[i - 1]) * (y[j] - py) +
                tbl[i - 1][j] * (x[i] - px) * (py - y[j - 1]) +
                tbl[i][j] * (px - x[i - 1]) * (py - y[j - 1])) / d;
    }

    /**
     * Marches one U-tube from its distributor end (D arrays) to its collector end (C arrays) with
     * constant density. The three segments are the inlet straight, the bend and the outlet
     * straight.
     */
    private void findPressureDropAndTempChangeInSimpleUTubeIF(int i, int tubeType, double incompressibleDensity) throws Exception {
        double pOut, tOut, mDot, strInletLength, strOutletLength, bendRadius,
                bendStrLength;
        switch (tubeType) {
            case 0:  // outer
                pOut = pOTubeEndD[i];
                tOut = tOTubeEndD[i];
                mDot = oMBDot[i];
                strInletLength = data.getOTubeStrLength(i, 0);
                strOutletLength = data.getOTubeStrLength(i, 1);
                bendRadius = data.getOTubeBendRadius();
                bendStrLength = data.getOTubeBendStrLength();
                break;
            case 1:  // inner
                pOut = pITubeEndD[i];
                tOut = tITubeEndD[i];
                mDot = iMBDot[i];
                strInletLength = data.getITubeStrLength(i, 0);
                strOutletLength = data.getITubeStrLength(i, 1);
                bendRadius = data.getITubeBendRadius();
                bendStrLength = data.getITubeBendStrLength();
                break;
            default:
                throw new Exception("Unknown tube type.");
        }
        // Heat-transfer area uses the outer diameter; the flow terms use the bore diam[i].
        double tubeOuterDiam = diam[i] + 2 * tubeWT;
        // The sign of the flow gives the direction of the pressure change. mDot is made positive
        // so that Re and the heat balance stay positive.
        int dir = (int)Math.signum(mDot);
        mDot = mDot * dir;
        pOut = pressureAtTubeOrifice(0, tubeType, pOut, incompressibleDensity, tOut, i);
        // Temperature change over the segment is hfDensity * outer surface / (mDot * cp). Half is
        // added first, so viscosity and friction are taken at the segment midpoint; the other half
        // is added after the pressure step.
        double tempDiff = hfDensity * strInletLength * Math.PI * tubeOuterDiam /
                                mDot / fl.getSpecHeatCapacityP(tOut, pOut, moleFRH2O);
        tempDiff = tempDiff / 2.0;
        tOut = tOut + tempDiff;
        // Re = 4*mDot/(pi*d*mu).
        double re = 4 * mDot / Math.PI / diam[i] / fl.getDynViscosity(tOut, pOut, moleFRH2O, desiredViscosityEquation);
        double f = getDarcyFrictionFactorCCS(re, diam[i], 2);
        // Mean velocity from mass flow: w = 4*mDot/(pi*d^2*rho).
        double w = 4 * mDot / Math.PI / Math.pow(diam[i], 2.0) / incompressibleDensity;
        // Darcy-Weisbach loss over the straight length, signed by flow direction.
        pOut = pOut - dir * f * strInletLength / diam[i] * incompressibleDensity * Math.pow(w, 2.0) / 2.0;
        // Each segment's pressure passes through validatePressure before the next segment uses it.
        pOut = validatePressure(pOut);
        tOut = tOut + tempDiff;
        // Bend length is a half circle (pi*R) plus the straight part between the bend halves.
        tempDiff = hfDensity * ((Math.PI * bendRadius + bendStrLength) * Math.PI * tubeOuterDiam) /
                                mDot / fl.getSpecHeatCapacityP(tOut, pOut, moleFRH2O);
        tempDiff = tempDiff / 2.0;
        tOut = tOut + tempDiff;
        re = 4 * mDot / Math.PI / diam[i] / fl.getDynViscosity(tOut, pOut, moleFRH2O, desiredViscosityEquation);
        f = getDarcyFrictionFactorCCS(re, diam[i], 2);
        w = 4 * mDot / Math.PI / Math.pow(diam[i], 2.0) / incompressibleDensity;
        double k;
        double ratio = bendRadius / diam[i];
        // Loss coefficient = table correction for the straight length between halves times
        // 0.21/r^2.5 (r <= 1) or 0.21/sqrt(r), plus friction over the straight part and 0.035*R.
        // For r = 2 the base term is 0.21/1.414 = 0.148.
        k = linearInterpolation(BEND_X, BEND_TABLE, bendStrLength / diam[i]) *
                (ratio <= 1.0 ? 0.21 / Math.pow(ratio, 2.50) : 0.21 / Math.sqrt(ratio)) +
                f / diam[i] * (bendStrLength + 0.035 * bendRadius);
        pOut = pOut - dir * k * incompressibleDensity * Math.pow(w, 2.0) / 2.0;
        pOut = validatePressure(pOut);
        tOut = tOut + tempDiff;
        tempDiff = hfDensity * strOutletLength * Math.PI * tubeOuterDiam /
                                mDot / fl.getSpecHeatCapacityP(tOut, pOut, moleFRH2O);
        tempDiff = tempDiff / 2.0;
        tOut = tOut + tempDiff;
        re = 4 * mDot / Math.PI / diam[i] / fl.getDynViscosity(tOut, pOut, moleFRH2O, desiredViscosityEquation);
        f = getDarcyFrictionFactorCCS(re, diam[i], 2);
        w = 4 * mDot / Math.PI / Math.pow(diam[i], 2.0) / incompressibleDensity;
        pOut = pOut - dir * f * strOutletLength / diam[i] * incompressibleDensity * Math.pow(w, 2.0) / 2.0;
        pOut = validatePressure(pOut);
        tOut = tOut + tempDiff;
        // Any type other than 0 here is inner, since unknown types already threw above.
        switch (tubeType) {
            case 0:
                pOTubeEndC[i] = pOut;
                tOTubeEndC[i] = tOut;
                break;
            default:  // inner
                pITubeEndC[i] = pOut;
                tITubeEndC[i] = tOut;
        }
    }

    /**
     * Same march as the IF variant, but density is re-evaluated from temperature and pressure at
     * each step instead of staying fixed.
     */
    private void findPressureDropAndTempChangeInSimpleUTubeCF(int i, int tubeType) throws Exception {
        double pOut, tOut, mDot, strInletLength, strOutletLength, bendRadius,
                bendStrLength;
        switch (tubeType) {
            case 0:  // outer
                pOut = pOTubeEndD[i];
                tOut = tOTubeEndD[i];
                mDot = oMBDot[i];
                strInletLength = data.getOTubeStrLength(i, 0);
                strOutletLength = data.getOTubeStrLength(i, 1);
                bendRadius = data.getOTubeBendRadius();
                bendStrLength = data.getOTubeBendStrLength();
                break;
            case 1:  // inner
                pOut = pITubeEndD[i];
                tOut = tITubeEndD[i];
                mDot = iMBDot[i];
                strInletLength = data.getITubeStrLength(i, 0);
                strOutletLength = data.getITubeStrLength(i, 1);
                bendRadius = data.getITubeBendRadius();
                bendStrLength = data.getITubeBendStrLength();
                break;
            default:
                throw new Exception("Unknown tube type.");
        }
        double tubeOuterDiam = diam[i] + 2 * tubeWT;
        int dir = (int)Math.signum(mDot);
        mDot = mDot * dir;
        // Density at the tube end feeds the orifice pressure step.
        double rho = fl.getDensity(tOut, pOut, moleFRH2O);
        pOut = pressureAtTubeOrifice(0, tubeType, pOut, rho, tOut, i);
        double tempDiff = hfDensity * strInletLength * Math.PI * tubeOuterDiam /
                                mDot / fl.getSpecHeatCapacityP(tOut, pOut, moleFRH2O);
        tempDiff = tempDiff / 2.0;
        tOut = tOut + tempDiff;
        double re = 4 * mDot / Math.PI / diam[i] / fl.getDynViscosity(tOut, pOut, moleFRH2O, desiredViscosityEquation);
        double f = getDarcyFrictionFactorCCS(re, diam[i], 2);
        // Refreshed at the midpoint temperature and the current pressure, so velocity and pressure
        // drop follow the local density.
        rho = fl.getDensity(tOut, pOut, moleFRH2O);
        double w = 4 * mDot / Math.PI / Math.pow(diam[i], 2.0) / rho;
        pOut = pOut - dir * f * strInletLength / diam[i] * rho * Math.pow(w, 2.0) / 2.0;
        pOut = validatePressure(pOut);
        tOut = tOut + tempDiff;
        tempDiff = hfDensity * ((Math.PI * bendRadius + bendStrLength) * Math.PI * tubeOuterDiam) /
                                mDot / fl.getSpecHeatCapacityP(tOut, pOut, moleFRH2O);
        tempDiff = tempDiff / 2.0;
        tOut = tOut + tempDiff;
        re = 4 * mDot / Math.PI / diam[i] / fl.getDynViscosity(tOut, pOut, moleFRH2O, desiredViscosityEquation);
        f = getDarcyFrictionFactorCCS(re, diam[i], 2);
        rho = fl.getDensity(tOut, pOut, moleFRH2O);
        w = 4 * mDot / Math.PI / Math.pow(diam[i], 2.0) / rho;
        double k, ratio = bendRadius / diam[i];
        k = linearInterpolation(BEND_X, BEND_TABLE, bendStrLength / diam[i]) *
                (ratio <= 1.0 ? 0.21 / Math.pow(ratio, 2.50) : 0.21 / Math.sqrt(ratio)) +
                f / diam[i] * (bendStrLength + 0.035 * bendRadius);
        pOut = pOut - dir * k * rho * Math.pow(w, 2.0) / 2.0;
        pOut = validatePressure(pOut);
        tOut = tOut + tempDiff;
        tempDiff = hfDensity * strOutletLength * Math.PI * tubeOuterDiam /
                                mDot / fl.getSpecHeatCapacityP(tOut, pOut, moleFRH2O);
        tempDiff = tempDiff / 2.0;
        tOut = tOut + tempDiff;
        re = 4 * mDot / Math.PI / diam[i] / fl.getDynViscosity(tOut, pOut, moleFRH2O, desiredViscosityEquation);
        f = getDarcyFrictionFactorCCS(re, diam[i], 2);
        rho = fl.getDensity(tOut, pOut, moleFRH2O);
        w = 4 * mDot / Math.PI / Math.pow(diam[i], 2.0) / rho;
        pOut = pOut - dir * f * strOutletLength / diam[i] * rho * Math.pow(w, 2.0) / 2.0;
        pOut = validatePressure(pOut);
        tOut = tOut + tempDiff;
        switch (tubeType) {
            case 0:
                pOTubeEndC[i] = pOut;
                tOTubeEndC[i] = tOut;
                break;
            default:  // inner
                pITubeEndC[i] = pOut;
                tITubeEndC[i] = tOut;
        }
    }

}
