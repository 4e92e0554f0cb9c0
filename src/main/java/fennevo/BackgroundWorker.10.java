package fennevo;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Both the final result and published intermediate results are Solution. Arrays prefixed d belong
 * to the distributor (manifold 0) and c to the collector (manifold 1). L and R are the left and
 * right sides of a branch position. Distributor positions index the U-tube arrays directly;
 * collector positions map to them through cOIdx and cIIdx.
 */
class BackgroundWorker extends SwingWorker<Solution, Solution> {

    private int desiredViscosityEquation;

    private InitialData data;
    private Solution bestSol;

    private double[] dVL, dVR, cVL, cVR;
    private double[] dDh, cDh;
    private double[] dRe, cRe;
    private double[] dCR, cCR;
    private double[] dPL, dPR, cPL, cPR;
    double[] dRhoL, dRhoR, cRhoL, cRhoR;
    private double[] pOTubeEndD, pITubeEndD, pOTubeEndC, pITubeEndC;

    private double[] dMDot, cMDot, iMBDot, oMBDot;

    private int numLC;

    private Fluid fl;
    private double moleFRH2O;

    private double[] tDist, tColl;
    private double[] tOTubeEndD, tITubeEndD, tOTubeEndC, tITubeEndC;

    private boolean unsatisfiedConditions, iteratingStopped;

    private int[] cIIdx, cOIdx;

    private int iteration;

    private double lambdaR;

    private double[] dHB, dBB, cHB, cBB;

    /**
     * Checks if the correction factor has exceeded the limit. Returns new
     * correction factor if limit has been exceeded or the old correction factor
     * otherwise.
     */
    private double checkCorrectionFactor(double corrFactor) throws Exception {
        // Only compressible flow is limited: the magnitude is capped at 1 + maxCFDiff, so -15
        // becomes -9 and 5 stays 5. For incompressible flow any factor passes unchanged.
        double maxCFDiff = 8.0;

        if ((!data.isCompressibleFlow()) || (Math.abs(corrFactor) <= (1.0 + maxCFDiff)))
            return corrFactor;

        corrFactor = Math.signum(corrFactor) * (1.0 + maxCFDiff);
        return corrFactor;
    }

    /**
     * Corrects flow rates in the U-tubes. Mass flow rates in the branches
     * connected to the U-tubes are corrected accordingly.
     */
    private void correctFlowRates(int i, double origPOTube, double origPITube, double origDistTOut) throws Exception {
        boolean modified = false;

        double prevOMDot = oMBDot[cOIdx[i]];
        double prevIMDot = iMBDot[cIIdx[i]];
        double prevODT = tOTubeEndC[cOIdx[i]] - tOTubeEndD[cOIdx[i]];
        double prevIDT = tITubeEndC[cIIdx[i]] - tITubeEndD[cIIdx[i]];

        double diff, tubeDP, corrFactor;
        int dirChange;

        /* out tubes */
        diff = origPOTube - pOTubeEndC[cOIdx[i]];
        if (Math.abs(diff) > data.getNumericalTolerance()) {            // significant pressure difference has been detected
            modified = true;

            // corrFactor is the ratio of the new to the old pressure drop along the tube, measured
            // from the mean distributor-side pressure. With that mean at 200, origPOTube 150 and a
            // new collector-end pressure of 100, tubeDP is 50, diff is 50 and corrFactor is 2.
            tubeDP = (dPL[cOIdx[i]] + dPR[cOIdx[i]]) / 2.0 - origPOTube;

            // new correction factor:
            corrFactor = checkCorrectionFactor((tubeDP + diff) / tubeDP);

            // Flow scales with the square root of the pressure-drop ratio, since branch losses
            // grow with velocity squared. lambdaR blends that target with the old flow: with
            // lambdaR 0.5 and corrFactor 4 the flow is multiplied by 1.5, and with corrFactor -4
            // by -0.5, which reverses the tube flow.
            dirChange = (int) Math.signum(corrFactor);

            // correct mass flow rate:
            oMBDot[cOIdx[i]] *= lambdaR * dirChange * Math.sqrt(Math.abs(corrFactor)) + (1 - lambdaR);

            if (oMBDot[cOIdx[i]] > 0) {
                // For forward flow, the heat taken up along the tube is held at its previous
                // value, so the end-to-end temperature difference scales inversely with the flow:
                // a difference of 10 at flow 2 becomes 5 at flow 4. If the flow was reversed
                // before, the inlet moves back to the distributor end, so that end is first reset
                // to origDistTOut. A new flow of exactly zero skips both this and the reversal
                // correction below.
                if (prevOMDot < 0)
                    tOTubeEndD[cOIdx[i]] = origDistTOut;
                tOTubeEndC[cOIdx[i]] = tOTubeEndD[cOIdx[i]] + Math.abs(prevODT * prevOMDot / oMBDot[cOIdx[i]]);
            }
        }

        /* in tubes */
        diff = origPITube - pITubeEndC[cIIdx[i]];
        // Same correction as for the out tube, applied to the in tube through cIIdx.
        if (Math.abs(diff) > data.getNumericalTolerance()) {            // significant pressure difference has been detected
            modified = true;

            tubeDP = (dPL[cIIdx[i]] + dPR[cIIdx[i]]) / 2.0 - origPITube;

            // new correction factor:
            corrFactor = checkCorrectionFactor((tubeDP + diff) / tubeDP);

            dirChange = (int) Math.signum(corrFactor);

            // correct mass flow rate:
            iMBDot[cIIdx[i]] *= lambdaR * dirChange * Math.sqrt(Math.abs(corrFactor)) + (1 - lambdaR);

            if (iMBDot[cIIdx[i]] > 0) {
                if (prevIMDot < 0)
                    tITubeEndD[cIIdx[i]] = origDistTOut;
                tITubeEndC[cIIdx[i]] = tITubeEndD[cIIdx[i]] + Math.abs(prevIDT * prevIMDot / iMBDot[cIIdx[i]]);
            }
        }

        // Mass balance at collector node i is the feed from the left plus both tube outflows, so i
        // must be at least 1. It has to come before the temperature update, which weights the
        // mixed streams by cMDot.
        if (modified) {
            // update mass flow rate in the feeding branch for collector:
            cMDot[i] = cMDot[i - 1] + oMBDot[cOIdx[i]] + iMBDot[cIIdx[i]];

            // For a reversed tube the mixing step has just set the collector-end temperature as
            // its inlet. The distributor-end outlet temperature is derived from it afterwards with
            // the same inverse-flow scaling, so this order must be kept.
            updateTemperaturesAroundBranch(i, 1);

            // correct temperature at flow reversal:
            if (oMBDot[cOIdx[i]] < 0)
                tOTubeEndD[cOIdx[i]] = tOTubeEndC[cOIdx[i]] + Math.abs(prevODT * prevOMDot / oMBDot[cOIdx[i]]);

            if (iMBDot[cIIdx[i]] < 0)
                tITubeEndD[cIIdx[i]] = tITubeEndC[cIIdx[i]] + Math.abs(prevIDT * prevIMDot / iMBDot[cIIdx[i]]);

            // right density:
            cRhoR[i] = fl.getDensity(tColl[i], cPR[i], moleFRH2O);
        }
    }

    /**
     * Computes mean temperature of mixed streams, weighted by the heat
     * capacity flow of each stream entering the node.
     */
    private double getTemperatureOfMixedStreams(int i, int manifold) throws Exception {
        // Returns the mean temperature of the streams entering node i, weighted by mass flow times
        // cp. Manifold flow is positive from left to right; tube flow is positive from distributor
        // to collector. i must be at least 1. If no stream enters the node, both sums stay zero
        // and the result is NaN.
        double numerator = 0.0;
        double denominator = 0.0;
        double tmpVal;

        switch (manifold) {
            case 0:
                // left branch - flow from the left:
                if (dMDot[i - 1] > 0.0) {
                    tmpVal = Math.abs(dMDot[i - 1]) * fl.getSpecHeatCapacityP(tDist[i - 1], dPL[i], moleFRH2O);
                    numerator += tmpVal * (tDist[i - 1] + 273.15);
                    denominator += tmpVal;
                }

                // right branch - flow into distributor:
                if (dMDot[i] < 0.0) {
                    tmpVal = Math.abs(dMDot[i]) * fl.getSpecHeatCapacityP(tDist[i], dPR[i], moleFRH2O);
                    numerator += tmpVal * (tDist[i] + 273.15);
                    denominator += tmpVal;
                }

                // out tube h - flow into distributor:
                if (oMBDot[i] < 0.0) {
                    tmpVal = Math.abs(oMBDot[i]) * fl.getSpecHeatCapacityP(tOTubeEndD[i], pOTubeEndD[i], moleFRH2O);
                    numerator += tmpVal * (tOTubeEndD[i] + 273.15);
                    denominator += tmpVal;
                }

                // in tube h - flow into distributor:
                if (iMBDot[i] < 0.0) {
                    tmpVal = Math.abs(iMBDot[i]) * fl.getSpecHeatCapacityP(tITubeEndD[i], pITubeEndD[i], moleFRH2O);
                    numerator += tmpVal * (tITubeEndD[i] + 273.15);
                    denominator += tmpVal;
                }

                break;
            case 1:
                // left branch - flow from the left:
                if (cMDot[i - 1] > 0.0) {
                    tmpVal = Math.abs(cMDot[i - 1]) * fl.getSpecHeatCapacityP(tColl[i - 1], cPL[i], moleFRH2O);
                    numerator += tmpVal * (tColl[i - 1] + 273.15);
                    denominator += tmpVal;
                }

                // right branch - flow into collector:
                if (cMDot[i] < 0.0) {
                    tmpVal = Math.abs(cMDot[i]) * fl.getSpecHeatCapacityP(tColl[i], cPR[i], moleFRH2O);
                    numerator += tmpVal * (tColl[i] + 273.15);
                    denominator += tmpVal;
                }

                // out tube h - flow from U-tube:
                if (oMBDot[cOIdx[i]] > 0.0) {
                    tmpVal = Math.abs(oMBDot[cOIdx[i]]) * fl.getSpecHeatCapacityP(tOTubeEndC[cOIdx[i]], pOTubeEndC[cOIdx[i]], moleFRH2O);
                    numerator += tmpVal * (tOTubeEndC[cOIdx[i]] + 273.15);
                    denominator += tmpVal;
                }

                // in tube h - flow from U-tube:
                if (iMBDot[cIIdx[i]] > 0.0) {
                    tmpVal = Math.abs(iMBDot[cIIdx[i]]) * fl.getSpecHeatCapacityP(tITubeEndC[cIIdx[i]], pITubeEndC[cIIdx[i]], moleFRH2O);
                    numerator += tmpVal * (tITubeEndC[cIIdx[i]] + 273.15);
                    denominator += tmpVal;
                }

                break;
            default:
                throw new Exception("Unknown manifold type.");
        }

        return (numerator / denominator - 273.15);
    }

    /**
     * Computes temperatures around branches attached to a manifold.
     */
    private double updateTemperaturesAroundBranch(int i, int manifold) throws Exception {
        // The mixed temperature is written only to streams leaving the node; incoming streams keep
        // their own temperatures.
        double tOut = getTemperatureOfMixedStreams(i, manifold);

        switch (manifold) {
            case 0:
                if (dMDot[i - 1] < 0.0)
                    tDist[i - 1] = tOut;        // out from the branch on the left

                if (dMDot[i] > 0.0)
                    tDist[i] = tOut;            // out from the branch on the right

                if (oMBDot[i] > 0.0)
                    tOTubeEndD[i] = tOut;       // out from the out U-tube

                if (iMBDot[i] > 0.0)
                    tITubeEndD[i] = tOut;       // out from the in U-tube

                break;
            case 1:
                if (cMDot[i - 1] < 0.0)
                    tColl[i - 1] = tOut;        // out from the branch on the left

                if (cMDot[i] > 0.0)
                    tColl[i] = tOut;            // out from the branch on the right

                if (oMBDot[cOIdx[i]] < 0.0)
                    tOTubeEndC[cOIdx[i]] = tOut;// out from the out U-tube

                if (iMBDot[cIIdx[i]] < 0.0)
                    tITubeEndC[cIIdx[i]] = tOut;// out from the in U-tube

                break;
            default:
                throw new Exception("Unknown manifold type.");
        }

        return tOut;
    }

    /**
     * Estimates right side pressure for a branch from the static regain
     * coefficient between the left and right sides.
     */
    private double getIFPressureEstimateForBranch(double pL, double vL, double vR, double rho, double cR) throws Exception {
        // Static regain: pR = pL + rho*cR/2*(vL^2 - vR^2), floored at 1. With rho 1000, cR 1, vL 2
        // and vR 1 the pressure rises by 1500.
        return validatePressure(rho * cR / 2.0 * (Math.pow(vL, 2.0) - Math.pow(vR, 2.0)) + pL);
    }

    /**
     * Updates pressures around a branch, recomputing density from the local
     * pressure.
     */
    private void updatePressureAroundBranchCF(int i, int manifold) throws Exception {
        int dirL, dirR;
        double pB, zeta, rhoB;

        switch (manifold) {
            case 0:
                // The right-side pressure is not known yet, so the first density uses the left
                // pressure. The density is refined once the estimate exists, and the regain
                // coefficient is then recomputed with it.
                dRhoR[i] = fl.getDensity(tDist[i], dPL[i], moleFRH2O);

                dVR[i] = dMDot[i] / dRhoR[i] / dBB[i] / dHB[i];

                dirL = (int) Math.signum(dVL[i]);
                dirR = (int) Math.signum(dVR[i]);

                // Unequal signs, including one side at zero velocity, count as flow reversal. In
                // that case no regain or loss is applied, and both U-tube ends take the left
                // pressure. The loss is multiplied by dirL, so for leftward flow it raises the
                // right-side pressure instead of lowering it.
                if (dirL == dirR) {             // no flow reversal
                    dCR[i] = getCoefOfStatRegain(i, 0, dRhoL[i], dRhoR[i]);

                    // downstream pressure estimate:
                    dPR[i] = getIFPressureEstimateForBranch(dPL[i], dVL[i], dVR[i], dRhoL[i], dCR[i]);

                    dRhoR[i] = fl.getDensity(tDist[i], dPR[i], moleFRH2O);
                    dVR[i] = dMDot[i] / dRhoR[i] / dBB[i] / dHB[i];

                    // compute regain coefficient from true data
                    dCR[i] = getCoefOfStatRegain(i, 0, dRhoL[i], dRhoR[i]);

                    // rhoB weights the branch loss. The Reynolds number below is multiplied by
                    // dirR, so it stays non-negative for either flow direction.
                    rhoB = (dRhoL[i] + dRhoR[i]) / 2.0;     // average density

                    // downstream Reynolds number:
                    dRe[i] = dirR * dVR[i] * dDh[i] * dRhoR[i] /
                             fl.getDynViscosity(tDist[i], dPR[i], moleFRH2O, desiredViscosityEquation);

                    // coef. of stagnation pressure loss in branches.
                    zeta = getCoefOfHydResistanceOfUTubeOrifices(i, 0, 0);

                    // pressure loss at the branch:
                    dPR[i] -= (dirL * rhoB * Math.pow(dVL[i], 2.0) / 2.0) * zeta;
                    dPR[i] = validatePressure(dPR[i]);

                    pB = (dPL[i] + dPR[i]) / 2.0;       // update pressures in U-tubes
                } else {
                    dPR[i] = dPL[i];            // back-flow detected, no pressure changes
                    pB = dPL[i];
                }
                // Density and velocity are recomputed from the final right pressure, so the stored
                // state matches it in both the regular and the reversal paths.
                dRhoR[i] = fl.getDensity(tDist[i], dPR[i], moleFRH2O);
                dVR[i] = dMDot[i] / dRhoR[i] / dBB[i] / dHB[i];

                pOTubeEndD[i] = pB;
                pITubeEndD[i] = pB;

                break;
            case 1:
                cRhoR[i] = fl.getDensity(tColl[i], cPL[i], moleFRH2O);

                cVR[i] = cMDot[i] / cRhoR[i] / cBB[i] / cHB[i];

                dirL = (int) Math.signum(cVL[i]);
                dirR = (int) Math.signum(cVR[i]);

                if (dirL == dirR) {             // no flow reversal
                    cCR[i] = getCoefOfStatRegain(i, 1, cRhoL[i], cRhoR[i]);

                    // downstream pressure estimate:
                    cPR[i] = getIFPressureEstimateForBranch(cPL[i], cVL[i], cVR[i], cRhoL[i], cCR[i]);

                    cRhoR[i] = fl.getDensity(tColl[i], cPR[i], moleFRH2O);
                    cVR[i] = cMDot[i] / cRhoR[i] / cBB[i] / cHB[i];

                    // compute regain coefficient from true data
                    cCR[i] = getCoefOfStatRegain(i, 1, cRhoL[i], cRhoR[i]);

                    rhoB = (cRhoL[i] + cRhoR[i]) / 2.0;     // average density

                    // downstream Reynolds number:
                    cRe[i] = dirR * cVR[i] * cDh[i] * cRhoR[i] /
                             fl.getDynViscosity(tColl[i], cPR[i], moleFRH2O, desiredViscosityEquation);

                    // coef. of stagnation pressure loss in branches.
                    zeta = getCoefOfHydResistanceOfUTubeOrifices(i, 1, 0);

                    // pressure loss at the branch:
                    cPR[i] -= (dirL * rhoB * Math.pow(cVL[i], 2.0) / 2.0) * zeta;
                    cPR[i] = validatePressure(cPR[i]);

                    pB = (cPL[i] + cPR[i]) / 2.0;           // update pressures in U-tubes
                } else {
                    cPR[i] = cPL[i];            // back-flow detected, no pressure changes
                    pB = cPL[i];
                }
                cRhoR[i] = fl.getDensity(tColl[i], cPR[i], moleFRH2O);
                cVR[i] = cMDot[i] / cRhoR[i] / cBB[i] / cHB[i];

                pOTubeEndC[cOIdx[i]] = pB;
                pITubeEndC[cIIdx[i]] = pB;

                break;
            default:
                throw new Exception("Unknown manifold type.");
        }
    }

    /**
     * Updates pressures around a branch using the given constant density.
     */
    private void updatePressureAroundBranchIF(int i, int manifold, double rho, double alpha) throws Exception {
        // One density serves both sides, so unlike the CF variant no density refinement is needed.
        // Viscosity is taken at the mean of the two side pressures.
        int dirL, dirR;

        double pB, zeta;

        switch (manifold) {
            case 0:

                dVR[i] = dMDot[i] / rho / dBB[i] / dHB[i];

                dirL = (int) Math.signum(dVL[i]);
                dirR = (int) Math.signum(dVR[i]);

                if (dirL == dirR) {             // no flow reversal
                    dCR[i] = getCoefOfStatRegain(i, 0, rho, rho);

                    // downstream pressure estimate:
                    dPR[i] = validatePressure(rho * dCR[i] / 2.0 * (Math.pow(dVL[i], 2.0) - Math.pow(dVR[i], 2.0)) + dPL[i]);

                    // downstream Reynolds number:
                    dRe[i] = dirR * dVR[i] * dDh[i] * rho /
                             fl.getDynViscosity(tDist[i], (dPL[i] + dPR[i]) / 2.0, moleFRH2O, desiredViscosityEquation);

                    // coef. of stagnation pressure loss in branches.
                    zeta = getCoefOfHydResistanceOfUTubeOrifices(i, 0, 0);

                    // pressure loss at the branch:
                    dPR[i] -= rho * dirL * Math.pow(dVL[i], 2.0) / 2.0 * zeta;
                    dPR[i] = validatePressure(dPR[i]);                // check right side pressure

                    pB = (dPL[i] + dPR[i]) / 2.0;       // update pressures in U-tubes
                } else {                        // back-flow at the branch
                    dPR[i] = dPL[i];            // no pressure changes
                    pB = dPL[i];
                }
                pOTubeEndD[i] = pB;
                pITubeEndD[i] = pB;

                break;
            case 1:

                cVR[i] = cMDot[i] / rho / cBB[i] / cHB[i];

                dirL = (int) Math.signum(cVL[i]);
                dirR = (int) Math.signum(cVR[i]);

                if (dirL == dirR) {             // no flow reversal
                    cCR[i] = getCoefOfStatRegain(i, 1, rho, rho);

                    // downstream pressure estimate:
                    cPR[i] = validatePressure(rho * cCR[i] / 2.0 * (Math.pow(cVL[i], 2.0) - Math.pow(cVR[i], 2.0)) + cPL[i]);

                    // downstream Reynolds number:
                    cRe[i] = dirR * cVR[i] * cDh[i] * rho /
                             fl.getDynViscosity(tColl[i], (cPL[i] + cPR[i]) / 2.0, moleFRH2O, desiredViscosityEquation);

                    // coef. of stagnation pressure loss in branches.
                    zeta = getCoefOfHydResistanceOfUTubeOrifices(i, 1, 0);

                    // pressure loss at the branch:
                    cPR[i] -= rho * dirL * Math.pow(cVL[i], 2.0) / 2.0 * zeta;
                    cPR[i] = validatePressure(cPR[i]);                // check right side pressure

                    pB = (cPL[i] + cPR[i]) / 2.0;           // update pressures in U-tubes
                } else {                        // back-flow at the branch
                    cPR[i] = cPL[i];            // no pressure changes
                    pB = cPL[i];
                }
                pOTubeEndC[cOIdx[i]] = pB;
                pITubeEndC[cIIdx[i]] = pB;

                break;
            default:
                throw new Exception("Unknown manifold type.");
        }
    }

    void setUnsatisfiedConditionsExist(boolean exist) {
        unsatisfiedConditions = exist;
    }

    boolean showUnsatisfiedConditionsOptionDialog(String msg) throws Exception {
        boolean aborted = false;

        Object[] optionsForUnsatisfiedConditions = {"Continue (ask me again if necessary)",
                "Continue (do not ask me again)", "Abort"};

        NarrowOptionPane optionPane = new NarrowOptionPane(120);
        optionPane.setOptionType(JOptionPane.YES_NO_CANCEL_OPTION);
        optionPane.setOptions(optionsForUnsatisfiedConditions);
        optionPane.setInitialValue(optionsForUnsatisfiedConditions[1]);
        optionPane.setMessageType(JOptionPane.WARNING_MESSAGE);

        optionPane.setMessage(msg);

        JDialog dialog = optionPane.createDialog(Main.mainFrame, "U-tube exchanger module");
        dialog.setVisible(true);

        // A closed dialog yields null and continues as with the first option.
        Object answer = optionPane.getValue();

        if (answer != null) {
            if (answer.equals(optionsForUnsatisfiedConditions[1])) {
                // user wants to continue and do not ask again
                Main.ignoreUnsatisfiedConditions = true;
            } else if (answer.equals(optionsForUnsatisfiedConditions[2])) {
                // user wants to abort the calculation ...
                aborted = true;
                throw new Exception("Invalid equation-specific input values - aborting evaluation per user request.");
            }
        }

        // Abort leaves through the exception, so this always returns false.
        return aborted;
    }

    boolean showLargeFlowRateOptionDialog() throws Exception {
        boolean aborted = false;

        Object[] optionsForLargeAbsFR = {"Continue (ask me again if necessary)", "Continue (do not ask me again)",
                "Abort"};

        NarrowOptionPane optionPane = new NarrowOptionPane(120);
        optionPane.setOptionType(JOptionPane.YES_NO_CANCEL_OPTION);
        optionPane.setOptions(optionsForLargeAbsFR);
        optionPane.setInitialValue(optionsForLargeAbsFR[1]);
        optionPane.setMessageType(JOptionPane.WARNING_MESSAGE);

        // question
        optionPane.setMessage("Large flow rate has been detected in a U-tube. This usually means that there is " +
                "a problem with convergence. Would you like to continue or abort the computation?");

        JDialog dialog = optionPane.createDialog(Main.mainFrame, "U-tube exchanger module");
        dialog.setVisible(true);

        // Handled as in the unsatisfied-conditions dialog: null continues, abort throws, and false
        // is the only return value.
        Object answer = optionPane.getValue();

        if (answer != null) {
            if (answer.equals(optionsForLargeAbsFR[1])) {
                // user wants to continue and do not ask again
                Main.ignoreLargeFlowRate = true;
            } else if (answer.equals(optionsForLargeAbsFR[2])) {
                // user wants to abort the calculation ...
                aborted = true;
                throw new Exception("Large flow rate detected in a U-tube - aborting evaluation per user request.");
            }
        }

        return aborted;
    }

    /**
     * Validates pressure and returns default value 1 if pressure is below 1.
     */
    private double validatePressure(double pressure) throws Exception {
        // Every pressure passed through here comes out at least 1.
        return (pressure < 1.0) ? 1.0 : pressure;
    }

    /**
     * Shows intermediate solution.
     */
    private void showIntermediateSolution(int type, int waitTime, boolean hideBeforeContinuing) throws Exception {
        ResultsFrame solFrame;
        Solution sol;

        switch (type) {
            case 0:
                // If bestSol has no iterations recorded, the current arrays are shown instead,
                // titled as interrupted.
                if (bestSol.getNumberOfIterations() == 0) {
                    // no best solution yet - show the current state
                    sol = new Solution((InitialData) data.clone(), iMBDot, oMBDot, dPL, dPR, cPL, cPR,
                            tColl[numLC], unsatisfiedConditions, iteratingStopped, iteration, true);
                    solFrame = new ResultsFrame(sol, false);
                    solFrame.setTitle("INTERMEDIATE SOLUTION > Interrupted at iteration " + sol.getNumberOfIterations());
                } else {
                    solFrame = new ResultsFrame(bestSol, false);
                    solFrame.setTitle("INTERMEDIATE SOLUTION");
                }

                break;
            case 1:
                sol = new Solution((InitialData) data.clone(), iMBDot, oMBDot, dPL, dPR, cPL, cPR,
                        tColl[numLC], unsatisfiedConditions, iteratingStopped, iteration, false);
                solFrame = new ResultsFrame(sol, false);
                solFrame.setTitle("INTERMEDIATE SOLUTION > Iteration " + iteration);

                solFrame.getTabbedPane().setSelectedIndex(2);

                // Keeps the frame visible for waitTime milliseconds on the calling thread before
                // it is optionally disposed.
                Thread.sleep(waitTime);

                if (hideBeforeContinuing) {
                    solFrame.hideAndDispose();
                    solFrame = null;
                }

                break;
            default:
                throw new Exception("Could not display intermediate solution.");
        }
    }
}
