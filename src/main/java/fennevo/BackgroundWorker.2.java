package fennevo;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingWorker;

/**
 * Background search over manifold dimensions for the heat exchanger module. It runs the same
 * nested search twice. The first pass only counts the feasible combinations into totalCnt. The
 * second pass evaluates each one, writes the report and CSV, and returns the best Solution found.
 */
@SuppressWarnings({"RedundantCast"})
class BackgroundWorker extends SwingWorker<Solution, Solution> {

    // Dimension indexes follow maxDim/minDim: 0 and 1 are distributor open-end height and width, 2
    // and 3 distributor closed-end height and width, 4 and 5 collector open-end height and width,
    // 6 and 7 collector closed-end height and width. The two tables mirror each other: PIDX_GE[0]
    // == 2 and PIDX_LE[2] == 0. -1 means the dimension has no such partner.
    private static final int[] PIDX_GE = {2, 3, -1, -1, 6, 7, -1, -1};    // index of the dimension this one must be greater than or equal to
    private static final int[] PIDX_LE = {-1, -1, 0, 1, -1, -1, 4, 5};    // index of the dimension this one must be less than or equal to

    private boolean evaluationCancelledManually;

    private InitialData data;

    private BufferedWriter report = null;
    private BufferedWriter csv = null;

    private Solution bestSol;
    private int solCounter;
    private int cntDone;
    private int totalCnt;

    // An empty string means no error. Anything else triggers the error section in both files.
    private String errMsg = "";

    private int numLC;

    private int evaluatedGeometryCounter;
    // Each entry is {solution number, std deviation from uniform flow, pressure drop}, matching
    // the sorted list in the report.
    private List<double[]> solutions;

    // Profile arrays with indexes 0..numLC. The distributor open end is at 0 and the collector
    // open end at numLC.
    private double[] dHM, dBM;
    private double[] cHM, cBM;

    private int orificeType;

    @Override
    public Solution doInBackground() {

        try {
            Main.jButtonCancel.requestFocus();

            Main.changeAccessibilityOfInputComponents(false);
            Main.jProgressBarSB.setValue(0);
            setProgressMarkers(0);
            Main.jProgressBarSB.setVisible(true);




            // DELETES ALL PREVIOUSLY CREATED REPORT AND CSV FILES //
            if (data.shouldPreviousFilesBeDeleted()) {
                Main.showInfo("Deleting all previous reports and CSV files...", false, true);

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
                                        Main.showInfo("File \"" + fileName + "\" could not be deleted!", false, true);
                                    }
                                } catch (Exception ex) {
                                    Main.showInfo("File \"" + fileName + "\" could not be deleted!", false, true);
                                }
                            }
                        }
                    }
                }
            }




            // CREATES REPORT FILE //
            Main.showInfo("Evaluating feasible geometries...", false, true);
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
                // The -1E-6 tolerance keeps the minimum inclusive despite accumulated
                // floating-point error from repeated subtraction. Example: 0.10 minus 0.01 five
                // times can give 0.0499999…, which still passes for a minimum of 0.05.
                while (dim[ind[0]] - minDim[ind[0]] >= -1E-6 && contLevel >= 0 && !isCancelled()) {    // i = 0 (primary loop)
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
                    while (dim[ind[1]] - minDim[ind[1]] >= -1E-6 && contLevel >= 1 && !isCancelled()) {    // i = 1 (secondary loop)
                        if (contLevel == 1) contLevel = 8;
                        dim[ind[2]] = maxDim[ind[2]];
                        // An outer dimension that must be <= the one being stepped down cannot
                        // recover once it exceeds it, because the inner value only decreases. The
                        // loop is left and the outer dimension steps down instead. The test sits
                        // at the top of the next level's body, where dim[ind[1]] holds its current
                        // value.
                        if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[1] && dim[ind[0]] - dim[ind[1]] > 1E-6) ||
                                (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 2)) < 8 ||
                                (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 2)) < 8)) {
                            break;
                        }
                        while (dim[ind[2]] - minDim[ind[2]] >= -1E-6 && contLevel >= 2 && !isCancelled()) {    // i = 2 (tertiary loop)
                            if (contLevel == 2) contLevel = 8;
                            dim[ind[3]] = maxDim[ind[3]];
                            if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[2] && dim[ind[0]] - dim[ind[2]] > 1E-6) ||
                                    (PIDX_LE[ind[1]] == ind[2] && dim[ind[1]] - dim[ind[2]] > 1E-6) ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 3)) < 8 ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 3)) < 8 ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 3)) < 8)) {
                                break;
                            }
                            while (dim[ind[3]] - minDim[ind[3]] >= -1E-6 && contLevel >= 3 && !isCancelled()) {    // i = 3
                                if (contLevel == 3) contLevel = 8;
                                dim[ind[4]] = maxDim[ind[4]];
                                if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[3] && dim[ind[0]] - dim[ind[3]] > 1E-6) ||
                                        (PIDX_LE[ind[1]] == ind[3] && dim[ind[1]] - dim[ind[3]] > 1E-6) ||
                                        (PIDX_LE[ind[2]] == ind[3] && dim[ind[2]] - dim[ind[3]] > 1E-6) ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 3, 4)) < 8)) {
                                    break;
                                }
                                while (dim[ind[4]] - minDim[ind[4]] >= -1E-6 && contLevel >= 4 && !isCancelled()) {    // i = 4
                                    if (contLevel == 4) contLevel = 8;
                                    dim[ind[5]] = maxDim[ind[5]];
                                    if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[4] && dim[ind[0]] - dim[ind[4]] > 1E-6) ||
                                            (PIDX_LE[ind[1]] == ind[4] && dim[ind[1]] - dim[ind[4]] > 1E-6) ||
                                            (PIDX_LE[ind[2]] == ind[4] && dim[ind[2]] - dim[ind[4]] > 1E-6) ||
                                            (PIDX_LE[ind[3]] == ind[4] && dim[ind[3]] - dim[ind[4]] > 1E-6) ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 3, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 4, 5)) < 8)) {
                                        break;
                                    }
                                    // The sixth loop has no deeper body to host the PIDX_LE test,
                                    // so the test is folded into its own condition.
                                    while (dim[ind[5]] - minDim[ind[5]] >= -1E-6 && contLevel >= 5 && !isCancelled()
                                            && (!naturalManifolds || (PIDX_LE[ind[0]] != ind[5] || !(dim[ind[0]] - dim[ind[5]] > 1E-6)) &&
                                                (PIDX_LE[ind[1]] != ind[5] || !(dim[ind[1]] - dim[ind[5]] > 1E-6)) &&
                                                (PIDX_LE[ind[2]] != ind[5] || !(dim[ind[2]] - dim[ind[5]] > 1E-6)) &&
                                                (PIDX_LE[ind[3]] != ind[5] || !(dim[ind[3]] - dim[ind[5]] > 1E-6)) &&
                                                (PIDX_LE[ind[4]] != ind[5] || !(dim[ind[4]] - dim[ind[5]] > 1E-6)))) {    // i = 5 (6th loop)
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
                                                        if (currMinDim[ind[7]] - currMaxDim[ind[7]] > 1E-6) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (currMinDim[ind[7]] > currMinDim[ind[6]]) {
                                                        currMinDim[ind[6]] = currMinDim[ind[7]];
                                                    }
                                                } else if (PIDX_LE[ind[6]] > 0) {
                                                    if (currMaxDim[ind[6]] > currMaxDim[ind[7]]) {
                                                        currMaxDim[ind[6]] = currMaxDim[ind[7]];
                                                        if (currMinDim[ind[6]] - currMaxDim[ind[6]] > 1E-6) {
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
                                                        if (minDim[PIDX_GE[ind[6]]] - dim[PIDX_GE[ind[6]]] > 1E-6) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (dim[PIDX_GE[ind[6]]] > currMinDim[ind[6]]) {
                                                        currMinDim[ind[6]] = dim[PIDX_GE[ind[6]]];
                                                    }
                                                } else if (PIDX_LE[ind[6]] > 0) {
                                                    if (currMaxDim[ind[6]] > dim[PIDX_LE[ind[6]]]) {
                                                        currMaxDim[ind[6]] = dim[PIDX_LE[ind[6]]];
                                                        if (currMinDim[ind[6]] - currMaxDim[ind[6]] > 1E-6) {
                                                            // If the lower bound already exceeds the partner's
                                                            // largest allowed value, no partner value anywhere
                                                            // can satisfy the constraint, so the search stops.
                                                            if (currMinDim[ind[6]] - maxDim[PIDX_LE[ind[6]]] > 1E-6) {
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
                                                        if (minDim[PIDX_GE[ind[7]]] - dim[PIDX_GE[ind[7]]] > 1E-6) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (dim[PIDX_GE[ind[7]]] > currMinDim[ind[7]]) {
                                                        currMinDim[ind[7]] = dim[PIDX_GE[ind[7]]];
                                                    }
                                                } else if (PIDX_LE[ind[7]] > 0) {
                                                    if (currMaxDim[ind[7]] > dim[PIDX_LE[ind[7]]]) {
                                                        currMaxDim[ind[7]] = dim[PIDX_LE[ind[7]]];
                                                        if (currMinDim[ind[7]] - currMaxDim[ind[7]] > 1E-6) {
                                                            if (currMinDim[ind[7]] - maxDim[PIDX_LE[ind[7]]] > 1E-6) {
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
                while (dim[ind[0]] - minDim[ind[0]] >= -1E-6 && continueEvaluation && !isCancelled()) {    // i = 0 (primary loop)
                    dim[ind[1]] = maxDim[ind[1]];
                    if (naturalManifolds) {
                        // The outer dimension bounds the inner one from above, so the inner loop
                        // starts at min(its max, outer value). If that is below the inner minimum,
                        // the primary loop ends.
                        if (PIDX_GE[ind[0]] == ind[1] && dim[ind[1]] > dim[ind[0]]) {
                            dim[ind[1]] = dim[ind[0]];
                            if (minDim[ind[1]] - dim[ind[1]] > 1E-6) {
                                break;
                            }
                        } else if (followDim && dim[ind[0]] > dim[ind[1]]) {
                            dim[ind[0]] = dim[ind[1]];
                            if (minDim[ind[0]] - dim[ind[0]] > 1E-6) {
                                break;
                            }
                        }
                    }
                    while (dim[ind[1]] - minDim[ind[1]] >= -1E-6 && continueEvaluation && !isCancelled() && (!followDim || !(dim[ind[0]] - dim[ind[1]] > 1E-6))) {    // i = 1 (secondary loop)
                        currMaxDim[ind[2]] = maxDim[ind[2]];
                        currMinDim[ind[2]] = minDim[ind[2]];
                        currMaxDim[ind[3]] = maxDim[ind[3]];
                        currMinDim[ind[3]] = minDim[ind[3]];
                        if (naturalManifolds) {
                            if (requireNatManifInTwoDOptAlg) {    // dim_i and dim_i+1 (i.e. 3rd and 4th) are both heights or both widths
                                if (PIDX_GE[ind[2]] > 0) {
                                    if (currMaxDim[ind[3]] > currMaxDim[ind[2]]) {
                                        currMaxDim[ind[3]] = currMaxDim[ind[2]];
                                        if (currMinDim[ind[3]] - currMaxDim[ind[3]] > 1E-6) {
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
                                } else if (PIDX_LE[ind[2]] > 0) {
                                    if (currMaxDim[ind[2]] > currMaxDim[ind[3]]) {
                                        currMaxDim[ind[2]] = currMaxDim[ind[3]];
                                        if (currMinDim[ind[2]] - currMaxDim[ind[2]] > 1E-6) {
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
                                        if (minDim[PIDX_GE[ind[2]]] - dim[PIDX_GE[ind[2]]] > 1E-6) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (dim[PIDX_GE[ind[2]]] > currMinDim[ind[2]]) {
                                        currMinDim[ind[2]] = dim[PIDX_GE[ind[2]]];
                                    }
                                } else if (PIDX_LE[ind[2]] > 0) {
                                    if (currMaxDim[ind[2]] > dim[PIDX_LE[ind[2]]]) {
                                        currMaxDim[ind[2]] = dim[PIDX_LE[ind[2]]];
                                        if (currMinDim[ind[2]] - currMaxDim[ind[2]] > 1E-6) {
                                            // If the partner is the outermost dimension, stepping
                                            // it down only tightens the bound, so the search
                                            // stops. Otherwise the partner is ind[1]. Leaving this
                                            // loop steps ind[0] and restarts ind[1] at its
                                            // maximum.
                                            if (PIDX_LE[ind[2]] == ind[0] || currMinDim[ind[2]] - maxDim[PIDX_LE[ind[2]]] > 1E-6) {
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
                                        if (minDim[PIDX_GE[ind[3]]] - dim[PIDX_GE[ind[3]]] > 1E-6) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (dim[PIDX_GE[ind[3]]] > currMinDim[ind[3]]) {
                                        currMinDim[ind[3]] = dim[PIDX_GE[ind[3]]];
                                    }
                                } else if (PIDX_LE[ind[3]] > 0) {
                                    if (currMaxDim[ind[3]] > dim[PIDX_LE[ind[3]]]) {
                                        currMaxDim[ind[3]] = dim[PIDX_LE[ind[3]]];
                                        if (currMinDim[ind[3]] - currMaxDim[ind[3]] > 1E-6) {
                                            if (PIDX_LE[ind[3]] == ind[0] || currMinDim[ind[3]] - maxDim[PIDX_LE[ind[3]]] > 1E-6) {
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
                case 0:
                    writeToFile(report, "linear", true);
                    break;
                case 1:
                    writeToFile(report, "circular curved", true);
                    break;
                case 2:
                    writeToFile(report, "curved (Idelchik)", true);
                    break;
            }
            writeToFile(report, " Distributor width profile type:            ", false);
            switch (data.getDistWidthProfileType()) {
                case 0:
                    writeToFile(report, "linear", true);
                    break;
                case 1:
                    writeToFile(report, "circular curved", true);
                    break;
                case 2:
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
                case 0:
                    writeToFile(report, "linear", true);
                    break;
                case 1:
                    writeToFile(report, "circular curved", true);
                    break;
                case 2:
                    writeToFile(report, "curved (Idelchik)", true);
                    break;
            }
            writeToFile(report, " Collector width profile type:              ", false);
            switch (data.getCollWidthProfileType()) {
                case 0:
                    writeToFile(report, "linear", true);
                    break;
                case 1:
                    writeToFile(report, "circular curved", true);
                    break;
                case 2:
                    writeToFile(report, "curved (Idelchik)", true);
                    break;
            }
            writeToFile(report, " Inner distributor roughness [m]:           " + format(data.getDistRoughness(), 1, 6), true);
            writeToFile(report, " Inner collector roughness [m]:             " + format(data.getCollRoughness(), 1, 6), true);
            writeToFile(report, " Module arrangement:                        ", false);
            switch (data.getModuleArrangement()) {
                case 0:
                    writeToFile(report, "'U' (opposite inlet and outlet flow direction)", true);
                    break;
                case 1:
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
                case 0:
                    writeToFile(report, " Type of U-tubes' orifices:                 circular bellmouth", true);
                    writeToFile(report, " Bellmouth radius [m]:                      " + format(data.getTubeRadius(), 1, 3), true);
                    break;
                case 1:
                    writeToFile(report, " Type of U-tubes' orifices:                 conical", true);
                    writeToFile(report, " Inlet cone angle [°]:                      " + format(data.getTubeAngle(), 1, 1), true);
                    writeToFile(report, " Inlet cone length [m]:                     " + format(data.getTubeConeLength(), 1, 3), true);
                    break;
                case 2:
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
                case 0:
                    writeToFile(report, " Optimization target:                       minimum non-uniformity", true);
                    break;
                case 1:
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
                while (dim[ind[0]] - minDim[ind[0]] >= -1E-6 && contLevel >= 0 && !isCancelled()) {    // i = 0 (primary loop)
                    if (contLevel == 0) contLevel = 8;
                    dim[ind[1]] = maxDim[ind[1]];
                    if (naturalManifolds && (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 1)) < 8) {
                        break;
                    }
                    while (dim[ind[1]] - minDim[ind[1]] >= -1E-6 && contLevel >= 1 && !isCancelled()) {    // i = 1 (secondary loop)
                        if (contLevel == 1) contLevel = 8;
                        dim[ind[2]] = maxDim[ind[2]];
                        if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[1] && dim[ind[0]] - dim[ind[1]] > 1E-6) ||
                                (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 2)) < 8 ||
                                (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 2)) < 8)) {
                            break;
                        }
                        while (dim[ind[2]] - minDim[ind[2]] >= -1E-6 && contLevel >= 2 && !isCancelled()) {    // i = 2 (tertiary loop)
                            if (contLevel == 2) contLevel = 8;
                            dim[ind[3]] = maxDim[ind[3]];
                            if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[2] && dim[ind[0]] - dim[ind[2]] > 1E-6) ||
                                    (PIDX_LE[ind[1]] == ind[2] && dim[ind[1]] - dim[ind[2]] > 1E-6) ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 3)) < 8 ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 3)) < 8 ||
                                    (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 3)) < 8)) {
                                break;
                            }
                            while (dim[ind[3]] - minDim[ind[3]] >= -1E-6 && contLevel >= 3 && !isCancelled()) {    // i = 3
                                if (contLevel == 3) contLevel = 8;
                                dim[ind[4]] = maxDim[ind[4]];
                                if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[3] && dim[ind[0]] - dim[ind[3]] > 1E-6) ||
                                        (PIDX_LE[ind[1]] == ind[3] && dim[ind[1]] - dim[ind[3]] > 1E-6) ||
                                        (PIDX_LE[ind[2]] == ind[3] && dim[ind[2]] - dim[ind[3]] > 1E-6) ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 4)) < 8 ||
                                        (contLevel = checkDimensionRelationships(dim, minDim, ind, 3, 4)) < 8)) {
                                    break;
                                }
                                while (dim[ind[4]] - minDim[ind[4]] >= -1E-6 && contLevel >= 4 && !isCancelled()) {    // i = 4
                                    if (contLevel == 4) contLevel = 8;
                                    dim[ind[5]] = maxDim[ind[5]];
                                    if (naturalManifolds && ((PIDX_LE[ind[0]] == ind[4] && dim[ind[0]] - dim[ind[4]] > 1E-6) ||
                                            (PIDX_LE[ind[1]] == ind[4] && dim[ind[1]] - dim[ind[4]] > 1E-6) ||
                                            (PIDX_LE[ind[2]] == ind[4] && dim[ind[2]] - dim[ind[4]] > 1E-6) ||
                                            (PIDX_LE[ind[3]] == ind[4] && dim[ind[3]] - dim[ind[4]] > 1E-6) ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 0, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 1, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 2, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 3, 5)) < 8 ||
                                            (contLevel = checkDimensionRelationships(dim, minDim, ind, 4, 5)) < 8)) {
                                        break;
                                    }
                                    while (dim[ind[5]] - minDim[ind[5]] >= -1E-6 && contLevel >= 5 && !isCancelled()
                                            && (!naturalManifolds || (PIDX_LE[ind[0]] != ind[5] || !(dim[ind[0]] - dim[ind[5]] > 1E-6)) &&
                                                (PIDX_LE[ind[1]] != ind[5] || !(dim[ind[1]] - dim[ind[5]] > 1E-6)) &&
                                                (PIDX_LE[ind[2]] != ind[5] || !(dim[ind[2]] - dim[ind[5]] > 1E-6)) &&
                                                (PIDX_LE[ind[3]] != ind[5] || !(dim[ind[3]] - dim[ind[5]] > 1E-6)) &&
                                                (PIDX_LE[ind[4]] != ind[5] || !(dim[ind[4]] - dim[ind[5]] > 1E-6)))) {    // i = 5 (6th loop)
                                        currMaxDim[ind[6]] = maxDim[ind[6]];
                                        currMinDim[ind[6]] = minDim[ind[6]];
                                        currMaxDim[ind[7]] = maxDim[ind[7]];
                                        currMinDim[ind[7]] = minDim[ind[7]];
                                        if (naturalManifolds) {
                                            if (requireNatManifInTwoDOptAlg) {    // dim_i and dim_i+1 (i.e. 7th and 8th) are both distributor's or collector's dimensions
                                                if (PIDX_GE[ind[6]] > 0) {
                                                    if (currMaxDim[ind[7]] > currMaxDim[ind[6]]) {
                                                        currMaxDim[ind[7]] = currMaxDim[ind[6]];
                                                        if (currMinDim[ind[7]] - currMaxDim[ind[7]] > 1E-6) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (currMinDim[ind[7]] > currMinDim[ind[6]]) {
                                                        currMinDim[ind[6]] = currMinDim[ind[7]];
                                                    }
                                                } else if (PIDX_LE[ind[6]] > 0) {
                                                    if (currMaxDim[ind[6]] > currMaxDim[ind[7]]) {
                                                        currMaxDim[ind[6]] = currMaxDim[ind[7]];
                                                        if (currMinDim[ind[6]] - currMaxDim[ind[6]] > 1E-6) {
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
                                                        if (minDim[PIDX_GE[ind[6]]] - dim[PIDX_GE[ind[6]]] > 1E-6) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (dim[PIDX_GE[ind[6]]] > currMinDim[ind[6]]) {
                                                        currMinDim[ind[6]] = dim[PIDX_GE[ind[6]]];
                                                    }
                                                } else if (PIDX_LE[ind[6]] > 0) {
                                                    if (currMaxDim[ind[6]] > dim[PIDX_LE[ind[6]]]) {
                                                        currMaxDim[ind[6]] = dim[PIDX_LE[ind[6]]];
                                                        if (currMinDim[ind[6]] - currMaxDim[ind[6]] > 1E-6) {
                                                            if (currMinDim[ind[6]] - maxDim[PIDX_LE[ind[6]]] > 1E-6) {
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
                                                        if (minDim[PIDX_GE[ind[7]]] - dim[PIDX_GE[ind[7]]] > 1E-6) {
                                                            contLevel = -1;
                                                            break;
                                                        }
                                                    }
                                                    if (dim[PIDX_GE[ind[7]]] > currMinDim[ind[7]]) {
                                                        currMinDim[ind[7]] = dim[PIDX_GE[ind[7]]];
                                                    }
                                                } else if (PIDX_LE[ind[7]] > 0) {
                                                    if (currMaxDim[ind[7]] > dim[PIDX_LE[ind[7]]]) {
                                                        currMaxDim[ind[7]] = dim[PIDX_LE[ind[7]]];
                                                        if (currMinDim[ind[7]] - currMaxDim[ind[7]] > 1E-6) {
                                                            if (currMinDim[ind[7]] - maxDim[PIDX_LE[ind[7]]] > 1E-6) {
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
                while (dim[ind[0]] - minDim[ind[0]] >= -1E-6 && continueEvaluation && !isCancelled()) {    // i = 0 (primary loop)
                    dim[ind[1]] = maxDim[ind[1]];
                    if (naturalManifolds) {
                        if (PIDX_GE[ind[0]] == ind[1] && dim[ind[1]] > dim[ind[0]]) {
                            dim[ind[1]] = dim[ind[0]];
                            if (minDim[ind[1]] - dim[ind[1]] > 1E-6) {
                                break;
                            }
                        } else if (followDim && dim[ind[0]] > dim[ind[1]]) {
                            dim[ind[0]] = dim[ind[1]];
                            if (minDim[ind[0]] - dim[ind[0]] > 1E-6) {
                                break;
                            }
                        }
                    }
                    while (dim[ind[1]] - minDim[ind[1]] >= -1E-6 && continueEvaluation && !isCancelled() && (!followDim || !(dim[ind[0]] - dim[ind[1]] > 1E-6))) {    // i = 1 (secondary loop)
                        currMaxDim[ind[2]] = maxDim[ind[2]];
                        currMinDim[ind[2]] = minDim[ind[2]];
                        currMaxDim[ind[3]] = maxDim[ind[3]];
                        currMinDim[ind[3]] = minDim[ind[3]];
                        if (naturalManifolds) {
                            if (requireNatManifInTwoDOptAlg) {    // dim_i and dim_i+1 (i.e. 3rd and 4th) are both heights or both widths
                                if (PIDX_GE[ind[2]] > 0) {
                                    if (currMaxDim[ind[3]] > currMaxDim[ind[2]]) {
                                        currMaxDim[ind[3]] = currMaxDim[ind[2]];
                                        if (currMinDim[ind[3]] - currMaxDim[ind[3]] > 1E-6) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (currMinDim[ind[3]] > currMinDim[ind[2]]) {
                                        currMinDim[ind[2]] = currMinDim[ind[3]];
                                    }
                                } else if (PIDX_LE[ind[2]] > 0) {
                                    if (currMaxDim[ind[2]] > currMaxDim[ind[3]]) {
                                        currMaxDim[ind[2]] = currMaxDim[ind[3]];
                                        if (currMinDim[ind[2]] - currMaxDim[ind[2]] > 1E-6) {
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
                                        if (minDim[PIDX_GE[ind[2]]] - dim[PIDX_GE[ind[2]]] > 1E-6) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (dim[PIDX_GE[ind[2]]] > currMinDim[ind[2]]) {
                                        currMinDim[ind[2]] = dim[PIDX_GE[ind[2]]];
                                    }
                                } else if (PIDX_LE[ind[2]] > 0) {
                                    if (currMaxDim[ind[2]] > dim[PIDX_LE[ind[2]]]) {
                                        currMaxDim[ind[2]] = dim[PIDX_LE[ind[2]]];
                                        if (currMinDim[ind[2]] - currMaxDim[ind[2]] > 1E-6) {
                                            if (PIDX_LE[ind[2]] == ind[0] || currMinDim[ind[2]] - maxDim[PIDX_LE[ind[2]]] > 1E-6) {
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
                                        if (minDim[PIDX_GE[ind[3]]] - dim[PIDX_GE[ind[3]]] > 1E-6) {
                                            continueEvaluation = false;
                                            break;
                                        }
                                    }
                                    if (dim[PIDX_GE[ind[3]]] > currMinDim[ind[3]]) {
                                        currMinDim[ind[3]] = dim[PIDX_GE[ind[3]]];
                                    }
                                } else if (PIDX_LE[ind[3]] > 0) {
                                    if (currMaxDim[ind[3]] > dim[PIDX_LE[ind[3]]]) {
                                        currMaxDim[ind[3]] = dim[PIDX_LE[ind[3]]];
                                        if (currMinDim[ind[3]] - currMaxDim[ind[3]] > 1E-6) {
                                            if (PIDX_LE[ind[3]] == ind[0] || currMinDim[ind[3]] - maxDim[PIDX_LE[ind[3]]] > 1E-6) {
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
                        case 0:
                            idx = 1;
                            break;
                        case 1:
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
                this.errMsg = e.getMessage();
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
                            "\n\n AN ERROR OCCURRED DURING EVALUATION:\n   " + this.errMsg.replaceAll("\n", "\n   ") +
                            "\n\n Current manifold geometry:" +
                            "\n   distributor:" +
                            "\n     width at open end:    " + format(dBM[0], 2, 3) + " m" +
                            "\n     height at open end:   " + format(dHM[0], 2, 3) + " m" +
                            "\n     width at closed end:  " + format(dBM[numLC], 2, 3) + " m" +
                            "\n     height at closed end: " + format(dHM[numLC], 2, 3) + " m" +
                            "\n   collector:" +
                            "\n     width at open end:    " + format(cBM[numLC], 2, 3) + " m" +
                            "\n     height at open end:   " + format(cHM[numLC], 2, 3) + " m" +
                            "\n     width at closed end:  " + format(cBM[0], 2, 3) + " m" +
                            "\n     height at closed end: " + format(cHM[0], 2, 3) + " m" +
                            "\n\n INTERRUPTING OPTIMIZATION PROCESS...";
                    writeToFile(report, str, true);
                    writeToFile(csv, str, true);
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
            Main.changeAccessibilityOfInputComponents(true);

        }
        // This returns the best solution so far even after an error. It is null if the failure
        // came before bestSol was created.
        return bestSol;
    }

}
