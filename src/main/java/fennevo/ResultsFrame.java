/*
 * Shows one optimization solution in its own window: a tabbed pane with an HTML summary built from
 * the solution and its initial data, the text of the report file, and two graph panels, one for
 * branch flow rates and one for manifold pressure profiles. The constructor builds all of it,
 * including the Graph and Window menus, and then shows the frame. Any failure during construction
 * is posted to the system event queue as a GFDisposeEvent instead of being thrown. Saving paints a
 * graph panel into an off-screen image and passes it to writeGraphDataToDisk, which picks the
 * image format from the file extension. The static lastUsedExtension is shared by every results
 * frame and proposes the extension for the next file name.
 */
package fennevo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * All of the setup happens in the constructor. The other methods are called from its menu
 * listeners, or from outside through getTabbedPane, getTimeStamp and showSaveDialogAndSaveGraph.
 * That last one takes either a given panel, or null to mean the tab that is selected now.
 */
class ResultsFrame
extends TypedFrame {

    /**
     * Tabs are added in this order: Summary, Report, Flow rates, Pressure profiles. Only the last
     * two are GraphPanels. That decides when saving the displayed graph is enabled and which tabs
     * saveAllGraphs writes.
     */
    private JTabbedPane tabbedPane;
    
    /**
     * Both graph panels are added to tabbedPane directly rather than inside scroll panes, so the
     * instanceof GraphPanel checks on tab components find them.
     */
    private GraphPanel flowRatesPanel;
    private GraphPanel pressuresPanel;
    
    private JMenuBar jMenuBar;
    
    /**
     * The Graph menu has two save actions. The first works on the selected tab only, and the
     * second writes every graph tab of this frame.
     */
    private JMenu jMenuGraph;
      private JMenuItem jMenuItemSaveDisplayedGraph;
      private JMenuItem jMenuItemSaveAllGraphs;
    
    /**
     * The Window menu acts on all visible results frames, not only on this one. It finds them
     * through JFrame.getFrames and the TypedFrame type given to each frame.
     */
    private JMenu jMenuWindow;
      private JMenuItem jMenuItemCloseThisWindow;
      private JMenuItem jMenuItemCloseAllButThisResWindow;
      private JMenuItem jMenuItemCloseAllResWindows;
    
    /**
     * The chooser is created once per frame, so it keeps its own last directory between saves. The
     * starting directory is read from Main when the frame is built.
     */
    private OAFileChooser fileChooser;
    
    /**
     * This string goes into the window title, the summary footer and every proposed or generated
     * graph file name.
     */
    private String timeStamp;           //Summary timestamp with date
    
    /**
     * This field is static, so all results frames share it. writeGraphDataToDisk sets it on each
     * save, a new frame resets it to "png", and showSaveDialogAndSaveGraph appends it to the
     * proposed file name.
     */
    static String lastUsedExtension = "png";
    
    
    /**
     * Returns null if the constructor failed before reading the solution, for example when the
     * solution was null.
     */
    String getTimeStamp() {
        return timeStamp;
    }
    
    
    //Saves the specified graph into a specified file
    private void writeGraphDataToDisk(BufferedImage graph, String path,
                                      String ext, double quality)
                                      throws Exception {
        
        // Writes the image at path in the format chosen by ext. JPEG goes through an ImageWriter
        // with an explicit quality; BMP and GIF go through ImageIO.write. PNG, an empty extension
        // or any other extension is written as PNG. Every failure, including the writer's own,
        // leaves through one catch that closes the stream, removes a partly written file and
        // rethrows an Exception that carries only the message.
        File graphFile = null;          //File where graph is written
        boolean startedWriting = false; //File writing process started
        FileOutputStream fos = null;
        // This stays "png" unless the extension is bmp or gif, or becomes null for JPEG so that
        // the generic ImageIO.write step below is skipped.
        String format = "png";          //Format of the destination file
        
        try {
            graphFile = new File(path);
            // Opening this stream creates or empties the file at path before any format is chosen.
            // Nothing is written through it; it is closed in the catch and the finally blocks.
            fos = new FileOutputStream(path);
            
            boolean result = false;         //File save process successful     
            
            //Uses default PNG file format if extension was not recognized
            if (ext.isEmpty()) {
                lastUsedExtension = "png";
            } else {
                // Extensions are compared without regard to case. Each branch records what the
                // next proposed file name should end with.
                if (ext.equalsIgnoreCase("bmp")) {
                    lastUsedExtension = "bmp";
                    format = "bmp";
                } else if (ext.equalsIgnoreCase("gif")) {
                    lastUsedExtension = "gif";
                    format = "gif";
                } else if (ext.equalsIgnoreCase("jpg") ||
                           ext.equalsIgnoreCase("jpeg")) {
                    // The user's spelling is kept, lower-cased. "chart.JPEG" makes the next
                    // proposal end in ".jpeg", and "a.JPG" makes it end in ".jpg".
                    lastUsedExtension = ext.toLowerCase();
                    format = null;
                    
                    //Specifies compression level for JPEG
                    Iterator<ImageWriter> iterator =
                        ImageIO.getImageWritersByFormatName("jpeg");
                    // If no JPEG writer is installed, next() throws NoSuchElementException. The
                    // catch below handles it, and the exception's message is passed on.
                    ImageWriter jpegWriter = iterator.next();
                    
                    ImageWriteParam iwp = jpegWriter.getDefaultWriteParam();
                    // The explicit mode must be set before setCompressionQuality, or the call
                    // throws IllegalStateException. The quality itself must lie between 0 and 1.
                    // For example, 0.75 from the quality dialog becomes 0.75f here.
                    iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    iwp.setCompressionQuality((float)quality);
                    
                    // JPEG data goes through its own image output stream opened on the same file,
                    // not through fos.
                    FileImageOutputStream fios =
                        new FileImageOutputStream(graphFile);
                    jpegWriter.setOutput(fios);
                    
                    // The image is wrapped with no thumbnails and no metadata, so the writer uses
                    // its defaults for both.
                    IIOImage ioImage = new IIOImage(graph, null, null);
                    
                    // This is set before the write starts, so a write that fails halfway makes the
                    // catch below delete the partial file.
                    startedWriting = true;
                    
                    try {
                        jpegWriter.write(null, ioImage, iwp);
                    } finally {
                        // closed on failure too, so that the partly written file can be deleted
                        fios.close();
                        jpegWriter.dispose();
                    }
                    ioImage = null;
                    
                    // Only a JPEG write that returns normally sets result here. The other formats
                    // take their result from ImageIO.write below.
                    result = true;
                    
                } else if (ext.equalsIgnoreCase("png")) {
                    // An explicit "png" and any unrecognised extension, such as "tif", are treated
                    // the same way. A ".tif" name then holds PNG bytes, and the next proposal goes
                    // back to ".png".
                    lastUsedExtension = "png";
                } else {
                    lastUsedExtension = "png";
                }
            }
            
            // format is non-null on every path except JPEG, which has already written its file
            // above.
            if (format != null) {
                startedWriting = true;
                // ImageIO.write returns false without throwing when it finds no writer for this
                // format and image type. The check below turns that into an exception.
                result = ImageIO.write(graph, format, graphFile);
            }
            
            // The size check also catches a writer that reported success but produced an empty
            // file. Either case throws, so the catch below runs and deletes the file that was
            // started.
            if (!result || graphFile.length() == 0) {
                throw new Exception("File could not be saved: an appropriate" +
                                    " file format writer is probably not " +
                                    "available.\nTry another file format.");
            }
            
        } catch (Exception writeException) {
            // If the stream was never opened because the path was bad, fos is null. The
            // NullPointerException from close is then swallowed, and deletion is skipped because
            // writing never began.
            try {
                try {
                    fos.close();
                } catch (Exception exc) {}
                
                if (startedWriting) {
                    graphFile.delete();
                }
            } catch (Exception ex) {}
            
            // Only the message text survives. The callers put it in parentheses inside their error
            // boxes.
            throw new Exception(writeException.getMessage());
        }        
        
        finally { //Irrespective of an exception thrown or not, clears objects
            // This runs on both the success and the failure path. A second close of fos after the
            // catch already closed it is swallowed by the empty handler.
            try {
                ext = null;
                format = null;
                fos.close();
            } catch (Exception ex) {}
            graphFile = null;
        }
    }
    
    
    //Saves a specified graph to a specified file
    void showSaveDialogAndSaveGraph(GraphPanel panel) {
        // The Save displayed graph item and its Ctrl+S accelerator call this with null. Every
        // failure, including those rethrown by writeGraphDataToDisk, ends in a single error box
        // that names the message.
        try {
            //If panel==null: takes a panel that is now displayed
            if (panel == null) {
                // When the Summary or Report tab is selected, the selected component is a scroll
                // pane, so panel stays null and nothing is saved.
                Component selected = tabbedPane.getSelectedComponent();
                if (selected instanceof GraphPanel) {
                    panel = (GraphPanel)selected;
                }
            }
            
            //If an existing GraphPanel is available: saves it graph to disk
            if (panel != null) {
                //Shows a dialog for specifying a destination graph file
                String path = Main.getCurrentDirectory().getAbsolutePath();
                // The proposed name is the current directory, the graph title, the timestamp in
                // brackets and the last used extension. A title "Flow rates" with timestamp T
                // gives "Flow rates (T).png" on the first save in a new frame.
                path += File.separator + panel.getGraphTitle() + " (" +
                        timeStamp + ")." + lastUsedExtension;
                fileChooser.setSelectedFile(new File(path));
                
                // Cancelling or closing the dialog returns another option, and the method then
                // does nothing.
                if (fileChooser.showSaveDialog(tabbedPane) ==
                    OAFileChooser.APPROVE_OPTION) {
                    // The chosen directory is stored in Main, so the next proposal here, and
                    // choosers created later, start there.
                    Main.setCurrentDirectory(fileChooser.getCurrentDirectory());
                    
                    //Writes graph to a file
                    String ext =
                        Main.getFileExtension(fileChooser.getSelectedFile());
                                    
                    //For JPEG asks for quality first of all
                    double quality = 1.0;
                    // For JPEG, -1 is used as a marker for "no answer". Only a quality of zero or
                    // more from the dialog lets the write go ahead, so a failed dialog also
                    // cancels the save.
                    if (ext.equalsIgnoreCase("jpg") ||
                        ext.equalsIgnoreCase("jpeg")) {
                        quality = -1.0;
                        JPEGQualityDialog dialog = null;
                        try {
                            // The dialog is owned by this frame and returns the chosen quality
                            // from getAnswer.
                            dialog = new JPEGQualityDialog(this);
                            quality = dialog.getAnswer();
                        } catch (Exception dialogException) {
                            // The dialog is hidden before the error box so it does not stay on
                            // screen behind the message.
                            if (dialog != null) {
                                dialog.setVisible(false);
                            }
                            
                            Main.showMessageBox("File save process failed: an " +
                                                "error occurred while " +
                                                "creating a dialog window (" +
                                                dialogException.getMessage() +
                                                ")", "U-tube exchanger module", 
                                                JOptionPane.ERROR_MESSAGE,
                                                this);
                        }
                        
                        // The dialog is disposed on both the success and the failure path of the
                        // quality dialog.
                        if (dialog != null) {
                            dialog.dispose();
                        }
                    }

                    // Formats other than JPEG keep the quality of 1.0, which writeGraphDataToDisk
                    // does not use for them.
                    if (quality >= 0) {
                        // The image takes the panel's current on-screen size. TYPE_3BYTE_BGR has
                        // no alpha channel, so every format gets opaque pixels. A panel with zero
                        // width or height makes this constructor throw IllegalArgumentException,
                        // which the outer catch reports.
                        BufferedImage graph =
                            new BufferedImage(panel.getWidth(),
                                              panel.getHeight(),
                                              BufferedImage.TYPE_3BYTE_BGR);
                        // The panel draws into the image's Graphics instead of onto the screen, so
                        // the file holds exactly what the panel paints at this size.
                        panel.paint(graph.getGraphics());

                        // The extension passed here comes from the same selected file, so the
                        // format always matches the name the user typed.
                        writeGraphDataToDisk(
                                             graph,
                                      fileChooser.getSelectedFile().getAbsolutePath(),
                                      ext, quality);
                    }
                }
            }

        } catch (Exception exc) {
            // The box is owned by this frame, so it opens over the results window rather than over
            // the main window.
            Main.showMessageBox("Graph could not be saved to disk (" +
                                exc.getMessage() + ")", "U-tube exchanger module", 
                                JOptionPane.ERROR_MESSAGE, this);
        }
    }
    
    
    //Saves all existing graphs as files with a specified path
    private void saveAllGraphs() {
        // The dialog's answer is read as three strings. answer[0] is a path prefix, answer[1] is
        // the extension and format, and answer[2] is the quality as text. Each GraphPanel tab is
        // then rendered and written in tab order. The first failure stops the loop, and graphs
        // already written stay on disk.
        SaveAllGraphsDialog dialog = null;
        try {
            dialog = new SaveAllGraphsDialog(this);
            // A null answer means nothing is saved, and the dialog is only disposed.
            String[] answer = dialog.getAnswer();

            //Saves all existing graphs to disk
            if (answer != null) {
                // The dialog is hidden before the writes begin and disposed at the end.
                dialog.setVisible(false);
                
                //Searches for GraphPanels and saves them all to disk
                for (Component c : tabbedPane.getComponents()) {
                    if (c instanceof GraphPanel) {
                        
                        BufferedImage graph =
                            new BufferedImage(((GraphPanel)c).getWidth(),
                                              ((GraphPanel)c).getHeight(),
                                              BufferedImage.TYPE_3BYTE_BGR);
                        ((GraphPanel)c).paint(graph.getGraphics());
                        
                        // answer[0] is joined to the title with no separator added, so it must
                        // already end with one. With "/out/", "png" and timestamp T, the flow
                        // graph is written to "/out/Flow rates (T).png".
                        String filename = answer[0] +
                            ((GraphPanel)c).getGraphTitle() + " (" + timeStamp +
                            ")." + answer[1];
                        // The quality text is parsed for each graph. Text that is not a number
                        // throws NumberFormatException before the first file is written, and the
                        // error box reports it.
                        writeGraphDataToDisk(graph, filename, answer[1],
                                             Double.valueOf(answer[2]));
                        
                    }
                }
            }
            
        } catch (Exception exc) {
            // The dialog is hidden before the error box, in case the failure came after it was
            // already shown.
            if (dialog != null) {
                dialog.setVisible(false);
            }
            
            Main.showMessageBox("Graphs could not be saved to disk (" +
                                exc.getMessage() + ")", "U-tube exchanger module",
                                JOptionPane.ERROR_MESSAGE, this);
        }
        
        // The dialog is disposed on all paths, including an answer of null.
        if (dialog != null) {
            dialog.dispose();
        }
    }
    
    
    //Returns the pointer to the tabs of this frame
    JTabbedPane getTabbedPane() {
        // Returns null if the constructor failed before the tabbed pane was created.
        return tabbedPane;
    }
    
    
    //Creates a new frame containing panels with obtained optimization results
    ResultsFrame(Solution sol, boolean setAutoTitle) {
        // The Window menu actions count and close frames by this type.
        super(RESULTS_FRAME);
        
        // Everything from here to the end runs inside one try block. A failure at any step posts a
        // GFDisposeEvent with the message and leaves the frame unfinished, so the steps must keep
        // this order: menus, chooser, tabbed pane and tabs, then layout, and finally making the
        // frame visible.
        try {
            // A null solution is rejected as an exception, so it reaches the same GFDisposeEvent
            // path as any other construction failure.
            if (sol == null) {
                throw new Exception("NULL solution cannot be plotted.");
            } else {
                timeStamp = sol.getInitialData().getTimeStamp();
                // Every new results frame starts its file name proposals with PNG again, whatever
                // an earlier frame used last.
                lastUsedExtension = "png";
            }
            
            //Constructs menu bar with all corresponding menu items/actions
            jMenuBar = new JMenuBar();
            
            //--------------------
            jMenuGraph = new JMenu("Graph");
            // Alt+G opens the Graph menu.
            jMenuGraph.setMnemonic(KeyEvent.VK_G);
            jMenuBar.add(jMenuGraph);
            
            //--------------------
            jMenuItemSaveDisplayedGraph =
                new JMenuItem("Save displayed graph", KeyEvent.VK_S);
            // The item starts disabled because the first tab added is Summary. The tab change
            // listener below turns it on only for graph tabs.
            jMenuItemSaveDisplayedGraph.setEnabled(false);
            jMenuItemSaveDisplayedGraph.setIcon(Main.getIcon("save_graph.png"));
            // Ctrl+S saves the displayed graph while this frame has focus.
            jMenuItemSaveDisplayedGraph.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
            jMenuItemSaveDisplayedGraph.getAccessibleContext().
                setAccessibleDescription("Saves the currently displayed graph" +
                        " as a bitmap image.");
            jMenuItemSaveDisplayedGraph.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Passing null makes the method pick the selected tab.
                        showSaveDialogAndSaveGraph(null);
                    }
                }
                );
            jMenuGraph.add(jMenuItemSaveDisplayedGraph);
            
            //--------------------
            jMenuItemSaveAllGraphs =
                new JMenuItem("Save all related graphs", KeyEvent.VK_A);
            jMenuItemSaveAllGraphs.setIcon(Main.getIcon("save_graphs.png"));
            // Ctrl+Alt+S saves all graphs.
            jMenuItemSaveAllGraphs.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
            jMenuItemSaveAllGraphs.getAccessibleContext().
                setAccessibleDescription("Saves all graph related to this " + 
                        "solution as bitmap images.");
            jMenuItemSaveAllGraphs.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        saveAllGraphs();
                    }
                }
                );
            jMenuGraph.add(jMenuItemSaveAllGraphs);
            
            //--------------------
            jMenuWindow = new JMenu("Window");
            jMenuWindow.setMnemonic(KeyEvent.VK_W);
            jMenuBar.add(jMenuWindow);
            // Each time the menu opens, the listener decides whether "Close all but this window"
            // has anything to close. It re-enables the item when the menu closes.
            jMenuWindow.addMenuListener(
                new MenuListener() {
                    public void menuSelected(MenuEvent e) {
                        // Example: the main frame plus two visible results frames gives three
                        // frames. frameCnt reaches 2, so the item is enabled. With only one
                        // visible results frame it stays disabled while the menu is open.
                        int frameCnt = 0;
                        boolean enabled = false;
                        try {
                            Frame[] frames = JFrame.getFrames();
                            //If more than two frames exist (Main frame also
                            //counts!), this item becomes enabled
                            if (frames.length > 2) {
                                TypedFrame frame;
                                // Only visible results frames count, because getFrames also
                                // returns frames that are hidden or disposed. Counting stops at
                                // two, the least number that gives "Close all but this window"
                                // something to do. Every frame must be a TypedFrame; any other
                                // kind makes the cast throw, and the failure is posted as a
                                // GFDisposeEvent for this frame.
                                for (int i = 0; i < frames.length; i++) {
                                    frame = (TypedFrame)frames[i];
                                    if (frame.getFrameType() == TypedFrame.RESULTS_FRAME) {
                                        if (frame.isVisible()) {
                                            frameCnt++;
                                            if (frameCnt > 1) {
                                                enabled = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // This runs even when the frame count is two or less, which leaves
                            // enabled false and greys out the item.
                            jMenuItemCloseAllButThisResWindow.
                                setEnabled(enabled);
                            
                        } catch (Exception exc) {
                            EventQueue eq =
                                Toolkit.getDefaultToolkit().getSystemEventQueue();
                            eq.postEvent(new GFDisposeEvent(ResultsFrame.this,
                                                            exc, null));
                        }
                    }
                    // Swing does not fire the accelerator of a disabled menu item, so re-enabling
                    // it after the menu closes keeps Ctrl+Alt+W working.
                    public void menuDeselected(MenuEvent e) {
                        jMenuItemCloseAllButThisResWindow.setEnabled(true);
                    }
                    public void menuCanceled(MenuEvent e) {
                        jMenuItemCloseAllButThisResWindow.setEnabled(true);
                    }
                }
                );
            
            //--------------------
            jMenuItemCloseThisWindow =
                new JMenuItem("Close this window", KeyEvent.VK_W);
            // Ctrl+W closes only this frame.
            jMenuItemCloseThisWindow.setIcon(Main.getIcon("close_window.png"));
            jMenuItemCloseThisWindow.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
            jMenuItemCloseThisWindow.getAccessibleContext().
                setAccessibleDescription("Closes this window.");
            jMenuItemCloseThisWindow.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // A failure while closing is not shown directly. It is posted as a
                            // GFDisposeEvent for this frame.
                            hideAndDispose();
                        } catch (Exception exc) {
                            EventQueue eq =
                                Toolkit.getDefaultToolkit().getSystemEventQueue();
                            eq.postEvent(new GFDisposeEvent(ResultsFrame.this,
                                                            exc, null));
                        }
                    }
                }
                );
            jMenuWindow.add(jMenuItemCloseThisWindow);
            
            //--------------------
            jMenuItemCloseAllButThisResWindow =
                new JMenuItem("Close all but this window", KeyEvent.VK_B);
            jMenuItemCloseAllButThisResWindow.
                setIcon(Main.getIcon("close_all_windows_but_this.png"));
            // Ctrl+Alt+W closes the other results frames.
            jMenuItemCloseAllButThisResWindow.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
            jMenuItemCloseAllButThisResWindow.getAccessibleContext().
                setAccessibleDescription("Closes all existing windows " +
                "displaying results except this one.");
            jMenuItemCloseAllButThisResWindow.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Every frame that getFrames returns is cast to TypedFrame. Only
                            // visible frames of type RESULTS_FRAME are closed, so the main frame
                            // and hidden frames are left alone.
                            Frame[] frames = JFrame.getFrames();
                            for (int i = 0; i < frames.length; i++) {
                                TypedFrame frame = (TypedFrame)frames[i];
                                if (frame.getFrameType() == TypedFrame.RESULTS_FRAME &&
                                    frame.isVisible()) {
                                    // Comparing with ResultsFrame.this skips the frame whose menu
                                    // was used.
                                    if (!frame.equals(ResultsFrame.this)) {
                                        frame.hideAndDispose();
                                    }
                                }
                            }
                        } catch (Exception exc) {
                            EventQueue eq =
                                Toolkit.getDefaultToolkit().getSystemEventQueue();
                            eq.postEvent(new GFDisposeEvent(ResultsFrame.this,
                                                            exc, null));
                        }
                    }
                }
                );
            jMenuWindow.add(jMenuItemCloseAllButThisResWindow);
            
            //--------------------
            jMenuItemCloseAllResWindows =
                new JMenuItem("Close all windows", KeyEvent.VK_A);
            jMenuItemCloseAllResWindows.
                setIcon(Main.getIcon("close_windows.png"));
            jMenuItemCloseAllResWindows.getAccessibleContext().
                setAccessibleDescription("Closes all existing windows " +
                        "displaying results.");
            // This item has no accelerator. It closes the other visible results frames first, then
            // this one.
            jMenuItemCloseAllResWindows.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            Frame[] frames = JFrame.getFrames();
                            for (int i = 0; i < frames.length; i++) {
                                TypedFrame frame = (TypedFrame)frames[i];
                                if (frame.getFrameType() == TypedFrame.RESULTS_FRAME &&
                                    frame.isVisible()) {
                                    if (!frame.equals(ResultsFrame.this)) {
                                        frame.hideAndDispose();
                                    }
                                }
                            }
                            // This frame is closed last, after the loop has finished, so the loop
                            // still runs inside a live frame.
                            ResultsFrame.this.hideAndDispose();
                        } catch (Exception exc) {
                            EventQueue eq =
                                Toolkit.getDefaultToolkit().getSystemEventQueue();
                            eq.postEvent(new GFDisposeEvent(ResultsFrame.this,
                                                            exc, null));
                        }
                    }
                }
                );
            jMenuWindow.add(jMenuItemCloseAllResWindows);
            
            //--------------------
            //FileChooser for selecting the destination file for images
            fileChooser = new OAFileChooser();
            // The title, directory and filters are set once here. showSaveDialogAndSaveGraph only
            // changes the selected file.
            fileChooser.setDialogTitle("Save graph as...");
            fileChooser.setCurrentDirectory(Main.getCurrentDirectory());
            // Directories can also be selected. The selected file's path and extension are then
            // taken as they are when saving.
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser.setMultiSelectionEnabled(false);
            // With the accept-all filter turned off, only the five image filters are listed, and
            // the combined image filter is preselected below.
            fileChooser.setAcceptAllFileFilterUsed(false);

            //Adds filters to file chooser
            ImageFileFilter imageFilter = new ImageFileFilter();
            fileChooser.addChoosableFileFilter(imageFilter);
            fileChooser.addChoosableFileFilter(new BMPFileFilter());
            fileChooser.addChoosableFileFilter(new GIFFileFilter());
            fileChooser.addChoosableFileFilter(new JPEGFileFilter());
            fileChooser.addChoosableFileFilter(new PNGFileFilter());
            fileChooser.setFileFilter(imageFilter); 
            
            //------------------------------------------------------------------
            //Each tab contains a different info panel (some of them are graphs)
            tabbedPane = new JTabbedPane();
            // The save item follows the selected tab. It is enabled for the two graph tabs and
            // disabled for Summary and Report.
            tabbedPane.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(ChangeEvent evt) {
                        JTabbedPane pane = (JTabbedPane)evt.getSource();
                        // Example: switching to "Pressure profiles" selects a GraphPanel and
                        // enables the item, and switching back to "Report" selects a scroll pane
                        // and disables it.
                        if (pane.getComponentAt(pane.getSelectedIndex())
                            instanceof GraphPanel) {
                            jMenuItemSaveDisplayedGraph.setEnabled(true);
                        } else {
                            jMenuItemSaveDisplayedGraph.setEnabled(false);
                        }
                    }
                });            

            //------------------Main frame's summary with all info------------------
            JEditorPane summaryPane = new JEditorPane();
            summaryPane.setEditable(false);
            // The name and size are read from the editor's default font before it switches to
            // HTML. That way the summary's CSS body font matches the user interface font.
            String uiFontName = summaryPane.getFont().getName();
            int uiFontSize = summaryPane.getFont().getSize();
            
            // The content type must be set before setText so the string is parsed as HTML rather
            // than shown as plain text.
            summaryPane.setContentType("text/html");
            // The summary is built by appending to one string. Each block below adds table rows
            // and then closes its own table.
            String summary = 
                    "<html><style=\"text/css\"><!-- body {font-family:" +
                    uiFontName + "; font-size:" + Integer.toString(uiFontSize) +
                    "} .tbl th {background-color:#eeeeee; text-align:right} " +
                    ".tbl td {text-align:right} --></style><body marginwidth=20>" +
                    "<h3>Optimization of Heat Exchanger Module with " +
                    "U-tubes (summary)</h3>" +
                    "<h4>Legend</h4>" +
                    "<table><tr><td>bMC</td><td>collector width in the middle of a section</td></tr>" +
                    "<tr><td>bMD</td><td>distributor width in the middle of a section</td></tr>" +
                    "<tr><td>d</td><td>diameter of tubes</td></tr>" +
                    "<tr><td>hMC</td><td>collector height in the middle of a section</td></tr>" +
                    "<tr><td>hMD</td><td>distributor height in the middle of a section</td></tr>" +
                    "<tr><td>i</td><td>branch/section index</td></tr>" +
                    "<tr><td>l</td><td>length of a section</td></tr>" +
                    "<tr><td>m.I</td><td>flow rate through an inner U-tube</td></tr>" +
                    "<tr><td>m.O</td><td>flow rate through an outer U-tube</td></tr>" +
                    "<tr><td>pDSC</td><td>pressure in collector just downstream of a branch</td></tr>" +
                    "<tr><td>pDSD</td><td>pressure in distributor just downstream of a branch</td></tr>" +
                    "<tr><td>pUSC</td><td>pressure in collector just upstream of a branch</td></tr>" +
                    "<tr><td>pUSD</td><td>pressure in distributor just upstream of a branch</td></tr>" +
                    "</table><br>" +
                    "<h4>Input data</h4>" +
                    "<table class=\"tbl\"><tr><th>i<br>[-]</th><th>d(i)<br>[m]</th>" +
                    "<th>l(i)<br>[m]</th></tr>";

            InitialData data = sol.getInitialData();

            // There is one input row for each index from 0 up to the channel count. With 2
            // channels, rows 0, 1 and 2 are written, so the arrays must hold that many entries.
            for (int i = 0; i <= data.getNumLatChnls(); i++) {
                // Row 0 leaves the diameter cell blank and shows only the length of section 0.
                if (i == 0) {
                    summary = summary +
                            "<tr><td>" + Integer.toString(i) + "</td><td>" +
                            "&nbsp;</td><td>" + BackgroundWorker.format(
                            data.getLengths()[i], 1, 3) +        
                            "</td></tr>";
                } else {
                    summary = summary +
                            "<tr><td>" + Integer.toString(i) + "</td><td>" +
                            BackgroundWorker.format(data.getLatDiameters()[i], 1, 3) +
                            "</td><td>" + BackgroundWorker.format(data.getLengths()[i], 1, 3) +
                            "</td></tr>";
                }
            }

            // These eight rows give the distributor limits in metres, in the order open end
            // height, open end width, closed end height and closed end width, each as a maximum
            // and then a minimum.
            summary = summary +
                    "</table><br>" +
                    "<table>" +
                    "<tr><td>Maximum distributor open end height:</td><td>" + 
                    BackgroundWorker.format(data.getMaxAllowedDistOpenEndHeight(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Minimum distributor open end height:</td><td>" + 
                    BackgroundWorker.format(data.getMinAllowedDistOpenEndHeight(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Maximum distributor open end width:</td><td>" + 
                    BackgroundWorker.format(data.getMaxAllowedDistOpenEndWidth(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Minimum distributor open end width:</td><td>" + 
                    BackgroundWorker.format(data.getMinAllowedDistOpenEndWidth(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Maximum distributor closed end height:</td><td>" + 
                    BackgroundWorker.format(data.getMaxAllowedDistClosedEndHeight(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Minimum distributor closed end height:</td><td>" + 
                    BackgroundWorker.format(data.getMinAllowedDistClosedEndHeight(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Maximum distributor closed end width:</td><td>" + 
                    BackgroundWorker.format(data.getMaxAllowedDistClosedEndWidth(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Minimum distributor closed end width:</td><td>" + 
                    BackgroundWorker.format(data.getMinAllowedDistClosedEndWidth(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Distributor height profile type:</td><td>";
            // A profile type that matches none of the three constants leaves the cell empty; the
            // row is still closed below. The same rule holds for the three switches that follow.
            switch (data.getDistHeightProfileType()) {
                case InitialData.LINEAR_PROFILE:
                    summary = summary + "linear";
                    break;
                case InitialData.CIRCULAR_CURVED_PROFILE:
                    summary = summary + "circular curved";
                    break;
                case InitialData.CURVED_PROFILE_IDELCHIK:
                    summary = summary + "curved (Idelchik)";
                    break;
                default: break;
            }
            summary = summary +
                    "</td></tr>" +
                    "<tr><td>Distributor width profile type:</td><td>";
            switch (data.getDistWidthProfileType()) {
                case InitialData.LINEAR_PROFILE:
                    summary = summary + "linear";
                    break;
                case InitialData.CIRCULAR_CURVED_PROFILE:
                    summary = summary + "circular curved";
                    break;
                case InitialData.CURVED_PROFILE_IDELCHIK:
                    summary = summary + "curved (Idelchik)";
                    break;
                default: break;
            }
            // These collector limits follow the same order and units as the distributor rows
            // above.
            summary = summary +
                    "</td></tr>" +
                    "<tr><td>Maximum collector open end height:</td><td>" + 
                    BackgroundWorker.format(data.getMaxAllowedCollOpenEndHeight(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Minimum collector open end height:</td><td>" + 
                    BackgroundWorker.format(data.getMinAllowedCollOpenEndHeight(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Maximum collector open end width:</td><td>" + 
                    BackgroundWorker.format(data.getMaxAllowedCollOpenEndWidth(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Minimum collector open end width:</td><td>" + 
                    BackgroundWorker.format(data.getMinAllowedCollOpenEndWidth(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Maximum collector closed end height:</td><td>" + 
                    BackgroundWorker.format(data.getMaxAllowedCollClosedEndHeight(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Minimum collector closed end height:</td><td>" + 
                    BackgroundWorker.format(data.getMinAllowedCollClosedEndHeight(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Maximum collector closed end width:</td><td>" + 
                    BackgroundWorker.format(data.getMaxAllowedCollClosedEndWidth(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Minimum collector closed end width:</td><td>" + 
                    BackgroundWorker.format(data.getMinAllowedCollClosedEndWidth(), 1,3) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Collector height profile type:</td><td>";
            switch (data.getCollHeightProfileType()) {
                case InitialData.LINEAR_PROFILE:
                    summary = summary + "linear";
                    break;
                case InitialData.CIRCULAR_CURVED_PROFILE:
                    summary = summary + "circular curved";
                    break;
                case InitialData.CURVED_PROFILE_IDELCHIK:
                    summary = summary + "curved (Idelchik)";
                    break;
                default: break;
            }
            summary = summary +
                    "</td></tr>" +
                    "<tr><td>Collector width profile type:</td><td>";
            switch (data.getCollWidthProfileType()) {
                case InitialData.LINEAR_PROFILE:
                    summary = summary + "linear";
                    break;
                case InitialData.CIRCULAR_CURVED_PROFILE:
                    summary = summary + "circular curved";
                    break;
                case InitialData.CURVED_PROFILE_IDELCHIK:
                    summary = summary + "curved (Idelchik)";
                    break;
                default: break;
            }
            summary = summary +
                    "</td></tr>" +
                    "<tr><td>Inner distributor roughness:</td><td>" +
                    BackgroundWorker.format(data.getDistRoughness(), 1, 6) +
                    "&nbsp;m</td></tr>" +
                    "<tr><td>Inner collector roughness:</td><td>" +
                    BackgroundWorker.format(data.getCollRoughness(), 1, 6) +
                    "&nbsp;m</td></tr>";

            summary = summary + "</td></tr><tr><td>Module arrangement:</td><td>";
            // An arrangement other than U or Z leaves this cell empty.
            switch (data.getModuleArrangement()) {
                case InitialData.U_ARRANGEMENT:
                    summary = summary +
                            "'U' (opposite inlet and outlet flow direction)";
                    break;
                case InitialData.Z_ARRANGEMENT:
                    summary = summary + "'Z' (identical inlet and outlet flow direction)";
                    break;
                default: break;
            }

            // Both branches close the arrangement row before adding the mirrored row, so that row
            // is closed whichever way the switch went.
            if (data.isCollectorMirrored()) {
               summary = summary + "</td></tr><tr><td>Collector is a " +
                             "'mirrored' distributor:</td><td>yes</td></tr>";
            } else {
               summary = summary + "</td></tr><tr><td>Collector is a " +
                             "'mirrored' distributor:</td><td>no</td></tr>";
            }
            
            //Information about keeping natural shapes of manifolds
            if (data.requireNaturalManifolds()) {
               summary = summary + "<tr><td>Require convergent distributor " +
                       "and divergent collector shapes:</td><td>yes</td></tr>";
            } else {
               summary = summary + "<tr><td>Require convergent distributor " +
                       "and divergent collector shapes:</td><td>no</td></tr>";
            }

            // Each orifice type adds its own extra rows. The exserted type reads only entries 1
            // and n of the exsertion array, for the open and closed ends. An unknown type adds no
            // orifice rows.
            switch (data.getOrificeType()) {
                case InitialData.CIRCULAR_BELLMOUTH_ORIFICE:
                    summary = summary + "<tr><td>Type of U-tubes' orifices:</td>" +
                            "<td>circular bellmouth</td></tr>" +
                            "<tr><td>Bellmouth radius:</td><td>" +
                            BackgroundWorker.format(data.getTubeRadius(), 1, 3) +
                            "&nbsp;m</td></tr>";
                    break;
                case InitialData.CONICAL_ORIFICE:
                    summary = summary + "<tr><td>Type of U-tubes' orifices:</td>" +
                            "<td>conical</td></tr>" +
                            "<tr><td>Inlet cone angle:</td><td>" +
                            BackgroundWorker.format(data.getTubeAngle(), 1, 1) +
                            "\u00b0</td></tr>" +
                            "<tr><td>Inlet cone length:</td><td>" +                      
                            BackgroundWorker.format(data.getTubeConeLength(), 1, 3) +
                            "&nbsp;m</td></tr>";                  
                    break;
                case InitialData.EXSERTED_ORIFICE:
                    summary = summary + "<tr><td>Type of U-tubes' orifices:</td>" +
                            "<td>exserted</td></tr>" +
                            "<tr><td>Exsertion of U-tubes at open ends:</td><td>" +
                            BackgroundWorker.format(data.getTubeExsertionsDist()[1], 1, 3) +
                            "&nbsp;m</td></tr>" +
                            "<tr><td>Exsertion of U-tubes at closed ends:</td><td>" +
                            BackgroundWorker.format(data.getTubeExsertionsDist()[data.getNumLatChnls()], 1, 3) +
                            "&nbsp;m</td></tr>";
                    break;
                default: break;
            }
                  
            // The fluid name is lower-cased with Main.DESIRED_LOCALE rather than the platform
            // default, so the text does not depend on the machine's locale.
            summary = summary + "<tr><td>Thickness of U-tubes' walls:</td><td>" +
                          BackgroundWorker.format(data.getTubeWallThickness(), 1, 4) +
                          "&nbsp;m</td></tr>" +
                          "<tr><td>Inner roughness of U-tubes:</td><td>" +
                          BackgroundWorker.format(data.getTubeRoughness(), 1, 6) +
                          "&nbsp;m</td></tr>" +                      
                          "<tr><td>Inlet pressure:</td><td>" +
                          BackgroundWorker.format(data.getInletPressure(), 1, 1) +
                          "&nbsp;Pa</td></tr>" +
                          "<tr><td>Mass flow rate:</td><td>" +
                          BackgroundWorker.format(data.getTotalFlowRate(), 1, 3) +
                          "&nbsp;kg/s</td></tr>" +
                          "<tr><td>Fluid:</td><td>" +
                          data.getFluid().getName().toLowerCase(Main.DESIRED_LOCALE) +
                          "</td></tr>" +
                          "<tr><td>Fluid inlet temperature:</td><td>" +
                          BackgroundWorker.format(data.getInletTemperature(), 1, 1) +
                          "&nbsp;\u00b0C</td></tr>" +
                          "<tr><td>Heat flux density:</td><td>" +
                          BackgroundWorker.format(data.getHeatFluxDensity(), 1, 1) +
                          "&nbsp;W/m&#94;2</td></tr>";
            
            if (data.isCompressibleFlow()) {
               summary = summary + "<tr><td>Assumed flow regime:" +
                             "</td><td>compressible flow</td></tr>";
            } else {
               summary = summary + "<tr><td>Assumed flow regime:" +
                             "</td><td>incompressible flow</td></tr>";
            }

            if (data.isRelaxationRequired()) {
               summary = summary + "<tr><td>Relaxed correction algorithm:" +
                             "</td><td>yes</td></tr>";
            } else {
               summary = summary + "<tr><td>Relaxed correction algorithm:" +
                             "</td><td>no</td></tr>";
            }

            // The tolerance is shown with six decimals and no unit, unlike the step, which is in
            // metres.
            summary = summary + "<tr><td>Optimization step:</td><td>" +
                          BackgroundWorker.format(data.getDistanceStep(), 1, 3) +
                          "&nbsp;m</td></tr>" +
                          "<tr><td>Numerical tolerance:</td><td>" +
                          BackgroundWorker.format(data.getNumericalTolerance(), 1, 6) +
                          "</td></tr>";

            // Any other target prints no row.
            switch (data.getTarget()) {
                case InitialData.MIN_PRESSURE_DROP:
                    summary = summary +
                            "<tr><td>Optimization target:</td><td>" +
                            "minimum pressure drop</td></tr>";
                    break;
                case InitialData.MIN_NONUNIFORMITY:
                    summary = summary +
                            "<tr><td>Optimization target:</td><td>" +
                            "minimum non-uniformity</td></tr>";
                    break;
                default: break;
            }
            //------------------
            summary = summary + "</table>" +
                    "<br><h4>Best solution (reached in " + sol.getNumberOfIterations() +
                    " iterations)</h4>" +
                    "<table class=\"tbl\"><tr><th>i<br>[-]</th><th>hMD(i)<br>[m]" +
                    "</th><th>bMD(i)<br>[m]</th><th>hMC(i)<br>[m]</th><th>bMC(i)" +
                    "<br>[m]</th><th>m.I(i)<br>[kg/s]</th><th>m.O(i)<br>[kg/s]" +
                    "</th><th>pUSD(i)<br>[Pa]</th><th>pDSD(i)<br>[Pa]</th><th>pUSC(i)" +
                    "<br>[Pa]</th><th>pDSC(i)<br>[Pa]</th></tr>";

            // Row 0 has only the four manifold sizes. The six flow and pressure cells are filled
            // with blanks so the row keeps all eleven columns.
            summary = summary +
                    "<tr><td>0</td><td>" +                                       
                    BackgroundWorker.format(data.getDisHeightsM()[0], 1, 4) + "</td><td>" +     
                    BackgroundWorker.format(data.getDisWidthsM()[0], 1, 4) + "</td><td>" +
                    BackgroundWorker.format(data.getColHeightsM()[0], 1, 4) + "</td><td>" +
                    BackgroundWorker.format(data.getColWidthsM()[0], 1, 4) + "</td><td>" +
                    "&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;" +
                    "</td><td>&nbsp;</td><td>&nbsp;</td></tr>";                

            // Rows 1 to n read the same index from the geometry and the solution arrays. Each
            // array must therefore hold at least n+1 entries.
            for (int i = 1; i <= sol.getInitialData().getNumLatChnls(); i++) {
                summary = summary +
                        "<tr><td>" +
                        Integer.toString(i) +
                        "</td><td>" +
                        BackgroundWorker.format(data.getDisHeightsM()[i], 1, 4) +
                        "</td><td>" +
                        BackgroundWorker.format(data.getDisWidthsM()[i], 1, 4) +
                        "</td><td>" +
                        BackgroundWorker.format(data.getColHeightsM()[i], 1, 4) +
                        "</td><td>" +
                        BackgroundWorker.format(data.getColWidthsM()[i], 1, 4) +
                        "</td><td>" +
                        BackgroundWorker.format(sol.getInnerLatFlows()[i], 1, 4) +
                        "</td><td>" +
                        BackgroundWorker.format(sol.getOuterLatFlows()[i], 1, 4) +
                        "</td><td>" +
                        BackgroundWorker.format(sol.getDisPressLeft()[i], 1, 1) +
                        "</td><td>" +
                        BackgroundWorker.format(sol.getDisPressRight()[i], 1, 1) +
                        "</td><td>" +
                        BackgroundWorker.format(sol.getColPressLeft()[i], 1, 1) +
                        "</td><td>" +
                        BackgroundWorker.format(sol.getColPressRight()[i], 1, 1) +
                        "</td></tr>";
            }

            // These totals come from the solution itself, not from the per-branch arrays.
            summary = summary +
                    "</table><br>" +
                    "<table><tr><td>Outlet pressure:</td><td>" +
                    BackgroundWorker.format(sol.getOutletPressure(), 1, 1) +
                    "&nbsp;Pa</td></tr>" +
                    "<tr><td>Pressure drop:</td><td>" +
                    BackgroundWorker.format(sol.getPressureDrop(), 1, 1) +
                    "&nbsp;Pa</td></tr>" +
                    "<tr><td>Outlet temperature:</td><td>" +
                    BackgroundWorker.format(sol.getOutletTemperature(), 1, 1) +
                    "&nbsp;\u00b0C</td></tr>" +
                    "<tr><td>Std deviation from uniform flow rates:</td><td>" +
                    BackgroundWorker.format(sol.getPStdDevFromUniformity(), 1, 3) +
                    "&nbsp;%</td></tr></table><br>";

            // The warnings do not exclude each other, so a single summary can show up to three
            // warning blocks.
            if (sol.doUnsatisfiedConditionsExist()) {
               summary = summary +
                       "<b>WARNING:</b><br>" +
                       "Input values of some equations (physical " +
                       "properties of the fluid, hydraulic resistance " +
                       "coefficients, etc.) were at least once out of " +
                       "the respective ranges and in such cases were " +
                       "replaced by the nearest boundary values!<br><br>";
            }

            if (sol.wasIteratingStopped()) {
               summary = summary +
                       "<b>WARNING:</b><br>" +
                       "Iteration process was forcefully stopped due to solution " +
                       "worsening or oscillation of the value of correction " +
                       "term!<br><br>";
            }
            
            // The closing note is shown only when there were no errors. It replaces the error
            // warning.
            if (sol.wereThereErrors()) {
               summary = summary +
                       "<b>WARNING:</b><br>" +
                       "An error occurred during evaluation! Check the " +
                       "report for more details.<br><br>";
            } else {
               summary = summary +
                       "<i>Note:</i> More information can be found on the " +
                       "Report tabpage. Graphs on the remaining tabpages " +
                       "show data from the best solution.<br><br>";
            }

            summary = summary +
                    "<hr>Summary timestamp: " + timeStamp + "<br>&nbsp;</body></html>";

            summaryPane.setText(summary);
            // Moving the caret to the start keeps the scroll pane at the top of the text rather
            // than at the end.
            summaryPane.setCaretPosition(0);
            summaryPane.setBorder(null);
            
            JScrollPane scrollPaneSummary = new JScrollPane(summaryPane);
            scrollPaneSummary.setBorder(null);
            
            tabbedPane.addTab("Summary", scrollPaneSummary);
            
            //------------------Info panel showing the Report file------------------
            JTextArea reportPane = new JTextArea();
            reportPane.setEditable(false);        
            reportPane.setLineWrap(false);
            
            // The report uses a monospaced font at the same size as the summary, so fixed-width
            // columns in the report line up.
            Font f = new Font("monospaced", Font.PLAIN, uiFontSize);
            reportPane.setFont(f);
            
            //Loads the report file            
            BufferedReader reader = null;        
            StringBuilder reportText = new StringBuilder();
            // Lines are joined again with the platform line separator, because readLine drops each
            // line's terminator.
            String nl = System.getProperty("line.separator");
            
            try {                
                File reportFile = new File(data.getReportPath());
                // FileReader decodes the file with the platform default charset.
                reader = new BufferedReader(new FileReader(reportFile));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    reportText.append(line).append(nl);
                }
                
                // An empty report file, or one with no lines at all, shows a grey placeholder
                // instead of a blank tab.
                if (reportText.length() == 0) {
                    reportText = new StringBuilder();
                    reportText.append(nl);
                    reportText.append("  Report does not contain any " +
                                      "information at the moment...");
                    reportPane.setForeground(Color.GRAY);
                }
            } catch (Exception readException) {
                // Any read failure, including a missing file or a bad path, disables the text area
                // and shows a grey placeholder. Construction then goes on.
                reportPane.setEnabled(false);
                reportText = new StringBuilder();
                reportText.append(nl);
                reportText.append("  An error occurred while reading report" +
                                  " from file...");
                reportPane.setForeground(Color.GRAY);
            } finally {
                try {
                    // The reader stays null if opening failed. Only a reader that was opened gets
                    // closed.
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ex) {}
            }

            reportPane.setText(reportText.toString());
            
            reportPane.setCaretPosition(0);
            reportPane.setBorder(null);
            
            JScrollPane scrollPaneReport = new JScrollPane(reportPane);
            scrollPaneReport.setBorder(null);
            
            tabbedPane.addTab("Report", scrollPaneReport);
            //------------------Info panel showing a graph displaying the------------------
            //                  distribution of flow rates via U-tubes
            
            double[] xValues = new double[sol.getInitialData().getNumLatChnls()];
            // Row 0 holds inner U-tube flows and row 1 holds outer U-tube flows, one column for
            // each branch.
            double[][] yValues = new double[2][xValues.length];
            double[] curveA = sol.getInnerLatFlows();
            double[] curveB = sol.getOuterLatFlows();

            //The first and the last values are ignored in plots
            for (int i = 0; i < xValues.length; i++) {
                // Entry 0 of each flow array is skipped. With 3 channels, the x values are 1, 2
                // and 3, and the y values are entries 1 to 3 of each array.
                xValues[i] = i + 1;
                yValues[0][i] = curveA[i + 1];
                yValues[1][i] = curveB[i + 1];
            }
            
            String[] labels = {"Branch", "Flow rate [kg/s]"};
            String[] legend = {"Inner U-tubes", "Outer U-tubes"};
            // Both curves share one hue and saturation and differ only in brightness. The same
            // pair is used again for the pressure graph.
            Color[] colours = {Color.getHSBColor(0.25F, 0.5F, 0.85F),
                               Color.getHSBColor(0.25F, 0.5F, 0.5F)};

            flowRatesPanel = new GraphPanel(xValues, yValues,
                                            GraphPanel.BRANCHES_ON_AXIS, 20, 10,
                                            "Flow rates",
                                            labels, legend, colours, this); 
            tabbedPane.addTab("Flow rates", flowRatesPanel);

            //------------------Info panel showing a graph displaying the------------------
            //                  distribution of pressures along both collector
            //                  and distributor

            xValues = new double[2*(sol.getInitialData().getNumLatChnls() + 1)];
            // Each branch gives two points, one before and one after it. Adding a start point and
            // an end point gives 2(n+1) points in total.
            yValues = new double[2][xValues.length];

            curveA = sol.getDisPressLeft();
            curveB = sol.getDisPressRight();
            double[] curveC = sol.getColPressLeft();
            double[] curveD = sol.getColPressRight();
            double[] lengths = sol.getInitialData().getLengths();
            double[] diam = sol.getInitialData().getLatDiameters();

            //Each branch contributes one point upstream and one downstream
            
            xValues[0] = 0;
            // The first point, at distance 0, takes the distributor value from entry 0 of the
            // downstream array and the collector value from entry 1 of the upstream array.
            yValues[0][0] = curveB[0];
            yValues[1][0] = curveC[1];
            
            // Distances add up section by section, starting with the length of section 0.
            double currPos = lengths[0];
            for (int i = 1; i < curveA.length; i++) {
                // Each branch sits at the running distance and is widened by half its diameter on
                // each side. With lengths 0.5, 1.0 and 1.0 and diameters 0.02 and 0.04, the x
                // values are 0, 0.49, 0.51, 1.48, 1.52 and 2.5. The indices fit only when the
                // pressure arrays hold n+1 entries.
                xValues[(2*i) - 1] = currPos - diam[i]/2;
                xValues[ 2*i     ] = currPos + diam[i]/2;
                
                // The point just before each branch gets the upstream pressures, and the point
                // just after gets the downstream ones.
                yValues[0][ (2*i) - 1 ] = curveA[i];
                yValues[1][ (2*i) - 1 ] = curveC[i];
                yValues[0][  2*i      ] = curveB[i];
                yValues[1][  2*i      ] = curveD[i];

                currPos += lengths[i];
            }
            
            // The last point lies at the total length. The distributor curve repeats its previous
            // value there, and the collector curve takes entry 0 of its upstream array.
            xValues[xValues.length - 1] = currPos;
            yValues[0][xValues.length - 1] = yValues[0][xValues.length - 2];
            yValues[1][xValues.length - 1] = curveC[0];
            
            labels[0] = "Distance in the direction of flow [m]";
            labels[1] = "Pressure [Pa]";
            legend[0] = "Splitting manifold";
            legend[1] = "Combining manifold";
            
            pressuresPanel = new GraphPanel(xValues, yValues,
                                            GraphPanel.REAL_VALUES_ON_AXIS, 20,
                                            8, "Pressure profiles", labels,
                                            legend, colours, this);
            tabbedPane.addTab("Pressure profiles", pressuresPanel);

            //------------------------------------
            if (setAutoTitle) {
                // When setAutoTitle is false, the title is left for the caller to set.
                this.setTitle("Results (" + timeStamp + ")");
            }

            //Constructs the frame with a fixed preferred size
            this.setPreferredSize(new Dimension(600, 500));
            this.setMinimumSize(new Dimension(400, 400));

            this.setJMenuBar(jMenuBar);
            
            // A single GridBag cell with full weight on both axes and fill BOTH lets the tabbed
            // pane take all the space the frame gains when it is resized.
            this.getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();

            constraints.gridx = 0;          //Column
            constraints.gridy = 0;          //Row
            constraints.gridwidth = 1;      //Stretch across one column
            constraints.gridheight = 1;     //Stretch across one row
            constraints.anchor = GridBagConstraints.FIRST_LINE_START;
            constraints.weightx = 1.0;      //Receives increasable extra space
                                            //horizontally
            constraints.weighty = 1.0;      //Receives increasable extra space
                                            //vertically
            constraints.insets = new Insets(0, 2, 1, 0);        //Top, left,
                                                                //bottom, right
            constraints.fill = GridBagConstraints.BOTH;
            
            this.getContentPane().add(tabbedPane, constraints);
            // pack runs after the menu bar and content are in place, so the preferred size covers
            // them.
            this.pack();
            
            //Uses an application's icon
            URL frameIconURL = Main.APP_ICON_URL;

            // Without an icon URL, the frame keeps the platform's default icon.
            if (frameIconURL != null) {
               setIconImage(Toolkit.getDefaultToolkit().getImage(frameIconURL));
            }
            
            // The frame is centred over the main frame. It is shown only after every tab has been
            // built.
            this.setLocationRelativeTo(Main.mainFrame);
            this.setResizable(true);      //User can change size of this frame
            
            this.setVisible(true);
            this.requestFocus();
            
        } catch (Exception constructionFailure) {
            // The frame passes itself with the failure and a readable message, so whatever handles
            // GFDisposeEvent can both report the problem and deal with the unfinished frame.
            EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
            eq.postEvent(new GFDisposeEvent(this, constructionFailure,
                         "Cannot create frame with optimization results (" +
                         constructionFailure.getMessage() + ")."));
        }
    }
}
