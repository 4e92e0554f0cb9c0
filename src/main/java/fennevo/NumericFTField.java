/*
 * Provides a right-aligned formatted text field for one number with an optional lower and upper
 * bound and a fixed count of decimals. Key events are filtered as they arrive: key presses handle
 * Enter and checked pastes, while typed and released keys drop printable characters other than
 * digits, the decimal separator (only when decimals are allowed) and the minus sign (only when the
 * lower bound is unset or negative). When focus is about to leave, the input verifier parses the
 * text, checks it against the bounds, marks a bad field with a red border and reports through
 * Main's info area. Focus stays in the field until the value passes.
 */
package fennevo;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

class NumericFTField extends JFormattedTextField implements KeyListener, FocusListener {

    /**
     * NaN marks an unset bound; because NaN never equals itself with ==, the code tests it with
     * Double.compare, which orders NaN above every other double including positive infinity, so
     * compare(x, UNCONSTRAINED) < 0 holds exactly when x is not NaN.
     */
    static final double UNCONSTRAINED = Double.NaN;

    /**
     * Passed as processInput's checkRepeatedEvents: true selects the Enter and paste branch (used
     * by keyPressed), false selects printable-character filtering (used by keyTyped and
     * keyReleased).
     */
    private static final boolean CHECK_REPEATED_EVENTS = true;
    private static final boolean DO_NOT_CHECK_REPEATED_EVENTS = false;
    /**
     * Passed as transferFocusOnENTER; all three key listener methods pass TRANSFER_FOCUS_ON_ENTER.
     */
    private static final boolean TRANSFER_FOCUS_ON_ENTER = true;
    private static final boolean DO_NOT_TRANSFER_FOCUS_ON_ENTER = false;

    private double maxValue, minValue; // maximum upper bound, minimum lower bound
    /**
     * Zero disallows the decimal separator in input and selects the "#" pattern; the constructor
     * also fixes the shown fraction digits to this count.
     */
    private int noOfDecimals;
    /**
     * Derived from minValue and never set on its own: a minimum of -5 or NaN allows the minus
     * sign, a minimum of 0 does not.
     */
    private boolean minusAllowed;

    /**
     * Cleared and rewritten by each verifyDouble call and read right after it by shouldYieldFocus,
     * so verify must run before the message is used.
     */
    private String errorMessage; // used in verifyDouble
    /**
     * Field initializers run after the super constructor, so this captures the border the field
     * already has; it is restored when input becomes valid after the red error border.
     */
    private Border defaultBorder = getBorder();

    /* upper bound (must be equal to or greater than lower bound); may be infinity or NaN (= UNCONSTRAINED) */
    double getMaxValue() {
        return maxValue;
    }

    /* lower bound (must be equal to or less than upper bound); may be -infinity or NaN (= UNCONSTRAINED) */
    double getMinValue() {
        return minValue;
    }

    /* checks the value entered in a text field; returns true if OK */
    private boolean verifyDouble(JComponent component) {
        // Both parse attempts below must fail for the text to count as invalid; a null formatter
        // skips parsing and ends in the invalid message.
        double val = 0;
        boolean isDouble = false;

        errorMessage = "";

        AbstractFormatter formatter = ((NumericFTField) component).getFormatter();
        if (formatter != null) {
            String text = ((NumericFTField) component).getText();

            // text may be formatted (due to formatter) or non-formatted:
            try {
                // Plain text such as 12.5 is read directly; text in the formatter's own style, for
                // example with grouping or a comma separator under a format that uses one, throws
                // here and goes through formatter.stringToValue, whose result is parsed via its
                // string form.
                val = Double.parseDouble(text);
                isDouble = true;
            } catch (Exception eNotFormatted) {
                try {
                    val = Double.parseDouble((formatter.stringToValue(text)).toString());
                    isDouble = true;
                } catch (Exception eFormatted) {
                }
            }
        }

        if (isDouble) {
            // A bound is checked only when it is not NaN; an infinite bound passes this test but
            // no finite value exceeds it. Example with maximum 100 and no decimals: text 150
            // parses to 150, 150 > 100, and the message names the maximum 100.
            if (Double.compare(maxValue, UNCONSTRAINED) < 0) {
                if (val > maxValue) {
                    String maxValStr = " (maximum allowed value is ";
                    try {
                        // If formatting the bound throws, for example with no formatter, the
                        // parenthesised part is dropped and the plain message is shown.
                        maxValStr += getFormatter().valueToString(maxValue) + ")";
                    } catch (Exception e) {
                        maxValStr = "";
                    }
                    errorMessage = "The entered value is too high" + maxValStr + ". Please correct it.";
                    return false;
                }
            }
            if (Double.compare(minValue, UNCONSTRAINED) < 0) {
                if (val < minValue) {
                    String minValStr = " (minimum allowed value is ";
                    try {
                        minValStr += getFormatter().valueToString(minValue) + ")";
                    } catch (Exception e) {
                        minValStr = "";
                    }
                    errorMessage = "The entered value is too low" + minValStr + ". Please correct it.";
                    return false;
                }
            }
            return true;
        } else {
            errorMessage = "The entered value is invalid! Please correct it.";
            return false;
        }

    }

    /* returns the entered value; throws an exception if the value cannot be converted to a number */
    double getInputValue() throws Exception {
        // Unlike verifyDouble, this reads the text only through the formatter; a
        // NumberFormatException is rewrapped with the offending text, while a ParseException from
        // stringToValue passes through unchanged.
        AbstractFormatter formatter = getFormatter();

        if (formatter != null) {
            String text = getText();
            try {
                return Double.parseDouble((formatter.stringToValue(text)).toString());
            } catch (NumberFormatException eGetValue) {
                throw new Exception("Input value \"" + text + "\" is not a number! Please correct it.");
            }
        } else {
            throw new Exception("Formatter of a text field is null!");
        }
    }

    /**
     * Typed events decide whether a character is inserted, so consuming one here keeps the
     * character out of the field.
     */
    public void keyTyped(KeyEvent e) {
        processInput(e, DO_NOT_CHECK_REPEATED_EVENTS, TRANSFER_FOCUS_ON_ENTER);
    }

    /**
     * Only presses take the Enter and paste branch, so Enter and the paste shortcuts are acted on
     * once at press time and not again on the typed and released events of the same keystroke.
     */
    public void keyPressed(KeyEvent e) {
        processInput(e, CHECK_REPEATED_EVENTS, TRANSFER_FOCUS_ON_ENTER);
    }

    public void keyReleased(KeyEvent e) {
        processInput(e, DO_NOT_CHECK_REPEATED_EVENTS, TRANSFER_FOCUS_ON_ENTER);
    }

    /* checks if a character is a printable character */
    private boolean isPrintableChar(char c) {
        // Control characters such as backspace and delete, CHAR_UNDEFINED and characters outside
        // any Unicode block count as not printable, so processInput lets them through unfiltered.
        Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
        return (!Character.isISOControl(c)) && c != KeyEvent.CHAR_UNDEFINED && b != null && b != Character.UnicodeBlock.SPECIALS;
    }

    /* checks if a character is allowed */
    private boolean isAllowedChar(char c) {
        // Character.isDigit also accepts digits of other scripts; repeated separators or a
        // misplaced minus pass here and are left to verifyDouble. Pasted text is checked by this
        // same rule without conversion, so only Main.DECIMAL_SEPARATOR passes as a separator
        // there.
        if (noOfDecimals == 0) {
            return (Character.isDigit(c) || (minusAllowed && c == Main.MINUS_SIGN));
        } else {
            return (Character.isDigit(c) || c == Main.DECIMAL_SEPARATOR || (minusAllowed && c == Main.MINUS_SIGN));
        }
    }

    /* Processes a character stroke. If a disabled character is detected, it is discarded. A decimal separator is converted,
     * if it is different than the default one. Also handles PASTE events (CTRL+V, SHIFT+INSERT).
     */
    private void processInput(KeyEvent e, boolean checkRepeatedEvents, boolean transferFocusOnENTER) {
        char c = e.getKeyChar();

        // replace Main.DEFAULT_DECIMAL_SEPARATOR by the decimal separator in use:
        if (c == Main.DEFAULT_DECIMAL_SEPARATOR) {
            // The replacement is written into the event itself, so the component inserts the
            // separator in use rather than the one typed.
            e.setKeyChar(Main.DECIMAL_SEPARATOR);
            c = Main.DECIMAL_SEPARATOR;
        }

        // handle ENTER and paste (CTRL + v, SHIFT + INSERT) key events:
        if (checkRepeatedEvents) {
            if ((transferFocusOnENTER && c == '\n')) {
                // Transferring focus triggers the input verifier, which may keep focus here if the
                // value is invalid.
                transferFocus();
            } else if ((e.getKeyCode() == KeyEvent.VK_V && (e.getModifiers() & InputEvent.CTRL_MASK) != 0)
                    || e.getKeyCode() == KeyEvent.VK_INSERT && (e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                // Consuming the press stops the field's own paste key binding, so clipboard text
                // reaches the field only through the check below.
                e.consume(); // as soon as possible

                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable transferable = clipboard.getContents(null);

                if (transferable != null) {
                    try {
                        boolean acceptableData;
                        DataFlavor[] flavors = transferable.getTransferDataFlavors();
                        // An empty flavor list skips the paste without any message.
                        if (flavors.length > 0) {
                            // If the clipboard holds no text, asking for stringFlavor throws and
                            // the catch below reports that exception's message.
                            Object data = transferable.getTransferData(DataFlavor.stringFlavor);
                            if (data instanceof String) {
                                acceptableData = true;
                                // Every character must pass isAllowedChar; for example "-40"
                                // passes only when minusAllowed is true, and "12a" stops at 'a'.
                                for (int i = 0; i < ((String) data).length(); i++) {
                                    char ch = ((String) data).charAt(i);
                                    if (!isAllowedChar(ch)) {
                                        acceptableData = false;
                                        break;
                                    }
                                }
                                if (acceptableData) {
                                    // The pasted text is checked against the bounds only later,
                                    // when focus leaves.
                                    paste();
                                } else {
                                    throw new Exception("clipboard contains illegal characters.");
                                }
                            } else {
                                throw new Exception("clipboard contains data of another type than text.");
                            }
                        }
                    } catch (Exception ex) {
                        Main.showInfo("Clipboard contents cannot be pasted! Reason: " + ex.getMessage(), Main.HIGHLIGHTED_MESSAGE, Main.TEMPORARY_MESSAGE);
                    }
                }
            }
        } else {
            // Non-printable characters fall through untouched so editing keys keep working;
            // printable ones are consumed unless allowed.
            if (isPrintableChar(c)) {
                if (!isAllowedChar(c)) {
                    e.consume();
                }
            }
        }

    }

    /* changes a minimum allowed value in a NumericFTField */
    void changeMinimumAllowedValue(double newMinimum) throws Exception {
        // Order is checked only when the new lower bound and the upper bound are set. A NaN
        // newMinimum always passes and removes the lower bound.
        if (Double.compare(newMinimum, UNCONSTRAINED) < 0 && Double.compare(maxValue, UNCONSTRAINED) < 0) {
            if (newMinimum > maxValue) {
                throw new Exception("Lower bound cannot be greater than the upper bound.");
            }
        }
        minValue = newMinimum;
        // Moving the bound re-derives minusAllowed, e.g. a new minimum of 0 disables typing the
        // minus sign.
        minusAllowed = Double.compare(minValue, UNCONSTRAINED) == 0 || minValue < 0;
    }

    /**
     * Throws when both bounds are set and the lower exceeds the upper; equal bounds are accepted.
     * The format must be a DecimalFormat, since it is cast for applyPattern.
     */
    NumericFTField(NumberFormat format, int decimals, Object defaultValue, double maximum, double minimum) throws Exception {
        super(format);

        maxValue = maximum;
        minValue = minimum;
        noOfDecimals = decimals;

        if (Double.compare(minValue, UNCONSTRAINED) < 0 && Double.compare(maxValue, UNCONSTRAINED) < 0) {
            if (minValue > maxValue) {
                throw new Exception("Lower bound cannot be greater than the upper bound.");
            }
        }

        minusAllowed = Double.compare(minValue, UNCONSTRAINED) == 0 || minValue < 0;

        addKeyListener(this);
        addFocusListener(this);
        setHorizontalAlignment(JTextField.RIGHT);

        // applyPattern sets the fraction-digit limits from the pattern, which is why the
        // fraction-digit calls further down come after it; together they fix the count, e.g.
        // decimals 2 shows 3.5 as 3.50 with the format's separator.
        if (noOfDecimals == 0) {
            ((DecimalFormat) format).applyPattern("#");
        } else {
            ((DecimalFormat) format).applyPattern("#.#");
        }

        // The verifier runs on attempts to move focus away; setValue does not pass through it, so
        // the default value is not checked against the bounds.
        setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent component) {
                return verifyDouble(component);
            }

            @Override
            public boolean shouldYieldFocus(JComponent component) {

                // Returning false keeps focus in this field until the text is corrected.
                boolean valid = verify(component);
                if (valid) {
                    component.setBorder(defaultBorder);

                    if (errorMessage.length() == 0) {
                        Main.hideInfo();
                    } else {
                        Main.showInfo(errorMessage, Main.PLAIN_MESSAGE, Main.TEMPORARY_MESSAGE);
                    }
                } else {
                    component.setBorder(BorderFactory.createLineBorder(Color.red));
                    Main.showInfo(errorMessage, Main.HIGHLIGHTED_MESSAGE, Main.TEMPORARY_MESSAGE);
                }
                return valid;
            }
        });
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);

        setValue(defaultValue);
    }

    public void focusGained(FocusEvent e) {
        /* selectAll is invoked later, after the focus change has been processed;
         * calling it directly from the focus listener may have no effect. */
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                selectAll();
            }
        });
    }

    public void focusLost(FocusEvent e) {
    }
}
