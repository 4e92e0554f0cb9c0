package fennevo;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.BorderFactory;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Main {
    /**
     * Once this is set to true, nothing in this class sets it back to false.
     */
    private static boolean suppressExperimentalFeatureNotifications = false;    // indicates whether notifications about selected experimental features should be suppressed

    /**
     * The UK locale uses '.' for decimals and ',' for grouping.
     */
    static final Locale DESIRED_LOCALE = Locale.UK;     // locale to be used

    /**
     * These formats are built with DESIRED_LOCALE explicitly, so they do not depend on the default
     * locale set later. Their fraction digits are set in createAndShowGUI.
     */
    private static NumberFormat integerFormat = NumberFormat.getNumberInstance(DESIRED_LOCALE), oneDecimalFormat = NumberFormat.getNumberInstance(DESIRED_LOCALE), threeDecimalsFormat = NumberFormat.getNumberInstance(DESIRED_LOCALE),
        sixDecimalsFormat = NumberFormat.getNumberInstance(DESIRED_LOCALE), nineDecimalsFormat = NumberFormat.getNumberInstance(DESIRED_LOCALE);   // formats are used to control the text format of numeric values displayed in fields

    /**
     * The order of these lists is the combo box order, and the index is what the
     * experimental-feature checks receive.
     */
    private static Vector<Fluid> fluids = new Vector<Fluid>();                          // list of available fluids
    private static Vector<String> orificeTypes = new Vector<String>(),                  // list of available orifice types
                                  profiles = new Vector<String>(),                      // list of available manifold width and height profile types
                                  arrangements = new Vector<String>();                  // list of available U-tube module arrangements
    private static Vector<String> targets = new Vector<String>();                       // list of available optimization targets

    /**
     * This is true only between the user confirming an import and the end of that import.
     */
    private static boolean importInProgress = false;    // indicates whether data set is being imported

    // subcomponents of the GUI
    private static JPanel mainPanel,                // main panel
                          jPanelGeometry;           // panel containing controls related to geometry of manifolds
    private static JLabel jLabelDistributorA,       // label informing about the purpose (distributor) of the panel
                          jLabelCollectorA,         // label informing about the purpose (collector) of the panel
                          jLabelOpenEndWidth,       // label informing about the purpose of 2 widgets related to width of manifold at its open end
                          jLabelMaxOpenEndWidth,    // label informing about the purpose of 1st widget related to width of manifold at its open end
                          jLabelMinOpenEndWidth,    // label informing about the purpose of 2nd widget related to width of manifold at its open end
                          jLabelClosedEndWidth,     // label informing about the purpose of 2 widgets related to width of manifold at its closed end
                          jLabelMaxClosedEndWidth,  // label informing about the purpose of 1st widget related to width of manifold at its closed end
                          jLabelMinClosedEndWidth,  // label informing about the purpose of 2nd widget related to width of manifold at its closed end
                          jLabelWidthProfile,       // label informing about the purpose of widget defining type of width profile
                          jLabelOpenEndHeight,      // label informing about the purpose of 2 widgets related to height of manifold at its open end
                          jLabelMaxOpenEndHeight,   // label informing about the purpose of 1st widget related to height of manifold at its open end
                          jLabelMinOpenEndHeight,   // label informing about the purpose of 2nd widget related to height of manifold at its open end
                          jLabelClosedEndHeight,    // label informing about the purpose of 2 widgets related to height of manifold at its closed end
                          jLabelMaxClosedEndHeight, // label informing about the purpose of 1st widget related to height of manifold at its closed end
                          jLabelMinClosedEndHeight, // label informing about the purpose of 2nd widget related to height of manifold at its closed end
                          jLabelHeightProfile,      // label informing about the purpose of widget defining type of height profile
                          jLabelDCRoughness;        // label (DC = distributor collector) informing about the purpose of the widget defining roughness of the inner surfaces/walls
    static FTCheckBox ftCheckBoxCollDimsAsDist,     // checkbox indicating whether dimensioning of distributor and collector should be the same
                      ftCheckBoxMirroredCollector;  // checkbox indicating whether distributor and collector shapes should be identical
    static NumericFTField numericFTFieldMaxOpenEndWidthD,    // widget (D = distributor) defining maximum allowed width of manifold at its open end
                          numericFTFieldMinOpenEndWidthD,    // widget defining minimum allowed width of manifold at its open end
                          numericFTFieldMaxClosedEndWidthD,  // widget defining maximum allowed width of manifold at its closed end
                          numericFTFieldMinClosedEndWidthD,  // widget defining minimum allowed width of manifold at its closed end
                          numericFTFieldMaxOpenEndHeightD,   // widget defining maximum allowed height of manifold at its open end
                          numericFTFieldMinOpenEndHeightD,   // widget defining minimum allowed height of manifold at its open end
                          numericFTFieldMaxClosedEndHeightD, // widget defining maximum allowed height of manifold at its closed end
                          numericFTFieldMinClosedEndHeightD, // widget defining minimum allowed height of manifold at its closed end
                          numericFTFieldRoughnessD,                                                         // widget defining roughness of the manifold inner surfaces/walls
                          numericFTFieldMaxOpenEndWidthC,    // widget (C = collector) defining maximum allowed width of manifold at its open end
                          numericFTFieldMinOpenEndWidthC,    // widget defining minimum allowed width of manifold at its open end
                          numericFTFieldMaxClosedEndWidthC,  // widget defining maximum allowed width of manifold at its closed end
                          numericFTFieldMinClosedEndWidthC,  // widget defining minimum allowed width of manifold at its closed end
                          numericFTFieldMaxOpenEndHeightC,   // widget defining maximum allowed height of manifold at its open end
                          numericFTFieldMinOpenEndHeightC,   // widget defining minimum allowed height of manifold at its open end
                          numericFTFieldMaxClosedEndHeightC, // widget defining maximum allowed height of manifold at its closed end
                          numericFTFieldMinClosedEndHeightC, // widget defining minimum allowed height of manifold at its closed end
                          numericFTFieldRoughnessC;                                                         // widget defining roughness of the manifold inner surfaces/walls
    private static IVAwareComboBox ivaComboBoxWidthProfileD, // combo box (D = distributor) defining type of width profile
                                   ivaComboBoxHeightProfileD,// combo box defining type of height profile
                                   ivaComboBoxWidthProfileC, // combo box (C = collector) defining type of width profile
                                   ivaComboBoxHeightProfileC;// combo box defining type of height profile
    private static JLabel jLabelArrangement; // label informing about the purpose of widget defining arrangement of adjacent U-tubes
    private static IVAwareComboBox ivaComboBoxArrangement;   // combo box defining arrangement of adjacent U-tubes
    private static JPanel jPanelUTubes;      // panel containing controls related to geometry and properties of U-tubes
    private static JLabel jLabelOrificeType, // label informing about the purpose of widget defining type of U-tube orifices
                          jLabelOpenEndExsertion, // label informing about the purpose of widget defining exsertion of U-tubes at manifold open end
                          jLabelClosedEndExsertion, // label informing about the purpose of widget defining exsertion of U-tubes at manifold closed end
                          jLabelAngle,       // label informing about the purpose of widget defining angle of U-tube inlet cone
                          jLabelConeLength,  // label informing about the purpose of widget defining length of U-tube inlet cone
                          jLabelRadius,      // label informing about the purpose of widget defining radius of U-tube inlet orifice
                          jLabelTubeRoughness; // label informing about the purpose of widget defining roughness of U-tube walls
    private static IVAwareComboBox ivaComboBoxOrificeType; // combo box defining type of U-tube inlet orifices
    static NumericFTField numericFTFieldOpenEndExsertion,   // widget defining exsertion of U-tubes at manifold open end
                          numericFTFieldClosedEndExsertion, // widget defining exsertion of U-tubes at manifold closed end
                          numericFTFieldAngle,              // widget defining angle of U-tube inlet cone
                          numericFTFieldConeLength,         // widget defining length of U-tube inlet cone
                          numericFTFieldRadius;             // widget defining radius of U-tube inlet orifice
    private static NumericFTField numericFTFieldTubeRoughness; // widget defining roughness of U-tube walls
    private static JPanel jPanelFluid;       // panel containing controls related to settings of fluid flowing through U-tube exchanger
    static IVAwareComboBox ivaComboBoxFluid; // combo box defining fluid flowing through U-tube exchanger
    private static FTCheckBox ftCheckBoxAssumeIncompressibility; // checkbox indicating whether fluid should be assumed incompressible
    private static JLabel jLabelRelativeHumidity; // label informing about the purpose of widget defining relative humidity at inlet
    private static NumericFTField numericFTFieldRelativeHumidity; // widget defining relative humidity at inlet
    private static JLabel jLabelInletPressure;       // label informing about the purpose of widget defining inlet absolute pressure

    /**
     * Creates and shows the graphical user interface of the application.
     */
    private static void createAndShowGUI() {
        // Any exception while the GUI is built is treated as fatal.
        try {
            // set the locale
            Locale.setDefault(DESIRED_LOCALE);

            // initialize the current directory to home directory
            currentDir = new File(System.getProperty("user.home"));

            // initialize the formats
            integerFormat.setMaximumFractionDigits(0);
            // Setting both minimum and maximum fixes the number of decimals shown, for example
            // 0.14 shown as "0.140" with three decimals.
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
                // The look and feel is set before any component is created. If it fails, the
                // default look and feel stays.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                Toolkit.getDefaultToolkit().setDynamicLayout(true);
            } catch (Exception ex) {}

            // initialize the list of classes of input components
            inputComponentClasses = new Vector<>();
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
            // Only directories can be picked, and there is no "all files" filter.
            folderChooser.setDialogTitle("Choose destination folder...");
            folderChooser.setCurrentDirectory(getCurrentDirectory());
            folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            folderChooser.setMultiSelectionEnabled(false);
            folderChooser.setAcceptAllFileFilterUsed(false);
            folderChooser.setFileFilter(new DirectoryFileFilter());     // set the custom filter accepting directory objects

            // create the export file chooser
            expFileChooser = new IDSExportFileChooser();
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
            ivaMenuFile = new IVAwareMenu("File", KeyEvent.VK_F);
            jMenuItemImport = new JMenuItem("Import input data set", KeyEvent.VK_I);
            jMenuItemImport.setIcon(getIcon("import.png"));
            // The shortcut is Ctrl+I; export uses Ctrl+E.
            jMenuItemImport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
            jMenuItemImport.getAccessibleContext().setAccessibleDescription("Imports input data set from a file.");
            jMenuItemImport.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Nothing happens when events may not be forwarded.
                    if (canForwardEvent()) {
                        GZIPInputStream gzIn = null;
                        try {
                            // All choosers start from the one remembered directory, so changing
                            // folders in one carries over to the others.
                            impFileChooser.setCurrentDirectory(getCurrentDirectory());  // enforce the remembered directory
                            if (impFileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {  // if user confirms selection of file...
                                String creatorName = null, creatorVersion = null;       // create placeholders for name and version of the XML document creator
                                // The folder is remembered as soon as a file is chosen, so it is
                                // kept even if the import then fails.
                                setCurrentDirectory(impFileChooser.getCurrentDirectory());
                                File f = impFileChooser.getSelectedFile();
                                showInfo("Reading compressed XML data from file...", false, false);
                                gzIn = new GZIPInputStream(new FileInputStream(f));     // create the input stream
                                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                // Any DOCTYPE in the file makes the parse below throw, and the
                                // error box reports the import as failed. If the parser does not
                                // know this feature, setFeature itself throws, and that lands in
                                // the same catch.
                                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);   // refuse DTDs and thus external entities
                                DocumentBuilder docBuilder = dbf.newDocumentBuilder();
                                Document xml = docBuilder.parse(gzIn);  // read the XML data from compressed file
                                // The DOM holds the whole content, so the stream is closed right
                                // after parsing.
                                gzIn.close();
                                // Normalizing merges adjacent text nodes. Every read below takes
                                // only item(0) of an element's child list, and this merge is what
                                // lets that first child hold the whole value.
                                xml.getDocumentElement().normalize();
                                showInfo("Analyzing XML data...", false, false);
                                String msg = "";    // create new empty message
                                // This takes the first Creator element anywhere in the document.
                                // Any further ones are ignored.
                                Node main_node = xml.getElementsByTagName("Creator").item(0);       // get the Creator node

                                // check whether document has been created by the U-tube exchanger module and, if so, what was its version
                                if (main_node != null && main_node.getNodeType() == Node.ELEMENT_NODE) {     // check whether a proper node has been found
                                    Element el = (Element)main_node;
                                    Node node = el.getElementsByTagName("Name").item(0);                    // read creator name
                                    // An empty Name element has no child text node. item(0) is
                                    // then null and the resulting exception ends the import.
                                    if (node != null) creatorName = node.getChildNodes().item(0).getNodeValue();
                                    node = el.getElementsByTagName("Version").item(0);                      // read creator version
                                    if (node != null) creatorVersion = node.getChildNodes().item(0).getNodeValue();
                                    if (creatorName != null && creatorVersion != null) {                    // check whether both pieces of information are present
                                        // The name is compared ignoring case and must match the
                                        // text export writes.
                                        if (creatorName.equalsIgnoreCase("U-tube exchanger module")) {      // file has been created by this application
                                            // The version must match the export's "1.0" exactly.
                                            // Any other text only asks for confirmation.
                                            if (!creatorVersion.equals("1.0")) msg = "The selected file was created by a different version (" + creatorVersion + ") of this application. Do you want to proceed with the import?";  // set warning flag if version mismatch found
                                        } else msg = "The selected file was created by a different application (" + creatorName + " ver. " + creatorVersion + "). Do you want to proceed with the import?";    // set warning flag to indicate file incompatibility
                                    } else if (creatorName != null) {       // check whether at least name was found
                                        if (creatorName.equalsIgnoreCase("U-tube exchanger module")) {      // file has been created by this application, but version is missing
                                            msg = "The selected file was created by an unknown version of this application. Do you want to proceed with the import?";     // set warning flag
                                        } else msg = "The selected file was created by a different application (" + creatorName + "). Do you want to proceed with the import?";    // set warning flag to indicate file incompatibility
                                    } else msg = "The selected file was created by an unknown application. Do you want to proceed with the import?";    // creator details are missing - file may have been corrupted
                                } else msg = "The selected file was created by an unknown application. Do you want to proceed with the import?";                    // creator details are missing - file may have been corrupted

                                // save the input data documented in the file (or get user confirmation to do so)
                                boolean proceed = true;
                                // An empty message means the file came from this application with
                                // the same version, so no question is asked.
                                if (msg.length() > 0) {     // check whether user confirmation is needed
                                    // The spaces widen the buttons.
                                    Object[] options = {"  Yes  ","  No  "};
                                    Object res = showYesNoDialog(mainFrame, options, "Possible input data set incompatibility", msg, JOptionPane.WARNING_MESSAGE);
                                    // Closing the dialog without choosing gives null and counts as
                                    // "No".
                                    if (res != null && res.equals(options[0])) proceed = true;
                                    else proceed = false;
                                }
                                if (proceed) {  // proceed with import
                                    // The combo box listeners pass this flag into their
                                    // experimental-feature checks. The import itself collects the
                                    // messages through efwLevel and efwMsg and shows them at the
                                    // end.
                                    importInProgress = true;        // indicate to event listeners that data set is being imported
                                    // The level only rises from 0 to 1 and then to 2. At 2 the
                                    // summary warning is final, so later experimental-feature
                                    // checks are skipped. The basic value checks and the min/max
                                    // checks still run.
                                    int efwLevel = 0;               // number of experimental feature warnings to be emitted (0, 1 and 2 means none, just a single one or multiple ones)
                                    String efwMsg = "";             // message of the first experimental feature warning
                                    String tmpMsg = "";             // message returned by EFW-related methods
                                    // Like Creator, this takes the first Data element in the
                                    // document.
                                    main_node = xml.getElementsByTagName("Data").item(0);   // get the Data node
                                    if (main_node != null && main_node.getNodeType() == Node.ELEMENT_NODE) {//check whether a proper node has been found
                                        Element el = (Element)main_node;

                                        // manifolds
                                        // distributor
                                        Node node = el.getElementsByTagName("DistMaxOW").item(0);
                                        // A missing tag makes item(0) return null, and an empty
                                        // element has no child text node. Both end in a
                                        // NullPointerException here, which the catch block turns
                                        // into the "missing XML data node" message.
                                        String tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // Text that is not a number throws NumberFormatException,
                                        // and its message is shown as the import error.
                                        double distMaxOW = Double.valueOf(tmpStr);                      // read maximum distributor open end width
                                        // The value is checked against the field that will receive
                                        // it.
                                        performBasicValueCheck(numericFTFieldMaxOpenEndWidthD, distMaxOW, "maximum distributor open end width");
                                        // Kind 0 is width. true is the import mode, in which the
                                        // message is returned and collected here.
                                        tmpMsg = checkValueIfInGRRange(distMaxOW, 0, true);
                                        if (tmpMsg.length() > 0) {  // remember information about the experimental feature - processing continues
                                            efwMsg = tmpMsg;
                                            efwLevel = 1;
                                        }
                                        node = el.getElementsByTagName("DistMinOW").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double distMinOW = Double.valueOf(tmpStr);                      // read minimum distributor open end width
                                        performBasicValueCheck(numericFTFieldMinOpenEndWidthD, distMinOW, "minimum distributor open end width");
                                        // The range message is computed first. An invalid min/max
                                        // pair still throws right after.
                                        tmpMsg = checkValueIfInGRRange(distMinOW, 0, true);
                                        // A minimum equal to the maximum is allowed. For example,
                                        // min 0.14 with max 0.14 passes, and min 0.15 with max
                                        // 0.14 throws.
                                        if (distMinOW > distMaxOW) throw new Exception("Invalid minimum distributor open end width.");
                                        // Only a message that differs (ignoring case) from the
                                        // first one recorded raises the level to 2. Repeating the
                                        // first message keeps a single, specific warning.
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
                                        // Once two distinct messages exist, more checks cannot
                                        // change the outcome, so they are skipped. The validation
                                        // checks are outside this guard.
                                        if (efwLevel < 2) {
                                            tmpMsg = checkValueIfInGRRange(distMaxCW, 0, true);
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
                                            tmpMsg = checkValueIfInGRRange(distMinCW, 0, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        node = el.getElementsByTagName("DistWProfile").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // Profiles are matched by their display text.
                                        int distWProfile = getItemIndex(tmpStr, ivaComboBoxWidthProfileD);      // read manifold width profile; get index or -1 if profile type is invalid
                                        if (distWProfile < 0) throw new Exception("Invalid distributor width profile.");
                                        if (efwLevel < 2) {
                                            tmpMsg = checkManifoldProfileTypeForEFs(distWProfile, 0, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        node = el.getElementsByTagName("DistMaxOH").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double distMaxOH = Double.valueOf(tmpStr);
                                        performBasicValueCheck(numericFTFieldMaxOpenEndHeightD, distMaxOH, "maximum distributor open end height");
                                        if (efwLevel < 2) {
                                            // Heights use kind 1.
                                            tmpMsg = checkValueIfInGRRange(distMaxOH, 1, true);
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
                                            tmpMsg = checkValueIfInGRRange(distMinOH, 1, true);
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
                                            tmpMsg = checkValueIfInGRRange(distMaxCH, 1, true);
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
                                            tmpMsg = checkValueIfInGRRange(distMinCH, 1, true);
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
                                            tmpMsg = checkManifoldProfileTypeForEFs(distHProfile, 1, true);
                                            if (tmpMsg.length() > 0 && !tmpMsg.equalsIgnoreCase(efwMsg)) {  // remember information about the experimental feature (if not yet done) - processing continues
                                                if (efwLevel == 0) {
                                                    efwMsg = tmpMsg;
                                                    efwLevel = 1;
                                                } else efwLevel = 2;
                                            }
                                        }

                                        // Roughness gets no experimental-feature check.
                                        node = el.getElementsByTagName("DistRoughness").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double distRoughness = Double.valueOf(tmpStr);                          // read roughness of manifold inner surface
                                        performBasicValueCheck(numericFTFieldRoughnessD, distRoughness, "roughness of distributor inner surface");

                                        // collector
                                        node = el.getElementsByTagName("MirroredCollector").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // Boolean.valueOf gives true only for "true" in any case.
                                        // Any other text reads as false without an error.
                                        boolean mirroredCollector = Boolean.valueOf(tmpStr);                    // read identity of distributor and collector shapes

                                        boolean collDimsAsDist;         // flag which indicates whether collector dimensions should be the same as for distributor
                                        // A mirrored collector always implies identical
                                        // dimensions. In that case the CollDimsAsDist tag is not
                                        // read at all and may be absent from the file.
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
                                        // Here the Coll* tags are never read. Export always writes
                                        // them, but whatever they hold is ignored, and the
                                        // distributor values are used instead.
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
                                            node = el.getElementsByTagName("CollMaxOW").item(0);
                                            tmpStr = node.getChildNodes().item(0).getNodeValue();
                                            collMaxOW = Double.valueOf(tmpStr);
                                            performBasicValueCheck(numericFTFieldMaxOpenEndWidthC, collMaxOW, "maximum collector open end width");
                                            if (efwLevel < 2) {
                                                tmpMsg = checkValueIfInGRRange(collMaxOW, 0, true);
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
                                                tmpMsg = checkValueIfInGRRange(collMinOW, 0, true);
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
                                                tmpMsg = checkValueIfInGRRange(collMaxCW, 0, true);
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
                                                tmpMsg = checkValueIfInGRRange(collMinCW, 0, true);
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
                                                tmpMsg = checkManifoldProfileTypeForEFs(collWProfile, 0, true);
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
                                                tmpMsg = checkValueIfInGRRange(collMaxOH, 1, true);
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
                                                tmpMsg = checkValueIfInGRRange(collMinOH, 1, true);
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
                                                tmpMsg = checkValueIfInGRRange(collMaxCH, 1, true);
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
                                                tmpMsg = checkValueIfInGRRange(collMinCH, 1, true);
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
                                                tmpMsg = checkManifoldProfileTypeForEFs(collHProfile, 1, true);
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
                                        // Arrangements are matched by their display text.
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
                                        // No check applies. Like every boolean read here, unknown
                                        // text reads as false.
                                        boolean naturalManifolds = Boolean.valueOf(tmpStr);                     // read requirement of convergent distributor and divergent collector

                                        node = el.getElementsByTagName("OrificeType").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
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
                                        // The radius is read and checked even when the orifice
                                        // type does not use it, because the tag is always
                                        // exported.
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
                                        // The cone length limit depends on the angle, so the angle
                                        // has to be read before this check. A length equal to the
                                        // limit is accepted.
                                        double tmpVal = getMaximumAllowedConeLength(angle);                     // check constraint imposed on cone length by angle
                                        if (coneLength > tmpVal) throw new Exception("Invalid U-tube orifice cone length.");

                                        node = el.getElementsByTagName("ExsOE").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double exsOE = Double.valueOf(tmpStr);                                  // read exsertion of U-tubes at manifold open end
                                        performBasicValueCheck(numericFTFieldOpenEndExsertion, exsOE, "U-tube orifice exsertion at manifold open end");
                                        // This limit uses both minimum open end heights. It must
                                        // therefore come after the collector block, where
                                        // collMinOH is either copied or read.
                                        tmpVal = getMaximumAllowedExsertion(distMinOH, collMinOH);              // check constraint imposed on exsertion by minimum manifold heights
                                        if (exsOE > tmpVal) throw new Exception("Invalid U-tube orifice exsertion at manifold open end.");

                                        node = el.getElementsByTagName("ExsCE").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        double exsCE = Double.valueOf(tmpStr);                                  // read exsertion of U-tubes at manifold closed end
                                        performBasicValueCheck(numericFTFieldClosedEndExsertion, exsCE, "U-tube orifice exsertion at manifold closed end");
                                        // Same rule as the open end, using the minimum closed end
                                        // heights of both manifolds.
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
                                        // The first entry whose name matches exactly, with case,
                                        // wins.
                                        for (int i = 0; i < ivaComboBoxFluid.getItemCount(); ++i) {
                                            if (((Fluid)ivaComboBoxFluid.getItemAt(i)).getName().equals(tmpStr)) {
                                                fluid = i;
                                                break;
                                            }
                                        }
                                        if (fluid < 0) throw new Exception("Invalid fluid.");
                                        if (efwLevel < 2) {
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
                                        // The optimization target gets no experimental-feature
                                        // check.
                                        int optTarget = getItemIndex(tmpStr, ivaComboBoxTarget);                // read optimization target; get index or -1 if target type is invalid
                                        if (optTarget < 0) throw new Exception("Invalid optimization target.");

                                        node = el.getElementsByTagName("IterationLimit").item(0);
                                        tmpStr = node.getChildNodes().item(0).getNodeValue();
                                        // The iteration limit is read as a double, like the other
                                        // numeric fields.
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
                                        // Integer.parseInt accepts only whole numbers, so "40.0"
                                        // is rejected as an error.
                                        int relDegree = Integer.parseInt(tmpStr);                               // read degree of relaxation

                                        // The limits come from the slider itself (0 and 100 as
                                        // built below). Changing the slider's range changes which
                                        // files import.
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
                                        File destFldr = new File(tmpStr);
                                        // The destination folder is the first widget the import
                                        // changes. Every check that can throw has already passed
                                        // by this point, so a file that fails validation leaves
                                        // the form exactly as it was. A path that is not an
                                        // existing directory is skipped silently, and the field
                                        // keeps its current text.
                                        if (destFldr.exists() && destFldr.isDirectory()) jTextFieldDestinationFolder.setText(tmpStr);

                                        // assign the values
                                        // manifolds
                                        // distributor
                                        numericFTFieldMaxOpenEndWidthD.setValue(distMaxOW);
                                        // setValue is programmatic, so none of the focus-lost
                                        // listeners run. Those listeners keep min <= max and copy
                                        // distributor values into the collector. For that reason
                                        // every field is set explicitly, the collector ones
                                        // included.
                                        numericFTFieldMinOpenEndWidthD.setValue(distMinOW);
                                        numericFTFieldMaxClosedEndWidthD.setValue(distMaxCW);
                                        numericFTFieldMinClosedEndWidthD.setValue(distMinCW);
                                        // Any listener reacting to this selection sees
                                        // importInProgress as true.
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
                                        // Mirrored shapes lock "Same as for dist.", as the
                                        // listener at the MirroredCollector check box does.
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
                                        ftCheckBoxRelaxedAlgorithm.setSelected(useRelaxedCA);
                                        // The slider is enabled or disabled to match the imported
                                        // flag before its value is set.
                                        enableDisableRelaxationSlider(useRelaxedCA);
                                        jSliderDegreeOfRelaxation.setValue(relDegree);
                                        ftCheckBoxFullReport.setSelected(fullReport);
                                        ftCheckBoxDeletePreviousFiles.setSelected(deletePrevFiles);

                                        // show information that the data set was successfully imported
                                        showInfo("Input data set successfully imported...", false, false);

                                        // notify user about selected experimental features
                                        switch (efwLevel) {
                                            // At level 2 one generic warning is shown. At level 1
                                            // the single collected message is shown.
                                            case 0: break;  // no experimental feature has been selected
                                            case 1: notifyAboutExperimentalFeature(efwMsg, false); break;    // exactly one EF has been selected
                                            case 2: notifyAboutExperimentalFeature(null, true); break;
                                        }
                                        // The flag is cleared only after all widgets are set.
                                        // Listeners fired while the values are assigned therefore
                                        // still see the import as running.
                                        importInProgress = false;   // import finished
                                        return;     // end method execution
                                    } else throw new Exception("Corrupt file: no XML input data parent node is present.");
                                } else showInfo("Import cancelled...", false, false);
                            }
                        } catch (Exception ex) {
                            // The flag is cleared on every failure path. Otherwise later combo box
                            // changes would keep being treated as part of an import.
                            importInProgress = false;
                            try {gzIn.close();} catch (Exception exx) {}
                            String msg = ex.getMessage();
                            // A missing element usually surfaces as a NullPointerException with no
                            // usable message. This substitutes readable text for it.
                            if (msg == null || msg.equalsIgnoreCase("null")) msg = "Corrupt file: missing XML data node.";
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
            jMenuItemExport.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (canForwardEvent()) {
                        // These start as null so the failure and finally blocks can tell which
                        // streams were opened.
                        GZIPOutputStream gzOut = null;
                        InputStream xmlDataStream = null;
                        OutputStream outStream = null;
                        File f = null;
                        boolean startedWriting = false;
                        try {
                            expFileChooser.setCurrentDirectory(getCurrentDirectory());  // enforce the remembered directory
                            if (expFileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {  // if user confirms selection of destination file...
                                setCurrentDirectory(expFileChooser.getCurrentDirectory());
                                // The path is used as selected. This code neither adds an
                                // extension nor asks before overwriting.
                                String path = expFileChooser.getSelectedFile().getAbsolutePath();

                                // generate XML document
                                showInfo("Preparing XML data...", false, false);
                                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                DocumentBuilder docBuilder = dbf.newDocumentBuilder();
                                Document xml = docBuilder.newDocument();
                                // Import never checks the root element's name. It looks for
                                // Creator and Data anywhere in the document.
                                Element dataset = xml.createElement("Dataset");
                                xml.appendChild(dataset);

                                Element creator = xml.createElement("Creator");
                                dataset.appendChild(creator);
                                Element creatorName = xml.createElement("Name");
                                // Import compares this name, ignoring case, with the Creator/Name
                                // text. Changing it makes every exported file look foreign.
                                creatorName.appendChild(xml.createTextNode("U-tube exchanger module"));
                                creator.appendChild(creatorName);
                                Element creatorVersion = xml.createElement("Version");
                                // Import compares this exactly with Creator/Version. Any other
                                // text triggers the compatibility question.
                                creatorVersion.appendChild(xml.createTextNode("1.0"));
                                creator.appendChild(creatorVersion);

                                Element data = xml.createElement("Data");
                                dataset.appendChild(data);

                                // manifolds
                                // distributor
                                Element distMaxOW = xml.createElement("DistMaxOW");
                                // The number is written with toString, not with the UK display
                                // formats. Import reads it back with Double.valueOf, so the text
                                // must stay in that syntax.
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
                                // The profile is stored as its display text. Import maps the text
                                // back to an index with getItemIndex, so renaming an entry in
                                // profiles makes older files fail with "Invalid ... profile".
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
                                // String.valueOf on a boolean writes "true" or "false", which
                                // Boolean.valueOf reads back.
                                collDimsAsDist.appendChild(xml.createTextNode(String.valueOf(ftCheckBoxCollDimsAsDist.isSelected())));
                                data.appendChild(collDimsAsDist);
                                // The collector values are written even when they equal the
                                // distributor's. Import skips them whenever CollDimsAsDist or
                                // MirroredCollector is true.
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
                                // The fluid is stored by name. Import matches this name exactly
                                // and case-sensitively against the entries of ivaComboBoxFluid.
                                fluid.appendChild(xml.createTextNode(((Fluid)ivaComboBoxFluid.getSelectedItem()).getName().toString()));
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
                                // The value is written as an integer, because import parses it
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
                                // The text is written as it is. Import applies it only if it names
                                // an existing directory at that time.
                                destFolder.appendChild(xml.createTextNode(jTextFieldDestinationFolder.getText()));
                                data.appendChild(destFolder);

                                // write data to the disk
                                showInfo("Writing compressed XML data set to disk...", false, false);
                                // The data is first written to a temporary file, so any failure up
                                // to the copy leaves the chosen target untouched. createTempFile
                                // needs a prefix of at least three characters.
                                File tmpFile = File.createTempFile("ues", ".ids");                      // create a temporary file
                                // The temporary file stays on disk until the JVM exits.
                                tmpFile.deleteOnExit();                                                 // make sure that it will be deleted on application exit
                                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                                // A default Transformer writes the XML without indentation.
                                Transformer transformer = transformerFactory.newTransformer();
                                DOMSource src = new DOMSource(xml);
                                gzOut = new GZIPOutputStream(new FileOutputStream(tmpFile));
                                StreamResult res = new StreamResult(gzOut);
                                transformer.transform(src, res);                                        // write GZipped XML data to the temporary file
                                // Closing the GZIP stream writes the compressed trailer. The
                                // temporary file must be complete before it is copied, otherwise
                                // the copy would be truncated.
                                gzOut.close();

                                xmlDataStream = new FileInputStream(tmpFile);                           // create the input stream for the written compressed XML data set
                                // The data is copied in chunks of up to 1024 bytes.
                                byte[] buf = new byte[1024];                                            // create the buffer
                                int length;
                                f = new File(path);                                                     // create a file object from path
                                // This is set before the target is opened. The catch block
                                // therefore deletes the target only when creating it has begun.
                                startedWriting = true;
                                // Opening the stream truncates an existing file at this path. From
                                // this point a failure can leave the target partly written.
                                outStream = new FileOutputStream(f);
                                while ((length = xmlDataStream.read(buf)) > 0) outStream.write(buf, 0, length);     // write the chunks of the XML data set to output stream
                                outStream.close();

                                // show information that the data set was successfully exported
                                showInfo("Input data set successfully written to disk...", false, false);
                            }
                        } catch (Exception ex) {
                            // This is cleanup of a target file that was left half-written.
                            if (startedWriting) {
                                try {
                                    outStream.close();
                                    f.delete();     // delete the file that was being created
                                }  catch (Exception exx) {}
                            }
                            // Every export failure ends here, including failures before the target
                            // was touched.
                            showMessageBox("Input data set could not be exported:\n" + ex.getMessage(), "U-tube exchanger module", JOptionPane.ERROR_MESSAGE, mainFrame);
                        } finally {
                            // The streams may already be closed by now. Closing a closed file
                            // stream has no effect, so closing them again is harmless.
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
            // The shortcut is Alt+X, not Ctrl.
            jMenuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_MASK));
            jMenuItemExit.getAccessibleContext().setAccessibleDescription("Exits the application.");
            jMenuItemExit.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Closing through the menu goes the same way as the window's close button, so
                    // it can be refused.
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
                    // The Run menu item and the Optimize button share one handler.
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
            // This item starts disabled.
            jMenuItemCancelRunningProcess.setEnabled(false);
            ivaMenuOptimization.add(jMenuItemCancelRunningProcess);
            menuBar.add(ivaMenuOptimization);

            // add "Help" menu with its items
            ivaMenuHelp = new IVAwareMenu("Help", KeyEvent.VK_H);
            jMenuItemQuickStartGuide = new JMenuItem("Quick start guide", KeyEvent.VK_G);
            jMenuItemQuickStartGuide.setIcon(getIcon("guide.png"));
            // F1 with no modifier opens the guide.
            jMenuItemQuickStartGuide.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
            jMenuItemQuickStartGuide.getAccessibleContext().setAccessibleDescription("Opens the Quick start guide.");
            jMenuItemQuickStartGuide.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Nothing happens when events may not be forwarded.
                    if (!canForwardEvent()) return;
                    try {
                        // construct the path to the guide basing on the URL of the class file
                        String qsgPath = new File(getClass().getResource("").getPath()).getParentFile().getParent();
                        qsgPath = qsgPath + File.separator + "help" + File.separator + "index.htm";
                        // On Windows, File turns the slashes into backslashes. A URI needs forward
                        // slashes.
                        qsgPath = qsgPath.replace("\\", "/");
                        // This strips the six-character scheme that remains in the jar case, so
                        // "file:/C:/app/help/index.htm" becomes "C:/app/help/index.htm".
                        if (qsgPath.startsWith("file:/")) qsgPath = qsgPath.substring(6);
                        qsgPath = "file:///" + qsgPath;
                        // The resource path is URL-encoded, for example %20 for a space. It is
                        // decoded here and only the spaces are re-escaped on the next line.
                        qsgPath = unescape(qsgPath);
                        qsgPath = qsgPath.replace(" ", "%20");          // escape the spaces so that java.net.URI constructor accepts the path
                        // A missing index.htm or a path that is not a valid URI throws, and the
                        // error box below reports it.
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
                        // A failure to build the About box is treated as fatal.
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
            jPanelGeometry.setBorder(new TitledBorder("Manifolds"));

            jLabelDistributorA = new JLabel("Distributor", JLabel.CENTER);
            // In this panel, column 0 holds the labels, column 1 the distributor and column 2 the
            // collector.
            addComponent(jPanelGeometry, jLabelDistributorA, 1, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelCollectorA = new JLabel("Collector", JLabel.CENTER);
            addComponent(jPanelGeometry, jLabelCollectorA, 2, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelOpenEndWidth = new JLabel("Open end width [m]:");
            // It spans only two columns because column 2 of this row holds the "Same as for dist."
            // check box. The other section labels span all three columns.
            addComponent(jPanelGeometry, jLabelOpenEndWidth, 0, 1, 2, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMaxOpenEndWidth = new JLabel("maximum:");
            // The larger left inset indents the "maximum"/"minimum" sub-labels under their section
            // label.
            addComponent(jPanelGeometry, jLabelMaxOpenEndWidth, 0, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMaxOpenEndWidthD = new NumericFTField(threeDecimalsFormat, 3, 0.169, Double.NaN, 0.14);
            numericFTFieldMaxOpenEndWidthD.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    // Corrections run only when focus moves to another component of this
                    // application. When the opposite component is null, for example because focus
                    // went to another window, nothing is adjusted.
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            boolean modified = false;
                            double val = numericFTFieldMaxOpenEndWidthD.getInputValue();
                            // Lowering the maximum below the minimum pulls the minimum down with
                            // it. For example, a maximum of 0.120 typed while the minimum is 0.150
                            // sets the minimum to 0.120.
                            if (val < numericFTFieldMinOpenEndWidthD.getInputValue()) {
                                numericFTFieldMinOpenEndWidthD.setValue(val);
                                modified = true;
                            }
                            // While the collector copies the distributor, the new maximum is
                            // copied over, and the collector minimum follows only if the
                            // distributor minimum changed.
                            if (ftCheckBoxCollDimsAsDist.isSelected()) {
                                numericFTFieldMaxOpenEndWidthC.setValue(val);
                                if (modified) numericFTFieldMinOpenEndWidthC.setValue(val);
                            }
                            // The notice is given only when a field other than the edited one was
                            // changed.
                            if (modified) notifyAboutModifiedInputs();
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            numericFTFieldMaxOpenEndWidthD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The value is parsed from the field's toString text, so that text must be in
                    // Double.parseDouble syntax.
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxOpenEndWidthD.getValue().toString()), 0, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxOpenEndWidthD, 1, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMinOpenEndWidth = new JLabel("minimum:");
            addComponent(jPanelGeometry, jLabelMinOpenEndWidth, 0, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinOpenEndWidthD = new NumericFTField(threeDecimalsFormat, 3, 0.169, Double.NaN, 0.14);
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
                            // Raising the minimum above the maximum pushes the maximum up to the
                            // same value, so min <= max always holds after focus leaves.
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinOpenEndWidthD.getValue().toString()), 0, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinOpenEndWidthD, 1, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelClosedEndWidth = new JLabel("Closed end width [m]:");
            // It spans all three columns because nothing else sits in this row.
            addComponent(jPanelGeometry, jLabelClosedEndWidth, 0, 4, 3, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMaxClosedEndWidth = new JLabel("maximum:");
            addComponent(jPanelGeometry, jLabelMaxClosedEndWidth, 0, 5, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMaxClosedEndWidthD = new NumericFTField(threeDecimalsFormat, 3, 0.169, Double.NaN, 0.14);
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxClosedEndWidthD.getValue().toString()), 0, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxClosedEndWidthD, 1, 5, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMinClosedEndWidth = new JLabel("minimum:");
            addComponent(jPanelGeometry, jLabelMinClosedEndWidth, 0, 6, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinClosedEndWidthD = new NumericFTField(threeDecimalsFormat, 3, 0.169, Double.NaN, 0.14);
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinClosedEndWidthD.getValue().toString()), 0, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinClosedEndWidthD, 1, 6, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelWidthProfile = new JLabel("Width profile:");
            addComponent(jPanelGeometry, jLabelWidthProfile, 0, 7, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // This one list backs all four profile boxes. The index drives the
            // experimental-feature check, and the text is what files store, so renaming an entry
            // breaks older files.
            profiles.add("Circular");
            profiles.add("Curved (Idelchik)");
            profiles.add("Linear");
            ivaComboBoxWidthProfileD = new IVAwareComboBox(profiles, 2);
            ivaComboBoxWidthProfileD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int selectedIdx = ivaComboBoxWidthProfileD.getSelectedIndex();
                    // While the collector copies the distributor, the collector profile follows
                    // this one by index.
                    if (ftCheckBoxCollDimsAsDist.isSelected()) ivaComboBoxWidthProfileC.setSelectedIndex(selectedIdx);
                    // Kind 0 is width. The import flag is passed along so that warnings raised
                    // during import are left to the import.
                    checkManifoldProfileTypeForEFs(selectedIdx, 0, importInProgress);   // 0 refers to width profile
                }
            });
            addComponent(jPanelGeometry, ivaComboBoxWidthProfileD, 1, 7, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelOpenEndHeight = new JLabel("Open end height [m]:");
            addComponent(jPanelGeometry, jLabelOpenEndHeight, 0, 8, 3, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMaxOpenEndHeight = new JLabel("maximum:");
            addComponent(jPanelGeometry, jLabelMaxOpenEndHeight, 0, 9, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMaxOpenEndHeightD = new NumericFTField(threeDecimalsFormat, 3, 0.287, Double.NaN, 0.005);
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
                                // The minimum open end height has just changed, so the exsertion
                                // limit may now be lower. The return value is not needed here,
                                // because modified is already true.
                                checkAndCorrectExsertions(val, 0);  // minimum manifold height changes, so exsertions of U-tubes at open end may have to be corrected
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
                    // Heights pass kind 1 to the range check; widths pass 0.
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxOpenEndHeightD.getValue().toString()), 1, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxOpenEndHeightD, 1, 9, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMinOpenEndHeight = new JLabel("minimum:");
            addComponent(jPanelGeometry, jLabelMinOpenEndHeight, 0, 10, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinOpenEndHeightD = new NumericFTField(threeDecimalsFormat, 3, 0.287, Double.NaN, 0.005);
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
                            // Any new minimum height can lower the exsertion limit, so the check
                            // runs every time. It returns true when it changed an exsertion, and
                            // that also triggers the notice.
                            modified |= checkAndCorrectExsertions(val, 0);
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinOpenEndHeightD.getValue().toString()), 1, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinOpenEndHeightD, 1, 10, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelClosedEndHeight = new JLabel("Closed end height [m]:");
            addComponent(jPanelGeometry, jLabelClosedEndHeight, 0, 11, 3, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMaxClosedEndHeight = new JLabel("maximum:");
            addComponent(jPanelGeometry, jLabelMaxClosedEndHeight, 0, 12, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMaxClosedEndHeightD = new NumericFTField(threeDecimalsFormat, 3, 0.287, Double.NaN, 0.0);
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
                                // Same as the open end, for the closed end heights (1 = closed
                                // end).
                                checkAndCorrectExsertions(val, 1);  // minimum manifold height changes, so exsertions of U-tubes at closed end may have to be corrected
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxClosedEndHeightD.getValue().toString()), 1, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxClosedEndHeightD, 1, 12, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelMinClosedEndHeight = new JLabel("minimum:");
            addComponent(jPanelGeometry, jLabelMinClosedEndHeight, 0, 13, 1, 1, 1, 1, -1, -1, new Insets(2, 20, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinClosedEndHeightD = new NumericFTField(threeDecimalsFormat, 3, 0.287, Double.NaN, 0.0);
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
                            // Same as the open end case, with 1 selecting the closed end.
                            modified |= checkAndCorrectExsertions(val, 1);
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinClosedEndHeightD.getValue().toString()), 1, false);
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
                    // Kind 1 is height.
                    checkManifoldProfileTypeForEFs(selectedIdx, 1, importInProgress); // 1 refers to height profile
                }
            });
            addComponent(jPanelGeometry, ivaComboBoxHeightProfileD, 1, 14, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelDCRoughness = new JLabel("Inner roughness [m]:");
            addComponent(jPanelGeometry, jLabelDCRoughness, 0, 15, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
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
                            // Roughness has no min/max pair, so only the copy to the collector is
                            // needed. No notice is given.
                            if (ftCheckBoxCollDimsAsDist.isSelected()) numericFTFieldRoughnessC.setValue(val);
                        } catch (Exception ex) {
                            reportFatalErrorAndExit(ex, null);
                        }
                    }
                }
            });
            addComponent(jPanelGeometry, numericFTFieldRoughnessD, 1, 15, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // The box starts ticked, so the collector copies the distributor until the user
            // unticks it.
            ftCheckBoxCollDimsAsDist = new FTCheckBox("Same as for dist.", true);
            ftCheckBoxCollDimsAsDist.setToolTipText("Collector maximum and minimum open/closed end dimensions as well as width/height profile types will be the same as for distributor.");
            ftCheckBoxCollDimsAsDist.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    boolean enable = !((FTCheckBox)e.getSource()).isSelected();
                    enableDisableCollectorGeometryControls(enable, true);
                }
            });
            // This sits in the collector column of row 1, next to the open end width label.
            addComponent(jPanelGeometry, ftCheckBoxCollDimsAsDist, 2, 1, 1, 1, 1, 1, -1, -1, new Insets(0, 0, 0, 0), GridBagConstraints.BOTH, GridBagConstraints.CENTER);

            numericFTFieldMaxOpenEndWidthC = new NumericFTField(threeDecimalsFormat, 3, 0.169, Double.NaN, 0.14);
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
                            // The collector fields only keep their own min <= max. Nothing is
                            // copied back to the distributor.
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxOpenEndWidthC.getValue().toString()), 0, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxOpenEndWidthC, 2, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinOpenEndWidthC = new NumericFTField(threeDecimalsFormat, 3, 0.169, Double.NaN, 0.14);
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinOpenEndWidthC.getValue().toString()), 0, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinOpenEndWidthC, 2, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            numericFTFieldMaxClosedEndWidthC = new NumericFTField(threeDecimalsFormat, 3, 0.169, Double.NaN, 0.14);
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxClosedEndWidthC.getValue().toString()), 0, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxClosedEndWidthC, 2, 5, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinClosedEndWidthC = new NumericFTField(threeDecimalsFormat, 3, 0.169, Double.NaN, 0.14);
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinClosedEndWidthC.getValue().toString()), 0, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinClosedEndWidthC, 2, 6, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            ivaComboBoxWidthProfileC = new IVAwareComboBox(profiles, 2);
            ivaComboBoxWidthProfileC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkManifoldProfileTypeForEFs(ivaComboBoxWidthProfileC.getSelectedIndex(), 0, importInProgress);   // 0 refers to width profile
                }
            });
            addComponent(jPanelGeometry, ivaComboBoxWidthProfileC, 2, 7, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            numericFTFieldMaxOpenEndHeightC = new NumericFTField(threeDecimalsFormat, 3, 0.287, Double.NaN, 0.005);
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
                                // A collector minimum height lowered this way can also lower the
                                // open end exsertion limit.
                                checkAndCorrectExsertions(val, 0);  // minimum manifold height changes, so exsertions of U-tubes at open end may have to be corrected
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxOpenEndHeightC.getValue().toString()), 1, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxOpenEndHeightC, 2, 9, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinOpenEndHeightC = new NumericFTField(threeDecimalsFormat, 3, 0.287, Double.NaN, 0.005);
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
                            // The collector minimum height also bounds the open end exsertion,
                            // through both minima.
                            modified |= checkAndCorrectExsertions(val, 0);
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinOpenEndHeightC.getValue().toString()), 1, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinOpenEndHeightC, 2, 10, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMaxClosedEndHeightC = new NumericFTField(threeDecimalsFormat, 3, 0.287, Double.NaN, 0.0);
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
                                // Same as the open end case, for the closed end.
                                checkAndCorrectExsertions(val, 1);  // minimum manifold height changes, so exsertions of U-tubes at closed end may have to be corrected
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMaxClosedEndHeightC.getValue().toString()), 1, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMaxClosedEndHeightC, 2, 12, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMinClosedEndHeightC = new NumericFTField(threeDecimalsFormat, 3, 0.287, Double.NaN, 0.0);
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
                            // Same as the open end case, for the closed end.
                            modified |= checkAndCorrectExsertions(val, 1);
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
                    checkValueIfInGRRange(Double.parseDouble(numericFTFieldMinClosedEndHeightC.getValue().toString()), 1, false);
                }
            });
            addComponent(jPanelGeometry, numericFTFieldMinClosedEndHeightC, 2, 13, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            ivaComboBoxHeightProfileC = new IVAwareComboBox(profiles, 2);
            ivaComboBoxHeightProfileC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkManifoldProfileTypeForEFs(ivaComboBoxHeightProfileC.getSelectedIndex(), 1, importInProgress); // 1 refers to height profile
                }
            });
            addComponent(jPanelGeometry, ivaComboBoxHeightProfileC, 2, 14, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // No listener is attached, because the collector roughness has no partner field to
            // keep in line.
            numericFTFieldRoughnessC = new NumericFTField(sixDecimalsFormat, 6, 0.00015, 0.01, 0.0);
            addComponent(jPanelGeometry, numericFTFieldRoughnessC, 2, 15, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelArrangement = new JLabel("Module arrangement:");
            addComponent(jPanelGeometry, jLabelArrangement, 0, 16, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // The text is what files store and the index is what the experimental-feature check
            // gets. Reordering or renaming entries changes both.
            arrangements.add("'U' (opposite inlet and outlet flow direction)");
            arrangements.add("'Z' (identical inlet and outlet flow direction)");
            ivaComboBoxArrangement = new IVAwareComboBox(arrangements, 1);
            ivaComboBoxArrangement.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checkModuleArrangementForEFs(ivaComboBoxArrangement.getSelectedIndex(), importInProgress);
                }
            });
            // The arrangement box spans the distributor and collector columns.
            addComponent(jPanelGeometry, ivaComboBoxArrangement, 1, 16, 2, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            ftCheckBoxMirroredCollector = new FTCheckBox("Require identical distributor and collector shapes", true);
            ftCheckBoxMirroredCollector.setToolTipText("Both distributor and collector shapes will be the same, i.e., they will have identical open and closed end dimensions as well as width and height profiles.");
            ftCheckBoxMirroredCollector.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    boolean selected = ((FTCheckBox)e.getSource()).isSelected();
                    // Requiring identical shapes forces the collector to copy the distributor's
                    // dimensions and disables its controls. Unticking only makes "Same as for
                    // dist." editable again and keeps its current state.
                    if (selected) {
                        ftCheckBoxCollDimsAsDist.setSelected(selected);
                        enableDisableCollectorGeometryControls(!selected, true);
                    }
                    // While shapes must be identical, the user cannot untick "Same as for dist.".
                    ftCheckBoxCollDimsAsDist.setEnabled(!selected);
                }
            });
            addComponent(jPanelGeometry, ftCheckBoxMirroredCollector, 0, 17, 3, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // depending on initial state of the check box, make sure that collector dimensions are taken from distributor
            boolean mirroredCollector = ftCheckBoxMirroredCollector.isSelected();
            ftCheckBoxCollDimsAsDist.setSelected(mirroredCollector);    // if collector should mirror distributor, then set the check box so that the controls will be disabled
            ftCheckBoxCollDimsAsDist.setEnabled(!mirroredCollector);

            // make sure that fields concerning collector will be properly enabled or disabled
            boolean enabledCollectorFields = !ftCheckBoxCollDimsAsDist.isSelected();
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

            ftCheckBoxNaturalManifolds = new FTCheckBox("Require convergent distributor and divergent collector shapes", false);
            ftCheckBoxNaturalManifolds.setToolTipText("If not selected, even divergent distributors and convergent collectors will be evaluated.");
            addComponent(jPanelGeometry, ftCheckBoxNaturalManifolds, 0, 18, 3, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // U-tubes panel
            jPanelUTubes = new JPanel(new GridBagLayout());
            jPanelUTubes.setBorder(new TitledBorder("U-tubes"));

            jLabelOrificeType = new JLabel("Orifice type:");
            addComponent(jPanelUTubes, jLabelOrificeType, 0, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // The index is passed to modifyGUIForOrificeType, which switches the visible widgets
            // in rows 1 and 2. The text is what files store.
            orificeTypes.add("Circular bellmouth");
            orificeTypes.add("Conical");
            orificeTypes.add("Exserted");
            ivaComboBoxOrificeType = new IVAwareComboBox(orificeTypes, 2);
            ivaComboBoxOrificeType.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int selectedIdx = ivaComboBoxOrificeType.getSelectedIndex();
                    // The widgets for the new orifice type are shown before the
                    // experimental-feature check can open a warning.
                    modifyGUIForOrificeType(selectedIdx);
                    checkOrificeTypeForEFs(selectedIdx, importInProgress);
                }
            });
            addComponent(jPanelUTubes, ivaComboBoxOrificeType, 1, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelOpenEndExsertion = new JLabel("Exsertion at open end [m]:");
            addComponent(jPanelUTubes, jLabelOpenEndExsertion, 0, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldOpenEndExsertion = new NumericFTField(threeDecimalsFormat, 3, 0.012, Double.NaN, 0.0);    // value is further limited by minimum height of manifolds at open end (see focus listener)
            numericFTFieldOpenEndExsertion.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            double val = numericFTFieldOpenEndExsertion.getInputValue();
                            // The exsertion may not exceed the limit set by the smaller manifold
                            // height at this end. Values above it are clamped down to the limit
                            // and reported.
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

            jLabelAngle = new JLabel("Angle [\u00B0]:");
            // The angle widgets share grid cell (0..1, 1) with the open end exsertion widgets and
            // start hidden. modifyGUIForOrificeType decides which of them is visible.
            jLabelAngle.setVisible(false);
            addComponent(jPanelUTubes, jLabelAngle, 0, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // The angle uses the integer format, so it is shown in whole degrees.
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
                            // The angle and cone length limit each other. Leaving the angle field
                            // clamps the cone length; leaving the cone length field clamps the
                            // angle.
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
            // The radius widgets share row 1 with the angle and exsertion widgets and also start
            // hidden.
            jLabelRadius.setVisible(false);
            addComponent(jPanelUTubes, jLabelRadius, 0, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldRadius = new NumericFTField(threeDecimalsFormat, 3, 0.01, 0.02, 0.0);
            numericFTFieldRadius.setVisible(false);
            addComponent(jPanelUTubes, numericFTFieldRadius, 1, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // The blank label spans both columns of row 2. That row also holds the exsertion and
            // cone length widgets, which are shown or hidden by orifice type, and the label stops
            // the row from collapsing.
            emptyLabelA = new JLabel(" ");
            // Half the height difference between a field and a label. For example, a 20 px field
            // and a 16 px label give 2 px. Added above and below the blank label, it keeps row 2
            // as tall as a field row even when its field is hidden.
            int padding = (int)((numericFTFieldRadius.getPreferredSize().height - jLabelRadius.getPreferredSize().height) / 2.0);
            addComponent(jPanelUTubes, emptyLabelA, 0, 2, 2, 1, 1, 1, -1, -1, new Insets(2 + padding, 2, 2 + padding, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelClosedEndExsertion = new JLabel("Exsertion at closed end [m]:");
            addComponent(jPanelUTubes, jLabelClosedEndExsertion, 0, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldClosedEndExsertion = new NumericFTField(threeDecimalsFormat, 3, 0.012, Double.NaN, 0.0);   // value is further limited by minimum height of manifolds at closed end (see focus listener)
            numericFTFieldClosedEndExsertion.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    Component focusOwner = e.getOppositeComponent();
                    if (focusOwner != null) {
                        try {
                            double val = numericFTFieldClosedEndExsertion.getInputValue();
                            // Closed end counterpart, using both minimum closed end heights.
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
            // The cone length widgets share row 2 with the closed end exsertion widgets and start
            // hidden.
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
                            // This is the reverse direction of the check in the angle field's
                            // listener.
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
            // The order here is the combo box order. Files store the fluid's name, not its
            // position.
            fluids.add(new Air());
            fluids.add(new Water());
            ivaComboBoxFluid = new IVAwareComboBox(fluids, 0);
            // The original renderer is wrapped rather than replaced.
            ivaComboBoxFluid.setRenderer(new CBFluidListCellRendererWrapper(ivaComboBoxFluid.getRenderer()));
            ivaComboBoxFluid.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    modifyGUIOfFluid(ivaComboBoxFluid.getSelectedIndex(), true);
                }
            });
            // The fluid box is forced to the orifice box's height so it stays aligned despite its
            // own renderer.
            addComponent(jPanelFluid, ivaComboBoxFluid, 0, 0, 2, 1, 1, 1, -1, ivaComboBoxOrificeType.getPreferredSize().height, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            ftCheckBoxAssumeIncompressibility = new FTCheckBox("Assume incompressible flow", false);
            // This box is enabled from the start.
            ftCheckBoxAssumeIncompressibility.setEnabled(true);
            addComponent(jPanelFluid, ftCheckBoxAssumeIncompressibility, 0, 1, 2, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // This blank label plays the same row-keeping role in the fluid panel, using the same
            // padding. Row 2 there holds the humidity widgets.
            emptyLabelB = new JLabel(" ");
            addComponent(jPanelFluid, emptyLabelB, 0, 2, 2, 1, 1, 1, -1, -1, new Insets(2 + padding, 2, 2 + padding, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelRelativeHumidity = new JLabel("Relative humidity at inlet [%]:");
            jLabelRelativeHumidity.setVisible(true);
            addComponent(jPanelFluid, jLabelRelativeHumidity, 0, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldRelativeHumidity = new NumericFTField(oneDecimalFormat, 1, 50, 100.0, 0.0);
            numericFTFieldRelativeHumidity.setVisible(true);
            // This field is at least fieldWidth wide and takes most of the spare width.
            addComponent(jPanelFluid, numericFTFieldRelativeHumidity, 1, 2, 1, 1, 10, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelInletPressure = new JLabel("Inlet pressure [Pa]:");
            addComponent(jPanelFluid, jLabelInletPressure, 0, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // The integer format shows the pressure with UK grouping, for example 113000 as
            // "113,000".
            numericFTFieldInletPressure = new NumericFTField(integerFormat, 0, 113000, Double.NaN, 0.0);
            addComponent(jPanelFluid, numericFTFieldInletPressure, 1, 3, 1, 1, 10, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelInletTemperature = new JLabel("Inlet temperature [\u00B0C]:");
            addComponent(jPanelFluid, jLabelInletTemperature, 0, 4, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // One bound is taken from the fluid selected when the field is built.
            numericFTFieldInletTemperature = new NumericFTField(oneDecimalFormat, 1, 30, Double.NaN, ((Fluid)ivaComboBoxFluid.getSelectedItem()).getMinimumAllowedTemperature());
            addComponent(jPanelFluid, numericFTFieldInletTemperature, 1, 4, 1, 1, 10, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelMassFlowRate = new JLabel("Mass flow rate [kg/s]:");
            addComponent(jPanelFluid, jLabelMassFlowRate, 0, 5, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldMassFlowRate = new NumericFTField(threeDecimalsFormat, 3, 1, Double.NaN, 0.0);
            addComponent(jPanelFluid, numericFTFieldMassFlowRate, 1, 5, 1, 1, 10, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // heat flux panel
            jPanelHeatFlux = new JPanel(new GridBagLayout());
            jPanelHeatFlux.setBorder(new TitledBorder("Heat flux into U-tubes"));
            jLabelHeatFluxDensity = new JLabel("Heat flux density [W/m^2]:");
            addComponent(jPanelHeatFlux, jLabelHeatFluxDensity, 0, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // Heat flux density is given with no range limits.
            numericFTFieldHeatFluxDensity = new NumericFTField(oneDecimalFormat, 1, 18600, Double.NaN, Double.NaN);
            addComponent(jPanelHeatFlux, numericFTFieldHeatFluxDensity, 1, 0, 1, 1, 10, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            // general panel
            jPanelGeneral = new JPanel(new GridBagLayout());
            jPanelGeneral.setBorder(new TitledBorder("General"));
            jLabelTarget = new JLabel("Optimization target:");
            addComponent(jPanelGeneral, jLabelTarget, 0, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            // The text is stored in files. Renaming an entry makes older files fail with "Invalid
            // optimization target".
            targets.add("Min. non-uniformity");
            targets.add("Min. pressure drop");
            ivaComboBoxTarget = new IVAwareComboBox(targets, 0);
            addComponent(jPanelGeneral, ivaComboBoxTarget, 1, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelIterationLimit = new JLabel("Iteration limit [-]:");
            addComponent(jPanelGeneral, jLabelIterationLimit, 0, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldIterationLimit = new NumericFTField(integerFormat, 0, 100, Double.NaN, 3.0);
            addComponent(jPanelGeneral, numericFTFieldIterationLimit, 1, 1, 1, 1, 1.02, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelNumericalTolerance = new JLabel("Numerical tolerance [-]:");
            addComponent(jPanelGeneral, jLabelNumericalTolerance, 0, 2, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldNumericalTolerance = new NumericFTField(nineDecimalsFormat, 9, 0.000001, Double.NaN, 0.000000001);
            addComponent(jPanelGeneral, numericFTFieldNumericalTolerance, 1, 2, 1, 1, 1.02, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jLabelStep = new JLabel("Step [m]:");
            addComponent(jPanelGeneral, jLabelStep, 0, 3, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            numericFTFieldStep = new NumericFTField(threeDecimalsFormat, 3, 0.001, Double.NaN, 0.001);
            addComponent(jPanelGeneral, numericFTFieldStep, 1, 3, 1, 1, 1.02, 1, fieldWidth, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            ftCheckBoxRelaxedAlgorithm = new FTCheckBox("Use relaxed correction algorithm", false);
            ftCheckBoxRelaxedAlgorithm.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Ticking the box enables the degree-of-relaxation slider; unticking disables
                    // it.
                    enableDisableRelaxationSlider(((FTCheckBox)e.getSource()).isSelected());
                }
            });
            addComponent(jPanelGeneral, ftCheckBoxRelaxedAlgorithm, 0, 4, 2, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            jLabelDegreeOfRelaxation = new JLabel("Degree of relaxation");
            // The label, the slider and the end labels start enabled only if the relaxed algorithm
            // is ticked.
            jLabelDegreeOfRelaxation.setEnabled(ftCheckBoxRelaxedAlgorithm.isSelected());
            addComponent(jPanelGeneral, jLabelDegreeOfRelaxation, 0, 5, 2, 1, 1, 1, -1, -1, new Insets(2, 2, 0, 2), GridBagConstraints.NONE, GridBagConstraints.PAGE_END);

            // Range 0..100. Import accepts only degrees inside this range.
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
                        // Choosing a folder here does not change the directory remembered for
                        // import and export.
                        if (folderChooser.showOpenDialog(mainPanel) == JFileChooser.APPROVE_OPTION) jTextFieldDestinationFolder.setText(folderChooser.getSelectedFile().getAbsolutePath());
                    }
                }
            });
            // The Browse button uses a font one point smaller than default.
            Font fontBrowseButton = new Font(jButtonBrowse.getFont().getName(), Font.PLAIN, jButtonBrowse.getFont().getSize() - 1);
            jButtonBrowse.setFont(fontBrowseButton);
            addComponent(jPanelGeneral, jButtonBrowse, 1, 10, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.NONE, GridBagConstraints.LINE_END);
            // The field starts with the user's home folder, the same folder the choosers start in.
            jTextFieldDestinationFolder = new JTextField(System.getProperty("user.home"));
            jTextFieldDestinationFolder.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {jTextFieldDestinationFolder.selectAll();}    // ensure that whole text will be selected when field gains the focus

                @Override
                public void focusLost(FocusEvent e) {jTextFieldDestinationFolder.setText(jTextFieldDestinationFolder.getText().trim());}   // remove excessive white spaces at both ends
            });
            // The default border is saved before the verifier can turn it red, so it can be
            // restored later.
            defaultJTextFieldBorder = jTextFieldDestinationFolder.getBorder();  // grab default border
            jTextFieldDestinationFolder.setInputVerifier(new InputVerifier() {
                String errorMessage;

                @Override
                public boolean verify(JComponent component) {
                    // The message is cleared on each call, so a stale notice never outlives the
                    // problem.
                    errorMessage = "";
                    String path = jTextFieldDestinationFolder.getText().trim();
                    // An empty path, after trimming, is the only input that keeps focus in the
                    // field.
                    if (path.isEmpty()) {
                        errorMessage = "Please enter path to the destination folder.";
                        return false;
                    }
                    File folder = new File(path);
                    // A folder that does not exist is still accepted; the user only gets a notice.
                    if (!folder.exists()) errorMessage = "Please note that the provided destination folder does not exist.";
                    return true;
                }

                @Override
                public boolean shouldYieldFocus(JComponent component) {
                    // verify is run again here, so errorMessage reflects the current text.
                    boolean valid = verify(component);
                    if (valid) {
                        component.setBorder(defaultJTextFieldBorder);
                        // If the path is valid and no notice is pending, the status bar is
                        // cleared.
                        if (errorMessage.length() == 0) hideInfo();
                        else showInfo(errorMessage, false, false);
                    } else {
                        // A red border marks the field that is holding focus.
                        component.setBorder(BorderFactory.createLineBorder(Color.red));
                        showInfo(errorMessage, true, false);
                    }
                    return valid;
                }
            });
            jTextFieldDestinationFolder.addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent e) {}

                @Override
                public void keyPressed(KeyEvent e) {if (e.getKeyChar() == '\n') jTextFieldDestinationFolder.transferFocus();}   // move the focus to the next component on Enter

                @Override
                public void keyReleased(KeyEvent e) {}
            });
            // The field spans both columns with a width of 250.
            addComponent(jPanelGeneral, jTextFieldDestinationFolder, 0, 11, 2, 1, 1, 1, 250, -1, new Insets(2, 2, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);

            jButtonOptimize = new JButton("Optimize!");
            jButtonOptimize.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    runOptimizationProcess(e);
                }
            });
            // The Optimize button uses a bold version of its default font.
            Font fontOptimizeButton = new Font(jButtonOptimize.getFont().getName(), Font.BOLD, jButtonOptimize.getFont().getSize());
            jButtonOptimize.setFont(fontOptimizeButton);
            addComponent(jPanelGeneral, jButtonOptimize, 0, 12, 2, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.NONE, GridBagConstraints.CENTER);

            // status bar - bottom
            jPanelStatusBar = new JPanel(new GridBagLayout());

            jSeparatorSB = new JSeparator();
            addComponent(jPanelStatusBar, jSeparatorSB, 0, 0, 3, 1, 1, 1, -1, -1, new Insets(2, 0, 2, 0), GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);

            jPanelSBMessageBg = new JPanel(new GridBagLayout());
            jLabelSBMessage = new JLabel("Ready...");
            addComponent(jPanelSBMessageBg, jLabelSBMessage, 0, 0, 1, 1, 1, 1, -1, -1, new Insets(2, 4, 2, 2), GridBagConstraints.BOTH, GridBagConstraints.LINE_START);
            addComponent(jPanelStatusBar, jPanelSBMessageBg, 0, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 3, 2, 3), GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START);

            jProgressBarSB = new JProgressBar();
            // The progress bar and the Cancel button start hidden.
            jProgressBarSB.setVisible(false);
            jProgressBarSB.setMinimum(0);
            jProgressBarSB.setMaximum(100);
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
            // The panels are registered in this order (geometry, U-tubes, fluid, heat flux,
            // general, status bar), which decides how the focus moves between them.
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
            showInfo("Ready...", false, false);

            // create the main frame handling the application's custom events
            mainFrame = new TypedFrame(JFrame.NORMAL, "U-tube exchanger module") {
                @Override
                protected void processEvent(AWTEvent event) {       // override processEvent method of TypedFrame to intercept user-defined events
                    // Both IDs are above AWTEvent.RESERVED_ID_MAX (1999), so they cannot clash
                    // with AWT's own event types. The cases cast to GFDisposeEvent and
                    // ExperimentalFeatureEvent, so events with these IDs must be of those types.
                    switch (event.getID()) {
                        case 2000: {             // handle fatal error event
                            // The event can carry another frame that has to be hidden and disposed
                            // before the fatal error is reported. A null frame is allowed.
                            JFrame frame = ((GFDisposeEvent)event).getFrame();
                            if (frame != null) {
                                frame.setVisible(false);
                                frame.dispose();
                            }
                            // The status bar is cleared before the fatal error is shown.
                            hideInfo();
                            reportFatalErrorAndExit(((GFDisposeEvent)event).getException(), ((GFDisposeEvent)event).getCustomErrorMessage());
                            break;
                        }

                        case 2001: {   // handle experimental feature warning event
                            String msg = "";
                            Object[] options = {"I understand (keep reminding me)", "I understand (do not remind me again)"};  // define options associated with option pane
                            // For several features the generic text is shown. For one feature its
                            // own message is shown, or the generic text if that message is empty.
                            if (((ExperimentalFeatureEvent)event).isMultiple()) msg = "Please note that some of the selected features are experimental and provided results may therefore be inaccurate.";
                            else {
                                msg = ((ExperimentalFeatureEvent)event).getCustomMessage();
                                if (msg == null || msg.length() == 0) msg = "Please note that the selected feature is experimental and provided results may therefore be inaccurate.";
                            }
                            NarrowOptionPane optionPane = new NarrowOptionPane(120);
                            optionPane.setOptionType(JOptionPane.YES_NO_OPTION);
                            optionPane.setOptions(options);
                            // "Do not remind me" is the preselected button.
                            optionPane.setInitialValue(options[1]);
                            optionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
                            optionPane.setMessage(msg);
                            JDialog dialog = optionPane.createDialog(mainFrame, "U-tube exchanger module");
                            // A dialog from JOptionPane.createDialog is modal, so this call blocks
                            // until the user answers or closes the dialog.
                            dialog.setVisible(true);
                            Object answer = optionPane.getValue();
                            // Closing the dialog without a choice keeps the reminders on. Once the
                            // flag is set, nothing in this class sets it back to false.
                            if (answer != null && answer.equals(options[1])) suppressExperimentalFeatureNotifications = true;
                            break;
                        }

                        default:    // handle non-user events using default procedure
                            // All normal events must still reach the default handling. Without
                            // this call the frame would ignore input and window events.
                            super.processEvent(event);
                    }
                }
            };

            // set the custom focus traversal policy
            CustomFocusTraversalPolicy policy = new CustomFocusTraversalPolicy(tabOrder);
            // The policy is built on tabOrder as filled by the registrations above.
            mainFrame.setFocusTraversalPolicy(policy);

            // add the menu bar to the frame
            mainFrame.setJMenuBar(menuBar);

            // display the main panel in the frame
            mainFrame.getContentPane().add(mainPanel);

            // the application is closed only when exiting is possible
            mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            // With DO_NOTHING_ON_CLOSE, the window closes only if exitApplicationIfPossible allows
            // it.
            mainFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    exitApplicationIfPossible();
                }
            });

            // complete the GUI definition and show the frame
            mainFrame.pack();
            // Without an icon URL the platform's default icon stays.
            if (APP_ICON_URL != null) mainFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(APP_ICON_URL));
            // The frame is centered after pack, so the centering uses its final size.
            mainFrame.setLocationRelativeTo(null);
            // The frame cannot be resized, which keeps the hidden and shown widgets in fixed
            // positions.
            mainFrame.setResizable(false);
            mainFrame.setVisible(true);
        } catch (Exception ex) {
            reportFatalErrorAndExit(ex, null);
        }
    }
}
