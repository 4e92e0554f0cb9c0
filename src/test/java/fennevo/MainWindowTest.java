/*
 * Drives the main window of the program that GuiTestSupport starts once, acting as a user would.
 * It checks the defaults at start, the about box, where the help guide lies, how numeric fields
 * refuse values, widgets that follow other inputs, the folder chooser, and the export and
 * re-import of an input data set. All tests share that one program and its widgets, and other test
 * classes in the same run read the same fields. So a test that changes a field puts a value back
 * before it ends.
 */
package fennevo;

import static fennevo.GuiTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest {

    /**
     * startProgram returns at once when the main frame already exists, so every test class in one
     * run uses the same program and the same home folder.
     */
    @BeforeClass
    public static void start() throws Exception {
        startProgram();
    }

    @Test
    public void startOpensMainWindowWithDefaults() throws Exception {
        assertEquals("U-tube exchanger module", Main.mainFrame.getTitle());
        assertEquals(0.169, value(Main.numericFTFieldMaxOpenEndWidthD), 0);
        assertEquals(30.0, value(Main.numericFTFieldInletTemperature), 0);
        assertEquals("Air", ((Fluid) Main.ivaComboBoxFluid.getSelectedItem()).getName());
        assertTrue(Main.ftCheckBoxMirroredCollector.isSelected());
        // startProgram pointed user.home at a fresh temporary folder, and the destination folder
        // defaults to it.
        assertEquals(home.getAbsolutePath(), Main.jTextFieldDestinationFolder.getText());
    }

    @Test
    public void aboutBoxOpensWithItsImage() throws Exception {
        // click goes through invokeLater, so the modal about box does not block the test; window
        // then waits until the box shows.
        click(menuItem("About"));
        AboutBox about = window(AboutBox.class, w -> true);
        assertEquals("About U-tube exchanger module", about.getTitle());
        assertNotNull(find(about, JLabel.class, l -> l.getIcon() != null));
        click(button(about, "Close"));
        waitFor(() -> !about.isShowing(), 10);
    }

    @Test
    public void quickStartGuideLiesBesideTheClassRoot() throws Exception {
        // The code source of Main is its class root, such as a classes folder; the guide must sit
        // at help/index.htm in that root's parent folder.
        File classRoot = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File guide = new File(classRoot.getParentFile(), "help" + File.separator + "index.htm");
        assertTrue(guide + " is missing", guide.isFile());
    }

    /**
     * Reflection throws checked exceptions, which are wrapped in an AssertionError so the status
     * text can be read inside the lambdas given to waitFor.
     */
    private static String status() {
        try { return GuiTestSupport.<JLabel>widget("jLabelSBMessage").getText(); } catch (Exception e) { throw new AssertionError(e); }
    }

    @Test
    public void numericFieldsRefuseOutOfRangeAndEmptyValues() throws Exception {
        // enter returns false when the input verifier refuses, before any commit. So 0.100, under
        // the minimum of 0.140, leaves the field's value alone and puts the reason in the status
        // bar.
        assertFalse(enter(Main.numericFTFieldMaxOpenEndWidthD, "0.100"));
        assertEquals("The entered value is too low (minimum allowed value is 0.140). Please correct it.", status());
        // An empty field gets the invalid message, not a range message.
        assertFalse(enter(Main.numericFTFieldMaxOpenEndWidthD, ""));
        assertEquals("The entered value is invalid! Please correct it.", status());
        assertFalse(enter(widget("numericFTFieldRelativeHumidity"), "100.5"));
        assertEquals("The entered value is too high (maximum allowed value is 100.0). Please correct it.", status());
        // Valid values go back last, so the verifier lets the focus go and later tests find the
        // defaults.
        assertTrue(enter(widget("numericFTFieldRelativeHumidity"), "50.0"));
        assertTrue(enter(Main.numericFTFieldMaxOpenEndWidthD, "0.169"));
    }

    @Test
    public void dependentWidgetsFollowTheirInputs() throws Exception {
        // Once the focus leaves, the maximum open-end width of D is copied into the C field.
        assertTrue(enter(Main.numericFTFieldMaxOpenEndWidthD, "0.175"));
        assertEquals(0.175, value(Main.numericFTFieldMaxOpenEndWidthC), 0);
        // A minimum of 0.180, above the maximum of 0.175, raises the maximum with it.
        assertTrue(enter(Main.numericFTFieldMinOpenEndWidthD, "0.180"));
        assertEquals(0.180, value(Main.numericFTFieldMaxOpenEndWidthD), 0);
        // The minimum goes back first, so the maximum can return to 0.169 without lying under a
        // minimum of 0.180.
        assertTrue(enter(Main.numericFTFieldMinOpenEndWidthD, "0.169"));
        assertTrue(enter(Main.numericFTFieldMaxOpenEndWidthD, "0.169"));

        // Choosing Conical opens a warning about experimental support, which must be answered
        // before the widgets can be checked.
        select(widget("ivaComboBoxOrificeType"), "Conical");
        answer("experimental", "I understand (keep reminding me)");
        assertTrue(Main.numericFTFieldAngle.isVisible() && Main.numericFTFieldConeLength.isVisible());
        assertFalse(Main.numericFTFieldOpenEndExsertion.isVisible());
        select(widget("ivaComboBoxOrificeType"), "Exserted");
        assertTrue(Main.numericFTFieldOpenEndExsertion.isVisible());

        // Index 1 is water, as the warning answered next shows.
        onEdt(() -> { Main.ivaComboBoxFluid.setSelectedIndex(1); return null; });
        answer("support of water is experimental", "I understand (keep reminding me)");
        Fluid water = (Fluid) Main.ivaComboBoxFluid.getSelectedItem();
        // The renderer is asked directly for the cell of the Fluid object and must show the
        // fluid's name.
        JLabel shown = onEdt(() -> (JLabel) Main.ivaComboBoxFluid.getRenderer().getListCellRendererComponent(new JList<>(), water, 1, false, false));
        assertEquals("Water", shown.getText());
        assertFalse(GuiTestSupport.<NumericFTField>widget("numericFTFieldRelativeHumidity").isVisible());
        assertFalse(GuiTestSupport.<JCheckBox>widget("ftCheckBoxAssumeIncompressibility").isEnabled());
        // The degree-of-relaxation slider is enabled exactly when the fluid recommends relaxation,
        // so the check holds either way water is set.
        assertEquals(water.isRelaxationRecommended(), GuiTestSupport.<IVAwareSlider>widget("jSliderDegreeOfRelaxation").isEnabled());
        JCheckBox relaxed = widget("ftCheckBoxRelaxedAlgorithm");
        click(relaxed);
        // click runs later on the event thread, so the test waits for the box to flip before it
        // reads the slider.
        waitFor(() -> relaxed.isSelected() != water.isRelaxationRecommended(), 10);
        assertEquals(!water.isRelaxationRecommended(), GuiTestSupport.<IVAwareSlider>widget("jSliderDegreeOfRelaxation").isEnabled());
        // Back to the first fluid, air, whose relative humidity field shows again.
        onEdt(() -> { Main.ivaComboBoxFluid.setSelectedIndex(0); return null; });
        assertTrue(GuiTestSupport.<NumericFTField>widget("numericFTFieldRelativeHumidity").isVisible());
    }

    @Test
    public void browseChoosesTheDestinationFolder() throws Exception {
        File dir = Files.createTempDirectory(home.toPath(), "dest").toFile();
        // Browse opens the folder chooser; chooseFile approves the folder, and the text field then
        // takes its path.
        click(button(Main.mainFrame, "Browse"));
        chooseFile(dir);
        waitFor(() -> dir.getAbsolutePath().equals(Main.jTextFieldDestinationFolder.getText()), 10);
        assertTrue(Main.folderChooser.getFileFilter() instanceof DirectoryFileFilter);
        // The destination goes back to home, which startOpensMainWindowWithDefaults expects.
        onEdt(() -> { Main.jTextFieldDestinationFolder.setText(home.getAbsolutePath()); return null; });
    }

    @Test
    public void exportedInputDataSetIsImportedBack() throws Exception {
        File dir = Files.createTempDirectory(home.toPath(), "ids").toFile();
        click(menuItem("Export input data set"));
        // The chooser gets the name without an extension, and the test then expects the file
        // set.ids.
        chooseFile(new File(dir, "set"));
        File set = new File(dir, "set.ids");
        waitFor(() -> status().equals("Input data set successfully written to disk..."), 10);

        // A value changed after the export shows that the import puts 0.169 back.
        assertTrue(enter(Main.numericFTFieldMaxOpenEndWidthD, "0.180"));
        click(menuItem("Import input data set"));
        chooseFile(set);
        waitFor(() -> status().equals("Input data set successfully imported..."), 10);
        assertEquals(0.169, value(Main.numericFTFieldMaxOpenEndWidthD), 0);

        File corrupt = new File(dir, "corrupt.ids");
        // Plain text that is no data set makes the import fail with a dialog.
        Files.write(corrupt.toPath(), "not a data set".getBytes());
        click(menuItem("Import input data set"));
        chooseFile(corrupt);
        answer("Input data set could not be imported", "OK");

        String xml;
        // The data set is read as gzip-compressed UTF-8 XML text.
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(set))) { xml = new String(in.readAllBytes(), "UTF-8"); }
        File missing = new File(dir, "missing.ids");
        // Drops the DistMinCW element together with its value, so the rewritten set lacks one data
        // node and the import reports that.
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(missing))) { out.write(xml.replaceAll("<DistMinCW>[^<]*</DistMinCW>", "").getBytes("UTF-8")); }
        click(menuItem("Import input data set"));
        chooseFile(missing);
        answer("Input data set could not be imported:\nCorrupt file: missing XML data node.", "OK");
    }
}
