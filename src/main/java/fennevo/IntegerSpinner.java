/*
 * Integer spinner whose embedded text field accepts only digits, plus the minus sign when negative
 * values are allowed. processInput filters key events from the field and checks pastes against the
 * same character rule. An input verifier clamps out-of-range text to the bounds, or restores the
 * model value when the text does not parse. getInputValue reads uncommitted text for callers that
 * act before the verifier runs, and focus arriving on the spinner itself is handed to the field,
 * which then selects its whole text.
 */
package fennevo;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

//----------------------------------------------------------------------------
// IntegerSpinner
//----------------------------------------------------------------------------
class IntegerSpinner extends JSpinner implements KeyListener, FocusListener {

    /**
     * Sentinel for a bound that is not enforced; verifyInt skips any limit equal to it.
     */
    static final int UNCONSTRAINED = Integer.MAX_VALUE;
    
    private static final boolean CHECK_REPEATED_EVENTS = true;
    private static final boolean DO_NOT_CHECK_REPEATED_EVENTS = false;
    private static final boolean TRANSFER_FOCUS_ON_ENTER = true;
    private static final boolean DO_NOT_TRANSFER_FOCUS_ON_ENTER = false;

    /**
     * Bounds taken from the constructor arguments and used by verifyInt and getInputValue to clamp
     * the field text.
     */
    private int maxValue;
    private int minValue;
    private boolean minusAllowed;
    private JTextField field;
    
    JTextField getEmbeddedField() {        
        return this.field;
    }
    
    /**
     * Rewrites the field text instead of rejecting it. With bounds 0..100, "250" becomes "100",
     * "-5" becomes "0", and "abc" is replaced by the current model value. The result is true in
     * every case, so the verifier always lets focus leave.
     */
    private boolean verifyInt() {

        int val = 0;
        boolean isInt = false;
        String text = field.getText();

        // Any parse failure, including empty text or a number beyond the int range, leaves isInt
        // false.
        try {
            val = Integer.parseInt(text);
            isInt = true;
        } catch (Exception eNotInt) { }

        if (isInt) {
            if (Integer.compare(maxValue, UNCONSTRAINED) < 0 && val > maxValue) {
                field.setText(Integer.toString(maxValue));
            } else if (Integer.compare(minValue, UNCONSTRAINED) < 0 && val < minValue) {
                field.setText(Integer.toString(minValue));
            }
        } else {
            // The model holds Integer values, since it is a SpinnerNumberModel built from int
            // arguments.
            val = (int)getValue();
            field.setText(Integer.toString(val));
        }
        
        return true;
    }
    
    /**
     * Parses the raw field text, which may differ from the model value until committed, and keeps
     * it within the bounds as the verifier does, e.g. "250" with maximum 100 gives 100. Empty or
     * non-numeric text throws with a user-facing message.
     */
    int getInputValue() throws Exception {
        
        String text = field.getText();
        try {
            return Math.max(minValue, Math.min(maxValue, Integer.parseInt(text)));
        } catch(NumberFormatException eGetValue) {
            throw new Exception("Input value \"" + text + "\" is not "
                              + "a number! Please correct it.");
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        processInput(e, DO_NOT_CHECK_REPEATED_EVENTS, DO_NOT_TRANSFER_FOCUS_ON_ENTER);
    }
    @Override
    public void keyPressed(KeyEvent e) {
        processInput(e, CHECK_REPEATED_EVENTS, DO_NOT_TRANSFER_FOCUS_ON_ENTER);
    }
    @Override
    public void keyReleased(KeyEvent e) {
        processInput(e, DO_NOT_CHECK_REPEATED_EVENTS, DO_NOT_TRANSFER_FOCUS_ON_ENTER);
    }

    /**
     * Treats control characters, undefined key chars and Unicode specials as non-printable, so
     * keys such as Backspace, Delete or the arrows pass the filter.
     */
    private boolean isPrintableChar(char c) {
        Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
        return !Character.isISOControl(c) && c != KeyEvent.CHAR_UNDEFINED && b != null &&
                b != Character.UnicodeBlock.SPECIALS;
    }
    private boolean isAllowedChar(char c) {
        return Character.isDigit(c) || minusAllowed && c == Main.MINUS_SIGN;
    }

    /**
     * Typed and released events drop printable characters outside the allowed set. Pressed events
     * handle Ctrl+V and Shift+Insert by replacing the default paste with a checked one.
     */
    private void processInput(KeyEvent e, boolean checkRepeatedEvents, boolean transferFocusOnENTER) {

        char c = e.getKeyChar();

        if (!checkRepeatedEvents) {
            if (isPrintableChar(c) && !isAllowedChar(c)) e.consume();
        } else {

            if (transferFocusOnENTER && c == '\n') {
                transferFocus();
            } else if (e.getKeyCode() == KeyEvent.VK_V && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0 ||
                       e.getKeyCode() == KeyEvent.VK_INSERT && (e.getModifiers() & KeyEvent.SHIFT_MASK) != 0) {
                // paste only if the clipboard text consists of allowed characters
                e.consume();
                // Because the event was consumed just above, the field's default paste binding is
                // skipped, and text enters only through field.paste() below.
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable transferable = clipboard.getContents(null);
                if (transferable != null) {
                    try {
                        if (transferable.getTransferDataFlavors().length > 0) {
                            Object data = transferable.getTransferData(DataFlavor.stringFlavor);
                            if (data instanceof String) {
                                boolean acceptableData = true;
                                // One disallowed character rejects the whole clipboard text; for
                                // example, "1 000" fails on the space and "12.5" on the dot.
                                for (int i = 0; i < ((String)data).length(); i++) {
                                    char ch = ((String)data).charAt(i);
                                    if (!isAllowedChar(ch)) { acceptableData = false; break; }
                                }
                                if (acceptableData) field.paste();
                                else throw new Exception("clipboard contains illegal characters.");
                            } else throw new Exception("clipboard contains data of another type than text.");
                        }
                    } catch (Exception ex) {
                        // Rejected or unreadable clipboard content only beeps, and the field text
                        // stays as it was.
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            }
        }
    }

    /**
     * Builds the number model first, so the SpinnerNumberModel constructor rejects a default
     * outside minimum..maximum before any field is set up. The editor must be a NumberEditor to
     * supply the text field; otherwise construction throws.
     */
    IntegerSpinner(int defaultValue, int minimum, int maximum, int step) throws Exception {

        SpinnerModel model = new SpinnerNumberModel(defaultValue, minimum, maximum, step);
        setModel(model);

        maxValue = maximum;
        minValue = Integer.compare(minValue, UNCONSTRAINED) == 0
                 ? Integer.MIN_VALUE
                 : minimum;
        
        if (Integer.compare(minValue, Integer.MIN_VALUE) < 0 &&
            Integer.compare(maxValue, UNCONSTRAINED) < 0 && minValue > maxValue)
            throw new Exception("Lower bound is greater than the upper one.");
        
        // With minimum 0, the field refuses the minus key.
        minusAllowed = Integer.compare(minValue, Integer.MIN_VALUE) == 0 || minValue < 0;

        JComponent editor = getEditor();
        if (editor instanceof JSpinner.NumberEditor) {
            
            field = ((JSpinner.NumberEditor)editor).getTextField();
            
            addFocusListener(this);            
            field.addKeyListener(this);
            field.addFocusListener(new FocusListener() {   
                @Override
                public void focusGained(FocusEvent e) {
                    // Selection is deferred to the end of the event queue so it happens after
                    // focus handling finishes, letting the next typed digits replace the whole
                    // value.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            field.selectAll();
                        }
                    });
                }
                @Override
                public void focusLost(FocusEvent e) { }
            });
            
            field.setHorizontalAlignment(JTextField.RIGHT);                       
            field.setInputVerifier(new InputVerifier() {
                @Override
                public boolean verify(JComponent component) {
                    return verifyInt();
                }
                @Override
                public boolean shouldYieldFocus(JComponent component) {
                    return verify(component);
                }
            });
            
            setValue(defaultValue);
             
        } else throw new Exception("Cannot instantiate the text field associated with the spinner.");
    }

    /**
     * Focus landing on the spinner itself is forwarded into the field. When focus comes from the
     * field, it moves back past the spinner instead of bouncing into the field again.
     */
    @Override
    public void focusGained(FocusEvent e) {
        if (e.getOppositeComponent() == field)
            transferFocusBackward();
        else field.requestFocus();
    }
    @Override
    public void focusLost(FocusEvent e) { }
}
