/*
 * Menu whose popup and programmatic clicks are gated by Main.canForwardEvent. As in the other
 * IVAware components, its own mouse listeners and its children's are replaced by MouseHandler
 * wrappers.
 */
package fennevo;

import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.JMenu;

//----------------------------------------------------------------------------
// IVAwareMenu
//----------------------------------------------------------------------------
class IVAwareMenu extends JMenu {

    @SuppressWarnings("LeakingThisInConstructor")
    IVAwareMenu(String name, int mnemonic) {

        super(name);
        setMnemonic(mnemonic);

        MouseListener[] listeners = getMouseListeners();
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

    /**
     * Closing is always let through; a refused open also clears the selected state, so the menu is
     * not left selected without a popup.
     */
    @Override
    public void setPopupMenuVisible(boolean b) {

        // opening the popup is suppressed while events may not be forwarded
        if (!b || Main.canForwardEvent())
            super.setPopupMenuVisible(b);
        else if (isSelected()) setSelected(false);
    }
    /**
     * Both doClick overloads are gated the same way, so programmatic clicks are ignored while
     * Main.canForwardEvent returns false.
     */
    @Override
    public void doClick() {
        if (Main.canForwardEvent()) super.doClick();
    }
    @Override
    public void doClick(int pressTime) {
        if (Main.canForwardEvent()) super.doClick(pressTime);
    }
}
