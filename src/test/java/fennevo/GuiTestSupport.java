package fennevo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the program once for all tests and drives its windows as a user would. */
class GuiTestSupport {

    static File home;

    static synchronized void startProgram() throws Exception {
        if (Main.mainFrame != null) return;
        home = Files.createTempDirectory("utem-home").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
        Main.main(new String[0]);
        waitFor(() -> Main.mainFrame != null && Main.mainFrame.isShowing(), 30);
    }

    /** Runs the task on the event thread, which alone may touch the widgets and their shared formats. */
    static <T> T onEdt(Callable<T> task) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) return task.call();
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try { result.set(task.call()); } catch (Exception e) { failure.set(e); }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    static void waitFor(BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; showing: " + showing());
            Thread.sleep(50);
        }
    }

    private static String showing() throws Exception {
        return onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            for (Window w : Window.getWindows()) {
                if (!w.isShowing() || !(w instanceof Container)) continue;
                JOptionPane p = find((Container) w, JOptionPane.class, x -> true);
                sb.append(w.getClass().getSimpleName()).append(p == null ? "" : " '" + p.getMessage() + "'").append("; ");
            }
            return sb.toString();
        });
    }

    /** Clicks later on the event thread, so a modal dialog that the click opens does not block the test. */
    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children) {
            if (type.isInstance(c) && test.test((T) c)) return (T) c;
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static AbstractButton button(Container root, String text) throws Exception {
        return onEdt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
    }

    /** The value the field holds, read as the program reads it. */
    static double value(NumericFTField field) throws Exception {
        return onEdt(field::getInputValue);
    }

    /** The menu item of the main window's menu bar with this text. */
    static AbstractButton menuItem(String text) throws Exception {
        return button(Main.mainFrame.getJMenuBar(), text);
    }

    /** Waits for a showing window of that type that passes the test. */
    @SuppressWarnings("unchecked")
    static <T extends Window> T window(Class<T> type, Predicate<T> test) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && test.test((T) w)) { found.set((T) w); return true; }
            }
            return false;
        }, 60);
        return found.get();
    }

    /** Waits for a showing dialog whose option pane message contains the text. */
    static JDialog dialog(String text) throws Exception {
        return window(JDialog.class, d -> find(d, JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text)) != null);
    }

    /** A widget of the main window that its class keeps private. */
    @SuppressWarnings("unchecked")
    static <T> T widget(String name) throws Exception {
        Field f = Main.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    /** Chooses the item as a user picks it from the combo box. */
    static void select(JComboBox<?> box, String item) throws Exception {
        onEdt(() -> { for (int i = 0; i < box.getItemCount(); i++) if (box.getItemAt(i).toString().equals(item)) box.setSelectedIndex(i); return null; });
    }

    /** Waits for the newest results window. */
    static ResultsFrame results() throws Exception {
        return window(ResultsFrame.class, f -> true);
    }

    /** Closes every results window, so each test starts with none. */
    static void closeResults() throws Exception {
        onEdt(() -> { for (Window w : Window.getWindows()) if (w instanceof ResultsFrame) w.dispose(); return null; });
    }

    /** Types the text into the field and leaves it, as focus moving on does; false if the field refuses it. */
    static boolean enter(NumericFTField field, String text) throws Exception {
        return onEdt(() -> {
            field.setText(text);
            if (!field.getInputVerifier().shouldYieldFocus(field)) return false;
            field.commitEdit();
            for (FocusListener l : field.getFocusListeners()) l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST, false, field));
            return true;
        });
    }

    /** Starts an optimization into a new destination folder. */
    static File startOptimization() throws Exception {
        File dir = Files.createTempDirectory(home.toPath(), "run").toFile();
        onEdt(() -> { Main.jTextFieldDestinationFolder.setText(dir.getAbsolutePath()); return null; });
        AbstractButton optimize = button(Main.mainFrame, "Optimize!");
        // A cancelled run gives the inputs back only once its thread has stopped.
        waitFor(optimize::isEnabled, 60);
        click(optimize);
        waitFor(() -> Main.worker != null && dir.list().length == 2, 60);
        return dir;
    }

    /** Runs an optimization into a new destination folder and waits until it ends. */
    static File optimize() throws Exception {
        File dir = startOptimization();
        waitFor(() -> Main.worker.isDone(), 120);
        return dir;
    }

    static String read(File dir, String prefix) throws Exception {
        for (File f : dir.listFiles()) if (f.getName().startsWith(prefix)) return new String(Files.readAllBytes(f.toPath()));
        throw new AssertionError(prefix + " missing in " + dir);
    }

    /** Picks the file in the chooser that an action opened, as a user approves it. */
    static void chooseFile(File f) throws Exception {
        JDialog d = window(JDialog.class, w -> find(w, JFileChooser.class, c -> true) != null);
        JFileChooser chooser = onEdt(() -> find(d, JFileChooser.class, c -> true));
        SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(f); chooser.approveSelection(); });
        waitFor(() -> !d.isShowing(), 10);
    }

    /** Answers the dialog showing this text with the button of that label. */
    static void answer(String text, String label) throws Exception {
        JDialog d = dialog(text);
        click(onEdt(() -> find(d, AbstractButton.class, b -> label.equals(b.getText().trim()))));
        waitFor(() -> !d.isShowing(), 10);
    }
}
