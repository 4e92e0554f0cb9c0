/*
 * Asks for a destination folder, an image format and a JPEG quality for saving every graph of a
 * results window. The constructor lays out the form on a grid, preselects the last used format and
 * shows the dialog modally, so it returns only after the dialog has been hidden. OK, and Enter in
 * the folder field, format box or quality spinner, go through doPostback, which checks the folder
 * and possible overwrites and on success stores the answer and hides the dialog. Escape and Storno
 * hide it with no answer, so a caller reads getAnswer after construction and treats null as
 * cancelled.
 */
package fennevo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

class SaveAllGraphsDialog extends JDialog {

    private final JPanel panel;

    private JLabel jLabelDestinationFolder;
    private JTextField jTextFieldDestinationFolder;
    private JButton jButtonBrowse;

    private JLabel jLabelFileFormat;
    private JComboBox jComboBoxEncoding;
    /**
     * Static, yet filled anew by each constructor; the extension is cut from the "(*.ext)" suffix,
     * so entries must keep that form.
     */
    private static Vector<String> encoders; // format: "full name (*.extension)"
    private JLabel jLabelQuality;
    private IntegerSpinner intSpinnerQuality;

    private JButton jButtonOK;
    private JButton jButtonStorno;
    /**
     * Stays null unless doPostback accepts the input; then holds the folder path with a trailing
     * separator, the extension without its dot, and the quality as a fraction of 1.
     */
    private String[] answer; // {path, extension, quality}

    String[] getAnswer() {
        return answer;
    }

    /**
     * Places one component on a GridBagLayout. A fixed width or height of -1 keeps that side of
     * the current preferred size, and the result becomes preferred, minimum and maximum size
     * alike, so the layout neither shrinks nor grows it and a preferred size set before the call
     * is kept. A fill of 0 is GridBagConstraints.NONE.
     */
    private void addComponent(
            JComponent where, JComponent what, int gridX, int gridY, int spanX, int spanY,
            double weightX, double weightY, int fixedWidth, int fixedHeight, Insets insets, int fill, int anchor) throws Exception {

        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
        c.gridx = gridX;
        c.gridy = gridY;
        c.gridwidth = spanX;
        c.gridheight = spanY;
        c.anchor = anchor;
        c.weightx = weightX;
        c.weighty = weightY;
        c.insets = insets;
        c.fill = fill;

        // fixed sizes:
        Dimension dim = what.getPreferredSize();
        if (fixedWidth != -1) {
            dim.width = fixedWidth;
        }
        if (fixedHeight != -1) {
            dim.height = fixedHeight;
        }
        what.setPreferredSize(dim);
        what.setMinimumSize(dim);
        what.setMaximumSize(dim);

        where.add(what, c);
    }

    SaveAllGraphsDialog(final ResultsFrame owner) throws Exception {

        super(owner, "Save all related graphs...", true);
        if (Main.APP_ICON_URL != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(Main.APP_ICON_URL));
        }

        // shortcuts:
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape, like Storno, hides the dialog with answer still null; hiding the modal dialog
        // lets the constructor return.
        ActionListener escListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };
        rootPane.registerKeyboardAction(escListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

        answer = null;
        panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        /*---------- destination folder label ---------- */
        jLabelDestinationFolder = new JLabel("Destination folder:");
        addComponent(panel, jLabelDestinationFolder, 0, 0, 3, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2),
                GridBagConstraints.NONE, GridBagConstraints.LINE_START);

        /*---------- browse folder button ---------- */
        jButtonBrowse = new JButton("Browse");
        jButtonBrowse.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Only an approved choice replaces the folder text; cancelling leaves it as typed.
                if (Main.folderChooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
                    jTextFieldDestinationFolder.setText(Main.folderChooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        Font fontBrowseButton = new Font(jButtonBrowse.getFont().getName(), Font.PLAIN, jButtonBrowse.getFont().getSize() - 1);
        jButtonBrowse.setFont(fontBrowseButton);
        // Browse sits in column 3 of row 0; its preferred width is reused for the quality spinner
        // and OK, and through OK for Storno, so the right-hand controls line up.
        addComponent(panel, jButtonBrowse, 3, 0, 1, 1, 0.01, 1, -1, -1, new Insets(0, 0, 0, 1),
                0, GridBagConstraints.LINE_END);

        /*---------- destination folder text field ---------- */
        String path = Main.getCurrentDirectory().getAbsolutePath();
        // Starts at Main's current directory, which doPostback updates after each accepted folder.
        jTextFieldDestinationFolder = new JTextField(path);

        // postback via Enter:
        final KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        final ActionListener enterListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doPostback(owner);
            }
        };
        // Enter posts back only while this field has focus; the same listener is registered on the
        // format box.
        jTextFieldDestinationFolder.registerKeyboardAction(enterListener, enterStroke, JComponent.WHEN_FOCUSED);

        addComponent(panel, jTextFieldDestinationFolder, 0, 1, 4, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2),
                GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START);

        /*---------- file format label ---------- */
        jLabelFileFormat = new JLabel("File format:");
        addComponent(panel, jLabelFileFormat, 0, 2, 1, 1, 0.01, 1, -1, -1, new Insets(2, 2, 2, 2), 0, GridBagConstraints.LINE_START);

        /*---------- encoding combo box ---------- */
        encoders = new Vector<>();
        encoders.add("Microsoft Windows Bitmap (*.bmp)");
        encoders.add("Graphics Interchange Format (*.gif)");
        encoders.add("Joint Photographic Experts Group (*.jpg)");
        encoders.add("Portable Network Graphics (*.png)");

        // Preselects the last used format: "jpeg" in any case is mapped to "jpg", e.g. "JPEG"
        // gives index 2. The contains test is case-sensitive, and with no match idx stays 0, the
        // bitmap entry.
        int idx = 0;
        for (int i = 0; i < encoders.size(); i++) {
            String lUExt = ResultsFrame.lastUsedExtension;
            if (lUExt.equalsIgnoreCase("jpeg")) {
                lUExt = "jpg";
            }
            if (encoders.get(i).contains("*." + lUExt)) {
                idx = i;
                break;
            }
        }

        jComboBoxEncoding = new JComboBox<>(encoders);
        jComboBoxEncoding.setEditable(false);
        jComboBoxEncoding.setSelectedIndex(idx); // 0 .. bmp; 1 .. gif; 2 .. jpg; 3 .. png
        // The listener is added after setSelectedIndex and only references the quality controls
        // created further down; registering it earlier could let the initial selection reach those
        // still-null fields.
        jComboBoxEncoding.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Quality applies only to JPEG; other formats grey out the label and spinner,
                // though doPostback still stores the spinner value.
                boolean enabled = jComboBoxEncoding.getSelectedItem().toString().contains("*.jpg");
                jLabelQuality.setEnabled(enabled);
                intSpinnerQuality.setEnabled(enabled);
            }
        });
        jComboBoxEncoding.registerKeyboardAction(enterListener, enterStroke, JComponent.WHEN_FOCUSED);

        addComponent(panel, jComboBoxEncoding, 1, 2, 3, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2),
                GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START);

        /*---------- quality label ---------- */
        jLabelQuality = new JLabel("Image quality (0 ... lowest; 100 ... highest):");
        // The initial enabled state follows the preselected format, since the combo listener
        // reacts only to later selections.
        jLabelQuality.setEnabled(jComboBoxEncoding.getSelectedItem().toString().contains("*.jpg"));
        jLabelQuality.setToolTipText("The lower the JPEG quality, the smaller the file size. However, JPEG file format should be avoided, since the resulting image quality is substantially lower compared to PNG files of the same file size.");
        addComponent(panel, jLabelQuality, 0, 3, 3, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START);

        intSpinnerQuality = new IntegerSpinner(Main.lastUsedJPEGQuality, 0, 100, 1);
        ActionListener enterListenerSpinner = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Writes the typed number into the spinner so doPostback, which reads getValue,
                // sees it; if getInputValue throws, setValue(getValue()) is called instead, and
                // the postback runs in both cases.
                try {
                    int val = intSpinnerQuality.getInputValue();
                    intSpinnerQuality.setValue(val);
                } catch (Exception ex) {
                    intSpinnerQuality.setValue(intSpinnerQuality.getValue());
                }
                doPostback(owner);
            }
        };
        intSpinnerQuality.getEmbeddedField().registerKeyboardAction(enterListenerSpinner, enterStroke, JComponent.WHEN_FOCUSED);
        intSpinnerQuality.setEnabled(jLabelQuality.isEnabled());
        intSpinnerQuality.setPreferredSize(new Dimension(jButtonBrowse.getPreferredSize().width, intSpinnerQuality.getPreferredSize().height));
        addComponent(panel, intSpinnerQuality, 3, 3, 1, 1, 0.01, 1, -1, -1, new Insets(2, 2, 2, 2), 0, GridBagConstraints.LINE_END);

        /*---------- separator ---------- */
        addComponent(panel, new JSeparator(JSeparator.HORIZONTAL), 0, 4, 4, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2),
                GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_END);

        /*---------- OK button ---------- */
        jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                doPostback(owner);
            }
        });
        jButtonOK.setPreferredSize(new Dimension(jButtonBrowse.getPreferredSize().width, jButtonOK.getPreferredSize().height));
        addComponent(panel, jButtonOK, 2, 5, 1, 1, 0.01, 1, -1, -1, new Insets(2, 2, 2, 2), 0, GridBagConstraints.LINE_END);

        /*---------- cancel button ---------- */
        jButtonStorno = new JButton("Storno");
        jButtonStorno.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        jButtonStorno.setPreferredSize(jButtonOK.getPreferredSize());
        addComponent(panel, jButtonStorno, 3, 5, 1, 1, 0.01, 1, -1, -1, new Insets(2, 2, 2, 1), 0, GridBagConstraints.LINE_END);

        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(owner);
        setResizable(false);
        jButtonOK.requestFocus();
        // The dialog is modal, so this call blocks until setVisible(false) from Escape, Storno or
        // a successful postback; only then does the constructor return and getAnswer hold its
        // result.
        setVisible(true);
    }

    private void doPostback(ResultsFrame owner) {
        // The quality is saved to Main before the folder is checked, so it is kept even when the
        // dialog stays open or the format is not JPEG.
        Main.lastUsedJPEGQuality = (Integer) intSpinnerQuality.getValue();
        File currDir = new File(jTextFieldDestinationFolder.getText());

        String path = "";
        String ext = "";

        // find out if a folder exists:
        if (currDir.isDirectory()) {
            // The current directory is updated as soon as the folder is valid, even if the
            // overwrite question below is declined.
            Main.setCurrentDirectory(currDir);
            path = currDir.getAbsolutePath() + File.separator;
            ext = (String) jComboBoxEncoding.getSelectedItem();
            // Cuts the extension between the last dot and the closing parenthesis: "Portable
            // Network Graphics (*.png)" gives "png".
            ext = ext.substring(ext.lastIndexOf(".") + 1, ext.length() - 1);

            // find out if a file exists:
            boolean overwrite = true;

            // Builds each GraphPanel tab's file name as title + " (" + timestamp + ")." + ext; the
            // first existing file triggers one question for all graphs and the loop stops there.
            for (Component c : owner.getTabbedPane().getComponents()) {
                if (c instanceof GraphPanel) {
                    String filename = path + ((GraphPanel) c).getGraphTitle() + " (" + owner.getTimeStamp() + ")." + ext;
                    File f = new File(filename);
                    if (f.exists()) {
                        overwrite = false;
                        Object[] options = {"  Yes  ", "  No  "};
                        Object ans = Main.showYesNoDialog(panel, options, "Overwrite files?", "At least one of the destination files exists. Do you want to overwrite any such file?", JOptionPane.WARNING_MESSAGE);

                        // Only an explicit Yes allows overwriting; No or closing the question
                        // leaves answer null and the dialog open for another folder or format.
                        if (ans != null && ans.equals(options[0])) {
                            overwrite = true;
                        }
                        break;
                    }
                }
            }

            if (overwrite) {
                answer = new String[3]; // {path, extension, quality}
                answer[0] = path;
                answer[1] = ext;
                // Quality is passed as a fraction, e.g. 85 becomes "0.85".
                answer[2] = Double.toString(Main.lastUsedJPEGQuality / 100.0);
                setVisible(false);
            }
        } // end of path exists
        else {
            // path does not exist:
            Main.showMessageBox("The given destination folder does not exist. Please select another folder.", "Non-existent destination folder", JOptionPane.ERROR_MESSAGE, panel);
            // Focus returns to the folder field so the path can be corrected while the dialog
            // stays open.
            jTextFieldDestinationFolder.requestFocus();
        }
    }
}
