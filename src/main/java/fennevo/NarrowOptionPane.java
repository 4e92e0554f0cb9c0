/*
 * Option pane whose message lines wrap at a configurable character count instead of at the
 * JOptionPane default, which is Integer.MAX_VALUE.
 */
package fennevo;

import javax.swing.JOptionPane;

//----------------------------------------------------------------------------
// NarrowOptionPane
//----------------------------------------------------------------------------
@SuppressWarnings("serial")
class NarrowOptionPane extends JOptionPane {

    private static final int DEFAULT_MAX_CHAR_COUNT_PER_LINE = 100;

    private int maxCharCountPerLine;
    
    @Override
    public int getMaxCharactersPerLineCount() {
        return maxCharCountPerLine;
    }
    
    NarrowOptionPane() {
        maxCharCountPerLine = DEFAULT_MAX_CHAR_COUNT_PER_LINE;
    }
    /**
     * For example, 20 gives 100 characters per line, while 30 and 80 are kept as given.
     */
    NarrowOptionPane(int maxCharCount) {
        // counts below 30 fall back to the default
        maxCharCountPerLine = maxCharCount < 30? DEFAULT_MAX_CHAR_COUNT_PER_LINE :
                                                 maxCharCount;
    }
}
