package fennevo;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class Main {

    // Variables:
    /* 
     * All input elements are added to the Vector below
     */
    private static Vector<JComponent> inputComponents = new Vector<>();
    static BackgroundWorker worker = null;
    // Width fields and profile of the "D" collector
    static NumericFTField numericFTFieldMaxOpenEndWidthD;
    static NumericFTField numericFTFieldMinOpenEndWidthD;
    static NumericFTField numericFTFieldMaxClosedEndWidthD;
    static NumericFTField numericFTFieldMinClosedEndWidthD;
    private static IVAwareComboBox ivaComboBoxWidthProfileD;
    // Height fields and profile of the "D" collector
    static NumericFTField numericFTFieldMaxOpenEndHeightD;
    static NumericFTField numericFTFieldMinOpenEndHeightD;
    static NumericFTField numericFTFieldMaxClosedEndHeightD;
    static NumericFTField numericFTFieldMinClosedEndHeightD;
    private static IVAwareComboBox ivaComboBoxHeightProfileD;
    // Roughness of the "D" collector
    static NumericFTField numericFTFieldRoughnessD;
    
    // Width fields and profile of the "C" collector
    static NumericFTField numericFTFieldMaxOpenEndWidthC;
    static NumericFTField numericFTFieldMinOpenEndWidthC;
    static NumericFTField numericFTFieldMaxClosedEndWidthC;
    static NumericFTField numericFTFieldMinClosedEndWidthC;
    private static IVAwareComboBox ivaComboBoxWidthProfileC;
    // Height fields and profile of the "C" collector
    static NumericFTField numericFTFieldMaxOpenEndHeightC;
    static NumericFTField numericFTFieldMinOpenEndHeightC;
    static NumericFTField numericFTFieldMaxClosedEndHeightC;
    static NumericFTField numericFTFieldMinClosedEndHeightC;
    private static IVAwareComboBox ivaComboBoxHeightProfileC;
    // Roughness of the "C" collector
    static NumericFTField numericFTFieldRoughnessC;
    
    static FTCheckBox ftCheckBoxMirroredCollector;
    private static IVAwareComboBox ivaComboBoxArrangement;
    private static IVAwareComboBox ivaComboBoxOrificeType;
    static NumericFTField numericFTFieldOpenEndExsertion;
    static NumericFTField numericFTFieldClosedEndExsertion;
    static NumericFTField numericFTFieldAngle;
    static NumericFTField numericFTFieldConeLength;
    static NumericFTField numericFTFieldRadius;
    private static NumericFTField numericFTFieldTubeRoughness;
    static IVAwareComboBox ivaComboBoxFluid;
    private static FTCheckBox ftCheckBoxAssumeIncompressibility;
    private static NumericFTField numericFTFieldRelativeHumidity;
    private static NumericFTField numericFTFieldInletPressure;
    static NumericFTField numericFTFieldInletTemperature;
    static NumericFTField numericFTFieldHeatFluxDensity;
    private static NumericFTField numericFTFieldMassFlowRate;
    private static IVAwareComboBox ivaComboBoxTarget;
    private static NumericFTField numericFTFieldIterationLimit;
    private static NumericFTField numericFTFieldNumericalTolerance;
    private static NumericFTField numericFTFieldStep;
    private static FTCheckBox ftCheckBoxRelaxedAlgorithm;
    private static IVAwareSlider jSliderDegreeOfRelaxation;
    private static FTCheckBox ftCheckBoxNaturalManifolds;
    private static FTCheckBox ftCheckBoxFullReport;
    private static FTCheckBox ftCheckBoxDeletePreviousFiles;
    static JTextField jTextFieldDestinationFolder;
    static JProgressBar jProgressBarSB;
    static JButton jButtonCancel;
    static TypedFrame mainFrame;
    
    static NarrowOptionPane optionPaneProcessCancel = null;
    static final Object[] processCancelOptions = {"Yes, cancel it",
                                               "No, I will wait for the results"};
    private static Vector tabOrder;
    private static Vector inputComponentClasses;
    
    private static void runOptimizationProcess(ActionEvent evt) {
        if (canForwardEvent()) {
            // Run optimization process
            // Initial conditions:
            double latDiams[] = {0.0000, 0.0357, 0.0357, 0.0357, 0.0357,
                                         0.0357, 0.0357, 0.0357, 0.0357,
                                         0.0357, 0.0357, 0.0357, 0.0357,
                                         0.0357, 0.0357, 0.0357, 0.0357,
                                         0.0357, 0.0357, 0.0357, 0.0357 };                   
            double lengths[] = {0.135, 0.082, 0.082, 0.082, 0.082,
                                       0.082, 0.082, 0.082, 0.082,
                                       0.082, 0.082, 0.082, 0.082,
                                       0.082, 0.082, 0.082, 0.082,
                                       0.082, 0.082, 0.082, 0.041 };
            int numLatChnls = 20;
            double tubeWallThickness = 0.0032;
            double tubeSpacing = 0.08;
            try {
                // Both arrays hold numLatChnls + 1 entries (21 for 20 channels), so change their
                // lengths together with the count. The fluid is treated as compressible only if it
                // is compressible and incompressibility is not forced. The iteration limit cast
                // drops the fraction, so 12.9 becomes 12. Any exception thrown while reading the
                // inputs lands in the catch below, and then no worker is started.
                InitialData data = new InitialData(
                    // Compressibility of fluid (may be forced to be incompressible)
                    (((Fluid) ivaComboBoxFluid.getSelectedItem()).isCompressible() && !ftCheckBoxAssumeIncompressibility.isSelected()),
                    // Number of lateral channels
                    numLatChnls,
                    // Diameters of lateral channels
                    latDiams,
                    // Lengths of lateral channels
                    lengths,
                    // "D" collector: maximal and minimal open end width
                    numericFTFieldMaxOpenEndWidthD.getInputValue(),
                    numericFTFieldMinOpenEndWidthD.getInputValue(), 
                    // "D" collector: maximal and minimal open end height
                    numericFTFieldMaxOpenEndHeightD.getInputValue(),
                    numericFTFieldMinOpenEndHeightD.getInputValue(), 
                    // "D" collector: maximal and minimal closed end width
                    numericFTFieldMaxClosedEndWidthD.getInputValue(), 
                    numericFTFieldMinClosedEndWidthD.getInputValue(), 
                    // "D" collector: maximal and minimal closed end height
                    numericFTFieldMaxClosedEndHeightD.getInputValue(), 
                    numericFTFieldMinClosedEndHeightD.getInputValue(), 
                    // Height profile type of the "D" collector
                    getProfileType(ivaComboBoxHeightProfileD),
                    // Width profile type of the "D" collector
                    getProfileType(ivaComboBoxWidthProfileD),
                    // "C" collector: maximal and minimal open end width
                    numericFTFieldMaxOpenEndWidthC.getInputValue(),
                    numericFTFieldMinOpenEndWidthC.getInputValue(), 
                    // "C" collector: maximal and minimal open end height
                    numericFTFieldMaxOpenEndHeightC.getInputValue(),
                    numericFTFieldMinOpenEndHeightC.getInputValue(), 
                    // "C" collector: maximal and minimal closed end width
                    numericFTFieldMaxClosedEndWidthC.getInputValue(), 
                    numericFTFieldMinClosedEndWidthC.getInputValue(), 
                    // "C" collector: maximal and minimal closed end height
                    numericFTFieldMaxClosedEndHeightC.getInputValue(), 
                    numericFTFieldMinClosedEndHeightC.getInputValue(), 
                    // Height profile type of the "C" collector
                    getProfileType(ivaComboBoxHeightProfileC),
                    // Width profile type of the "C" collector
                    getProfileType(ivaComboBoxWidthProfileC),
                    // Arrangement of channels and collectors
                    getArrangement(),
                    // Fluid mass flow rate
                    numericFTFieldMassFlowRate.getInputValue(),
                    // Inlet pressure
                    numericFTFieldInletPressure.getInputValue(),
                    // Inlet temperature
                    numericFTFieldInletTemperature.getInputValue(),
                    // Heat flux density
                    numericFTFieldHeatFluxDensity.getInputValue(),
                    // Fluid
                    (Fluid) ivaComboBoxFluid.getSelectedItem(),
                    // Fluid relative humidity
                    numericFTFieldRelativeHumidity.getInputValue(),
                    // Roughness of the "D" collector
                    numericFTFieldRoughnessD.getInputValue(),
                    // Roughness of the "C" collector
                    numericFTFieldRoughnessC.getInputValue(),
                    // Tube roughness
                    numericFTFieldTubeRoughness.getInputValue(),
                    // Orifice type
                    getOrificeType(),
                    // Open end exsertion of orifice
                    numericFTFieldOpenEndExsertion.getInputValue(),
                    // Closed end exsertion of orifice
                    numericFTFieldClosedEndExsertion.getInputValue(),
                    // Radius of orifice edge
                    numericFTFieldRadius.getInputValue(),
                    // Angle of orifice
                    numericFTFieldAngle.getInputValue(),
                    // Cone length of orifice
                    numericFTFieldConeLength.getInputValue(),
                    // Wall thickness of tubes
                    tubeWallThickness,
                    // Tube spacing
                    tubeSpacing, 
                    // Destination folder
                    jTextFieldDestinationFolder.getText(),
                    ftCheckBoxMirroredCollector.isSelected(),
                    ftCheckBoxNaturalManifolds.isSelected(),
                    ftCheckBoxFullReport.isSelected(),
                        // Iteration limit
                    (int) numericFTFieldIterationLimit.getInputValue(),
                    numericFTFieldNumericalTolerance.getInputValue(),
                    ftCheckBoxRelaxedAlgorithm.isSelected(),
                        // Degree of relaxation
                    jSliderDegreeOfRelaxation.getValue(),
                        // Step
                    numericFTFieldStep.getInputValue(),
                    ftCheckBoxDeletePreviousFiles.isSelected(),
                    // Target
                    getTarget());
                // A new worker is created on every run and replaces the reference to the previous
                // one.
                worker = new BackgroundWorker(data);
                // Add listeners:
                worker.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Only "progress" events are handled here. SwingWorker reports progress in
                        // the range 0..100 and notifies its listeners on the event dispatch
                        // thread, so the bar can be updated directly.
                        if (evt.getPropertyName().equals("progress")) {
                            jProgressBarSB.setValue((Integer) evt.getNewValue());
                        }
                    }
                });
                // Run computation
                jButtonCancel.setVisible(true);
                worker.execute();
            } catch (Exception ex) {
                hideInfo();
                showMessageBox("An error occurred during evaluation:\n" + 
                                ex.getMessage(), "U-tube exchanger module",
                            JOptionPane.ERROR_MESSAGE, mainFrame);            
            }
        }
    }

    private static void cancelOptimizationProcess() {
        if (worker != null && askIfOptProcessShouldBeCancelled()) {
            // cancel(true) also interrupts the background thread if it is running.
            worker.cancel(true);
        }
    }

    private static void addPanelComponentsToFTP(final JPanel panel) {
        Component[] components = panel.getComponents();
        Class componentClass;
        for (int i = 0; i < components.length; i++) {
            componentClass = components[i].getClass();
            // Vector.contains compares Class objects by equals, so only exact class matches count
            // and subclasses are skipped. Only the direct children of the panel are checked, not
            // components inside nested containers.
            if (inputComponentClasses.contains(componentClass)) {
                tabOrder.add(components[i]);
            }
        }
    }

    private static int getProfileType(IVAwareComboBox cb) 
            throws Exception {
        int pType = 0;
        int selectedIdx = cb.getSelectedIndex();
        
        // The combo box order is not the order of the codes: index 0 maps to 1, index 1 to 2 and
        // index 2 to 0. Any other index, including -1 when nothing is selected, also gives 0.
        switch (selectedIdx) {
            case 0:
                pType = 1;
                break;
            case 1:
                pType = 2;
                break;
            case 2:
                pType = 0;
                break;
            default:
                break;
        }
        return pType;
    }
    
    private static int getArrangement() throws Exception {
        int arrangement = 0;
        int selectedIdx = ivaComboBoxArrangement.getSelectedIndex();
        
        // Index 0 or 1 maps to the same code; any other index, including -1, gives 0.
        switch (selectedIdx) {
            case 0:
                arrangement = 0;
                break;
            case 1:
                arrangement = 1;
                break;
            default:
                break;
        }
        return arrangement;
    }

    private static int getOrificeType() throws Exception {
        int oType = 0;
        int selectedIdx = ivaComboBoxOrificeType.getSelectedIndex();

        // Indices 0..2 map to the same codes; any other index, including -1, gives 0.
        switch (selectedIdx) {
            case 0:
                oType = 0;
                break;
            case 1:
                oType = 1;
                break;
            case 2:
                oType = 2;
                break;
            default:
                break;
        }
        return oType;
    }

    private static int getTarget() throws Exception {
        int type = 0;
        int selectedIdx = ivaComboBoxTarget.getSelectedIndex();
        
        // Index 0 or 1 maps to the same code; any other index, including -1, gives 0.
        switch (selectedIdx) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            default:
                break;
        }
        return type;
    }
    
    private static void addComponent(JComponent where,
                                    JComponent what,
                                    int gridX, int gridY,
                                    int spanX, int spanY,
                                    double weightX, double weightY,
                                    int fixedWidth, int fixedHeight,
                                    Insets insets,
                                    int fill,
                                    int anchor) throws Exception {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridX;
        c.gridy = gridY;
        c.gridwidth = spanX;
        c.gridheight = spanY;
        c.anchor = anchor;
        c.weightx = weightX;
        c.weighty = weightY;        
        c.insets = insets;
        c.fill = fill;
        Dimension dim = what.getPreferredSize();
        // -1 keeps the component's preferred width; any other value overrides it. The height is
        // handled the same way below.
        if (fixedWidth != -1) {
            dim.width = fixedWidth;
        }
        if (fixedHeight != -1) {
            dim.height = fixedHeight;
        }
        if (!what.equals(jButtonCancel)) {
            // Register input components (the cancel button is not one of them)
            Class componentClass = what.getClass();
            // The check is by exact class, as in addPanelComponentsToFTP; a subclass of a
            // registered class is not collected.
            if (inputComponentClasses.contains(componentClass)) {
                inputComponents.add(what);
            }
        }
        // Preferred, minimum and maximum are set to the same size, so GridBagLayout cannot shrink
        // the component below that size when space runs short.
        what.setPreferredSize(dim);
        what.setMinimumSize(dim);
        what.setMaximumSize(dim);
        where.add(what, c);
    }
    
    // Exception handlings' procedures:
    
    static void reportFatalErrorAndExit(Exception e, String customErrMessage) {
        boolean consoleErrMsg = false;
        boolean exit = true;
        String message = "FATAL ERROR HAS OCCURRED:\n";

        // A non-empty custom message replaces the exception's own message; null or "" falls back
        // to e.getMessage().
        if (customErrMessage != null && customErrMessage.length() > 0) {
            message += customErrMessage + "\n";
        } else {
            message += e.getMessage() + "\n";
        }

        // Write the stack trace to a file
        String stPath = System.getProperty("user.home") + File.separator + "utem_err.log";
        FileWriter stWriter = null;
        PrintWriter pWriter = null;
        try {
            // FileWriter without the append flag truncates, so each fatal error overwrites the
            // previous log.
            stWriter = new FileWriter(stPath);
            pWriter = new PrintWriter(stWriter);
            e.printStackTrace(pWriter);
            // The path is mentioned only if the stack trace was actually written.
            message += "(Stack trace has been written to " + stPath + ".)\n";
        } catch (Exception eA) {
            // Not vital: the message is shown without the stack trace path
        } finally {
            try {
                if (pWriter != null) {
                    // Closing the PrintWriter also closes the FileWriter it wraps.
                    pWriter.close();
                }
            } catch (Exception eB) {
            }
        }

        if (mainFrame != null) { // Show message box
            try {
                // Show narrow options' pane with "Exit" as the default option
                Object[] fatalErrorOptions = {"Ignore", "Exit"};
                NarrowOptionPane optionPane = new NarrowOptionPane();
                optionPane.setOptionType(JOptionPane.YES_NO_OPTION);
                optionPane.setOptions(fatalErrorOptions);
                // "Exit" is the default button.
                optionPane.setInitialValue(fatalErrorOptions[1]);
                optionPane.setMessageType(JOptionPane.ERROR_MESSAGE);
                optionPane.setMessage(message
                        + "\nWould you like to ignore "
                        + "the error or exit the application (recommended)?\n");
                JDialog dialog = optionPane.createDialog(mainFrame, "U-tube exchanger module");
                dialog.setVisible(true);

                // Check if user chose to ignore the error
                Object answer = optionPane.getValue();
                // Only an explicit "Ignore" keeps the application running. Closing the dialog or
                // any other answer leaves exit set.
                if (answer != null && answer.equals(fatalErrorOptions[0])) {
                    exit = false;
                }
            } catch (Exception ex) {
                // The dialog could not be shown, so the message goes to the console instead.
                consoleErrMsg = true; // Unexpected error
            }
        } else {
            // No main frame to show the message in
            consoleErrMsg = true;
        }

        if (exit) {
            disposeOfAllFrames();
            // The console message is printed only when the user has not already seen the dialog.
            if (consoleErrMsg) {
                System.err.println(message + "\nExiting...");
            }
            // Status 1 marks an abnormal exit, unlike the 0 used by exitApplicationIfPossible.
            System.exit(1);
        }
    }

    /* Disposes of all TypedFrame - derived frames */
    private static void disposeOfAllFrames() {
        Frame[] frames = JFrame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            try {
                // Try to dispose of the frame as if it is instance of TypedFrame
                TypedFrame frame = (TypedFrame) frames[i];
                if (frame.getFrameType() != 0) {
                    frame.hideAndDispose();
                }
            } catch (Exception e) {
                // Not the TypedFrame
            }
        }
        // The main frame is disposed separately, after the loop.
        mainFrame.dispose();
    }
    
    private static boolean askIfOptProcessShouldBeCancelled() {
        boolean cancel = false;
        
        optionPaneProcessCancel = new NarrowOptionPane();
        optionPaneProcessCancel.setOptionType(JOptionPane.YES_NO_OPTION);
        optionPaneProcessCancel.setOptions(processCancelOptions);
        // "No" is the default, so pressing Enter keeps the process running.
        optionPaneProcessCancel.setInitialValue(processCancelOptions[1]);
        optionPaneProcessCancel.setMessageType(JOptionPane.WARNING_MESSAGE);
        optionPaneProcessCancel.setMessage(
                "Optimization process is running at the moment. "
                + "Are you sure you want to cancel it?");
        JDialog dialog = optionPaneProcessCancel.createDialog(
                Main.mainFrame, "U-tube exchanger module");
        // The dialog is modal; the method continues only after the user answers or closes it.
        dialog.setVisible(true);
        
        // Check if the process is to be canceled:
        Object answer = optionPaneProcessCancel.getValue();
        // Only the first option cancels the process. Closing the dialog counts as a refusal.
        if (answer != null && answer.equals(processCancelOptions[0])) {
            cancel = true;
        }
        optionPaneProcessCancel = null; // Container is not needed anymore
        
        return cancel;
    }
    
    private static void exitApplicationIfPossible() {
        boolean exit = true;

        // The user is asked only while a worker exists and has not finished; otherwise the
        // application exits without asking.
        if (worker != null && !worker.isDone()) {
            if (askIfOptProcessShouldBeCancelled()) {
                // The process is cancelled first, then the application exits below.
                worker.cancel(true);
            } else {
                // Do no exit
                exit = false;
            }
        }

        if (exit) {
            worker = null;
            disposeOfAllFrames();
            System.exit(0);
        }
    }
    
    /*
     * Extracts the extension of a file (in lower case).
     * Returns an empty string if a file has no extension at all
     */
    static String getFileExtension(File f) {
        String ext = "";
        String str = f.getName();
        int idx = str.lastIndexOf(".");

        // idx > 0 returns "" for names that start with their only dot, such as ".profile". The
        // upper bound returns "" for a trailing dot, as in "file.". For "archive.tar.gz" only the
        // last part, "gz", is returned.
        if (idx > 0 && idx < str.length() - 1) {
            ext = str.substring(idx + 1).toLowerCase();
        }
        
        return ext;
    }
    
    /*
     * Shows the modal dialog window with the custom buttons specified in the options' array
     * (default "Yes"/"No" buttons unless exactly two options are given).
     * Returns the chosen option, or null if the dialog was closed without a choice.
     */
    static Object showYesNoDialog(Component parent, Object[] options,
                            String title, String message, int msgType) {
        // Any array whose length is not exactly two is replaced by the default Yes/No pair,
        // because the second element is used as the default below.
        if (options.length != 2) {
            options = new Object[] {"  Yes  ", "  No  "};
        }
        
        NarrowOptionPane optionPane = new NarrowOptionPane(60);
        optionPane.setOptionType(JOptionPane.YES_NO_OPTION);
        optionPane.setOptions(options);
        // The second option is the default button.
        optionPane.setInitialValue(options[1]);
        optionPane.setMessageType(msgType);
        optionPane.setMessage(message);
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setVisible(true);
        
        // Return what was clicked
        return optionPane.getValue();
    }
    
    
    /** 
     * Receives a URL-encoded String as a parameter and converts it
     * into a UTF-16 Java String.
     * @param s An encoded URL String.
     * @return UTF-16 String decoded from the given URL-encoded String. 
     */
    private static String unescape(String s) 
            throws Exception {
        StringBuilder sb = new StringBuilder();
        int l = s.length();
        int ch = -1;
        int b, sumb = 0;
        // more starts at -1, so a continuation byte that arrives without a lead byte drops it to
        // -2 or lower, never reaches 0 and appends nothing; each new lead byte resets it to its
        // own count.
        for (int i = 0, more = -1; i < l; i++) {
            /* Get next byte b from URL segment s */
            switch (ch = s.charAt(i)) {
                case '%':
                    ch = s.charAt(++i); // Throws StringIndexOutOfBoundsException if out of bounds error occurs
                    // Turns one hex digit into its 4-bit value, either case: '7' gives 7, 'c' or
                    // 'C' gives 12. The & 0xF keeps the result within 0..15 whatever the
                    // character.
                    int hb = (Character.isDigit((char) ch) ? ch - '0'
                            : 10 + Character.toLowerCase((char) ch) - 'a') & 0xF;
                    ch = s.charAt(++i); // Throws StringIndexOutOfBoundsException if out of bounds error occurs
                    int lb = (Character.isDigit((char) ch) ? ch - '0'
                            : 10 + Character.toLowerCase((char) ch) - 'a') & 0xF;
                    // Two hex digits make one byte, high digit first: "%3F" gives (3 << 4) | 15 =
                    // 0x3F.
                    b = (hb << 4) | lb;
                    break;
                case '+':
                    // A '+' decodes to a space, as in form-encoded text; a literal plus arrives as
                    // "%2B".
                    b = ' ';
                    break;
                default:
                    // Any other character passes through unchanged and is then handled like a
                    // single byte.
                    b = ch;
            }
            /* Decode byte b as UTF-8, sb receives decoded UTF-16 string */
            if ((b & 0xc0) == 0x80) { // 10xxxxxx (continuation byte)
                // Each continuation byte shifts in six more bits. For "%C3%A9", 0xC3 leaves sumb =
                // 0x03 and more = 1, then 0xA9 gives (0x03 << 6) | 0x29 = 0xE9, which is appended
                // as one char.
                sumb = (sumb << 6) | (b & 0x3f); // Add 6 bits to sumb
                // The char is appended only when the last expected continuation byte arrives; any
                // extra continuation bytes after that are ignored.
                if (--more == 0) {
                    sb.append((char) sumb); // Add char to sb
                }
            } else if ((b & 0x80) == 0x00) { // 0xxxxxxx (yields 7 bits)
                sb.append((char) b); // Store as-is
            } else if ((b & 0xe0) == 0xc0) { // 110xxxxx (yields 5 bits)
                sumb = b & 0x1f;
                more = 1; // Expect 1 more byte
            } else if ((b & 0xf0) == 0xe0) { // 1110xxxx (yields 4 bits)
                sumb = b & 0x0f;
                more = 2; // Expect 2 more bytes
            } else if ((b & 0xf8) == 0xf0) { // 11110xxx (yields 3 bits)
                sumb = b & 0x07;
                more = 3; // Expect 3 more bytes
            } else if ((b & 0xfc) == 0xf8) { // 111110xx (yields 2 bits)
                sumb = b & 0x03;
                more = 4; // Expect 4 more bytes
            } else { // 1111110x (yields 1 bit)
                sumb = b & 0x01;
                more = 5; // Expect 5 more bytes
            }
            /* We don't test if the UTF-8 encoding is well-formed */
        }
        return sb.toString();
    }

}
