/*
 * Defines an AWT event, sourced from Main.mainFrame, that carries a frame, an exception and a
 * custom message exactly as given. Its EVENT_ID of RESERVED_ID_MAX + 1 lies above AWT's reserved
 * event IDs.
 */
package fennevo;

import java.awt.AWTEvent;

import javax.swing.JFrame;

class GFDisposeEvent extends AWTEvent
{
    GFDisposeEvent(JFrame f, Exception e, String customMsg)
    {
        super(Main.mainFrame, EVENT_ID);
        frame = f;
        exception = e;
        customMessage = customMsg;
    }
    
    JFrame getFrame()
    {
        return frame;
    }
    
    Exception getException()
    {
        return exception;
    }
    
    String getCustomErrorMessage()
    {
        return customMessage;
    }
    
    // user-defined event ID
    static final int EVENT_ID = AWTEvent.RESERVED_ID_MAX + 1;

    private JFrame frame;
    private String customMessage;
    private Exception exception;
}
