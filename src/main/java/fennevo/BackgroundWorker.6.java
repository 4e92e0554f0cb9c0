package fennevo;
import javax.swing.SwingWorker;

/**
 * Contains all main methods required to compute a Solution.
 */
class BackgroundWorker extends SwingWorker<Solution, Solution> {

    /**
     * Passed to every getDynViscosity call to select the viscosity equation.
     */
    private int desiredViscosityEquation;

    private InitialData data;
    /**
     * Velocity at the middle of pipe, longitudinal direction.
     * Indices: [start header 1 = 0; start header 2 = 1]
     */
    private double[] dVM;      // velocity at the middle of pipe, longitudinal direction
    /**
     * Velocities entering the each loop (header 1)
     * Indices: [1,numLoops]
     */
    private double[] dVL;      // velocities entering the each loop (header 1)
    /**
     * Velocities at the end of each loop (header 1)
     * Indices: [1,numLoops]
     */
    private double[] dVR;      // velocities at the end of each loop (header 1)
    /**
     * Velocity at the middle of collector, longitudinal direction.
     * Indices: [0,numLoops]
     */
    private double[] cVM;      // velocity at the middle of collector, longitudinal direction
    /**
     * Velocities entering the each loop (header 2)
     * Indices: [1,numLoops]
     */
    private double[] cVL;      // velocities entering the each loop (header 2)
    /**
     * Velocities at the end of each loop (header 2)
     * Indices: [1,numLoops]
     */
    private double[] cVR;      // velocities at the end of each loop (header 2)
    /**
     * Hydraulic diameter in header 1
     * Indices: [1,numLoops]
     */
    private double[] dDh;      // hydraulic diameter in header 1
    /**
     * Hydraulic diameter in header 2 (before mixing - non-isokinetic case)
     * Indices: [1,numLoops]
     */
    private double[] cDhB;     // hydraulic diameter in header 2 (before mixing)
    /**
     * Hydraulic diameter in header 2 (after mixing)
     * Indices: [1,numLoops]
     */
    private double[] cDh;      // hydraulic diameter in header 2 (after mixing)
    /**
     * Reynolds number in header 1
     * Indices: [1,numLoops]
     */
    private double[] dRe;      // Reynolds number in header 1
    /**
     * Reynolds number in header 2
     * Indices: [1,numLoops]
     */
    private double[] cRe;      // Reynolds number in header 2
    /**
     * Friction factor in header 1
     * Indices: [1,numLoops]
     */
    private double[] dF;       // friction factor in header 1
    /**
     * Friction factor in header 2
     * Indices: [1,numLoops]
     */
    private double[] cF;       // friction factor in header 2
    /**
     * Pressure at the beginning of each loop in header 1
     * Indices: [1,numLoops]
     */
    private double[] dPL;      // pressure at the beginning of each loop in header 1
    /**
     * Pressure at the end of each loop in header 1
     * Indices: [1,numLoops]
     */
    private double[] dPR;      // pressure at the end of each loop in header 1
    /**
     * Pressure at the middle of the distribution header 1
     * Indices: [0,numLoops]
     */
    private double[] dPM;      // pressure at the middle of the distribution header 1
    /**
     * Pressure at the beginning of each loop in header 2
     * Indices: [1,numLoops]
     */
    private double[] cPL;      // pressure at the beginning of each loop in header 2
    /**
     * Pressure at the end of each loop in header 2
     * Indices: [1,numLoops]
     */
    private double[] cPR;      // pressure at the end of each loop in header 2
    /**
     * Pressure at the middle of the collection header 2
     * Indices: [0,numLoops]
     */
    private double[] cPM;      // pressure at the middle of the collection header 2
    /**
     * Outlet pressure from distribution header 1 at the end of each tube in 1st row.
     * Indices: [1,numLoops]
     */
    private double[] pITubeEndD;
    /**
     * Inlet pressure to collector header 2 at the beginning of each tube in 1st row.
     * Indices: [1,numLoops]
     */
    private double[] pOTubeEndC;
    /**
     * Outlet pressure from collector header 2 at the end of each tube in 2nd row.
     * Indices: [1,numLoops]
     */
    private double[] pITubeEndC;
    /**
     * Mass flow rate in the distribution header.
     * Indices: [1,vessels]
     */
    private double[] dMDot;
    /**
     * Mass flow rate in the collection header.
     * Indices: [1,vessels]
     */
    private double[] cMDot;
    /**
     * Inner branch mass flow rate
     * Indices: [1,vessels]
     */
    private double[] iMBDot;
    /**
     * Outer branch mass flow rate
     * Indices: [1,vessels]
     */
    private double[] oMBDot;
    /**
     * Number of loops
     */
    private int numLC;
    /**
     * inner tube diameter
     * Indices: [1,vesselsPerHeader]
     */
    private double[] diam;
    /**
     * Fluid medium
     */
    private Fluid fl;
    /**
     * Mole fraction of H2O
     */
    private double moleFRH2O;
    /**
     * Heat flux at the heat transfer area
     */
    private double hfDensity;
    /**
     * Temperature at the middle of distribution header 1
     * Indices: [0,numLoops]
     */
    private double[] tDist;    // temperature at the middle of distribution header
    /**
     * Temperature at the middle of collection header 2
     * Indices: [0, numLoops]
     */
    private double[] tColl;    // temperature at the middle of collection header
    /**
     * Outlet temperature from distribution header 1 at the end of each tube in 1st row
     * Indices: [1,vessels]
     */
    private double[] tOTubeEndD;
    /**
     * Inlet temperature to distribution header 1 at the end of each tube in 1st row
     * Indices: [1,vessels]
     */
    private double[] tITubeEndD;
    /**
     * Inlet temperature to collector header 2 at the beginning of each tube in 2nd row.
     * Indices: [1,vessels]
     */
    private double[] tOTubeEndC;
    /**
     * Outlet temperature from collector header 2 at the end of each tube in 2nd row.
     * Indices: [1,vessels]
     */
    private double[] tITubeEndC;
    private double tubeWT;  // tube wall thickness
    private boolean unsatisfiedConditions, iteratingStopped;
    private int[] cIIdx;    // indeks (2D array index, NOT 1D!!!) of C-collector nozzle used by inner branch of U-tube
    private int[] cOIdx;    // indeks (2D array index, NOT 1D!!!) of C-collector nozzle used by outer branch of U-tube
    private int iteration;
    private boolean notFinalSolution;
    private double[] dHB;      // height of distribution header at the branches
    private double[] dBB;      // width of distribution header at the branches
    private double[] dHM;      // height of distribution header between the branches
    private double[] dBM;      // width of distribution header between the branches
    private double[] cHB;      // height of collection header at the branches
    private double[] cBB;      // width of collection header at the branches
    private double[] cHM;      // height of collection header between the branches
    private double[] cBM;      // width of collection header between the branches

    /*
     * Solver starts here
     */
    private Solution computeIncompressible() throws Exception {
        initializeComputation();
        // alpha stays 1.0 here and is passed to every updatePressureAroundBranchIF call.
        double alpha = 1.0; // relaxation factor
        double rho;
        // best velocities are in the middle of sections!
        do {
            initializeNextIteration(); // arrays for the next iteration
            // computing distribution header pressure drops ***************************************************************
            rho = fl.getDensity((tDist[0] + tColl[numLC]) / 2.0,
                    (dPR[0] + cPL[0]) / 2.0, moleFRH2O);
            // CASE FOR START HEADER 1:
            dVR[0] = dMDot[0] / rho / dBM[0] / dHM[0];
            for (int i = 1; i <= numLC; i++) {
                // signum gives -1, 0 or 1. Multiplying by it keeps Re non-negative and makes the
                // friction drop act against the flow. Zero flow gives zero Re and no friction
                // loss.
                int direction = (int) Math.signum(dMDot[i - 1]);
                dVL[i] = dMDot[i - 1] / rho / dBB[i] / dHB[i];
                // Bernoulli between the previous outlet and this inlet: pressure rises when the
                // velocity drops. For example, rho=1000, vR=2, vL=1 adds 1500 Pa.
                dPL[i] = rho * (Math.pow(dVR[i - 1], 2) - Math.pow(dVL[i], 2)) / 2.0 + dPR[i - 1];
                // Each pressure update passes through validatePressure before it is reused.
                dPL[i] = validatePressure(dPL[i]);
                dPM[i - 1] = (dPR[i - 1] + dPL[i]) / 2.0;
                if (i == 1) {
                    // The segment ahead of branch 1 uses the average of the between-branch and
                    // at-branch dimensions. For example, widths 0.10 and 0.08 give 0.09.
                    dVM[0] = dMDot[0] / rho / ((dBM[0] + dBB[1]) / 2.0) / ((dHM[0] + dHB[1]) / 2.0);
                    dRe[0] = direction * dVM[0] * dDh[0] * rho / fl.getDynViscosity(tDist[0], dPM[0], moleFRH2O, desiredViscosityEquation);
                    dF[0] = getDarcyFrictionFactorRCS(dRe[0], dDh[0], ((dBM[0] + dBB[1]) / 2.0), ((dHM[0] + dHB[1]) / 2.0), 0);
                } else {
                    dVM[i - 1] = dMDot[i - 1] / rho / dBM[i - 1] / dHM[i - 1];
                    dRe[i - 1] = direction * dVM[i - 1] * dDh[i - 1] * rho / fl.getDynViscosity(tDist[i - 1], dPM[i - 1], moleFRH2O, desiredViscosityEquation);
                    dF[i - 1] = getDarcyFrictionFactorRCS(dRe[i - 1], dDh[i - 1], dBM[i - 1], dHM[i - 1], 0);
                }
                // Darcy–Weisbach loss over the header segment ahead of loop i, Δp =
                // f*L/D*rho*v²/2, signed by the flow direction.
                dPL[i] -= direction * dF[i - 1] * data.getLengths()[i - 1] / dDh[i - 1] * rho * Math.pow(dVM[i - 1], 2) / 2.0;
                dPL[i] = validatePressure(dPL[i]);
                // Now calculate pressures of the horizontal tubes in the distribution header,
                // if changes in inner diameter are allowed
                // The horizontal tube sections can be regarded as simple circular elbows.
                // Temperatures in this part of U-tube exchanger can be easily modified
                updateTemperaturesAroundBranch(i, 0);
                updatePressureAroundBranchIF(i, 0, rho, alpha);
                findPressureDropAndTempChangeInSimpleUTubeIF(i, 0, rho);
                // For i == 1 the second branch is computed inline below instead of by this call.
                if (i > 1) {
                    findPressureDropAndTempChangeInSimpleUTubeIF(i, 1, rho);
                } else if (i == 1) {
                    // Calculating U-tube pressures for the case with i = 1 ***********************************
                    int dir;
                    // The inner branch of loop 1 is walked inline along a symmetric path: straight
                    // A(0), 15° bend A, straight B, 90° bend B, straight C, 90° bend B, straight
                    // B, 15° bend A, straight A(1). Every step updates pressure and temperature
                    // from the previous step, so the order matters.
                    dir = (int) Math.signum(iMBDot[1]);
                    double itubeODiam = diam[1] + 2.0 * tubeWT;
                    // The rate is made non-negative so that every deltaT below has a positive
                    // denominator. If the rate is zero, dir is 0, the rate stays 0 and the deltaT
                    // divisions give infinite or NaN values.
                    iMBDot[1] = iMBDot[1] * dir;
                    tITubeEndC[1] = tITubeEndD[1];
                    pITubeEndC[1] = pITubeEndD[1];
                    pITubeEndC[1] = pressureAtTubeOrifice(0, 1, pITubeEndC[1], rho, tITubeEndC[1], 1);
                    // Each segment's heat input is split into two halves. One half is added before
                    // Re and friction are evaluated and the other after, so fluid properties are
                    // taken at the segment's mid-temperature. Full rise = q*L*π*Do/(m*cp). For
                    // example, q=1000, L=1, Do=0.02, m=0.01, cp=4000 gives 1.57 K, so 0.785 K per
                    // half.
                    double deltaT = hfDensity * data.getILongTubeStrLengthA(0) * Math.PI * itubeODiam / iMBDot[1]
                            / fl.getSpecHeatCapacityP(tITubeEndC[1], pITubeEndC[1], moleFRH2O) / 2.0;
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    // Re = 4*m/(π*D*μ) for a circular tube.
                    double Re = 4 * iMBDot[1] / Math.PI / diam[1] / fl.getDynViscosity(tITubeEndC[1],
                            pITubeEndC[1], moleFRH2O, desiredViscosityEquation);
                    double fRe = getDarcyFrictionFactorCCS(Re, diam[1], 2);
                    // v = 4*m/(π*D²*rho).
                    double innerTubeVel = 4.0 * iMBDot[1] / Math.PI / Math.pow(diam[1], 2) / rho;
                    pITubeEndC[1] = pITubeEndC[1] - dir * fRe * data.getILongTubeStrLengthA(0) / diam[1] * rho * Math.pow(innerTubeVel, 2) / 2.0;
                    pITubeEndC[1] = validatePressure(pITubeEndC[1]);
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    // The bend's heated area is arc length times π*Do. Arc = R*π/12 (15°), which
                    // gives π²*R*Do/12 and matches the 15.0 used in the friction term below.
                    deltaT = hfDensity * (Math.pow(Math.PI, 2) * data.getILongTubeBendRadiusA() / 12.0 * itubeODiam
                            ) / iMBDot[1] / fl.getSpecHeatCapacityP(tITubeEndC[1], pITubeEndC[1], moleFRH2O) / 2.0;
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    Re = 4 * iMBDot[1] / Math.PI / diam[1] / fl.getDynViscosity(tITubeEndC[1],
                            pITubeEndC[1], moleFRH2O, desiredViscosityEquation);
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], 2);
                    innerTubeVel = 4.0 * iMBDot[1] / Math.PI / Math.pow(diam[1], 2) / rho;
                    double RCbyD2 = (data.getILongTubeBendRadiusA() / diam[1]);
                    // resistance coeff of U-bend in CCS
                    double faiFrictionUbend = 0.9 * Math.sin(Math.PI / 12.0) * (RCbyD2 <= 1.0 ? (0.21 / Math.pow(RCbyD2, 2.5)) : (0.21 / Math.sqrt(RCbyD2))) + 0.0175 * RCbyD2 * 15.0 * fRe;
                    pITubeEndC[1] = pITubeEndC[1] - dir * faiFrictionUbend * rho * Math.pow(innerTubeVel, 2) / 2.0;
                    pITubeEndC[1] = validatePressure(pITubeEndC[1]);
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    deltaT = hfDensity * data.getILongTubeStrLengthB() * Math.PI * itubeODiam / iMBDot[1]
                            / fl.getSpecHeatCapacityP(tITubeEndC[1], pITubeEndC[1], moleFRH2O) / 2.0;
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    Re = 4 * iMBDot[1] / Math.PI / diam[1] / fl.getDynViscosity(tITubeEndC[1],
                            pITubeEndC[1], moleFRH2O, desiredViscosityEquation);
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], 2);
                    innerTubeVel = 4.0 * iMBDot[1] / Math.PI / Math.pow(diam[1], 2) / rho;
                    pITubeEndC[1] = pITubeEndC[1] - dir * fRe * data.getILongTubeStrLengthB() / diam[1] * rho * Math.pow(innerTubeVel, 2) / 2.0;
                    pITubeEndC[1] = validatePressure(pITubeEndC[1]);
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    // A 90° bend has arc R*π/2, so its area is π²*R*Do/2.
                    deltaT = hfDensity * (Math.pow(Math.PI, 2) * data.getILongTubeBendRadiusB() / 2.0 * itubeODiam
                            ) / iMBDot[1] / fl.getSpecHeatCapacityP(tITubeEndC[1], pITubeEndC[1], moleFRH2O) / 2.0;
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    Re = 4 * iMBDot[1] / Math.PI / diam[1] / fl.getDynViscosity(tITubeEndC[1],
                            pITubeEndC[1], moleFRH2O, desiredViscosityEquation);
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], 2);
                    innerTubeVel = 4.0 * iMBDot[1] / Math.PI / Math.pow(diam[1], 2) / rho;
                    RCbyD2 = (data.getILongTubeBendRadiusB() / diam[1]);
                    // Same resistance formula for a 90° bend, where the angle factor of the local
                    // term is 1 and the arc term uses 90 degrees.
                    faiFrictionUbend = (RCbyD2 <= 1.0 ? (0.21 / Math.pow(RCbyD2, 2.5)) : (0.21 / Math.sqrt(RCbyD2))) + 0.0175 * RCbyD2 * 90.0 * fRe;
                    pITubeEndC[1] = pITubeEndC[1] - dir * faiFrictionUbend * rho * Math.pow(innerTubeVel, 2) / 2.0;
                    pITubeEndC[1] = validatePressure(pITubeEndC[1]);
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    deltaT = hfDensity * data.getILongTubeStrLengthC() * Math.PI * itubeODiam / iMBDot[1]
                            / fl.getSpecHeatCapacityP(tITubeEndC[1], pITubeEndC[1], moleFRH2O) / 2.0;
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    Re = 4 * iMBDot[1] / Math.PI / diam[1] / fl.getDynViscosity(tITubeEndC[1],
                            pITubeEndC[1], moleFRH2O, desiredViscosityEquation);
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], 2);
                    innerTubeVel = 4.0 * iMBDot[1] / Math.PI / Math.pow(diam[1], 2) / rho;
                    pITubeEndC[1] = pITubeEndC[1] - dir * fRe * data.getILongTubeStrLengthC() / diam[1] * rho * Math.pow(innerTubeVel, 2) / 2.0;
                    pITubeEndC[1] = validatePressure(pITubeEndC[1]);
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    deltaT = hfDensity * (Math.pow(Math.PI, 2) * data.getILongTubeBendRadiusB() / 2.0 * itubeODiam
                            ) / iMBDot[1] / fl.getSpecHeatCapacityP(tITubeEndC[1], pITubeEndC[1], moleFRH2O) / 2.0;
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    Re = 4 * iMBDot[1] / Math.PI / diam[1] / fl.getDynViscosity(tITubeEndC[1],
                            pITubeEndC[1], moleFRH2O, desiredViscosityEquation);
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], 2);
                    innerTubeVel = 4.0 * iMBDot[1] / Math.PI / Math.pow(diam[1], 2) / rho;
                    RCbyD2 = (data.getILongTubeBendRadiusB() / diam[1]);
                    faiFrictionUbend = (RCbyD2 <= 1.0 ? (0.21 / Math.pow(RCbyD2, 2.5)) : (0.21 / Math.sqrt(RCbyD2))) + 0.0175 * RCbyD2 * 90.0 * fRe;
                    pITubeEndC[1] = pITubeEndC[1] - dir * faiFrictionUbend * rho * Math.pow(innerTubeVel, 2) / 2.0;
                    pITubeEndC[1] = validatePressure(pITubeEndC[1]);
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    deltaT = hfDensity * data.getILongTubeStrLengthB() * Math.PI * itubeODiam / iMBDot[1]
                            / fl.getSpecHeatCapacityP(tITubeEndC[1], pITubeEndC[1], moleFRH2O) / 2.0;
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    Re = 4 * iMBDot[1] / Math.PI / diam[1] / fl.getDynViscosity(tITubeEndC[1],
                            pITubeEndC[1], moleFRH2O, desiredViscosityEquation);
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], 2);
                    innerTubeVel = 4.0 * iMBDot[1] / Math.PI / Math.pow(diam[1], 2) / rho;
                    pITubeEndC[1] = pITubeEndC[1] - dir * fRe * data.getILongTubeStrLengthB() / diam[1] * rho * Math.pow(innerTubeVel, 2) / 2.0;
                    pITubeEndC[1] = validatePressure(pITubeEndC[1]);
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    deltaT = hfDensity * (Math.pow(Math.PI, 2) * data.getILongTubeBendRadiusA() / 12.0 * itubeODiam
                            ) / iMBDot[1] / fl.getSpecHeatCapacityP(tITubeEndC[1], pITubeEndC[1], moleFRH2O) / 2.0;
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    Re = 4 * iMBDot[1] / Math.PI / diam[1] / fl.getDynViscosity(tITubeEndC[1],
                            pITubeEndC[1], moleFRH2O, desiredViscosityEquation);
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], 2);
                    innerTubeVel = 4.0 * iMBDot[1] / Math.PI / Math.pow(diam[1], 2) / rho;
                    RCbyD2 = (data.getILongTubeBendRadiusA() / diam[1]);
                    faiFrictionUbend = 0.9 * Math.sin(Math.PI / 12.0) * (RCbyD2 <= 1.0 ? (0.21 / Math.pow(RCbyD2, 2.5)) : (0.21 / Math.sqrt(RCbyD2))) + 0.0175 * RCbyD2 * 15.0 * fRe;
                    pITubeEndC[1] = pITubeEndC[1] - dir * faiFrictionUbend * rho * Math.pow(innerTubeVel, 2) / 2.0;
                    pITubeEndC[1] = validatePressure(pITubeEndC[1]);
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    deltaT = hfDensity * data.getILongTubeStrLengthA(1) * Math.PI * itubeODiam / iMBDot[1]
                            / fl.getSpecHeatCapacityP(tITubeEndC[1], pITubeEndC[1], moleFRH2O) / 2.0;
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    Re = 4 * iMBDot[1] / Math.PI / diam[1] / fl.getDynViscosity(tITubeEndC[1],
                            pITubeEndC[1], moleFRH2O, desiredViscosityEquation);
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], 2);
                    innerTubeVel = 4.0 * iMBDot[1] / Math.PI / Math.pow(diam[1], 2) / rho;
                    pITubeEndC[1] = pITubeEndC[1] - dir * fRe * data.getILongTubeStrLengthA(1) / diam[1] * rho * Math.pow(innerTubeVel, 2) / 2.0;
                    pITubeEndC[1] = validatePressure(pITubeEndC[1]);
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    // Multiplying by dir again restores the original sign, because dir*dir is 1
                    // for any nonzero flow.
                    iMBDot[1] = iMBDot[1] * dir;
                }
            } // end of for(int i=1; i<=numLoops; i++)

            // compute collection header flow rates and pressures at the nozzles between the tubes and the
            // C-collector header which leads directly to the heat exchanger exit
            for (int i = 1; i <= numLC; i++) {
                // collection header flow rate accumulates the flow rates of both branches
                cMDot[i] = cMDot[i - 1] + oMBDot[cOIdx[i]] + iMBDot[cIIdx[i]];
                pOTubeEndC[cOIdx[i]] = pressureAtTubeOrifice(1, 0, pOTubeEndC[cOIdx[i]], rho, tOTubeEndC[cOIdx[i]], i);
                pITubeEndC[cIIdx[i]] = pressureAtTubeOrifice(1, 1, pITubeEndC[cIIdx[i]], rho, tITubeEndC[cIIdx[i]], i);
                // Now calculate pressures of the horizontal tubes in the collection header,
                // if changes in inner diameter are allowed
                // The horizontal tube sections can be regarded as simple circular elbows.
                correctUTubePressureDrops(i);
                // recalculating temperatures of branches
                double TI = tOTubeEndC[cOIdx[i]], TII = tITubeEndC[cIIdx[i]];
                double TBranchOut = updateTemperaturesAroundBranch(i, 1);
                // Only a reversed (negative) branch flow has its D-end temperature recomputed from
                // the C-end value, before and after the update.
                if (oMBDot[cOIdx[i]] < 0) {
                    tOTubeEndD[cOIdx[i]] = tOTubeEndC[cOIdx[i]] + TI - tOTubeEndD[cOIdx[i]];
                }
                if (iMBDot[cIIdx[i]] < 0) {
                    tITubeEndD[cIIdx[i]] = tITubeEndC[cIIdx[i]] + TII - tITubeEndD[cIIdx[i]];
                }
                // THEN, recalculate pressures of branches
                TI = pOTubeEndC[cOIdx[i]];
                TII = pITubeEndC[cIIdx[i]];
                if (i > 1) {
                    updatePressureAroundBranchIF(i, 1, rho, alpha);
                } else { // i==1
                    // arithmetic mean of outer and inner pressure of the 1st outlet nozzle
                    pOTubeEndC[cOIdx[i]] = (pOTubeEndC[cOIdx[i]] + pITubeEndC[cIIdx[i]]) / 2.0;
                    pITubeEndC[cIIdx[i]] = pOTubeEndC[cOIdx[i]];
                    cPL[i] = pOTubeEndC[cOIdx[i]];
                    cVR[i] = cMDot[i] / rho / cBB[i] / cHB[i];
                    int dirR = (int) Math.signum(cVR[i]);
                    cRe[i] = dirR * cVR[i] * cDhB[i] * rho / fl.getDynViscosity(tColl[i], cPL[i], moleFRH2O, desiredViscosityEquation);
                    // coeff of hydraulic resistance
                    double Zeta = getCoefOfHydResistanceOfUTubeOrifices(i, 1, 2);
                    // The nozzle resistance is applied with half of Zeta on the velocity head of
                    // cVR.
                    cPR[i] = validatePressure(cPL[i] - dirR * Zeta / 2.0 * rho * Math.pow(cVR[i], 2) / 2.0);
                }
                // Finally, phenomena in one section of collection header *********************************************************
                // (where one shell feeds a sub-stream to collection header)
                correctFlowRates(i, TI, TII, TBranchOut);
                if (i < numLC) { // not a last loop
                    int direction = (int) Math.signum(cMDot[i]);
                    cVL[i + 1] = cMDot[i] / rho / cBB[i + 1] / cHB[i + 1];
                    // Same Bernoulli and friction steps as the distribution header, producing the
                    // inlet pressure of the next loop.
                    cPL[i + 1] = rho * (Math.pow(cVR[i], 2) - Math.pow(cVL[i + 1], 2)) / 2.0 + cPR[i];
                    cPL[i + 1] = validatePressure(cPL[i + 1]);
                    cPM[i] = (cPR[i] + cPL[i + 1]) / 2.0;
                    cVM[i] = cMDot[i] / rho / cBM[i] / cHM[i];
                    cRe[i] = direction * cVM[i] * cDh[i] * rho / fl.getDynViscosity(tColl[i], cPM[i], moleFRH2O, desiredViscosityEquation);
                    cF[i] = getDarcyFrictionFactorRCS(cRe[i], cDh[i], cBM[i], cHM[i], 1);
                    cPL[i + 1] = cPL[i + 1] - direction * cF[i] * data.getLengths()[i] / cDh[i] * rho * Math.pow(cVM[i], 2) / 2.0;
                    cPL[i + 1] = validatePressure(cPL[i + 1]);
                } else { // i == numLoops (zero-zero) - the last one
                    // Index 0 of the collection arrays holds the header exit after the last loop.
                    cVL[0] = cMDot[numLC] / rho / cBM[numLC] / cHM[numLC];
                    cPL[0] = rho * (Math.pow(cVR[numLC], 2) - Math.pow(cVL[0], 2)) / 2.0 + cPR[numLC];
                    cPL[0] = validatePressure(cPL[0]);
                    cPM[numLC] = (cPR[numLC] + cPL[0]) / 2.0;
                    // The exit segment uses the total flow rate and averaged dimensions. Unlike
                    // the other segments it carries no direction factor, so its friction always
                    // lowers cPL[0].
                    cVM[numLC] = data.getTotalFlowRate() / rho / ((cBM[numLC] + cBB[numLC]) / 2.0) / ((cHM[numLC] + cHB[numLC]) / 2.0);
                    cRe[numLC] = cVM[numLC] * cDh[numLC] * rho / fl.getDynViscosity(tColl[numLC], cPM[numLC], moleFRH2O, desiredViscosityEquation);
                    cF[numLC] = getDarcyFrictionFactorRCS(cRe[numLC], cDh[numLC], (cBM[numLC] + cBB[numLC]) / 2.0, (cHM[numLC] + cHB[numLC]) / 2.0, 1);
                    cPL[0] = cPL[0] - cF[numLC] * data.getLengths()[numLC] / cDh[numLC] * rho * Math.pow(cVM[numLC], 2) / 2.0;
                    cPL[0] = validatePressure(cPL[0]);
                }
            }
            // End of phenomena in one section of collection header ******************************************************
            // Now normalize flow rates as previous phenomena change shell flow distribution
            normalizeFlowRates();
        } while (notFinalSolution);

        // Runs once, after iteration has ended.
        checkForNaNs();

        // Returning solution
        return new Solution((InitialData) data.clone(), iMBDot, oMBDot, dPL, dPR, cPL, cPR,
                tColl[numLC], unsatisfiedConditions, iteratingStopped, iteration, false);
    }

} // end of class
