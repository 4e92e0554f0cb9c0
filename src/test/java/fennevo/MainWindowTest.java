package fennevo;

import static fennevo.GuiTestSupport.*;
import static org.junit.Assert.*;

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
}
