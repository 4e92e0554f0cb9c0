package fennevo;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

//----------------------------------------------------------------------------
// CBFluidListCellRendererWrapper
//----------------------------------------------------------------------------
class CBFluidListCellRendererWrapper implements ListCellRenderer {

    private ListCellRenderer renderer;  // the combo box's original renderer

    /**
     * Wraps the original renderer, so the look stays that of the combo box, and hands it each
     * fluid's name instead of the Fluid object.
     */
    CBFluidListCellRendererWrapper(ListCellRenderer originalRenderer) {
        renderer = originalRenderer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        if (value instanceof Fluid) value = ((Fluid)value).getName();
        return renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

}
