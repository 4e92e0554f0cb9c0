package fennevo;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Runs the exchanger module evaluation off the interface thread.
 *
 * Background search over manifold dimensions for the heat exchanger module. It runs the same
 * nested search twice. The first pass only counts the feasible combinations into totalCnt. The
 * second pass evaluates each one, writes the report and CSV, and returns the best Solution found.
 *
 * Swing worker that runs the dimension optimizations. Both its final result and its intermediate
 * chunks are Solution objects.
 *
 * Runs the evaluation off the Swing event thread. Both type parameters are Solution, so
 * intermediate results can be published as they arrive. done() runs back on the event thread once
 * the work ends.
 *
 * Runs the solver off the Swing event thread, with Solution as both the result and the interim
 * value.
 *
 * Contains all main methods required to compute a Solution.
 *
 * This class iterates until a solution is found and computes it in the background.
 *
 * Both the final result and published intermediate results are Solution. Arrays prefixed d belong
 * to the distributor (manifold 0) and c to the collector (manifold 1). L and R are the left and
 * right sides of a branch position. Distributor positions index the U-tube arrays directly;
 * collector positions map to them through cOIdx and cIIdx.
 */
@SuppressWarnings({"RedundantCast"})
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
   private boolean evaluationCancelledManually = true;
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
      if( fl.getName().equals("Air") ) desiredViscosityEquation = Fluid.SUTHERLAND_EQUATION;
      else desiredViscosityEquation = Fluid.APPROXIMATED_KIN_VISC;
      moleFRH2O = data.getMoleFractionH2O();
      hfDensity = data.getHeatFluxDensity();
      tubeWT = data.getTubeWallThickness();
      tubeExD = data.getTubeExsertionsDist();
      tubeExC = data.getTubeExsertionsColl();
      tubeSpacing = data.getTubeSpacing();
      // Determine connection indices based on module arrangement (0: U, 1: Z):
      switch(data.getModuleArrangement()) {
         case InitialData.U_ARRANGEMENT:
            cIIdx = data.getITubeConnectionsU();
            cOIdx = data.getOTubeConnectionsU();
            break;
         case InitialData.Z_ARRANGEMENT:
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

    @Override
    public Solution doInBackground() {

        try {
            Main.jButtonCancel.requestFocus();

            Main.changeAccessibilityOfInputComponents(Main.DISABLE);
            Main.jProgressBarSB.setValue(0);
            setProgressMarkers(0);
            Main.jProgressBarSB.setVisible(true);




            // DELETES ALL PREVIOUSLY CREATED REPORT AND CSV FILES //
            if (data.shouldPreviousFilesBeDeleted()) {
                Main.showInfo("Deleting all previous reports and CSV files...", Main.PLAIN_MESSAGE, Main.PERMANENT_MESSAGE);

                File currentDir = new File(data.getDestinationDirectory());
                File[] files = currentDir.listFiles();

                for (File f : files) {
                    if (f.isFile()) {
                        String fileName = f.getName();

                        // Check if the file name is in the proper format //
                        int numOfDashes = 0;
                        int numOfDigits = 0;
                        for (int i = 0; i < fileName.length(); i++) {
                            Character ch = fileName.charAt(i);
                            if (Character.isDigit(ch)) numOfDigits++;
                            if (ch.toString().equals("-")) numOfDashes++;
                        }

                        // Only report and CSV names with the expected prefix and suffix, exactly
                        // two dashes and at least twelve digits anywhere in the name are deleted.
                        // Other files in the directory are left alone.
                        if (((fileName.startsWith("Report (") && fileName.endsWith(").txt")) ||
                                (fileName.startsWith("Data (") && fileName.endsWith(").csv")))) {
                            if (numOfDashes == 2 && numOfDigits >=12) {
                                try {
                                    // A failed deletion is reported and the loop moves on to the
                                    // next file.
                                    if (!f.delete()) {
                                        Main.showInfo("File \"" + fileName + "\" could not be deleted!", Main.PLAIN_MESSAGE, Main.PERMANENT_MESSAGE);
                                    }
                                } catch (Exception ex) {
                                    Main.showInfo("File \"" + fileName + "\" could not be deleted!", Main.PLAIN_MESSAGE, Main.PERMANENT_MESSAGE);
                                }
                            }
                        }
                    }
                }
            }




            // CREATES REPORT FILE //
            Main.showInfo("Evaluating feasible geometries...", Main.PLAIN_MESSAGE, Main.PERMANENT_MESSAGE);
            FileWriter fWriter = null;
            FileWriter csvWriter = null;
            // FileWriter truncates any existing file at these paths. The writers are opened before
            // the search so the finally block can append an error section to both.
            fWriter = new FileWriter(data.getReportPath());
            this.report = new BufferedWriter(fWriter);
            csvWriter = new FileWriter(data.getCSVPath());
            this.csv = new BufferedWriter(csvWriter);




            // FINDS THE SOLUTION //
            bestSol = new Solution(data);

            // --- Sets optimization variables from the initial parameters --- //
            boolean mirroredCollector = data.isCollectorMirrored();
            boolean naturalManifolds = data.requireNaturalManifolds();
            boolean fullReport = data.isFullReportRequired();
            double step = data.getDistanceStep();

            // --- Finds the optimum geometry --- //
            cntDone = 0;
            totalCnt = 0;
            // Loop-exit signal for the eight-dimension search. 8 means no pending exit. A value k
            // from 0 to 5 makes every loop deeper than level k fail its condition, and level k
            // resets it to 8 on its next pass. -1 ends the whole search. It is not reset between
            // the counting pass and the evaluation pass, so a -1 left by counting means nothing is
            // evaluated.
            int contLevel = 8;

            // -- Finds minimum and maximum allowed dimensions -- //
            double[] maxDim = new double[8];
            double[] minDim = new double[8];

            maxDim[0] = data.getMaxAllowedDistOpenEndHeight();
            minDim[0] = data.getMinAllowedDistOpenEndHeight();
            maxDim[1] = data.getMaxAllowedDistOpenEndWidth();
            minDim[1] = data.getMinAllowedDistOpenEndWidth();
            maxDim[2] = data.getMaxAllowedDistClosedEndHeight();
            minDim[2] = data.getMinAllowedDistClosedEndHeight();
            maxDim[3] = data.getMaxAllowedDistClosedEndWidth();
            minDim[3] = data.getMinAllowedDistClosedEndWidth();
            maxDim[4] = data.getMaxAllowedCollOpenEndHeight();
            minDim[4] = data.getMinAllowedCollOpenEndHeight();
            maxDim[5] = data.getMaxAllowedCollOpenEndWidth();
            minDim[5] = data.getMinAllowedCollOpenEndWidth();
            maxDim[6] = data.getMaxAllowedCollClosedEndHeight();
            minDim[6] = data.getMinAllowedCollClosedEndHeight();
            maxDim[7] = data.getMaxAllowedCollClosedEndWidth();
            minDim[7] = data.getMinAllowedCollClosedEndWidth();

            // Natural shapes require each closed end to be no larger than the matching open end.
            // Ranges are narrowed up front so that a combination that can never satisfy this fails
            // immediately. Example: distributor open-end max 0.08 and closed-end height range
            // [0.09, 0.10] leave closed-end max 0.08, below min 0.09, so an exception is thrown.
            // For the collector, the open-end minimum is raised instead.
            if (naturalManifolds) {
                maxDim[2] = Math.min(maxDim[2], maxDim[0]);
                if (maxDim[2] < minDim[2]) {
                    throw new Exception("It is not possible to create any natural distributor height profile using the provided dimensions.");
                }
                maxDim[3] = Math.min(maxDim[3], maxDim[1]);
                if (maxDim[3] < minDim[3]) {
                    throw new Exception("It is not possible to create any natural distributor width profile using the provided dimensions.");
                }
                minDim[4] = Math.max(minDim[4], minDim[6]);
                if (minDim[4] > maxDim[4]) {
                    throw new Exception("It is not possible to create any natural collector height profile using the provided dimensions.");
                }
                minDim[5] = Math.max(minDim[5], minDim[7]);
                if (minDim[5] > maxDim[5]) {
                    throw new Exception("It is not possible to create any natural collector width profile using the provided dimensions.");
                }
            }

            // -- Counts all feasible combinations of dimensions (used for the progress bar) -- //
            boolean followDim = false;
            boolean continueEvaluation = true;
            int[] optIdxs = new int[2];   // indexes of two dimensions which will be optimized using two-dimensional optimization algorithm
            int dims;
            double[] dim;
            int[] variability;    // numbers of unique dimension values
            int[] ind;            // index pointer (pointer_i = dim[ind[i]])
            double[] currMaxDim;
            double[] currMinDim;
            boolean requireNatManifInTwoDOptAlg;

            if (!mirroredCollector) {
                // normal conditions //
                dims = 8;
                dim = new double[dims];
                variability = new int[dims];
                ind = new int[dims];
                currMaxDim = new double[dims];
                currMinDim = new double[dims];
                for (int i = 0; i < dims; i++) {    // calculate number of variations of each dimension
                    ind[i] = i;
                    // variability counts whole steps in the range, so a dimension takes
                    // variability + 1 values. Example: max 0.10, min 0.05, step 0.01 gives 5, and
                    // floating-point error can make it 4. 0 means the range is narrower than one
                    // step.
                    variability[i] = (int) Math.floor((maxDim[i] - minDim[i]) / step);
                }

                // ind is reordered by variability. Nesting order follows it: ind[0] is the
                // outermost loop, and the last two entries are handed to the one- or
                // two-dimensional optimizer instead of being looped.
                sortArray(ind, variability);    // sort dims by variability
                // The two innermost dimensions are a constrained pair exactly when they share
                // parity and lie in the same half of 0..7, which gives (0,2), (1,3), (4,6) or
                // (5,7). Only then does the two-dimensional optimizer have to enforce the relation
                // itself. Otherwise any partner is an outer-loop dimension whose value is already
                // fixed.
                requireNatManifInTwoDOptAlg = (naturalManifolds && ((ind[6] + ind[7]) % 2 == 0 &&
                        ((ind[6] < 4 && ind[7] < 4) || (ind[6] > 3 && ind[7] > 3))));
                dim[ind[0]] = maxDim[ind[0]];
                // The -EPS tolerance keeps the minimum inclusive despite accumulated
                // floating-point error from repeated subtraction. Example: 0.10 minus 0.01 five
                // times can give 0.0499999…, which still passes for a minimum of 0.05.
                while (dim[ind[0]] - minDim[ind[0]] >= -InitialData.EPS && contLevel >= 0 && !isCancelled()) {    // i = 0 (primary loop)
                    if (contLevel == 0) contLevel = 8;
                    dim[ind[1]] = maxDim[ind[1]];
                    // The assignment runs only when naturalManifolds is set, because of
                    // short-circuiting. In the longer conditions below, a PIDX_LE hit
                    // short-circuits before any checkDimensionRelationships call, so contLevel
                    // stays 8 and only the current loop is left. A return value below 8 is taken
                    // as the level to unwind to. Breaking here leaves the primary loop, so the
                    // pass ends.
                    if (naturalManifolds && (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 1)) < 8) {
                        break;
                    }
                    while (dim[ind[1]] - minDim[ind[1]] >= -InitialData.EPS && contLevel >= 1 && !isCancelled()) {    // i = 1 (secondary loop)
                        if (contLevel == 1) contLevel = 8;
                        dim[ind[2]] = maxDim[ind[2]];
                        // An outer dimension that must be <= the one being stepped down cannot
                        // recover once it exceeds it, because the inner value only decreases. The
                        // loop is left and the outer dimension steps down instead. The test sits
                        // at the top of the next level's body, where dim[ind[1]] holds its current
                        // value.
                        if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[1] && dim[ind[0]] - dim[ind[1]] > InitialData.EPS) ||
                                (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 2)) < 8 ||
                                (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 2)) < 8)) {
                            break;
                        }
                        while (dim[ind[2]] - minDim[ind[2]] >= -InitialData.EPS && contLevel >= 2 && !isCancelled()) {    // i = 2 (tertiary loop)
                            if (contLevel == 2) contLevel = 8;
                            dim[ind[3]] = maxDim[ind[3]];
                            if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[2] && dim[ind[0]] - dim[ind[2]] > InitialData.EPS) ||
                                    (PIDX_LE[ind[1]] == ind[2] && dim[ind[1]] - dim[ind[2]] > InitialData.EPS) ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 3)) < 8 ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 3)) < 8 ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 3)) < 8)) {
                                break;
                            }
                            while (dim[ind[3]] - minDim[ind[3]] >= -InitialData.EPS && contLevel >= 3 && !isCancelled()) {    // i = 3
                                if (contLevel == 3) contLevel = 8;
                                dim[ind[4]] = maxDim[ind[4]];
                                if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[3] && dim[ind[0]] - dim[ind[3]] > InitialData.EPS) ||
                                        (PIDX_LE[ind[1]] == ind[3] && dim[ind[1]] - dim[ind[3]] > InitialData.EPS) ||
                                        (PIDX_LE[ind[2]] == ind[3] && dim[ind[2]] - dim[ind[3]] > InitialData.EPS) ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 3, 4)) < 8)) {
                                    break;
                                }
                                while (dim[ind[4]] - minDim[ind[4]] >= -InitialData.EPS && contLevel >= 4 && !isCancelled()) {    // i = 4
                                    if (contLevel == 4) contLevel = 8;
                                    dim[ind[5]] = maxDim[ind[5]];
                                    if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[4] && dim[ind[0]] - dim[ind[4]] > InitialData.EPS) ||
                                            (PIDX_LE[ind[1]] == ind[4] && dim[ind[1]] - dim[ind[4]] > InitialData.EPS) ||
                                            (PIDX_LE[ind[2]] == ind[4] && dim[ind[2]] - dim[ind[4]] > InitialData.EPS) ||
                                            (PIDX_LE[ind[3]] == ind[4] && dim[ind[3]] - dim[ind[4]] > InitialData.EPS) ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 3, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 4, 5)) < 8)) {
                                        break;
                                    }
                                    // The sixth loop has no deeper body to host the PIDX_LE test,
                                    // so the test is folded into its own condition.
                                    while (dim[ind[5]] - minDim[ind[5]] >= -InitialData.EPS && contLevel >= 5 && !isCancelled()
                                            && (!naturalManifolds || (PIDX_LE[ind[0]] != ind[5] || !(dim[ind[0]] - dim[ind[5]] > InitialData.EPS)) &&
                                                (PIDX_LE[ind[1]] != ind[5] || !(dim[ind[1]] - dim[ind[5]] > InitialData.EPS)) &&
                                                (PIDX_LE[ind[2]] != ind[5] || !(dim[ind[2]] - dim[ind[5]] > InitialData.EPS)) &&
                                                (PIDX_LE[ind[3]] != ind[5] || !(dim[ind[3]] - dim[ind[5]] > InitialData.EPS)) &&
                                                (PIDX_LE[ind[4]] != ind[5] || !(dim[ind[4]] - dim[ind[5]] > InitialData.EPS)))) {    // i = 5 (6th loop)
                                        currMaxDim[ind[6]] = maxDim[ind[6]];
                                        currMinDim[ind[6]] = minDim[ind[6]];
                                        currMaxDim[ind[7]] = maxDim[ind[7]];
                                        currMinDim[ind[7]] = minDim[ind[7]];
                                        if (naturalManifolds) {
                                            // Both dimensions of the pair stay free here, so only
                                            // their ranges are aligned. Example: ind[6] must be >=
                                            // ind[7], with ranges [0.04, 0.08] and [0.05, 0.10].
                                            // ind[7]'s max drops to 0.08 and ind[6]'s min rises to
                                            // 0.05. An empty range after capping ends the search.
                                            if (requireNatManifInTwoDOptAlg) {    // dim_i and dim_i+1 (i.e. 7th and 8th) are both distributor's or collector's dimensions
                                                if (PIDX_GE[ind[6]] > 0) {
                                                    if (currMaxDim[ind[7]] > currMaxDim[ind[6]]) {
                                                        currMaxDim[ind[7]] = currMaxDim[ind[6]];
                                                        if (currMinDim[ind[7]] - currMaxDim[ind[7]] > InitialData.EPS) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (currMinDim[ind[7]] > currMinDim[ind[6]]) {
                                                        currMinDim[ind[6]] = currMinDim[ind[7]];
                                                    }
                                                } else if (PIDX_LE[ind[6]] >= 0) {
                                                    if (currMaxDim[ind[6]] > currMaxDim[ind[7]]) {
                                                        currMaxDim[ind[6]] = currMaxDim[ind[7]];
                                                        if (currMinDim[ind[6]] - currMaxDim[ind[6]] > InitialData.EPS) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (currMinDim[ind[6]] > currMinDim[ind[7]]) {
                                                        currMinDim[ind[7]] = currMinDim[ind[6]];
                                                    }
                                                }
                                            } else {
                                                // Here the partner is an outer-loop dimension. Its
                                                // current value becomes a bound on the inner range,
                                                // and it may itself be lowered.
                                                if (PIDX_GE[ind[6]] > 0) {
                                                    if (dim[PIDX_GE[ind[6]]] > currMaxDim[ind[6]]) {
                                                        // This writes into an outer loop's variable. That
                                                        // loop continues stepping down from the clamped
                                                        // value, so partner values above this dimension's
                                                        // maximum are skipped rather than evaluated.
                                                        dim[PIDX_GE[ind[6]]] = currMaxDim[ind[6]];
                                                        if (minDim[PIDX_GE[ind[6]]] - dim[PIDX_GE[ind[6]]] > InitialData.EPS) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (dim[PIDX_GE[ind[6]]] > currMinDim[ind[6]]) {
                                                        currMinDim[ind[6]] = dim[PIDX_GE[ind[6]]];
                                                    }
                                                } else if (PIDX_LE[ind[6]] >= 0) {
                                                    if (currMaxDim[ind[6]] > dim[PIDX_LE[ind[6]]]) {
                                                        currMaxDim[ind[6]] = dim[PIDX_LE[ind[6]]];
                                                        if (currMinDim[ind[6]] - currMaxDim[ind[6]] > InitialData.EPS) {
                                                            // If the lower bound already exceeds the partner's
                                                            // largest allowed value, no partner value anywhere
                                                            // can satisfy the constraint, so the search stops.
                                                            if (currMinDim[ind[6]] - maxDim[PIDX_LE[ind[6]]] > InitialData.EPS) {
                                                                contLevel = -1;
                                                                break;
                                                            } else {
                                                                // The upper-bound partner only gets smaller as its
                                                                // own loop steps down, so no further value of it can
                                                                // work. Unwinding to the level just above the
                                                                // partner ends the partner's loop and steps the
                                                                // enclosing dimension instead. Example: partner at
                                                                // ind position 2 gives contLevel 1, so loops 2 to 5
                                                                // exit and loop 1 resets to 8 and decrements. A
                                                                // partner at position 0 gives -1 and ends the
                                                                // search.
                                                                for (int i = 0; i < dims; i++) {
                                                                    if (ind[i] == PIDX_LE[ind[6]]) {
                                                                        contLevel = i - 1;
                                                                        break;
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                                if (PIDX_GE[ind[7]] > 0) {
                                                    if (dim[PIDX_GE[ind[7]]] > currMaxDim[ind[7]]) {
                                                        dim[PIDX_GE[ind[7]]] = currMaxDim[ind[7]];
                                                        if (minDim[PIDX_GE[ind[7]]] - dim[PIDX_GE[ind[7]]] > InitialData.EPS) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (dim[PIDX_GE[ind[7]]] > currMinDim[ind[7]]) {
                                                        currMinDim[ind[7]] = dim[PIDX_GE[ind[7]]];
                                                    }
                                                } else if (PIDX_LE[ind[7]] >= 0) {
                                                    if (currMaxDim[ind[7]] > dim[PIDX_LE[ind[7]]]) {
                                                        currMaxDim[ind[7]] = dim[PIDX_LE[ind[7]]];
                                                        if (currMinDim[ind[7]] - currMaxDim[ind[7]] > InitialData.EPS) {
                                                            if (currMinDim[ind[7]] - maxDim[PIDX_LE[ind[7]]] > InitialData.EPS) {
                                                                contLevel = -1;
                                                                break;
                                                            } else {
                                                                for (int i = 0; i < dims; i++) {
                                                                    if (ind[i] == PIDX_LE[ind[7]]) {
                                                                        contLevel = i - 1;
                                                                        break;
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // One count per combination of the outer six dimensions.
                                        // The evaluation pass makes exactly one optimizer call for
                                        // each.
                                        totalCnt++;
                                        dim[ind[5]] -= step;
                                    }
                                    dim[ind[4]] -= step;
                                }
                                dim[ind[3]] -= step;
                            }
                            dim[ind[2]] -= step;
                        }
                        dim[ind[1]] -= step;
                    }
                    dim[ind[0]] -= step;
                }


            } else {
                // mirrored collector //
                dims = 4;
                dim = new double[dims];
                variability = new int[dims];
                ind = new int[dims];
                currMaxDim = new double[dims];
                currMinDim = new double[dims];
                for (int i = 0; i < dims; i++) {    // calculate number of variations of each dimension
                    ind[i] = i;
                    variability[i] = (int) Math.floor((maxDim[i] - minDim[i]) / step);
                }

                sortArray(ind, variability);    // sort dims by variability
                // With four dimensions the constrained pairs are (0,2) and (1,3), and the same
                // parity among distinct indexes 0..3 means exactly one of those pairs.
                requireNatManifInTwoDOptAlg = (naturalManifolds && ((ind[2] + ind[3]) % 2 == 0));
                // Set when the outer dimension must be <= the inner one. The inner loop then stops
                // once the inner value falls below the outer value.
                followDim = naturalManifolds && PIDX_LE[ind[0]] == ind[1];
                dim[ind[0]] = maxDim[ind[0]];
                while (dim[ind[0]] - minDim[ind[0]] >= -InitialData.EPS && continueEvaluation && !isCancelled()) {    // i = 0 (primary loop)
                    dim[ind[1]] = maxDim[ind[1]];
                    if (naturalManifolds) {
                        // The outer dimension bounds the inner one from above, so the inner loop
                        // starts at min(its max, outer value). If that is below the inner minimum,
                        // the primary loop ends.
                        if (PIDX_GE[ind[0]] == ind[1] && dim[ind[1]] > dim[ind[0]]) {
                            dim[ind[1]] = dim[ind[0]];
                            if (minDim[ind[1]] - dim[ind[1]] > InitialData.EPS) {
                                break;
                            }
                        } else if (followDim && dim[ind[0]] > dim[ind[1]]) {
                            dim[ind[0]] = dim[ind[1]];
                            if (minDim[ind[0]] - dim[ind[0]] > InitialData.EPS) {
                                break;
                            }
                        }
                    }
                    while (dim[ind[1]] - minDim[ind[1]] >= -InitialData.EPS && continueEvaluation && !isCancelled() && (!followDim || !(dim[ind[0]] - dim[ind[1]] > InitialData.EPS))) {    // i = 1 (secondary loop)
                        currMaxDim[ind[2]] = maxDim[ind[2]];
                        currMinDim[ind[2]] = minDim[ind[2]];
                        currMaxDim[ind[3]] = maxDim[ind[3]];
                        currMinDim[ind[3]] = minDim[ind[3]];
                        if (naturalManifolds) {
                            if (requireNatManifInTwoDOptAlg) {    // dim_i and dim_i+1 (i.e. 3rd and 4th) are both heights or both widths
                                if (PIDX_GE[ind[2]] > 0) {
                                    if (currMaxDim[ind[3]] > currMaxDim[ind[2]]) {
                                        currMaxDim[ind[3]] = currMaxDim[ind[2]];
                                        if (currMinDim[ind[3]] - currMaxDim[ind[3]] > InitialData.EPS) {
                                            // continueEvaluation is not reset before the
                                            // evaluation pass, so a false from counting leaves the
                                            // second pass empty and ends in the "No feasible"
                                            // error.
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (currMinDim[ind[3]] > currMinDim[ind[2]]) {
                                        currMinDim[ind[2]] = currMinDim[ind[3]];
                                    }
                                } else if (PIDX_LE[ind[2]] >= 0) {
                                    if (currMaxDim[ind[2]] > currMaxDim[ind[3]]) {
                                        currMaxDim[ind[2]] = currMaxDim[ind[3]];
                                        if (currMinDim[ind[2]] - currMaxDim[ind[2]] > InitialData.EPS) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (currMinDim[ind[2]] > currMinDim[ind[3]]) {
                                        currMinDim[ind[3]] = currMinDim[ind[2]];
                                    }
                                }
                            } else {
                                if (PIDX_GE[ind[2]] > 0) {
                                    if (dim[PIDX_GE[ind[2]]] > currMaxDim[ind[2]]) {
                                        dim[PIDX_GE[ind[2]]] = currMaxDim[ind[2]];
                                        if (minDim[PIDX_GE[ind[2]]] - dim[PIDX_GE[ind[2]]] > InitialData.EPS) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (dim[PIDX_GE[ind[2]]] > currMinDim[ind[2]]) {
                                        currMinDim[ind[2]] = dim[PIDX_GE[ind[2]]];
                                    }
                                } else if (PIDX_LE[ind[2]] >= 0) {
                                    if (currMaxDim[ind[2]] > dim[PIDX_LE[ind[2]]]) {
                                        currMaxDim[ind[2]] = dim[PIDX_LE[ind[2]]];
                                        if (currMinDim[ind[2]] - currMaxDim[ind[2]] > InitialData.EPS) {
                                            // If the partner is the outermost dimension, stepping
                                            // it down only tightens the bound, so the search
                                            // stops. Otherwise the partner is ind[1]. Leaving this
                                            // loop steps ind[0] and restarts ind[1] at its
                                            // maximum.
                                            if (PIDX_LE[ind[2]] == ind[0] || currMinDim[ind[2]] - maxDim[PIDX_LE[ind[2]]] > InitialData.EPS) {
                                                continueEvaluation = false;
                                                break;
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (PIDX_GE[ind[3]] > 0) {
                                    if (dim[PIDX_GE[ind[3]]] > currMaxDim[ind[3]]) {
                                        dim[PIDX_GE[ind[3]]] = currMaxDim[ind[3]];
                                        if (minDim[PIDX_GE[ind[3]]] - dim[PIDX_GE[ind[3]]] > InitialData.EPS) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (dim[PIDX_GE[ind[3]]] > currMinDim[ind[3]]) {
                                        currMinDim[ind[3]] = dim[PIDX_GE[ind[3]]];
                                    }
                                } else if (PIDX_LE[ind[3]] >= 0) {
                                    if (currMaxDim[ind[3]] > dim[PIDX_LE[ind[3]]]) {
                                        currMaxDim[ind[3]] = dim[PIDX_LE[ind[3]]];
                                        if (currMinDim[ind[3]] - currMaxDim[ind[3]] > InitialData.EPS) {
                                            if (PIDX_LE[ind[3]] == ind[0] || currMinDim[ind[3]] - maxDim[PIDX_LE[ind[3]]] > InitialData.EPS) {
                                                continueEvaluation = false;
                                                break;
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        totalCnt++;
                        dim[ind[1]] -= step;
                    }
                    dim[ind[0]] -= step;
                }

            }

            // --- Report: Inputs --- //
            writeToFile(report, "============================================================================================", true);
            writeToFile(report, "                     OPTIMIZATION OF HEAT EXCHANGER MODULE WITH U-TUBES", true);
            if (data.isFullReportRequired()) {
                writeToFile(report, "                                       (full report)", true);
            } else {
                writeToFile(report, "                                       (brief report)", true);
            }
            writeToFile(report, "                                " + data.getTimeStamp(), true);
            writeToFile(report, "============================================================================================", true);
            writeToFile(report, "", true);
            writeToFile(report, " LEGEND:", true);
            writeToFile(report, "", true);
            writeToFile(report, "    bMC      collector width in the middle of a section", true);
            writeToFile(report, "    bMD      distributor width in the middle of a section", true);
            writeToFile(report, "    d        diameter of tubes", true);
            writeToFile(report, "    hMC      collector height in the middle of a section", true);
            writeToFile(report, "    hMD      distributor height in the middle of a section", true);
            writeToFile(report, "    i        branch/section index", true);
            writeToFile(report, "    l        length of a section", true);
            writeToFile(report, "    m.I      flow rate through an inner U-tube", true);
            writeToFile(report, "    m.O      flow rate through an outer U-tube", true);
            writeToFile(report, "    pDSC     pressure in collector just downstream of a branch", true);
            writeToFile(report, "    pDSD     pressure in distributor just downstream of a branch", true);
            writeToFile(report, "    pUSC     pressure in collector just upstream of a branch", true);
            writeToFile(report, "    pUSD     pressure in distributor just upstream of a branch", true);
            writeToFile(report, "", true);
            writeToFile(report, "===[ INPUT DATA ]===========================================================================", true);
            writeToFile(report, "", true);
            writeToFile(report, "    i       d(i)       l(i)", true);
            writeToFile(report, "  [-]        [m]        [m]", true);
            writeToFile(report, " ---------------------------", true);
            // Row 0 has only a length. Diameters are read from index 1 to getNumLatChnls(), and
            // lengths from 0 to getNumLatChnls().
            for (int i = 0; i <= data.getNumLatChnls(); i++) {
                if (i == 0) {
                    writeToFile(report, "  " + format(i, 3, 0) + "                " + format(data.getLengths()[i], 2, 3), true);
                } else {
                    writeToFile(report, "  " + format(i, 3, 0) + "     " + format(data.getLatDiameters()[i], 2, 3) + "     " + format(data.getLengths()[i], 2, 3), true);
                }
            }


            writeToFile(report, "", true);
            // These are the limits after natural-manifold narrowing, not necessarily the values
            // entered.
            writeToFile(report, " Maximum distributor open end height [m]:   " + format(maxDim[0], 1, 3), true);
            writeToFile(report, " Minimum distributor open end height [m]:   " + format(minDim[0], 1, 3), true);
            writeToFile(report, " Maximum distributor open end width [m]:    " + format(maxDim[1], 1, 3), true);
            writeToFile(report, " Minimum distributor open end width [m]:    " + format(minDim[1], 1, 3), true);
            writeToFile(report, " Maximum distributor closed end height [m]: " + format(maxDim[2], 1, 3), true);
            writeToFile(report, " Minimum distributor closed end height [m]: " + format(minDim[2], 1, 3), true);
            writeToFile(report, " Maximum distributor closed end width [m]:  " + format(maxDim[3], 1, 3), true);
            writeToFile(report, " Minimum distributor closed end width [m]:  " + format(minDim[3], 1, 3), true);
            writeToFile(report, " Distributor height profile type:           ", false);
            switch (data.getDistHeightProfileType()) {
                case InitialData.LINEAR_PROFILE:
                    writeToFile(report, "linear", true);
                    break;
                case InitialData.CIRCULAR_CURVED_PROFILE:
                    writeToFile(report, "circular curved", true);
                    break;
                case InitialData.CURVED_PROFILE_IDELCHIK:
                    writeToFile(report, "curved (Idelchik)", true);
                    break;
            }
            writeToFile(report, " Distributor width profile type:            ", false);
            switch (data.getDistWidthProfileType()) {
                case InitialData.LINEAR_PROFILE:
                    writeToFile(report, "linear", true);
                    break;
                case InitialData.CIRCULAR_CURVED_PROFILE:
                    writeToFile(report, "circular curved", true);
                    break;
                case InitialData.CURVED_PROFILE_IDELCHIK:
                    writeToFile(report, "curved (Idelchik)", true);
                    break;
            }

            writeToFile(report, " Maximum collector open end height [m]:     " + format(maxDim[4], 1, 3), true);
            writeToFile(report, " Minimum collector open end height [m]:     " + format(minDim[4], 1, 3), true);
            writeToFile(report, " Maximum collector open end width [m]:      " + format(maxDim[5], 1, 3), true);
            writeToFile(report, " Minimum collector open end width [m]:      " + format(minDim[5], 1, 3), true);
            writeToFile(report, " Maximum collector closed end height [m]:   " + format(maxDim[6], 1, 3), true);
            writeToFile(report, " Minimum collector closed end height [m]:   " + format(minDim[6], 1, 3), true);
            writeToFile(report, " Maximum collector closed end width [m]:    " + format(maxDim[7], 1, 3), true);
            writeToFile(report, " Minimum collector closed end width [m]:    " + format(minDim[7], 1, 3), true);
            writeToFile(report, " Collector height profile type:             ", false);
            switch (data.getCollHeightProfileType()) {
                case InitialData.LINEAR_PROFILE:
                    writeToFile(report, "linear", true);
                    break;
                case InitialData.CIRCULAR_CURVED_PROFILE:
                    writeToFile(report, "circular curved", true);
                    break;
                case InitialData.CURVED_PROFILE_IDELCHIK:
                    writeToFile(report, "curved (Idelchik)", true);
                    break;
            }
            writeToFile(report, " Collector width profile type:              ", false);
            switch (data.getCollWidthProfileType()) {
                case InitialData.LINEAR_PROFILE:
                    writeToFile(report, "linear", true);
                    break;
                case InitialData.CIRCULAR_CURVED_PROFILE:
                    writeToFile(report, "circular curved", true);
                    break;
                case InitialData.CURVED_PROFILE_IDELCHIK:
                    writeToFile(report, "curved (Idelchik)", true);
                    break;
            }
            writeToFile(report, " Inner distributor roughness [m]:           " + format(data.getDistRoughness(), 1, 6), true);
            writeToFile(report, " Inner collector roughness [m]:             " + format(data.getCollRoughness(), 1, 6), true);
            writeToFile(report, " Module arrangement:                        ", false);
            switch (data.getModuleArrangement()) {
                case InitialData.U_ARRANGEMENT:
                    writeToFile(report, "'U' (opposite inlet and outlet flow direction)", true);
                    break;
                case InitialData.Z_ARRANGEMENT:
                    writeToFile(report, "'Z' (identical inlet and outlet flow direction)", true);
                    break;
            }
            if (mirroredCollector) {
                writeToFile(report, " Collector is a 'mirrored' distributor:     yes", true);
            } else {
                writeToFile(report, " Collector is a 'mirrored' distributor:     no", true);
            }
            if (naturalManifolds) {
                writeToFile(report, " Require natural manifold shapes:           yes", true);
            } else {
                writeToFile(report, " Require natural manifold shapes:           no", true);
            }
            switch (orificeType) {
                case InitialData.CIRCULAR_BELLMOUTH_ORIFICE:
                    writeToFile(report, " Type of U-tubes' orifices:                 circular bellmouth", true);
                    writeToFile(report, " Bellmouth radius [m]:                      " + format(data.getTubeRadius(), 1, 3), true);
                    break;
                case InitialData.CONICAL_ORIFICE:
                    writeToFile(report, " Type of U-tubes' orifices:                 conical", true);
                    writeToFile(report, " Inlet cone angle [°]:                      " + format(data.getTubeAngle(), 1, 1), true);
                    writeToFile(report, " Inlet cone length [m]:                     " + format(data.getTubeConeLength(), 1, 3), true);
                    break;
                case InitialData.EXSERTED_ORIFICE:
                    writeToFile(report, " Type of U-tubes' orifices:                 exserted", true);
                    // Index 1 is taken as the open-end tube and getNumLatChnls() as the closed-end
                    // tube.
                    writeToFile(report, " Exsertion of U-tubes at open ends [m]:     " + format(data.getTubeExsertionsDist()[1], 1, 3), true);
                    writeToFile(report, " Exsertion of U-tubes at closed ends [m]:   " + format(data.getTubeExsertionsDist()[data.getNumLatChnls()], 1, 3), true);
                    break;
            }
            writeToFile(report, " Thickness of U-tubes' walls [m]:           " + format(data.getTubeWallThickness(), 1, 4), true);
            writeToFile(report, " Inner roughness of U-tubes [m]:            " + format(data.getTubeRoughness(), 1, 6), true);
            writeToFile(report, " Inlet pressure [Pa]:                       " + format(data.getInletPressure(), 1, 1), true);
            writeToFile(report, " Mass flow rate [kg/s]:                     " + format(data.getTotalFlowRate(), 1, 3), true);
            writeToFile(report, " Fluid:                                     " + data.getFluid().getName().toLowerCase(Main.DESIRED_LOCALE), true);
            writeToFile(report, " Fluid inlet temperature [°C]:              " + format(data.getInletTemperature(), 1, 1), true);
            writeToFile(report, " Heat flux density [W/m^2]:                 " + format(data.getHeatFluxDensity(), 1, 1), true);
            if (data.isCompressibleFlow()) {
                writeToFile(report, " Assumed flow regime:                       compressible flow", true);
            } else {
                writeToFile(report, " Assumed flow regime:                       incompressible flow", true);
            }
            if (data.isRelaxationRequired()) {
                writeToFile(report, " Relaxed correction algorithm:              yes", true);
            } else {
                writeToFile(report, " Relaxed correction algorithm:              no", true);
            }
            writeToFile(report, " Optimization step [m]:                     " + format(step, 1, 3), true);
            writeToFile(report, " Numerical tolerance [-]:                   " + format(data.getNumericalTolerance(), 1, 6), true);
            switch (data.getTarget()) {
                case InitialData.MIN_NONUNIFORMITY:
                    writeToFile(report, " Optimization target:                       minimum non-uniformity", true);
                    break;
                case InitialData.MIN_PRESSURE_DROP:
                    writeToFile(report, " Optimization target:                       minimum pressure drop", true);
                    break;
            }
            writeToFile(report, "", true);

            // --- Report: Results --- //
            writeToFile(report, "===[ RESULTS ]==============================================================================", true);
            writeToFile(report, "", true);
            if (data.isFullReportRequired()) {
                writeToFile(report, " All obtained solutions are listed below.", true);
            } else {
                writeToFile(report, " Please note that this report contains improved solutions only and that\n the last solution is also the best one.", true);
            }

            solCounter = 0;
            evaluatedGeometryCounter = 0;
            solutions = new ArrayList<>();
            Solution sol = null;
            if (!mirroredCollector) {
                // normal collector =========================================================================
                dim[ind[0]] = maxDim[ind[0]];
                while (dim[ind[0]] - minDim[ind[0]] >= -InitialData.EPS && contLevel >= 0 && !isCancelled()) {    // i = 0 (primary loop)
                    if (contLevel == 0) contLevel = 8;
                    dim[ind[1]] = maxDim[ind[1]];
                    if (naturalManifolds && (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 1)) < 8) {
                        break;
                    }
                    while (dim[ind[1]] - minDim[ind[1]] >= -InitialData.EPS && contLevel >= 1 && !isCancelled()) {    // i = 1 (secondary loop)
                        if (contLevel == 1) contLevel = 8;
                        dim[ind[2]] = maxDim[ind[2]];
                        if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[1] && dim[ind[0]] - dim[ind[1]] > InitialData.EPS) ||
                                (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 2)) < 8 ||
                                (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 2)) < 8)) {
                            break;
                        }
                        while (dim[ind[2]] - minDim[ind[2]] >= -InitialData.EPS && contLevel >= 2 && !isCancelled()) {    // i = 2 (tertiary loop)
                            if (contLevel == 2) contLevel = 8;
                            dim[ind[3]] = maxDim[ind[3]];
                            if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[2] && dim[ind[0]] - dim[ind[2]] > InitialData.EPS) ||
                                    (PIDX_LE[ind[1]] == ind[2] && dim[ind[1]] - dim[ind[2]] > InitialData.EPS) ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 3)) < 8 ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 3)) < 8 ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 3)) < 8)) {
                                break;
                            }
                            while (dim[ind[3]] - minDim[ind[3]] >= -InitialData.EPS && contLevel >= 3 && !isCancelled()) {    // i = 3
                                if (contLevel == 3) contLevel = 8;
                                dim[ind[4]] = maxDim[ind[4]];
                                if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[3] && dim[ind[0]] - dim[ind[3]] > InitialData.EPS) ||
                                        (PIDX_LE[ind[1]] == ind[3] && dim[ind[1]] - dim[ind[3]] > InitialData.EPS) ||
                                        (PIDX_LE[ind[2]] == ind[3] && dim[ind[2]] - dim[ind[3]] > InitialData.EPS) ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 3, 4)) < 8)) {
                                    break;
                                }
                                while (dim[ind[4]] - minDim[ind[4]] >= -InitialData.EPS && contLevel >= 4 && !isCancelled()) {    // i = 4
                                    if (contLevel == 4) contLevel = 8;
                                    dim[ind[5]] = maxDim[ind[5]];
                                    if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[4] && dim[ind[0]] - dim[ind[4]] > InitialData.EPS) ||
                                            (PIDX_LE[ind[1]] == ind[4] && dim[ind[1]] - dim[ind[4]] > InitialData.EPS) ||
                                            (PIDX_LE[ind[2]] == ind[4] && dim[ind[2]] - dim[ind[4]] > InitialData.EPS) ||
                                            (PIDX_LE[ind[3]] == ind[4] && dim[ind[3]] - dim[ind[4]] > InitialData.EPS) ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 3, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 4, 5)) < 8)) {
                                        break;
                                    }
                                    while (dim[ind[5]] - minDim[ind[5]] >= -InitialData.EPS && contLevel >= 5 && !isCancelled()
                                            && (!naturalManifolds || (PIDX_LE[ind[0]] != ind[5] || !(dim[ind[0]] - dim[ind[5]] > InitialData.EPS)) &&
                                                (PIDX_LE[ind[1]] != ind[5] || !(dim[ind[1]] - dim[ind[5]] > InitialData.EPS)) &&
                                                (PIDX_LE[ind[2]] != ind[5] || !(dim[ind[2]] - dim[ind[5]] > InitialData.EPS)) &&
                                                (PIDX_LE[ind[3]] != ind[5] || !(dim[ind[3]] - dim[ind[5]] > InitialData.EPS)) &&
                                                (PIDX_LE[ind[4]] != ind[5] || !(dim[ind[4]] - dim[ind[5]] > InitialData.EPS)))) {    // i = 5 (6th loop)
                                        currMaxDim[ind[6]] = maxDim[ind[6]];
                                        currMinDim[ind[6]] = minDim[ind[6]];
                                        currMaxDim[ind[7]] = maxDim[ind[7]];
                                        currMinDim[ind[7]] = minDim[ind[7]];
                                        if (naturalManifolds) {
                                            if (requireNatManifInTwoDOptAlg) {    // dim_i and dim_i+1 (i.e. 7th and 8th) are both distributor's or collector's dimensions
                                                if (PIDX_GE[ind[6]] > 0) {
                                                    if (currMaxDim[ind[7]] > currMaxDim[ind[6]]) {
                                                        currMaxDim[ind[7]] = currMaxDim[ind[6]];
                                                        if (currMinDim[ind[7]] - currMaxDim[ind[7]] > InitialData.EPS) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (currMinDim[ind[7]] > currMinDim[ind[6]]) {
                                                        currMinDim[ind[6]] = currMinDim[ind[7]];
                                                    }
                                                } else if (PIDX_LE[ind[6]] >= 0) {
                                                    if (currMaxDim[ind[6]] > currMaxDim[ind[7]]) {
                                                        currMaxDim[ind[6]] = currMaxDim[ind[7]];
                                                        if (currMinDim[ind[6]] - currMaxDim[ind[6]] > InitialData.EPS) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (currMinDim[ind[6]] > currMinDim[ind[7]]) {
                                                        currMinDim[ind[7]] = currMinDim[ind[6]];
                                                    }
                                                }
                                            } else {
                                                if (PIDX_GE[ind[6]] > 0) {
                                                    if (dim[PIDX_GE[ind[6]]] > currMaxDim[ind[6]]) {
                                                        dim[PIDX_GE[ind[6]]] = currMaxDim[ind[6]];
                                                        if (minDim[PIDX_GE[ind[6]]] - dim[PIDX_GE[ind[6]]] > InitialData.EPS) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (dim[PIDX_GE[ind[6]]] > currMinDim[ind[6]]) {
                                                        currMinDim[ind[6]] = dim[PIDX_GE[ind[6]]];
                                                    }
                                                } else if (PIDX_LE[ind[6]] >= 0) {
                                                    if (currMaxDim[ind[6]] > dim[PIDX_LE[ind[6]]]) {
                                                        currMaxDim[ind[6]] = dim[PIDX_LE[ind[6]]];
                                                        if (currMinDim[ind[6]] - currMaxDim[ind[6]] > InitialData.EPS) {
                                                            if (currMinDim[ind[6]] - maxDim[PIDX_LE[ind[6]]] > InitialData.EPS) {
                                                                contLevel = -1;
                                                                break;
                                                            } else {
                                                                for (int i = 0; i < dims; i++) {
                                                                    if (ind[i] == PIDX_LE[ind[6]]) {
                                                                        contLevel = i - 1;
                                                                        break;
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                                if (PIDX_GE[ind[7]] > 0) {
                                                    if (dim[PIDX_GE[ind[7]]] > currMaxDim[ind[7]]) {
                                                        dim[PIDX_GE[ind[7]]] = currMaxDim[ind[7]];
                                                        if (minDim[PIDX_GE[ind[7]]] - dim[PIDX_GE[ind[7]]] > InitialData.EPS) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (dim[PIDX_GE[ind[7]]] > currMinDim[ind[7]]) {
                                                        currMinDim[ind[7]] = dim[PIDX_GE[ind[7]]];
                                                    }
                                                } else if (PIDX_LE[ind[7]] >= 0) {
                                                    if (currMaxDim[ind[7]] > dim[PIDX_LE[ind[7]]]) {
                                                        currMaxDim[ind[7]] = dim[PIDX_LE[ind[7]]];
                                                        if (currMinDim[ind[7]] - currMaxDim[ind[7]] > InitialData.EPS) {
                                                            if (currMinDim[ind[7]] - maxDim[PIDX_LE[ind[7]]] > InitialData.EPS) {
                                                                contLevel = -1;
                                                                break;
                                                            } else {
                                                                for (int i = 0; i < dims; i++) {
                                                                    if (ind[i] == PIDX_LE[ind[7]]) {
                                                                        contLevel = i - 1;
                                                                        break;
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // optimization calculation //
                                        variability[ind[6]] = (int) Math.floor((currMaxDim[ind[6]] - currMinDim[ind[6]]) / step);
                                        variability[ind[7]] = (int) Math.floor((currMaxDim[ind[7]] - currMinDim[ind[7]]) / step);
                                        if (variability[ind[6]] == 0 && variability[ind[7]] == 0) {    // both are fixed
                                            // Midpoint rounded to three decimals. Example: range
                                            // [0.0500, 0.0505] gives round(500 × 0.1005) =
                                            // round(50.25) = 50, so 0.050. The one-dimensional
                                            // branches below use the unrounded midpoint.
                                            dim[ind[6]] = Math.round(500 * (currMaxDim[ind[6]] + currMinDim[ind[6]])) / 1000D;
                                            dim[ind[7]] = Math.round(500 * (currMaxDim[ind[7]] + currMinDim[ind[7]])) / 1000D;
                                            generateProfiles(dim, mirroredCollector);
                                            sol = findSolution();
                                            if (fullReport) {
                                                solCounter++;
                                                double[] solData = {solCounter, sol.getPStdDevFromUniformity(), sol.getPressureDrop()};
                                                solutions.add(solData);
                                                writeSolutionToReportAndCSV(sol, solCounter, false);
                                            }
                                        } else if (variability[ind[6]] == 0) {    // 7th is fixed
                                            dim[ind[6]] = (currMaxDim[ind[6]] + currMinDim[ind[6]]) / 2;
                                            // One dimension is fixed at its midpoint and the other
                                            // is optimized over its narrowed range.
                                            sol = findBestSolutionOneDOpt(dim, ind[7], currMaxDim[ind[7]], currMinDim[ind[7]],
                                                    step, fullReport, mirroredCollector);
                                        } else if (variability[ind[7]] == 0) {    // 8th is fixed
                                            dim[ind[7]] = (currMaxDim[ind[7]] + currMinDim[ind[7]]) / 2;
                                            sol = findBestSolutionOneDOpt(dim, ind[6], currMaxDim[ind[6]], currMinDim[ind[6]],
                                                    step, fullReport, mirroredCollector);
                                        } else {    // 7th and 8th can change their values
                                            optIdxs[0] = ind[6];
                                            optIdxs[1] = ind[7];
                                            sol = findBestSolutionTwoDOpt(dim, optIdxs, currMaxDim, currMinDim, step, requireNatManifInTwoDOptAlg, fullReport, mirroredCollector);
                                        }

                                        // Every branch must yield a solution. A null aborts the
                                        // run through the error section.
                                        if (sol == null) {
                                            throw new Exception("A NULL solution has been obtained.");
                                        }
                                        boolean intermediateSol = false;
                                        // bestSol starts as a fresh Solution(data), and each
                                        // better result is stored as a clone rather than the
                                        // returned reference.
                                        if (sol.isBetterThan(bestSol)) {
                                            intermediateSol = true;
                                            bestSol = (Solution) sol.clone();
                                        }
                                        // In brief mode only improvements are recorded, so the
                                        // last entry is the best. In full mode recording happens
                                        // in the both-fixed branch above or inside the optimizers,
                                        // which receive fullReport.
                                        if (!fullReport && intermediateSol) {
                                            solCounter++;
                                            double[] solData = {solCounter, sol.getPStdDevFromUniformity(), sol.getPressureDrop()};
                                            solutions.add(solData);
                                            writeSolutionToReportAndCSV(sol, solCounter, false);
                                        }

                                        // progress bar //
                                        cntDone++;
                                        // Example: cntDone 37 of totalCnt 200 gives 18. Values are
                                        // held below 100 until the search completes and 100 is set
                                        // explicitly.
                                        int actualProgress = (int) Math.floor((100D * cntDone / totalCnt));
                                        if (actualProgress < 100) setProgressMarkers(actualProgress);

                                        dim[ind[5]] -= step;
                                    }
                                    dim[ind[4]] -= step;
                                }
                                dim[ind[3]] -= step;
                            }
                            dim[ind[2]] -= step;
                        }
                        dim[ind[1]] -= step;
                    }
                    dim[ind[0]] -= step;
                }
            } else {
                // mirrored collector =========================================================================
                dim[ind[0]] = maxDim[ind[0]];
                while (dim[ind[0]] - minDim[ind[0]] >= -InitialData.EPS && continueEvaluation && !isCancelled()) {    // i = 0 (primary loop)
                    dim[ind[1]] = maxDim[ind[1]];
                    if (naturalManifolds) {
                        if (PIDX_GE[ind[0]] == ind[1] && dim[ind[1]] > dim[ind[0]]) {
                            dim[ind[1]] = dim[ind[0]];
                            if (minDim[ind[1]] - dim[ind[1]] > InitialData.EPS) {
                                break;
                            }
                        } else if (followDim && dim[ind[0]] > dim[ind[1]]) {
                            dim[ind[0]] = dim[ind[1]];
                            if (minDim[ind[0]] - dim[ind[0]] > InitialData.EPS) {
                                break;
                            }
                        }
                    }
                    while (dim[ind[1]] - minDim[ind[1]] >= -InitialData.EPS && continueEvaluation && !isCancelled() && (!followDim || !(dim[ind[0]] - dim[ind[1]] > InitialData.EPS))) {    // i = 1 (secondary loop)
                        currMaxDim[ind[2]] = maxDim[ind[2]];
                        currMinDim[ind[2]] = minDim[ind[2]];
                        currMaxDim[ind[3]] = maxDim[ind[3]];
                        currMinDim[ind[3]] = minDim[ind[3]];
                        if (naturalManifolds) {
                            if (requireNatManifInTwoDOptAlg) {    // dim_i and dim_i+1 (i.e. 3rd and 4th) are both heights or both widths
                                if (PIDX_GE[ind[2]] > 0) {
                                    if (currMaxDim[ind[3]] > currMaxDim[ind[2]]) {
                                        currMaxDim[ind[3]] = currMaxDim[ind[2]];
                                        if (currMinDim[ind[3]] - currMaxDim[ind[3]] > InitialData.EPS) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (currMinDim[ind[3]] > currMinDim[ind[2]]) {
                                        currMinDim[ind[2]] = currMinDim[ind[3]];
                                    }
                                } else if (PIDX_LE[ind[2]] >= 0) {
                                    if (currMaxDim[ind[2]] > currMaxDim[ind[3]]) {
                                        currMaxDim[ind[2]] = currMaxDim[ind[3]];
                                        if (currMinDim[ind[2]] - currMaxDim[ind[2]] > InitialData.EPS) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (currMinDim[ind[2]] > currMinDim[ind[3]]) {
                                        currMinDim[ind[3]] = currMinDim[ind[2]];
                                    }
                                }
                            } else {
                                if (PIDX_GE[ind[2]] > 0) {
                                    if (dim[PIDX_GE[ind[2]]] > currMaxDim[ind[2]]) {
                                        dim[PIDX_GE[ind[2]]] = currMaxDim[ind[2]];
                                        if (minDim[PIDX_GE[ind[2]]] - dim[PIDX_GE[ind[2]]] > InitialData.EPS) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (dim[PIDX_GE[ind[2]]] > currMinDim[ind[2]]) {
                                        currMinDim[ind[2]] = dim[PIDX_GE[ind[2]]];
                                    }
                                } else if (PIDX_LE[ind[2]] >= 0) {
                                    if (currMaxDim[ind[2]] > dim[PIDX_LE[ind[2]]]) {
                                        currMaxDim[ind[2]] = dim[PIDX_LE[ind[2]]];
                                        if (currMinDim[ind[2]] - currMaxDim[ind[2]] > InitialData.EPS) {
                                            if (PIDX_LE[ind[2]] == ind[0] || currMinDim[ind[2]] - maxDim[PIDX_LE[ind[2]]] > InitialData.EPS) {
                                                continueEvaluation = false;
                                                break;
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (PIDX_GE[ind[3]] > 0) {
                                    if (dim[PIDX_GE[ind[3]]] > currMaxDim[ind[3]]) {
                                        dim[PIDX_GE[ind[3]]] = currMaxDim[ind[3]];
                                        if (minDim[PIDX_GE[ind[3]]] - dim[PIDX_GE[ind[3]]] > InitialData.EPS) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (dim[PIDX_GE[ind[3]]] > currMinDim[ind[3]]) {
                                        currMinDim[ind[3]] = dim[PIDX_GE[ind[3]]];
                                    }
                                } else if (PIDX_LE[ind[3]] >= 0) {
                                    if (currMaxDim[ind[3]] > dim[PIDX_LE[ind[3]]]) {
                                        currMaxDim[ind[3]] = dim[PIDX_LE[ind[3]]];
                                        if (currMinDim[ind[3]] - currMaxDim[ind[3]] > InitialData.EPS) {
                                            if (PIDX_LE[ind[3]] == ind[0] || currMinDim[ind[3]] - maxDim[PIDX_LE[ind[3]]] > InitialData.EPS) {
                                                continueEvaluation = false;
                                                break;
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // optimization calculation //
                        variability[ind[2]] = (int) Math.floor((currMaxDim[ind[2]] - currMinDim[ind[2]]) / step);
                        variability[ind[3]] = (int) Math.floor((currMaxDim[ind[3]] - currMinDim[ind[3]]) / step);
                        if (variability[ind[2]] == 0 && variability[ind[3]] == 0) {    // both are fixed
                            dim[ind[2]] = Math.round(500 * (currMaxDim[ind[2]] + currMinDim[ind[2]])) / 1000.0;
                            dim[ind[3]] = Math.round(500 * (currMaxDim[ind[3]] + currMinDim[ind[3]])) / 1000.0;
                            generateProfiles(dim, mirroredCollector);
                            sol = findSolution();
                            if (fullReport) {
                                solCounter++;
                                double[] solData = {solCounter, sol.getPStdDevFromUniformity(), sol.getPressureDrop()};
                                solutions.add(solData);
                                writeSolutionToReportAndCSV(sol, solCounter, false);
                            }
                        } else if (variability[ind[2]] == 0) {    // 3rd is fixed
                            dim[ind[2]] = (currMaxDim[ind[2]] + currMinDim[ind[2]]) / 2;
                            sol = findBestSolutionOneDOpt(dim, ind[3], currMaxDim[ind[3]], currMinDim[ind[3]], step, fullReport, mirroredCollector);
                        } else if (variability[ind[3]] == 0) {    // 4th is fixed
                            dim[ind[3]] = (currMaxDim[ind[3]] + currMinDim[ind[3]]) / 2;
                            sol = findBestSolutionOneDOpt(dim, ind[2], currMaxDim[ind[2]], currMinDim[ind[2]], step, fullReport, mirroredCollector);
                        } else {    // 3rd and 4th can change their values
                            optIdxs[0] = ind[2];
                            optIdxs[1] = ind[3];
                            sol = findBestSolutionTwoDOpt(dim, optIdxs, currMaxDim, currMinDim, step, requireNatManifInTwoDOptAlg, fullReport, mirroredCollector);
                        }

                        if (sol == null) {
                            throw new Exception("A NULL solution has been obtained.");
                        }
                        boolean intermediateSol = false;
                        if (sol.isBetterThan(bestSol)) {
                            intermediateSol = true;
                            bestSol = (Solution) sol.clone();
                        }
                        if (!fullReport && intermediateSol) {
                            solCounter++;
                            double[] solData = {solCounter, sol.getPStdDevFromUniformity(), sol.getPressureDrop()};
                            solutions.add(solData);
                            writeSolutionToReportAndCSV(sol, solCounter, false);
                        }

                        // progress bar //
                        cntDone++;
                        int actualProgress = (int) Math.floor((100D * cntDone / totalCnt));
                        if (actualProgress < 100) setProgressMarkers(actualProgress);

                        dim[ind[1]] -= step;
                    }

                    dim[ind[0]] -= step;
                }
            }

            setProgressMarkers(100);
            // In brief mode only improvements raise solCounter, so zero means no geometry was
            // evaluated at all, either during counting or evaluation.
            if (solCounter == 0) {
                throw new Exception("No feasible system geometry could be created. Please check input data.");
            }

            // --- Writes best solution details --- //
            if (fullReport) {
                writeSolutionToReportAndCSV(bestSol, 0, true);

                // The sorted list is written only when more than one geometry was evaluated.
                if (evaluatedGeometryCounter > 1) {
                    int idx = 1;
                    // Column 1 holds the flow non-uniformity and column 2 the pressure drop. Any
                    // other target keeps column 1.
                    switch (data.getTarget()) {
                        case InitialData.MIN_NONUNIFORMITY:
                            idx = 1;
                            break;
                        case InitialData.MIN_PRESSURE_DROP:
                            idx = 2;
                            break;
                    }

                    // sorting (shell sort by the optimization target) //
                    double[] tmp;
                    int i, j;
                    // Shell sort on the target column, ascending. Gaps go size/2, then divide by
                    // 2.2 and round, with 2 forced to 1. Example for 20 entries: 10, 5, 2, 1. The
                    // gap-1 pass is a plain insertion sort, so the list always ends fully ordered.
                    // Indexes are shifted by one because i and j are 1-based.
                    int step2 = solutions.size() / 2;
                    while (step2 > 0) {
                        for (i = 1; i <= solutions.size() - step2; i++) {
                            j = i + step2;
                            tmp = solutions.get(j - 1);
                            // The strict < leaves equal keys in place within one gap pass, but
                            // Shell sort does not keep the original order of ties overall.
                            while (j > step2 && tmp[idx] < solutions.get(j - 1 - step2)[idx]) {
                                solutions.set(j - 1, solutions.get(j - 1 - step2));
                                j -= step2;
                            }
                            solutions.set(j - 1, tmp);
                        }
                        if (step2 == 2) {
                            step2 = 1;
                        } else {
                            step2 = (int) Math.round(step2 / 2.2);
                        }
                    }



                    // --- Writes collected solutions to report sorted according to the optimization target --- //
                    writeToFile(report, "", true);
                    writeToFile(report, "===[ SORTED LIST OF SOLUTIONS ]=============================================================", true);
                    writeToFile(report, "\n In total, " + Integer.toString(evaluatedGeometryCounter) + " geometries were evaluated during optimization. " +
                            "Solutions are sorted\n according to the " +
                            "optimization target and are listed as follows:\n", true);
                    writeToFile(report, "    [ solution No., std deviation from uniform flow rates [%], pressure drop [Pa] ]\n", true);
                    writeToFile(report, " Sorted list of solutions:", true);
                    String row = "";
                    int lastIdx = solutions.size() - 1;
                    for (i = 0; i <= lastIdx; i++) {
                        double[] s = solutions.get(i);
                        String solData = " [" + String.valueOf((int) s[0]) + ", " + format(s[1], 1, 3) + ", " + format(s[2], 1, 1) + "]";
                        if (i < lastIdx) solData = solData + ",";
                        // Entries are packed into rows of at most 92 characters. An entry that
                        // does not fit starts a new row.
                        if ((row.length() + solData.length()) <= 92) {
                            row = row + solData;
                        } else {
                            writeToFile(report, row, true);
                            row = solData;
                        }
                    }
                    writeToFile(report, row, true);
                }


            } else if (evaluatedGeometryCounter > 1) {
                writeToFile(report, "\n In total, " + Integer.toString(evaluatedGeometryCounter) + " geometries were evaluated during optimization.", true);
            }
            // Written without a trailing newline, and flushed before the finally block closes the
            // writers.
            writeToFile(report, "\n***  END OF FILE  ***", false);
            writeToFile(csv, "\n***  END OF FILE  ***", false);
            report.flush();
            csv.flush();


        } catch (Exception e) {
            // An exception raised after cancellation is not recorded, so no error section is
            // written for a cancelled run.
            if(!isCancelled()) {
                this.errMsg = e.getMessage() != null ? e.getMessage() : e.toString();
            }
        } finally {
            try {
                String str;
                str = "";
                if (this.errMsg.length() > 0) {
                    // Only written when errMsg is non-empty. The profile arrays put the
                    // distributor open end at index 0 and the collector open end at index numLC,
                    // hence the reversed collector indexes.
                    str = "\n\n============================================================================================" +
                            "\n\n AN ERROR OCCURRED DURING EVALUATION:\n   " + this.errMsg.replaceAll("\n", "\n   ");
                    // The geometry is known only once the first one has been evaluated.
                    if (dBM != null) str += "\n\n Current manifold geometry:" +
                            "\n   distributor:" +
                            "\n     width at open end:    " + format(dBM[0], 2, 3) + " m" +
                            "\n     height at open end:   " + format(dHM[0], 2, 3) + " m" +
                            "\n     width at closed end:  " + format(dBM[numLC], 2, 3) + " m" +
                            "\n     height at closed end: " + format(dHM[numLC], 2, 3) + " m" +
                            "\n   collector:" +
                            "\n     width at open end:    " + format(cBM[numLC], 2, 3) + " m" +
                            "\n     height at open end:   " + format(cHM[numLC], 2, 3) + " m" +
                            "\n     width at closed end:  " + format(cBM[0], 2, 3) + " m" +
                            "\n     height at closed end: " + format(cHM[0], 2, 3) + " m";
                    str += "\n\n INTERRUPTING OPTIMIZATION PROCESS...";
                    if (report != null) writeToFile(report, str, true);
                    if (csv != null) writeToFile(csv, str, true);
                }

                // Either writer may still be null if the failure came before it was opened.
                if (report != null) {
                    report.close();
                }
                if (csv != null) {
                    csv.close();
                }
            } catch (Exception e) {
            }

            // Output files are deleted only for a manual cancel, and only after both writers were
            // closed above.
            if(isCancelled() && evaluationCancelledManually) {
                try {
                    File reportFile = new File(data.getReportPath());
                    reportFile.delete();
                } catch(Exception e) {}
                try {
                    File csvFile = new File(data.getCSVPath());
                    csvFile.delete();
                } catch(Exception e) {}
            }

            // The interface is restored on every exit path, whether the run succeeded, failed or
            // was cancelled.
            Main.mainFrame.setTitle("U-tube exchanger module");
            Main.jProgressBarSB.setVisible(false);
            Main.jButtonCancel.setVisible(false);
            Main.changeAccessibilityOfInputComponents(Main.ENABLE);

        }
        // This returns the best solution so far even after an error. It is null if the failure
        // came before bestSol was created.
        return bestSol;
    }
    
    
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
                showIntermediateSolution(INTERMEDIATE_SOL_ERROR, 0, KEEP_FRAME_VISIBLE);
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
            // The EPS tolerance keeps a floating-point shortfall from counting as a breach of the
            // minimum.
            if (minDim[ind[dimLB]]-dim[ind[dimLB]] > InitialData.EPS) return (dimLA-1);
        } else if (PIDX_LE[ind[dimLA]] == ind[dimLB] && dim[ind[dimLA]] > dim[ind[dimLB]]) {
            //Dimension LA must not be larger than dimension LB: reduce it to equal dimension LB
            dim[ind[dimLA]] = dim[ind[dimLB]];
            if (minDim[ind[dimLA]]-dim[ind[dimLA]] > InitialData.EPS) return -1;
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
        
        // The same test as the caller's count of whole steps, so a range one step wide is
        // evaluated too.
        if (Math.floor((maxDim-minDim)/step) >= 1) {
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
            dim[optIdx] = Math.round(1000d*dimL)/1000d;
            return solA;
        } else {
            dim[optIdx] = Math.round(1000d*dimR)/1000d;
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
                    if (Math.abs(bkpDim[2]-dim[optIdxs[0]])>InitialData.EPS ||
                        Math.abs(bkpDim[3]-dim[optIdxs[1]])>InitialData.EPS) {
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
        negativeStep = Math.abs(bkpDim[0]-dim[optIdxs[0]])<=InitialData.EPS;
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
            if (Math.abs(bkpDim[0]-dim[optIdxs[0]])>InitialData.EPS) {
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
        negativeStep = Math.abs(bkpDim[1]-dim[optIdxs[1]])<=InitialData.EPS;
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
            if (Math.abs(bkpDim[1]-dim[optIdxs[1]])>InitialData.EPS) {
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
        writeToFile(csv, "i [-];hMD(i) [m];bMD(i) [m];hMC(i) [m];bMC(i) [m];m.I(i) [kg/s];m.O(i) [kg/s];pUSD(i) [Pa];pDSD(i) [Pa];pUSC(i) [Pa];pDSC(i) [Pa]", true);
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
            if (evaluationCancelledManually) Main.showInfo("Evaluation cancelled by user...", Main.PLAIN_MESSAGE, Main.TEMPORARY_MESSAGE);
            else Main.hideInfo();
        } else if (errMsg.length() == 0) {
            Main.showInfo("Evaluation finished...", Main.PLAIN_MESSAGE, Main.TEMPORARY_MESSAGE);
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
            case OUTER_TUBE:  // outer
                pOut = pOTubeEndD[i];
                tOut = tOTubeEndD[i];
                mDot = oMBDot[i];
                strInletLength = data.getOTubeStrLength(i, 0);
                strOutletLength = data.getOTubeStrLength(i, 1);
                bendRadius = data.getOTubeBendRadius();
                bendStrLength = data.getOTubeBendStrLength();
                break;
            case INNER_TUBE:  // inner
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
        pOut = pressureAtTubeOrifice(InitialData.DISTRIBUTOR, tubeType, pOut, incompressibleDensity, tOut, i);
        // Temperature change over the segment is hfDensity * outer surface / (mDot * cp). Half is
        // added first, so viscosity and friction are taken at the segment midpoint; the other half
        // is added after the pressure step.
        double tempDiff = hfDensity * strInletLength * Math.PI * tubeOuterDiam /
                                mDot / fl.getSpecHeatCapacityP(tOut, pOut, moleFRH2O);
        tempDiff = tempDiff / 2.0;
        tOut = tOut + tempDiff;
        // Re = 4*mDot/(pi*d*mu).
        double re = 4 * mDot / Math.PI / diam[i] / fl.getDynViscosity(tOut, pOut, moleFRH2O, desiredViscosityEquation);
        double f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);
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
        f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);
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
        f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);
        w = 4 * mDot / Math.PI / Math.pow(diam[i], 2.0) / incompressibleDensity;
        pOut = pOut - dir * f * strOutletLength / diam[i] * incompressibleDensity * Math.pow(w, 2.0) / 2.0;
        pOut = validatePressure(pOut);
        tOut = tOut + tempDiff;
        // Any type other than 0 here is inner, since unknown types already threw above.
        switch (tubeType) {
            case OUTER_TUBE:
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
            case OUTER_TUBE:  // outer
                pOut = pOTubeEndD[i];
                tOut = tOTubeEndD[i];
                mDot = oMBDot[i];
                strInletLength = data.getOTubeStrLength(i, 0);
                strOutletLength = data.getOTubeStrLength(i, 1);
                bendRadius = data.getOTubeBendRadius();
                bendStrLength = data.getOTubeBendStrLength();
                break;
            case INNER_TUBE:  // inner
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
        pOut = pressureAtTubeOrifice(InitialData.DISTRIBUTOR, tubeType, pOut, rho, tOut, i);
        double tempDiff = hfDensity * strInletLength * Math.PI * tubeOuterDiam /
                                mDot / fl.getSpecHeatCapacityP(tOut, pOut, moleFRH2O);
        tempDiff = tempDiff / 2.0;
        tOut = tOut + tempDiff;
        double re = 4 * mDot / Math.PI / diam[i] / fl.getDynViscosity(tOut, pOut, moleFRH2O, desiredViscosityEquation);
        double f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);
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
        f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);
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
        f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);
        rho = fl.getDensity(tOut, pOut, moleFRH2O);
        w = 4 * mDot / Math.PI / Math.pow(diam[i], 2.0) / rho;
        pOut = pOut - dir * f * strOutletLength / diam[i] * rho * Math.pow(w, 2.0) / 2.0;
        pOut = validatePressure(pOut);
        tOut = tOut + tempDiff;
        switch (tubeType) {
            case OUTER_TUBE:
                pOTubeEndC[i] = pOut;
                tOTubeEndC[i] = tOut;
                break;
            default:  // inner
                pITubeEndC[i] = pOut;
                tITubeEndC[i] = tOut;
        }
    }




    //####################### SOLVERS #################################################
    /**
     * <p>Computes the pressure behind the tube orifice.
     *
     * @param manifold Discharge manifold (0) or collector (1)
     * @param type Outlet from tube (0) or inlet to tube (1)
     * @param pprev Pressure in the manifold right before the orifice
     * @param rho Fluid density
     * @param temperature Fluid temperature
     * @param index Orifice index
     *
     * @return Pressure behind the orifice
     */
    private double pressureAtTubeOrifice (int manifold, int type, double pprev, double rho, double temperature, int index) throws Exception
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
        case InitialData.DISTRIBUTOR:
            //Discharge manifold, set local variables accordingly
            tubeEx = tubeExD[index];
            offset = 1;
            D = diam[index];
            vL = dVL[index];
            vR = dVR[index];
            if(type == OUTER_TUBE) {
                //Orifice type
                //-------> Exit to tube
                MBDot = oMBDot[index];
            } else {
                //-------> Inlet from tube
                MBDot = iMBDot[index];
            }
            dsc = dHB[index];
            break;
        case InitialData.COLLECTOR:
            //Collector, set local variables accordingly
            tubeEx = tubeExC[index];
            // Collector orifices map to tube indexes through cOIdx and cIIdx, while the discharge
            // manifold uses the orifice index directly.
            switch(type) {
            case OUTER_TUBE:
                //Orifice type
                //-------> Exit to tube
                D = diam[cOIdx[index]];
                break;
            case INNER_TUBE:
                //-------> Inlet from tube
                D = diam[cIIdx[index]];
                break;
            default:
                throw new Exception ("Unknown tube type.");
            }
            
            offset = -1;
            vL = cVL[index];
            vR = cVR[index];
            if(type == OUTER_TUBE) {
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
        double Re = direction*v*D*rho/fl.getDynViscosity(temperature, pprev, moleFRH2O, desiredViscosityEquation);   //[-]: Reynolds number at the orifice
        // Entry into the U-tube means positive flow out of the discharge manifold (offset 1) or
        // negative flow at the collector (offset -1).
        boolean goForward = offset*direction > 0;   //[-]: True if fluid flows into the U-tube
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
        if(goForward) {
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
        if (goForward) {
            //Fluid enters the U-tube
            switch(orificeType) {
            //Bell-mouth with cylindrical throat
            case InitialData.CIRCULAR_BELLMOUTH_ORIFICE:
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
            case InitialData.CONICAL_ORIFICE:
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
            case InitialData.EXSERTED_ORIFICE:
                //Entry distance correction
                dsc = (dsc - tubeEx)/D;
                if(tubeEx > 0) {
                    // An exserted tube doubles the entry multiplier to 5.0, and the table factor
                    // is again taken relative to 0.5.
                    double entCorr3 = 5.0*Math.exp(-6.2*dsc);
                    zeta = zeta + entCorr3;
                    //Correction for the exserted tube entrance from the table
                    zeta = zeta * bilinearInterpolation(ZETA_ENTRANCE_X, ZETA_ENTRANCE_Y, ZETA_ENTRANCE_TABLE, tubeWT/D, tubeEx/D)/0.5;
                } else {
                    double entCorr3 = 2.5*Math.exp(-6.2*dsc);
                    zeta = zeta + entCorr3;    //2.5 is the entry distance multiplier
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
            case InitialData.CIRCULAR_BELLMOUTH_ORIFICE:
                //Exit distance - straight multiplication
                dsc = dsc/D;
                // On exit the table value multiplies zeta directly, without the 0.5 rescaling used
                // on entry.
                zeta = zeta * bilinearInterpolation(ZETA_CBB_EXIT_X, ZETA_CBB_EXIT_Y, ZETA_CBB_EXIT_TABLE, orificeRadius/D, dsc);
                break;
            //Bell-mouth with conical throat
            case InitialData.CONICAL_ORIFICE:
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
            case InitialData.EXSERTED_ORIFICE:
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
        case InitialData.DISTRIBUTOR:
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
            tubeEx = data.getOrificeType() == InitialData.EXSERTED_ORIFICE ? data.getTubeExsertionsDist()[index] : 0;
            avgEx = avgExD;
            varExMult = varExMultiplierD[index];
            varExCorr = varExCorrD[index];
            // Exsertion arrays are read at 1 and numLC, so they must hold at least numLC + 1
            // entries. Exsertions count only for orifice type 2, and for other types they are 0.
            maxExDelta = data.getOrificeType() == InitialData.EXSERTED_ORIFICE ? data.getTubeExsertionsDist()[numLC]-data.getTubeExsertionsDist()[1] : 0;
            ceMult = ceMultiplierD;
            ceExp = ceExponentD;
            break;
        case InitialData.COLLECTOR:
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
            tubeEx = data.getOrificeType() == InitialData.EXSERTED_ORIFICE ? data.getTubeExsertionsColl()[index] : 0;
            avgEx = avgExC;
            varExMult = varExMultiplierC[index];
            varExCorr = varExCorrC[index];
            maxExDelta = data.getOrificeType() == InitialData.EXSERTED_ORIFICE ? data.getTubeExsertionsColl()[numLC]-data.getTubeExsertionsColl()[1] : 0;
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
        int manTypeMult = (manType == InitialData.DISTRIBUTOR ? 1 : -1);  //[-]: Numeric multiplier depending on the manifold type (direction of overall divergence)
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
        case InitialData.DISTRIBUTOR:
            // For the discharge manifold D is twice this tube's diameter.
            D = 2*diam[i];  //Diameter of both tubes together
            tubeEx = tubeExD[i];
            switch(dir) {
            //Determine the Reynolds number
            case DEFAULT:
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
            case LEFT_SIDE_ONLY:
                //Un-inverted mode: i is index of left tube
                Re = dRe[i-1];
                break;
            case RIGHT_SIDE_ONLY:
                //Inverted mode: i is index of right tube
                Re = dRe[i];
                break;
            default:
                throw new Exception ("Unknown flow mode.");
            }
            break;
        case InitialData.COLLECTOR:
            // On the collector the two tubes are found through cOIdx and cIIdx. On the discharge
            // manifold the tube at i is counted twice.
            D = diam[cOIdx[i]]+diam[cIIdx[i]];  //Diameter of both tubes together
            tubeEx = tubeExC[i];
            switch(dir) {
            //Determine the Reynolds number
            case DEFAULT:
                //Normal mode: i is index of right tube
                if(Math.signum(cVL[i]) == Math.signum(cVR[i]) && cVL[i] <= 0) {
                    Re = cRe[i];
                } else {
                    Re = cRe[i-1];
                }
                break;
            case LEFT_SIDE_ONLY:
                //Un-inverted mode: i is index of left tube
                Re = cRe[i-1];
                break;
            case RIGHT_SIDE_ONLY:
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
            if(type == InitialData.DISTRIBUTOR) {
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

            //The Cx coefficients for both tubes (outer diameters); on the discharge manifold both are the tube at i
            double DA = (type == InitialData.DISTRIBUTOR ? diam[i] : diam[cOIdx[i]])+2*tubeWT;
            // tubeEx exceeds 1e-6 here, so the logarithm of the exsertion-to-outer-diameter ratio
            // is finite.
            double cxCoefA = tubeEx/DA;
            cxCoefA = 0.633960535416235 + 0.0360798888326248*Math.log(cxCoefA) + 0.0257398176886463*Math.pow(Math.log(cxCoefA),2) - 0.00276462619168984*Math.pow(Math.log(cxCoefA), 3);
            double DB = DA;
            double cxCoefB = cxCoefA;
            // This is an exact double comparison. Only different diameters get their own
            // coefficient, and otherwise tube B reuses tube A's values.
            if (type == InitialData.COLLECTOR && diam[cOIdx[i]] != diam[cIIdx[i]]) {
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
                    dF[0] = getDarcyFrictionFactorRCS(dRe[0], dDh[0], ((dBM[0] + dBB[1]) / 2.0), ((dHM[0] + dHB[1]) / 2.0), InitialData.DISTRIBUTOR);
                } else {
                    dVM[i - 1] = dMDot[i - 1] / rho / dBM[i - 1] / dHM[i - 1];
                    dRe[i - 1] = direction * dVM[i - 1] * dDh[i - 1] * rho / fl.getDynViscosity(tDist[i - 1], dPM[i - 1], moleFRH2O, desiredViscosityEquation);
                    dF[i - 1] = getDarcyFrictionFactorRCS(dRe[i - 1], dDh[i - 1], dBM[i - 1], dHM[i - 1], InitialData.DISTRIBUTOR);
                }
                // Darcy–Weisbach loss over the header segment ahead of loop i, Δp =
                // f*L/D*rho*v²/2, signed by the flow direction.
                dPL[i] -= direction * dF[i - 1] * data.getLengths()[i - 1] / dDh[i - 1] * rho * Math.pow(dVM[i - 1], 2) / 2.0;
                dPL[i] = validatePressure(dPL[i]);
                // Now calculate pressures of the horizontal tubes in the distribution header,
                // if changes in inner diameter are allowed
                // The horizontal tube sections can be regarded as simple circular elbows.
                // Temperatures in this part of U-tube exchanger can be easily modified
                updateTemperaturesAroundBranch(i, InitialData.DISTRIBUTOR);
                updatePressureAroundBranchIF(i, InitialData.DISTRIBUTOR, rho, alpha);
                findPressureDropAndTempChangeInSimpleUTubeIF(i, OUTER_TUBE, rho);
                // For i == 1 the second branch is computed inline below instead of by this call.
                if (i > 1) {
                    findPressureDropAndTempChangeInSimpleUTubeIF(i, INNER_TUBE, rho);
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
                    pITubeEndC[1] = pressureAtTubeOrifice(InitialData.DISTRIBUTOR, INNER_TUBE, pITubeEndC[1], rho, tITubeEndC[1], 1);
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
                    double fRe = getDarcyFrictionFactorCCS(Re, diam[1], InitialData.U_TUBE);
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
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], InitialData.U_TUBE);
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
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], InitialData.U_TUBE);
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
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], InitialData.U_TUBE);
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
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], InitialData.U_TUBE);
                    innerTubeVel = 4.0 * iMBDot[1] / Math.PI / Math.pow(diam[1], 2) / rho;
                    pITubeEndC[1] = pITubeEndC[1] - dir * fRe * data.getILongTubeStrLengthC() / diam[1] * rho * Math.pow(innerTubeVel, 2) / 2.0;
                    pITubeEndC[1] = validatePressure(pITubeEndC[1]);
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    deltaT = hfDensity * (Math.pow(Math.PI, 2) * data.getILongTubeBendRadiusB() / 2.0 * itubeODiam
                            ) / iMBDot[1] / fl.getSpecHeatCapacityP(tITubeEndC[1], pITubeEndC[1], moleFRH2O) / 2.0;
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    Re = 4 * iMBDot[1] / Math.PI / diam[1] / fl.getDynViscosity(tITubeEndC[1],
                            pITubeEndC[1], moleFRH2O, desiredViscosityEquation);
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], InitialData.U_TUBE);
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
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], InitialData.U_TUBE);
                    innerTubeVel = 4.0 * iMBDot[1] / Math.PI / Math.pow(diam[1], 2) / rho;
                    pITubeEndC[1] = pITubeEndC[1] - dir * fRe * data.getILongTubeStrLengthB() / diam[1] * rho * Math.pow(innerTubeVel, 2) / 2.0;
                    pITubeEndC[1] = validatePressure(pITubeEndC[1]);
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    deltaT = hfDensity * (Math.pow(Math.PI, 2) * data.getILongTubeBendRadiusA() / 12.0 * itubeODiam
                            ) / iMBDot[1] / fl.getSpecHeatCapacityP(tITubeEndC[1], pITubeEndC[1], moleFRH2O) / 2.0;
                    tITubeEndC[1] = tITubeEndC[1] + deltaT;
                    Re = 4 * iMBDot[1] / Math.PI / diam[1] / fl.getDynViscosity(tITubeEndC[1],
                            pITubeEndC[1], moleFRH2O, desiredViscosityEquation);
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], InitialData.U_TUBE);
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
                    fRe = getDarcyFrictionFactorCCS(Re, diam[1], InitialData.U_TUBE);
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
                pOTubeEndC[cOIdx[i]] = pressureAtTubeOrifice(InitialData.COLLECTOR, OUTER_TUBE, pOTubeEndC[cOIdx[i]], rho, tOTubeEndC[cOIdx[i]], i);
                pITubeEndC[cIIdx[i]] = pressureAtTubeOrifice(InitialData.COLLECTOR, INNER_TUBE, pITubeEndC[cIIdx[i]], rho, tITubeEndC[cIIdx[i]], i);
                // Now calculate pressures of the horizontal tubes in the collection header,
                // if changes in inner diameter are allowed
                // The horizontal tube sections can be regarded as simple circular elbows.
                correctUTubePressureDrops(i);
                // recalculating temperatures of branches
                double TI = tOTubeEndC[cOIdx[i]], TII = tITubeEndC[cIIdx[i]];
                double TBranchOut = updateTemperaturesAroundBranch(i, InitialData.COLLECTOR);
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
                    updatePressureAroundBranchIF(i, InitialData.COLLECTOR, rho, alpha);
                } else { // i==1
                    // arithmetic mean of outer and inner pressure of the 1st outlet nozzle
                    pOTubeEndC[cOIdx[i]] = (pOTubeEndC[cOIdx[i]] + pITubeEndC[cIIdx[i]]) / 2.0;
                    pITubeEndC[cIIdx[i]] = pOTubeEndC[cOIdx[i]];
                    cPL[i] = pOTubeEndC[cOIdx[i]];
                    cVR[i] = cMDot[i] / rho / cBB[i] / cHB[i];
                    int dirR = (int) Math.signum(cVR[i]);
                    cRe[i] = dirR * cVR[i] * cDhB[i] * rho / fl.getDynViscosity(tColl[i], cPL[i], moleFRH2O, desiredViscosityEquation);
                    // coeff of hydraulic resistance
                    double Zeta = getCoefOfHydResistanceOfUTubeOrifices(i, InitialData.COLLECTOR, RIGHT_SIDE_ONLY);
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
                    cF[i] = getDarcyFrictionFactorRCS(cRe[i], cDh[i], cBM[i], cHM[i], InitialData.COLLECTOR);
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
                    cF[numLC] = getDarcyFrictionFactorRCS(cRe[numLC], cDh[numLC], (cBM[numLC] + cBB[numLC]) / 2.0, (cHM[numLC] + cHB[numLC]) / 2.0, InitialData.COLLECTOR);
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
        if (data.getOrificeType() == InitialData.EXSERTED_ORIFICE) {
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

                if (data.getOrificeType() == InitialData.EXSERTED_ORIFICE) {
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
                avgExD += (data.getOrificeType() == InitialData.EXSERTED_ORIFICE) ? data.getTubeExsertionsDist()[i] : 0;
                avgExC += (data.getOrificeType() == InitialData.EXSERTED_ORIFICE) ? data.getTubeExsertionsColl()[i] : 0;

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
        double fbExD = (data.getOrificeType() == InitialData.EXSERTED_ORIFICE) ? data.getTubeExsertionsDist()[1] : 0;
        // Uses only the first tube's exertion, and only for orifice type 2.
        fBCorrI = 1.0100000 + 0.956000 * oDiffSD - 8.36 * Math.abs(oDiffSD) - 18.3 * fbExD - 262 * oDiffSD * fbExD - 83.2 * Math.abs(oDiffSD) * fbExD;
        fBCorrO = (-0.239765 - 6.126284 * fbExD) * Math.abs(-0.02747417 + oDiffSD) + 0.119899 * fbExD + 0.0208928;

        // no flow at the collector's closed end initially
        cMDot[0] = 0;
        // reference mean mass flow rate
        refCMDot[0] = cMDot[0];
        prevCorr = 0;

        // convergence monitoring stuff (used to detect divergent behaviour)
        thresholdNumberOfIterations = (int) Math.round(data.getIterationLimit() * THRESHOLD_NUMBER_OF_ITERATIONS_FRACTION);
        // number of iterations monitored for eventual divergence, oscillations, etc.
        iterationsToBeMonitored = Math.min(MAX_NUMBER_OF_ITERATIONS_TO_BE_MONITORED, data.getIterationLimit() - thresholdNumberOfIterations);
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
            final double maxReasonableAbsFR = LARGE_FLOW_RATE_MULTIPLIER*data.getTotalFlowRate();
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
        		for (int i = 0; i < iterationsToBeMonitored; i++) {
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
        			if(Math.abs(corrMean) < NUM_TOL_MULTIPLIER_OSCILLATION*data.getNumericalTolerance()) {
        				iteratingStopped = true;
        				notFinalSolution = false;
        			}
        		} else {
        			if(Math.abs(corr) < NUM_TOL_MULTIPLIER_WORSENING*data.getNumericalTolerance()) {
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
		// Exsertions count only for orifice type 2; the other types store a negative one.
		double coef = Math.pow((data.getOrificeType() == InitialData.EXSERTED_ORIFICE ? data.getTubeExsertionsDist()[1] : 0)/dHB[1], 1.2);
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
        } else if(re <= LIMITING_RE_FOR_LAMINAR_FLOW) { // laminar
            return 64.0/re;
        } else {// turbulent or transient
        	final double roughness;
        	switch (part) {
			case InitialData.DISTRIBUTOR: roughness = data.getDistRoughness(); break;
			case InitialData.COLLECTOR: roughness = data.getCollRoughness(); break;
			case InitialData.U_TUBE: roughness = data.getTubeRoughness(); break;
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
        } else if(re <= LIMITING_RE_FOR_LAMINAR_FLOW) { // laminar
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
                    dF[0] = getDarcyFrictionFactorRCS(dRe[0], dDh[0], (dBM[0] + dBB[1]) / 2, (dHM[0] + dHB[1]) / 2, InitialData.DISTRIBUTOR);

                } else{
                    dPL[i] = getIFPressureEstimateForSection(dPR[i - 1], dMDot[i - 1],dBB[i-1] * dHB[i-1],dBB[i] * dHB[i],dRhoR[i-1]);
                    dPM[i - 1] = (dPR[i - 1] + dPL[i]) / 2;
                    dRhoM[i - 1] = fl.getDensity(tDist[i - 1], dPM[i - 1], moleFRH2O);
                    dVM[i - 1] = dMDot[i - 1] / dRhoM[i - 1] / dBM[i - 1]  / dHM[i - 1];

                    dRe[i - 1] = direction * dVM[i - 1] * dDh[i - 1] * dRhoM[i - 1] / fl.getDynViscosity(tDist[i - 1], dPM[i - 1], moleFRH2O, desiredViscosityEquation);
                    dF[i - 1] = getDarcyFrictionFactorRCS(dRe[i - 1], dDh[i - 1],dBM[i - 1], dHM[i - 1], InitialData.DISTRIBUTOR);//RCS - rectangular cross section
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
                updateTemperaturesAroundBranch(i, InitialData.DISTRIBUTOR);//a '0' is passed to indicate to the method that pressure is calculated ingoing to the tube bundle
                updatePressureAroundBranchCF(i, InitialData.DISTRIBUTOR);
                // These run only after dPL[i] and dRhoL[i] are final for this cell.
                findPressureDropAndTempChangeInSimpleUTubeCF(i, OUTER_TUBE);
                //*****************************************************
                //INTERNAL TUBES
                //*****************************************************
                if(i>1)
                {
                findPressureDropAndTempChangeInSimpleUTubeCF(i, INNER_TUBE);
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
                    pITubeEndC[i] = pressureAtTubeOrifice(InitialData.DISTRIBUTOR, INNER_TUBE, pITubeEndC[i], rho, tITubeEndC[i], i);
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
                    double f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);//2 is for external tube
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
                    f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);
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
                    f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);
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
                    f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);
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
                    f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);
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
                    f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);//2 is for external tube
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
                    f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);//2 is for external tube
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
                    f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);//2 is for external tube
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
                    f = getDarcyFrictionFactorCCS(re, diam[i], InitialData.U_TUBE);//2 is for external tube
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
                pOTubeEndC[cOIdx[i]] = pressureAtTubeOrifice(InitialData.COLLECTOR, OUTER_TUBE, pOTubeEndC[cOIdx[i]], rhoOT, tOTubeEndC[cOIdx[i]], i);
                // Both tube ends in this cell get their orifice loss on the collector side before
                // the pressure drops are corrected.
                pITubeEndC[cIIdx[i]] = pressureAtTubeOrifice(InitialData.COLLECTOR, INNER_TUBE, pITubeEndC[cIIdx[i]], rhoIT, tITubeEndC[cIIdx[i]], i);

                correctUTubePressureDrops(i);

                //U-TUBE: calculate new values of fluid temperature at the outlet of the U-tubes
                double prevValOTube = tOTubeEndC[cOIdx[i]];//only needed if flow rate is negative
                double prevValITube = tITubeEndC[cIIdx[i]];
                //the method also updates iT and oT for the branch 
                double branchTOut = updateTemperaturesAroundBranch(i, InitialData.COLLECTOR);

                // With reversed flow, the distributor-side end temperature is shifted by the same
                // amount the collector-side end just changed: new D = C + previous C - old D.
                if(oMBDot[cOIdx[i]] < 0) tOTubeEndD[cOIdx[i]] = tOTubeEndC[cOIdx[i]]+prevValOTube - tOTubeEndD[cOIdx[i]];
                if(iMBDot[cIIdx[i]] < 0) tITubeEndD[cIIdx[i]] = tITubeEndC[cIIdx[i]]+prevValITube - tITubeEndD[cIIdx[i]];

                // The variables are reused to hold the collector-end pressures before the update,
                // which correctFlowRates needs.
                prevValOTube = pOTubeEndC[cOIdx[i]];
                prevValITube = pITubeEndC[cIIdx[i]];

                if(i>1) updatePressureAroundBranchCF(i, InitialData.COLLECTOR); //calculates average pressure for the branch NOT for the outlet/collector tube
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
                    double zetaR = getCoefOfHydResistanceOfUTubeOrifices(i, InitialData.COLLECTOR, RIGHT_SIDE_ONLY);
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
                    cF[i] = getDarcyFrictionFactorRCS(cRe[i], cDh[i], cBM[i], cHM[i], InitialData.COLLECTOR);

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
                    cF[i] = getDarcyFrictionFactorRCS(cRe[numLC], cDh[numLC],(cBM[numLC]+cBB[numLC])/2, (cHM[numLC]+cHB[numLC])/2, InitialData.COLLECTOR);

                    cRhoL[0] = fl.getDensity(tColl[numLC], cPL[0], moleFRH2O);
                    cVL[0] = cMDot[numLC] / cRhoL[0] / ((cBM[numLC]+cBB[numLC])/2) / ((cHM[numLC]+cHB[numLC])/2);

                    double gammaR = fl.getHeatCapacityRatio(tColl[numLC], cPR[numLC], moleFRH2O);
                    double gammaL = fl.getHeatCapacityRatio(tColl[numLC], cPL[0], moleFRH2O);

                    // Energy balance from the last collector cell to the outlet, as in the cells
                    // above.
                    cPL[0] = cRhoL[0] * (gammaL - 1) / gammaL * ((Math.pow(cVR[numLC], 2) - Math.pow(cVL[0], 2))
                            / 2 + gammaR / (gammaR - 1) * cPR[numLC] / cRhoR[numLC]);
                    cPL[0] -= direction * cF[numLC] *data.getLengths()[numLC] / cDh[numLC] * cRhoM[numLC] * Math.pow(cVM[numLC], 2) / 2;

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
            updateTemperaturesAroundBranch(i, InitialData.COLLECTOR);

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
            case InitialData.DISTRIBUTOR:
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
            case InitialData.COLLECTOR:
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
            case InitialData.DISTRIBUTOR:
                if (dMDot[i - 1] < 0.0)
                    tDist[i - 1] = tOut;        // out from the branch on the left

                if (dMDot[i] > 0.0)
                    tDist[i] = tOut;            // out from the branch on the right

                if (oMBDot[i] > 0.0)
                    tOTubeEndD[i] = tOut;       // out from the out U-tube

                if (iMBDot[i] > 0.0)
                    tITubeEndD[i] = tOut;       // out from the in U-tube

                break;
            case InitialData.COLLECTOR:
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
            case InitialData.DISTRIBUTOR:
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
                    dCR[i] = getCoefOfStatRegain(i, InitialData.DISTRIBUTOR, dRhoL[i], dRhoR[i]);

                    // downstream pressure estimate:
                    dPR[i] = getIFPressureEstimateForBranch(dPL[i], dVL[i], dVR[i], dRhoL[i], dCR[i]);

                    dRhoR[i] = fl.getDensity(tDist[i], dPR[i], moleFRH2O);
                    dVR[i] = dMDot[i] / dRhoR[i] / dBB[i] / dHB[i];

                    // compute regain coefficient from true data
                    dCR[i] = getCoefOfStatRegain(i, InitialData.DISTRIBUTOR, dRhoL[i], dRhoR[i]);

                    // rhoB weights the branch loss. The Reynolds number below is multiplied by
                    // dirR, so it stays non-negative for either flow direction.
                    rhoB = (dRhoL[i] + dRhoR[i]) / 2.0;     // average density

                    // downstream Reynolds number:
                    dRe[i] = dirR * dVR[i] * dDh[i] * dRhoR[i] /
                             fl.getDynViscosity(tDist[i], dPR[i], moleFRH2O, desiredViscosityEquation);

                    // coef. of stagnation pressure loss in branches.
                    zeta = getCoefOfHydResistanceOfUTubeOrifices(i, InitialData.DISTRIBUTOR, DEFAULT);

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
            case InitialData.COLLECTOR:
                cRhoR[i] = fl.getDensity(tColl[i], cPL[i], moleFRH2O);

                cVR[i] = cMDot[i] / cRhoR[i] / cBB[i] / cHB[i];

                dirL = (int) Math.signum(cVL[i]);
                dirR = (int) Math.signum(cVR[i]);

                if (dirL == dirR) {             // no flow reversal
                    cCR[i] = getCoefOfStatRegain(i, InitialData.COLLECTOR, cRhoL[i], cRhoR[i]);

                    // downstream pressure estimate:
                    cPR[i] = getIFPressureEstimateForBranch(cPL[i], cVL[i], cVR[i], cRhoL[i], cCR[i]);

                    cRhoR[i] = fl.getDensity(tColl[i], cPR[i], moleFRH2O);
                    cVR[i] = cMDot[i] / cRhoR[i] / cBB[i] / cHB[i];

                    // compute regain coefficient from true data
                    cCR[i] = getCoefOfStatRegain(i, InitialData.COLLECTOR, cRhoL[i], cRhoR[i]);

                    rhoB = (cRhoL[i] + cRhoR[i]) / 2.0;     // average density

                    // downstream Reynolds number:
                    cRe[i] = dirR * cVR[i] * cDh[i] * cRhoR[i] /
                             fl.getDynViscosity(tColl[i], cPR[i], moleFRH2O, desiredViscosityEquation);

                    // coef. of stagnation pressure loss in branches.
                    zeta = getCoefOfHydResistanceOfUTubeOrifices(i, InitialData.COLLECTOR, DEFAULT);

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
            case InitialData.DISTRIBUTOR:

                dVR[i] = dMDot[i] / rho / dBB[i] / dHB[i];

                dirL = (int) Math.signum(dVL[i]);
                dirR = (int) Math.signum(dVR[i]);

                if (dirL == dirR) {             // no flow reversal
                    dCR[i] = getCoefOfStatRegain(i, InitialData.DISTRIBUTOR, rho, rho);

                    // downstream pressure estimate:
                    dPR[i] = validatePressure(rho * dCR[i] / 2.0 * (Math.pow(dVL[i], 2.0) - Math.pow(dVR[i], 2.0)) + dPL[i]);

                    // downstream Reynolds number:
                    dRe[i] = dirR * dVR[i] * dDh[i] * rho /
                             fl.getDynViscosity(tDist[i], (dPL[i] + dPR[i]) / 2.0, moleFRH2O, desiredViscosityEquation);

                    // coef. of stagnation pressure loss in branches.
                    zeta = getCoefOfHydResistanceOfUTubeOrifices(i, InitialData.DISTRIBUTOR, DEFAULT);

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
            case InitialData.COLLECTOR:

                cVR[i] = cMDot[i] / rho / cBB[i] / cHB[i];

                dirL = (int) Math.signum(cVL[i]);
                dirR = (int) Math.signum(cVR[i]);

                if (dirL == dirR) {             // no flow reversal
                    cCR[i] = getCoefOfStatRegain(i, InitialData.COLLECTOR, rho, rho);

                    // downstream pressure estimate:
                    cPR[i] = validatePressure(rho * cCR[i] / 2.0 * (Math.pow(cVL[i], 2.0) - Math.pow(cVR[i], 2.0)) + cPL[i]);

                    // downstream Reynolds number:
                    cRe[i] = dirR * cVR[i] * cDh[i] * rho /
                             fl.getDynViscosity(tColl[i], (cPL[i] + cPR[i]) / 2.0, moleFRH2O, desiredViscosityEquation);

                    // coef. of stagnation pressure loss in branches.
                    zeta = getCoefOfHydResistanceOfUTubeOrifices(i, InitialData.COLLECTOR, DEFAULT);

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
        return (pressure < MINIMUM_PRESSURE) ? MINIMUM_PRESSURE : pressure;
    }

    /**
     * Shows intermediate solution.
     */
    private void showIntermediateSolution(int type, int waitTime, boolean hideBeforeContinuing) throws Exception {
        ResultsFrame solFrame;
        Solution sol;

        switch (type) {
            case INTERMEDIATE_SOL_ERROR:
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
            case INTERMEDIATE_SOL_DEBUG:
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


    //--------------------------------------
    
}
