/*
 * Builds and shows a modal, non-resizable About dialog owned by Main.mainFrame, with an image, a
 * bold title, a version label, a scrolling read-only notice text, a separator and a Close button.
 * The constructor does all the work, and the components sit in one GridBagLayout panel. Each
 * component goes in through addComponent, which fills in the grid constraints and sets its
 * preferred, minimum and maximum sizes to one Dimension. The Close button, the Escape key and the
 * window's close control all dispose the dialog. setModal and setVisible are the constructor's
 * last calls, so constructing the dialog blocks until it is closed.
 */
package fennevo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

class AboutBox extends JDialog
{
    // constructor for AboutBox class
    AboutBox() throws Exception
    {
        // The owner frame is also the frame that setLocationRelativeTo centres the dialog over at
        // the end.
        super(Main.mainFrame);
        setTitle("About U-tube exchanger module");
        imgLabel = new JLabel();
        // The leading slash makes getResource look the image up from the classpath root, not from
        // this class's package.
        imgLabel.setIcon(new ImageIcon(Main.class.getResource("/aboutBoxImg.png")));
        
        // set correct inset for OS Windows
        int bottomInset = 10;
        // The image's bottom inset is 10 px, or 7 px when the OS name starts with "Windows".
        if (Main.OPERATING_SYSTEM.startsWith("Windows"))
            bottomInset = 7;
        
        // The image spans rows 0 to 2 of column 0, so the title, version and notice text stack
        // beside it in column 1.
        addComponent(panel, imgLabel, 0, 0, 1, 3, 1, 1, -1, -1,
                     new Insets(10, 10, bottomInset, 10), GridBagConstraints.NONE,
                     GridBagConstraints.FIRST_LINE_START);
        jLabelTitle = new JLabel("U-tube exchanger module");
        // The title keeps the default label font's family at 1.4 times its size, rounded; a 12 pt
        // default gives round(16.8) = 17 pt bold.
        fontTitle = new Font(jLabelTitle.getFont().getName(), Font.BOLD,
                             (int)Math.round(1.4 * jLabelTitle.getFont().getSize()));        
        jLabelTitle.setFont(fontTitle);
        // A weightY of 0.01 here and on the version row leaves almost all extra height to the
        // notice row, which has weight 1.
        addComponent(panel, jLabelTitle, 1, 0, 1, 1, 1, 0.01, -1, -1,
                     new Insets(10, 0, 5, 10), GridBagConstraints.NONE,
                     GridBagConstraints.FIRST_LINE_START);
        jLabelVersion = new JLabel("Version 1.0");
        addComponent(panel, jLabelVersion, 1, 1, 1, 1, 1, 0.01, -1, -1,
                     new Insets(0, 0, 10, 10), GridBagConstraints.NONE,
                     GridBagConstraints.FIRST_LINE_START);
        licenseInfo = new JTextPane();
        licenseInfo.setEditable(false);
        // The matching background and font make the read-only pane look like label text, not an
        // input field.
        licenseInfo.setBackground(panel.getBackground());
        licenseInfo.setFont(jLabelVersion.getFont());

        licenseInfo.setText("" +
	    "© 2012 Jan Novak (Institute of Process and Environmental Engineering, "         +
                                     "Faculty of Mechanical Engineering, Brno University of Technology). "           +
                                     "This application is licensed under the BUT Open Source License (see file "     +
                                     "license.txt)."                                                                 +
                                  "\n\n"                                                                             +
                                     "Portion of icons © 2006 Peter Hale (Silk Icons v.1.3 icon set, http://"        +
                                     "icons.example/lab/icons/silk/). Remaining icons © 2012 Jan Novak. All "        +
                                     "present artwork is licensed under the Creative Commons Attribution 3.0 "       +
                                     "License (http://creativecommons.org/licenses/by/3.0/)."                        +
                                  "\n\n"                                                                             +
                                     "URL unescape method © 1997 World Wide Web Consortium. Distributed under the "  +
                                     "W3C® Software License (http://www.w3.org/Consortium/Legal/2002/copyright-"     +
                                     "software-20021231)."
                                 );
        // Putting the caret back at 0 after setText makes the scroll pane open at the top of the
        // text.
        licenseInfo.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(licenseInfo);
        
        // The width is fixed at 1.8 times the title's preferred width, and the height keeps the
        // preferred height; a 200 px title gives 360 px.
        addComponent(panel, scrollPane, 1, 2, 1, 1, 1, 1, 
                     (int)(1.8 * jLabelTitle.getPreferredSize().getWidth()), -1, new Insets(10, 0, 10, 10),
                     GridBagConstraints.BOTH, GridBagConstraints.FIRST_LINE_START);
        separator = new JSeparator(SwingConstants.HORIZONTAL);
        // The separator spans both columns in row 3, under the image and the text.
        addComponent(panel, separator, 0, 3, 2, 1, 1, 1, -1, -1, new Insets(0, 10, 10, 10),
                     GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START);
        jButtonClose = new JButton("Close");
        jButtonClose.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    setVisible(false);
                    dispose();
                }
            }
        );
        // Close spans both columns in row 4, and FIRST_LINE_END anchors it to the trailing edge.
        addComponent(panel, jButtonClose, 0, 4, 2, 1, 1, 1, -1, -1,
                     new Insets(0, 10, 10, 10), GridBagConstraints.NONE,
                     GridBagConstraints.FIRST_LINE_END);
        setContentPane(panel);
        // pack runs after every component is added, so the dialog size comes from their fixed
        // preferred sizes.
        pack();
        // The window icon is set only when the app icon URL is non-null.
        if (Main.APP_ICON_URL != null)
            setIconImage(Toolkit.getDefaultToolkit().getImage(Main.APP_ICON_URL));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Focus moves to Close each time the dialog is shown, so the keyboard acts on it at once.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent ce)
            {
                jButtonClose.requestFocusInWindow();
            }
        });
        // This listener repeats the Close button's hide-then-dispose for the Escape key.
        ActionListener actionListener =
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent)
                {
                    setVisible(false);
                    dispose();
                }
            };
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW fires Escape whichever component in the dialog has focus.
        rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        setLocationRelativeTo(Main.mainFrame);
        setResizable(false);
        // Modality is set before setVisible, so that call blocks until the dialog is disposed.
        setModal(true);
        setVisible(true);
    }
    
    
    // method adds defined component to defined container using desired constraints;
    // note that fixedWidth and fixedHeight parameters, when not equal to -1 (= auto)
    // are prioritized to other size settings (maximum, minimum and preferred size)
    private static void addComponent(JComponent where, JComponent what, int gridX,
                                     int gridY, int spanX, int spanY, double weightX,
                                     double weightY, int fixedWidth, int fixedHeight,
                                     Insets insets, int fill, int anchor) throws Exception
    {
	// assign GridBagConstraints
	GridBagConstraints c = new GridBagConstraints();
	// The arguments map straight to the grid constraints; span values are cells and weights share
	// out extra space.
	c.gridx = gridX;
	c.gridy = gridY;
	c.gridwidth = spanX;
	c.gridheight = spanY;
	c.anchor = anchor;
	c.weightx = weightX;
	c.weighty = weightY;
	c.insets = insets;
        c.fill = fill;

        // set size - note that fixedWidth and fixedHeight
        // are prioritized to other size settings
        Dimension dim = what.getPreferredSize();
        // -1 keeps the matching preferred dimension; any other value replaces it.
        if (fixedWidth != -1)
            dim.width = fixedWidth;
        if (fixedHeight != -1)
            dim.height = fixedHeight;
        // One Dimension is used as preferred, minimum and maximum size, so all three size hints
        // agree.
        what.setPreferredSize(dim);
        what.setMinimumSize(dim);
        what.setMaximumSize(dim);
        
	// add component to container
	where.add(what, c);
    }
    
    
    /**
     * This initialiser runs after super and before the constructor body, so the panel exists when
     * components are added.
     */
    private JPanel panel = new JPanel(new GridBagLayout());
    private JButton jButtonClose;
    private JLabel jLabelTitle;
    private JLabel jLabelVersion;
    private JTextPane licenseInfo;
    private Font fontTitle;
    private JLabel imgLabel;
    private JSeparator separator;
}
