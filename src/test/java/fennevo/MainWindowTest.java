package fennevo;

import static fennevo.GuiTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest {

    @BeforeClass
    public static void start() throws Exception {
        startProgram();
    }

    @Test
    public void startOpensMainWindowWithDefaults() throws Exception {
        assertEquals("U-tube exchanger module", Main.mainFrame.getTitle());
        assertEquals(0.169, Main.numericFTFieldMaxOpenEndWidthD.getInputValue(), 0);
        assertEquals(30.0, Main.numericFTFieldInletTemperature.getInputValue(), 0);
        assertEquals("Air", ((Fluid) Main.ivaComboBoxFluid.getSelectedItem()).getName());
        assertTrue(Main.ftCheckBoxMirroredCollector.isSelected());
        assertEquals(home.getAbsolutePath(), Main.jTextFieldDestinationFolder.getText());
    }

    @Test
    public void aboutBoxOpensWithItsImage() throws Exception {
        click(menuItem("About"));
        AboutBox about = window(AboutBox.class, w -> true);
        assertEquals("About U-tube exchanger module", about.getTitle());
        assertNotNull(find(about, JLabel.class, l -> l.getIcon() != null));
        click(button(about, "Close"));
        waitFor(() -> !about.isShowing(), 10);
    }

    @Test
    public void quickStartGuideLiesBesideTheClassRoot() throws Exception {
        File classRoot = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File guide = new File(classRoot.getParentFile(), "help" + File.separator + "index.htm");
        assertTrue(guide + " is missing", guide.isFile());
    }
}
