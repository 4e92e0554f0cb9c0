/*
 * Modal dialog that asks for a JPEG quality from 0 to 100 and exposes it as a fraction through
 * getAnswer. The constructor builds and shows the dialog, so it blocks until the dialog is hidden.
 * Afterwards getAnswer returns quality/100 if OK or Enter was used, or -1 after Storno or Escape.
 * Confirming also stores the value in Main.lastUsedJPEGQuality, which seeds the spinner the next
 * time.
 */
package fennevo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

//----------------------------------------------------------------------------
// JPEGQualityDialog
//----------------------------------------------------------------------------
class JPEGQualityDialog extends JDialog {

    private final JPanel panel;
    private JLabel jLabelQualityInfo, jLabelQuality;
    private IntegerSpinner intSpinnerQuality;
    private JButton jButtonOK, jButtonStorno;
    /**
     * Stays -1 unless doPostback runs, so callers can tell a cancelled dialog from quality 0,
     * which gives 0.0.
     */
    private double answer;
    
    double getAnswer() {
        return answer;
    }
    /**
     * Places a component in a GridBagLayout cell and pins its preferred, minimum and maximum size
     * to one dimension. A value of -1 for fixedWidth or fixedHeight keeps the preferred value on
     * that axis; for example, a 120x25 preferred size with fixedWidth 80 becomes 80x25.
     */
    private void addComponent(JComponent where, JComponent what,
                              int gridX, int gridY,
                              int spanX, int spanY,
                              double weightX, double weightY,
                              int fixedWidth, int fixedHeight,
                              Insets insets, int fill, int anchor) throws Exception {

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

        if (fixedWidth != -1) dim.width = fixedWidth;
        if (fixedHeight != -1) dim.height = fixedHeight;
        what.setPreferredSize(dim);
        what.setMinimumSize(dim);
        what.setMaximumSize(dim);
        where.add(what, c);
    }

    JPEGQualityDialog(ResultsFrame owner) throws Exception {

        super(owner, "Choose JPEG quality...", true);

        if (Main.APP_ICON_URL != null)
            setIconImage(Toolkit.getDefaultToolkit().getImage(Main.APP_ICON_URL));

        KeyStroke escStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        ActionListener escListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };
        // Escape hides the dialog from anywhere in the window without touching answer, so it
        // counts as a cancel.
        rootPane.registerKeyboardAction(escListener, escStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

        answer = -1;
        panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        jLabelQualityInfo = new JLabel("<html>JPEG quality denotes the level of compression that will be used when writing image data<br>"
                                     + "to disk. The lower the quality, the higher the compression and, consequently, the lower<br>"
                                     + "the file size. However, please note that JPEG file format should be avoided, since the<br>"
                                     + "resulting image quality is substantially lower compared to a PNG file of the same file size.");
        addComponent(panel, jLabelQualityInfo, 0, 0, 2, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.NONE, GridBagConstraints.LINE_START);
        jLabelQuality = new JLabel("Quality (0 ... lowest; 100 ... highest):");
        addComponent(panel, jLabelQuality, 0, 1, 1, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START);        
        // Seeded with the quality last confirmed, bounded to 0..100 in steps of one.
        intSpinnerQuality = new IntegerSpinner(Main.lastUsedJPEGQuality, 0, 100, 1);
        KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // Enter in the text field commits the typed text before closing. getInputValue clamps it,
        // so "150" becomes 100, and unparsable text falls back to the current model value. This
        // way doPostback reads the intended number rather than a stale one.
        ActionListener enterListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    int val = intSpinnerQuality.getInputValue();
                    intSpinnerQuality.setValue(val);
                } catch (Exception ex) {
                    intSpinnerQuality.setValue(intSpinnerQuality.getValue());
                }
                doPostback();
            }
        };
        intSpinnerQuality.getEmbeddedField().registerKeyboardAction(enterListener, enterStroke, JComponent.WHEN_FOCUSED);

        // Widens the spinner to 1.6 times its preferred width; the OK button then copies that
        // width and Storno copies OK, so all three controls share one width.
        intSpinnerQuality.setPreferredSize(new Dimension((int)(1.6*intSpinnerQuality.getPreferredSize().width), intSpinnerQuality.getPreferredSize().height));
        addComponent(panel, intSpinnerQuality, 1, 1, 1, 1, 0.01, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.NONE, GridBagConstraints.LINE_END);
        // The separator spans both columns and divides the input row from the button row.
        addComponent(panel, new JSeparator(JSeparator.HORIZONTAL), 0, 2, 2, 1, 1, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_END);        
        jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doPostback();
            }
        });

        jButtonOK.setPreferredSize(new Dimension(intSpinnerQuality.getPreferredSize().width, jButtonOK.getPreferredSize().height)); 
        addComponent(panel, jButtonOK, 0, 3, 1, 1, 0.01, 1, -1, -1, new Insets(2, 2, 2, 2), GridBagConstraints.NONE, GridBagConstraints.LINE_END);
        jButtonStorno = new JButton("Storno");
        jButtonStorno.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        jButtonStorno.setPreferredSize(jButtonOK.getPreferredSize()); 
        addComponent(panel, jButtonStorno, 1, 3, 1, 1, 0.01, 1, -1, -1, new Insets(2, 2, 2, 1), GridBagConstraints.NONE, GridBagConstraints.LINE_END);
        getContentPane().add(panel);
        pack();

        setLocationRelativeTo(owner);
        setResizable(false);
        jButtonOK.requestFocus();
        setVisible(true);
    }
    /**
     * Reads the committed model value, not the raw field text; for example, a quality of 85 is
     * stored in Main.lastUsedJPEGQuality and answered as 0.85.
     */
    private void doPostback() {
        
        Main.lastUsedJPEGQuality = (int)intSpinnerQuality.getValue();
        answer = (double)Main.lastUsedJPEGQuality/100D;

        setVisible(false);        
    }
}
