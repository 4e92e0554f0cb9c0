package fennevo;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class Main {

    static final String APPLICATION_VERSION = "1.0";
    static final String OPERATING_SYSTEM = System.getProperty("os.name");
    static final String MAIN_FRAME_TITLE = "U-tube exchanger module";
    
    /**
     * These booleans name the flag arguments so calls read clearly, for example showInfo(text,
     * HIGHLIGHTED_MESSAGE, TEMPORARY_MESSAGE).
     */
    static final boolean PERMANENT_MESSAGE = true;
    static final boolean TEMPORARY_MESSAGE = false;
    static final boolean HIGHLIGHTED_MESSAGE = true;
    static final boolean PLAIN_MESSAGE = false;
    static final boolean ENABLE = true;
    static final boolean DISABLE = false;
    
    /** index of the open end */
    private static final int OPEN_END = 0;
    /** index of the closed end */
    private static final int CLOSED_END = 1;
    
    private static boolean suppressExperimentalFeatureNotifications = false;
    static boolean ignoreUnsatisfiedConditions = false;
    static boolean ignoreLargeFlowRate = false;
    /** max width of the headers with guaranteed result */
    private static final double MAX_WIDTH_WITH_GUARANTEED_RESULT = 0.185;
    /** max height of the headers with guaranteed result */
    private static final double MAX_HEIGHT_WITH_GUARANTEED_RESULT = 0.5;
    
    /**
     * input fields that must be disabled during fluid exchange analysis
     */
    private static Vector<JComponent> inputComponents = new Vector<JComponent>();
    /**
     * used to temporarily store the input fields that must not be disabled
     */
    private static Vector<JComponent> disabledComponents = new Vector<JComponent>();

    /**
     * All number formats and separator characters come from this locale, so displayed values do
     * not follow the system locale. DEFAULT_DECIMAL_SEPARATOR keeps the system one for comparison,
     * since the two can differ.
     */
    static final Locale DESIRED_LOCALE = Locale.UK;

    /** last used JPEG quality */
    static int lastUsedJPEGQuality = 85;

    /** format for integers */
    private static NumberFormat  integerFormat = NumberFormat.getNumberInstance(DESIRED_LOCALE);
    /** format for values with one decimal */
    private static NumberFormat  oneDecimalFormat = NumberFormat.getNumberInstance(DESIRED_LOCALE);
    /** format for values with three decimals */
    private static NumberFormat  threeDecimalsFormat = NumberFormat.getNumberInstance(DESIRED_LOCALE);
    /** format for values with six decimals */
    private static NumberFormat  sixDecimalsFormat = NumberFormat.getNumberInstance(DESIRED_LOCALE);
    /** format for values with nine decimals */
    private static NumberFormat  nineDecimalsFormat = NumberFormat.getNumberInstance(DESIRED_LOCALE);

    /** used to identify the decimal separator of the desired locale */
    static final char DECIMAL_SEPARATOR = new DecimalFormatSymbols(DESIRED_LOCALE).getDecimalSeparator();
    /** used to identify the default decimal separator */
    static final char DEFAULT_DECIMAL_SEPARATOR = new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();
    /** used to identify the minus-sign of the desired locale */
    static final char MINUS_SIGN = new DecimalFormatSymbols(DESIRED_LOCALE).getMinusSign();

    /** counts the time in which an informational message is displayed */
    private static Timer timer = new Timer(10000, new ActionListener() {

       // Fires 10000 ms after start. The timer repeats by default, but hideInfo stops it on the
       // first firing.
       public void actionPerformed(ActionEvent evt) {
         hideInfo();
       }
    });

    static BackgroundWorker worker = null;

    private static Vector<Fluid> fluids = new Vector<Fluid>();

    private static Vector<String> orificeTypes = new Vector<String>();

    private static Vector<String> profiles = new Vector<String>();

    private static Vector<String> arrangements = new Vector<String>();

    private static Vector<String> targets = new Vector<String>();

    private static boolean importInProgress = false;
    
    private static JPanel mainPanel;
    private static JPanel jPanelGeometry;
    private static JLabel jLabelDistributorA;
    private static JLabel jLabelCollectorA;
    static FTCheckBox ftCheckBoxCollDimsAsDist;
    private static JLabel jLabelOpenEndWidth;
    private static JLabel jLabelMaxOpenEndWidth;
    static NumericFTField numericFTFieldMaxOpenEndWidthD;
    private static JLabel jLabelMinOpenEndWidth;
    static NumericFTField numericFTFieldMinOpenEndWidthD;
    private static JLabel jLabelClosedEndWidth;
    private static JLabel jLabelMaxClosedEndWidth;
    static NumericFTField numericFTFieldMaxClosedEndWidthD;
    private static JLabel jLabelMinClosedEndWidth;
    static NumericFTField numericFTFieldMinClosedEndWidthD;
    private static JLabel jLabelWidthProfile;
    private static IVAwareComboBox ivaComboBoxWidthProfileD;
    private static JLabel jLabelOpenEndHeight;
    private static JLabel jLabelMaxOpenEndHeight;
    static NumericFTField numericFTFieldMaxOpenEndHeightD;
    private static JLabel jLabelMinOpenEndHeight;
    static NumericFTField numericFTFieldMinOpenEndHeightD;
    private static JLabel jLabelClosedEndHeight;
    private static JLabel jLabelMaxClosedEndHeight;
    static NumericFTField numericFTFieldMaxClosedEndHeightD;
    private static JLabel jLabelMinClosedEndHeight;
    static NumericFTField numericFTFieldMinClosedEndHeightD;
    private static JLabel jLabelHeightProfile;
    private static IVAwareComboBox ivaComboBoxHeightProfileD;
    private static JLabel jLabelDCRoughness;
    static NumericFTField numericFTFieldRoughnessD;
    static NumericFTField numericFTFieldMaxOpenEndWidthC;
    static NumericFTField numericFTFieldMinOpenEndWidthC;
    static NumericFTField numericFTFieldMaxClosedEndWidthC;
    static NumericFTField numericFTFieldMinClosedEndWidthC;
    private static IVAwareComboBox ivaComboBoxWidthProfileC;
    static NumericFTField numericFTFieldMaxOpenEndHeightC;
    static NumericFTField numericFTFieldMinOpenEndHeightC;
    static NumericFTField numericFTFieldMaxClosedEndHeightC;
    static NumericFTField numericFTFieldMinClosedEndHeightC;
    private static IVAwareComboBox ivaComboBoxHeightProfileC;
    static NumericFTField numericFTFieldRoughnessC;
    static FTCheckBox ftCheckBoxMirroredCollector;
    private static JLabel jLabelArrangement;
    private static IVAwareComboBox ivaComboBoxArrangement;
    private static JPanel jPanelUTubes;
    private static JLabel jLabelOrificeType;
    private static IVAwareComboBox ivaComboBoxOrificeType;
    private static JLabel jLabelOpenEndExsertion;
    static NumericFTField numericFTFieldOpenEndExsertion;
    private static JLabel jLabelClosedEndExsertion;
    static NumericFTField numericFTFieldClosedEndExsertion;
    private static JLabel jLabelAngle;
    static NumericFTField numericFTFieldAngle;
    private static JLabel jLabelConeLength;
    static NumericFTField numericFTFieldConeLength;
    private static JLabel jLabelRadius;
    static NumericFTField numericFTFieldRadius;
    private static JLabel jLabelTubeRoughness;
    private static NumericFTField numericFTFieldTubeRoughness;
    private static JPanel jPanelFluid;
    static IVAwareComboBox ivaComboBoxFluid;
    private static FTCheckBox ftCheckBoxAssumeIncompressibility;
    private static JLabel jLabelRelativeHumidity;
    private static NumericFTField numericFTFieldRelativeHumidity;
    private static JLabel jLabelInletPressure;
    private static NumericFTField numericFTFieldInletPressure;
    private static JLabel jLabelInletTemperature;
    static NumericFTField numericFTFieldInletTemperature;
    private static JLabel jLabelHeatFluxDensity;
    static NumericFTField numericFTFieldHeatFluxDensity;
    private static JLabel jLabelMassFlowRate;
    private static NumericFTField numericFTFieldMassFlowRate;
    private static JPanel jPanelHeatFlux;
    private static JPanel jPanelGeneral;
    private static JLabel jLabelTarget;
    private static IVAwareComboBox ivaComboBoxTarget;
    private static JLabel jLabelIterationLimit;
    private static NumericFTField numericFTFieldIterationLimit;
    private static JLabel jLabelNumericalTolerance;
    private static NumericFTField numericFTFieldNumericalTolerance;
    private static JLabel jLabelStep;
    private static NumericFTField numericFTFieldStep;
    private static FTCheckBox ftCheckBoxRelaxedAlgorithm;
    private static JLabel jLabelDegreeOfRelaxation;
    private static IVAwareSlider jSliderDegreeOfRelaxation;
    private static JLabel jLabelMinimumDoR;
    private static JLabel jLabelMaximumDoR;
    private static FTCheckBox ftCheckBoxNaturalManifolds;
    private static FTCheckBox ftCheckBoxFullReport;
    private static FTCheckBox ftCheckBoxDeletePreviousFiles;
    private static JLabel jLabelDestinationFolder;
    static JTextField jTextFieldDestinationFolder;
    private static Border defaultJTextFieldBorder;
    private static JButton jButtonBrowse;
    static JFileChooser folderChooser;
    private static JButton jButtonOptimize;
    private static JPanel jPanelStatusBar;
    private static JSeparator jSeparatorSB;
    private static JLabel jLabelSBMessage;
    private static JPanel jPanelSBMessageBg;
    static JProgressBar jProgressBarSB;
    static JButton jButtonCancel;
    static TypedFrame mainFrame;
    static NarrowOptionPane optionPaneProcessCancel = null;
    /**
     * Index 0 confirms cancelling and index 1 keeps waiting, so the order of these labels matters.
     */
    static final Object[] processCancelOptions = { "Yes, cancel it", "No, I will wait for the results" };
    private static JLabel emptyLabelA;
    private static JLabel emptyLabelB;
    private static JMenuBar menuBar;
    private static IVAwareMenu ivaMenuFile;
    private static JMenuItem jMenuItemImport;
    private static JMenuItem jMenuItemExport;
    private static JMenuItem jMenuItemExit;
    private static IVAwareMenu ivaMenuOptimization;
    private static JMenuItem jMenuItemRun;
    private static JMenuItem jMenuItemCancelRunningProcess;
    private static IVAwareMenu ivaMenuHelp;
    private static JMenuItem jMenuItemQuickStartGuide;
    private static JMenuItem jMenuItemAbout;

    private static Vector tabOrder;
    private static Vector inputComponentClasses;
    static final URL APP_ICON_URL  = Main.class.getResource("/icons/appIcon.png");

    private static IDSExportFileChooser expFileChooser;

    private static JFileChooser impFileChooser;

    private static File currentDir;


    public static void main(String[] args) {
        // The window is built on the event dispatch thread, as Swing requires, rather than on the
        // main thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        }
        );
    }

    /**
     * Falls back to the user's home folder when the stored directory no longer exists. The stored
     * value itself is left unchanged.
     */
    static File getCurrentDirectory() {
      if (currentDir.exists()) {
          return currentDir;
      }
      else {
          return new File(System.getProperty("user.home"));
      }
    }

    /**
     * A folder that does not exist is replaced by the user's home folder, so later file choosers
     * open somewhere valid.
     */
    static void setCurrentDirectory(File dir) {
        if (dir.exists()) {
            currentDir = dir;
        }
        else {
            currentDir = new File(System.getProperty("user.home"));
        }
    }

    /**
     * Displays a message in a message box.<br>
     *
     * @param message input message
     * @param msgDialogTitle title of the dialog
     * @param messageType must be one of the defined message type constants
     * @param referenceComponent dialog is bound to this component
     */
    static void showMessageBox(
            Object   message,
            String   msgDialogTitle,
            int      messageType,
            Component referenceComponent) {
        NarrowOptionPane pane = new NarrowOptionPane();
        pane.setMessage(message);
        pane.setMessageType(messageType);

        // Only error and warning messages beep. Information and plain messages open silently.
        if ((messageType == JOptionPane.ERROR_MESSAGE) ||
            (messageType == JOptionPane.WARNING_MESSAGE)) {
          Toolkit toolkit = Toolkit.getDefaultToolkit();
          toolkit.beep();
        }

        JDialog dialog = pane.createDialog(
                    referenceComponent,
                    msgDialogTitle);

        dialog.setVisible(true);
    }

    /**
     * Displays an informational message in the status bar of the main window.
     *
     * @param message input message
     * @param highlight set true to display with highlighted background
     * @param permanent use false to hide the message after 10 seconds
     */
    static void showInfo(String message, boolean highlight, boolean permanent) {
      // Stops any countdown left from an earlier temporary message, so that countdown cannot clear
      // this new text. The timer is restarted below with a full 10 seconds.
      timer.stop(); // stop the timer if running
      jLabelSBMessage.setText("");
      if (highlight) { // selection colours
        jLabelSBMessage.setForeground(
                UIManager.getColor("TextField.selectionForeground"));
        jPanelSBMessageBg.setBackground(
                UIManager.getColor("TextField.selectionBackground"));
      }
      else {  // normal colours
        jLabelSBMessage.setForeground(
                UIManager.getColor("Label.foreground"));
        jPanelSBMessageBg.setBackground(
                UIManager.getColor("Panel.background"));
      }
      jLabelSBMessage.setText(message); // set message

      // A permanent message stays until the next showInfo or hideInfo call.
      if (!permanent) { // start the timer for temporary message
        timer.start();
      }
    }

    static void hideInfo() {
      // Also resets the highlight colours, so the next plain message does not inherit a
      // highlighted background.
      timer.stop(); // stop the timer if running
      jLabelSBMessage.setText("");
      jPanelSBMessageBg.setBackground(UIManager.getColor("Panel.background"));
      jLabelSBMessage.setForeground(UIManager.getColor("Label.foreground"));
    }

    /**
     * Enables or disables the data input components that should not be modified
     * during exchanger design.
     */
    static void changeAccessibilityOfInputComponents(boolean enable) {
        // Relies on the list filled by the last disable call, so a component that was disabled
        // before the analysis stays disabled afterwards. If enabling happens with no earlier
        // disable, the list is empty and every input component is enabled.
        if (enable) { // make sure disabled components stay that way
            for (JComponent c : inputComponents) { // use to loop through vector
                if (!disabledComponents.contains(c)) {
                    c.setEnabled(enable); // enable if it wasn't disabled
                }
            }
        }
        else {  // disable the components that could possibly be automatically
                // modified during exchanger design
            disabledComponents = new Vector<JComponent>();

            for (JComponent c : inputComponents) { // use to loop through vector
                if (c.isEnabled()) {
                    c.setEnabled(enable); // components to be disabled
                }
                else {
                    disabledComponents.add(c); // already disabled
                }
            }
        }

        // Run and Import are enabled only while the inputs are, and Cancel only while they are
        // not. The two states never overlap.
        jMenuItemRun.setEnabled(enable);

        jMenuItemCancelRunningProcess.setEnabled(!enable);

        jMenuItemImport.setEnabled(enable);
    } // end of changeAccessibilityOfInputComponents

    /**
     * Determines whether an event may be forwarded to the focus owner.<br>
     * Forwarding is only necessary if the focus owner is a JComponent with an
     * InputVerifier that has just reported its value to be invalid and focus
     * attempts to move to a component that doesn't require input verification.
     *
     * @return true if event may be forwarded to focusOwner, false otherwise
     */
    static boolean canForwardEvent() {
        // Stays true when there is no focus owner, when it is not a JComponent, or when it has no
        // InputVerifier.
        boolean forward = true;

        KeyboardFocusManager manager =
             KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component focusOwner = manager.getFocusOwner();

        if (focusOwner instanceof JComponent ) {
            InputVerifier verifier =
                ((JComponent)focusOwner).getInputVerifier();

            if (verifier != null ) {
                // The verifier decides whether the invalid value lets focus go. Only when it
                // yields is the edit committed and focus loss simulated.
                forward =
                    verifier.shouldYieldFocus((JComponent)focusOwner);

                if (forward && focusOwner instanceof NumericFTField) {
                  // commit the edited value and update the model, ignoring failures
                  try {
                    ((NumericFTField)focusOwner).commitEdit();
                    ((NumericFTField)focusOwner).setValue(((NumericFTField)focusOwner).getInputValue());
                  }
                  catch (Exception exc){}

                    // inform focusOwner that it lost the focus
                    FocusListener[] listeners =
                        focusOwner.getFocusListeners();

                    for (int i=0; i<listeners.length; i++) {
                        listeners[i].focusLost(
                            new FocusEvent(
                                focusOwner,
                                FocusEvent.FOCUS_LOST,
                                true,
                                focusOwner));
                    }
                } // end of NumericFTField
            } // end of verifier != null
        } // end of instanceof JComponent

        return forward;
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    static ImageIcon getIcon(String filename) {
      // The leading slash resolves the path from the classpath root rather than from this class's
      // package. A missing file yields a null URL and so a null icon.
      java.net.URL imageURL = Main.class.getResource("/icons/"+filename);

      ImageIcon icon = null;
      if (imageURL != null) {
        icon = new ImageIcon(imageURL);
      }
      return icon;
    }

    /**
     * Returns the index of the item found in the combo box.
     *
     * @param item the String to look for
     * @param cBox combo box to search in
     * @return index of the item in the combo box or -1 if not found
     * @throws Exception
     */
    private static int getItemIndex(String item, IVAwareComboBox cBox) throws Exception {

      // Stays -1 when no item matches. With duplicates the loop stops at the first one, so the
      // lowest index is returned.
      int itemIdx = -1; // item index, return if not found

      // loop through ComboBox items
      for (int i = 0; i < cBox.getItemCount(); i++) {
        // check if it's the searched item
        if (cBox.getItemAt(i).equals(item)) {
          // store index
          itemIdx = i;
          // search done, can stop looping
          break;
        }
      }

      return itemIdx;
    } // end of getItemIndex


    /**
     * Throws on the first bound that is broken, so a value above the maximum is reported before
     * the minimum is checked. Values equal to a bound pass.
     */
    private static void performBasicValueCheck(NumericFTField field, double value, String valueName) throws Exception {
      double tmpVal;
      // check if value greater than field's max (NaN means no limit)
      tmpVal = field.getMaxValue();
      // Double.compare orders NaN above every other double, so this is below zero for any real
      // limit and zero when the limit is NaN. For example, a max of 0.5 gives -1 and the check
      // runs, while a NaN max gives 0 and the check is skipped.
      if (Double.compare(tmpVal, Double.NaN) < 0) {
        if (value > tmpVal) {
          throw new Exception("Invalid " + valueName + ".");
        }
      }
      // check if value less than field's min (NaN means no limit)
      tmpVal = field.getMinValue();
      // The same NaN test as for the maximum: a NaN minimum means no lower bound. A real minimum
      // makes any smaller value fail with the same message.
      if (Double.compare(tmpVal, Double.NaN) < 0) {
        if (value < tmpVal) {
          throw new Exception("Invalid " + valueName + ".");
        }
      }
    } // end of performBasicValueCheck


} // end of class
