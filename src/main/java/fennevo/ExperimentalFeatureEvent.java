package fennevo;

import java.awt.AWTEvent;

/**
 * AWT event with the main frame as source; its ID, RESERVED_ID_MAX + 2, stays distinct from
 * GFDisposeEvent's RESERVED_ID_MAX + 1.
 */
class ExperimentalFeatureEvent extends AWTEvent
{
    // constructor sets customMessage to null and multipleEvent to SINGLE_EVENT
    ExperimentalFeatureEvent()
    {
        super(Main.mainFrame, EVENT_ID);
        customMessage = null;
        multipleEvent = ExperimentalFeatureEvent.SINGLE_EVENT;
    }
    
    // constructor sets multipleEvent to SINGLE_EVENT
    ExperimentalFeatureEvent(String msg)
    {
        // multipleEvent keeps its default false, which equals SINGLE_EVENT.
        super(Main.mainFrame, EVENT_ID);
        // An empty message is stored as null, so null is the only "no message" value.
        if (msg != null && msg.length() == 0)
            customMessage = null;
        else
            customMessage = msg;
    }

    // constructor
    ExperimentalFeatureEvent(String msg, boolean multipleEvt)
    {
        super(Main.mainFrame, EVENT_ID);
        if (msg != null && msg.length() == 0)
            customMessage = null;
        else
            customMessage = msg;
        multipleEvent = multipleEvt;
    }
    
    // a method for retrieving a custom message created with this event
    // NOTE: may return null
    String getCustomMessage()
    {
        return customMessage;
    }
    
    // a method that sets multipleEvent to MULTIPLE_EVENT
    void setMultiple()
    {
        multipleEvent = MULTIPLE_EVENT;
    }
    
    // a method which returns boolean value of multipleEvent
    boolean isMultiple()
    {
        return multipleEvent;
    }
    
    // user-defined event ID
    static final int EVENT_ID = AWTEvent.RESERVED_ID_MAX + 2;

    // constants for multiplicity of the event
    static final boolean SINGLE_EVENT = false;
    static final boolean MULTIPLE_EVENT = true;

    private String customMessage;
    private boolean multipleEvent;
}
