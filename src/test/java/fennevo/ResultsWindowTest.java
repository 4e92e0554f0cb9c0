/*
 * Checks the window that shows an optimization's results: its tabs, saving the shown graph in each
 * image format, saving all graphs at once, the graph's popup menu and the window menu. Before each
 * test, openResults closes older results windows and runs a fresh optimization. So frame and tabs
 * belong to that test alone, and dir is a new folder for the images it saves.
 */
package fennevo;

import static fennevo.GuiTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResultsWindowTest {

    private ResultsFrame frame;
    private JTabbedPane tabs;
    private File dir;

    @BeforeClass
    public static void start() throws Exception {
        startProgram();
    }

    @Before
    public void openResults() throws Exception {
        // With the older windows gone, results() can only find the window of this run.
        closeResults();
        optimize();
        frame = results();
        tabs = find(frame, JTabbedPane.class, t -> true);
        dir = Files.createTempDirectory(home.toPath(), "graphs").toFile();
    }

    private void showTab(String title) throws Exception {
        // Save displayed graph saves the graph of the selected tab, so the tab is chosen by its
        // title first.
        onEdt(() -> { tabs.setSelectedIndex(tabs.indexOfTab(title)); return null; });
    }

    /** Types the quality into the dialog's spinner and presses Enter there. */
    private static void enterQuality(JDialog d, String quality) throws Exception {
        // The spinner's embedded text field takes the typed quality.
        JTextField field = onEdt(() -> find(d, IntegerSpinner.class, s -> true).getEmbeddedField());
        // The typing and the Enter press run later on the event thread because the dialog is
        // modal. Enter closes the dialog, and the wait then sees it close.
        SwingUtilities.invokeLater(() -> {
            field.setText(quality);
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        waitFor(() -> !d.isShowing(), 10);
    }

    private static void assertImage(File f) throws Exception {
        // The file may appear before writing ends, so once it exists the test waits 200 ms more
        // before decoding it. An unreadable file makes ImageIO.read return null, and the test
        // fails.
        waitFor(f::isFile, 20);
        Thread.sleep(200);
        assertTrue(f + " is no image", ImageIO.read(f).getWidth() > 0);
    }

    @Test
    public void resultsWindowShowsSummaryReportAndGraphs() throws Exception {
        // There are four tabs: the summary, the report, and the two graphs found by title below.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Summary", tabs.getTitleAt(0));
        assertTrue(find((java.awt.Container) tabs.getComponentAt(0), JTextComponent.class, t -> true).getText().contains("Optimization of Heat Exchanger Module"));
        assertTrue(find((java.awt.Container) tabs.getComponentAt(1), JTextComponent.class, t -> true).getText().contains("BEST SOLUTION"));
        assertTrue(tabs.getComponentAt(tabs.indexOfTab("Flow rates")) instanceof GraphPanel);
        assertTrue(tabs.getComponentAt(tabs.indexOfTab("Pressure profiles")) instanceof GraphPanel);
    }

    @Test
    public void displayedGraphIsSavedInEachFormat() throws Exception {
        showTab("Pressure profiles");
        // GIF, BMP and PNG are saved straight after the chooser; JPEG asks for a quality first.
        for (String ext : new String[] {"gif", "bmp", "png"}) {
            click(button(frame.getJMenuBar(), "Save displayed graph"));
            File f = new File(dir, "graph." + ext);
            chooseFile(f);
            assertImage(f);
        }
        click(button(frame.getJMenuBar(), "Save displayed graph"));
        File jpg = new File(dir, "graph.jpg");
        chooseFile(jpg);
        JPEGQualityDialog quality = window(JPEGQualityDialog.class, d -> true);
        // Shift+Tab from the quality field back to its spinner passes the focus on.
        onEdt(() -> { IntegerSpinner s = find(quality, IntegerSpinner.class, x -> true); s.focusGained(new FocusEvent(s, FocusEvent.FOCUS_GAINED, false, s.getEmbeddedField())); return null; });
        // 250 lies above the quality range, and the stored quality is checked below to be 100.
        enterQuality(quality, "250");
        assertImage(jpg);
        assertEquals(100, Main.lastUsedJPEGQuality);
    }

    @Test
    public void allGraphsAreSavedAtOnce() throws Exception {
        click(button(frame.getJMenuBar(), "Save all related graphs"));
        SaveAllGraphsDialog d = window(SaveAllGraphsDialog.class, w -> true);
        onEdt(() -> {
            // The folder field is the text field that is not inside the spinner's number editor.
            find(d, JTextField.class, t -> !(t.getParent() instanceof javax.swing.JSpinner.NumberEditor)).setText(dir.getAbsolutePath());
            // Choosing JPEG makes the quality spinner count, which is entered next.
            find(d, javax.swing.JComboBox.class, c -> true).setSelectedItem("Joint Photographic Experts Group (*.jpg)");
            return null;
        });
        enterQuality(d, "250");
        // Each graph is saved under its tab title and the frame's timestamp.
        assertImage(new File(dir, "Flow rates (" + frame.getTimeStamp() + ").jpg"));
        assertImage(new File(dir, "Pressure profiles (" + frame.getTimeStamp() + ").jpg"));
    }

    @Test
    public void graphPopupSavesTheGraphAndCopiesItsData() throws Exception {
        showTab("Flow rates");
        GraphPanel graph = (GraphPanel) tabs.getSelectedComponent();
        // A right-button press flagged as a popup trigger at (20, 20) opens the graph's popup.
        // Only showing buttons are searched, so the item found belongs to that popup and not to a
        // hidden menu.
        SwingUtilities.invokeLater(() -> graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 20, 1, true, MouseEvent.BUTTON3)));
        AbstractButton copy = onEdt(() -> find(frame, AbstractButton.class, b -> b.isShowing() && "Copy data to clipboard".equals(b.getText())));
        click(copy);
        waitFor(() -> Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor), 10);
        String data = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        // The copied data is expected to have 21 lines.
        assertEquals(21, data.split("\n").length);
        // Clicking an item closed the popup, so it is opened again for Save graph.
        SwingUtilities.invokeLater(() -> graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 20, 1, true, MouseEvent.BUTTON3)));
        click(onEdt(() -> find(frame, AbstractButton.class, b -> b.isShowing() && "Save graph".equals(b.getText()))));
        File f = new File(dir, "popup.png");
        chooseFile(f);
        assertImage(f);
    }

    @Test
    public void windowMenuClosesThisAllButThisAndAllResultsWindows() throws Exception {
        // Each optimize opens one more results window, found as the showing one that is not frame.
        optimize();
        ResultsFrame second = window(ResultsFrame.class, w -> w != frame);
        // Close all but this window, clicked in frame, closes the second window and keeps frame.
        click(button(frame.getJMenuBar(), "Close all but this window"));
        waitFor(() -> !second.isShowing(), 10);
        assertTrue(frame.isShowing());
        optimize();
        ResultsFrame third = window(ResultsFrame.class, w -> w != frame);
        click(button(third.getJMenuBar(), "Close this window"));
        waitFor(() -> !third.isShowing(), 10);
        assertTrue(frame.isShowing());
        optimize();
        window(ResultsFrame.class, w -> w != frame);
        // Close all windows closes every results window but leaves the main window showing.
        click(button(frame.getJMenuBar(), "Close all windows"));
        waitFor(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof ResultsFrame && w.isShowing()) return false; return true; }, 10);
        assertTrue(Main.mainFrame.isShowing());
    }
}
