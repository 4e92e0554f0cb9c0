package fennevo;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

/**********************************************************************************************************************************
 * Frame that also carries information about its type, based on the intent behind creating the frame.<br>
 * - MAIN_FRAME: the main frame <br>
 * - AUXILIARY_FRAME: any auxiliary frame (default)<br>
 * - RESULTS_FRAME: frames with simulation results                                                                                      <br>
 *                                                                                        
 **********************************************************************************************************************************/
class TypedFrame extends JFrame implements WindowListener
{

    //Static constants
    //Values of frameType
    static final int MAIN_FRAME = 0;
    static final int AUXILIARY_FRAME = 1;
    static final int RESULTS_FRAME = 2;
 
    //Current frame type
    private int frameType;

    //Getter function for the frame's type
    int getFrameType()
	{
        return frameType;
    }

    void setType(int type)
	{
        // Any unrecognised value falls back to AUXILIARY_FRAME. The constructors that take a type
        // store it without this check.
        if (type!=MAIN_FRAME&&type!=AUXILIARY_FRAME&&type!=RESULTS_FRAME)
		{
            type = AUXILIARY_FRAME;
        }
        frameType = type;
    }

    void hideAndDispose() throws Exception
	{
        // The frame is hidden before it is disposed, so it leaves the screen before its resources
        // are released.
        setVisible(false);
        dispose();
    }//END OF hideAndDispose()


    TypedFrame()
	{
     
        super();
     
        frameType = AUXILIARY_FRAME;
        // DISPOSE_ON_CLOSE makes closing the window dispose the frame, which fires windowClosed
        // below instead of leaving the frame hidden.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
     
        // The frame listens to its own window events, which is how windowClosed gets called.
        addWindowListener(this);
    
    }
    

    TypedFrame(int type)
	{
        super();
        frameType = type;
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(this);
    }
    

    TypedFrame(int type, String title)
	{
        super(title);
        frameType = type;
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(this);
    }
    

    public void windowOpened(WindowEvent e)
	{
    }
    

    public void windowClosing(WindowEvent e)
	{
    }
    

    public void windowClosed(WindowEvent e)
	{
        //Request garbage collection once the frame has been closed
        System.gc();
    }
    

    public void windowIconified(WindowEvent e)
	{
    }
    

    public void windowDeiconified(WindowEvent e)
	{
    }
                                      
    public void windowActivated(WindowEvent e)
	{
    }
    
    
    public void windowDeactivated(WindowEvent e)
	{
    }

}//END OF TypedFrame CLASS
