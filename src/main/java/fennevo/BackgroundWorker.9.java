package fennevo;
import javax.swing.SwingWorker;

/**
 * This class iterates until a solution is found and computes it in the background.
 */
class BackgroundWorker extends SwingWorker<Solution, Solution> {

    private int desiredViscosityEquation;
    private InitialData data;
    /**
     * Arrays of gas properties for whole tube bundle.
     */
    private double[] dVM;       // velocity, m/s
    private double[] dVL;
    private double[] dVR;
    private double[] cVM;
    private double[] cVL;
    private double[] cVR;
    private double[] dDh;       // hydraulic diameter, m
    private double[] cDhB;
    private double[] cDh;
    private double[] dRe;       // Reynolds number
    private double[] cRe;
    private double[] dF;        // Darcy friction factor
    private double[] cF;
    private double[] dPL;       // pressure, Pa
    private double[] dPR;
    private double[] dPM;
    private double[] cPL;
    private double[] cPR;
    private double[] cPM;
    double[] dRhoL;              // density, kg/m^3
    double[] dRhoR;
    double[] dRhoM;
    double[] cRhoL;
    double[] cRhoR;
    double[] cRhoM;
    private double[] pITubeEndD;
    private double[] pOTubeEndC;
    private double[] pITubeEndC;
    private double[] dMDot;     // mass flow rate, kg/s
    private double[] cMDot;
    private double[] iMBDot;
    private double[] oMBDot;
    private int numLC;          // number of channel lengths
    /**
     * Array of tube's internal diameters.
     */
    private double[] diam;

    private Fluid fl;
    private double moleFRH2O;  // water vapor mole fraction
    private double hfDensity;   // heat flux density
    private double[] tDist;     // branch fluid temperatures, K
    private double[] tColl;     // collector fluid temperature, K

    private double[] tOTubeEndD;//collector's tube end fluid temperature
    private double[] tITubeEndD;//branch's tube end fluid temperature
    private double[] tOTubeEndC;
    private double[] tITubeEndC;

    private double tubeWT;

    private boolean notFinalSolution;

    //for information about unsatisfied conditions in the final solution
    private boolean unsatisfiedConditions;
    private boolean iteratingStopped;
    private int[] cIIdx;
    private int[] cOIdx;
    private int iteration;

    //geometry parameters for friction factor calculation
    private double dHB[];//header base
    private double dBB[];//branch base
    private double dHM[];//header mean height
    private double dBM[];//branch mean height
    private double cHB[];//header base
    private double cBB[];//branch base
    private double cHM[];//header mean height
    private double cBM[];//branch mean height

    private Solution computeCompressible() throws Exception {
        initializeComputation();
        //boundary conditions

        // velocity computed with outlet average temperature
        dRhoR[0] = fl.getDensity(tDist[0], dPR[0], moleFRH2O);
        // Inlet boundary: velocity = mdot / (rho * width * height). Example: 0.5 kg/s, 1 kg/m^3,
        // 0.1 m by 0.05 m gives 100 m/s.
        dVR[0] = dMDot[0] / dRhoR[0] / dBM[0] / dHM[0];

        // The loop ends only when notFinalSolution is false after an iteration. This method sets
        // no iteration limit of its own.
        for (;;) {

            initializeNextIteration();

            // calculate new values of mass flow rate for the branches
            // calculate pressure and temperature on out end of every U-tube
            // base on a coupling array

            // UL model: iterate through all the cells from left to right in the common header
            // calculate PL in every cell using order number i and iRP values on the left from i
            // cell "0" is already calculated in the bc
            for (int i = 1; i <= numLC; i++) {
                // signum yields -1, 0 or 1. Flow direction in cell i-1 is taken from the previous
                // iteration's mass flow.
                int direction = (int) Math.signum(dMDot[i - 1]);
                if (i == 1) {//first cell: geometry is averaged between the inlet section and the first branch
                    // First cell: the estimate uses the inlet mean cross-section and the first
                    // branch base. Velocity and friction below use the average of those two
                    // geometries.
                    dPL[1] = getIFPressureEstimateForSection(dPR[0], dMDot[0], dBM[0] * dHM[0], dBB[1] * dHB[1], dRhoR[0]);
                    dPM[0] = (dPR[0] + dPL[1]) / 2;
                    dRhoM[0] = fl.getDensity(tDist[0], dPM[0], moleFRH2O);
                    dVM[0] = dMDot[0] / dRhoM[0] / ((dBM[0] + dBB[1]) / 2) / ((dHM[0] + dHB[1]) / 2);
                    // Multiplying by direction keeps Re positive when the header flow runs right
                    // to left. Zero flow gives Re = 0.
                    dRe[0] = direction * dVM[0] * dDh[0] * dRhoM[0] / fl.getDynViscosity(tDist[0], dPM[0], moleFRH2O, desiredViscosityEquation);
                    dF[0] = getDarcyFrictionFactorRCS(dRe[0], dDh[0], (dBM[0] + dBB[1]) / 2, (dHM[0] + dHB[1]) / 2, 0);

                } else{
                    dPL[i] = getIFPressureEstimateForSection(dPR[i - 1], dMDot[i - 1],dBB[i-1] * dHB[i-1],dBB[i] * dHB[i],dRhoR[i-1]);
                    dPM[i - 1] = (dPR[i - 1] + dPL[i]) / 2;
                    dRhoM[i - 1] = fl.getDensity(tDist[i - 1], dPM[i - 1], moleFRH2O);
                    dVM[i - 1] = dMDot[i - 1] / dRhoM[i - 1] / dBM[i - 1]  / dHM[i - 1];

                    dRe[i - 1] = direction * dVM[i - 1] * dDh[i - 1] * dRhoM[i - 1] / fl.getDynViscosity(tDist[i - 1], dPM[i - 1], moleFRH2O, desiredViscosityEquation);
                    dF[i - 1] = getDarcyFrictionFactorRCS(dRe[i - 1], dDh[i - 1],dBM[i - 1], dHM[i - 1], 0);//RCS - rectangular cross section
                }
                dRhoL[i] = fl.getDensity(tDist[i - 1], dPL[i], moleFRH2O);
                dVL[i] = dMDot[i - 1] / dRhoL[i] / dBB[i]  / dHB[i] ;
                double gammaR = fl.getHeatCapacityRatio(tDist[i-1], dPR[i - 1], moleFRH2O);
                double gammaL = fl.getHeatCapacityRatio(tDist[i-1], dPL[i], moleFRH2O);
                // Energy balance between the right of cell i-1 and the left of cell i, with
                // enthalpy written as gamma/(gamma-1)*p/rho: pL =
                // rhoL*(gammaL-1)/gammaL*((vR^2-vL^2)/2 + gammaR/(gammaR-1)*pR/rhoR). This
                // overwrites the estimate from the section above, which only served to get dRhoL
                // and dVL.
                dPL[i] = dRhoL[i] * (gammaL - 1) / gammaL * ((Math.pow(dVR[i - 1], 2) - Math.pow(dVL[i], 2)) / 2
                        + gammaR / (gammaR - 1) * dPR[i - 1] / dRhoR[i - 1]);
                // Darcy-Weisbach loss over the cell length at mid-cell density and velocity.
                // Multiplying by direction keeps the loss against the flow; with zero flow the
                // term is zero.
                dPL[i] -= direction * dF[i - 1] *data.getLengths()[i - 1] / dDh[i - 1] * dRhoM[i - 1] * Math.pow(dVM[i - 1], 2) / 2; //h loss


                dPL[i] = validatePressure(dPL[i]);
                // Density is recomputed because dRhoL[i] above was based on the estimated
                // pressure, not the final one.
                dRhoL[i] = fl.getDensity(tDist[i - 1], dPL[i], moleFRH2O);
                updateTemperaturesAroundBranch(i, 0);//a '0' is passed to indicate to the method that pressure is calculated ingoing to the tube bundle
                updatePressureAroundBranchCF(i, 0);
                // These run only after dPL[i] and dRhoL[i] are final for this cell.
                findPressureDropAndTempChangeInSimpleUTubeCF(i,0);
                //*****************************************************
                //INTERNAL TUBES
                //*****************************************************
                if(i>1)
                {
                findPressureDropAndTempChangeInSimpleUTubeCF(i,1);
                }
                else //CALCULATING i==1 as a special case because the flow direction forces it to be somewhat different:
                    //short part of the tube affected by external flow is the lower one
                {
                    // For i == 1 the tube is walked in nine pieces: straight A(0), 15 degree bend
                    // A, straight B, 90 degree bend B, straight C, 90 degree bend B, straight B,
                    // 15 degree bend A, straight A(1). Each piece adds half its heat before its
                    // pressure drop and half after, so properties are taken near the piece's
                    // middle.
                    int dir = (int)Math.signum(iMBDot[i]);
                    double tubeOuterDiam = diam[i] + 2 * tubeWT;
                    // The flow rate is made positive so Re, velocity and temperature rise come out
                    // positive. The sign is restored at the end of this block, and dir puts it
                    // back on each loss term. Nothing between here and there may exit the block,
                    // or the stored sign stays flipped.
                    iMBDot[i]*=dir;
                    tITubeEndC[i] = tITubeEndD[i];
                    pITubeEndC[i] = pITubeEndD[i];
                    double rho = fl.getDensity(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    pITubeEndC[i] = pressureAtTubeOrifice(0, 1, pITubeEndC[i], rho, tITubeEndC[i], i);
                    // Temperature rise = heat flux density * outer area (length * pi * outer
                    // diameter) / (mass flow * cp). A zero iMBDot divides by zero here.
                    double tempDiff = hfDensity * data.getILongTubeStrLengthA(0) * Math.PI * tubeOuterDiam / iMBDot[i] / fl.getSpecHeatCapacityP(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    // the average change in temp along the segment is calculated
                    tempDiff /= 2;// approximation
                    // the temperature is updated
                    tITubeEndC[i] += tempDiff;
                    //pressure drop:
                    //first part
                    double re = 4 * iMBDot[i] / Math.PI / diam[i] / fl.getDynViscosity(tITubeEndC[i], pITubeEndC[i], moleFRH2O, desiredViscosityEquation);
                    double f = getDarcyFrictionFactorCCS(re, diam[i], 2);//2 is for external tube
                    rho = fl.getDensity(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    // Mean velocity in a circular tube: w = 4*mdot/(pi*d^2*rho). Example: 0.01
                    // kg/s, d = 0.02 m, rho = 1 kg/m^3 gives about 31.8 m/s.
                    double w = 4 * iMBDot[i] / Math.PI / Math.pow(diam[i], 2) / rho;
                    pITubeEndC[i] -= dir* f * data.getILongTubeStrLengthA(0) / diam[i] * rho * Math.pow(w, 2) / 2;
                    pITubeEndC[i] = validatePressure(pITubeEndC[i]);
                    //another temp diff calculation
                    tITubeEndC[i] += tempDiff;
                    // the average change in temp along the segment is calculated
                    tempDiff = hfDensity * ((Math.pow(Math.PI, 2) * data.getILongTubeBendRadiusA() / 12) * tubeOuterDiam) / iMBDot[i] / fl.getSpecHeatCapacityP(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    // the temperature is updated
                    tempDiff /= 2;// approximation
                    tITubeEndC[i] += tempDiff;
                    //pressure drop:
                    //second part
                    re = 4 * iMBDot[i] / Math.PI / diam[i] / fl.getDynViscosity(tITubeEndC[i], pITubeEndC[i], moleFRH2O, desiredViscosityEquation);
                    f = getDarcyFrictionFactorCCS(re, diam[i], 2);
                    rho = fl.getDensity(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    w = 4 * iMBDot[i] / Math.PI / Math.pow(diam[i], 2) / rho;
                    double ratio = data.getILongTubeBendRadiusA() / diam[i];
                    // Bend coefficient, with both branches equal to 0.21 at ratio 1. Example:
                    // ratio 4 gives 0.21/2 = 0.105, and ratio 0.5 gives 0.21/0.177, about 1.19.
                    double Z = (ratio<=1) ? 0.21/Math.pow(ratio, 2.5) : 0.21/Math.sqrt(ratio);
                    // Local loss of a 15 degree bend plus friction along its arc. 0.0175 is about
                    // pi/180, so 0.0175*ratio*15*f equals f*(arc length)/d, with arc length R*15
                    // degrees in radians.
                    pITubeEndC[i] -= dir*(0.9*Math.sin(Math.PI / 12)*Z+0.0175*ratio*15*f) * rho * Math.pow(w, 2) / 2;
                    pITubeEndC[i] = validatePressure(pITubeEndC[i]);
                    //another temp diff calculation
                    tITubeEndC[i] += tempDiff;
                    // the average change in temp along the segment is calculated
                    tempDiff = hfDensity * data.getILongTubeStrLengthB() * Math.PI * tubeOuterDiam / iMBDot[i] / fl.getSpecHeatCapacityP(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    // the temperature is updated
                    tempDiff /= 2;// approximation
                    tITubeEndC[i] += tempDiff;
                    //pressure drop:
                    //third part
                    re = 4 * iMBDot[i] / Math.PI / diam[i] / fl.getDynViscosity(tITubeEndC[i], pITubeEndC[i], moleFRH2O, desiredViscosityEquation);
                    f = getDarcyFrictionFactorCCS(re, diam[i], 2);
                    rho = fl.getDensity(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    w = 4 * iMBDot[i] / Math.PI / Math.pow(diam[i], 2) / rho;
                    pITubeEndC[i] -= dir * f * data.getILongTubeStrLengthB() / diam[i] * rho * Math.pow(w, 2) / 2;
                    pITubeEndC[i] = validatePressure(pITubeEndC[i]);
                    //another temp diff calculation
                    tITubeEndC[i] += tempDiff;
                    // the average change in temp along the segment is calculated
                    tempDiff = hfDensity * ((Math.pow(Math.PI, 2) * data.getILongTubeBendRadiusB() / 2) * tubeOuterDiam) / iMBDot[i] / fl.getSpecHeatCapacityP(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    // the temperature is updated
                    tempDiff /= 2;// approximation
                    tITubeEndC[i] += tempDiff;
                    //pressure drop:
                    //fourth part
                    re = 4 * iMBDot[i] / Math.PI / diam[i] / fl.getDynViscosity(tITubeEndC[i], pITubeEndC[i], moleFRH2O, desiredViscosityEquation);
                    f = getDarcyFrictionFactorCCS(re, diam[i], 2);
                    rho = fl.getDensity(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    w = 4 * iMBDot[i] / Math.PI / Math.pow(diam[i], 2) / rho;
                    ratio = data.getILongTubeBendRadiusB() / diam[i];
                    Z = (ratio<=1) ? 0.21/Math.pow(ratio, 2.5) : 0.21/ Math.sqrt(ratio);
                    pITubeEndC[i] -= dir * (Z + 0.0175 * ratio * 90 * f) * rho * Math.pow(w, 2) / 2;
                    pITubeEndC[i] = validatePressure(pITubeEndC[i]);
                    //another temp diff calculation
                    tITubeEndC[i] += tempDiff;
                    // the average change in temp along the segment is calculated
                    tempDiff = hfDensity * data.getILongTubeStrLengthC() * Math.PI * tubeOuterDiam / iMBDot[i] / fl.getSpecHeatCapacityP(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    // the temperature is updated
                    tempDiff /= 2;// approximation
                    tITubeEndC[i] += tempDiff;
                    //pressure drop: 
                    //fifth
                    re = 4 * iMBDot[i] / Math.PI / diam[i] / fl.getDynViscosity(tITubeEndC[i], pITubeEndC[i], moleFRH2O, desiredViscosityEquation);
                    f = getDarcyFrictionFactorCCS(re, diam[i], 2);
                    rho = fl.getDensity(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    w = 4 * iMBDot[i] / Math.PI / Math.pow(diam[i], 2) / rho;
                    pITubeEndC[i] -= dir * f * data.getILongTubeStrLengthC() / diam[i] * rho * Math.pow(w, 2) / 2;
                    pITubeEndC[i] = validatePressure(pITubeEndC[i]);
                    //another temp diff calculation
                    tITubeEndC[i] += tempDiff;
                    //the average change in temp along the segment is calculated
                    tempDiff = hfDensity * ((Math.pow(Math.PI, 2) * data.getILongTubeBendRadiusB() / 2) * tubeOuterDiam) / iMBDot[i] / fl.getSpecHeatCapacityP(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    // the temperature is updated
                    tempDiff /= 2;// approximation
                    tITubeEndC[i] += tempDiff;
                    //pressure drop: 
                    //sixth  
                    re = 4 * iMBDot[i] / Math.PI / diam[i] / fl.getDynViscosity(tITubeEndC[i], pITubeEndC[i], moleFRH2O, desiredViscosityEquation);
                    f = getDarcyFrictionFactorCCS(re, diam[i], 2);//2 is for external tube
                    rho = fl.getDensity(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    w = 4 * iMBDot[i] / Math.PI / Math.pow(diam[i], 2) / rho;
                    ratio = data.getILongTubeBendRadiusB() / diam[i];
                    Z = (ratio<=1) ? 0.21/Math.pow(ratio, 2.5) : 0.21/Math.sqrt(ratio);
                    pITubeEndC[i] -= dir * (Z + 0.0175 * ratio * 90 * f) * rho * Math.pow(w, 2) / 2;
                    pITubeEndC[i] = validatePressure(pITubeEndC[i]);
                    //another temp diff calculation
                    tITubeEndC[i] += tempDiff;
                    //the average change in temp along the segment is calculated
                    tempDiff = hfDensity * data.getILongTubeStrLengthB() * Math.PI * tubeOuterDiam / iMBDot[i] / fl.getSpecHeatCapacityP(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    //the temperature is updated
                    tempDiff /= 2;// approximation
                    tITubeEndC[i] += tempDiff;
                    //pressure drop:
                    //seventh
                    re = 4 * iMBDot[i] / Math.PI / diam[i] / fl.getDynViscosity(tITubeEndC[i], pITubeEndC[i], moleFRH2O, desiredViscosityEquation);
                    f = getDarcyFrictionFactorCCS(re, diam[i], 2);//2 is for external tube
                    rho = fl.getDensity(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    w = 4 * iMBDot[i] / Math.PI / Math.pow(diam[i], 2) / rho;
                    pITubeEndC[i] -= dir * f * data.getILongTubeStrLengthB() / diam[i] * rho * Math.pow(w, 2) / 2;
                    pITubeEndC[i] = validatePressure(pITubeEndC[i]);
                    //another temp diff calculation
                    tITubeEndC[i] += tempDiff;
                    //the average change in temp along the segment is calculated.
                    tempDiff = hfDensity * ((Math.pow(Math.PI, 2) * data.getILongTubeBendRadiusA() / 12) * tubeOuterDiam) / iMBDot[i] / fl.getSpecHeatCapacityP(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    //the temperature is updated
                    tempDiff /= 2;// approximation
                    tITubeEndC[i] += tempDiff;
                    //pressure drop:
                    //eight
                    re = 4 * iMBDot[i] / Math.PI / diam[i] / fl.getDynViscosity(tITubeEndC[i], pITubeEndC[i], moleFRH2O, desiredViscosityEquation);
                    f = getDarcyFrictionFactorCCS(re, diam[i], 2);//2 is for external tube
                    rho = fl.getDensity(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    w = 4 * iMBDot[i] / Math.PI / Math.pow(diam[i], 2) / rho;
                    ratio = data.getILongTubeBendRadiusA() / diam[i];
                    Z = (ratio<=1) ? 0.21/Math.pow(ratio, 2.5) : 0.21/ Math.sqrt(ratio);
                    pITubeEndC[i] -= dir * (0.9 * Math.sin(Math.PI / 12) * Z + 0.0175 * ratio * 15 * f) * rho * Math.pow(w, 2) / 2;
                    pITubeEndC[i] = validatePressure(pITubeEndC[i]);
                    //another temp diff calculation
                    tITubeEndC[i] += tempDiff;
                    //the average change in temp along the segment is calculated.
                    tempDiff = hfDensity * data.getILongTubeStrLengthA(1)
                            * Math.PI * tubeOuterDiam / iMBDot[i]
                            / fl.getSpecHeatCapacityP(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    //the temperature is updated
                    tempDiff /= 2;// approximation
                    tITubeEndC[i] += tempDiff;
                    //pressure drop:
                    //ninth
                    re = 4 * iMBDot[i] / Math.PI / diam[i] / fl.getDynViscosity(tITubeEndC[i], pITubeEndC[i], moleFRH2O, desiredViscosityEquation);
                    f = getDarcyFrictionFactorCCS(re, diam[i], 2);//2 is for external tube
                    rho = fl.getDensity(tITubeEndC[i], pITubeEndC[i], moleFRH2O);
                    w = 4 * iMBDot[i] / Math.PI / Math.pow(diam[i], 2) / rho;
                    pITubeEndC[i] -= dir * f * data.getILongTubeStrLengthA(1) / diam[i] * rho * Math.pow(w, 2) / 2;
                    pITubeEndC[i] = validatePressure(pITubeEndC[i]);
                    //the final temp diff calculation - this time no second block is required.
                    tITubeEndC[i] += tempDiff;
                    // Restores the sign removed above.
                    iMBDot[i]*=dir;
                }
            }

            // CR model: in the opposite direction (right to left)
            // here the pressure amount in the U-tubes has been changed
            // which leads to changes in PR[i], therefore, those values have to be used
            // if velocity in the cell is negative in the collector then velocity follows U-tube.
            // Needed to calculate imposed velocity in U-tube
            for (int i = 1; i <= numLC; i++) {
                // Mass balance: collector flow grows by the outer and inner tube ends mapped to
                // cell i by cOIdx and cIIdx. Reversed tubes contribute negative values.
                cMDot[i] = cMDot[i - 1] + oMBDot[cOIdx[i]] + iMBDot[cIIdx[i]];

                // next cell velocity
                // branch and cell densities are averaged
                double rhoOT = fl.getDensity(tOTubeEndC[cOIdx[i]], pOTubeEndC[cOIdx[i]], moleFRH2O);
                double rhoIT = fl.getDensity(tITubeEndC[cIIdx[i]], pITubeEndC[cIIdx[i]], moleFRH2O);
                // Mixed density, weighted by the absolute mass flows entering the cell. If all
                // three flows are zero this is 0/0 and gives NaN.
                cRhoR[i] = (rhoOT * Math.abs(oMBDot[cOIdx[i]])
                        +  rhoIT * Math.abs(iMBDot[cIIdx[i]])
                        + cRhoL[i] * Math.abs(cMDot[i - 1]))
                        / (Math.abs(oMBDot[cOIdx[i]]) + Math.abs(iMBDot[cIIdx[i]]) + Math.abs(cMDot[i - 1]));
                cVR[i] = cMDot[i] / cRhoR[i] / cBB[i]  / cHB[i] ;

                //pressure at the end of the collector tube (in this cell) is calculated on a basis of the pressure at the middle of the cell
                //with consideration of local resistance due to deceleration/acceleration
                pOTubeEndC[cOIdx[i]] = pressureAtTubeOrifice(1, 0, pOTubeEndC[cOIdx[i]], rhoOT, tOTubeEndC[cOIdx[i]], i);
                // Both tube ends in this cell get their orifice loss on the collector side before
                // the pressure drops are corrected.
                pITubeEndC[cIIdx[i]] = pressureAtTubeOrifice(1, 1, pITubeEndC[cIIdx[i]], rhoIT, tITubeEndC[cIIdx[i]], i);

                correctUTubePressureDrops(i);

                //U-TUBE: calculate new values of fluid temperature at the outlet of the U-tubes
                double prevValOTube = tOTubeEndC[cOIdx[i]];//only needed if flow rate is negative
                double prevValITube = tITubeEndC[cIIdx[i]];
                //the method also updates iT and oT for the branch 
                double branchTOut = updateTemperaturesAroundBranch(i, 1);

                // With reversed flow, the distributor-side end temperature is shifted by the same
                // amount the collector-side end just changed: new D = C + previous C - old D.
                if(oMBDot[cOIdx[i]] < 0) tOTubeEndD[cOIdx[i]] = tOTubeEndC[cOIdx[i]]+prevValOTube - tOTubeEndD[cOIdx[i]];
                if(iMBDot[cIIdx[i]] < 0) tITubeEndD[cIIdx[i]] = tITubeEndC[cIIdx[i]]+prevValITube - tITubeEndD[cIIdx[i]];

                // The variables are reused to hold the collector-end pressures before the update,
                // which correctFlowRates needs.
                prevValOTube = pOTubeEndC[cOIdx[i]];
                prevValITube = pITubeEndC[cIIdx[i]];

                if(i>1) updatePressureAroundBranchCF(i, 1); //calculates average pressure for the branch NOT for the outlet/collector tube
                else {
                    //PL in the cell is arithmetic average of pI and pO
                    pOTubeEndC[cOIdx[i]] = (pOTubeEndC[cOIdx[i]] + pITubeEndC[cIIdx[i]]) / 2;
                    pITubeEndC[cIIdx[i]] = pOTubeEndC[cOIdx[i]];

                    cPL[i] = pOTubeEndC[cOIdx[i]];

                    cRhoR[i] = fl.getDensity(tColl[i], cPL[i], moleFRH2O); //calculate Rho

                    //calculate outlet velocity because there is no model for this velocity
                    cVR[i] = cMDot[i] / cRhoR[i] / cBB[i] / cHB[i];
                    int dirR = (int) Math.signum(cVR[i]);

                    // dirR keeps Re positive for reversed flow.
                    cRe[i] = dirR * cVR[i] * cDhB[i] * cRhoR[i] / fl.getDynViscosity(tColl[i], cPL[i], moleFRH2O, desiredViscosityEquation);
                    double zetaR = getCoefOfHydResistanceOfUTubeOrifices(i, 1, 2);
                    cPR[i] = validatePressure(cPL[i] - (dirR * zetaR / 2 * cRhoR[i] * Math.pow(cVR[i], 2) / 2)); //restriction loss
                    // Density is refreshed because cPR[i] changed after the restriction loss.
                    cRhoR[i] = fl.getDensity(tColl[i], cPR[i], moleFRH2O); // update Rho with the latest P value
                }
                correctFlowRates(i,prevValOTube, prevValITube, branchTOut);

                //********************************************
                //*******BLOCK FOR CALCULATING PRESSURE IN THE COLLECTOR********
                //********************************************
                //calculate pressures in the point(s) of contact between common header(collector) and the tube bundle
                //if this is not the last section
                if (i < numLC) {
                    //pL at the next pR is equal to pR + pressure loss on the expansion in the common header
                    cPL[i + 1] = getIFPressureEstimateForSection(cPR[i], cMDot[i],cBB[i] * cHB[i],cBB[i+1] * cHB[i+1],cRhoR[i]);
                    cPM[i] = (cPR[i] + cPL[i + 1]) / 2;
                    cRhoM[i] = fl.getDensity(tColl[i], cPM[i], moleFRH2O);
                    cVM[i] = cMDot[i] / cRhoM[i] / cBM[i]  / cHM[i];

                    int direction = (int) Math.signum(cMDot[i]);
                    cRe[i] = direction * cVM[i] * cDh[i] * cRhoM[i] / fl.getDynViscosity(tColl[i], cPM[i], moleFRH2O, desiredViscosityEquation);
                    cF[i] = getDarcyFrictionFactorRCS(cRe[i], cDh[i], cBM[i], cHM[i], 1);

                    cRhoL[i + 1] = fl.getDensity(tColl[i], cPL[i + 1], moleFRH2O);
                    cVL[i + 1] = cMDot[i] / cRhoL[i + 1] / cBB[i + 1]  / cHB[i+1];


                    double gammaR = fl.getHeatCapacityRatio(tColl[i], cPR[i], moleFRH2O);
                    double gammaL = fl.getHeatCapacityRatio(tColl[i], cPL[i + 1], moleFRH2O);

                    // Same energy balance as in the header loop, applied from cell i to cell i+1.
                    cPL[i + 1] = cRhoL[i + 1] * (gammaL - 1) / gammaL * ((Math.pow(cVR[i], 2) - Math.pow(cVL[i + 1], 2)) / 2
                            + gammaR / (gammaR - 1) * cPR[i] / cRhoR[i]);
                    cPL[i + 1] -= direction * cF[i] *data.getLengths()[i] / cDh[i] * cRhoM[i] * Math.pow(cVM[i], 2) / 2;

                    cPL[i + 1] = validatePressure(cPL[i + 1]);

                    cRhoL[i + 1] = fl.getDensity(tColl[i], cPL[i + 1], moleFRH2O);
                    cVL[i + 1] = cMDot[i] / cRhoL[i + 1] / cBB[i + 1]  / cHB[i+1] ;
                } else {//take initial value of pressure after the first part of calculating the collector's pressure and iterate over it
                    //Take PL [0] because PL [i+1] does not exist for the last cell
                    cPL[0] = getIFPressureEstimateForSection(cPR[numLC], cMDot[numLC], cBB[numLC] * cHB[numLC],cBM[numLC] * cHM[numLC],cRhoR[numLC]);

                    cPM[numLC] = (cPR[numLC] + cPL[0]) / 2;
                    cRhoM[numLC] = fl.getDensity(tColl[numLC], cPM[numLC], moleFRH2O);
                    // Velocity uses the average of the branch base and mean geometry, as in the
                    // first header cell.
                    cVM[numLC] = cMDot[numLC] / cRhoM[numLC] / ((cBM[numLC]+cBB[numLC])/2) / ((cHM[numLC]+cHB[numLC])/2);
                    int direction = (int) Math.signum(cMDot[numLC]);

                    cRe[numLC] = direction * cVM[numLC] * cDh[numLC] * cRhoM[numLC] / fl.getDynViscosity(tColl[numLC], cPM[numLC], moleFRH2O, desiredViscosityEquation);
                    // Here i equals numLC, so this sets cF[numLC].
                    cF[i] = getDarcyFrictionFactorRCS(cRe[numLC], cDh[numLC],(cBM[numLC]+cBB[numLC])/2, (cHM[numLC]+cHB[numLC])/2, 1);

                    cRhoL[0] = fl.getDensity(tColl[numLC], cPL[0], moleFRH2O);
                    cVL[0] = cMDot[numLC] / cRhoL[0] / ((cBM[numLC]+cBB[numLC])/2) / ((cHM[numLC]+cHB[numLC])/2);

                    double gammaR = fl.getHeatCapacityRatio(tColl[numLC], cPR[numLC], moleFRH2O);
                    double gammaL = fl.getHeatCapacityRatio(tColl[numLC], cPL[0], moleFRH2O);

                    // Energy balance from the last collector cell to the outlet, as in the cells
                    // above.
                    cPL[0] = cRhoL[0] * (gammaL - 1) / gammaL * ((Math.pow(cVR[numLC], 2) - Math.pow(cVL[0], 2))
                            / 2 + gammaR / (gammaR - 1) * cPR[numLC] / cRhoR[numLC]);
                    cPL[0] -= cF[numLC] *data.getLengths()[numLC] / cDh[numLC] * cRhoM[numLC] * Math.pow(cVM[numLC], 2) / 2;

                    cPL[0] = validatePressure(cPL[0]);
                }
            }

            // Flow rates are normalized before notFinalSolution is checked, so the convergence
            // test sees the normalized values.
            normalizeFlowRates();

            // check for convergence
            if (!notFinalSolution) {
                break;
            }

            // if not converged: do next iteration
        }
        // Runs once, on the converged arrays, before they are packed into the Solution.
        checkForNaNs();
        // InitialData is cloned so the result keeps its own copy of the inputs.
        return new Solution((InitialData) data.clone(), iMBDot, oMBDot, dPL, dPR, cPL, cPR, tColl[numLC], unsatisfiedConditions, iteratingStopped, iteration, false);
    }

}
