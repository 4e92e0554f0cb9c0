package fennevo;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;

class FTCheckBox extends JCheckBox implements KeyListener
{
    FTCheckBox(String text, boolean checked)
    {
        super(text, checked);
        addKeyListener(this);
// Each mouse listener present after construction is wrapped in a MouseHandler and the original
// removed. The loop runs over the returned array, so changing listeners inside it is allowed.
for (MouseListener ml : getMouseListeners())
{
addMouseListener(new MouseHandler(ml));
removeMouseListener(ml);
}
    }
    
    @Override
    public void keyTyped(KeyEvent e)
    {
        processInput(e, DO_NOT_CHECK_REPEATED_EVENTS);
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Only key presses pass true, so Enter moves focus once per press, not again on the typed
        // and released events.
        processInput(e, CHECK_REPEATED_EVENTS);
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        processInput(e, DO_NOT_CHECK_REPEATED_EVENTS);
    }
    
    /**
     * Method that moves focus to the next component when Enter
     * is pressed. The boolean value tells whether the event
     * should be processed at all.
     * 
     * @param e key event
     * @param checkRepeatedEvents whether the event is to be processed
     */
    private void processInput(KeyEvent e, boolean checkRepeatedEvents)
    {
        char c = e.getKeyChar();
        // Enter arrives as the key char '\n'.
        if (checkRepeatedEvents && c == '\n')
            transferFocus();
    }
    
    private static final boolean CHECK_REPEATED_EVENTS = true;
    private static final boolean DO_NOT_CHECK_REPEATED_EVENTS = !CHECK_REPEATED_EVENTS;
}
