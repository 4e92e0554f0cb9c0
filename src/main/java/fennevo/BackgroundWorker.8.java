package fennevo;
import javax.swing.SwingWorker;

class BackgroundWorker extends SwingWorker<Solution, Solution> {

    // fields
    private InitialData data;
    private double[] refIMBDot, refOMBDot, refDMDot, refCMDot, dPL, dPR, cPL, cPR, pOTubeEndC, pITubeEndC, dMDot, cMDot, iMBDot, oMBDot, mToBrAreaRatioD;
    private double fBCorrI, fBCorrO;
    private double[] hToBRatioD;
    private int numLC;
    private double[] tColl, tOTubeEndD, tITubeEndD, tOTubeEndC, tITubeEndC;
	private boolean iteratingStopped;
	private int[] cIIdx, cOIdx;
	private int iteration;
	private boolean notFinalSolution; 
	private static int thresholdNumberOfIterations, iterationsToBeMonitored;
	private double prevCorr;
	private FIFOList<Double> corrections;
	private FIFOList<Boolean> decliningCorrections;
	private double[] dHB;
	
	private void normalizeFlowRates() throws Exception {
        double mDotTot = 0;
        for(int i = 1; i <= numLC; i++) {
            mDotTot += oMBDot[i] + iMBDot[i];
            // Pre-correction flows are kept as the reference for the reversal checks below.
            // Collector flow is cumulative, starting from refCMDot[0].
            refIMBDot[i] = iMBDot[i];
            refOMBDot[i] = oMBDot[i];
            refCMDot[i] = refCMDot[i-1] + oMBDot[cOIdx[i]] + iMBDot[cIIdx[i]];
        }
        refDMDot[0] = mDotTot;
        for(int i = 1; i < numLC; i++) refDMDot[i] = refDMDot[i-1] - oMBDot[i] - iMBDot[i];
        // The mass mismatch is split evenly over the 2*numLC tubes. For example, a total of 10.0,
        // a summed flow of 9.4 and numLC 3 give (10.0 - 9.4)/2/3 = 0.1 added to every tube.
        double corr = (data.getTotalFlowRate() - mDotTot)/2.0/numLC;
        if(mDotTot != data.getTotalFlowRate()) for(int i = 1; i <= numLC; i++) {
            oMBDot[cOIdx[i]] += corr;
            iMBDot[cIIdx[i]] += corr;
            final double maxReasonableAbsFR = 5.0*data.getTotalFlowRate();
            if((Math.abs(oMBDot[cOIdx[i]]) > maxReasonableAbsFR || Math.abs(iMBDot[cIIdx[i]]) > maxReasonableAbsFR) && !Main.ignoreLargeFlowRate) {
            	showLargeFlowRateOptionDialog();
            }
            // A tube whose corrected flow turns negative now enters from the collector end, so its
            // C-end temperature is taken from the upstream collector or partner tube. The
            // temperature span is scaled so that span times flow is unchanged. For example, a span
            // of 2, a reference flow of 0.5 and a new flow of -0.25 give a span of 4.
            if(oMBDot[cOIdx[i]] < 0) {
                final double prevDT = tOTubeEndC[cOIdx[i]] - tOTubeEndD[cOIdx[i]];
                if(refOMBDot[cOIdx[i]] > 0) {
                    if(refCMDot[i] > 0) {tOTubeEndC[cOIdx[i]] = tColl[i];}
                    else if(refCMDot[i-1] < 0) {tOTubeEndC[cOIdx[i]] = tColl[i-1];}
                    else if(refIMBDot[cIIdx[i]] < 0) {tOTubeEndC[cOIdx[i]] = tITubeEndC[cIIdx[i]];}
                }
                tOTubeEndD[cOIdx[i]] = tOTubeEndC[cOIdx[i]] + Math.abs(prevDT*refOMBDot[cOIdx[i]]/oMBDot[cOIdx[i]]);
            }
            if(iMBDot[cIIdx[i]] < 0) {
                final double prevDT = tITubeEndC[cIIdx[i]] - tITubeEndD[cIIdx[i]];
                if(refIMBDot[cIIdx[i]] > 0) {
                    if(refCMDot[i] > 0) {tITubeEndC[cIIdx[i]] = tColl[i];}
                    else if(refCMDot[i-1] < 0) {tITubeEndC[cIIdx[i]] = tColl[i-1];}
                    else if(refOMBDot[cOIdx[i]] < 0) {tITubeEndC[cIIdx[i]] = tOTubeEndC[cOIdx[i]];}
                }
                tITubeEndD[cIIdx[i]] = tITubeEndC[cIIdx[i]] + Math.abs(prevDT*refIMBDot[cIIdx[i]]/iMBDot[cIIdx[i]]);
            }
        }
        
        for (int i = 1; i < numLC; i++) {
        	dMDot[i] = dMDot[i-1] - oMBDot[i] - iMBDot[i];
        	cMDot[i] = cMDot[i-1] + oMBDot[cOIdx[i]] + iMBDot[cIIdx[i]];
		}
        
        // The first collector section's pressure drop is the second section's drop scaled by the
        // ratio of their inflows. This needs numLC >= 2 and a nonzero section-2 inflow.
        cPL[1] = cPR[1] - (cPR[2] - cPL[2])*(iMBDot[cIIdx[1]] + oMBDot[cOIdx[1]])/(iMBDot[cIIdx[2]] + oMBDot[cOIdx[2]]);
        
        // Before the threshold, convergence is plain |corr| >= tolerance. After it, the last
        // iterationsToBeMonitored corrections decide whether to stop.
        if(iteration > thresholdNumberOfIterations) {
        	corrections.add(corr);
        	decliningCorrections.add(Math.abs(corr) < Math.abs(prevCorr));
        	if(corrections.size() == iterationsToBeMonitored) {
        		notFinalSolution = false;
        		boolean steadilyDecreasing = true;
        		for (int i = 0; i < iterationsToBeMonitored && !notFinalSolution; i++) {
					boolean lowerCorr = decliningCorrections.get(i); 
        			notFinalSolution |= lowerCorr;
					steadilyDecreasing &= lowerCorr;
				}
        		if(steadilyDecreasing) {
        			notFinalSolution = Math.abs(corr) >= data.getNumericalTolerance();
        		} else if(notFinalSolution) {
        			double corrMean = 0.0;
        			for (int i = 0; i < iterationsToBeMonitored; i++) corrMean += corrections.get(i);
        			corrMean /= iterationsToBeMonitored;
        			// If the window's mean correction is within 20 tolerances, the corrections are
        			// taken as oscillating around the solution, and iterating stops.
        			if(Math.abs(corrMean) < 20.0*data.getNumericalTolerance()) {
        				iteratingStopped = true;
        				notFinalSolution = false;
        			}
        		} else {
        			if(corr < 50.0*data.getNumericalTolerance()) {
        				iteratingStopped = true;
        			} else {
        				notFinalSolution = true;
        			}
        		}
        	} else {
        		notFinalSolution = Math.abs(corr) >= data.getNumericalTolerance();
			}
		} else {
			notFinalSolution = Math.abs(corr) >= data.getNumericalTolerance();
		}
        prevCorr = corr;
    }
	
	private void correctUTubePressureDrops(int i) throws Exception {
		double coef = Math.pow(data.getTubeExsertionsDist()[1]/dHB[1], 1.2);
		// Only the tube pair at index 1 gets the exsertion and flow-ratio correction.
		if(cIIdx[i] == 1) {
			final double pIn = (dPL[cIIdx[i]] + dPR[cIIdx[i]])/2.0;
			pITubeEndC[cIIdx[i]] = validatePressure(pIn
					- (1.0 - (coef + fBCorrI)*Math.exp(-0.552106*Math.pow(mToBrAreaRatioD[i], 0.434344)))
					*(pIn - pITubeEndC[cIIdx[i]]));
		}
		if(cOIdx[i] == 1) {
			final double pIn = (dPL[cOIdx[i]] + dPR[cOIdx[i]])/2.0;
			pOTubeEndC[cOIdx[i]] = validatePressure(pIn - (1.0 + coef + fBCorrO)*(0.985343*Math.pow(hToBRatioD[1], 0.01907623))*(pIn - pOTubeEndC[cOIdx[i]]));
		}
	}
	
	private void checkForNaNs() throws Exception {
		// Index 0 is not checked.
		for (int i = 1; i <= numLC; i++) {
			if(Double.isNaN(oMBDot[i]) || Double.isNaN(iMBDot[i]) || Double.isNaN(dPL[i]) || Double.isNaN(dPR[i]) || Double.isNaN(cPL[i]) || Double.isNaN(cPR[i])) {
				throw new Exception("Solution contains at least one Not-a-Number value.");
			}
		}
	}

    /**
     * Darcy friction factor for a circular cross-section: 64/Re in the laminar range,
     * otherwise a Churchill-type correlation using the roughness of the given part.
     */
   private double getDarcyFrictionFactorCCS(double re, double dH, int part) throws Exception {
        if(re < 0) {
            throw new Exception("Reynolds number cannot be negative.");
        } else if(re <= 1.0E-6) {
            return 0.0;
        } else if(re <= 2000.0) { // laminar
            return 64.0/re;
        } else {// turbulent or transient
        	final double roughness;
        	switch (part) {
			case 0: roughness = data.getDistRoughness(); break;
			case 1: roughness = data.getCollRoughness(); break;
			case 2: roughness = data.getTubeRoughness(); break;
			default: throw new Exception("Unknown part type.");
			}
        	final double fa = Math.pow(-2.457*Math.log(Math.pow(7.0/re, 0.9) + 0.27*roughness/dH), 16), fb = Math.pow(37530.0/re, 16);
        	return 8.0*Math.pow(Math.pow(8.0/re, 12) + 1.0/Math.pow(fa + fb, 1.5), 1.0/12.0);
        }
    }

    private double getDarcyFrictionFactorRCS(double re, double dH, double b, double h, int manifold) throws Exception {
        if(re < 0) {
            throw new Exception("Reynolds number cannot be negative.");
        } else if(re <= 1.0E-6) {
            return 0.0;
        } else if(re <= 2000.0) { // laminar
            // At h == b this is about 57.2/re, and it tends to 56/re as h/b grows.
            return (56.0 + 40.0*Math.exp(-3.5*h/b))/re;
        } else {// turbulent or transient
            return getDarcyFrictionFactorCCS(re, dH, manifold);
        }
    }

    private double getIFPressureEstimateForSection(double pIn, double mDot, double csaIn, double csaOut, double rho) throws Exception {
        // This is the Bernoulli pressure change from the area change. A smaller outlet area lowers
        // the pressure.
        return validatePressure(pIn + Math.pow(mDot,2.0)/2.0/rho*(1.0/Math.pow(csaIn,2.0) - 1.0/Math.pow(csaOut,2.0)));
    }
    
}
