package fennevo;

import java.io.BufferedWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import javax.swing.SwingWorker;

/*
 * Runs the exchanger module evaluation off the interface thread.
 */
class BackgroundWorker extends SwingWorker<Solution, Solution> {

   /**
    * Named booleans keep call sites readable; each pair is only false and true.
    */
   private final static boolean LEAVE_CURSOR = false, MOVE_CURSOR = true,
        INTERMEDIATE_SOLUTION = false, BEST_SOLUTION = true;
   /**
    * DEFAULT, OUTER_TUBE and INTERMEDIATE_SOL_ERROR are all 0, and LEFT_SIDE_ONLY, INNER_TUBE and
    * INTERMEDIATE_SOL_DEBUG are all 1. These are separate code sets, so compare values only within
    * their own set.
    */
   private final static int OUTER_TUBE = 0, INNER_TUBE = 1, DEFAULT = 0,
        LEFT_SIDE_ONLY = 1, RIGHT_SIDE_ONLY = 2, INTERMEDIATE_SOL_ERROR = 0,
        INTERMEDIATE_SOL_DEBUG = 1;
   private final static boolean KEEP_FRAME_VISIBLE = false,
        HIDE_FRAME_BEFORE_CONTINUING = true;
   /**
    * (sqrt(5) - 1) / 2 is about 0.618, the reciprocal of the golden ratio, not 1.618.
    */
   private final static double GOLDEN_RATIO = (Math.sqrt(5) - 1) / 2;
   /**
    * The two arrays are inverse pairings: 0 and 2, 1 and 3, 4 and 6, 5 and 7. A -1 marks an index
    * with no partner in that direction, and a change to one array needs the matching change in the
    * other.
    */
   private final static int[] PIDX_GE = new int[] {2, 3, -1, -1, 6, 7, -1, -1},
           PIDX_LE = new int[] {-1, -1, 0, 1, -1, -1, 4, 5};
   
   private int desiredViscosityEquation;
   private boolean evaluationCancelledManually;
   private InitialData data;
   private BufferedWriter report=null, csv=null;
   private Solution bestSol;
   private int solCounter, cntDone, totalCnt;
   private String errMsg="";
   
   /**
    * Table rows follow the X axis and columns the Y axis, so the row count must equal the X length
    * and each row the Y length (11 by 11 here). The closing 1000 is an open upper bound, and
    * repeating the last real row and column there keeps values constant past the last breakpoint.
    */
   private static final double[] ZETA_ENTRANCE_X = new double[] {0, 0.004, 0.008,
      0.012, 0.016, 0.02, 0.024, 0.03, 0.04, 0.05, 1000};
   private static final double[] ZETA_ENTRANCE_Y = new double[] {0, 0.002, 0.005,
      0.01, 0.02, 0.05, 0.1, 0.2, 0.3, 0.5, 1000};
   private static final double[][] ZETA_ENTRANCE_TABLE = new double[][] {
   {0.5, 0.57, 0.63, 0.68, 0.73, 0.8, 0.86, 0.92, 0.97, 1, 1},
   {0.5, 0.54, 0.58, 0.63, 0.67, 0.74, 0.8, 0.86, 0.9, 0.94, 0.94},
   {0.5, 0.53, 0.55, 0.58, 0.62, 0.68, 0.74, 0.81, 0.85, 0.88, 0.88},
   {0.5, 0.52, 0.53, 0.55, 0.58, 0.63, 0.68, 0.75, 0.79, 0.83, 0.83},
   {0.5, 0.51, 0.51, 0.53, 0.55, 0.58, 0.64, 0.7, 0.74, 0.77, 0.77},
   {0.5, 0.51, 0.51, 0.52, 0.53, 0.55, 0.6, 0.66, 0.69, 0.72, 0.72},
   {0.5, 0.5, 0.5, 0.51, 0.52, 0.53, 0.58, 0.62, 0.65, 0.68, 0.68},
   {0.5, 0.5, 0.5, 0.52, 0.52, 0.52, 0.54, 0.57, 0.59, 0.61, 0.61},
   {0.5, 0.5, 0.5, 0.51, 0.51, 0.51, 0.51, 0.52, 0.52, 0.54, 0.54},
   {0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5},
   {0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5}};
   
   /**
    * 5 rows by 14 columns. The first two columns are equal, so the value is flat between Y 0 and
    * 0.05.
    */
   private static final double[] ZETA_CBB_EXIT_X = new double[] {0, 0.2,
      0.3, 0.5, 1000};
   private static final double[] ZETA_CBB_EXIT_Y = new double[] {0, 0.05,
      0.07, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.5, 0.6, 1, 1000};
   private static final double[][] ZETA_CBB_EXIT_TABLE = new double[][] {
   {7.98, 7.98, 4.36, 1.38, 0.69, 0.56, 0.84, 1.03, 1.1, 1.06, 1.01, 1, 1, 1},
   {4.4, 4.4, 2.3, 0.9, 0.52, 0.51, 0.62, 0.75, 0.82, 0.85, 0.86, 0.85, 0.85,
      0.85},
   {3.1, 3.1, 1.6, 0.75, 0.47, 0.48, 0.55, 0.66, 0.73, 0.78, 0.81, 0.82,
      0.82, 0.82},
   {2.5, 2.5, 1.3, 0.63, 0.44, 0.41, 0.49, 0.58, 0.65, 0.71, 0.76, 0.78,
      0.78, 0.78},
   {2.5, 2.5, 1.3, 0.63, 0.44, 0.41, 0.49, 0.58, 0.65, 0.71, 0.76, 0.78,
      0.78, 0.78}};
   
   /**
    * Each of the three tables below is 3 rows by 12 columns. They share the first row and differ
    * only from the second row on.
    */
   private static final double[] ZETA_CONB_EXIT_X = new double[] {0, 1, 1000};
   private static final double[] ZETA_CONB_EXIT_Y = new double[] {0, 0.1, 0.15,
      0.2, 0.25, 0.3, 0.4, 0.5, 0.6, 0.7, 1, 1000};
   private static final double[][] ZETA_CONB_EXIT_TABLE_60 = new double[][] {
   {1.38, 1.38, 0.69, 0.56, 0.84, 1.03, 1.1, 1.01, 1, 1, 1, 1},
   {3.04, 3.04, 1.98, 1.23, 0.79, 0.66, 0.64, 0.66, 0.66, 0.67, 0.67, 0.67},
   {3.04, 3.04, 1.98, 1.23, 0.79, 0.66, 0.64, 0.66, 0.66, 0.67, 0.67, 0.67}};
   private static final double[][] ZETA_CONB_EXIT_TABLE_90 = new double[][] {
   {1.38, 1.38, 0.69, 0.56, 0.84, 1.03, 1.1, 1.01, 1, 1, 1, 1},
   {2.68, 2.68, 1.5, 0.85, 0.73, 0.75, 0.79, 0.81, 0.82, 0.82, 0.82, 0.82},
   {2.68, 2.68, 1.5, 0.85, 0.73, 0.75, 0.79, 0.81, 0.82, 0.82, 0.82, 0.82}};
   private static final double[][] ZETA_CONB_EXIT_TABLE_120 = new double[][] {
   {1.38, 1.38, 0.69, 0.56, 0.84, 1.03, 1.1, 1.01, 1, 1, 1, 1},
   {2.07, 2.07, 0.98, 0.76, 0.8, 0.9, 0.96, 1, 1.01, 1.02, 1.02, 1.02},
   {2.07, 2.07, 0.98, 0.76, 0.8, 0.9, 0.96, 1, 1.01, 1.02, 1.02, 1.02}};
   
   /**
    * BEND_X and BEND_TABLE pair element by element and must keep the same length (13).
    */
   private static final double[] BEND_X = new double[] {0, 1, 2, 3, 4, 6, 8,
      10, 12, 14, 20, 25, 50};
   private static final double[] BEND_TABLE = new double[] {1.37, 0.95,
      1.1, 1.25, 1.35, 1.45, 1.45 , 1.45, 1.5, 1.6, 1.7, 1.9, 2};
   
   /**
    * Paired the same way (7 entries). The long literal widens to 1e9 as a double, and the repeated
    * 10 holds the value constant above 3000000.
    */
   private static final double[] K_ONE_X = new double[] {1000, 4000, 25000,
      200000, 600000, 3000000, 1000000000L};
   private static final double[] K_ONE_TABLE = new double[] {5, 6, 7, 8, 9, 10,
      10};
   
   private static final double MINIMUM_PRESSURE = 1;
   
   private static final int LIMITING_RE_FOR_LAMINAR_FLOW = 2000;
   private static final int LIMITING_RE_FOR_TRANSITIONAL_FLOW = 4000;
   private static final double LARGE_FLOW_RATE_MULTIPLIER = 5;
   
   private double[] refIMBDot;
   private double[] refOMBDot;
   private double[] refDMDot;
   private double[] refCMDot;
   // Velocity at the middle of the tubes:
   private double[] dVM;
   // Velocity at the left end of the tubes:
   private double[] dVL;
   // Velocity at the right end of the tubes:
   private double[] dVR;
   // Velocity at the middle of the tubes (copy):
   private double[] cVM;
   // Velocity at the left end of the tubes (copy):
   private double[] cVL;
   // Velocity at the right end of the tubes (copy):
   private double[] cVR;
   // Hydraulic diameter:
   private double[] dDh;
   private double[] dDhB;
   private double[] cDhB;
   // Hydraulic diameter (copy):
   private double[] cDh;
   // Reynolds number [1]:
   private double[] dRe;
   // Reynolds number [1] (copy):
   private double[] cRe;
   private double[] dCR;
   private double[] cCR;
   // Fanning friction factor [1]:
   private double[] dF;
   private double[] cF;
   // Pressure at the left end of the tubes:
   private double[] dPL;
   // Pressure at the right end of the tubes:
   private double[] dPR;
   // Pressure at the middle of the tubes:
   private double[] dPM;
   private double[] cPL;
   private double[] cPR;
   private double[] cPM;
   // Fluid density at the left ends of the tubes:
   double[] dRhoL;
   // Fluid density at the right ends of the tubes:
   double[] dRhoR;
   // Fluid density at the middle of the tubes:
   double[] dRhoM;
   // Fluid density at the left ends of the tubes (copy):
   double[] cRhoL;
   // Fluid density at the right ends of the tubes (copy):
   double[] cRhoR;
   // Fluid density at the middle of the tubes (copy):
   double[] cRhoM;
   // Pressures at the tube ends:
   private double[] pOTubeEndD;
   private double[] pITubeEndD;
   private double[] pOTubeEndC;
   private double[] pITubeEndC;
   // Mass flow rates [kg/s]:
   private double[] dMDot;
   private double[] cMDot;
   private double[] iMBDot;
   private double[] oMBDot;
   private double[] diffDhD;
   private double oDiffDhD;
   private double[] diffDhC;
   private double oDiffDhC;
   private double[] dDiffS;
   private double[] cDiffS;
   private double oDiffSD;
   private double oDiffSC;
   // Ratio of mainstream to branch areas:
   private double[] mToBrAreaRatioD;
   private double[] mToBrAreaRatioC;
   // Ratio of exit to mainstream areas:
   private double[] exToManAreaRatioD;
   private double[] exToManAreaRatioC;
   // Average exsertions and area multipliers:
   private double avgExD;
   private double avgExC;
   private double[] areaMultiplierD;
   private double[] areaMultiplierC;
   // h multiplier:
   private double[] hMultiplierD;
   private double[] hMultiplierC;
   // Multiplier for static pressure rise correction due to variable exit areas:
   private double[] varExMultiplierD;
   private double[] varExMultiplierC;
   // Static pressure rise correction due to variable exit areas:
   private double[] varExCorrD;
   private double[] varExCorrC;
   // Friction factor corrections for the inner and outer lateral channels:
   private double fBCorrI;
   private double fBCorrO;
   // Multipliers and exponents for the distributing and the collecting
   // lateral channels:
   private double ceMultiplierD;
   private double ceMultiplierC;
   private double ceExponentD;
   private double ceExponentC;
   private double[] hToBRatioD;
   private double[] hToBRatioC;
   
   // The number of lateral channels (alias):
   private int numLC;
   // Lateral channel diameters:
   private double[] diam;
   private Fluid fl;
   // Mole fraction of water vapor [1]:
   private double moleFRH2O;
   // Heat flux density:
   private double hfDensity;
   // Temperatures in the distributor, the collector and at the tube ends:
   private double[] tDist;
   private double[] tColl;
   private double[] tOTubeEndD;
   private double[] tITubeEndD;
   private double[] tOTubeEndC;
   private double[] tITubeEndC;
   // Tube wall thickness:
   private double tubeWT;
   // Tube exsertions on the distributor and collector sides:
   private double[] tubeExD;
   private double[] tubeExC;
   // Spacing between the tubes:
   private double tubeSpacing;
   
   private boolean unsatisfiedConditions, iteratingStopped;
   // Connection indices:
   private int[] cIIdx;
   private int[] cOIdx;
   private int iteration;
   private double lambdaR;
   private boolean notFinalSolution;
   private int evaluatedGeometryCounter;
   private List<double[]> solutions;
   private static final double NUM_TOL_MULTIPLIER_OSCILLATION = 20;
   private static final double NUM_TOL_MULTIPLIER_WORSENING = 50;
   private static final double THRESHOLD_NUMBER_OF_ITERATIONS_FRACTION = 0.3;
   private static final int MAX_NUMBER_OF_ITERATIONS_TO_BE_MONITORED = 6;
   private static int thresholdNumberOfIterations, iterationsToBeMonitored;
   // For detecting oscillations near the end of the iteration process:
   private double prevCorr;
   private FIFOList<Double> corrections;
   // For detecting when the corrections start diverging:
   private FIFOList<Boolean> decliningCorrections;
   
   // Heights and base widths on the distributor side:
   private double[] dHB;
   private double[] dBB;
   private double[] dHM;
   private double[] dBM;
   // Heights and base widths on the collector side:
   private double[] cHB;
   private double[] cBB;
   private double[] cHM;
   private double[] cBM;
   
   private int orificeType;
   private double orificeRadius;
   private double orificeAngle;
   private double orificeConeLength;
   
   BackgroundWorker(InitialData initData) {

      data = initData;

      // Create arrays:
      numLC = data.getNumLatChnls();
      // Every per-channel array has numLC + 1 slots, indexed 0 to numLC. A negative channel count
      // makes these allocations throw.
      refIMBDot = new double[numLC+1];
      refOMBDot = new double[numLC+1];
      refDMDot = new double[numLC+1];
      refCMDot = new double[numLC+1];
      dVM = new double[numLC+1];
      dVL = new double[numLC+1];
      dVR = new double[numLC+1];
      cVM = new double[numLC+1];
      cVL = new double[numLC+1];
      cVR = new double[numLC+1];
      dRhoL = new double[numLC+1];
      dRhoR = new double[numLC+1];
      dRhoM = new double[numLC+1];
      cRhoL = new double[numLC+1];
      cRhoR = new double[numLC+1];
      cRhoM = new double[numLC+1];
      dDh = new double[numLC+1];
      dDhB = new double[numLC+1];
      cDhB = new double[numLC+1];
      cDh = new double[numLC+1];
      dRe = new double[numLC+1];
      cRe = new double[numLC+1];
      dCR = new double[numLC+1];
      cCR = new double[numLC+1];
      dF = new double[numLC+1];
      cF = new double[numLC+1];
      dPL = new double[numLC+1];
      dPR = new double[numLC+1];
      dPM = new double[numLC+1];
      cPL = new double[numLC+1];
      cPR = new double[numLC+1];
      cPM = new double[numLC+1];
      pOTubeEndD = new double[numLC+1];
      pOTubeEndC = new double[numLC+1];
      pITubeEndD = new double[numLC+1];
      pITubeEndC = new double[numLC+1];
      dMDot = new double[numLC+1];
      cMDot = new double[numLC+1];
      iMBDot = new double[numLC+1];
      oMBDot = new double[numLC+1];
      diffDhD = new double[numLC+1];
      diffDhC = new double[numLC+1];
      dDiffS = new double[numLC+1];
      cDiffS = new double[numLC+1];
      mToBrAreaRatioD = new double[numLC+1];
      mToBrAreaRatioC = new double[numLC+1];
      exToManAreaRatioD = new double[numLC+1];
      exToManAreaRatioC = new double[numLC+1];
      areaMultiplierD = new double[numLC+1];
      areaMultiplierC = new double[numLC+1];
      hMultiplierD = new double[numLC+1];
      hMultiplierC = new double[numLC+1];
      varExMultiplierD = new double[numLC+1];
      varExMultiplierC = new double[numLC+1];
      varExCorrD = new double[numLC+1];
      varExCorrC = new double[numLC+1];
      hToBRatioD = new double[numLC+1];
      hToBRatioC = new double[numLC+1];
      tDist = new double[numLC+1];
      tColl = new double[numLC+1];
      tOTubeEndD = new double[numLC+1];
      tOTubeEndC = new double[numLC+1];
      tITubeEndD = new double[numLC+1];
      tITubeEndC = new double[numLC+1];

      diam = data.getLatDiameters();
      fl = data.getFluid();
      // The desired viscosity equation depends on the fluid:
      if( fl.getName().equals("Air") ) desiredViscosityEquation = 1;
      else desiredViscosityEquation = 2;
      moleFRH2O = data.getMoleFractionH2O();
      hfDensity = data.getHeatFluxDensity();
      tubeWT = data.getTubeWallThickness();
      tubeExD = data.getTubeExsertionsDist();
      tubeExC = data.getTubeExsertionsColl();
      tubeSpacing = data.getTubeSpacing();
      // Determine connection indices based on module arrangement (0: U, 1: Z):
      switch(data.getModuleArrangement()) {
         case 0:
            cIIdx = data.getITubeConnectionsU();
            cOIdx = data.getOTubeConnectionsU();
            break;
         case 1:
            cIIdx = data.getITubeConnectionsZ();
            cOIdx = data.getOTubeConnectionsZ();
            break;
      }
      orificeType = data.getOrificeType();
      orificeRadius = data.getTubeRadius();
      orificeAngle = data.getTubeAngle();
      orificeConeLength = data.getTubeConeLength();
      
   }

   // Formats a number for printing.
   static String format(double num, int intWidth, int decWidth) throws Exception {
      
      final String zeroes, blanks, pHolders;
      String text;
      int decPos;
      
      zeroes  = "00000000000000000000000000000000";
      blanks  = "                                ";
      pHolders= "################################";
      
      // Clamped so the placeholder substring never gets a negative end and the pattern always
      // keeps one mandatory integer digit.
      if( intWidth < 1 ) intWidth = 1;
      if( decWidth < 0 ) decWidth = 0;
      
      // Round to the desired number of decimal places:
      final int scale = ( int ) Math.pow( 10, decWidth );
      // Rounding half up here first means DecimalFormat, which rounds half-even, gets no ties to
      // decide: 0.125 with decWidth 2 gives scale 100, Math.round(12.5) = 13, so 0.13 rather than
      // 0.12.
      num = ( double ) Math.round( num * scale ) / scale;

      // Create the format and apply it:
      NumberFormat fmt = new DecimalFormat( pHolders.substring( 0, intWidth-1 )
              + "0." + zeroes.substring( 0, decWidth ) );
      text = fmt.format( num );

      // Prepend blanks to keep the decimal separators aligned:
      decPos = text.indexOf( Main.DECIMAL_SEPARATOR );
      // decPos counts the characters before the separator, including a minus sign, so the padding
      // puts the separator at column intWidth: with intWidth 3, "3.14" gets two blanks and "-3.14"
      // one. If Main.DECIMAL_SEPARATOR is not in the text, decPos is -1 and intWidth + 1 blanks
      // are added.
      if( intWidth > decPos ) text = blanks.substring( 0, intWidth - decPos )
              + text;

      // If the number of decimals is zero, trim the decimal separator:
      if( decWidth == 0 ) text = text.substring( 0, text.length() - 1 );

      return text;
   }
   
   private void setProgressMarkers(int progress) throws Exception {
      
      // SwingWorker accepts only 0 to 100 and throws IllegalArgumentException otherwise. The
      // window title repeats the same percentage.
      setProgress(progress);
      Main.mainFrame.setTitle( "U-tube exchanger module [" + Integer.toString(
              progress) + "% done]");
   }

}
