package fennevo;

import javax.swing.SwingWorker;

/**
 * Runs the solver off the Swing event thread, with Solution as both the result and the interim
 * value.
 */
class BackgroundWorker extends SwingWorker<Solution, Solution> {

    private InitialData data;
    private int desiredViscosityEquation;       //Viscosity equation passed to the fluid model
    private double[] dVL;                       //Discharge manifold: Specific volume flow rate out of the left tube
    private double[] dVR;                       //Discharge manifold: Specific volume flow rate out of the right tube
    private double[] cVL;                       //Collector: Specific volume flow rate out of the left tube
    private double[] cVR;                       //Collector: Specific volume flow rate out of the right tube
    private double[] iMBDot;                    //Specific mass flow rate into the orifice with index i
    private double[] oMBDot;                    //Specific mass flow rate out of the orifice with index i
    private int[] cIIdx;                        //Collector: Orifice indexes for inlet to the tubes
    private int[] cOIdx;                        //Collector: Orifice indexes for outlet from the tubes
    private double[] dDhB;                      //Discharge manifold: Imaginary hydraulic diameters
    private double[] cDhB;                      //Collector: Imaginary hydraulic diameters
    private double[] dHB;                       //Discharge manifold: Imaginary discharge channel heights
    private double[] dBB;                       //Discharge manifold: Imaginary discharge channel (actual) widths
    private double[] cHB;                       //Collector: Imaginary collector channel heights
    private double[] cBB;                       //Collector: Imaginary collector channel (actual) widths
    private double[] diam;                      //Tube diameters for individual tubes
    private double[] dRe;                       //Discharge manifold: Reynolds number for individual tubes
    private double[] cRe;                       //Collector: Reynolds number for individual tubes
    private double[] tubeExD;                   //Tube exsertions from the discharge manifold
    private double[] tubeExC;                   //Tube exsertions from the collector
    private double oDiffDhD;                    //Optimal da/dx for discharge manifold
    private double oDiffDhC;                    //Optimal da/dx for collector
    private double oDiffSD;                     //Optimal A/m^2 for discharge manifold
    private double oDiffSC;                     //Optimal A/m^2 for collector
    private double[] mToBrAreaRatioD;           //Ratio: Main channel area / branch channel area for optimal divergence for discharge manifold
    private double[] mToBrAreaRatioC;           //Ratio: Main channel area / branch channel area for optimal divergence for collector
    private double[] exToManAreaRatioD;         //Exsertion-caused area ratio for original and imaginary manifold for discharge manifold
    private double[] exToManAreaRatioC;         //Exsertion-caused area ratio for original and imaginary manifold for collector
    private double avgExD;                      //Average tube exsertion for tubes from the discharge manifold
    private double avgExC;                      //Average tube exsertion for tubes from the collector
    private double[] areaMultiplierD;           //Discharge manifold: Area multiplier for calculating optimal divergence
    private double[] areaMultiplierC;           //Collector: Area multiplier for calculating optimal divergence
    private double[] hMultiplierD;              //Discharge manifold: Multiplier for optimal divergence calculations
    private double[] hMultiplierC;              //Collector: Multiplier for optimal divergence calculations
    private double[] varExCorrD;                //Correction for pressure loss coefficient according to variable exsertion of discharge tubes
    private double[] varExCorrC;                //Correction for pressure loss coefficient according to variable exsertion of collector tubes
    private double[] varExMultiplierD;          //Multiplier for pressure loss coefficient according to variable exsertion of discharge tubes
    private double[] varExMultiplierC;          //Multiplier for pressure loss coefficient according to variable exsertion of collector tubes
    private double ceMultiplierD;               //Closed end multiplier for discharge manifold
    private double ceMultiplierC;               //Closed end multiplier for collector
    private double ceExponentD;                 //Closed end exponent for discharge manifold
    private double ceExponentC;                 //Closed end exponent for collector
    private double[] hToBRatioD;                //Ratio: Main channel height / branch channel width for optimal divergence for discharge manifold
    private double[] hToBRatioC;                //Ratio: Main channel height / branch channel width for optimal divergence for collector
    private double tubeWT;                      //Tube wall thickness
    private double moleFRH2O;                   //Molar fraction of water
    private Fluid fl;                           //Fluid handled by u-tube exchanger
    private int numLC;                          //Number of longer cycles used
    /**
     * This is read after the run to tell whether any correlation limit was exceeded.
     */
    private boolean unsatisfiedConditions = false;   //To be set TRUE if at least one limit for empirical correlation is not met

    //Orifice profile settings
    private int orificeType;                    //Orifice type (0: cylindrical bell-mouth, 1: conical bell-mouth, 2: exserted tube with sharp edge)
    private double orificeRadius;               //Throat edge radius for cylindrical bell-mouth throats
    private double orificeAngle;                //Cone angle in degrees for conical bell-mouth throats
    private double orificeConeLength;           //Cone length for conical bell-mouth throats
    /**
     * Each axis ends at 1000, so ratios past the last measured point still fall inside the grid.
     */
    private static final double[] ZETA_ENTRANCE_X = {0, 0.004, 0.008, 0.012, 0.016, 0.020, 0.024, 0.030, 0.040, 0.050, 1000};         //S_1/D (x)
    private static final double[] ZETA_ENTRANCE_Y = {0, 0.002, 0.005, 0.010, 0.020, 0.050, 0.100, 0.200, 0.300, 0.500, 1000};         //S_2/D (y)
    private static final double[] ZETA_CBB_EXIT_X = {0, 0.200, 0.300, 0.500, 1000};                                                    //r/D (x)
    private static final double[] ZETA_CBB_EXIT_Y = {0, 0.050, 0.070, 0.100, 0.150, 0.200, 0.250, 0.300, 0.350, 0.400, 0.500, 0.600, 1.000, 1000};   //l/D (y)
    private static final double[] ZETA_CONB_EXIT_X = {0, 1, 1000};                                                    //l/D (x)
    private static final double[] ZETA_CONB_EXIT_Y = {0, 0.1, 0.15, 0.2, 0.25, 0.3, 0.4, 0.5, 0.6, 0.7, 1, 1000};   //d_x/D (y)
    /**
     * The last two entries are both 10, so m stays at 10 above Re = 3e6.
     */
    private static final double[] K_ONE_X = {1e3, 4e3, 25e3, 2e5, 6e5, 3e6, 1e9}; //Re^a (x)
    private static final double[] K_ONE_TABLE = {5, 6, 7, 8, 9, 10, 10};     //k_{1} (vector)




    //####################### SOLVERS #################################################
    /**
     * <p>Computes the pressure behind the tube orifice.
     *
     * @param manifold Discharge manifold (0) or collector (1)
     * @param type Outlet from tube (0) or inlet to tube (1)
     * @param pprev Pressure in the manifold right before the orifice
     * @param rho Fluid density
     * @param temper Fluid temperature
     * @param index Orifice index
     *
     * @return Pressure behind the orifice
     */
    private double pressureAtTubeOrifice (int manifold, int type, double pprev, double rho, double temper, int index) throws Exception
    {
        // pgain starts at the manifold pressure before the orifice, and the orifice loss is
        // subtracted from it.
        double pgain = pprev;           //[Pa]: This is the output pressure
        int offset;                     //[-]: Manifold direction (1: discharge manifold, -1: collector)
        double D;                       //[m]: Diameter of the tube in question
        double v;                       //[m/s]: Flow velocity in the tube in question
        double vL;                      //Flow on the left side of the orifice
        double vR;                      //Flow on the right side of the orifice
        double MBDot;                   //[kg/s]: Specific mass flow rate through the orifice in question
        double dsc;                     //[m]: Channel height at the orifice, later related to the tube diameter
        double tubeEx;                  //[m]: Tube exsertion
        
        switch(manifold) {
        case 0:
            //Discharge manifold, set local variables accordingly
            tubeEx = tubeExD[index];
            offset = 1;
            D = diam[index];
            vL = dVL[index];
            vR = dVR[index];
            if(type == 0) {
                //Orifice type
                //-------> Exit to tube
                MBDot = oMBDot[index];
            } else {
                //-------> Inlet from tube
                MBDot = iMBDot[index];
            }
            dsc = dHB[index];
            break;
        case 1:
            //Collector, set local variables accordingly
            tubeEx = tubeExC[index];
            // Collector orifices map to tube indexes through cOIdx and cIIdx, while the discharge
            // manifold uses the orifice index directly.
            switch(type) {
            case 0:
                //Orifice type
                //-------> Exit to tube
                D = diam[cOIdx[index]];
                break;
            case 1:
                //-------> Inlet from tube
                D = diam[cIIdx[index]];
                break;
            default:
                throw new Exception ("Unknown tube type.");
            }
            
            offset = -1;
            vL = cVL[index];
            vR = cVR[index];
            if(type == 0) {
                //Orifice type
                //-------> Exit to tube
                MBDot = oMBDot[cOIdx[index]];
            } else {
                //-------> Inlet from tube
                MBDot = iMBDot[cIIdx[index]];
            }
            dsc = cHB[index];
            break;
        default:
            throw new Exception ("Unknown manifold type.");
        }
        
        // The sign of the mass flow scales both the Reynolds number and the pressure change. Re is
        // therefore positive for either flow direction, and the pressure always drops in the
        // direction of flow.
        int direction = (int)Math.signum(MBDot);   //[-]: Direction of flow through the orifice
        // This is the mean velocity from the mass flow over the tube cross-section. Example: 0.01
        // kg/s, D = 0.01 m, rho = 1000 kg/m^3 gives 0.04/pi/1e-4/1000 ≈ 0.127 m/s.
        v = 4*MBDot/Math.PI/Math.pow(D, 2)/rho;    //[m/s]: Flow velocity at the orifice
        double Re = direction*v*D*rho/fl.getDynViscosity(temper, pprev, moleFRH2O, desiredViscosityEquation);   //[-]: Reynolds number at the orifice
        // Entry into the U-tube means positive flow out of the discharge manifold (offset 1) or
        // negative flow at the collector (offset -1).
        boolean godForward = offset*direction > 0;   //[-]: True if fluid flows into the U-tube
        double zeta = 0.5;                  //[-]: Pressure loss coefficient
        
        //#################### LOSS COEFFICIENT #################################
        //The point pressure loss coefficient depends on the ratio of the manifold flow around the orifice
        //to the flow through the orifice.
        double ducrc = 0;         //[-]: Ratio of manifold flow to orifice flow
        // A signum of 0 counts as its own sign. Both sides must exceed 1e-6 in magnitude for their
        // flows to be summed. Otherwise only vL is used if it is positive, else vR.
        if(Math.signum(vL) != Math.signum(vR) && !(Math.abs(vL) <= 1E-6) && !(Math.abs(vR) <= 1E-6))
        {
            //Opposite flows on both sides of the orifice
            ducrc = (Math.abs(vL)+Math.abs(vR))/Math.abs(v);
        } else {
            //Special cases, fluid moves all one direction or minuscule flow
            if(vL > 0) {
                ducrc = Math.abs(vL/v);
            } else {
                ducrc = Math.abs(vR/v);
            }
        }
        
        //Real formulation
        if(godForward) {
            //Inlet orifice
            zeta = 1.0049*ducrc + 2.1782;
        } else {
            //Outlet orifice
            zeta = 0.1469*Math.pow(ducrc, 2) + 0.0624*ducrc + 2.0371;
        }
        
        //Low-Re correction to pressure loss coefficient - increases if Re < 10^{4}
        if(Re < 1e4) {
            // The laminar-range increase is 30/Re. Example: Re = 2000 adds 0.015.
            zeta = zeta + (30/Re);
        }
        
        //Now we adjust the pressure loss coefficient for orifice shape
        if (godForward) {
            //Fluid enters the U-tube
            switch(orificeType) {
            //Bell-mouth with cylindrical throat
            case 0:
                //Entry distance correction
                dsc = dsc/D;
                // The entry term decays with channel height over tube diameter. Example: h/D = 0.5
                // gives 2.5*exp(-3.1) ≈ 0.113.
                double entCorr1 = 2.5*Math.exp(-6.2*dsc);
                // The bell-mouth widens the effective diameter to D + 2r. Example: r = 0.1D gives
                // 1.44, which reduces the entry term accordingly.
                double divPv1 = Math.pow((D + 2*orificeRadius)/D, 2);
                
                zeta = zeta + entCorr1/divPv1;
                
                //Bell-mouth with cylindrical throat
                if(orificeRadius > 0) {
                    //Constriction coefficient
                    double psiRad;
                    double ds = orificeRadius/D;
                    // At r/D = 0.2 the exponential gives 0.005 + 0.495*exp(-3) ≈ 0.0296, so the
                    // cap of 0.03 is continuous. Dividing by 0.5 turns psi into a multiplier
                    // relative to 0.5.
                    if(ds >= 0.2) {
                        psiRad = 0.03;
                    } else {
                        psiRad = 0.005 + 0.495*Math.exp(-15*ds);
                    }
                    zeta = zeta*psiRad/0.5;
                }
                break;
            //Bell-mouth with conical throat
            case 1:
                //Entry distance correction
                dsc = dsc/D;
                double entCorr2 = 2.5*Math.exp(-6.2*dsc);
                // For a cone the mouth diameter is D + 2L*tan(angle/2). Example: a 60 degree cone
                // with L = 0.1D gives (1 + 0.1155)^2 ≈ 1.244.
                double divPv2 = Math.pow((D + 2*orificeConeLength*Math.tan(Math.toRadians(orificeAngle/2.0)))/D, 2);
                
                zeta = zeta + entCorr2/divPv2;
                
                //Bell-mouth with conical throat
                if(orificeConeLength > 0) {
                    //Constriction coefficient
                    double a, b, c;
                    // Only cone angles of 60, 90 and 120 degrees are accepted, matched within
                    // 1e-6, and any other angle throws. In each case a + b = 0.5, so psiCon tends
                    // to 0.5 as the cone length shrinks, and the multiplier psiCon/0.5 tends to 1.
                    if(Math.abs(orificeAngle - 60.0) < 1E-6) {
                        a = 0.12; b = 0.38; c = -16.0;
                    } else if (Math.abs(orificeAngle - 90.0) < 1E-6) {
                        a = 0.20; b = 0.30; c = -16.0;
                    } else if (Math.abs(orificeAngle - 120.0) < 1E-6) {
                        a = 0.295; b = 0.205; c = -16.0;
                    } else {
                        throw new Exception ("Calculation of coefficient of hydraulic resistance of orifices with the given cone angle has not been implemented yet.");
                    }
                    
                    double psiCon = a + b*Math.exp(c*(orificeConeLength/D));
                    
                    zeta = zeta*psiCon/0.5;
                }
                break;
            //Embedded tube with sharp edge
            case 2:
                //Entry distance correction
                dsc = (dsc - tubeEx)/D;
                if(tubeEx > 0) {
                    // An exserted tube doubles the entry multiplier to 5.0, and the table factor
                    // is again taken relative to 0.5.
                    double aaa = 5.0*Math.exp(-6.2*dsc);
                    zeta = zeta + aaa;
                    //Correction for the exserted tube entrance from the table
                    zeta = zeta * bilinearInterpolation(ZETA_ENTRANCE_X, ZETA_ENTRANCE_Y, ZETA_ENTRANCE_TABLE, tubeWT/D, tubeEx/D)/0.5;
                } else {
                    double divPv = 2.5*Math.exp(-6.2*dsc);
                    zeta = zeta + divPv;    //2.5 is the entry distance multiplier
                }
                break;
            //Unknown orifice
            default:
                throw new Exception ("Unknown orifice type.");
            }
        } else {
            //Fluid leaves the U-tube
            switch(orificeType) {
            //Bell-mouth with cylindrical throat
            case 0:
                //Exit distance - straight multiplication
                dsc = dsc/D;
                // On exit the table value multiplies zeta directly, without the 0.5 rescaling used
                // on entry.
                zeta = zeta * bilinearInterpolation(ZETA_CBB_EXIT_X, ZETA_CBB_EXIT_Y, ZETA_CBB_EXIT_TABLE, orificeRadius/D, dsc);
                break;
            //Bell-mouth with conical throat
            case 1:
                //Exit distance - straight multiplication
                dsc = dsc/D;
                if(Math.abs(orificeAngle - 60.0) < 1E-6) {
                    zeta = zeta * bilinearInterpolation(ZETA_CONB_EXIT_X, ZETA_CONB_EXIT_Y, ZETA_CONB_EXIT_TABLE_60, orificeConeLength/D, dsc);
                } else if(Math.abs(orificeAngle - 90.0) < 1E-6) {
                    zeta = zeta * bilinearInterpolation(ZETA_CONB_EXIT_X, ZETA_CONB_EXIT_Y, ZETA_CONB_EXIT_TABLE_90, orificeConeLength/D, dsc);
                } else if(Math.abs(orificeAngle - 120.0) < 1E-6) {
                    zeta = zeta * bilinearInterpolation(ZETA_CONB_EXIT_X, ZETA_CONB_EXIT_Y, ZETA_CONB_EXIT_TABLE_120, orificeConeLength/D, dsc);
                } else {
                    throw new Exception ("Calculation of coefficient of hydraulic resistance of orifices with the given cone angle has not been implemented yet.");
                }
                break;
            //Embedded tube with sharp edge
            case 2:
                //Exit distance correction
                dsc = (dsc - tubeEx)/D;
                
                if(tubeEx > 0) {
                    // Beyond one diameter of clearance the factor is 1. Below that the rational
                    // fit applies. Example: dsc = 0.5 gives -10.8218/(1 - 11.9129 + 3.0026) ≈
                    // 1.368, and dsc = 1 gives about 1.0006, so the two sides nearly meet.
                    zeta = zeta * ((dsc > 1) ? 1 : -10.8218/(1 - 23.8258*dsc + 12.0105*Math.pow(dsc, 2)));
                } else {
                    //No exsertion: conical throat table at zero cone length
                    zeta = zeta * bilinearInterpolation(ZETA_CONB_EXIT_X, ZETA_CONB_EXIT_Y, ZETA_CONB_EXIT_TABLE_60, 0, dsc);
                }
                break;
            //Unknown orifice
            default:
                throw new Exception ("Unknown orifice type.");
            }
        }
        //Calculate the final pressure
        pgain = pgain - direction*zeta*rho*Math.pow(v, 2)/2;
        
        return validatePressure(pgain);
    }

    //####################### ADDITIONAL REQUIRED EQUATIONS ############################
    /**
     * <p>Calculates the pressure recovery coefficient.
     *
     * @param index Orifice index
     * @param manType Discharge manifold (0) or collector (1)
     * @param rhoL Specific mass of fluid in left tube
     * @param rhoR Specific mass of fluid in right tube
     *
     * @return Coefficient of static regain
     */
    private double getCoefOfStatRegain (int index, int manType, double rhoL, double rhoR) throws Exception
    {
        double dVL;             //Flow on the left side
        double dVR;             //Flow on the right side
        double dDhTot;          //[-]: Total overall divergence
        double dDhRat;          //[-]: Current/previous hydraulic diameter ratio, set to 1 if previous equals 0
        double optS;            //[m^{2}/m^{2}]: Optimal channel expansion
        double hToBRatio;       //[-]: Ratio: Main channel height / branch channel width for optimal divergence
        double mToBrAreaRatio;  //[-]: Ratio: Main channel area / branch channel area for optimal divergence
        double exToManAreaRatio;//[-]: |B_B| / B_D or B_C
        double areaMult;        //[-]: Area multiplier
        double hMult;           //[-]: Height multiplier
        double tubeEx;          //[m]: Exsertion of current tube
        double avgEx;           //[m]: Average tube exsertion
        double varExMult;       //[-]: Multiplier for pressure loss coefficient according to variable exsertion of tubes.
        double varExCorr;       //[-]: Correction for pressure loss coefficient according to variable exsertion of tubes.
        double maxExDelta;      //[m]: Difference between last and first tube exsertion in currently solved manifold
        double ceMult;          //[-]: Closed end multiplier
        double ceExp;           //[-]: Exponent for closed end correction
        
        //Assign common variables according to manifold type
        switch(manType) {
        case 0:
            dVL = this.dVL[index];
            dVR = this.dVR[index];
            dDhTot = oDiffDhD;
            // This reads index-1, so index must be at least 1. A near-zero previous hydraulic
            // diameter gives a ratio of 1 instead of dividing by zero.
            dDhRat = (Math.abs(dDhB[index-1]) < 1e-6) ? 1 : dDhB[index]/dDhB[index-1];
            optS = oDiffSD;
            mToBrAreaRatio = mToBrAreaRatioD[index];
            hToBRatio = hToBRatioD[index];
            exToManAreaRatio = exToManAreaRatioD[index];
            areaMult = areaMultiplierD[index];
            hMult = hMultiplierD[index];
            tubeEx = data.getOrificeType() == 2 ? data.getTubeExsertionsDist()[index] : 0;
            avgEx = avgExD;
            varExMult = varExMultiplierD[index];
            varExCorr = varExCorrD[index];
            // Exsertion arrays are read at 1 and numLC, so they must hold at least numLC + 1
            // entries. Exsertions count only for orifice type 2, and for other types they are 0.
            maxExDelta = data.getOrificeType() == 2 ? data.getTubeExsertionsDist()[numLC]-data.getTubeExsertionsDist()[1] : 0;
            ceMult = ceMultiplierD;
            ceExp = ceExponentD;
            break;
        case 1:
            dVL = cVL[index];
            dVR = cVR[index];
            dDhTot = oDiffDhC;
            dDhRat = (Math.abs(cDhB[index-1]) < 1e-6) ? 1 : cDhB[index]/cDhB[index-1];
            optS = oDiffSC;
            mToBrAreaRatio = mToBrAreaRatioC[index];
            hToBRatio = hToBRatioC[index];
            exToManAreaRatio = exToManAreaRatioC[index];
            areaMult = areaMultiplierC[index];
            hMult = hMultiplierC[index];
            tubeEx = data.getOrificeType() == 2 ? data.getTubeExsertionsColl()[index] : 0;
            avgEx = avgExC;
            varExMult = varExMultiplierC[index];
            varExCorr = varExCorrC[index];
            maxExDelta = data.getOrificeType() == 2 ? data.getTubeExsertionsColl()[numLC]-data.getTubeExsertionsColl()[1] : 0;
            ceMult = ceMultiplierC;
            ceExp = ceExponentC;
            break;
        default:
            throw new Exception ("Unknown manifold type.");
        }

        // Equal flows on both sides return 1 before velocityRatio is formed, which would otherwise
        // divide by zero.
        if(Math.abs(dVL - dVR) <= 1e-6) return 1;   //No flow difference across the orifice
        
        //[-]: Ratio of the larger flow to the flow difference
        double velocityRatio = Math.abs(Math.abs(dVL) > Math.abs(dVR) ? dVL/(dVL - dVR) : dVR/(dVR - dVL));
        // This avoids log10 of zero. Example: dVL = 3, dVR = 1 gives 3/2 = 1.5 and log10(1.5) ≈
        // 0.176.
        if(velocityRatio <= 1e-6) velocityRatio = 1;
        // The inverse profile radii are used only to switch and scale the curvature term.
        double invRadiusH = 1.0/data.getHeightProfileRadius(manType);
        double invRadiusW = 1.0/data.getWidthProfileRadius(manType);
        int manTypeMult = (manType == 0 ? 1 : -1);  //[-]: Numeric multiplier depending on the manifold type (direction of overall divergence)
        // The collector flips the sign of the total divergence. As a result, the test in the next
        // statement compares the sign of the unflipped divergence with manTypeMult: the discharge
        // manifold takes the first branch when that divergence is positive, and the collector when
        // it is negative. In the first branch the cubic is capped at -0.2 from 0.28 upward. At
        // 0.28 the cubic gives -7.71008*0.0784 + 18.425214*0.02195 ≈ -0.2, so the cap is
        // continuous.
        dDhTot = dDhTot*manTypeMult;

        //Divergence correction, depends on whether the divergence points in the manifold direction
        double divPv = (Math.signum(dDhTot*manTypeMult) == manTypeMult)
                ? (dDhTot > 0.28 ? -0.2 : -7.71008*Math.pow(dDhTot, 2) + 18.425214*Math.pow(dDhTot, 3))
                : 1 - Math.exp(-430.2328*Math.pow(dDhTot, 2));

        //Exponent correction for tube end closure variation with tube exsertion
        double thetaA = 5.271617*(1 - Math.exp(-107.1310*tubeEx)) + 1;

        //Profile curvature correction, applies only to curved manifolds
        double betaA = 0.4/(1 + 3.69635E7*Math.exp(-295.3302*Math.abs(dDhTot)))*Math.sin(5*index*Math.PI/2.0/numLC)*Math.signum(dDhTot)
                + (invRadiusH + invRadiusW)*(-50*tubeEx + (dDhTot <= 0 ? 0 : 60*dDhTot*hMult));
        // The curvature term is dropped when both inverse radii sum below 1e-6, meaning a straight
        // manifold.
        betaA = ((invRadiusH + invRadiusW < 1E-6) ? 0 : 1)*betaA;

        //Correction for variable tube exsertions
        double dvt_exp_rc = Math.abs(maxExDelta) > 1e-6 ? 70*Math.signum(tubeEx - avgEx)*Math.pow(Math.abs(tubeEx - avgEx), 0.8)*Math.pow(varExMult, 4) + varExCorr : 0;

        //Correction factor incidental to tube exsertion and channel expansion
        double deltaA = 3.654088/(1 + 195.1782*tubeEx + 2166.317*Math.pow(tubeEx, 2))
                *(-59.50598*Math.abs(optS)/(0.06130685 + Math.abs(optS)))*areaMult*exToManAreaRatio*dDhRat;

        //Calculate regain coefficient
        double r = 0.75 + (-4.807232*dDhTot - 11.450976*Math.pow(dDhTot, 2) - 14.001448*Math.pow(dDhTot, 3) + divPv*Math.pow(1 - areaMult, 4))*dDhRat
                + ceMult*Math.pow(hMult, thetaA*ceExp)
                + betaA
                + exToManAreaRatio/(0.5180864*exToManAreaRatio + 0.03309968)
                + dvt_exp_rc
                + deltaA
                + (0.437 - 0.0047*mToBrAreaRatio + 0.338*hToBRatio) * Math.log10(velocityRatio);

        // Only NaN is rejected. An infinite coefficient is returned as is.
        if (Double.isNaN(r)) {
            throw new Exception ("Coefficient of static regain could not be calculated.");
        }

        return r;
    }

    /**
     * <p>Calculates the coefficient of hydraulic resistance of exserted U-tube orifices.
     *
     * @param i Index of the tube in question in larger arrays
     * @param type Discharge manifold (0) or collector (1)
     * @param dir Flow mode (0: normal, 1: un-inverted, 2: inverted)
     *
     * @return Pressure loss coefficients for the given orifice
     */
    private double getCoefOfHydResistanceOfUTubeOrifices (int i, int type, int dir) throws Exception
    {
        //Initialize variables
        double D = 0;                   //[m]: Sum of the diameters of both tubes
        double Re = 0;                  //[-]: Reynolds number of flow through tubes
        double tubeEx;                  //[m]: Tube exsertion
        
        //Assign common variables according to manifold type
        switch(type) {
        case 0:
            // For the discharge manifold D is twice this tube's diameter.
            D = 2*diam[i];  //Diameter of both tubes together
            tubeEx = tubeExD[i];
            switch(dir) {
            //Determine the Reynolds number
            case 0:
                //Normal mode: i is index of right tube
                if(Math.signum(dVL[i]) == Math.signum(dVR[i]) && dVL[i] <= 0) {
                    // Flow on both sides with the same sign and the left side not positive takes
                    // this tube's Re. Every other case takes the previous one, so i must be at
                    // least 1.
                    Re = dRe[i];
                } else {
                    Re = dRe[i-1];
                }
                break;
            case 1:
                //Un-inverted mode: i is index of left tube
                Re = dRe[i-1];
                break;
            case 2:
                //Inverted mode: i is index of right tube
                Re = dRe[i];
                break;
            default:
                throw new Exception ("Unknown flow mode.");
            }
            break;
        case 1:
            // On the collector the two tubes are found through cOIdx and cIIdx. On the discharge
            // manifold the tube at i is counted twice.
            D = diam[cOIdx[i]]+diam[cIIdx[i]];  //Diameter of both tubes together
            tubeEx = tubeExC[i];
            switch(dir) {
            //Determine the Reynolds number
            case 0:
                //Normal mode: i is index of right tube
                if(Math.signum(cVL[i]) == Math.signum(cVR[i]) && cVL[i] <= 0) {
                    Re = cRe[i];
                } else {
                    Re = cRe[i-1];
                }
                break;
            case 1:
                //Un-inverted mode: i is index of left tube
                Re = cRe[i-1];
                break;
            case 2:
                //Inverted mode: i is index of right tube
                Re = cRe[i];
                break;
            default:
                throw new Exception ("Unknown flow mode.");
            }
            break;
        default:
            throw new Exception ("Unknown manifold type.");
        }
        
        //Without exsertion, the result is trivially 0
        if( tubeEx < 1E-6 ) {
            // This return comes before the Reynolds number checks, so an unexserted tube never
            // throws on a negative Re.
            return 0;
        }
        
        if(Re < 0) {
            throw new Exception("Reynolds number cannot be negative.");
        }
        
        // Negligible flow gives no resistance.
        if(Re <= 1E-6) {
            return 0;
        } else {
            //Check validity limits of the correlation
            if((D+4*tubeWT)*tubeEx >= 0.3 || Re < 1E3 || Re > 3E6)
            {
                // The flag is set even when the dialog is suppressed, and the computation goes on
                // with the out-of-range inputs. Once set, this code never clears it.
                unsatisfiedConditions = true;
                if(!Main.ignoreUnsatisfiedConditions) showUnsatisfiedConditionsOptionDialog("Input values are not valid for the equation for resistance coefficient of exserted tube ends. Would you like to continue or abort the computation?");
            }
            
            double zeta = 0;        //[-]: Coefficient of hydraulic resistance of U-tube with end orifice

            //Get other values from the imaginary manifold
            double BH;
            double BW;
            double dvtDh;
            double exToManAreaRatio;
            if(type == 0) {
                //Discharge
                BH = dHB[i];
                BW = dBB[i];
                dvtDh = dDhB[i];
                exToManAreaRatio = exToManAreaRatioD[i];
            } else {
                //Collector
                BH = cHB[i];
                BW = cBB[i];
                dvtDh = cDhB[i];
                exToManAreaRatio = exToManAreaRatioC[i];
            }

            //Get the data from the table
            double m = linearInterpolation(K_ONE_X, K_ONE_TABLE, Re);
            double dcRatio;
            if(tubeEx > 1E-6) {
                // This is the threshold area ratio below which no correction applies. Example:
                // tubeEx = 0.01 m gives 0.01/(0.035 + 0.0956) ≈ 0.0766.
                dcRatio = 3.500429*tubeEx + 0.09561699;
                //Restrict the correlation - below this value, the redeeming coefficient is 1
                dcRatio = tubeEx/dcRatio;
                double kappaA;
                double kappaB;
                // The linear map sends dcRatio to kappaA and 1 to kappaA + kappaB = 1. The fit
                // below then gives about 0.973 at 0.1495 and about 0 at 1, which roughly joins the
                // else branch value of 1 at the threshold.
                if(exToManAreaRatio > dcRatio) {
                    kappaA = 0.1495291;
                    kappaB = 0.8504709;
                    exToManAreaRatio = kappaB/(1-dcRatio)*(exToManAreaRatio - dcRatio) + kappaA;
                    dcRatio = -0.04357089 - 0.111062*exToManAreaRatio + 0.1544825/exToManAreaRatio;
                } else {
                    dcRatio = 1;
                }
            } else {
                dcRatio = 1;
            }

            //Velocity profile parameter
            double k0 = (2 * Math.sqrt(0.0016 + Math.pow((BH-tubeEx)/2, 2)))/dvtDh;
            // k0 is capped by switching to the half-gap fraction of the channel height once the
            // first estimate exceeds 0.5.
            if(k0 > 0.5) k0 = (BH-tubeEx)/2/BH;

            //Determine the coefficient according to the flow regime
            double k1;
            // Re up to 2000 is treated as laminar. Above that the exponent uses m from the table.
            if(Re <= 2e3) {
                //Laminar
                k1 = Math.pow(1 - Math.pow(k0, 2), 3);
            } else {
                //Turbulent
                k1 = Math.pow(1-k0, 3/m);
            }

            //The Cx coefficients for both tubes (outer diameters)
            double DA = diam[cOIdx[i]]+2*tubeWT;
            // tubeEx exceeds 1e-6 here, so the logarithm of the exsertion-to-outer-diameter ratio
            // is finite.
            double cxCoefA = tubeEx/DA;
            cxCoefA = 0.633960535416235 + 0.0360798888326248*Math.log(cxCoefA) + 0.0257398176886463*Math.pow(Math.log(cxCoefA),2) - 0.00276462619168984*Math.pow(Math.log(cxCoefA), 3);
            double DB = DA;
            double cxCoefB = cxCoefA;
            // This is an exact double comparison. Only different diameters get their own
            // coefficient, and otherwise tube B reuses tube A's values.
            if (diam[cOIdx[i]] != diam[cIIdx[i]]) {
                //Tubes of different diameters
                DB = diam[cIIdx[i]]+2*tubeWT;
                cxCoefB = tubeEx/DB;
                cxCoefB = 0.633960535416235 + 0.0360798888326248*Math.log(cxCoefB) + 0.0257398176886463*Math.pow(Math.log(cxCoefB),2) - 0.00276462619168984*Math.pow(Math.log(cxCoefB), 3);
            }
            //Apply the area ratio correction
            cxCoefA = cxCoefA * dcRatio;
            cxCoefB = cxCoefB * dcRatio;

            //Determine the "k" coefficient
            double k = ((2*m + 1)*(m + 1))/(2*Math.pow(m, 2));

            //Join everything together
            double A = tubeEx/BW/BH;
            // k comes from m. Example: m = 7 gives (15*8)/(2*49) ≈ 1.224. The denominator grows
            // without bound as A*(DA + DB) approaches 1.
            zeta = k*A*(cxCoefA*DA + cxCoefB*DB)*k1/Math.pow((1-A*(DA+DB)), 3);

            return zeta;
        }
    }
}
