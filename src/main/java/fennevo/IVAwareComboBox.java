/*
 * Non-editable combo box that moves keyboard focus onward when Enter is pressed and routes mouse
 * input through MouseHandler wrappers. The constructor registers the box as its own key listener.
 * It then swaps every mouse listener on the box and on each of its child components for a
 * MouseHandler built around that listener.
 */
package fennevo;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JComboBox;

//----------------------------------------------------------------------------
// IVAwareComboBox
//----------------------------------------------------------------------------
class IVAwareComboBox extends JComboBox implements KeyListener {

    /**
     * Picks which key event kind may trigger focus transfer; only keyPressed passes true, so one
     * Enter stroke moves focus once rather than again on the typed and released events.
     */
    private static final boolean CHECK_REPEATED_EVENTS = true;
    private static final boolean DO_NOT_CHECK_REPEATED_EVENTS = false;
    
    @SuppressWarnings("LeakingThisInConstructor")
    IVAwareComboBox(Vector<?> items, int defaultIdx) {
        
        super(items);
        
        addKeyListener(this);
        setEditable(false);
        setSelectedIndex(defaultIdx);       
        
        MouseListener[] listeners;
        
        listeners = getMouseListeners();
        // The listener array is a snapshot taken before the loop, so the wrappers added here are
        // not visited again.
        for (MouseListener ml : listeners) {
            addMouseListener(new MouseHandler(ml));
            removeMouseListener(ml);
        }
        
        Component[] components = getComponents();
        for (Component component : components) {
            listeners = component.getMouseListeners();
            for (MouseListener ml : listeners) {
                component.addMouseListener(new MouseHandler(ml));
                component.removeMouseListener(ml);
            }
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

    private void processInput(KeyEvent e, boolean checkRepeatedEvents) {

        char c = e.getKeyChar();

        if (checkRepeatedEvents && c == '\n') transferFocus();
    }

}
