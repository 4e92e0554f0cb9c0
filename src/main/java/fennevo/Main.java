/*
 * Builds and runs the window of a U-tube exchanger design tool, keeping all of its state in static
 * fields. createAndShowGUI, queued on the event dispatch thread by main, creates every widget and
 * listener and must run first, because the other methods read what it assigns. Focus listeners
 * keep minimum/maximum pairs, the collector's copies of distributor values and the orifice limits
 * consistent. The File menu saves and restores all inputs as gzip-compressed XML, checking the
 * values before any control changes. Run copies the fields into InitialData for a
 * BackgroundWorker, and experimental-feature warnings reach the frame's processEvent as queued
 * events.
 */
package fennevo;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Holds only static members. main is the entry point, and everything else is reached from the
 * widgets and listeners that createAndShowGUI sets up on the event dispatch thread.
 */
public class Main {

    /**
     * Export writes this text into the Creator/Version element. Import compares it with the file's
     * version using equals, so any other text, even one differing only by case or a trailing
     * space, triggers the version-mismatch confirmation before the data is read.
     */
    static final String APPLICATION_VERSION = "1.0";
    static final String OPERATING_SYSTEM = System.getProperty("os.name");
    /**
     * Used only as the frame title. Export writes, and import compares against, a separate literal
     * with the same text, so renaming the window does not change the file format, and editing the
     * literal would make older files look foreign.
     */
    static final String MAIN_FRAME_TITLE = "U-tube exchanger module";
    
    /**
     * These four booleans give names to the second and third arguments of showInfo.
     * HIGHLIGHTED_MESSAGE/PLAIN_MESSAGE choose the colours, and
     * PERMANENT_MESSAGE/TEMPORARY_MESSAGE decide whether the ten-second timer starts.
     * PERMANENT_MESSAGE and HIGHLIGHTED_MESSAGE are both true, so swapping the two arguments still
     * compiles and only changes behaviour.
     */
    static final boolean PERMANENT_MESSAGE = true;
    static final boolean TEMPORARY_MESSAGE = false;
    static final boolean HIGHLIGHTED_MESSAGE = true;
    static final boolean PLAIN_MESSAGE = false;
    /**
     * Readable names for the single argument of changeAccessibilityOfInputComponents: DISABLE
     * before a run, ENABLE after it.
     */
    static final boolean ENABLE = true;
    static final boolean DISABLE = false;
    
    /** index of the open end */
    private static final int OPEN_END = 0;
    /** index of the closed end */
    private static final int CLOSED_END = 1;
    
    /**
     * Only the experimental-feature dialog in the frame's processEvent sets this, when the user
     * picks the do-not-remind option. No code in this class clears it, so from then on
     * notifyAboutExperimentalFeature posts nothing for the rest of the session, including the
     * combined notice after an import.
     */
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
     * createAndShowGUI makes this the JVM default locale, but the number formats and separator
     * constants are built from it while the class loads, which is earlier.
     * DEFAULT_DECIMAL_SEPARATOR is therefore taken from whatever system default was in effect
     * before that switch, not from this locale.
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

       // Runs on the event dispatch thread ten seconds after showInfo started the timer for a
       // temporary message. A Swing Timer repeats unless told otherwise, but hideInfo stops it as
       // its first step, so it fires once per temporary message.
       public void actionPerformed(ActionEvent evt) {
         hideInfo();
       }
    });

    /**
     * Null until the first run. runOptimizationProcess replaces it with a new worker on each run;
     * cancelOptimizationProcess and exitApplicationIfPossible read it to decide whether there is
     * something to cancel, and exitApplicationIfPossible clears it just before the JVM exits.
     */
    static BackgroundWorker worker = null;

    /**
     * Filled in createAndShowGUI with Air at index 0 and Water at index 1. The fluid combo box is
     * built from this list, and checkFluidForEFs reads it by the combo box's index, so the two
     * orders must stay the same.
     */
    private static Vector<Fluid> fluids = new Vector<Fluid>();

    /**
     * The indices 0, 1 and 2 (bellmouth, conical, exserted) are hard-coded in
     * modifyGUIForOrificeType and getOrificeType. Reordering the strings added in createAndShowGUI
     * would therefore change which controls appear and which InitialData constant is sent, while
     * export and import, which store the text, would be unaffected.
     */
    private static Vector<String> orificeTypes = new Vector<String>();

    /**
     * One list backs all four profile combo boxes. getProfileType maps its indices 0, 1 and 2 to
     * the circular, Idelchik and linear constants, and checkManifoldProfileTypeForEFs reads names
     * from it by index. Export and import store the item text, so renaming an entry makes files
     * saved with the old name fail to import.
     */
    private static Vector<String> profiles = new Vector<String>();

    /**
     * Index 0 is the 'U' text and index 1 the 'Z' text. getArrangement maps by index, while
     * checkModuleArrangementForEFs compares against the full 'Z' string, so editing that text
     * would also change which arrangement counts as experimental.
     */
    private static Vector<String> arrangements = new Vector<String>();

    /**
     * Index 0 is minimum non-uniformity and index 1 minimum pressure drop, as mapped by getTarget;
     * import finds the target by its exact text.
     */
    private static Vector<String> targets = new Vector<String>();

    /**
     * True only while the import handler assigns values to the controls. The profile, arrangement,
     * orifice and fluid listeners pass it as their silentCheck flag, so the many assignments do
     * not each post a warning, and the import emits one combined notification at the end instead.
     */
    private static boolean importInProgress = false;
    
    private static JPanel mainPanel;
    private static JPanel jPanelGeometry;
    private static JLabel jLabelDistributorA;
    private static JLabel jLabelCollectorA;
    /**
     * Links the collector column to the distributor column. While it is selected, the distributor
     * focus and combo listeners copy their values into the matching collector controls, and those
     * collector controls are disabled; clearing it enables them after copying the distributor
     * values once.
     */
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
    /**
     * Fields ending in C form the collector column (grid x 2) and mirror the D fields of the
     * distributor column (grid x 1) with the same limits and formats.
     */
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
    /**
     * Captured right after the destination field is created, so the input verifier can put the
     * original border back after it has shown a red error border.
     */
    private static Border defaultJTextFieldBorder;
    private static JButton jButtonBrowse;
    /**
     * Created once in createAndShowGUI and reused by the Browse button. Unlike the import and
     * export choosers, it is not reset to the shared current directory before each use, so it
     * starts wherever it was last left.
     */
    static JFileChooser folderChooser;
    private static JButton jButtonOptimize;
    private static JPanel jPanelStatusBar;
    private static JSeparator jSeparatorSB;
    private static JLabel jLabelSBMessage;
    private static JPanel jPanelSBMessageBg;
    /**
     * Range 0 to 100; the worker's progress listener copies each new progress value into it. It is
     * created hidden.
     */
    static JProgressBar jProgressBarSB;
    /**
     * Created hidden; runOptimizationProcess makes it visible before starting the worker.
     * addComponent leaves it out of inputComponents, so disabling the inputs for a run keeps this
     * button usable.
     */
    static JButton jButtonCancel;
    /**
     * Null until the end of createAndShowGUI. reportFatalErrorAndExit and disposeOfAllFrames test
     * for null because a failure while building the GUI happens before the frame exists.
     */
    static TypedFrame mainFrame;
    /**
     * Holds the cancel-confirmation pane only while its dialog is open;
     * askIfOptProcessShouldBeCancelled sets it before showing the dialog and clears it afterwards.
     */
    static NarrowOptionPane optionPaneProcessCancel = null;
    /**
     * Index 0 confirms cancellation; index 1 declines and is the preselected option.
     * askIfOptProcessShouldBeCancelled compares the dialog's answer with index 0.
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

    /**
     * Filled by addPanelComponentsToFTP in the order the panels are registered and handed to
     * CustomFocusTraversalPolicy, so the order of its entries is the Tab order of the window.
     */
    private static Vector tabOrder;
    /**
     * Exact classes whose instances count as input components. addComponent and
     * addPanelComponentsToFTP both compare getClass() with contains, so an instance of a subclass
     * of one of these classes is not matched, and JLabel is deliberately absent.
     */
    private static Vector inputComponentClasses;
    /**
     * Null when the icon resource is missing from the class path; the frame icon is set only when
     * it is not null.
     */
    static final URL APP_ICON_URL  = Main.class.getResource("/icons/appIcon.png");

    /**
     * Export uses this custom chooser type, while import uses a plain JFileChooser; both show only
     * entries that pass IDSFileFilter.
     */
    private static IDSExportFileChooser expFileChooser;

    private static JFileChooser impFileChooser;

    /**
     * Shared by the folder, import and export choosers. It is set to the home directory at the
     * start of createAndShowGUI, so getCurrentDirectory must not be called before that.
     */
    private static File currentDir;


    /**
     * Queues GUI construction on the event dispatch thread and returns at once; all widget
     * creation and every listener shown here then run on that thread.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        }
        );
    }

    /**
     * Falls back to the home directory when the remembered directory has been deleted or renamed
     * since it was stored, without changing currentDir itself.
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
     * Called after a chooser is approved so that the next chooser opens in the same place. A
     * directory that does not exist is replaced by the home directory rather than stored.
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
        // A new pane is built on each call, so no state carries over between messages; the
        // caller's JOptionPane message-type constant is passed straight through.
        NarrowOptionPane pane = new NarrowOptionPane();
        pane.setMessage(message);
        pane.setMessageType(messageType);

        // Only error and warning messages beep; information and plain messages appear silently.
        if ((messageType == JOptionPane.ERROR_MESSAGE) ||
            (messageType == JOptionPane.WARNING_MESSAGE)) {
          Toolkit toolkit = Toolkit.getDefaultToolkit();
          toolkit.beep();
        }

        JDialog dialog = pane.createDialog(
                    referenceComponent,
                    msgDialogTitle);

        // Callers such as the import and export handlers continue with their own code only after
        // setVisible returns.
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
      // Stopping the timer first gives each new message its own full ten seconds, and keeps a
      // permanent message from being erased by a timer left over from an earlier temporary one.
      timer.stop(); // stop the timer if running
      jLabelSBMessage.setText("");
      // Highlighting reuses the look and feel's text-selection colours. The background is painted
      // on the panel behind the label, which is why the label lives inside its own panel.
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

      // Permanent messages stay until the next showInfo or hideInfo call replaces or clears them.
      if (!permanent) { // start the timer for temporary message
        timer.start();
      }
    }

    /**
     * Also the timer's action. It resets both colours as well as the text, so a highlighted
     * message does not leave its background behind an empty status bar.
     */
    static void hideInfo() {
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
        // Call with false before a run and true after it. The false branch records which controls
        // were already disabled, and the true branch skips exactly those, so controls disabled for
        // other reasons (collector fields while linked, the slider while relaxation is off) stay
        // disabled. If true is passed without an earlier false, the recorded list is empty and
        // every input component is enabled.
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

            // A new list is started on every disable; already disabled components are only
            // recorded, and enabled ones are switched off.
            for (JComponent c : inputComponents) { // use to loop through vector
                if (c.isEnabled()) {
                    c.setEnabled(enable); // components to be disabled
                }
                else {
                    disabledComponents.add(c); // already disabled
                }
            }
        }

        // Menu items never pass through addComponent, so they are not in inputComponents and are
        // switched here: Run and Import follow the flag, while Cancel does the opposite.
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
        // Starts as true, so the event passes when no component owns the focus or the focus owner
        // has no input verifier.
        boolean forward = true;

        KeyboardFocusManager manager =
             KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component focusOwner = manager.getFocusOwner();

        // Only the current focus owner's verifier is consulted. Its shouldYieldFocus answer is
        // what the menu items and buttons that call this method use to decide whether to act at
        // all.
        if (focusOwner instanceof JComponent ) {
            InputVerifier verifier =
                ((JComponent)focusOwner).getInputVerifier();

            if (verifier != null ) {
                // shouldYieldFocus can have side effects of its own, as the destination folder
                // verifier does when it changes the border and the status bar.
                forward =
                    verifier.shouldYieldFocus((JComponent)focusOwner);

                // For a numeric field that accepted its value, the edit is committed and a
                // synthetic focus-lost event is delivered by hand, so the field's cross-field
                // corrections run before the command reads the values. The event names the field
                // itself as the opposite component, so the listeners' non-null opposite check
                // passes.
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

                    // Listeners are called directly instead of posting the event to the queue, so
                    // every correction has finished before this method returns its answer.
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

        // False means the focused field holds invalid input; the calling command then does
        // nothing.
        return forward;
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    static ImageIcon getIcon(String filename) {
      // Looks the name up under the /icons/ folder of the class path; a missing file yields null,
      // which the menu items accept as no icon.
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

      // Linear search with String.equals on the combo items, so the match is exact and
      // case-sensitive and the first equal item wins. Import relies on -1 to reject unknown text.
      // Example: 'Linear' in the profile box gives 2, while 'linear' gives -1.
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
     * Rejects a value above the field's maximum or below its minimum with an exception whose
     * message names the value, such as 'Invalid inlet pressure.'; the import handler shows that
     * message. A value equal to a bound passes.
     */
    private static void performBasicValueCheck(NumericFTField field, double value, String valueName) throws Exception {
      double tmpVal;
      // check if value greater than field's max (NaN means no limit)
      tmpVal = field.getMaxValue();
      // A bound is enforced only when it sorts below NumericFTField.UNCONSTRAINED under
      // Double.compare; a bound equal to that marker is skipped, and the same test is used for the
      // minimum below.
      if (Double.compare(tmpVal, NumericFTField.UNCONSTRAINED) < 0) {
        if (value > tmpVal) {
          throw new Exception("Invalid " + valueName + ".");
        }
      }
      // check if value less than field's min (NaN means no limit)
      tmpVal = field.getMinValue();
      if (Double.compare(tmpVal, NumericFTField.UNCONSTRAINED) < 0) {
        if (value < tmpVal) {
          throw new Exception("Invalid " + valueName + ".");
        }
      }
    } // end of performBasicValueCheck

    /**
     * Creates and shows the graphical user interface of the application.
     */
    private static void createAndShowGUI() {
        // Everything is built inside one try block. Any exception while creating the window goes
        // to reportFatalErrorAndExit, which, because mainFrame is still null at that point, prints
        // to standard error and exits with status 1.
        try {
            // set the locale
            Locale.setDefault(DESIRED_LOCALE);

            // initialize the current directory to home directory
            currentDir = new File(System.getProperty("user.home"));

            // initialize the formats
            integerFormat.setMaximumFractionDigits(0);
            // Minimum and maximum fraction digits are set equal so values always show that many
            // decimals: 0.14 appears as 0.140 with three decimals, and 0.00015 as 0.000150 with
            // six. The formats are handed to the numeric fields below, so they must be configured
            // first.
            oneDecimalFormat.setMinimumFractionDigits(1);
            oneDecimalFormat.setMaximumFractionDigits(1);
            threeDecimalsFormat.setMinimumFractionDigits(3);
            threeDecimalsFormat.setMaximumFractionDigits(3);
            sixDecimalsFormat.setMinimumFractionDigits(6);
            sixDecimalsFormat.setMaximumFractionDigits(6);
            nineDecimalsFormat.setMinimumFractionDigits(9);
            nineDecimalsFormat.setMaximumFractionDigits(9);

            // set the look and feel
            try {
                // A failure to install the system look and feel is ignored, leaving Swing's
                // default look and feel in place.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                Toolkit.getDefaultToolkit().setDynamicLayout(true);
            } catch (Exception ex) {}

            // initialize the list of classes of input components
            inputComponentClasses = new Vector<>();
            // Filled before any addComponent call, because addComponent consults this list.
            // JLabel, JSeparator and JPanel are absent, so those components never enter the Tab
            // order or the list that is disabled during a run.
            inputComponentClasses.add(FTCheckBox.class);
            inputComponentClasses.add(NumericFTField.class);
            inputComponentClasses.add(IVAwareComboBox.class);
            inputComponentClasses.add(JTextField.class);
            inputComponentClasses.add(JButton.class);
            inputComponentClasses.add(IVAwareSlider.class);

            // create a blank vector to be used by CustomFocusTraversalPolicy
            tabOrder = new Vector<>();

            // create panels
            mainPanel = new JPanel(new GridBagLayout());

            // create the directory chooser
            folderChooser = new JFileChooser();
            // Directories only, one at a time, with the accept-all filter removed, so
            // DirectoryFileFilter is the only filter offered.
            folderChooser.setDialogTitle("Choose destination folder...");
            folderChooser.setCurrentDirectory(getCurrentDirectory());
            folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            folderChooser.setMultiSelectionEnabled(false);
            folderChooser.setAcceptAllFileFilterUsed(false);
            folderChooser.setFileFilter(new DirectoryFileFilter());     // set the custom filter accepting directory objects

            // create the export file chooser
            expFileChooser = new IDSExportFileChooser();
            // Files and directories are both selectable; the export handler writes to whatever
            // path getSelectedFile returns, without adding an extension here.
            expFileChooser.setDialogTitle("Export input data set as...");
            expFileChooser.setCurrentDirectory(getCurrentDirectory());
            expFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            expFileChooser.setMultiSelectionEnabled(false);
            expFileChooser.setAcceptAllFileFilterUsed(false);
            expFileChooser.setFileFilter(new IDSFileFilter());          // set the custom filter accepting files of proper extension

            // create the import file chooser
            impFileChooser = new JFileChooser();
            impFileChooser.setDialogTitle("Import input data set from...");
            impFileChooser.setCurrentDirectory(getCurrentDirectory());
            impFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            impFileChooser.setMultiSelectionEnabled(false);
            impFileChooser.setAcceptAllFileFilterUsed(false);
            impFileChooser.setFileFilter(new IDSFileFilter());          // set the custom filter accepting files of proper extension

            // create the menu bar, "File" menu and its items
            menuBar = new JMenuBar();
            // Mnemonics are F, I, E, X, O, R, L, H, G and A; the shortcuts are Ctrl+I, Ctrl+E,
            // Alt+X, Ctrl+R, Ctrl+L and F1.
            ivaMenuFile = new IVAwareMenu("File", KeyEvent.VK_F);
            jMenuItemImport = new JMenuItem("Import input data set", KeyEvent.VK_I);
            jMenuItemImport.setIcon(getIcon("import.png"));
            jMenuItemImport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
            jMenuItemImport.getAccessibleContext().setAccessibleDescription("Imports input data set from a file.");
            // Import runs entirely on the event dispatch thread: read and parse the file, check
            // the creator, ask for confirmation when needed, read and check every value, and only
            // then write them into the controls. An exception raised while reading or checking
            // ends the import with an error box and leaves the controls as they were.
            jMenuItemImport.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Does nothing when the focused field holds invalid input.
                    if (canForwardEvent()) {
                        GZIPInputStream gzIn = null;
                        FileInputStream fIn = null;
                        try {
                            // Reset every time, because the export chooser may have moved the
                            // shared directory since this chooser was last used.
                            impFileChooser.setCurrentDirectory(getCurrentDirectory());  // enforce the remembered directory
                            if (impFileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {  // if user confirms selection of file...
                                String creatorName = null, creatorVersion = null;       // create placeholders for name and version of the XML document creator
                                // Stored before the file is opened, so the directory is remembered
                                // even if the import then fails.
                                setCurrentDirectory(impFileChooser.getCurrentDirectory());
                                File f = impFileChooser.getSelectedFile();
                                showInfo("Reading compressed XML data from file...", PLAIN_MESSAGE, TEMPORARY_MESSAGE);
                                // The raw file stream is kept in its own variable so the catch
                                // block can close it when the gzip constructor rejects the data.
                                fIn = new FileInputStream(f);
                                gzIn = new GZIPInputStream(fIn);     // create the input stream
                                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                // A file containing a DOCTYPE declaration therefore fails to
                                // parse, and the parser's exception message is shown by the catch
                                // block below.
                                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);   // refuse DTDs and thus external entities
                                DocumentBuilder docBuilder = dbf.newDocumentBuilder();
                                Document xml = docBuilder.parse(gzIn);  // read the XML data from compressed file
                                // Closing the gzip stream also closes the file stream beneath it;
                                // the catch block closes both again and ignores errors.
                                gzIn.close();
                                // normalize merges adjacent text nodes, so each element read below
                                // yields its whole text as its first child node.
                                xml.getDocumentElement().normalize();
                                showInfo("Analyzing XML data...", PLAIN_MESSAGE, TEMPORARY_MESSAGE);
                                String msg = "";    // create new empty message
                                // Only the first Creator element is considered; a file without one
                                // falls through to the unknown-application question.
                                Node main_node = xml.getElementsByTagName("Creator").item(0);       // get the Creator node

                                // check whether document has been created by the U-tube exchanger module and, if so, what was its version
                                if (main_node != null && main_node.getNodeType() == Node.ELEMENT_NODE) {     // check whether a proper node has been found
                                    Element el = (Element)main_node;
                                    Node node = el.getElementsByTagName("Name").item(0);                    // read creator name
                                    // The value is taken from the first child node. An empty Name
                                    // or Version element has no child, and the resulting
                                    // NullPointerException is reported by the catch block as a
                                    // corrupt file.
                                    if (node != null) creatorName = node.getChildNodes().item(0).getNodeValue();
                                    node = el.getElementsByTagName("Version").item(0);                      // read creator version
                                    if (node != null) creatorVersion = node.getChildNodes().item(0).getNodeValue();
                                    // Four outcomes: known name and matching version asks nothing;
                                    // known name with another or missing version, a foreign name,
                                    // or no name each produce a question. The name comparison
                                    // ignores case; the version comparison does not.
                                    if (creatorName != null && creatorVersion != null) {                    // check whether both pieces of information are present
                                        if (creatorName.equalsIgnoreCase("U-tube exchanger module")) {      // file has been created by this application
                                            if (!creatorVersion.equals(APPLICATION_VERSION)) msg = "The selected file was created by a different version (" + creatorVersion + ") of this application. Do you want to proceed with the import?";  // set warning flag if version mismatch found
                                        } else msg = "The selected file was created by a different application (" + creatorName + " ver. " + creatorVersion + "). Do you want to proceed with the import?";    // set warning flag to indicate file incompatibility
                                    } else if (creatorName != null) {       // check whether at least name was found
                                        if (creatorName.equalsIgnoreCase("U-tube exchanger module")) {      // file has been created by this application, but version is missing
                                            msg = "The selected file was created by an unknown version of this application. Do you want to proceed with the import?";     // set warning flag
                                        } else msg = "The selected file was created by a different application (" + creatorName + "). Do you want to proceed with the import?";    // set warning flag to indicate file incompatibility
                                    } else msg = "The selected file was created by an unknown application. Do you want to proceed with the import?";    // creator details are missing - file may have been corrupted
                                } else msg = "The selected file was created by an unknown application. Do you want to proceed with the import?";                    // creator details are missing - file may have been corrupted

                                // save the input data documented in the file (or get user confirmation to do so)
                                boolean proceed = true;
                                // An empty message means the file comes from this application at
                                // this version, so no question is asked.
                                if (msg.length() > 0) {     // check whether user confirmation is needed
                                    Object[] options = {"  Yes  ","  No  "};
                                    Object res = showYesNoDialog(mainFrame, options, "Possible input data set incompatibility", msg, JOptionPane.WARNING_MESSAGE);
                                    // Only the first option counts as consent; choosing No or
                                    // closing the dialog, which gives null, cancels the import.
                                    if (res != null && res.equals(options[0])) proceed = true;
                                    else proceed = false;
                                }
                                if (proceed) {  // proceed with import
                                    // Must be cleared on every way out; the success path and the
                                    // catch block both reset it.
                                    importInProgress = true;        // indicate to event listeners that data set is being imported
                                    // Goes from 0 to 1 when the first experimental message appears
                                    // and from 1 to 2 when a different one follows; a repeat of
                                    // the remembered message, compared ignoring case, changes
                                    // nothing. Example: maximum width 0.2 sets 1 with the width
                                    // message, minimum width 0.19 repeats it and stays at 1, then
                                    // a circular width profile sets 2.
                                    int efwLevel = 0;               // number of experimental feature warnings to be emitted (0, 1 and 2 means none, just a single one or multiple ones)
                                    String efwMsg = "";             // message of the first experimental feature warning
                                    String tmpMsg = "";             // message returned by EFW-related methods
                                    // Only the first Data element is read; each value comes from
                                    // the first element with its tag anywhere beneath it.
                                    main_node = xml.getElementsByTagName("Data").item(0);   // get the Data node
                                    if (main_node != null && main_node.getNodeType() == Node.ELEMENT_NODE) {//check whether a proper node has been found
                                        Element el = (Element)main_node;

                                        // manifolds
                                        // distributor
                                        Node node = el.getElementsByTagName("DistMaxOW").item(0);
                                        // Every value is read the same way: a missing element
                                        // makes item(0) null and a missing text makes the child
                                        // null, and both surface as a NullPointerException that
                                        // the catch block turns into the corrupt-file message.
                                        String tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // Double.valueOf accepts Java's decimal and exponent
                                        // notation, such as 0.14 or 1.0E-6; text it cannot parse
                                        // raises NumberFormatException, whose message is shown as
                                        // it is.
                                        double distMaxOW = Double.valueOf(tmpStr);                      // read maximum distributor open end width
                                        // Checked against the limits the target field has right
                                        // now, before any field is changed.
                                        performBasicValueCheck(numericFTFieldMaxOpenEndWidthD, distMaxOW, "maximum distributor open end width");
                                        // Called with silentCheck true, so nothing is posted yet
                                        // and only the returned message is kept for the combined
                                        // notification. The first check needs no level guard
                                        // because the level is still 0.
                                        tmpMsg = checkValueIfInGRRange(distMaxOW, InitialData.WIDTH, true);
                                        if (tmpMsg.length() > 0) {  // remember information about the experimental feature - processing continues
                                            efwMsg = tmpMsg;
                                            efwLevel = 1;
                                        }
                                        node = el.getElementsByTagName("DistMinOW").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double distMinOW = Double.valueOf(tmpStr);                      // read minimum distributor open end width
                                        performBasicValueCheck(numericFTFieldMinOpenEndWidthD, distMinOW, "minimum distributor open end width");
                                        // Computed before the ordering test below; if that test
                                        // throws, the message is simply discarded along with the
                                        // import.
                                        tmpMsg = checkValueIfInGRRange(distMinOW, InitialData.WIDTH, true);
                                        // Equal minimum and maximum pass; only a minimum strictly
                                        // above its maximum is rejected. The same ordering rule is
                                        // repeated for every minimum/maximum pair below.
                                        if (distMinOW > distMaxOW) throw new Exception("Invalid minimum distributor open end width.");
                                        if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                            if (efwLevel == 0) {
                                                efwMsg = tmpMsg;
                                                efwLevel = 1;
                                            } else efwLevel = 2;
                                        }

                                        node = el.getElementsByTagName("DistMaxCW").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double distMaxCW = Double.valueOf(tmpStr);
                                        performBasicValueCheck(numericFTFieldMaxClosedEndWidthD, distMaxCW, "maximum distributor closed end width");
                                        // Once two different messages are known the level cannot
                                        // change any more, so the remaining experimental checks
                                        // are skipped; the range and ordering checks still run for
                                        // every value.
                                        if (efwLevel < 2) {
                                            tmpMsg = checkValueIfInGRRange(distMaxCW, InitialData.WIDTH, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }
                                        node = el.getElementsByTagName("DistMinCW").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double distMinCW = Double.valueOf(tmpStr);
                                        performBasicValueCheck(numericFTFieldMinClosedEndWidthD, distMinCW, "minimum distributor closed end width");
                                        if (distMinCW > distMaxCW) throw new Exception("Invalid minimum distributor closed end width.");
                                        if (efwLevel < 2) {
                                            tmpMsg = checkValueIfInGRRange(distMinCW, InitialData.WIDTH, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        node = el.getElementsByTagName("DistWProfile").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // The profile is stored by its display text and resolved
                                        // against the distributor width combo box; text that
                                        // matches no item gives -1 and aborts the import.
                                        int distWProfile = getItemIndex(tmpStr, ivaComboBoxWidthProfileD);      // read manifold width profile; get index or -1 if profile type is invalid
                                        if (distWProfile < 0) throw new Exception("Invalid distributor width profile.");
                                        if (efwLevel < 2) {
                                            // The index refers to the shared profile list, which
                                            // is in the same order as the combo box items.
                                            tmpMsg = checkManifoldProfileTypeForEFs(distWProfile, InitialData.WIDTH, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        // Height values use the height limit of 0.5 m in their
                                        // experimental check instead of the width limit of 0.185
                                        // m.
                                        node = el.getElementsByTagName("DistMaxOH").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double distMaxOH = Double.valueOf(tmpStr);
                                        performBasicValueCheck(numericFTFieldMaxOpenEndHeightD, distMaxOH, "maximum distributor open end height");
                                        if (efwLevel < 2) {
                                            tmpMsg = checkValueIfInGRRange(distMaxOH, InitialData.HEIGHT, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        node = el.getElementsByTagName("DistMinOH").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double distMinOH = Double.valueOf(tmpStr);
                                        performBasicValueCheck(numericFTFieldMinOpenEndHeightD, distMinOH, "minimum distributor open end height");
                                        if (distMinOH > distMaxOH) throw new Exception("Invalid minimum distributor open end height.");
                                        if (efwLevel < 2) {
                                            tmpMsg = checkValueIfInGRRange(distMinOH, InitialData.HEIGHT, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        node = el.getElementsByTagName("DistMaxCH").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double distMaxCH = Double.valueOf(tmpStr);
                                        performBasicValueCheck(numericFTFieldMaxClosedEndHeightD, distMaxCH, "maximum distributor closed end height");
                                        if (efwLevel < 2) {
                                            tmpMsg = checkValueIfInGRRange(distMaxCH, InitialData.HEIGHT, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        node = el.getElementsByTagName("DistMinCH").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double distMinCH = Double.valueOf(tmpStr);
                                        performBasicValueCheck(numericFTFieldMinClosedEndHeightD, distMinCH, "minimum distributor closed end height");
                                        if (distMinCH > distMaxCH) throw new Exception("Invalid minimum distributor closed end height.");
                                        if (efwLevel < 2) {
                                            tmpMsg = checkValueIfInGRRange(distMinCH, InitialData.HEIGHT, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        node = el.getElementsByTagName("DistHProfile").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        int distHProfile = getItemIndex(tmpStr, ivaComboBoxHeightProfileD);     // read manifold height profile; get index or -1 if profile type is invalid
                                        if (distHProfile < 0) throw new Exception("Invalid distributor height profile.");
                                        if (efwLevel < 2) {
                                            tmpMsg = checkManifoldProfileTypeForEFs(distHProfile, InitialData.HEIGHT, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        // Roughness gets a range check but no experimental-feature
                                        // check.
                                        node = el.getElementsByTagName("DistRoughness").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double distRoughness = Double.valueOf(tmpStr);                          // read roughness of manifold inner surface
                                        performBasicValueCheck(numericFTFieldRoughnessD, distRoughness, "roughness of distributor inner surface");

                                        // collector
                                        node = el.getElementsByTagName("MirroredCollector").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // Boolean.valueOf yields true only for 'true' ignoring
                                        // case; any other text, including a misspelling, reads as
                                        // false instead of failing.
                                        boolean mirroredCollector = Boolean.valueOf(tmpStr);                    // read identity of distributor and collector shapes

                                        boolean collDimsAsDist;         // flag which indicates whether collector dimensions should be the same as for distributor
                                        // A mirrored collector always takes the distributor
                                        // dimensions, so CollDimsAsDist is not read, and need not
                                        // be present, in that case.
                                        if (mirroredCollector) collDimsAsDist = true;
                                        else {
                                            node = el.getElementsByTagName("CollDimsAsDist").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collDimsAsDist = Boolean.valueOf(tmpStr);               // read sameness of distributor and collector dimensions
                                        }

                                        // if necessary, assign dimensions of the collector taking them from distributor
                                        double collMaxOW, collMinOW, collMaxCW, collMinCW;      // placeholders for collector width constraints
                                        int collWProfile;                                       // placeholder for collector width profile type
                                        double collMaxOH, collMinOH, collMaxCH, collMinCH;      // placeholders for collector height constraints
                                        int collHProfile;                                       // placeholder for collector height profile type
                                        double collRoughness;                                   // placeholder for roughness of collector inner surface
                                        // In the linked case none of the Coll* elements are read;
                                        // the collector fields later receive copies of the
                                        // distributor values.
                                        if (collDimsAsDist) {   // collector dimensions are the same as for distributor
                                            collMaxOW = distMaxOW;
                                            collMinOW = distMinOW;
                                            collMaxCW = distMaxCW;
                                            collMinCW = distMinCW;
                                            collWProfile = distWProfile;
                                            collMaxOH = distMaxOH;
                                            collMinOH = distMinOH;
                                            collMaxCH = distMaxCH;
                                            collMinCH = distMinCH;
                                            collHProfile = distHProfile;
                                            collRoughness = distRoughness;
                                        } else {    // dimensions are different for distributor and collector
                                            // Collector values get the same range, ordering and
                                            // experimental checks as the distributor ones, against
                                            // the collector fields' own limits.
                                            node = el.getElementsByTagName("CollMaxOW").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collMaxOW = Double.valueOf(tmpStr);
                                            performBasicValueCheck(numericFTFieldMaxOpenEndWidthC, collMaxOW, "maximum collector open end width");
                                            if (efwLevel < 2) {
                                                tmpMsg = checkValueIfInGRRange(collMaxOW, InitialData.WIDTH, true);
                                                if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                    if (efwLevel == 0) {
                                                        efwMsg = tmpMsg;
                                                        efwLevel = 1;
                                                    } else efwLevel = 2;
                                                }
                                            }

                                            node = el.getElementsByTagName("CollMinOW").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collMinOW = Double.valueOf(tmpStr);
                                            performBasicValueCheck(numericFTFieldMinOpenEndWidthC, collMinOW, "minimum collector open end width");
                                            if (collMinOW > collMaxOW) throw new Exception("Invalid minimum collector open end width.");
                                            if (efwLevel < 2) {
                                                tmpMsg = checkValueIfInGRRange(collMinOW, InitialData.WIDTH, true);
                                                if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                    if (efwLevel == 0) {
                                                        efwMsg = tmpMsg;
                                                        efwLevel = 1;
                                                    } else efwLevel = 2;
                                                }
                                            }

                                            node = el.getElementsByTagName("CollMaxCW").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collMaxCW = Double.valueOf(tmpStr);
                                            performBasicValueCheck(numericFTFieldMaxClosedEndWidthC, collMaxCW, "maximum collector closed end width");
                                            if (efwLevel < 2) {
                                                tmpMsg = checkValueIfInGRRange(collMaxCW, InitialData.WIDTH, true);
                                                if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                    if (efwLevel == 0) {
                                                        efwMsg = tmpMsg;
                                                        efwLevel = 1;
                                                    } else efwLevel = 2;
                                                }
                                            }

                                            node = el.getElementsByTagName("CollMinCW").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collMinCW = Double.valueOf(tmpStr);
                                            performBasicValueCheck(numericFTFieldMinClosedEndWidthC, collMinCW, "minimum collector closed end width");
                                            if (collMinCW > collMaxCW) throw new Exception("Invalid minimum collector closed end width.");
                                            if (efwLevel < 2) {
                                                tmpMsg = checkValueIfInGRRange(collMinCW, InitialData.WIDTH, true);
                                                if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                    if (efwLevel == 0) {
                                                        efwMsg = tmpMsg;
                                                        efwLevel = 1;
                                                    } else efwLevel = 2;
                                                }
                                            }

                                            node = el.getElementsByTagName("CollWProfile").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collWProfile = getItemIndex(tmpStr, ivaComboBoxWidthProfileC);      // read collector width profile; get index or -1 if profile type is invalid
                                            if (collWProfile < 0) throw new Exception("Invalid collector width profile.");
                                            if (efwLevel < 2) {
                                                tmpMsg = checkManifoldProfileTypeForEFs(collWProfile, InitialData.WIDTH, true);
                                                if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                    if (efwLevel == 0) {
                                                        efwMsg = tmpMsg;
                                                        efwLevel = 1;
                                                    } else efwLevel = 2;
                                                }
                                            }

                                            node = el.getElementsByTagName("CollMaxOH").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collMaxOH = Double.valueOf(tmpStr);
                                            performBasicValueCheck(numericFTFieldMaxOpenEndHeightC, collMaxOH, "maximum collector open end height");
                                            if (efwLevel < 2) {
                                                tmpMsg = checkValueIfInGRRange(collMaxOH, InitialData.HEIGHT, true);
                                                if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                    if (efwLevel == 0) {
                                                        efwMsg = tmpMsg;
                                                        efwLevel = 1;
                                                    } else efwLevel = 2;
                                                }
                                            }
                                            node = el.getElementsByTagName("CollMinOH").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collMinOH = Double.valueOf(tmpStr);
                                            performBasicValueCheck(numericFTFieldMinOpenEndHeightC, collMinOH, "minimum collector open end height");
                                            if (collMinOH > collMaxOH) throw new Exception("Invalid minimum collector open end height.");
                                            if (efwLevel < 2) {
                                                tmpMsg = checkValueIfInGRRange(collMinOH, InitialData.HEIGHT, true);
                                                if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                    if (efwLevel == 0) {
                                                        efwMsg = tmpMsg;
                                                        efwLevel = 1;
                                                    } else efwLevel = 2;
                                                }
                                            }

                                            node = el.getElementsByTagName("CollMaxCH").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collMaxCH = Double.valueOf(tmpStr);
                                            performBasicValueCheck(numericFTFieldMaxClosedEndHeightC, collMaxCH, "maximum collector closed end height");
                                            if (efwLevel < 2) {
                                                tmpMsg = checkValueIfInGRRange(collMaxCH, InitialData.HEIGHT, true);
                                                if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                    if (efwLevel == 0) {
                                                        efwMsg = tmpMsg;
                                                        efwLevel = 1;
                                                    } else efwLevel = 2;
                                                }
                                            }

                                            node = el.getElementsByTagName("CollMinCH").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collMinCH = Double.valueOf(tmpStr);
                                            performBasicValueCheck(numericFTFieldMinClosedEndHeightC, collMinCH, "minimum collector closed end height");
                                            if (collMinCH > collMaxCH) throw new Exception("Invalid minimum collector closed end height.");
                                            if (efwLevel < 2) {
                                                tmpMsg = checkValueIfInGRRange(collMinCH, InitialData.HEIGHT, true);
                                                if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                    if (efwLevel == 0) {
                                                        efwMsg = tmpMsg;
                                                        efwLevel = 1;
                                                    } else efwLevel = 2;
                                                }
                                            }

                                            node = el.getElementsByTagName("CollHProfile").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collHProfile = getItemIndex(tmpStr, ivaComboBoxHeightProfileC);     // read collector height profile; get index or -1 if profile type is invalid
                                            if (collHProfile < 0) throw new Exception("Invalid collector height profile.");
                                            if (efwLevel < 2) {
                                                tmpMsg = checkManifoldProfileTypeForEFs(collHProfile, InitialData.HEIGHT, true);
                                                if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                    if (efwLevel == 0) {
                                                        efwMsg = tmpMsg;
                                                        efwLevel = 1;
                                                    } else efwLevel = 2;
                                                }
                                            }

                                            node = el.getElementsByTagName("CollRoughness").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collRoughness = Double.valueOf(tmpStr);
                                            performBasicValueCheck(numericFTFieldRoughnessC, collRoughness, "roughness of collector inner surface");
                                        }

                                        // U-tube module
                                        node = el.getElementsByTagName("ModuleArrangement").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // The arrangement text must match a combo item exactly;
                                        // the experimental check then flags any arrangement other
                                        // than 'Z'.
                                        int moduleArrangement = getItemIndex(tmpStr, ivaComboBoxArrangement);   // read module arrangement; get index or -1 if arrangement type is invalid
                                        if (moduleArrangement < 0) throw new Exception("Invalid module arrangement.");
                                        if (efwLevel < 2) {
                                            tmpMsg = checkModuleArrangementForEFs(moduleArrangement, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        node = el.getElementsByTagName("NaturalManifolds").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        boolean naturalManifolds = Boolean.valueOf(tmpStr);                     // read requirement of convergent distributor and divergent collector

                                        node = el.getElementsByTagName("OrificeType").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // Orifice type is resolved by its text; only the exserted
                                        // type passes the experimental check without a message.
                                        int orificeType = getItemIndex(tmpStr, ivaComboBoxOrificeType);         // read orifice type; get index or -1 if orifice type is invalid
                                        if (orificeType < 0) throw new Exception("Invalid U-tube orifice type.");
                                        if (efwLevel < 2) {
                                            tmpMsg = checkOrificeTypeForEFs(orificeType, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        node = el.getElementsByTagName("Radius").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // Radius, angle and cone length are read and checked for
                                        // every orifice type, even though only the selected type's
                                        // fields are visible.
                                        double radius = Double.valueOf(tmpStr);                                 // read radius of orifice
                                        performBasicValueCheck(numericFTFieldRadius, radius, "U-tube orifice radius");

                                        node = el.getElementsByTagName("Angle").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double angle = Double.valueOf(tmpStr);                                  // read cone angle of orifice
                                        performBasicValueCheck(numericFTFieldAngle, angle, "U-tube orifice cone angle");

                                        node = el.getElementsByTagName("ConeLength").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double coneLength = Double.valueOf(tmpStr);                             // read cone length of orifice
                                        performBasicValueCheck(numericFTFieldConeLength, coneLength, "U-tube orifice cone length");
                                        // The cone length must not exceed the limit derived from
                                        // the angle in the file. For an angle of 90 the limit is
                                        // 0.020 m, so a length of 0.021 is rejected.
                                        double tmpVal = getMaximumAllowedConeLength(angle);                     // check constraint imposed on cone length by angle
                                        if (coneLength > tmpVal) throw new Exception("Invalid U-tube orifice cone length.");

                                        node = el.getElementsByTagName("ExsOE").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double exsOE = Double.valueOf(tmpStr);                                  // read exsertion of U-tubes at manifold open end
                                        performBasicValueCheck(numericFTFieldOpenEndExsertion, exsOE, "U-tube orifice exsertion at manifold open end");
                                        // The limit uses the smaller of the two minimum open-end
                                        // heights; when the dimensions are linked, the collector
                                        // value is already a copy of the distributor value.
                                        tmpVal = getMaximumAllowedExsertion(distMinOH, collMinOH);              // check constraint imposed on exsertion by minimum manifold heights
                                        if (exsOE > tmpVal) throw new Exception("Invalid U-tube orifice exsertion at manifold open end.");

                                        node = el.getElementsByTagName("ExsCE").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double exsCE = Double.valueOf(tmpStr);                                  // read exsertion of U-tubes at manifold closed end
                                        performBasicValueCheck(numericFTFieldClosedEndExsertion, exsCE, "U-tube orifice exsertion at manifold closed end");
                                        tmpVal = getMaximumAllowedExsertion(distMinCH, collMinCH);              // check constraint imposed on exsertion by minimum manifold heights
                                        if (exsCE > tmpVal) throw new Exception("Invalid U-tube orifice exsertion at manifold closed end.");

                                        node = el.getElementsByTagName("TubeRoughness").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double tubeRoughness = Double.valueOf(tmpStr);                          // read roughness of U-tube inner surface
                                        performBasicValueCheck(numericFTFieldTubeRoughness, tubeRoughness, "roughness of inner surfaces of U-tubes");

                                        node = el.getElementsByTagName("Fluid").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();

                                        // iterate over all items in the combo box ivaComboBoxFluid and compare name of
                                        // each fluid with the name imported from the input data set file; this allows
                                        // to find out correct index of the imported fluid type
                                        int fluid = -1;
                                        // Fluids are matched by getName against the file text,
                                        // exactly and case-sensitively. The combo box holds Fluid
                                        // objects, so getItemIndex, which compares items with a
                                        // String, cannot be used here.
                                        for (int i = 0; i < ivaComboBoxFluid.getItemCount(); ++i) {
                                            if (((Fluid)ivaComboBoxFluid.getItemAt(i)).getName().equals(tmpStr)) {
                                                fluid = i;
                                                break;
                                            }
                                        }
                                        if (fluid < 0) throw new Exception("Invalid fluid.");
                                        if (efwLevel < 2) {
                                            // checkFluidForEFs gives a message for every fluid
                                            // except Air.
                                            tmpMsg = checkFluidForEFs(fluid, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        node = el.getElementsByTagName("AssumeICF").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        boolean assumeICF = Boolean.valueOf(tmpStr);                            // read incompressibility assumption flag

                                        node = el.getElementsByTagName("RelHumidity").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // Humidity is read and range-checked even for fluids whose
                                        // humidity field is hidden.
                                        double relHumidity = Double.valueOf(tmpStr);                            // read relative humidity at module inlet
                                        performBasicValueCheck(numericFTFieldRelativeHumidity, relHumidity, "relative humidity");

                                        node = el.getElementsByTagName("InletPressure").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double inPressure = Double.valueOf(tmpStr);                             // read absolute pressure at inlet
                                        performBasicValueCheck(numericFTFieldInletPressure, inPressure, "inlet pressure");

                                        node = el.getElementsByTagName("InletTemperature").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double inTemp = Double.valueOf(tmpStr);                                 // read temperature at inlet
                                        performBasicValueCheck(numericFTFieldInletTemperature, inTemp, "inlet temperature");

                                        node = el.getElementsByTagName("HeatFluxDensity").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double hfDensity = Double.valueOf(tmpStr);                              // read heat flux density
                                        performBasicValueCheck(numericFTFieldHeatFluxDensity, hfDensity, "heat flux density");

                                        node = el.getElementsByTagName("MassFlowRate").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double massFR = Double.valueOf(tmpStr);                                 // read total mass flow rate through the module
                                        performBasicValueCheck(numericFTFieldMassFlowRate, massFR, "mass flow rate");

                                        // general
                                        node = el.getElementsByTagName("OptTarget").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // The optimisation target has no experimental-feature
                                        // check.
                                        int optTarget = getItemIndex(tmpStr, ivaComboBoxTarget);                // read optimization target; get index or -1 if target type is invalid
                                        if (optTarget < 0) throw new Exception("Invalid optimization target.");

                                        node = el.getElementsByTagName("IterationLimit").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // Read as a double here; runOptimizationProcess later
                                        // casts the field's value to int when a run starts.
                                        double iterLimit = Double.valueOf(tmpStr);                              // read optimization iteration limit
                                        performBasicValueCheck(numericFTFieldIterationLimit, iterLimit, "iteration limit");

                                        node = el.getElementsByTagName("NumTolerance").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double numTol = Double.valueOf(tmpStr);                                 // read numerical tolerance
                                        performBasicValueCheck(numericFTFieldNumericalTolerance, numTol, "numerical tolerance");

                                        node = el.getElementsByTagName("Step").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double step = Double.valueOf(tmpStr);                                   // read optimization step
                                        performBasicValueCheck(numericFTFieldStep, step, "optimization step");

                                        node = el.getElementsByTagName("UseRelaxedCA").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        boolean useRelaxedCA = Boolean.valueOf(tmpStr);                         // read usage of relaxed correction algorithm

                                        node = el.getElementsByTagName("RelaxationDegree").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // Integer.parseInt rejects decimal text such as '40.0'.
                                        // The slider's own minimum and maximum, 0 and 100 as
                                        // created, bound the value next.
                                        int relDegree = Integer.parseInt(tmpStr);                               // read degree of relaxation

                                        if (relDegree > jSliderDegreeOfRelaxation.getMaximum()) throw new Exception("Invalid relaxation degree of correction algorithm.");
                                        if (relDegree < jSliderDegreeOfRelaxation.getMinimum()) throw new Exception("Invalid relaxation degree of correction algorithm.");

                                        node = el.getElementsByTagName("WriteFullReport").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        boolean fullReport = Boolean.valueOf(tmpStr);                           // read preference for full report

                                        node = el.getElementsByTagName("DeletePrevFiles").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        boolean deletePrevFiles = Boolean.valueOf(tmpStr);                      // read preference for deletion of all previous files with name matching reporting pattern

                                        // destination folder; assign value only when it points to an existing folder
                                        node = el.getElementsByTagName("DestFolder").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();                   // read destination folder
                                        // A folder that no longer exists is skipped silently and
                                        // the current text is kept; the rest of the import still
                                        // proceeds.
                                        File destFldr = new File(tmpStr);
                                        if (destFldr.exists() && destFldr.isDirectory()) jTextFieldDestinationFolder.setText(tmpStr);

                                        // assign the values
                                        // manifolds
                                        // distributor
                                        numericFTFieldMaxOpenEndWidthD.setValue(distMaxOW);
                                        // From here on only assignments follow, since every value
                                        // has passed its checks. Setting a field programmatically
                                        // does not run its focus listeners, so the collector
                                        // fields are assigned explicitly further down rather than
                                        // relying on the distributor listeners.
                                        numericFTFieldMinOpenEndWidthD.setValue(distMinOW);
                                        numericFTFieldMaxClosedEndWidthD.setValue(distMaxCW);
                                        numericFTFieldMinClosedEndWidthD.setValue(distMinCW);
                                        // Selecting an index can run the combo box's action
                                        // listener, which copies it into the collector box if the
                                        // link box is still selected from before; the collector
                                        // box is assigned from the file further down in any case.
                                        ivaComboBoxWidthProfileD.setSelectedIndex(distWProfile);
                                        numericFTFieldMaxOpenEndHeightD.setValue(distMaxOH);
                                        numericFTFieldMinOpenEndHeightD.setValue(distMinOH);
                                        numericFTFieldMaxClosedEndHeightD.setValue(distMaxCH);
                                        numericFTFieldMinClosedEndHeightD.setValue(distMinCH);
                                        ivaComboBoxHeightProfileD.setSelectedIndex(distHProfile);
                                        numericFTFieldRoughnessD.setValue(distRoughness);

                                        // collector
                                        ftCheckBoxCollDimsAsDist.setSelected(collDimsAsDist);
                                        numericFTFieldMaxOpenEndWidthC.setValue(collMaxOW);
                                        numericFTFieldMinOpenEndWidthC.setValue(collMinOW);
                                        numericFTFieldMaxClosedEndWidthC.setValue(collMaxCW);
                                        numericFTFieldMinClosedEndWidthC.setValue(collMinCW);
                                        ivaComboBoxWidthProfileC.setSelectedIndex(collWProfile);
                                        numericFTFieldMaxOpenEndHeightC.setValue(collMaxOH);
                                        numericFTFieldMinOpenEndHeightC.setValue(collMinOH);
                                        numericFTFieldMaxClosedEndHeightC.setValue(collMaxCH);
                                        numericFTFieldMinClosedEndHeightC.setValue(collMinCH);
                                        ivaComboBoxHeightProfileC.setSelectedIndex(collHProfile);
                                        numericFTFieldRoughnessC.setValue(collRoughness);

                                        // make sure that fields concerning collector are properly enabled or disabled
                                        enableDisableCollectorGeometryControls(!collDimsAsDist, false);
                                        // The earlier call passes false for syncing because the
                                        // collector fields already hold the file's values. The
                                        // link box is locked exactly when the collector must
                                        // mirror the distributor, as the mirrored-collector box's
                                        // listener does interactively.
                                        ftCheckBoxCollDimsAsDist.setEnabled(!mirroredCollector);

                                        // U-tube module
                                        ivaComboBoxArrangement.setSelectedIndex(moduleArrangement);
                                        ftCheckBoxMirroredCollector.setSelected(mirroredCollector);
                                        ftCheckBoxNaturalManifolds.setSelected(naturalManifolds);
                                        ivaComboBoxOrificeType.setSelectedIndex(orificeType);
                                        numericFTFieldRadius.setValue(radius);
                                        numericFTFieldAngle.setValue(angle);
                                        numericFTFieldConeLength.setValue(coneLength);
                                        numericFTFieldOpenEndExsertion.setValue(exsOE);
                                        numericFTFieldClosedEndExsertion.setValue(exsCE);
                                        numericFTFieldTubeRoughness.setValue(tubeRoughness);

                                        // adjust the GUI to the imported orifice type
                                        modifyGUIForOrificeType(orificeType);

                                        // Selecting the fluid can run the combo listener, which
                                        // calls modifyGUIOfFluid with relaxation changes allowed.
                                        // The explicit call with false further down, and the
                                        // relaxation settings assigned after it, leave the file's
                                        // relaxation choice in place; modifyGUIOfFluid also raises
                                        // the inlet temperature to the fluid's minimum if needed.
                                        ivaComboBoxFluid.setSelectedIndex(fluid);
                                        ftCheckBoxAssumeIncompressibility.setSelected(assumeICF);
                                        numericFTFieldRelativeHumidity.setValue(relHumidity);
                                        numericFTFieldInletPressure.setValue(inPressure);
                                        numericFTFieldInletTemperature.setValue(inTemp);
                                        numericFTFieldHeatFluxDensity.setValue(hfDensity);
                                        numericFTFieldMassFlowRate.setValue(massFR);

                                        // modify the GUI depending on the imported fluid type
                                        modifyGUIOfFluid(fluid, false);

                                        ivaComboBoxTarget.setSelectedIndex(optTarget);
                                        numericFTFieldIterationLimit.setValue(iterLimit);
                                        numericFTFieldNumericalTolerance.setValue(numTol);
                                        numericFTFieldStep.setValue(step);
                                        // The slider is enabled to match the check box before its
                                        // value is set.
                                        ftCheckBoxRelaxedAlgorithm.setSelected(useRelaxedCA);
                                        enableDisableRelaxationSlider(useRelaxedCA);
                                        jSliderDegreeOfRelaxation.setValue(relDegree);
                                        ftCheckBoxFullReport.setSelected(fullReport);
                                        ftCheckBoxDeletePreviousFiles.setSelected(deletePrevFiles);

                                        // show information that the data set was successfully imported
                                        showInfo("Input data set successfully imported...", PLAIN_MESSAGE, TEMPORARY_MESSAGE);

                                        // notify user about selected experimental features
                                        switch (efwLevel) {
                                            // Level 1 shows the remembered message; level 2 posts
                                            // a generic multiple-feature notice with no message.
                                            // The event is queued, so its dialog appears only
                                            // after this handler has returned.
                                            case 0: break;  // no experimental feature has been selected
                                            case 1: notifyAboutExperimentalFeature(efwMsg, ExperimentalFeatureEvent.SINGLE_EVENT); break;    // exactly one EF has been selected
                                            case 2: notifyAboutExperimentalFeature(null, ExperimentalFeatureEvent.MULTIPLE_EVENT); break;
                                        }
                                        // Cleared before returning; the queued notification is
                                        // processed later, after the flag is already false.
                                        importInProgress = false;   // import finished
                                        return;     // end method execution
                                    } else throw new Exception("Corrupt file: no XML input data parent node is present.");
                                } else showInfo("Import cancelled...", PLAIN_MESSAGE, TEMPORARY_MESSAGE);
                            }
                        } catch (Exception ex) {
                            // Reached for any failure after the chooser, including parse errors
                            // and failed checks. The flag is cleared so that later interactive
                            // changes warn again.
                            importInProgress = false;
                            try {gzIn.close();} catch (Exception exx) {}
                            // a file that is no gzip data leaves gzIn null and its file open
                            try {fIn.close();} catch (Exception exx) {}
                            // The exception's message becomes the dialog text, for example
                            // 'Invalid minimum collector open end width.' from an ordering check.
                            String msg = ex.getMessage();
                            // A missing element surfaces as a NullPointerException, whose message
                            // (if any) names JVM internals. This substitutes readable text for it.
                            if (ex instanceof NullPointerException || msg == null || msg.equalsIgnoreCase("null")) msg = "Corrupt file: missing XML data node.";
                            showMessageBox("Input data set could not be imported:\n" + msg, "U-tube exchanger module", JOptionPane.ERROR_MESSAGE, mainFrame);
                        }
                    }
                }
            });
            ivaMenuFile.add(jMenuItemImport);
            jMenuItemExport = new JMenuItem("Export input data set", KeyEvent.VK_E);
            jMenuItemExport.setIcon(getIcon("export.png"));
            jMenuItemExport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
            jMenuItemExport.getAccessibleContext().setAccessibleDescription("Exports input data set to a file.");
            // Export builds a DOM document from the current control values, writes it
            // gzip-compressed to a temporary file, then copies that file to the chosen path, so
            // the destination is opened only after the whole document has been produced.
            jMenuItemExport.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (canForwardEvent()) {
                        GZIPOutputStream gzOut = null;
                        InputStream xmlDataStream = null;
                        OutputStream outStream = null;
                        File f = null;
                        // Becomes true just before the destination is opened. Only a failure after
                        // that point deletes the destination, so an existing file at that path is
                        // untouched when the failure happens earlier.
                        boolean startedWriting = false;
                        try {
                            expFileChooser.setCurrentDirectory(getCurrentDirectory());  // enforce the remembered directory
                            // The path is used exactly as the chooser returns it; no extension is
                            // added in this handler.
                            if (expFileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {  // if user confirms selection of destination file...
                                setCurrentDirectory(expFileChooser.getCurrentDirectory());
                                String path = expFileChooser.getSelectedFile().getAbsolutePath();

                                // generate XML document
                                showInfo("Preparing XML data...", PLAIN_MESSAGE, TEMPORARY_MESSAGE);
                                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                DocumentBuilder docBuilder = dbf.newDocumentBuilder();
                                Document xml = docBuilder.newDocument();
                                Element dataset = xml.createElement("Dataset");
                                xml.appendChild(dataset);

                                // Creator holds the name and APPLICATION_VERSION that import
                                // checks; Data holds one element per input, in a flat list.
                                Element creator = xml.createElement("Creator");
                                dataset.appendChild(creator);
                                Element creatorName = xml.createElement("Name");
                                creatorName.appendChild(xml.createTextNode("U-tube exchanger module"));
                                creator.appendChild(creatorName);
                                Element creatorVersion = xml.createElement("Version");
                                creatorVersion.appendChild(xml.createTextNode(APPLICATION_VERSION));
                                creator.appendChild(creatorVersion);

                                Element data = xml.createElement("Data");
                                dataset.appendChild(data);

                                // manifolds
                                // distributor
                                Element distMaxOW = xml.createElement("DistMaxOW");
                                // Each value is written with toString of the field's value, which
                                // import reads back with Double.valueOf; the element names here
                                // must match the names import looks for.
                                distMaxOW.appendChild(xml.createTextNode(numericFTFieldMaxOpenEndWidthD.getValue().toString()));
                                data.appendChild(distMaxOW);
                                Element distMinOW = xml.createElement("DistMinOW");
                                distMinOW.appendChild(xml.createTextNode(numericFTFieldMinOpenEndWidthD.getValue().toString()));
                                data.appendChild(distMinOW);
                                Element distMaxCW = xml.createElement("DistMaxCW");
                                distMaxCW.appendChild(xml.createTextNode(numericFTFieldMaxClosedEndWidthD.getValue().toString()));
                                data.appendChild(distMaxCW);
                                Element distMinCW = xml.createElement("DistMinCW");
                                distMinCW.appendChild(xml.createTextNode(numericFTFieldMinClosedEndWidthD.getValue().toString()));
                                data.appendChild(distMinCW);
                                Element distWidthProfile = xml.createElement("DistWProfile");
                                // Profiles, arrangement, orifice type and target are saved as
                                // display text, which import matches exactly against the combo
                                // items.
                                distWidthProfile.appendChild(xml.createTextNode(ivaComboBoxWidthProfileD.getSelectedItem().toString()));
                                data.appendChild(distWidthProfile);
                                Element distMaxOH = xml.createElement("DistMaxOH");
                                distMaxOH.appendChild(xml.createTextNode(numericFTFieldMaxOpenEndHeightD.getValue().toString()));
                                data.appendChild(distMaxOH);
                                Element distMinOH = xml.createElement("DistMinOH");
                                distMinOH.appendChild(xml.createTextNode(numericFTFieldMinOpenEndHeightD.getValue().toString()));
                                data.appendChild(distMinOH);
                                Element distMaxCH = xml.createElement("DistMaxCH");
                                distMaxCH.appendChild(xml.createTextNode(numericFTFieldMaxClosedEndHeightD.getValue().toString()));
                                data.appendChild(distMaxCH);
                                Element distMinCH = xml.createElement("DistMinCH");
                                distMinCH.appendChild(xml.createTextNode(numericFTFieldMinClosedEndHeightD.getValue().toString()));
                                data.appendChild(distMinCH);
                                Element distHeightProfile = xml.createElement("DistHProfile");
                                distHeightProfile.appendChild(xml.createTextNode(ivaComboBoxHeightProfileD.getSelectedItem().toString()));
                                data.appendChild(distHeightProfile);
                                Element distRoughness = xml.createElement("DistRoughness");
                                distRoughness.appendChild(xml.createTextNode(numericFTFieldRoughnessD.getValue().toString()));
                                data.appendChild(distRoughness);

                                // collector
                                Element collDimsAsDist = xml.createElement("CollDimsAsDist");
                                // CollDimsAsDist and all collector values are written even when
                                // the collector is mirrored; import ignores them in that case.
                                collDimsAsDist.appendChild(xml.createTextNode(String.valueOf(ftCheckBoxCollDimsAsDist.isSelected())));
                                data.appendChild(collDimsAsDist);
                                Element collMaxOW = xml.createElement("CollMaxOW");
                                collMaxOW.appendChild(xml.createTextNode(numericFTFieldMaxOpenEndWidthC.getValue().toString()));
                                data.appendChild(collMaxOW);
                                Element collMinOW = xml.createElement("CollMinOW");
                                collMinOW.appendChild(xml.createTextNode(numericFTFieldMinOpenEndWidthC.getValue().toString()));
                                data.appendChild(collMinOW);
                                Element collMaxCW = xml.createElement("CollMaxCW");
                                collMaxCW.appendChild(xml.createTextNode(numericFTFieldMaxClosedEndWidthC.getValue().toString()));
                                data.appendChild(collMaxCW);
                                Element collMinCW = xml.createElement("CollMinCW");
                                collMinCW.appendChild(xml.createTextNode(numericFTFieldMinClosedEndWidthC.getValue().toString()));
                                data.appendChild(collMinCW);
                                Element collWidthProfile = xml.createElement("CollWProfile");
                                collWidthProfile.appendChild(xml.createTextNode(ivaComboBoxWidthProfileC.getSelectedItem().toString()));
                                data.appendChild(collWidthProfile);
                                Element collMaxOH = xml.createElement("CollMaxOH");
                                collMaxOH.appendChild(xml.createTextNode(numericFTFieldMaxOpenEndHeightC.getValue().toString()));
                                data.appendChild(collMaxOH);
                                Element collMinOH = xml.createElement("CollMinOH");
                                collMinOH.appendChild(xml.createTextNode(numericFTFieldMinOpenEndHeightC.getValue().toString()));
                                data.appendChild(collMinOH);
                                Element collMaxCH = xml.createElement("CollMaxCH");
                                collMaxCH.appendChild(xml.createTextNode(numericFTFieldMaxClosedEndHeightC.getValue().toString()));
                                data.appendChild(collMaxCH);
                                Element collMinCH = xml.createElement("CollMinCH");
                                collMinCH.appendChild(xml.createTextNode(numericFTFieldMinClosedEndHeightC.getValue().toString()));
                                data.appendChild(collMinCH);
                                Element collHeightProfile = xml.createElement("CollHProfile");
                                collHeightProfile.appendChild(xml.createTextNode(ivaComboBoxHeightProfileC.getSelectedItem().toString()));
                                data.appendChild(collHeightProfile);
                                Element collRoughness = xml.createElement("CollRoughness");
                                collRoughness.appendChild(xml.createTextNode(numericFTFieldRoughnessC.getValue().toString()));
                                data.appendChild(collRoughness);

                                // U-tube module
                                Element moduleArrangement = xml.createElement("ModuleArrangement");
                                moduleArrangement.appendChild(xml.createTextNode(ivaComboBoxArrangement.getSelectedItem().toString()));
                                data.appendChild(moduleArrangement);
                                Element mirroredCollector = xml.createElement("MirroredCollector");
                                mirroredCollector.appendChild(xml.createTextNode(String.valueOf(ftCheckBoxMirroredCollector.isSelected())));
                                data.appendChild(mirroredCollector);
                                Element naturalManifolds = xml.createElement("NaturalManifolds");
                                naturalManifolds.appendChild(xml.createTextNode(String.valueOf(ftCheckBoxNaturalManifolds.isSelected())));
                                data.appendChild(naturalManifolds);
                                Element orificeType = xml.createElement("OrificeType");
                                orificeType.appendChild(xml.createTextNode(ivaComboBoxOrificeType.getSelectedItem().toString()));
                                data.appendChild(orificeType);
                                Element radius = xml.createElement("Radius");
                                radius.appendChild(xml.createTextNode(numericFTFieldRadius.getValue().toString()));
                                data.appendChild(radius);
                                Element angle = xml.createElement("Angle");
                                angle.appendChild(xml.createTextNode(numericFTFieldAngle.getValue().toString()));
                                data.appendChild(angle);
                                Element coneLength = xml.createElement("ConeLength");
                                coneLength.appendChild(xml.createTextNode(numericFTFieldConeLength.getValue().toString()));
                                data.appendChild(coneLength);
                                Element exsOE = xml.createElement("ExsOE");
                                exsOE.appendChild(xml.createTextNode(numericFTFieldOpenEndExsertion.getValue().toString()));
                                data.appendChild(exsOE);
                                Element exsCE = xml.createElement("ExsCE");
                                exsCE.appendChild(xml.createTextNode(numericFTFieldClosedEndExsertion.getValue().toString()));
                                data.appendChild(exsCE);
                                Element tubeRoughness = xml.createElement("TubeRoughness");
                                tubeRoughness.appendChild(xml.createTextNode(numericFTFieldTubeRoughness.getValue().toString()));
                                data.appendChild(tubeRoughness);
                                Element fluid = xml.createElement("Fluid");
                                // The fluid is saved by its name, matching the name lookup on
                                // import.
                                fluid.appendChild(xml.createTextNode(((Fluid)ivaComboBoxFluid.getSelectedItem()).getName()));
                                data.appendChild(fluid);
                                Element assumeICF = xml.createElement("AssumeICF");
                                assumeICF.appendChild(xml.createTextNode(String.valueOf(ftCheckBoxAssumeIncompressibility.isSelected())));
                                data.appendChild(assumeICF);
                                Element relHumidity = xml.createElement("RelHumidity");
                                relHumidity.appendChild(xml.createTextNode(numericFTFieldRelativeHumidity.getValue().toString()));
                                data.appendChild(relHumidity);
                                Element inPressure = xml.createElement("InletPressure");
                                inPressure.appendChild(xml.createTextNode(numericFTFieldInletPressure.getValue().toString()));
                                data.appendChild(inPressure);
                                Element inTemp = xml.createElement("InletTemperature");
                                inTemp.appendChild(xml.createTextNode(numericFTFieldInletTemperature.getValue().toString()));
                                data.appendChild(inTemp);
                                Element hfDensity = xml.createElement("HeatFluxDensity");
                                hfDensity.appendChild(xml.createTextNode(numericFTFieldHeatFluxDensity.getValue().toString()));
                                data.appendChild(hfDensity);
                                Element massFR = xml.createElement("MassFlowRate");
                                massFR.appendChild(xml.createTextNode(numericFTFieldMassFlowRate.getValue().toString()));
                                data.appendChild(massFR);

                                // general
                                Element optTarget = xml.createElement("OptTarget");
                                optTarget.appendChild(xml.createTextNode(ivaComboBoxTarget.getSelectedItem().toString()));
                                data.appendChild(optTarget);
                                Element iterLimit = xml.createElement("IterationLimit");
                                iterLimit.appendChild(xml.createTextNode(numericFTFieldIterationLimit.getValue().toString()));
                                data.appendChild(iterLimit);
                                Element numTol = xml.createElement("NumTolerance");
                                numTol.appendChild(xml.createTextNode(numericFTFieldNumericalTolerance.getValue().toString()));
                                data.appendChild(numTol);
                                Element step = xml.createElement("Step");
                                step.appendChild(xml.createTextNode(numericFTFieldStep.getValue().toString()));
                                data.appendChild(step);
                                Element relaxedCA = xml.createElement("UseRelaxedCA");
                                relaxedCA.appendChild(xml.createTextNode(String.valueOf(ftCheckBoxRelaxedAlgorithm.isSelected())));
                                data.appendChild(relaxedCA);
                                Element relDegree = xml.createElement("RelaxationDegree");
                                // The slider value is written as an integer, which import parses
                                // with Integer.parseInt.
                                relDegree.appendChild(xml.createTextNode(String.valueOf(jSliderDegreeOfRelaxation.getValue())));
                                data.appendChild(relDegree);
                                Element writeFullRep = xml.createElement("WriteFullReport");
                                writeFullRep.appendChild(xml.createTextNode(String.valueOf(ftCheckBoxFullReport.isSelected())));
                                data.appendChild(writeFullRep);
                                Element deletePrevFiles = xml.createElement("DeletePrevFiles");
                                deletePrevFiles.appendChild(xml.createTextNode(String.valueOf(ftCheckBoxDeletePreviousFiles.isSelected())));
                                data.appendChild(deletePrevFiles);
                                Element destFolder = xml.createElement("DestFolder");
                                // Written as typed; import restores it only if the folder exists
                                // at that time.
                                destFolder.appendChild(xml.createTextNode(jTextFieldDestinationFolder.getText()));
                                data.appendChild(destFolder);

                                // write data to the disk
                                showInfo("Writing compressed XML data set to disk...", PLAIN_MESSAGE, TEMPORARY_MESSAGE);
                                // Keeping the document in a separate file means a failure while
                                // transforming never touches the destination.
                                File tmpFile = File.createTempFile("ues", ".ids");                      // create a temporary file
                                tmpFile.deleteOnExit();                                                 // make sure that it will be deleted on application exit
                                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                                Transformer transformer = transformerFactory.newTransformer();
                                DOMSource src = new DOMSource(xml);
                                // The transformer writes straight into the gzip stream with
                                // default output settings.
                                gzOut = new GZIPOutputStream(new FileOutputStream(tmpFile));
                                StreamResult res = new StreamResult(gzOut);
                                transformer.transform(src, res);                                        // write GZipped XML data to the temporary file
                                // Closing writes the gzip trailer; the copy below must read a
                                // complete file, so this close has to come before it.
                                gzOut.close();

                                xmlDataStream = new FileInputStream(tmpFile);                           // create the input stream for the written compressed XML data set
                                byte[] buf = new byte[1024];                                            // create the buffer
                                int length;
                                f = new File(path);                                                     // create a file object from path
                                startedWriting = true;
                                outStream = new FileOutputStream(f);
                                while ((length = xmlDataStream.read(buf)) > 0) outStream.write(buf, 0, length);     // write the chunks of the XML data set to output stream
                                // Closed on success; the finally block closes it once more and
                                // ignores the outcome.
                                outStream.close();

                                // show information that the data set was successfully exported
                                showInfo("Input data set successfully written to disk...", PLAIN_MESSAGE, TEMPORARY_MESSAGE);
                            }
                        } catch (Exception ex) {
                            // outStream may still be null if opening the destination itself
                            // failed; closing it then throws inside this try, that exception is
                            // ignored, and the delete does not run.
                            if (startedWriting) {
                                try {
                                    outStream.close();
                                    f.delete();     // delete the file that was being created
                                }  catch (Exception exx) {}
                            }
                            // The exception message is shown as it is; no replacement text is
                            // chosen here, unlike on import.
                            showMessageBox("Input data set could not be exported:\n" + ex.getMessage(), "U-tube exchanger module", JOptionPane.ERROR_MESSAGE, mainFrame);
                        } finally {
                            // Each stream is closed again whatever the outcome; closing an already
                            // closed stream does nothing harmful, and errors are ignored.
                            if (outStream != null) {
                                try {outStream.close();}  catch (Exception ex) {}
                            }

                            if (gzOut != null) {
                                try {gzOut.close();} catch (Exception ex) {}
                            }

                            if (xmlDataStream != null) {
                                try {xmlDataStream.close();} catch (Exception ex) {}
                            }
                        }
                    }
                }
            });
            ivaMenuFile.add(jMenuItemExport);
            ivaMenuFile.addSeparator();
            jMenuItemExit = new JMenuItem("Exit", KeyEvent.VK_X);
            jMenuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_MASK));
            jMenuItemExit.getAccessibleContext().setAccessibleDescription("Exits the application.");
            jMenuItemExit.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Same path as closing the window: a running optimisation must be confirmed as
                    // cancelled before the application exits.
                    exitApplicationIfPossible();
                }
            });
            ivaMenuFile.add(jMenuItemExit);
            menuBar.add(ivaMenuFile);

            // add "Optimization" menu with its items
            ivaMenuOptimization = new IVAwareMenu("Optimization", KeyEvent.VK_O);
            jMenuItemRun = new JMenuItem("Run", KeyEvent.VK_R);
            jMenuItemRun.setIcon(getIcon("run.png"));
            jMenuItemRun.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
            jMenuItemRun.getAccessibleContext().setAccessibleDescription("Runs a new optimization process.");
            jMenuItemRun.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Shares runOptimizationProcess with the Optimize! button.
                    runOptimizationProcess(e);
                }
            });
            ivaMenuOptimization.add(jMenuItemRun);
            jMenuItemCancelRunningProcess = new JMenuItem("Cancel running process", KeyEvent.VK_L);
            jMenuItemCancelRunningProcess.setIcon(getIcon("cancel_run.png"));
            jMenuItemCancelRunningProcess.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
            jMenuItemCancelRunningProcess.getAccessibleContext().setAccessibleDescription("Cancels the running optimization process.");
            jMenuItemCancelRunningProcess.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancelOptimizationProcess();
                }
            });
            // Starts disabled; changeAccessibilityOfInputComponents enables it when the inputs are
            // disabled for a run and disables it again afterwards.
            jMenuItemCancelRunningProcess.setEnabled(false);
            ivaMenuOptimization.add(jMenuItemCancelRunningProcess);
            menuBar.add(ivaMenuOptimization);

            // add "Help" menu with its items
            ivaMenuHelp = new IVAwareMenu("Help", KeyEvent.VK_H);
            jMenuItemQuickStartGuide = new JMenuItem("Quick start guide", KeyEvent.VK_G);
            jMenuItemQuickStartGuide.setIcon(getIcon("guide.png"));
            jMenuItemQuickStartGuide.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
            jMenuItemQuickStartGuide.getAccessibleContext().setAccessibleDescription("Opens the Quick start guide.");
            jMenuItemQuickStartGuide.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Checks the focused field first, like the other commands.
                    if (!canForwardEvent()) return;
                    try {
                        // construct the path to the guide basing on the URL of the class file
                        String qsgPath = new File(getClass().getResource("").getPath()).getParentFile().getParent();
                        // The base is two directory levels above the package directory of this
                        // listener's class. When the class is read from a jar, that path starts
                        // with the file: scheme and ends in the jar's entry, so the two parent
                        // steps drop the package and the jar entry, leaving the jar's folder.
                        qsgPath = qsgPath + File.separator + "help" + File.separator + "index.htm";
                        // Backslashes produced by File on Windows become slashes so the result can
                        // serve as a URI path.
                        qsgPath = qsgPath.replace("\\", "/");
                        if (qsgPath.startsWith("file:/")) qsgPath = qsgPath.substring(6);
                        qsgPath = "file:///" + qsgPath;
                        // getResource returns a percent-encoded path; decoding it restores
                        // characters such as non-ASCII letters, and only spaces are encoded again
                        // on the next line.
                        qsgPath = unescape(qsgPath);
                        qsgPath = qsgPath.replace(" ", "%20");          // escape the spaces so that java.net.URI constructor accepts the path
                        // Desktop.getDesktop throws on platforms without desktop support, and
                        // browse throws when no handler is available; both end in the error box
                        // below.
                        Desktop.getDesktop().browse(new URI(qsgPath));
                    } catch (Exception ex) {
                        showMessageBox("Quick Start Guide could not be opened:\n\n" + ex.getMessage() + "\n\nThis typically happens when the Quick start guide files are missing or when running the application from an unmapped network share (\\\\server\\path\\).", "U-tube exchanger module", JOptionPane.ERROR_MESSAGE, mainFrame);
                    }
                }
            });
            ivaMenuHelp.add(jMenuItemQuickStartGuide);
            jMenuItemAbout = new JMenuItem("About", KeyEvent.VK_A);
            jMenuItemAbout.setIcon(getIcon("about.png"));
            jMenuItemAbout.getAccessibleContext().setAccessibleDescription("About this application.");
            jMenuItemAbout.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // AboutBox is constructed for its side effect; any exception it throws is
                        // treated as fatal.
                        new AboutBox();
                    } catch (Exception ex) {
                        reportFatalErrorAndExit(ex, null);
                    }
                }
            });
            ivaMenuHelp.add(jMenuItemAbout);
            menuBar.add(ivaMenuHelp);

            // create the panels containing widgets for manifold geometry, U-tubes, fluid, heat flux,
            // general settings and status bar and add such panels to the main GUI panel
            // geometry panel - top left
            jPanelGeometry = new JPanel(new GridBagLayout());
            // Grid columns: 0 for labels, 1 for distributor fields, 2 for collector fields; rows
            // run from the column headings at 0 to the natural-manifolds box at 18.
            jPanelGeometry.setBorder(new TitledBorder("Manifolds"));

            jLabelDistributorA = new JLabel("Distributor", JLabel.CENTER);
            // addComponent arguments are: container, component, grid x, grid y, span x, span y,
            // weight x, weight y, fixed width and fixed height (-1 keeps the preferred size),
            // insets, fill and anchor.
            addComponent(jPanelGeometry, jLabelDistributorA, 1, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelCollectorA = new JLabel("Collector", JLabel.CENTER);
            addComponent(jPanelGeometry, jLabelCollectorA, 2, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelOpenEndWidth = new JLabel("Open end width [m]:");
            addComponent(jPanelGeometry, jLabelOpenEndWidth, 0, 1, 2, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMaxOpenEndWidth = new JLabel("maximum:");
            // The left inset of 20 pixels indents the maximum/minimum sub-labels under their
            // heading.
            addComponent(jPanelGeometry, jLabelMaxOpenEndWidth, 0, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMaxOpenEndWidthD = new NumericFTField(threeDecimalsFormat, 3, 0.169, NumericFTField.UNCONSTRAINED, 0.14);
            // Each maximum field's focus-lost handler pulls the matching minimum down when it is
            // larger, mirrors the change into the collector column when the dimensions are linked,
            // and shows the modified-inputs notice. Example: a maximum of 0.100 entered while the
            // minimum is 0.140 sets the minimum to 0.100.
            numericFTFieldMaxOpenEndWidthD.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    // A null opposite component means focus left for another application or
                    // nowhere, and then no correction is made. canForwardEvent delivers a
                    // synthetic event whose opposite is the field itself, so the correction does
                    // run in that case.
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMaxOpenEndWidthD.getInputValue();
                            if (val < numericFTFieldMinOpenEndWidthD.getInputValue()) {
                                numericFTFieldMinOpenEndWidthD.setValue(val);
                                modified = true;
                            }
                            if (ftCheckBoxCollDimsAsDist.isSelected()) {
                                numericFTFieldMaxOpenEndWidthC.setValue(val);
                                // The collector minimum is copied only when the distributor
                                // minimum was changed; otherwise it already matches through the
                                // minimum field's own listener.
                                if (modified) numericFTFieldMinOpenEndWidthC.setValue(val);
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            // Any failure while reading or setting the fields is treated as fatal.
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            // Pressing Enter runs a non-silent range check, which queues an experimental-feature
            // warning when the value is above the width limit of 0.185 m.
            numericFTFieldMaxOpenEndWidthD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxOpenEndWidthD.getValue().toString()), InitialData.WIDTH, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxOpenEndWidthD, 1, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMinOpenEndWidth = new JLabel("minimum:");
            addComponent(jPanelGeometry, jLabelMinOpenEndWidth, 0, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinOpenEndWidthD = new NumericFTField(threeDecimalsFormat, 3, 0.169, NumericFTField.UNCONSTRAINED, 0.14);
            // Mirror image of the maximum handler: a minimum above the maximum pushes the maximum
            // up to it. Example: minimum 0.200 with maximum 0.169 sets the maximum to 0.200.
            numericFTFieldMinOpenEndWidthD.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMinOpenEndWidthD.getInputValue();
                            if (val > numericFTFieldMaxOpenEndWidthD.getInputValue()) {
                                numericFTFieldMaxOpenEndWidthD.setValue(val);
                                modified = true;
                            }
                            if (ftCheckBoxCollDimsAsDist.isSelected()) {
                                numericFTFieldMinOpenEndWidthC.setValue(val);
                                if (modified) numericFTFieldMaxOpenEndWidthC.setValue(val);
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMinOpenEndWidthD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinOpenEndWidthD.getValue().toString()), InitialData.WIDTH, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinOpenEndWidthD, 1, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelClosedEndWidth = new JLabel("Closed end width [m]:");
            // Spans three columns, so the heading stretches over both field columns, while the
            // open-end width heading spans two.
            addComponent(jPanelGeometry, jLabelClosedEndWidth, 0, 4, 3, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMaxClosedEndWidth = new JLabel("maximum:");
            addComponent(jPanelGeometry, jLabelMaxClosedEndWidth, 0, 5, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMaxClosedEndWidthD = new NumericFTField(threeDecimalsFormat, 3, 0.169, NumericFTField.UNCONSTRAINED, 0.14);
            numericFTFieldMaxClosedEndWidthD.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMaxClosedEndWidthD.getInputValue();
                            if (val < numericFTFieldMinClosedEndWidthD.getInputValue()) {
                                numericFTFieldMinClosedEndWidthD.setValue(val);
                                modified = true;
                            }
                            if (ftCheckBoxCollDimsAsDist.isSelected()) {
                                numericFTFieldMaxClosedEndWidthC.setValue(val);
                                if (modified) numericFTFieldMinClosedEndWidthC.setValue(val);
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMaxClosedEndWidthD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxClosedEndWidthD.getValue().toString()), InitialData.WIDTH, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxClosedEndWidthD, 1, 5, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMinClosedEndWidth = new JLabel("minimum:");
            addComponent(jPanelGeometry, jLabelMinClosedEndWidth, 0, 6, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinClosedEndWidthD = new NumericFTField(threeDecimalsFormat, 3, 0.169, NumericFTField.UNCONSTRAINED, 0.14);
            numericFTFieldMinClosedEndWidthD.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMinClosedEndWidthD.getInputValue();
                            if (val > numericFTFieldMaxClosedEndWidthD.getInputValue()) {
                                numericFTFieldMaxClosedEndWidthD.setValue(val);
                                modified = true;
                            }
                            if (ftCheckBoxCollDimsAsDist.isSelected()) {
                                numericFTFieldMinClosedEndWidthC.setValue(val);
                                if (modified) numericFTFieldMaxClosedEndWidthC.setValue(val);
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMinClosedEndWidthD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinClosedEndWidthD.getValue().toString()), InitialData.WIDTH, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinClosedEndWidthD, 1, 6, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelWidthProfile = new JLabel("Width profile:");
            addComponent(jPanelGeometry, jLabelWidthProfile, 0, 7, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // The three profile names are added once here and shared by all four profile combo
            // boxes; their order is the one getProfileType assumes.
            profiles.add("Circular");
            profiles.add("Curved (Idelchik)");
            profiles.add("Linear");
            ivaComboBoxWidthProfileD = new IVAwareComboBox(profiles, 2);
            ivaComboBoxWidthProfileD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Changing the distributor width profile copies the index into the collector
                    // box when linked, then runs the experimental check, which is silent during an
                    // import.
                    int selectedIdx = ivaComboBoxWidthProfileD.getSelectedIndex();
                    if (ftCheckBoxCollDimsAsDist.isSelected()) ivaComboBoxWidthProfileC.setSelectedIndex(selectedIdx);
                    checkManifoldProfileTypeForEFs(selectedIdx, InitialData.WIDTH, importInProgress);
                }
            });
            addComponent(jPanelGeometry, ivaComboBoxWidthProfileD, 1, 7, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelOpenEndHeight = new JLabel("Open end height [m]:");
            addComponent(jPanelGeometry, jLabelOpenEndHeight, 0, 8, 3, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMaxOpenEndHeight = new JLabel("maximum:");
            addComponent(jPanelGeometry, jLabelMaxOpenEndHeight, 0, 9, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMaxOpenEndHeightD = new NumericFTField(threeDecimalsFormat, 3, 0.287, NumericFTField.UNCONSTRAINED, 0.005);
            numericFTFieldMaxOpenEndHeightD.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMaxOpenEndHeightD.getInputValue();
                            if (val < numericFTFieldMinOpenEndHeightD.getInputValue()) {
                                numericFTFieldMinOpenEndHeightD.setValue(val);
                                // Compares the exsertion with this distributor height alone,
                                // without the collector height; the exsertion fields' own
                                // listeners use the smaller of both heights.
                                checkAndCorrectExsertions(val, OPEN_END);  // minimum manifold height changes, so exsertions of U-tubes at open end may have to be corrected
                                modified = true;
                            }
                            if (ftCheckBoxCollDimsAsDist.isSelected()) {
                                numericFTFieldMaxOpenEndHeightC.setValue(val);
                                if (modified) numericFTFieldMinOpenEndHeightC.setValue(val);
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMaxOpenEndHeightD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxOpenEndHeightD.getValue().toString()), InitialData.HEIGHT, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxOpenEndHeightD, 1, 9, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMinOpenEndHeight = new JLabel("minimum:");
            addComponent(jPanelGeometry, jLabelMinOpenEndHeight, 0, 10, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinOpenEndHeightD = new NumericFTField(threeDecimalsFormat, 3, 0.287, NumericFTField.UNCONSTRAINED, 0.005);
            numericFTFieldMinOpenEndHeightD.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMinOpenEndHeightD.getInputValue();
                            if (val > numericFTFieldMaxOpenEndHeightD.getInputValue()) {
                                numericFTFieldMaxOpenEndHeightD.setValue(val);
                                modified = true;
                            }
                            if (ftCheckBoxCollDimsAsDist.isSelected()) {
                                numericFTFieldMinOpenEndHeightC.setValue(val);
                                if (modified) numericFTFieldMaxOpenEndHeightC.setValue(val);
                            }
                            // The exsertion check runs even when no other value changed, because a
                            // lowered minimum height can make the current exsertion too large;
                            // modified records either kind of change.
                            modified |= checkAndCorrectExsertions(val, OPEN_END);
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMinOpenEndHeightD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinOpenEndHeightD.getValue().toString()), InitialData.HEIGHT, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinOpenEndHeightD, 1, 10, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelClosedEndHeight = new JLabel("Closed end height [m]:");
            addComponent(jPanelGeometry, jLabelClosedEndHeight, 0, 11, 3, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMaxClosedEndHeight = new JLabel("maximum:");
            addComponent(jPanelGeometry, jLabelMaxClosedEndHeight, 0, 12, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMaxClosedEndHeightD = new NumericFTField(threeDecimalsFormat, 3, 0.287, NumericFTField.UNCONSTRAINED, 0.0);
            numericFTFieldMaxClosedEndHeightD.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMaxClosedEndHeightD.getInputValue();
                            if (val < numericFTFieldMinClosedEndHeightD.getInputValue()) {
                                numericFTFieldMinClosedEndHeightD.setValue(val);
                                checkAndCorrectExsertions(val, CLOSED_END);  // minimum manifold height changes, so exsertions of U-tubes at closed end may have to be corrected
                                modified = true;
                            }
                            if (ftCheckBoxCollDimsAsDist.isSelected()) {
                                numericFTFieldMaxClosedEndHeightC.setValue(val);
                                if (modified) numericFTFieldMinClosedEndHeightC.setValue(val);
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMaxClosedEndHeightD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxClosedEndHeightD.getValue().toString()), InitialData.HEIGHT, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxClosedEndHeightD, 1, 12, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMinClosedEndHeight = new JLabel("minimum:");
            addComponent(jPanelGeometry, jLabelMinClosedEndHeight, 0, 13, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinClosedEndHeightD = new NumericFTField(threeDecimalsFormat, 3, 0.287, NumericFTField.UNCONSTRAINED, 0.0);
            numericFTFieldMinClosedEndHeightD.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMinClosedEndHeightD.getInputValue();
                            if (val > numericFTFieldMaxClosedEndHeightD.getInputValue()) {
                                numericFTFieldMaxClosedEndHeightD.setValue(val);
                                modified = true;
                            }
                            if (ftCheckBoxCollDimsAsDist.isSelected()) {
                                numericFTFieldMinClosedEndHeightC.setValue(val);
                                if (modified) numericFTFieldMaxClosedEndHeightC.setValue(val);
                            }
                            modified |= checkAndCorrectExsertions(val, CLOSED_END);
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMinClosedEndHeightD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinClosedEndHeightD.getValue().toString()), InitialData.HEIGHT, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinClosedEndHeightD, 1, 13, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelHeightProfile = new JLabel("Height profile:");
            addComponent(jPanelGeometry, jLabelHeightProfile, 0, 14, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            ivaComboBoxHeightProfileD = new IVAwareComboBox(profiles, 2);
            ivaComboBoxHeightProfileD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int selectedIdx = ivaComboBoxHeightProfileD.getSelectedIndex();
                    if (ftCheckBoxCollDimsAsDist.isSelected()) ivaComboBoxHeightProfileC.setSelectedIndex(selectedIdx);
                    checkManifoldProfileTypeForEFs(selectedIdx, InitialData.HEIGHT, importInProgress);
                }
            });
            addComponent(jPanelGeometry, ivaComboBoxHeightProfileD, 1, 14, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelDCRoughness = new JLabel("Inner roughness [m]:");
            addComponent(jPanelGeometry, jLabelDCRoughness, 0, 15, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // Roughness has no minimum/maximum partner, so its listener only copies the value to
            // the collector when the dimensions are linked.
            numericFTFieldRoughnessD = new NumericFTField(sixDecimalsFormat, 6, 0.00015, 0.01, 0.0);
            numericFTFieldRoughnessD.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            double val = numericFTFieldRoughnessD.getInputValue();
                            if (ftCheckBoxCollDimsAsDist.isSelected()) numericFTFieldRoughnessC.setValue(val);
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            addComponent(jPanelGeometry, numericFTFieldRoughnessD, 1, 15, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // Created after the distributor listeners that read it, but those listeners only run
            // once the window is shown, by which time it exists.
            ftCheckBoxCollDimsAsDist = new FTCheckBox("Same as for dist.", true);
            ftCheckBoxCollDimsAsDist.setToolTipText("Collector maximum and minimum open/closed end dimensions as well as width/height profile types will be the same as for distributor.");
            ftCheckBoxCollDimsAsDist.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // In both directions syncValues is true, so the collector column is first
                    // reset to the distributor values. Example: unchecking the box starts the
                    // collector with a copy of the current distributor geometry, which the user
                    // can then edit.
                    boolean enable = !((FTCheckBox)e.getSource()).isSelected();
                    enableDisableCollectorGeometryControls(enable, true);
                }
            });
            addComponent(jPanelGeometry, ftCheckBoxCollDimsAsDist, 2, 1, 1, 1, 1, 1, -1, -1, new Insets(0, 0, 0, 0), GridBagConstraints.BOTH, GridBagConstraints.CENTER);

            numericFTFieldMaxOpenEndWidthC = new NumericFTField(threeDecimalsFormat, 3, 0.169, NumericFTField.UNCONSTRAINED, 0.14);
            // Collector width listeners keep only their own minimum/maximum pair in order; they
            // never write back into the distributor column.
            numericFTFieldMaxOpenEndWidthC.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMaxOpenEndWidthC.getInputValue();
                            if (val < numericFTFieldMinOpenEndWidthC.getInputValue()) {
                                numericFTFieldMinOpenEndWidthC.setValue(val);
                                modified = true;
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMaxOpenEndWidthC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxOpenEndWidthC.getValue().toString()), InitialData.WIDTH, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxOpenEndWidthC, 2, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinOpenEndWidthC = new NumericFTField(threeDecimalsFormat, 3, 0.169, NumericFTField.UNCONSTRAINED, 0.14);
            numericFTFieldMinOpenEndWidthC.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMinOpenEndWidthC.getInputValue();
                            if (val > numericFTFieldMaxOpenEndWidthC.getInputValue()) {
                                numericFTFieldMaxOpenEndWidthC.setValue(val);
                                modified = true;
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMinOpenEndWidthC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinOpenEndWidthC.getValue().toString()), InitialData.WIDTH, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinOpenEndWidthC, 2, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            numericFTFieldMaxClosedEndWidthC = new NumericFTField(threeDecimalsFormat, 3, 0.169, NumericFTField.UNCONSTRAINED, 0.14);
            numericFTFieldMaxClosedEndWidthC.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMaxClosedEndWidthC.getInputValue();
                            if (val < numericFTFieldMinClosedEndWidthC.getInputValue()) {
                                numericFTFieldMinClosedEndWidthC.setValue(val);
                                modified = true;
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMaxClosedEndWidthC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxClosedEndWidthC.getValue().toString()), InitialData.WIDTH, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxClosedEndWidthC, 2, 5, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinClosedEndWidthC = new NumericFTField(threeDecimalsFormat, 3, 0.169, NumericFTField.UNCONSTRAINED, 0.14);
            numericFTFieldMinClosedEndWidthC.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMinClosedEndWidthC.getInputValue();
                            if (val > numericFTFieldMaxClosedEndWidthC.getInputValue()) {
                                numericFTFieldMaxClosedEndWidthC.setValue(val);
                                modified = true;
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMinClosedEndWidthC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinClosedEndWidthC.getValue().toString()), InitialData.WIDTH, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinClosedEndWidthC, 2, 6, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            ivaComboBoxWidthProfileC = new IVAwareComboBox(profiles, 2);
            // Collector profile changes only run the experimental check; they never feed back into
            // the distributor box.
            ivaComboBoxWidthProfileC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkManifoldProfileTypeForEFs(ivaComboBoxWidthProfileC.getSelectedIndex(), InitialData.WIDTH, importInProgress);
                }
            });
            addComponent(jPanelGeometry, ivaComboBoxWidthProfileC, 2, 7, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            numericFTFieldMaxOpenEndHeightC = new NumericFTField(threeDecimalsFormat, 3, 0.287, NumericFTField.UNCONSTRAINED, 0.005);
            numericFTFieldMaxOpenEndHeightC.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMaxOpenEndHeightC.getInputValue();
                            if (val < numericFTFieldMinOpenEndHeightC.getInputValue()) {
                                numericFTFieldMinOpenEndHeightC.setValue(val);
                                // The exsertion is corrected against the collector's new minimum
                                // height alone.
                                checkAndCorrectExsertions(val, OPEN_END);  // minimum manifold height changes, so exsertions of U-tubes at open end may have to be corrected
                                modified = true;
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMaxOpenEndHeightC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxOpenEndHeightC.getValue().toString()), InitialData.HEIGHT, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxOpenEndHeightC, 2, 9, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinOpenEndHeightC = new NumericFTField(threeDecimalsFormat, 3, 0.287, NumericFTField.UNCONSTRAINED, 0.005);
            numericFTFieldMinOpenEndHeightC.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMinOpenEndHeightC.getInputValue();
                            if (val > numericFTFieldMaxOpenEndHeightC.getInputValue()) {
                                numericFTFieldMaxOpenEndHeightC.setValue(val);
                                modified = true;
                            }
                            modified |= checkAndCorrectExsertions(val, OPEN_END);
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMinOpenEndHeightC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinOpenEndHeightC.getValue().toString()), InitialData.HEIGHT, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinOpenEndHeightC, 2, 10, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMaxClosedEndHeightC = new NumericFTField(threeDecimalsFormat, 3, 0.287, NumericFTField.UNCONSTRAINED, 0.0);
            numericFTFieldMaxClosedEndHeightC.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMaxClosedEndHeightC.getInputValue();
                            if (val < numericFTFieldMinClosedEndHeightC.getInputValue()) {
                                numericFTFieldMinClosedEndHeightC.setValue(val);
                                checkAndCorrectExsertions(val, CLOSED_END);  // minimum manifold height changes, so exsertions of U-tubes at closed end may have to be corrected
                                modified = true;
                            }
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMaxClosedEndHeightC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxClosedEndHeightC.getValue().toString()), InitialData.HEIGHT, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxClosedEndHeightC, 2, 12, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinClosedEndHeightC = new NumericFTField(threeDecimalsFormat, 3, 0.287, NumericFTField.UNCONSTRAINED, 0.0);
            numericFTFieldMinClosedEndHeightC.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMinClosedEndHeightC.getInputValue();
                            if (val > numericFTFieldMaxClosedEndHeightC.getInputValue()) {
                                numericFTFieldMaxClosedEndHeightC.setValue(val);
                                modified = true;
                            }
                            modified |= checkAndCorrectExsertions(val, CLOSED_END);
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMinClosedEndHeightC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinClosedEndHeightC.getValue().toString()), InitialData.HEIGHT, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinClosedEndHeightC, 2, 13, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            ivaComboBoxHeightProfileC = new IVAwareComboBox(profiles, 2);
            ivaComboBoxHeightProfileC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkManifoldProfileTypeForEFs(ivaComboBoxHeightProfileC.getSelectedIndex(), InitialData.HEIGHT, importInProgress);
                }
            });
            addComponent(jPanelGeometry, ivaComboBoxHeightProfileC, 2, 14, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // Collector roughness has no listener; it changes only by typing or by being copied
            // from the distributor.
            numericFTFieldRoughnessC = new NumericFTField(sixDecimalsFormat, 6, 0.00015, 0.01, 0.0);
            addComponent(jPanelGeometry, numericFTFieldRoughnessC, 2, 15, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelArrangement = new JLabel("Module arrangement:");
            addComponent(jPanelGeometry, jLabelArrangement, 0, 16, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            arrangements.add("'U' (opposite inlet and outlet flow direction)");
            arrangements.add("'Z' (identical inlet and outlet flow direction)");
            ivaComboBoxArrangement = new IVAwareComboBox(arrangements, 1);
            ivaComboBoxArrangement.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only 'Z' gives no message; choosing 'U' outside an import queues a warning.
                    checkModuleArrangementForEFs(ivaComboBoxArrangement.getSelectedIndex(), importInProgress);
                }
            });
            addComponent(jPanelGeometry, ivaComboBoxArrangement, 1, 16, 2, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            ftCheckBoxMirroredCollector = new FTCheckBox("Require identical distributor and collector shapes", true);
            ftCheckBoxMirroredCollector.setToolTipText("Both distributor and collector shapes will be the same, i.e., they will have identical open and closed end dimensions as well as width and height profiles.");
            ftCheckBoxMirroredCollector.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    boolean selected = ((FTCheckBox)e.getSource()).isSelected();
                    // Selecting forces the link box on and copies the distributor values; clearing
                    // only unlocks the link box and leaves the values and the link box's state as
                    // they were.
                    if (selected) {
                        ftCheckBoxCollDimsAsDist.setSelected(selected);
                        enableDisableCollectorGeometryControls(!selected, true);
                    }
                    ftCheckBoxCollDimsAsDist.setEnabled(!selected);
                }
            });
            addComponent(jPanelGeometry, ftCheckBoxMirroredCollector, 0, 17, 3, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // depending on initial state of the check box, make sure that collector dimensions are taken from distributor
            boolean mirroredCollector = ftCheckBoxMirroredCollector.isSelected();
            // setSelected does not fire the link box's action listener, so the collector controls'
            // enabled state is set directly on the following lines.
            ftCheckBoxCollDimsAsDist.setSelected(mirroredCollector);    // if collector should mirror distributor, then set the check box so that the controls will be disabled
            ftCheckBoxCollDimsAsDist.setEnabled(!mirroredCollector);

            // make sure that fields concerning collector will be properly enabled or disabled
            boolean enabledCollectorFields = !ftCheckBoxCollDimsAsDist.isSelected();
            // The same eleven controls that enableDisableCollectorGeometryControls switches, here
            // without copying any values.
            numericFTFieldMaxOpenEndWidthC.setEnabled(enabledCollectorFields);
            numericFTFieldMinOpenEndWidthC.setEnabled(enabledCollectorFields);
            numericFTFieldMaxClosedEndWidthC.setEnabled(enabledCollectorFields);
            numericFTFieldMinClosedEndWidthC.setEnabled(enabledCollectorFields);
            ivaComboBoxWidthProfileC.setEnabled(enabledCollectorFields);
            numericFTFieldMaxOpenEndHeightC.setEnabled(enabledCollectorFields);
            numericFTFieldMinOpenEndHeightC.setEnabled(enabledCollectorFields);
            numericFTFieldMaxClosedEndHeightC.setEnabled(enabledCollectorFields);
            numericFTFieldMinClosedEndHeightC.setEnabled(enabledCollectorFields);
            ivaComboBoxHeightProfileC.setEnabled(enabledCollectorFields);
            numericFTFieldRoughnessC.setEnabled(enabledCollectorFields);

            // Has no listener; its state is exported, imported and passed to InitialData when a
            // run starts.
            ftCheckBoxNaturalManifolds = new FTCheckBox("Require convergent distributor and divergent collector shapes", false);
            ftCheckBoxNaturalManifolds.setToolTipText("If not selected, even divergent distributors and convergent collectors will be evaluated.");
            addComponent(jPanelGeometry, ftCheckBoxNaturalManifolds, 0, 18, 3, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // U-tubes panel
            jPanelUTubes = new JPanel(new GridBagLayout());
            jPanelUTubes.setBorder(new TitledBorder("U-tubes"));

            jLabelOrificeType = new JLabel("Orifice type:");
            addComponent(jPanelUTubes, jLabelOrificeType, 0, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            orificeTypes.add("Circular bellmouth");
            orificeTypes.add("Conical");
            orificeTypes.add("Exserted");
            ivaComboBoxOrificeType = new IVAwareComboBox(orificeTypes, 2);
            ivaComboBoxOrificeType.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int selectedIdx = ivaComboBoxOrificeType.getSelectedIndex();
                    // Both steps run for interactive changes and during import; during import the
                    // experimental check is silent.
                    modifyGUIForOrificeType(selectedIdx);
                    checkOrificeTypeForEFs(selectedIdx, importInProgress);
                }
            });
            addComponent(jPanelUTubes, ivaComboBoxOrificeType, 1, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelOpenEndExsertion = new JLabel("Exsertion at open end [m]:");
            addComponent(jPanelUTubes, jLabelOpenEndExsertion, 0, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldOpenEndExsertion = new NumericFTField(threeDecimalsFormat, 3, 0.012, NumericFTField.UNCONSTRAINED, 0.0);    // value is further limited by minimum height of manifolds at open end (see focus listener)
            numericFTFieldOpenEndExsertion.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            double val = numericFTFieldOpenEndExsertion.getInputValue();
                            // The limit depends on both manifolds' current minimum open-end
                            // heights, and an exsertion above it is cut down to it. Example: if
                            // the smaller height gives a limit of 0.023, typing 0.030 leaves 0.023
                            // and shows the notice.
                            double maxExs = getMaximumAllowedExsertion(numericFTFieldMinOpenEndHeightD.getInputValue(), numericFTFieldMinOpenEndHeightC.getInputValue());   // make sure that U-tubes will not poke out
                            if (val > maxExs) {
                                numericFTFieldOpenEndExsertion.setValue(maxExs);
                                notifyAboutModifiedInputs();
                            }
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            addComponent(jPanelUTubes, numericFTFieldOpenEndExsertion, 1, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // The angle, radius and cone-length controls occupy the same grid cells as the
            // exsertion controls and start hidden; modifyGUIForOrificeType shows one set at a
            // time, so each cell shows one control.
            jLabelAngle = new JLabel("Angle [\u00B0]:");
            jLabelAngle.setVisible(false);
            addComponent(jPanelUTubes, jLabelAngle, 0, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldAngle = new NumericFTField(integerFormat, 0, 90, 180.0, 0.0);
            numericFTFieldAngle.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    // make sure that value of cone length, which was previously accepted, does not overrun
                    // the constraint imposed by the cone angle
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            // A larger angle lowers the allowed cone length, and an existing
                            // length above the new limit is lowered to it. Example: angle 120
                            // gives tan 60° = 1.732, 20/1.732 = 11.5, floor 11, so the limit is
                            // 0.011 m.
                            double maxCL = getMaximumAllowedConeLength(numericFTFieldAngle.getInputValue());
                            if (numericFTFieldConeLength.getInputValue() > maxCL) {
                                numericFTFieldConeLength.setValue(maxCL);
                                notifyAboutModifiedInputs();
                            }
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldAngle.setVisible(false);
            addComponent(jPanelUTubes, numericFTFieldAngle, 1, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelRadius = new JLabel("Radius [m]:");
            jLabelRadius.setVisible(false);
            addComponent(jPanelUTubes, jLabelRadius, 0, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldRadius = new NumericFTField(threeDecimalsFormat, 3, 0.01, 0.02, 0.0);
            numericFTFieldRadius.setVisible(false);
            addComponent(jPanelUTubes, numericFTFieldRadius, 1, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            emptyLabelA = new JLabel(" ");
            // Half the height difference between a numeric field and a label, added above and
            // below the blank placeholder labels so an empty row is as tall as a row with a field.
            // Example: a 20-pixel field and a 16-pixel label give padding 2, so insets of 4 top
            // and bottom.
            int padding = (int)((numericFTFieldRadius.getPreferredSize().height - jLabelRadius.getPreferredSize().height) / 2.0);
            // emptyLabelA shares row 2 with the closed-end exsertion and cone-length controls;
            // when the bellmouth type hides both, it keeps the row's height.
            addComponent(jPanelUTubes, emptyLabelA, 0, 2, 2, 1, 1, 1, -1, -1, new Insets(2 + padding, 2, 2 + padding, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelClosedEndExsertion = new JLabel("Exsertion at closed end [m]:");
            addComponent(jPanelUTubes, jLabelClosedEndExsertion, 0, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldClosedEndExsertion = new NumericFTField(threeDecimalsFormat, 3, 0.012, NumericFTField.UNCONSTRAINED, 0.0);   // value is further limited by minimum height of manifolds at closed end (see focus listener)
            numericFTFieldClosedEndExsertion.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            double val = numericFTFieldClosedEndExsertion.getInputValue();
                            double maxExs = getMaximumAllowedExsertion(numericFTFieldMinClosedEndHeightD.getInputValue(), numericFTFieldMinClosedEndHeightC.getInputValue());   // make sure that U-tubes will not poke out
                            if (val > maxExs) {
                                numericFTFieldClosedEndExsertion.setValue(maxExs);
                                notifyAboutModifiedInputs();
                            }
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            addComponent(jPanelUTubes, numericFTFieldClosedEndExsertion, 1, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelConeLength = new JLabel("Cone length [m]:");
            jLabelConeLength.setVisible(false);
            addComponent(jPanelUTubes, jLabelConeLength, 0, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldConeLength = new NumericFTField(threeDecimalsFormat, 3, 0.01, 0.02, 0.0);
            numericFTFieldConeLength.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    // make sure that value of angle of the conical inlet, which was previously accepted, does not overrun
                    // the constraint imposed by the cone length
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            // Inverse of the angle listener: a longer cone lowers the largest
                            // allowed angle. Example: length 0.01 gives atan 2 = 63.43°, doubled
                            // 126.87, floor 126.
                            double maxA = getMaximumAllowedConeAngle(numericFTFieldConeLength.getInputValue());
                            if (numericFTFieldAngle.getInputValue() > maxA) {
                                numericFTFieldAngle.setValue(maxA);
                                notifyAboutModifiedInputs();
                            }
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldConeLength.setVisible(false);
            addComponent(jPanelUTubes, numericFTFieldConeLength, 1, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelTubeRoughness = new JLabel("Inner roughness [m]:");
            addComponent(jPanelUTubes, jLabelTubeRoughness, 0, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldTubeRoughness = new NumericFTField(sixDecimalsFormat, 6, 0.00015, 0.01, 0.0);
            addComponent(jPanelUTubes, numericFTFieldTubeRoughness, 1, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // minimum width of fields in the right-hand panels
            int fieldWidth = ivaComboBoxOrificeType.getPreferredSize().width;

            // fluid panel
            jPanelFluid = new JPanel(new GridBagLayout());
            jPanelFluid.setBorder(new TitledBorder("Fluid"));
            fluids.add(new Air());
            fluids.add(new Water());
            ivaComboBoxFluid = new IVAwareComboBox(fluids, 0);
            ivaComboBoxFluid.setRenderer(new CBFluidListCellRendererWrapper(ivaComboBoxFluid.getRenderer()));
            ivaComboBoxFluid.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Interactive changes pass true, so the new fluid's recommended relaxation
                    // setting replaces the user's current choice.
                    modifyGUIOfFluid(ivaComboBoxFluid.getSelectedIndex(), true);
                }
            });
            // Its height is fixed to that of the orifice-type combo box.
            addComponent(jPanelFluid, ivaComboBoxFluid, 0, 0, 2, 1, 1, 1, -1, ivaComboBoxOrificeType.getPreferredSize().height, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            ftCheckBoxAssumeIncompressibility = new FTCheckBox("Assume incompressible flow", false);
            ftCheckBoxAssumeIncompressibility.setEnabled(true);
            addComponent(jPanelFluid, ftCheckBoxAssumeIncompressibility, 0, 1, 2, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            emptyLabelB = new JLabel(" ");
            // emptyLabelB shares row 2 with the humidity controls and keeps the row's height when
            // modifyGUIOfFluid hides them for fluids other than Air.
            addComponent(jPanelFluid, emptyLabelB, 0, 2, 2, 1, 1, 1, -1, -1, new Insets(2 + padding, 2, 2 + padding, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelRelativeHumidity = new JLabel("Relative humidity at inlet [%]:");
            jLabelRelativeHumidity.setVisible(true);
            addComponent(jPanelFluid, jLabelRelativeHumidity, 0, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // Fields in the right-hand panels get the orifice combo box's preferred width as a
            // fixed width, so their columns line up.
            numericFTFieldRelativeHumidity = new NumericFTField(oneDecimalFormat, 1, 50, 100.0, 0.0);
            numericFTFieldRelativeHumidity.setVisible(true);
            addComponent(jPanelFluid, numericFTFieldRelativeHumidity, 1, 2, 1, 1, 10, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelInletPressure = new JLabel("Inlet pressure [Pa]:");
            addComponent(jPanelFluid, jLabelInletPressure, 0, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldInletPressure = new NumericFTField(integerFormat, 0, 113000, NumericFTField.UNCONSTRAINED, 0.0);
            addComponent(jPanelFluid, numericFTFieldInletPressure, 1, 3, 1, 1, 10, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelInletTemperature = new JLabel("Inlet temperature [\u00B0C]:");
            addComponent(jPanelFluid, jLabelInletTemperature, 0, 4, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // The minimum allowed temperature starts as that of the initially selected fluid;
            // modifyGUIOfFluid changes it whenever the fluid changes.
            numericFTFieldInletTemperature = new NumericFTField(oneDecimalFormat, 1, 30, NumericFTField.UNCONSTRAINED, ((Fluid)ivaComboBoxFluid.getSelectedItem()).getMinimumAllowedTemperature());
            addComponent(jPanelFluid, numericFTFieldInletTemperature, 1, 4, 1, 1, 10, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelMassFlowRate = new JLabel("Mass flow rate [kg/s]:");
            addComponent(jPanelFluid, jLabelMassFlowRate, 0, 5, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMassFlowRate = new NumericFTField(threeDecimalsFormat, 3, 1, NumericFTField.UNCONSTRAINED, 0.0);
            addComponent(jPanelFluid, numericFTFieldMassFlowRate, 1, 5, 1, 1, 10, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // heat flux panel
            jPanelHeatFlux = new JPanel(new GridBagLayout());
            jPanelHeatFlux.setBorder(new TitledBorder("Heat flux into U-tubes"));
            jLabelHeatFluxDensity = new JLabel("Heat flux density [W/m^2]:");
            addComponent(jPanelHeatFlux, jLabelHeatFluxDensity, 0, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldHeatFluxDensity = new NumericFTField(oneDecimalFormat, 1, 18600, NumericFTField.UNCONSTRAINED, NumericFTField.UNCONSTRAINED);
            addComponent(jPanelHeatFlux, numericFTFieldHeatFluxDensity, 1, 0, 1, 1, 10, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // general panel
            jPanelGeneral = new JPanel(new GridBagLayout());
            jPanelGeneral.setBorder(new TitledBorder("General"));
            jLabelTarget = new JLabel("Optimization target:");
            addComponent(jPanelGeneral, jLabelTarget, 0, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            targets.add("Min. non-uniformity");
            targets.add("Min. pressure drop");
            ivaComboBoxTarget = new IVAwareComboBox(targets, 0);
            addComponent(jPanelGeneral, ivaComboBoxTarget, 1, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelIterationLimit = new JLabel("Iteration limit [-]:");
            addComponent(jPanelGeneral, jLabelIterationLimit, 0, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldIterationLimit = new NumericFTField(integerFormat, 0, 100, NumericFTField.UNCONSTRAINED, 3.0);
            addComponent(jPanelGeneral, numericFTFieldIterationLimit, 1, 1, 1, 1, 1.02, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelNumericalTolerance = new JLabel("Numerical tolerance [-]:");
            addComponent(jPanelGeneral, jLabelNumericalTolerance, 0, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldNumericalTolerance = new NumericFTField(nineDecimalsFormat, 9, 0.000001, NumericFTField.UNCONSTRAINED, 0.000000001);
            addComponent(jPanelGeneral, numericFTFieldNumericalTolerance, 1, 2, 1, 1, 1.02, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelStep = new JLabel("Step [m]:");
            addComponent(jPanelGeneral, jLabelStep, 0, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldStep = new NumericFTField(threeDecimalsFormat, 3, 0.001, NumericFTField.UNCONSTRAINED, 0.001);
            addComponent(jPanelGeneral, numericFTFieldStep, 1, 3, 1, 1, 1.02, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            ftCheckBoxRelaxedAlgorithm = new FTCheckBox("Use relaxed correction algorithm", false);
            ftCheckBoxRelaxedAlgorithm.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The check box only enables or disables the slider and its labels; the slider
                    // value is kept as it was.
                    enableDisableRelaxationSlider(((FTCheckBox)e.getSource()).isSelected());
                }
            });
            addComponent(jPanelGeneral, ftCheckBoxRelaxedAlgorithm, 0, 4, 2, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelDegreeOfRelaxation = new JLabel("Degree of relaxation");
            // The label, slider and end labels start enabled only if relaxation is initially
            // selected.
            jLabelDegreeOfRelaxation.setEnabled(ftCheckBoxRelaxedAlgorithm.isSelected());
            addComponent(jPanelGeneral, jLabelDegreeOfRelaxation, 0, 5, 2, 1, 1, 1, -1, -1, new Insets(2, 2, 0, 2), GridBagConstraints.NONE, GridBagConstraints.PAGE_END);

            // Range 0 to 100 with 40 at start; import accepts only values within the slider's
            // current minimum and maximum.
            jSliderDegreeOfRelaxation = new IVAwareSlider(JSlider.HORIZONTAL, 0, 100, 40);
            jSliderDegreeOfRelaxation.setMajorTickSpacing(20);
            jSliderDegreeOfRelaxation.setMinorTickSpacing(5);
            jSliderDegreeOfRelaxation.setPaintTicks(true);
            jSliderDegreeOfRelaxation.setEnabled(ftCheckBoxRelaxedAlgorithm.isSelected());
            addComponent(jPanelGeneral, jSliderDegreeOfRelaxation, 0, 6, 2, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 0), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMinimumDoR = new JLabel("Minimum");
            jLabelMinimumDoR.setEnabled(ftCheckBoxRelaxedAlgorithm.isSelected());
            addComponent(jPanelGeneral, jLabelMinimumDoR, 0, 7, 1, 1, 1, 1, -1, -1, new Insets(0, 2, 2, 2), GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START);
            jLabelMaximumDoR = new JLabel("Maximum");
            jLabelMaximumDoR.setEnabled(ftCheckBoxRelaxedAlgorithm.isSelected());
            addComponent(jPanelGeneral, jLabelMaximumDoR, 1, 7, 1, 1, 1, 1, -1, -1, new Insets(0, 2, 2, 2), GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_END);

            ftCheckBoxFullReport = new FTCheckBox("Write full report instead of a brief one", true);
            addComponent(jPanelGeneral, ftCheckBoxFullReport, 0, 8, 2, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            ftCheckBoxDeletePreviousFiles = new FTCheckBox("Delete all previous reports and CSV files", false);
            ftCheckBoxDeletePreviousFiles.setToolTipText("All files in the specified destination folder with file name matching report/data naming pattern will be deleted.");
            addComponent(jPanelGeneral, ftCheckBoxDeletePreviousFiles, 0, 9, 2, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelDestinationFolder = new JLabel("Destination folder:");
            addComponent(jPanelGeneral, jLabelDestinationFolder, 0, 10, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jButtonBrowse = new JButton("Browse");
            jButtonBrowse.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (canForwardEvent()) {
                        // The chosen folder replaces the text without passing the verifier; the
                        // verifier runs when focus next leaves the field.
                        if (folderChooser.showOpenDialog(mainPanel) == JFileChooser.APPROVE_OPTION) jTextFieldDestinationFolder.setText(folderChooser.getSelectedFile().getAbsolutePath());
                    }
                }
            });
            // One point smaller than the default button font.
            Font fontBrowseButton = new Font(jButtonBrowse.getFont().getName(), Font.PLAIN, jButtonBrowse.getFont().getSize() - 1);
            jButtonBrowse.setFont(fontBrowseButton);
            addComponent(jPanelGeneral, jButtonBrowse, 1, 10, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.NONE, GridBagConstraints.LINE_END);
            // Starts with the home directory, so a run has a destination without any input.
            jTextFieldDestinationFolder = new JTextField(System.getProperty("user.home"));
            jTextFieldDestinationFolder.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {jTextFieldDestinationFolder.selectAll();}    // ensure that whole text will be selected when field gains the focus

                @Override
                public void focusLost(FocusEvent e) {jTextFieldDestinationFolder.setText(jTextFieldDestinationFolder.getText().trim());}   // remove excessive white spaces at both ends
            });
            defaultJTextFieldBorder = jTextFieldDestinationFolder.getBorder();  // grab default border
            // verify returns false only for blank text; a path that does not exist is still
            // accepted but leaves a note in errorMessage, shown as a plain status message.
            // errorMessage is set by verify and read by shouldYieldFocus right after, so verify
            // must run first.
            jTextFieldDestinationFolder.setInputVerifier(new InputVerifier() {
                String errorMessage;

                @Override
                public boolean verify(JComponent component) {
                    errorMessage = "";
                    String path = jTextFieldDestinationFolder.getText().trim();
                    if (path.isEmpty()) {
                        errorMessage = "Please enter path to the destination folder.";
                        return false;
                    }
                    File folder = new File(path);
                    if (!folder.exists()) errorMessage = "Please note that the provided destination folder does not exist.";
                    return true;
                }

                @Override
                public boolean shouldYieldFocus(JComponent component) {
                    boolean valid = verify(component);
                    if (valid) {
                        component.setBorder(defaultJTextFieldBorder);
                        // An empty message clears the status bar, which also removes any earlier
                        // warning text about this field.
                        if (errorMessage.length() == 0) hideInfo();
                        else showInfo(errorMessage, PLAIN_MESSAGE, TEMPORARY_MESSAGE);
                    } else {
                        // Invalid input keeps the focus in the field, marks it with a red border
                        // and shows a highlighted message.
                        component.setBorder(BorderFactory.createLineBorder(Color.red));
                        showInfo(errorMessage, HIGHLIGHTED_MESSAGE, TEMPORARY_MESSAGE);
                    }
                    return valid;
                }
            });
            jTextFieldDestinationFolder.addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent e) {}

                // Enter moves the focus on, which runs the verifier just as Tab would.
                @Override
                public void keyPressed(KeyEvent e) {if (e.getKeyChar() == '\n') jTextFieldDestinationFolder.transferFocus();}   // move the focus to the next component on Enter

                @Override
                public void keyReleased(KeyEvent e) {}
            });
            // Fixed width of 250 pixels so long paths do not widen the panel.
            addComponent(jPanelGeneral, jTextFieldDestinationFolder, 0, 11, 2, 1, 1, 1, 250, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jButtonOptimize = new JButton("Optimize!");
            jButtonOptimize.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    runOptimizationProcess(e);
                }
            });
            Font fontOptimizeButton = new Font(jButtonOptimize.getFont().getName(), Font.BOLD, jButtonOptimize.getFont().getSize());
            jButtonOptimize.setFont(fontOptimizeButton);
            addComponent(jPanelGeneral, jButtonOptimize, 0, 12, 2, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.NONE, GridBagConstraints.CENTER);

            // status bar - bottom
            jPanelStatusBar = new JPanel(new GridBagLayout());

            jSeparatorSB = new JSeparator();
            addComponent(jPanelStatusBar, jSeparatorSB, 0, 0, 3, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 0), GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);

            jPanelSBMessageBg = new JPanel(new GridBagLayout());
            // The label sits inside its own panel so showInfo can colour the background behind the
            // text.
            jLabelSBMessage = new JLabel("Ready...");
            addComponent(jPanelSBMessageBg, jLabelSBMessage, 0, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 4, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            addComponent(jPanelStatusBar, jPanelSBMessageBg, 0, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 3, 2, 3), GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START);

            jProgressBarSB = new JProgressBar();
            jProgressBarSB.setVisible(false);
            jProgressBarSB.setMinimum(0);
            jProgressBarSB.setMaximum(100);
            // The small horizontal weights keep the progress bar and Cancel button narrow next to
            // the message.
            addComponent(jPanelStatusBar, jProgressBarSB, 1, 1, 1, 1, 0.1, 1, -1, -1, new Insets(1, 2, 1, 0), GridBagConstraints.BOTH, GridBagConstraints.LINE_END);
            jButtonCancel = new JButton("Cancel");
            jButtonCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancelOptimizationProcess();
                }
            });
            Font fontCancelButton = new Font(jButtonCancel.getFont().getName(), Font.PLAIN, jButtonCancel.getFont().getSize() - 1);
            jButtonCancel.setFont(fontCancelButton);
            jButtonCancel.setVisible(false);
            addComponent(jPanelStatusBar, jButtonCancel, 2, 1, 1, 1, 0.01, 1, -1, -1, new Insets(0, 2, 0, 0), GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_END);

            // add panels to the main panel
            addComponent(mainPanel, jPanelGeometry, 0, 0, 1, 3, 1, 0, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START);
            // Registration order here decides the Tab order: geometry, U-tubes, fluid, heat flux,
            // general, then the status bar.
            addPanelComponentsToFTP(jPanelGeometry);    // register the components in the focus traversal policy

            addComponent(mainPanel, jPanelUTubes, 0, 3, 1, 2, 1, 0, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START);
            addPanelComponentsToFTP(jPanelUTubes);

            addComponent(mainPanel, jPanelFluid, 1, 0, 1, 1, 1, 0, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START);
            addPanelComponentsToFTP(jPanelFluid);

            addComponent(mainPanel, jPanelHeatFlux, 1, 1, 1, 1, 1, 0, -1, -1, new Insets(2, 0, 0, 0), GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START);
            addPanelComponentsToFTP(jPanelHeatFlux);

            addComponent(mainPanel, jPanelGeneral, 1, 2, 1, 3, 1, 0, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START);
            addPanelComponentsToFTP(jPanelGeneral);

            addComponent(mainPanel, jPanelStatusBar, 0, 5, 2, 1, 1, 1, -1, -1, new Insets(2, 0, 0, 0), GridBagConstraints.BOTH, GridBagConstraints.LAST_LINE_START);
            addPanelComponentsToFTP(jPanelStatusBar);

            // show the default status message
            showInfo("Ready...", PLAIN_MESSAGE, TEMPORARY_MESSAGE);

            // create the main frame handling the application's custom events
            mainFrame = new TypedFrame(TypedFrame.MAIN_FRAME, MAIN_FRAME_TITLE) {
                // Events are sorted by ID: the two user-defined event types are handled here, and
                // every other event goes to the inherited processing.
                @Override
                protected void processEvent(AWTEvent event) {       // override processEvent method of TypedFrame to intercept user-defined events
                    switch (event.getID()) {
                        // Hides and disposes the frame carried by the event, if any, clears the
                        // status bar, then reports the exception; reportFatalErrorAndExit may exit
                        // the application.
                        case GFDisposeEvent.EVENT_ID: {             // handle fatal error event
                            JFrame frame = ((GFDisposeEvent)event).getFrame();
                            if (frame != null) {
                                frame.setVisible(false);
                                frame.dispose();
                            }
                            hideInfo();
                            reportFatalErrorAndExit(((GFDisposeEvent)event).getException(), ((GFDisposeEvent)event).getCustomErrorMessage());
                            break;
                        }

                        case ExperimentalFeatureEvent.EVENT_ID: {   // handle experimental feature warning event
                            String msg = "";
                            // Option 1 turns reminders off and is also the preselected option.
                            Object[] options = {"I understand (keep reminding me)", "I understand (do not remind me again)"};  // define options associated with option pane
                            // A multiple event always gets the generic plural text, even if a
                            // message was attached; a single event without text falls back to a
                            // generic singular sentence.
                            if (((ExperimentalFeatureEvent)event).isMultiple()) msg = "Please note that some of the selected features are experimental and provided results may therefore be inaccurate.";
                            else {
                                msg = ((ExperimentalFeatureEvent)event).getCustomMessage();
                                if (msg == null || msg.length() == 0) msg = "Please note that the selected feature is experimental and provided results may therefore be inaccurate.";
                            }
                            // The argument 120 is handed to NarrowOptionPane, which defines its
                            // meaning.
                            NarrowOptionPane optionPane = new NarrowOptionPane(120);
                            optionPane.setOptionType(JOptionPane.YES_NO_OPTION);
                            optionPane.setOptions(options);
                            optionPane.setInitialValue(options[1]);
                            optionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
                            optionPane.setMessage(msg);
                            JDialog dialog = optionPane.createDialog(mainFrame, "U-tube exchanger module");
                            dialog.setVisible(true);
                            // Closing the dialog gives null or another value, which keeps
                            // reminders on.
                            Object answer = optionPane.getValue();
                            if (answer != null && answer.equals(options[1])) suppressExperimentalFeatureNotifications = true;
                            break;
                        }

                        // Without this branch, ordinary window, key and mouse events would never
                        // reach the frame's standard handling.
                        default:    // handle non-user events using default procedure
                            super.processEvent(event);
                    }
                }
            };

            // set the custom focus traversal policy
            CustomFocusTraversalPolicy policy = new CustomFocusTraversalPolicy(tabOrder);
            // Uses tabOrder as filled by addPanelComponentsToFTP above.
            mainFrame.setFocusTraversalPolicy(policy);

            // add the menu bar to the frame
            mainFrame.setJMenuBar(menuBar);

            // display the main panel in the frame
            mainFrame.getContentPane().add(mainPanel);

            // the application is closed only when exiting is possible
            mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            // With DO_NOTHING_ON_CLOSE the close button only reaches this listener, so a running
            // optimisation can stop the window from closing.
            mainFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    exitApplicationIfPossible();
                }
            });

            // complete the GUI definition and show the frame
            mainFrame.pack();
            if (APP_ICON_URL != null) mainFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(APP_ICON_URL));
            // pack has already run, so the window is centred on the screen using its final size.
            mainFrame.setLocationRelativeTo(null);
            // Every component's size is fixed by addComponent, and the frame cannot be resized
            // either.
            mainFrame.setResizable(false);
            mainFrame.setVisible(true);
        } catch (Exception ex) {
            reportFatalErrorAndExit(ex, null);
        }
    }

  /**
   * Notifies the user about the use of an experimental feature. If an {@link ExperimentalFeatureEvent}
   * is already pending in the event queue, it is marked as multiple when the messages differ (or both
   * are null); otherwise a new event with the specified custom message is posted.
   * @param customMessage Custom message about the experimental feature in use.
   * @param multipleEvent Flag passed to the newly created event.
   */
  private static void notifyAboutExperimentalFeature(final String customMessage,
                                                     final boolean multipleEvent) {
    // Several checks in one pass produce a single dialog: the first posts an event and later ones
    // only adjust the one still waiting in the queue.
    if(!suppressExperimentalFeatureNotifications) {
      EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
      // peekEvent finds an event with this ID still waiting in the queue; once the frame has taken
      // it to show the dialog, a new one is posted instead.
      AWTEvent oldEvent = eq.peekEvent(ExperimentalFeatureEvent.EVENT_ID);
      if(oldEvent!=null) {
        String cMsg = ((ExperimentalFeatureEvent)oldEvent).getCustomMessage();
        // Cases: both messages null sets multiple; a non-null pending message that differs
        // ignoring case sets multiple; the same text does nothing; a pending null message with new
        // non-null text also does nothing.
        if(cMsg==null && customMessage==null || cMsg!=null && !cMsg.equalsIgnoreCase(customMessage)) {
          ((ExperimentalFeatureEvent)oldEvent).setMultiple();
        }
      }else {
        // Posted to the system queue and handled later by the frame's processEvent case for this
        // ID.
        eq.postEvent(new ExperimentalFeatureEvent(customMessage,multipleEvent));
      }
    }
  }

  /**
   * Checks if the specified value of a property is within the range of the geometries
   * tested during the GR. Please note that this method does not check if the parsed value is valid
   * but simply checks if it is in the experimental range. The returned optional message includes
   * info that the input value is out of range.
   * @param value Value to be checked.
   * @param property Property that should be checked (0 for widths, 1 for heights).
   * @param silentCheck Flag specifying if the check should be performed silently (i.e. without
   *                    showing notification popup for the specified combination of parameters).
   * @return Optional message informing that input value is out of range of the parameters tested
   * during GR.
   */
  private static String checkValueIfInGRRange(final double value, final int property,
                                              final boolean silentCheck) {
    // Property values other than WIDTH and HEIGHT leave outOfRange false and return an empty
    // message.
    boolean outOfRange = false;
    String msg = "", propertyString = "", boundaryValue = "";
    try {
      switch(property) {
        case InitialData.WIDTH:
          propertyString = "widths";
          boundaryValue = BackgroundWorker.format(MAX_WIDTH_WITH_GUARANTEED_RESULT, 0, 3);
          // Strictly greater: exactly 0.185 m is in range. Example: 0.2 gives the widths message
          // and 0.185 gives none.
          outOfRange = value > MAX_WIDTH_WITH_GUARANTEED_RESULT;
          break;
        case InitialData.HEIGHT:
          propertyString = "heights";
          boundaryValue = BackgroundWorker.format(MAX_HEIGHT_WITH_GUARANTEED_RESULT, 0, 3);
          outOfRange = value > MAX_HEIGHT_WITH_GUARANTEED_RESULT;
          break;
      }
      if(outOfRange) {
        msg = "Please note that the application was tested with manifold cross-section "+
                  propertyString+" up to "+boundaryValue+" m and provided results may "+
                  "therefore be inaccurate.";
        // Import passes true and only collects the message; pressing Enter in a field passes false
        // and queues the warning.
        if(!silentCheck) {
          notifyAboutExperimentalFeature(msg, ExperimentalFeatureEvent.SINGLE_EVENT);
        }
      }
    }
    catch(Exception ex) {
      // A failure in BackgroundWorker.format ends up here as a fatal error.
      reportFatalErrorAndExit(ex,null);
    }
    return msg;
  }

  /**
   * Checks if the specified manifold profile type is supported without experimental conditions.
   * @param pTypeIdx Index of used manifold profile type.
   * @param property Property the profile applies to (0 for width, 1 for height).
   * @param silentCheck Flag specifying if the check should be performed silently (i.e. without
   *                    showing notification popup for the specified combination of parameters).
   * @return Optional message specifying that U-tube module operates at experimental conditions
   * due to the use of current manifold profile type.
   */
  private static String checkManifoldProfileTypeForEFs(final int pTypeIdx, final int property,
                                                       final boolean silentCheck) {
    String msg = "";
    String propertyString = "";
    // pTypeIdx must be a valid index into profiles; -1, which getSelectedIndex returns when
    // nothing is selected, makes Vector.get throw.
    String profileName = profiles.get(pTypeIdx);
    // Only the first letter is lowered so the name reads well inside the sentence, for example
    // 'Curved (Idelchik)' becomes 'curved (Idelchik)'.
    profileName = profileName.substring(0,1).toLowerCase()+profileName.substring(1);
    switch(property) {
      case InitialData.WIDTH:
        propertyString = "width";
        break;
      case InitialData.HEIGHT:
        propertyString = "height";
        break;
    }
    // equalsIgnoreCase makes the lowered first letter irrelevant to this test; only 'Linear' gives
    // an empty message.
    if(!profileName.equalsIgnoreCase("Linear")) {
      msg = "Please note that support of the "+profileName+" manifold "+propertyString+" profile is "+
            "experimental and provided results may therefore be "+"inaccurate.";
      if(!silentCheck) {
        notifyAboutExperimentalFeature(msg, ExperimentalFeatureEvent.SINGLE_EVENT);
      }
    }
    return msg;
  }

  /**
   * Checks if the current arrangement of U-tube modules is compatible with the use of model.
   * @param arrangementIdx Index of used module arrangement.
   * @param silentCheck Flag specifying if the check should be performed silently (i.e. without
   *                    showing notification popup for the specified combination of parameters).
   * @return Optional message specifying that U-tube module operates at experimental conditions
   * due to the current module arrangement.
   */
  private static String checkModuleArrangementForEFs(final int arrangementIdx,
                                                     final boolean silentCheck) {
    // The arrangement is compared with the full 'Z' text ignoring case; the unchanged text, quotes
    // included, goes into the message.
    String msg = "", arrangement = arrangements.get(arrangementIdx);
    if(!arrangement.equalsIgnoreCase("'Z' (identical inlet and outlet flow direction)")) {
      msg = "Please note that support of the "+arrangement+" module arrangement is "+
            "experimental and provided "+"results may therefore be inaccurate.";
      if(!silentCheck) {
        notifyAboutExperimentalFeature(msg, ExperimentalFeatureEvent.SINGLE_EVENT);
      }
    }
    return msg;
  }

  /**
   * Checks if the current geometry of U-tube orifice is compatible with the use of current model.
   * @param oTypeIdx Index of selected orifice type.
   * @param silentCheck Flag specifying if the check should be performed silently (i.e. without
   *                    showing notification popup for the specified combination of parameters).
   * @return Optional message specifying that U-tube orifice operates at experimental conditions
   * due to the use of current geometry.
   */
  private static String checkOrificeTypeForEFs(final int oTypeIdx, final boolean silentCheck) {
    String msg = "";
    String oType = orificeTypes.get(oTypeIdx);
    oType = oType.substring(0,1).toLowerCase()+oType.substring(1);
    // Example: index 1 gives 'conical' and a message naming the conical orifice type; index 2
    // gives an empty message.
    if(!oType.equalsIgnoreCase("Exserted")) {
      msg = "Please note that support of the "+oType+" U-tube orifice type is experimental and "+
            "provided "+"results may therefore be inaccurate.";
      if(!silentCheck) {
        notifyAboutExperimentalFeature(msg, ExperimentalFeatureEvent.SINGLE_EVENT);
      }
    }
    return msg;
  }

  /**
   * Checks if the current fluid type is compatible with the use of current model.
   * @param fluidIdx Index of selected fluid.
   * @param silentCheck Flag specifying if the check should be performed silently (i.e. without
   *                    showing notification popup for the specified combination of parameters).
   * @return Optional message specifying that U-tube module operates at experimental conditions
   * due to the use of current fluid.
   */
  private static String checkFluidForEFs(final int fluidIdx, final boolean silentCheck) {
    String msg = "";
    String fluidName = fluids.get(fluidIdx).getName();
    fluidName = fluidName.substring(0,1).toLowerCase()+fluidName.substring(1);
    // Any fluid name other than Air, compared ignoring case, counts as experimental.
    if(!fluidName.equalsIgnoreCase("Air")) {
      msg = "Please note that support of "+fluidName+" is experimental and provided "+
            "results may therefore be inaccurate.";
      if(!silentCheck) {
        notifyAboutExperimentalFeature(msg, ExperimentalFeatureEvent.SINGLE_EVENT);
      }
    }
    return msg;
  }

  /**
   * Enables or disables text fields and combo boxes related to collector geometry. All current
   * collector entries can be copied from distributor ones.
   * @param enable Flag specifying whether collector text fields and combo boxes should be enabled or
   *               disabled.
   * @param syncValues Flag specifying whether current collector geometry should be synchronized with
   *                   the distributor one.
   */
  private static void enableDisableCollectorGeometryControls(final boolean enable,
                                                             final boolean syncValues) {
    // Profiles are copied by selected item rather than by index; all four boxes hold the same
    // strings, so the item is found in the collector box.
    if(syncValues) {
      numericFTFieldMaxOpenEndWidthC.setValue(numericFTFieldMaxOpenEndWidthD.getValue());
      numericFTFieldMinOpenEndWidthC.setValue(numericFTFieldMinOpenEndWidthD.getValue());
      numericFTFieldMaxClosedEndWidthC.setValue(numericFTFieldMaxClosedEndWidthD.getValue());
      numericFTFieldMinClosedEndWidthC.setValue(numericFTFieldMinClosedEndWidthD.getValue());
      ivaComboBoxWidthProfileC.setSelectedItem(ivaComboBoxWidthProfileD.getSelectedItem());
      numericFTFieldMaxOpenEndHeightC.setValue(numericFTFieldMaxOpenEndHeightD.getValue());
      numericFTFieldMinOpenEndHeightC.setValue(numericFTFieldMinOpenEndHeightD.getValue());
      numericFTFieldMaxClosedEndHeightC.setValue(numericFTFieldMaxClosedEndHeightD.getValue());
      numericFTFieldMinClosedEndHeightC.setValue(numericFTFieldMinClosedEndHeightD.getValue());
      ivaComboBoxHeightProfileC.setSelectedItem(ivaComboBoxHeightProfileD.getSelectedItem());
      numericFTFieldRoughnessC.setValue(numericFTFieldRoughnessD.getValue());
    }
    // The enabled state is set whether or not values were synced; import calls this with false
    // because it has already set the collector values.
    numericFTFieldMaxOpenEndWidthC.setEnabled(enable);
    numericFTFieldMinOpenEndWidthC.setEnabled(enable);
    numericFTFieldMaxClosedEndWidthC.setEnabled(enable);
    numericFTFieldMinClosedEndWidthC.setEnabled(enable);
    ivaComboBoxWidthProfileC.setEnabled(enable);
    numericFTFieldMaxOpenEndHeightC.setEnabled(enable);
    numericFTFieldMinOpenEndHeightC.setEnabled(enable);
    numericFTFieldMaxClosedEndHeightC.setEnabled(enable);
    numericFTFieldMinClosedEndHeightC.setEnabled(enable);
    ivaComboBoxHeightProfileC.setEnabled(enable);
    numericFTFieldRoughnessC.setEnabled(enable);
  }

  /**
   * Makes changes to the GUI depending on the specified type of the U-tube orifice.
   * @param orificeIdx Index of the specified orifice type.
   */
  private static void modifyGUIForOrificeType(final int orificeIdx) {
    // Indices follow orificeTypes; an index outside 0 to 2 changes nothing. Each case hides the
    // other sets before showing its own, because the sets share grid cells.
    switch(orificeIdx) {
      case 0: {
        jLabelOpenEndExsertion.setVisible(false);
        numericFTFieldOpenEndExsertion.setVisible(false);
        jLabelClosedEndExsertion.setVisible(false);
        numericFTFieldClosedEndExsertion.setVisible(false);
        jLabelAngle.setVisible(false);
        numericFTFieldAngle.setVisible(false);
        jLabelConeLength.setVisible(false);
        numericFTFieldConeLength.setVisible(false);
        jLabelRadius.setVisible(true);
        numericFTFieldRadius.setVisible(true);
        break;
      }
      case 1: {
        jLabelOpenEndExsertion.setVisible(false);
        numericFTFieldOpenEndExsertion.setVisible(false);
        jLabelClosedEndExsertion.setVisible(false);
        numericFTFieldClosedEndExsertion.setVisible(false);
        jLabelRadius.setVisible(false);
        numericFTFieldRadius.setVisible(false);
        jLabelAngle.setVisible(true);
        numericFTFieldAngle.setVisible(true);
        jLabelConeLength.setVisible(true);
        numericFTFieldConeLength.setVisible(true);
        break;
      }
      case 2: {
        jLabelAngle.setVisible(false);
        numericFTFieldAngle.setVisible(false);
        jLabelRadius.setVisible(false);
        numericFTFieldRadius.setVisible(false);
        jLabelConeLength.setVisible(false);
        numericFTFieldConeLength.setVisible(false);
        jLabelOpenEndExsertion.setVisible(true);
        numericFTFieldOpenEndExsertion.setVisible(true);
        jLabelClosedEndExsertion.setVisible(true);
        numericFTFieldClosedEndExsertion.setVisible(true);
        break;
      }
    }
  }

  /**
   * Makes changes to the GUI depending on the selected fluid.
   * @param selectedIdx Index of the currently selected working fluid.
   * @param changeRelaxation Flag specifying if the relaxation status may be changed depending on the
   *                         selected fluid.
   */
  private static void modifyGUIOfFluid(final int selectedIdx, final boolean changeRelaxation) {
    // The index must be valid for the combo box; the Fluid object supplies compressibility, name,
    // relaxation advice and the minimum temperature.
    final Fluid f = (Fluid)ivaComboBoxFluid.getItemAt(selectedIdx);
    // Only compressible fluids can be switched to the incompressible assumption; the box keeps its
    // selection when disabled, and runOptimizationProcess ignores it for incompressible fluids.
    ftCheckBoxAssumeIncompressibility.setEnabled(f.isCompressible());
    // Humidity is tied to the exact, case-sensitive name 'Air'.
    final boolean isAir = f.getName().equals("Air");
    jLabelRelativeHumidity.setVisible(isAir);
    numericFTFieldRelativeHumidity.setVisible(isAir);
    if(changeRelaxation) {
      final boolean relax = f.isRelaxationRecommended();
      ftCheckBoxRelaxedAlgorithm.setSelected(relax);
      enableDisableRelaxationSlider(relax);
    }
    final double minTemperature = f.getMinimumAllowedTemperature();
    try {
      double currentTemperature = numericFTFieldInletTemperature.getInputValue();
      // The current value is read before the minimum changes, so the comparison uses what the user
      // had entered.
      numericFTFieldInletTemperature.changeMinimumAllowedValue(minTemperature);
      // Example: with a new minimum of 0, an inlet temperature of -10 is raised to 0 and a
      // highlighted temporary message explains why.
      if(currentTemperature<minTemperature) {
        numericFTFieldInletTemperature.setValue(minTemperature);
        showInfo("Fluid inlet temperature had to be modified (minimum allowed temperature of "+
                 f.getName().toLowerCase()+" is "+BackgroundWorker.format(minTemperature,
                 0,1)+" \u00b0C).",
                 true,false);
      }
    }catch(Exception e) {reportFatalErrorAndExit(e, null);}
    // Runs last; silent while an import is in progress.
    checkFluidForEFs(selectedIdx, importInProgress);
  }

  /**
   * Enables or disables the slider for adjusting the degree of relaxation (DoR).
   * @param enable Flag specifying if the slider should be enabled or disabled.
   */
  private static void enableDisableRelaxationSlider(final boolean enable) {
    jLabelDegreeOfRelaxation.setEnabled(enable);
    jSliderDegreeOfRelaxation.setEnabled(enable);
    jLabelMinimumDoR.setEnabled(enable);
    jLabelMaximumDoR.setEnabled(enable);
  }

  /**
   * Computes the maximum possible exsertion, i.e. 60 % of the smaller of the distributor and
   * collector heights, rounded down to whole millimetres.
   * @param distMinEndH Distributor minimum height at the orifice location.
   * @param collMinEndH Collector minimum height at the orifice location.
   * @return Maximum allowed exsertion at current distributor and collector geometries (in m).
   */
  private static double getMaximumAllowedExsertion(final double distMinEndH,
                                                   final double collMinEndH) throws Exception {
    double maxExs = Math.min(distMinEndH,collMinEndH);
    // Scaling by 1e3 and flooring truncates to whole thousandths of a metre: if the smaller height
    // times InitialData's ratio is 0.0238, the result is 0.023.
    maxExs = Math.floor(1e3*maxExs*InitialData.MAX_EXSERTION_TO_HEIGHT_RATIO)/1e3;
    return maxExs;
  }

  /**
   * Computes the maximum length of convergent cone for specified angle.
   * @param angle Specified angle of the convergent cone.
   * @return Maximum allowed cone length (in m).
   */
  private static double getMaximumAllowedConeLength(final double angle) throws Exception {
    // Math.PI*angle/360 is half the angle in radians, so the limit is 20 over the tangent of the
    // half-angle, floored, then divided by 1e3. Example: 60 gives tan 30° = 0.577, 20/0.577 =
    // 34.6, floor 34, so 0.034. An angle of 0 divides by a zero tangent and gives positive
    // infinity.
    return Math.floor(20.0/Math.tan(Math.PI*angle/360))/1e3;
  }

  /**
   * Computes the maximum angle of convergent cone for specified length.
   * @param coneLength Specified length of the convergent cone.
   * @return Maximum allowed cone angle (in degrees).
   */
  private static double getMaximumAllowedConeAngle(final double coneLength) throws Exception {
    // Uses the same 0.02 as the 20/1e3 of getMaximumAllowedConeLength, so the two limits
    // correspond up to flooring. Example: 0.02 gives 90; 0.04 gives atan 0.5 = 26.57°, doubled
    // 53.13, floor 53; a length of 0 gives 180.
    return Math.floor((360/Math.PI)*Math.atan(0.02/coneLength));
  }

  /**
   * Checks if the exsertion inputs are compatible with the manifold height and modifies them if
   * necessary. The notification dialog should be shown after calling this method if at least one
   * number is modified.
   * @param manifoldHeight Distributor or collector height at the orifice location.
   * @param manifoldEnd 0 if the orifice belongs to the open end, 1 if it belongs to the closed end.
   * @return True if at least one number has been modified.
   */
  private static boolean checkAndCorrectExsertions(final double manifoldHeight, final int manifoldEnd)
          throws Exception {
    boolean modified = false;
    // manifoldEnd values other than OPEN_END and CLOSED_END change nothing and return false.
    switch(manifoldEnd) {
      case OPEN_END: {
        // height < exsertion/ratio is the same test as exsertion > height × ratio for a positive
        // ratio, that is, the exsertion exceeds its allowed share of this height.
        if(manifoldHeight<(numericFTFieldOpenEndExsertion.getInputValue()/InitialData.MAX_EXSERTION_TO_HEIGHT_RATIO)) {
          // The replacement is truncated to whole thousandths as in getMaximumAllowedExsertion,
          // but uses only the one height passed in.
          numericFTFieldOpenEndExsertion.setValue(Math.floor(1e3*manifoldHeight*InitialData.MAX_EXSERTION_TO_HEIGHT_RATIO)/1e3);
          modified = true;
        }
        break;
      }
      case CLOSED_END: {
        if(manifoldHeight<(numericFTFieldClosedEndExsertion.getInputValue()/InitialData.MAX_EXSERTION_TO_HEIGHT_RATIO)) {
          numericFTFieldClosedEndExsertion.setValue(Math.floor(1e3*manifoldHeight*InitialData.MAX_EXSERTION_TO_HEIGHT_RATIO)/1e3);
          modified = true;
        }
        break;
      }
    }
    return modified;
  }

  /**
   * Shows the information notifying the user that some of the inputs or the entered value had to
   * be modified for the data set to be valid.
   */
  private static void notifyAboutModifiedInputs() {
    // Highlighted and temporary, so it disappears after ten seconds.
    showInfo("Some of the inputs or the entered value had to be modified for the data set to be valid!",
             HIGHLIGHTED_MESSAGE, TEMPORARY_MESSAGE);
  }
    
    /**
     * Gathers every input into one InitialData and starts a new BackgroundWorker without waiting
     * for it. Channel count, diameters, lengths, wall thickness and spacing are fixed in the code
     * rather than read from the window.
     */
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
                // Arguments are positional and must follow InitialData's parameter order: for each
                // manifold the open-end width pair, open-end height pair, closed-end width pair
                // and closed-end height pair, then the height profile before the width profile. A
                // swap would still compile and silently exchange the values.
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
                // A new worker for each run; any previous worker is simply replaced in the field.
                worker = new BackgroundWorker(data);
                // Add listeners:
                worker.addPropertyChangeListener(new PropertyChangeListener() {
                    // Only progress changes are handled; the new value is cast to Integer and
                    // copied into the progress bar.
                    public void propertyChange(PropertyChangeEvent evt) {
                        if (evt.getPropertyName().equals("progress")) {
                            jProgressBarSB.setValue((Integer) evt.getNewValue());
                        }
                    }
                });
                // Run computation
                jButtonCancel.setVisible(true);
                // Started only after the progress listener is attached, so the listener receives
                // every progress change.
                worker.execute();
            } catch (Exception ex) {
                // An exception here comes from building InitialData or the worker, before the work
                // starts; the status bar is cleared and the message shown.
                hideInfo();
                showMessageBox("An error occurred during evaluation:\n" + 
                                ex.getMessage(), "U-tube exchanger module",
                            JOptionPane.ERROR_MESSAGE, mainFrame);            
            }
        }
    }

    private static void cancelOptimizationProcess() {
        // Nothing happens without a worker. With one, the user must confirm, and cancel(true) is
        // then requested even if the worker has already finished.
        if (worker != null && askIfOptProcessShouldBeCancelled()) {
            worker.cancel(true);
        }
    }

    /**
     * Only direct children of the panel are examined, in the order they were added, and only those
     * whose exact class is listed in inputComponentClasses join the Tab order; labels, separators
     * and nested panels are skipped, while the Cancel button, a plain JButton, is included.
     */
    private static void addPanelComponentsToFTP(final JPanel panel) {
        Component[] components = panel.getComponents();
        Class componentClass;
        for (int i = 0; i < components.length; i++) {
            componentClass = components[i].getClass();
            if (inputComponentClasses.contains(componentClass)) {
                tabOrder.add(components[i]);
            }
        }
    }

    private static int getProfileType(IVAwareComboBox cb) 
            throws Exception {
        // Linear is the result for any index outside 0 to 2, such as -1 when nothing is selected.
        int pType = InitialData.LINEAR_PROFILE;
        int selectedIdx = cb.getSelectedIndex();
        
        switch (selectedIdx) {
            case 0:
                pType = InitialData.CIRCULAR_CURVED_PROFILE;
                break;
            case 1:
                pType = InitialData.CURVED_PROFILE_IDELCHIK;
                break;
            case 2:
                pType = InitialData.LINEAR_PROFILE;
                break;
            default:
                break;
        }
        return pType;
    }
    
    private static int getArrangement() throws Exception {
        // U is the result for any unexpected index, so no selection reads as the U arrangement.
        int arrangement = InitialData.U_ARRANGEMENT;
        int selectedIdx = ivaComboBoxArrangement.getSelectedIndex();
        
        switch (selectedIdx) {
            case 0:
                arrangement = InitialData.U_ARRANGEMENT;
                break;
            case 1:
                arrangement = InitialData.Z_ARRANGEMENT;
                break;
            default:
                break;
        }
        return arrangement;
    }

    private static int getOrificeType() throws Exception {
        // The bellmouth orifice is the result for any unexpected index.
        int oType = InitialData.CIRCULAR_BELLMOUTH_ORIFICE;
        int selectedIdx = ivaComboBoxOrificeType.getSelectedIndex();

        switch (selectedIdx) {
            case 0:
                oType = InitialData.CIRCULAR_BELLMOUTH_ORIFICE;
                break;
            case 1:
                oType = InitialData.CONICAL_ORIFICE;
                break;
            case 2:
                oType = InitialData.EXSERTED_ORIFICE;
                break;
            default:
                break;
        }
        return oType;
    }

    private static int getTarget() throws Exception {
        // Minimum non-uniformity is the result for any unexpected index.
        int type = InitialData.MIN_NONUNIFORMITY;
        int selectedIdx = ivaComboBoxTarget.getSelectedIndex();
        
        switch (selectedIdx) {
            case 0:
                type = InitialData.MIN_NONUNIFORMITY;
                break;
            case 1:
                type = InitialData.MIN_PRESSURE_DROP;
                break;
            default:
                break;
        }
        return type;
    }
    
    /**
     * Adds a component with the given grid constraints and pins its size. It also registers input
     * components for changeAccessibilityOfInputComponents, so an input control must be added
     * through this method to be disabled during a run.
     */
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
        // The preferred size is read before being overridden, and -1 keeps that dimension.
        // Example: a field preferring 80×20 added with fixed width 250 becomes 250×20.
        Dimension dim = what.getPreferredSize();
        if (fixedWidth != -1) {
            dim.width = fixedWidth;
        }
        if (fixedHeight != -1) {
            dim.height = fixedHeight;
        }
        // jButtonCancel is still null for every call made before it is created; equals with null
        // is false, so those components are checked normally.
        if (!what.equals(jButtonCancel)) {
            // Register input components (the cancel button is not one of them)
            Class componentClass = what.getClass();
            if (inputComponentClasses.contains(componentClass)) {
                inputComponents.add(what);
            }
        }
        // Preferred, minimum and maximum are set to the same size, so GridBagLayout neither
        // shrinks nor stretches the component when space is short or plentiful.
        what.setPreferredSize(dim);
        what.setMinimumSize(dim);
        what.setMaximumSize(dim);
        where.add(what, c);
    }
    
    // Exception handlings' procedures:
    
    static void reportFatalErrorAndExit(Exception e, String customErrMessage) {
        // consoleErrMsg decides whether the message is also printed to standard error; it becomes
        // true when no dialog could be shown.
        boolean consoleErrMsg = false;
        boolean exit = true;
        String message = "FATAL ERROR HAS OCCURRED:\n";

        // A custom message replaces the exception's message in the text; the stack trace is
        // written either way.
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
            // FileWriter opens without append, so each fatal error replaces the previous log.
            stWriter = new FileWriter(stPath);
            pWriter = new PrintWriter(stWriter);
            e.printStackTrace(pWriter);
            // The log path is mentioned in the message only when writing got this far.
            message += "(Stack trace has been written to " + stPath + ".)\n";
        } catch (Exception eA) {
            // Not vital: the message is shown without the stack trace path
        } finally {
            try {
                if (pWriter != null) {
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
                // Exit is preselected; any answer other than Ignore, including closing the dialog,
                // exits.
                optionPane.setInitialValue(fatalErrorOptions[1]);
                optionPane.setMessageType(JOptionPane.ERROR_MESSAGE);
                optionPane.setMessage(message
                        + "\nWould you like to ignore "
                        + "the error or exit the application (recommended)?\n");
                JDialog dialog = optionPane.createDialog(mainFrame, "U-tube exchanger module");
                dialog.setVisible(true);

                // Check if user chose to ignore the error
                Object answer = optionPane.getValue();
                if (answer != null && answer.equals(fatalErrorOptions[0])) {
                    exit = false;
                }
            } catch (Exception ex) {
                // If even the dialog fails, the message is printed to standard error before
                // exiting.
                consoleErrMsg = true; // Unexpected error
            }
        } else {
            // No main frame to show the message in
            consoleErrMsg = true;
        }

        // With Ignore the method simply returns, and the caller continues after its own catch
        // block.
        if (exit) {
            disposeOfAllFrames();
            if (consoleErrMsg) {
                System.err.println(message + "\nExiting...");
            }
            // Status 1 marks abnormal termination; exitApplicationIfPossible exits with 0.
            System.exit(1);
        }
    }

    /* Disposes of all TypedFrame - derived frames */
    private static void disposeOfAllFrames() {
        // getFrames returns every frame this application created; frames that are not TypedFrame
        // throw ClassCastException in the cast and are skipped.
        Frame[] frames = JFrame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            try {
                // Try to dispose of the frame as if it is instance of TypedFrame
                TypedFrame frame = (TypedFrame) frames[i];
                // The main frame is skipped here and disposed after the loop.
                if (frame.getFrameType() != TypedFrame.MAIN_FRAME) {
                    frame.hideAndDispose();
                }
            } catch (Exception e) {
                // Not the TypedFrame
            }
        }
        // The main frame is disposed separately, after the loop; a fatal error during start-up
        // may come before it exists.
        if (mainFrame != null) mainFrame.dispose();
    }
    
    /**
     * Returns after the dialog closes; true only for the 'Yes, cancel it' option.
     */
    private static boolean askIfOptProcessShouldBeCancelled() {
        boolean cancel = false;
        
        // Stored in the package-visible field while the dialog is open, then cleared below.
        optionPaneProcessCancel = new NarrowOptionPane();
        optionPaneProcessCancel.setOptionType(JOptionPane.YES_NO_OPTION);
        optionPaneProcessCancel.setOptions(processCancelOptions);
        optionPaneProcessCancel.setInitialValue(processCancelOptions[1]);
        optionPaneProcessCancel.setMessageType(JOptionPane.WARNING_MESSAGE);
        optionPaneProcessCancel.setMessage(
                "Optimization process is running at the moment. "
                + "Are you sure you want to cancel it?");
        JDialog dialog = optionPaneProcessCancel.createDialog(
                Main.mainFrame, "U-tube exchanger module");
        dialog.setVisible(true);
        
        // Check if the process is to be canceled:
        Object answer = optionPaneProcessCancel.getValue();
        if (answer != null && answer.equals(processCancelOptions[0])) {
            cancel = true;
        }
        optionPaneProcessCancel = null; // Container is not needed anymore
        
        return cancel;
    }
    
    private static void exitApplicationIfPossible() {
        boolean exit = true;

        // A finished worker needs no confirmation; only one that is still running triggers the
        // question.
        if (worker != null && !worker.isDone()) {
            if (askIfOptProcessShouldBeCancelled()) {
                // cancel(true) is only requested; the exit follows at once without waiting for the
                // worker to stop.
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
        // Examples: 'set.IDS' gives 'ids' and 'a.b.ids' gives 'ids', while '.ids' and 'set.' give
        // '' because the dot must be neither the first nor the last character.
        String ext = "";
        String str = f.getName();
        int idx = str.lastIndexOf(".");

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
        // Any array without exactly two entries is replaced by Yes/No, because the pane is built
        // as a two-button question with the second entry preselected.
        if (options.length != 2) {
            options = new Object[] {"  Yes  ", "  No  "};
        }
        
        // The argument 60 is handed to NarrowOptionPane, which defines its meaning; the import
        // confirmation uses this method.
        NarrowOptionPane optionPane = new NarrowOptionPane(60);
        optionPane.setOptionType(JOptionPane.YES_NO_OPTION);
        optionPane.setOptions(options);
        // The second option is preselected, which for the import question is No.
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
        // Turns percent escapes and '+' into bytes and reassembles UTF-8 sequences into chars.
        // Example: %C3%A9 gives 0xC3, which opens a two-byte sequence with bits 00011, then 0xA9,
        // whose low six bits are 41: (3<<6)|41 = 233, the char é.
        StringBuilder sb = new StringBuilder();
        int l = s.length();
        int ch = -1;
        int b, sumb = 0;
        // more counts the continuation bytes still expected; starting at -1, a stray continuation
        // byte only decrements it further and never appends.
        for (int i = 0, more = -1; i < l; i++) {
            /* Get next byte b from URL segment s */
            switch (ch = s.charAt(i)) {
                // Two hex digits must follow '%'; a trailing '%' throws
                // StringIndexOutOfBoundsException, which the Quick start guide handler catches and
                // reports.
                case '%':
                    ch = s.charAt(++i); // Throws StringIndexOutOfBoundsException if out of bounds error occurs
                    // Digits map directly and letters map a to f as 10 to 15 in either case; & 0xF
                    // keeps only the low four bits.
                    int hb = (Character.isDigit((char) ch) ? ch - '0'
                            : 10 + Character.toLowerCase((char) ch) - 'a') & 0xF;
                    ch = s.charAt(++i); // Throws StringIndexOutOfBoundsException if out of bounds error occurs
                    int lb = (Character.isDigit((char) ch) ? ch - '0'
                            : 10 + Character.toLowerCase((char) ch) - 'a') & 0xF;
                    b = (hb << 4) | lb;
                    break;
                // '+' becomes a space, as in form encoding, so a literal '+' in a path also
                // becomes a space.
                case '+':
                    b = ' ';
                    break;
                default:
                    b = ch;
            }
            /* Decode byte b as UTF-8, sb receives decoded UTF-16 string */
            if ((b & 0xc0) == 0x80) { // 10xxxxxx (continuation byte)
                // Each continuation byte adds its six low bits to the running value; the char is
                // appended when the expected count reaches zero.
                sumb = (sumb << 6) | (b & 0x3f); // Add 6 bits to sumb
                if (--more == 0) {
                    sb.append((char) sumb); // Add char to sb
                }
            } else if ((b & 0x80) == 0x00) { // 0xxxxxxx (yields 7 bits)
                // Bytes below 0x80 are appended unchanged.
                sb.append((char) b); // Store as-is
            } else if ((b & 0xe0) == 0xc0) { // 110xxxxx (yields 5 bits)
                // A lead byte supplies the first bits and sets how many continuation bytes follow.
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
} // end of class
