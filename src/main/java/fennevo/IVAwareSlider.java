/*
 * Slider that moves keyboard focus to the next component when Enter is pressed and wraps each of
 * its own mouse listeners in a MouseHandler. Unlike the combo box and the menu, it leaves the
 * listeners of child components untouched.
 */
package fennevo;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.JSlider;

//----------------------------------------------------------------------------
// IVAwareSlider
//----------------------------------------------------------------------------
public class IVAwareSlider extends JSlider implements KeyListener {

    private static final boolean CHECK_REPEATED_EVENTS = true;
    private static final boolean DO_NOT_CHECK_REPEATED_EVENTS = false;

    @SuppressWarnings("LeakingThisInConstructor")
    IVAwareSlider(int orientation, int min, int max, int value) {

        super(orientation, min, max, value);

        addKeyListener(this);

        MouseListener[] listeners = getMouseListeners();
        for (MouseListener ml : listeners) {
            addMouseListener(new MouseHandler(ml));
            removeMouseListener(ml);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        processInput(e, DO_NOT_CHECK_REPEATED_EVENTS);
    }
    @Override
    public void keyPressed(KeyEvent e) {
        processInput(e, CHECK_REPEATED_EVENTS);
    }
    @Override
    public void keyReleased(KeyEvent e) {
        processInput(e, DO_NOT_CHECK_REPEATED_EVENTS);
    }

    /**
     * Acts only for keyPressed, whose flag is true; the typed and released events of the same
     * Enter stroke are ignored, so focus moves once.
     */
    private void processInput(KeyEvent e, boolean checkRepeatedEvents) {

        char c = e.getKeyChar();

        if (checkRepeatedEvents && c == '\n') transferFocus();
    }

}
