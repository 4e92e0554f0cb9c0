package fennevo;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

//----------------------------------------------------------------------------
// MouseHandler
//----------------------------------------------------------------------------
class MouseHandler implements MouseListener {

    private MouseListener listener;    // the wrapped original listener

    /**
     * Wraps a component's own mouse listener. Presses, releases and clicks reach it only when
     * Main.canForwardEvent() allows, so a field whose verifier rejects its value keeps the focus.
     */
    MouseHandler(MouseListener ml) {
        listener = ml;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (Main.canForwardEvent()) listener.mouseClicked(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (Main.canForwardEvent()) listener.mousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (Main.canForwardEvent()) listener.mouseReleased(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        listener.mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        listener.mouseExited(e);
    }

}
