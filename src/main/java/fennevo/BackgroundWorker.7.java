package fennevo;
import java.io.BufferedWriter;
import javax.swing.SwingWorker;

class BackgroundWorker extends SwingWorker<Solution, Solution> {

    // prerequisites from user interface
    private boolean evaluationCancelledManually;
    private InitialData data;                         // initial setup
    private BufferedWriter report = null;             // report file
    private BufferedWriter csv = null;                // CSV summaries file

    // problem variables
    // pressure/mass flow rate quantities corrections
    private double[] refIMBDot, refOMBDot, refCMDot;
    // mean hydraulic diameters
    private double[] dDh, dDhB, cDhB, cDh;
    // pitot zones static pressure
    private double[] dPL, dPR, dPM, cPL, cPR;
    // distributor branch ends and collector branch start static pressure
    private double[] pOTubeEndD, pITubeEndD, pOTubeEndC, pITubeEndC;
    // double-row individual branch mass flow rates
    private double[] dMDot, cMDot, iMBDot, oMBDot;
    // other
    // change of hydraulic diameter between neighboring tubes in the distributor (zone 2)
    private double[] diffDhD;
    // [first-last] change of hydraulic diameter in the distributor (zone 2)
    private double oDiffDhD;
    // change of hydraulic diameter between neighboring tubes in the collector (zone 4)
    private double[] diffDhC;
    // [first-last] change of hydraulic diameter in the collector (zone 4)
    private double oDiffDhC;
    // change of branch-zone area between neighboring tubes in the distributor (zone 2)
    private double[] dDiffS;
    // change of branch-zone area between neighboring tubes in the collector (zone 4)
    private double[] cDiffS;
    // [first-last] change of manifold area in the distributor
    private double oDiffSD;
    // [first-last] change of manifold area in the collector
    private double oDiffSC;
    // manifold-to-branch area ratio in the distributor (zone 2)
    private double[] mToBrAreaRatioD;
    // manifold-to-branch area ratio in the collector (zone 4)
    private double[] mToBrAreaRatioC;
    // total area of tube exertions relative to zone total area in the distributor (zone 2)
    private double[] exToManAreaRatioD;
    // total area of tube exertions relative to zone total area in the collector (zone 4)
    private double[] exToManAreaRatioC;
    // average tube exertion
    private double avgExD;
    // average tube exertion
    private double avgExC;
    // correction for the difference between manifold and branch cross-sectional areas [distributor]
    private double[] areaMultiplierD;
    // correction for the difference between manifold and branch cross-sectional areas [collector]
    private double[] areaMultiplierC;
    // correction for the difference between manifold and branch ``heights`` (zone 2)
    private double[] hMultiplierD;
    // correction for the difference between manifold and branch ``heights`` (zone 4)
    private double[] hMultiplierC;
    // correction for the variable exertion effects
    private double[] varExMultiplierD, varExMultiplierC, varExCorrD, varExCorrC;
    // correction for the variable orifice density
    private double fBCorrI, fBCorrO;
    // correction for interrupted stream velocity distribution
    private double ceMultiplierD, ceMultiplierC, ceExponentD, ceExponentC;
    // manifold hydraulic height-to-width ratio
    private double[] hToBRatioD, hToBRatioC;
    // number of lateral channels
    private int numLC;
    // tube inner diameter
    private double[] diam;
    // distributor temperature
    private double[] tDist;
    // collector temperature
    private double[] tColl;
    // distributor branch outlet temperature
    private double[] tOTubeEndD;
    // distributor branch inlet temperature
    private double[] tITubeEndD;
    // collector branch outlet temperature
    private double[] tOTubeEndC;
    // collector branch inlet temperature
    private double[] tITubeEndC;
    // collector inlet branches indices
    private int[] cIIdx;
    // collector outlet branches indices
    private int[] cOIdx;

    // computational
    private int iteration;                  // current iteration
    private double lambdaR;                 // relaxation parameter
    private static int thresholdNumberOfIterations;    // prerequisite for monitoring convergence
    private static int iterationsToBeMonitored;        // defines the number of past iterations to be checked for oscillatory/divergent behaviour

    // convergence monitoring
    private double prevCorr;
    private FIFOList<Double> corrections;            // convergence monitoring list
    private FIFOList<Boolean> decliningCorrections;

    // geometry
    // distributor currently tested headers heights and widths (in m)
    private double[] dHB, dBB, dHM, dBM;
    // collector currently tested headers heights and widths (in m)
    private double[] cHB, cBB, cHM, cBM;

    /**
     * Sets up all per-tube arrays for indices 0..numLC, so each must hold at least numLC + 1
     * entries. Index 0 is the distributor open end and the collector closed end, and index numLC
     * is the opposite end.
     */
    private void initializeComputation() throws Exception {

        // geometry of currently evaluated distributor and collector
        // branches
        dHB = data.getDisHeightsB();
        dBB = data.getDisWidthsB();
        cHB = data.getColHeightsB();
        cBB = data.getColWidthsB();
        // manifolds
        dHM = data.getDisHeightsM();
        dBM = data.getDisWidthsM();
        cHM = data.getColHeightsM();
        cBM = data.getColWidthsM();

        // common settings
        double dInit = data.getInletTemperature();
        // inlet pressure
        double pInit = data.getInletPressure();
        lambdaR = data.getRelaxationFactor();
        iteration = 0;
        avgExD = 0.;
        avgExC = 0.;
        double exMaxD = 0, exMaxC = 0;
        double sgnAvgExD = 0;
        double sgnAvgExC = 0;
        if (data.getOrificeType() == 2) {
            for (int i = 1; i <= numLC; i++) {
                if (data.getTubeExsertionsDist()[i] > exMaxD) {
                    exMaxD = data.getTubeExsertionsDist()[i];
                }
                if (data.getTubeExsertionsColl()[i] > exMaxC) {
                    exMaxC = data.getTubeExsertionsColl()[i];
                }
            }
            // A signed mean of the first and last exertions. The distributor takes its sign from
            // last minus first, and the collector from first minus last. For example, 0.002 and
            // 0.006 m give +0.004 for the distributor.
            sgnAvgExD = Math.signum(data.getTubeExsertionsDist()[numLC] - data.getTubeExsertionsDist()[1])
                    * (data.getTubeExsertionsDist()[1] + data.getTubeExsertionsDist()[numLC]) / 2.;
            sgnAvgExC = Math.signum(data.getTubeExsertionsColl()[1] - data.getTubeExsertionsColl()[numLC])
                    * (data.getTubeExsertionsColl()[1] + data.getTubeExsertionsColl()[numLC]) / 2.;
        }
        double s1D = dBB[1] * dHB[1];
        double snD = dBB[numLC] * dHB[numLC];
        // The mean change in branch-zone area per tube. For example, 0.01 to 0.02 m² over numLC =
        // 11 gives 0.001 m².
        double dSAvgD = (snD - s1D) / (numLC - 1);
        double s1C = cBB[1] * cHB[1];
        double snC = cBB[numLC] * cHB[numLC];
        double dSAvgC = (snC - s1C) / (numLC - 1);

        // i = 0 must run first: the else branch sets dMDot[0], dDh[0] and cDh[0], which the i >= 1
        // steps read through i - 1.
        for (int i = 0; i <= numLC; i++) {

            // initial distribution of temperature
            tDist[i] = dInit;
            tColl[i] = dInit;

            // initial distribution of pressure
            cPL[i] = pInit;

            // mean effective diameter
            cDh[numLC] = (cBM[numLC] + cBB[numLC]) * (cHM[numLC] + cHB[numLC]) / (cBM[numLC] + cBB[numLC] + cHM[numLC] + cHB[numLC]);
            dDh[numLC] = (dBM[numLC] + dBB[numLC]) * (dHM[numLC] + dHB[numLC]) / (dBM[numLC] + dBB[numLC] + dHM[numLC] + dHB[numLC]);

            if (i > 0) {
                // The last tube keeps the combined manifold-plus-branch diameter set above, not
                // the plain hydraulic diameter 2BH/(B+H).
                if (i < numLC) {
                    // mean effective diameter
                    cDh[i] = 2 * cBM[i] * cHM[i] / (cBM[i] + cHM[i]);
                    dDh[i] = 2 * dBM[i] * dHM[i] / (dBM[i] + dHM[i]);
                }

                // initial estimate: distributor flow rate decreasing linearly
                dMDot[i] = dMDot[0] * (numLC - i) / numLC;

                // branch flow split equally between inlet and outlet tubes
                iMBDot[i] = .5 * (dMDot[i - 1] - dMDot[i]);
                oMBDot[i] = iMBDot[i];

                // effective diameters of single-row tubes
                dDhB[i] = 2 * dBB[i] * dHB[i] / (dBB[i] + dHB[i]);
                cDhB[i] = 2 * cBB[i] * cHB[i] / (cBB[i] + cHB[i]);
                // distributor and collector difference in effective diameters
                // between adjacent tubes
                diffDhD[i] = dDh[i] - dDh[i - 1];
                diffDhC[i] = cDh[i] - cDh[i - 1];
                // distributor and collector difference in cross-sectional
                // areas between adjacent tubes
                dDiffS[i] = dBB[i] * dHB[i] - dBB[i - 1] * dHB[i - 1];
                cDiffS[i] = cBB[i] * cHB[i] - cBB[i - 1] * cHB[i - 1];

                // The denominator is the cross-section of two tubes of that diameter, 2·πd²/4. The
                // collector sums its inlet and outlet tubes, found through cIIdx and cOIdx.
                mToBrAreaRatioD[i] = dBB[i] * dHB[i] / (Math.PI * Math.pow(data.getLatDiameters()[i], 2) / 2);
                mToBrAreaRatioC[i] = cBB[i] * cHB[i] / (Math.PI * (Math.pow(data.getLatDiameters()[cIIdx[i]], 2) + Math.pow(data.getLatDiameters()[cOIdx[i]], 2)) / 4);

                if (data.getOrificeType() == 2) {
                    // The frontal area of the two tube exertions, 2·diam·exertion, relative to the
                    // branch-zone area B·H.
                    exToManAreaRatioD[i] = 2 * diam[i] * data.getTubeExsertionsDist()[i] / dBB[i] / dHB[i];
                    exToManAreaRatioC[i] = (diam[cOIdx[i]] + diam[cIIdx[i]]) * data.getTubeExsertionsColl()[i] / cBB[i] / cHB[i];
                } else {
                    exToManAreaRatioD[i] = 0;
                    exToManAreaRatioC[i] = 0;
                }

                // The area step from the previous tube. Tube 1 is compared with the manifold
                // open-end area instead.
                double dSi = (i > 1) ? (dBB[i] * dHB[i] - dBB[i - 1] * dHB[i - 1])
                        : (dBB[i] * dHB[i] - dBM[0] * dHM[0]);
                // Zero when the first and last branch areas differ by no more than 1e-6 m². This
                // also keeps (snD - s1D) out of the divisor. The collector uses the opposite sign
                // factor (-1).
                areaMultiplierD[i] = (Math.abs(snD - s1D) <= 1.e-6) ? 0
                        : ((dBB[i] * dHB[i] - s1D) / (snD - s1D) - .5 * (1. + Math.signum(snD - s1D) * 1 * ((dSi < 0) ? (dSi / dSAvgD) : 1)));
                dSi = (i > 1) ? (cBB[i] * cHB[i] - cBB[i - 1] * cHB[i - 1])
                        : (cBB[i] * cHB[i] - cBM[0] * cHM[0]);
                areaMultiplierC[i] = (Math.abs(snC - s1C) <= 1.e-6) ? 0
                        : ((cBB[i] * cHB[i] - s1C) / (snC - s1C) - .5 * (1. + Math.signum(snC - s1C) * (-1) * ((dSi < 0) ? (dSi / dSAvgC) : 1)));

                // Nonzero only when branch height falls from tube 1 to tube numLC by more than
                // 1e-6 m. The value then runs from 0 at tube 1 to 1 at tube numLC.
                hMultiplierD[i] = (dHB[numLC] - dHB[1] >= -1.e-6) ? 0
                        : Math.abs((dHB[i] - dHB[1]) / (dHB[numLC] - dHB[1]));
                hMultiplierC[i] = (cHB[numLC] - cHB[1] >= -1.e-6) ? 0
                        : Math.abs((cHB[i] - cHB[1]) / (cHB[numLC] - cHB[1]));

                // exMaxD stays 0 unless the orifice type is 2, so the multiplier is then 0. Rising
                // exertions give 1 - ex/exMax (for example 0.001/0.004 gives 0.75), falling ones
                // give ex/exMax, and equal end values give 0.5.
                if (exMaxD > 1.e-6) {
                    varExMultiplierD[i] = Math.signum(data.getTubeExsertionsDist()[numLC] - data.getTubeExsertionsDist()[1]);
                    varExMultiplierD[i] = .5 - varExMultiplierD[i] * (data.getTubeExsertionsDist()[i] / exMaxD - .5);
                } else {
                    varExMultiplierD[i] = 0;
                }

                if (exMaxC > 1.e-6) {
                    varExMultiplierC[i] = Math.signum(data.getTubeExsertionsColl()[numLC] - data.getTubeExsertionsColl()[1]);
                    varExMultiplierC[i] = .5 - varExMultiplierC[i] * (data.getTubeExsertionsColl()[i] / exMaxC - .5);
                } else {
                    varExMultiplierC[i] = 0;
                }

                double sAEToH = sgnAvgExD / dHB[i];
                double shiftX = Math.max(-5.172414 * dBB[i] + .8741379, 0);
                double shiftY = Math.min(8.62069 * dBB[i] - 1.456897, 0);
                // Below the threshold the correction is the constant shiftY. Above it, the log10
                // argument is always greater than 0.056, so the result stays finite.
                varExCorrD[i] = (sAEToH <= (0.056 + shiftX)) ? shiftY : shiftY - 0.6709613 - 0.5372868 * Math.log10(sAEToH - shiftX);
                sAEToH = sgnAvgExC / cHB[i];
                shiftX = Math.max(-5.172414 * cBB[i] + .8741379, 0);
                shiftY = Math.min(8.62069 * cBB[i] - 1.456897, 0);
                varExCorrC[i] = (sAEToH <= (0.055 + shiftX)) ? shiftY : shiftY - 0.6666667 - 0.5307834 * Math.log10(sAEToH - shiftX);

                // distributor and collector hydraulic height-to-width
                hToBRatioD[i] = dHB[i] / dBB[i];
                hToBRatioC[i] = cHB[i] / cBB[i];

                // sum of tube exertions for the mean
                avgExD += (data.getOrificeType() == 2) ? data.getTubeExsertionsDist()[i] : 0;
                avgExC += (data.getOrificeType() == 2) ? data.getTubeExsertionsColl()[i] : 0;

                // setting default values for temporary arrays
                tOTubeEndD[i] = dInit;
                tOTubeEndC[i] = dInit;
                tITubeEndD[i] = dInit;
                tITubeEndC[i] = dInit;
                // arrays default values
                dPL[i] = pInit;
                dPR[i] = pInit;
                cPR[i] = pInit;
                pOTubeEndD[i] = pInit;
                pOTubeEndC[i] = pInit;
                pITubeEndD[i] = pInit;
                pITubeEndC[i] = pInit;
                // reference branch flow rates
                refIMBDot[i] = 0;
                refOMBDot[i] = 0;
            } else {
                cDh[0] = (cBM[0] + cBB[1]) * (cHM[0] + cHB[1]) / (cBM[0] + cBB[1] + cHM[0] + cHB[1]);
                dDh[0] = (dBM[0] + dBB[1]) * (dHM[0] + dHB[1]) / (dBM[0] + dBB[1] + dHM[0] + dHB[1]);

                // effective diameters at the open ends
                dDhB[0] = 2 * dBB[1] * dHB[1] / (dBM[0] + dHM[0]);
                cDhB[0] = 2 * cBB[1] * cHB[1] / (cBM[0] + cHM[0]);

                // distributor inlet carries the total flow rate
                dMDot[0] = data.getTotalFlowRate();
                // initial estimate of manifolds static pressure
                dPR[0] = pInit;
                dPM[0] = pInit;
            }
        }

        // mean exertions
        avgExD /= numLC;
        avgExC /= numLC;

        // headers difference in cross-sectional areas
        oDiffSD = dBM[numLC] * dHM[numLC] - dBM[0] * dHM[0];
        oDiffSC = cBM[numLC] * cHM[numLC] - cBM[0] * cHM[0];

        // manifolds headers outlet difference in effective diameters
        oDiffDhD = dDh[numLC] - dDh[0];
        oDiffDhC = cDh[numLC] - cDh[0];

        // distributor mixing correction exponent
        ceExponentD = dBM[numLC] * dHM[numLC] / (dBM[0] * dHM[0]);
        // The ratio is closed-end area over open-end area, and the exponent is 0 when the manifold
        // widens toward its closed end. A ratio of 1 gives about 1.003.
        ceExponentD = (ceExponentD <= 1.) ? (14.438418 * Math.exp(-2.666934 * ceExponentD)) : 0.;

        // collector mixing correction exponent
        ceExponentC = cBM[0] * cHM[0] / (cBM[numLC] * cHM[numLC]);
        // The collector's open end is index numLC, so the ratio is inverted relative to the
        // distributor's, again giving closed over open.
        ceExponentC = (ceExponentC <= 1.) ? (14.438418 * Math.exp(-2.666934 * ceExponentC)) : 0.;

        ceMultiplierD = dDh[numLC] - dDh[0];
        // A logistic in the open-to-closed diameter difference. Equal diameters give about
        // -0.0028.
        ceMultiplierD = 3.070168 * (-.9874359 + 1. / (1. + Math.exp(-40.761008 * ceMultiplierD - 4.293463)));
        ceMultiplierC = cDh[0] - cDh[numLC];
        ceMultiplierC = 3.070168 * (-.9874359 + 1. / (1. + Math.exp(-40.761008 * ceMultiplierC - 4.293463)));

        // intercept corrections
        double fbExD = (data.getOrificeType() == 2) ? data.getTubeExsertionsDist()[1] : 0;
        // Uses only the first tube's exertion, and only for orifice type 2.
        fBCorrI = 1.0100000 + 0.956000 * oDiffSD - 8.36 * Math.abs(oDiffSD) - 18.3 * fbExD - 262 * oDiffSD * fbExD - 83.2 * Math.abs(oDiffSD) * fbExD;
        fBCorrO = (-0.239765 - 6.126284 * fbExD) * Math.abs(-0.02747417 + oDiffSD) + 0.119899 * fbExD + 0.0208928;

        // no flow at the collector's closed end initially
        cMDot[0] = 0;
        // reference mean mass flow rate
        refCMDot[0] = cMDot[0];
        prevCorr = 0;

        // convergence monitoring stuff (used to detect divergent behaviour)
        thresholdNumberOfIterations = (int) Math.round(data.getIterationLimit() * .3);
        // number of iterations monitored for eventual divergence, oscillations, etc.
        iterationsToBeMonitored = Math.min(6, data.getIterationLimit() - thresholdNumberOfIterations);
        corrections = new FIFOList<>(iterationsToBeMonitored);
        decliningCorrections = new FIFOList<>(iterationsToBeMonitored);

        // Stays true unless the iteration-limit abort clears it.
        evaluationCancelledManually = true;
    }

    private void initializeNextIteration() throws Exception {
        // iteration number
        iteration++;
        // Runs the abort only once the counter passes the limit, so exactly
        // data.getIterationLimit() iterations are allowed.
        if (iteration > data.getIterationLimit()) {
            // unsuccessful cancellation: optimization takes too many iterations
            String str = "\n\n============================================================================================\n\n ITERATION LIMIT EXCEEDED!\n\n Current manifold geometry:\n"
                    + "   distributor:\n"
                    + "     width at open end:    " + format(dBM[0], 2, 3) + " m\n"
                    + "     height at open end:   " + format(dHM[0], 2, 3) + " m\n"
                    + "     width at closed end:  " + format(dBM[numLC], 2, 3) + " m\n"
                    + "     height at closed end: " + format(dHM[numLC], 2, 3) + " m\n"
                    + "   collector:\n"
                    + "     width at open end:    " + format(cBM[numLC], 2, 3) + " m\n"
                    + "     height at open end:   " + format(cHM[numLC], 2, 3) + " m\n"
                    + "     width at closed end:  " + format(cBM[0], 2, 3) + " m\n"
                    + "     height at closed end: " + format(cHM[0], 2, 3) + " m"
                    + "\n\n"
                    + " INTERRUPTING OPTIMIZATION PROCESS...";
            writeToFile(report, str, true);
            writeToFile(csv, str, true);
            // Close failures are ignored so the abort continues regardless.
            try {
                if (report != null) {
                    report.close();
                }
                if (csv != null) {
                    csv.close();
                }
            } catch (Exception e) {
            }
            // Restores the counter to the limit, the last iteration actually evaluated.
            iteration--;

            str = "Iteration limit has been exceeded!";
            // Tolerance is judged against half the mean flow per branch. A total of 2 kg/s with
            // numLC = 10 gives 0.1, and a tolerance of 0.004 (ratio 0.04) then counts as low.
            boolean lowNT = (data.getNumericalTolerance() / (data.getTotalFlowRate() / 2. / numLC)) < 0.05;
            boolean lowIL = data.getIterationLimit() < 50;
            if (lowNT || lowIL) {
                if (lowIL) {
                    str += " Consider increasing it";
                    if (lowNT) {
                        str += " or use a larger value of numerical tolerance";
                    }
                } else {
                    str += " Consider increasing the value of numerical tolerance";
                    // Relaxation is suggested only when it is enabled and the factor is below
                    // 0.95.
                    if (data.isRelaxationRequired() && data.getRelaxationFactor() < 0.95) {
                        str += " or decreasing the degree of relaxation";
                    }
                }
                str += ".";
            }
            str += "\n\nDetails related to evaluated geometries can be found in the generated data files (timestamp: " + data.getTimeStamp() + ").";

            Main.hideInfo();
            showErrorOccurredDuringEvaluationDialog(str);

            // Marks this stop as caused by the iteration limit rather than by the user.
            evaluationCancelledManually = false;
            // Cancels the worker, then throws so the computation unwinds at once instead of
            // continuing.
            cancel(true);
            throw new Exception("Aborted...");
        }
    }
}
