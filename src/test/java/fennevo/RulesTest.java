/*
 * Tests the fluid property correlations, the distributor height profile builders, solution
 * ranking, table interpolation, the bounded numeric field, the export file chooser and two file
 * helpers of the main program. The class setup starts the GUI program once and runs two
 * optimizations through the GuiTestSupport helpers. It keeps the locked initial data of each
 * result, plus the worker's own copy, in static fields that the tests share. Tests that work on
 * that data clone it first. Tests that drive dialogs go through answer, which dismisses the dialog
 * showing the given message by pressing the named button.
 */
package fennevo;

import static fennevo.GuiTestSupport.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    /**
     * flowTarget comes from the first optimization and pressureTarget from the one run with the
     * minimum pressure drop target; both refuse changes. unlocked is the worker's private copy,
     * which the profile test clones and rebuilds.
     */
    private static InitialData flowTarget, pressureTarget, unlocked;

    @BeforeClass
    public static void start() throws Exception {
        startProgram();
        optimize();
        flowTarget = Main.worker.get().getInitialData();
        // The data reached through the solution is locked, so the worker's private field is read
        // by reflection to get a copy whose profile builders still work.
        java.lang.reflect.Field data = BackgroundWorker.class.getDeclaredField("data");
        data.setAccessible(true);
        unlocked = (InitialData) data.get(Main.worker);
        select(widget("ivaComboBoxTarget"), "Min. pressure drop");
        optimize();
        pressureTarget = Main.worker.get().getInitialData();
        // Leaves the target on minimum non-uniformity for the later tests that press Optimize!
        // through the GUI.
        select(widget("ivaComboBoxTarget"), "Min. non-uniformity");
    }

    private interface Action { void run() throws Exception; }

    /**
     * Returns the message of the exception the action throws, or null when the action completes.
     */
    private static String failure(Action a) {
        try { a.run(); } catch (Exception e) { return e.getMessage(); }
        return null;
    }

    @Test
    public void fluidPropertiesAndTheirRangeChecks() throws Exception {
        Air air = new Air();
        // Arguments are temperature in °C, pressure in Pa and mole fraction of water vapour; dry
        // air at 20 °C and 101325 Pa gives about 1.204.
        assertEquals(1.204, air.getDensity(20, 101325, 0), 0.001);
        assertEquals(1.40, air.getHeatCapacityRatio(20, 101325, 0), 0.005);
        assertEquals("Temperature cannot be below absolute zero.", failure(() -> air.getDensity(-274, 101325, 0)));
        assertEquals("Pressure cannot be negative.", failure(() -> air.getDensity(20, -1, 0)));
        assertTrue(failure(() -> air.getDensity(20, 101325, 1.5)).startsWith("Mole fraction of water vapour must be"));
        assertTrue(failure(() -> air.getMoleFractionOfH2O(-81, 101325, 50)).startsWith("Inlet temperature must be greater or equal to -80"));
        assertTrue(air.getMoleFractionOfH2O(30, 113000, 50) > 0);
        // Out of the correlation's range but within its tolerance, the value at the bound is used.
        assertEquals(new Air().getDynViscosity(828, 101325, 0, 1), air.getDynViscosity(900, 101325, 0, 1), 0);
        // A cached value is the one of the humidity and the equation asked for.
        assertEquals(new Air().getDensity(20, 101325, 0.02), air.getDensity(20, 101325, 0.02), 0);
        assertEquals(new Air().getHeatCapacityRatio(20, 101325, 0.02), air.getHeatCapacityRatio(20, 101325, 0.02), 0);
        // Calls with other temperatures and equation choices in between mean a stale cached value
        // would show up as a mismatch with a fresh instance.
        air.getDynViscosity(20, 101325, 0, 1);
        air.getDynViscosity(300, 101325, 0, 2);
        assertEquals(new Air().getDynViscosity(20, 101325, 0, 1), air.getDynViscosity(20, 101325, 0, 1), 0);
        air.getKinViscosity(20, 101325, 0, 2);
        air.getKinViscosity(300, 101325, 0, 1);
        assertEquals(new Air().getKinViscosity(20, 101325, 0, 2), air.getKinViscosity(20, 101325, 0, 2), 0);
        Water water = new Water();
        assertEquals(1000, water.getDensity(20, 101325, 0), 5);
        // Water above its correlation's range takes the value at 375, just as air takes the value
        // at 828.
        assertEquals(new Water().getDensity(375, 101325, 0), water.getDensity(400, 101325, 0), 0);
        assertEquals("Temperature cannot be below absolute zero.", failure(() -> water.getDensity(-300, 101325, 0)));
    }

    @Test
    public void profileBuildersSpanTheirEndsAndLockedDataRefusesChanges() throws Exception {
        // Cloned so that rebuilding the heights does not change the shared copy.
        InitialData data = (InitialData) unlocked.clone();
        int n = data.getNumLatChnls();
        // Heights run from index 0 to n, so a profile has n + 1 points with the given values at
        // its two ends.
        data.buildLinearDisHeights(0.30, 0.20, true);
        double[] h = data.getDisHeightsM().clone();
        assertEquals(0.30, h[0], 1e-12);
        assertEquals(0.20, h[n], 1e-12);
        // Adjacent steps are compared only in the interior, from index 2 up to n - 1.
        for (int k = 2; k < n - 2; k++) assertEquals(h[k + 1] - h[k], h[k + 2] - h[k + 1], 1e-12);
        data.buildCircularCurvedDisHeights(0.30, 0.20, true);
        double[] c = data.getDisHeightsM().clone();
        data.buildCurvedIdelchikDisHeights(0.30, 0.20, true);
        double[] i = data.getDisHeightsM().clone();
        for (double[] p : new double[][] {c, i}) {
            assertEquals(0.30, p[0], 1e-9);
            assertEquals(0.20, p[n], 1e-9);
            // Both curved profiles must never rise from one point to the next, allowing a 1e-12
            // tolerance.
            for (int k = 1; k <= n; k++) assertTrue(p[k] <= p[k - 1] + 1e-12);
        }
        // Each of the three builders must produce a profile that differs from the other two.
        assertFalse(Arrays.equals(c, i) || Arrays.equals(c, h) || Arrays.equals(i, h));
        assertTrue(failure(() -> flowTarget.buildLinearDisHeights(0.30, 0.20, true)).startsWith("Initial data is locked"));
    }

    @Test
    public void optimizationRefusesInvalidInputDataWithItsMessage() throws Exception {
        // onEdt runs a value-returning block on the event thread, hence the null return.
        onEdt(() -> { Main.jTextFieldDestinationFolder.setText(new File(home, "missing").getAbsolutePath()); return null; });
        click(button(Main.mainFrame, "Optimize!"));
        answer("An error occurred during evaluation:\nDestination folder does not exist.", "OK");
        // Restores an existing destination folder so the next Optimize! reaches the dimension
        // checks.
        onEdt(() -> { Main.jTextFieldDestinationFolder.setText(home.getAbsolutePath()); return null; });

        // With natural manifolds ticked, a minimum closed-end height of 0.300 leaves no convergent
        // profile possible.
        assertTrue(enter(Main.numericFTFieldMinClosedEndHeightD, "0.300"));
        JCheckBox natural = widget("ftCheckBoxNaturalManifolds");
        click(natural);
        waitFor(natural::isSelected, 10);
        click(button(Main.mainFrame, "Optimize!"));
        answer("No convergent distributor height profile can be created using the provided dimension ranges.", "OK");
        click(natural);
        waitFor(() -> !natural.isSelected(), 10);
        // Leaves both closed-end height bounds at 0.287 after unticking natural manifolds.
        assertTrue(enter(Main.numericFTFieldMinClosedEndHeightD, "0.287"));
        assertTrue(enter(Main.numericFTFieldMaxClosedEndHeightD, "0.287"));
    }

    /**
     * Builds a solution whose inner flows are all raised and outer flows all lowered by the same
     * fraction of the uniform flow per channel, the total divided by 2 and by n. For example, a
     * deviation of 0.1 gives 1.1 and 0.9 times uniform, which the next test reads as a 10 percent
     * deviation. Only dPR[0] carries the pressure drop.
     */
    private static Solution solution(InitialData data, double deviation, double pressureDrop) throws Exception {
        int n = data.getNumLatChnls();
        double uniform = data.getTotalFlowRate() / 2 / n;
        double[] inner = new double[n + 1], outer = new double[n + 1], zero = new double[n + 1], dPR = new double[n + 1];
        Arrays.fill(inner, uniform * (1 + deviation));
        Arrays.fill(outer, uniform * (1 - deviation));
        dPR[0] = pressureDrop;
        return new Solution(data, inner, outer, zero, dPR, zero, zero, 30, false, false, 1, false);
    }

    @Test
    public void solutionsCompareByTheOptimizationTarget() throws Exception {
        Solution uniform = solution(flowTarget, 0, 2000), lowDrop = solution(flowTarget, 0.1, 1000);
        assertEquals(10, lowDrop.getPStdDevFromUniformity(), 1e-9);
        // Under the non-uniformity target, lower deviation wins even when its pressure drop is
        // twice as high.
        assertTrue(uniform.isBetterThan(lowDrop));
        assertFalse(lowDrop.isBetterThan(uniform));
        // With equal deviation, the solution with the higher pressure drop does not count as
        // better.
        assertFalse(uniform.isBetterThan(solution(flowTarget, 0, 1000)));
        // Any built solution ranks above the one made from initial data alone.
        assertTrue(uniform.isBetterThan(new Solution(flowTarget)));
        // Under the pressure drop target the ranking flips: the lower drop wins despite its 10
        // percent deviation.
        assertTrue(solution(pressureTarget, 0.1, 1000).isBetterThan(solution(pressureTarget, 0, 2000)));
        assertFalse(solution(pressureTarget, 0, 2000).isBetterThan(solution(pressureTarget, 0.1, 1000)));
    }

    @Test
    public void interpolationHoldsItsTableEdges() throws Exception {
        BackgroundWorker worker = new BackgroundWorker((InitialData) flowTarget.clone());
        // Both interpolators are private and are reached by reflection on a worker built from a
        // clone.
        Method linear = BackgroundWorker.class.getDeclaredMethod("linearInterpolation", double[].class, double[].class, double.class);
        Method bilinear = BackgroundWorker.class.getDeclaredMethod("bilinearInterpolation", double[].class, double[].class, double[][].class, double.class, double.class);
        linear.setAccessible(true);
        bilinear.setAccessible(true);
        double[] x = {0, 1, 2}, v = {10, 20, 40};
        double[][] t = {{1, 2}, {3, 4}, {5, 6}};
        assertEquals(10.0, linear.invoke(worker, x, v, 0.0));
        // 1.5 lies halfway between x = 1 and x = 2, so the result is halfway between 20 and 40,
        // which is 30.
        assertEquals(30.0, linear.invoke(worker, x, v, 1.5));
        assertEquals(40.0, linear.invoke(worker, x, v, 2.0));
        // At x = 1.5 the rows {3, 4} and {5, 6} give 3.5 and 5.5 at y = 0.5, and halfway between
        // them is 4.5.
        assertEquals(4.5, bilinear.invoke(worker, x, new double[] {0, 1}, t, 1.5, 0.5));
        assertEquals(6.0, bilinear.invoke(worker, x, new double[] {0, 1}, t, 2.0, 1.0));
        // With unsatisfied conditions ignored, points outside the table take the nearest edge
        // value: 5 gives 40, -1 gives 10, and (-1, -1) gives t[0][0] = 1. The static flag is reset
        // in finally so later tests see the default.
        Main.ignoreUnsatisfiedConditions = true;
        try {
            assertEquals(40.0, linear.invoke(worker, x, v, 5.0));
            assertEquals(10.0, linear.invoke(worker, x, v, -1.0));
            assertEquals(1.0, bilinear.invoke(worker, x, new double[] {0, 1}, t, -1.0, -1.0));
        } finally {
            Main.ignoreUnsatisfiedConditions = false;
        }
    }

    @Test
    public void numericFieldKeepsItsBounds() throws Exception {
        // The fourth argument is the upper bound and the fifth the lower; enter returns whether
        // the text was accepted, and both bounds are inclusive.
        NumericFTField field = onEdt(() -> new NumericFTField(NumberFormat.getNumberInstance(Locale.UK), 3, 0.5, 1.0, 0.0));
        assertTrue(enter(field, "1.000"));
        assertTrue(enter(field, "0.000"));
        assertFalse(enter(field, "1.001"));
        assertFalse(enter(field, "-0.001"));
        // NaN bounds leave that side unlimited.
        NumericFTField open = onEdt(() -> new NumericFTField(NumberFormat.getNumberInstance(Locale.UK), 3, 0.5, Double.NaN, Double.NaN));
        assertTrue(enter(open, "-1000000.000"));
        assertEquals("Lower bound cannot be greater than the upper bound.", failure(() -> new NumericFTField(NumberFormat.getNumberInstance(Locale.UK), 3, 0.5, 0.0, 1.0)));
        assertEquals("Lower bound cannot be greater than the upper bound.", failure(() -> field.changeMinimumAllowedValue(2.0)));
        // With only an upper bound set, raising the minimum above it is still refused.
        NumericFTField upperOnly = onEdt(() -> new NumericFTField(NumberFormat.getNumberInstance(Locale.UK), 3, 0.5, 1.0, Double.NaN));
        assertEquals("Lower bound cannot be greater than the upper bound.", failure(() -> upperOnly.changeMinimumAllowedValue(2.0)));
        // A lower bound moved below zero lets the minus sign be typed.
        field.changeMinimumAllowedValue(-1.0);
        // keyTyped is called directly on the event thread; an unconsumed event means the field
        // lets the character through.
        KeyEvent minus = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, Main.MINUS_SIGN);
        onEdt(() -> { field.keyTyped(minus); return null; });
        assertFalse(minus.isConsumed());
    }

    @Test
    public void exportChooserNamesTheFileIdsAndAsksBeforeOverwriting() throws Exception {
        File dir = Files.createTempDirectory(home.toPath(), "names").toFile();
        IDSExportFileChooser chooser = onEdt(IDSExportFileChooser::new);
        onEdt(() -> { chooser.setSelectedFile(new File(dir, "data.txt")); chooser.approveSelection(); return null; });
        // A name without the .ids extension gets it appended, even when it already has another
        // extension.
        assertEquals(new File(dir, "data.txt.ids"), chooser.getSelectedFile());
        File existing = new File(dir, "old.ids");
        Files.write(existing.toPath(), new byte[0]);
        // Posted without waiting, because approving an existing name opens a modal question that
        // answer must close from this thread.
        SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(new File(dir, "old")); chooser.approveSelection(); });
        answer("A file named \"old.ids\" already exists.", "No");
        // Answering No keeps the selection as typed, without the added extension.
        assertEquals(new File(dir, "old"), chooser.getSelectedFile());
    }

    @Test
    public void fileExtensionAndUnescape() throws Exception {
        // The extension is the text after the last dot, lower-cased, and is empty for a name that
        // only starts with a dot or ends in one.
        assertEquals("gz", Main.getFileExtension(new File("archive.tar.gz")));
        assertEquals("png", Main.getFileExtension(new File("A.PNG")));
        assertEquals("", Main.getFileExtension(new File(".profile")));
        assertEquals("", Main.getFileExtension(new File("file.")));
        Method unescape = Main.class.getDeclaredMethod("unescape", String.class);
        unescape.setAccessible(true);
        // Percent escapes in either hex case are decoded as UTF-8 bytes and '+' becomes a space,
        // while '/' is kept.
        assertEquals("a b c\u00e9/\u20ac", unescape.invoke(null, "a%20b+c%C3%A9/%e2%82%ac"));
    }
}
