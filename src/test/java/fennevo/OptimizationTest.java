/*
 * Runs whole optimizations from the main window and checks the report and data files written to
 * the destination folder and the results window. It also checks runs with narrow ranges, an
 * experimental orifice type, a forced error, a cancel and an exit. startOptimization returns once
 * the run has created two files in a fresh folder, and optimize waits further until the worker is
 * done. restoreDefaults runs after each test and puts the shared fields back, so the tests do not
 * depend on each other's leftovers.
 */
package fennevo;

import static fennevo.GuiTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class OptimizationTest {

    @BeforeClass
    public static void start() throws Exception {
        startProgram();
    }

    /**
     * Results windows close first. In each pair the minimum is entered before the maximum, so both
     * end on the same value. The answer of enter is not checked here, so a refused value does not
     * fail the cleanup.
     */
    @After
    public void restoreDefaults() throws Exception {
        closeResults();
        for (NumericFTField f : new NumericFTField[] {Main.numericFTFieldMinOpenEndWidthD, Main.numericFTFieldMinClosedEndWidthD}) enter(f, "0.169");
        for (NumericFTField f : new NumericFTField[] {Main.numericFTFieldMaxOpenEndWidthD, Main.numericFTFieldMaxClosedEndWidthD}) enter(f, "0.169");
        for (NumericFTField f : new NumericFTField[] {Main.numericFTFieldMinOpenEndHeightD, Main.numericFTFieldMinClosedEndHeightD}) enter(f, "0.287");
        for (NumericFTField f : new NumericFTField[] {Main.numericFTFieldMaxOpenEndHeightD, Main.numericFTFieldMaxClosedEndHeightD}) enter(f, "0.287");
        enter(widget("numericFTFieldStep"), "0.001");
        enter(widget("numericFTFieldMassFlowRate"), "1.000");
        select(widget("ivaComboBoxOrificeType"), "Exserted");
        FTCheckBox natural = widget("ftCheckBoxNaturalManifolds");
        // The box is clicked only when it is ticked, because a click toggles it.
        if (natural.isSelected()) click(natural);
    }

    /**
     * Cuts the rows under a title, from the end of the title's line up to the next "Solution
     * reached" after it. This lets the best block and each intermediate block be compared as plain
     * text.
     */
    private static String block(String csv, String title) {
        int start = csv.indexOf(title);
        return csv.substring(csv.indexOf('\n', start), csv.indexOf("Solution reached", start));
    }

    @Test
    public void optimizationWritesReportAndDataAndOpensResults() throws Exception {
        File dir = optimize();
        // read picks the file whose name starts with the prefix, since the file names go on after
        // it.
        assertTrue(read(dir, "Report (").contains("BEST SOLUTION"));
        String csv = read(dir, "Data (");
        // The header of the data file holds the pressure columns of every point.
        assertTrue(csv.contains(";pUSD(i) [Pa];pDSD(i) [Pa];pUSC(i) [Pa];"));
        assertTrue(results().getTitle().startsWith("Results ("));
    }

    @Test
    public void bestSolutionHoldsTheArraysOfItsOwnGeometry() throws Exception {
        // Each entry keeps the minimum no higher than the maximum. The widths drop their minima to
        // 0.160 before the maxima rise to 0.180, and the heights raise their maxima to 0.300
        // before the minima drop to 0.280.
        for (String f : new String[] {"MinOpenEndWidthD", "MinClosedEndWidthD"}) assertTrue(enter(widget("numericFTField" + f), "0.160"));
        for (String f : new String[] {"MaxOpenEndWidthD", "MaxClosedEndWidthD"}) assertTrue(enter(widget("numericFTField" + f), "0.180"));
        for (String f : new String[] {"MaxOpenEndHeightD", "MaxClosedEndHeightD"}) assertTrue(enter(widget("numericFTField" + f), "0.300"));
        for (String f : new String[] {"MinOpenEndHeightD", "MinClosedEndHeightD"}) assertTrue(enter(widget("numericFTField" + f), "0.280"));
        // A step of 0.010 gives three values per range, for example 0.280, 0.290 and 0.300, so
        // several geometries are evaluated.
        assertTrue(enter(widget("numericFTFieldStep"), "0.010"));
        String csv = read(optimize(), "Data (");
        String best = block(csv, "===== BEST SOLUTION =====");
        List<String> intermediate = new ArrayList<>();
        // Collects the intermediate blocks numbered 1, 2 and so on until a number is missing; the
        // trailing space keeps NO. 1 from matching NO. 10.
        for (int i = 1; csv.contains("INTERMEDIATE SOLUTION NO. " + i + " "); i++) intermediate.add(block(csv, "INTERMEDIATE SOLUTION NO. " + i + " "));
        assertTrue(intermediate.size() > 2);
        // The best block must equal one intermediate block row for row, so its arrays belong to
        // one evaluated geometry.
        assertTrue(intermediate.contains(best));
    }

    @Test
    public void bellMouthOrificeReachesFiniteBestSolution() throws Exception {
        select(widget("ivaComboBoxOrificeType"), "Circular bellmouth");
        // Circular bellmouth is experimental and opens a warning first.
        answer("experimental", "I understand (keep reminding me)");
        String report = read(optimize(), "Report (");
        // Only the part from BEST SOLUTION onward is checked for NaN.
        String best = report.substring(report.indexOf("BEST SOLUTION"));
        assertFalse(best.contains("NaN"));
        assertTrue(best.contains("Pressure drop [Pa]:"));
    }

    @Test
    public void rangeOneStepWideIsSearched() throws Exception {
        // The minimum is entered first, at 0.170 under the 0.287 maximum, and then the maximum
        // comes down to 0.200.
        assertTrue(enter(Main.numericFTFieldMinClosedEndHeightD, "0.170"));
        assertTrue(enter(Main.numericFTFieldMaxClosedEndHeightD, "0.200"));
        // With a step of 0.030, the range 0.170 to 0.200 is exactly one step wide and holds just
        // its two end values.
        assertTrue(enter(widget("numericFTFieldStep"), "0.030"));
        assertTrue(read(optimize(), "Report (").contains("BEST SOLUTION"));
    }

    @Test
    public void convergentDistributorKeepsClosedEndNoHigherThanOpenEnd() throws Exception {
        // Ticks natural manifolds, then sets closed-end heights of 0.240 to 0.270, which may lie
        // below the open-end heights of 0.260 to 0.270.
        click(widget("ftCheckBoxNaturalManifolds"));
        assertTrue(enter(Main.numericFTFieldMinOpenEndHeightD, "0.260"));
        assertTrue(enter(Main.numericFTFieldMaxOpenEndHeightD, "0.270"));
        assertTrue(enter(Main.numericFTFieldMinClosedEndHeightD, "0.240"));
        assertTrue(enter(Main.numericFTFieldMaxClosedEndHeightD, "0.270"));
        assertTrue(enter(Main.numericFTFieldMaxOpenEndWidthD, "0.185"));
        assertTrue(enter(Main.numericFTFieldMinOpenEndWidthD, "0.165"));
        assertTrue(enter(widget("numericFTFieldStep"), "0.005"));
        assertTrue(read(optimize(), "Report (").contains("BEST SOLUTION"));
        // worker.get() returns the finished result; its last distributor height must not exceed
        // the first.
        double[] heights = Main.worker.get().getInitialData().getDisHeightsM();
        assertTrue(heights[heights.length - 1] <= heights[0]);
    }

    @Test
    public void errorDuringEvaluationKeepsReportAndData() throws Exception {
        // A mass flow rate of 0.001 drives the evaluation into an error.
        assertTrue(enter(widget("numericFTFieldMassFlowRate"), "0.001"));
        // startOptimization returns once the files exist and does not wait for the end, as the
        // dialogs come first.
        File dir = startOptimization();
        // The test answers Abort to the continue prompt and No to the error dialog. The run then
        // ends, and the report still holds its header and the error text.
        answer("Would you like to continue or abort the computation?", "Abort");
        answer("An error occurred during evaluation", "No");
        waitFor(() -> Main.worker.isDone(), 60);
        String report = read(dir, "Report (");
        assertTrue(report.contains("OPTIMIZATION OF HEAT EXCHANGER MODULE WITH U-TUBES"));
        assertTrue(report.contains("AN ERROR OCCURRED DURING EVALUATION:\n   Invalid equation-specific input values"));
        assertTrue(read(dir, "Data (").contains("AN ERROR OCCURRED DURING EVALUATION"));
    }

    /** Starts an optimization over wide ranges, which runs long enough to be interrupted. */
    private static File startLongOptimization() throws Exception {
        // Widths span 0.140 to 0.185 and heights 0.200 to the default 0.287. At the default step
        // of 0.001 this gives enough combinations that the run is still going while the dialogs
        // are answered.
        for (String f : new String[] {"MinOpenEndWidthD", "MinClosedEndWidthD"}) assertTrue(enter(widget("numericFTField" + f), "0.140"));
        for (String f : new String[] {"MaxOpenEndWidthD", "MaxClosedEndWidthD"}) assertTrue(enter(widget("numericFTField" + f), "0.185"));
        for (String f : new String[] {"MinOpenEndHeightD", "MinClosedEndHeightD"}) assertTrue(enter(widget("numericFTField" + f), "0.200"));
        return startOptimization();
    }

    @Test
    public void cancelStopsTheRunningOptimization() throws Exception {
        File dir = startLongOptimization();
        // Cancel asks first. After a yes the worker stops, both files are removed and Optimize! is
        // enabled again.
        click(Main.jButtonCancel);
        answer("Are you sure you want to cancel it?", "Yes, cancel it");
        AbstractButton optimize = button(Main.mainFrame, "Optimize!");
        waitFor(() -> optimize.isEnabled() && dir.list().length == 0, 60);
        JLabel status = widget("jLabelSBMessage");
        assertEquals("Evaluation cancelled by user...", status.getText());
    }

    @Test
    public void exitAsksFirstWhileOptimizationRuns() throws Exception {
        // Exit during a run asks the same question, and answering that you will wait leaves both
        // the worker and the main window running.
        startLongOptimization();
        click(menuItem("Exit"));
        answer("Are you sure you want to cancel it?", "No, I will wait for the results");
        assertFalse(Main.worker.isDone());
        assertTrue(Main.mainFrame.isShowing());
        // Cancels through the menu, so the next test starts with no run going.
        click(menuItem("Cancel running process"));
        answer("Are you sure you want to cancel it?", "Yes, cancel it");
        AbstractButton optimize = button(Main.mainFrame, "Optimize!");
        waitFor(optimize::isEnabled, 60);
    }
}
