package support;

import gui.UserInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Polygon;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import main.PastureSim;
import sim.Simulation;
import sim.livestock.Animal;
import sim.livestock.LivestockGroup;
import sim.pasture.FieldBounds;
import sim.pasture.FieldGate;
import sim.pasture.FieldWater;

/**
 * Drives the program's own windows on the display: makes photos and simulations, runs code on
 * the event thread, answers file choosers and message boxes, and clicks view panels.
 */
public final class Fixture {

    private Fixture() {}

    /** A fresh folder for one test's files. */
    public static File dir() throws Exception {
        return Files.createTempDirectory("pasture").toFile();
    }

    /** A grass-green aerial photo of w by h pixels. */
    public static File photo(File dir, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                img.setRGB(x, y, 0x669933 + ((x * 7 + y * 3) % 16));
        File f = new File(dir, "photo.png");
        ImageIO.write(img, "png", f);
        return f;
    }

    /**
     * Keeps PastureSim's window list from emptying, so closing a simulation in a test does not
     * end the JVM.
     */
    public static LinkedList windows() throws Exception {
        Field f = PastureSim.class.getDeclaredField("windows");
        f.setAccessible(true);
        if (f.get(null) == null) {
            LinkedList keep = new LinkedList();
            keep.add("test keeps the JVM");
            f.set(null, keep);
        }
        return (LinkedList) f.get(null);
    }

    /** An empty window, as the program starts it. */
    public static UserInterface window() throws Exception {
        windows();
        final UserInterface ui = edt(new Callable<UserInterface>() {
            public UserInterface call() { return new UserInterface(); }
        });
        edt(new Runnable() { public void run() {} });
        windows().add(ui);
        return ui;
    }

    /** A window with a new 200 by 200 pixel, 10000 m² simulation (2 px a metre). */
    public static UserInterface simulation(File dir) throws Exception {
        return simulation(dir, 200, 200, 10000, 0);
    }

    public static UserInterface simulation(File dir, int w, int h, final int area, final int rate) throws Exception {
        final File png = photo(dir, w, h);
        final File psm = new File(dir, "north.psm");
        final UserInterface ui = window();
        edt(new Callable<Object>() {
            public Object call() throws Exception { ui.loadSimulation(psm, png, area, rate); return null; }
        });
        return ui;
    }

    /**
     * Gives the simulation a square field (20..100 px), an open gate in its east fence at
     * (100, 60), water outside it and a flock of sheep inside, then saves a history frame.
     */
    public static LivestockGroup north(final Simulation s, int sheep) throws Exception {
        final LivestockGroup flock = new LivestockGroup(s, "flock", Animal.SHEEP, Animal.STATE_ADULT, sheep);
        edt(new Runnable() {
            public void run() {
                s.addField(new FieldBounds(new Polygon(new int[] {20, 100, 100, 20}, new int[] {20, 20, 100, 100}, 4), s));
                FieldGate gate = s.getGateGeometry().findClosestGate(new Point2D.Double(100, 60));
                s.addGate(gate);
                gate.toggle();
                s.addWater(new FieldWater(new Polygon(new int[] {140, 170, 170, 140}, new int[] {50, 50, 80, 80}, 4), s));
                flock.createAnimals(new Point2D.Double(60, 60));
                s.addLivestock(flock);
            }
        });
        save(s);
        return flock;
    }

    /** Saves a history frame and waits for the save thread. */
    public static void save(Simulation s) throws Exception {
        s.save();
        while (s.saving()) Thread.sleep(20);
    }

    public static Simulation sim(UserInterface ui) throws Exception {
        return (Simulation) get(ui, "sim");
    }

    /** Reads a private field of the object, or of its superclasses. */
    public static Object get(Object o, String name) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    public static <T> T edt(final Callable<T> c) throws Exception {
        final AtomicReference<T> out = new AtomicReference<T>();
        final AtomicReference<Exception> err = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    out.set(c.call());
                } catch (Exception e) {
                    err.set(e);
                }
            }
        });
        if (err.get() != null) throw err.get();
        return out.get();
    }

    /** Runs r on the event thread without waiting, for calls that open a modal dialog. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Waits for a showing dialog that holds a component of the given type. */
    public static <T extends Component> T await(Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    T found = find(w, type, null);
                    if (found != null) return found;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window with a " + type.getSimpleName());
    }

    /** Waits for a showing dialog with the given title. */
    public static JDialog dialog(String title) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
                    return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Answers the next file chooser with f, or cancels it when f is null. */
    public static void choose(final File f) throws Exception {
        final JFileChooser fc = await(JFileChooser.class);
        edt(new Runnable() {
            public void run() {
                if (f == null) {
                    fc.cancelSelection();
                } else {
                    fc.setSelectedFile(f);
                    fc.approveSelection();
                }
            }
        });
    }

    /** Closes the next message box with the given answer and returns its message. */
    public static String answer(final int option) throws Exception {
        final JOptionPane pane = await(JOptionPane.class);
        final String msg = String.valueOf(pane.getMessage());
        edt(new Runnable() {
            public void run() { pane.setValue(Integer.valueOf(option)); }
        });
        return msg;
    }

    /** The first component of the type under c that matches the text, if any is given. */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null
                    || (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))))
                return type.cast(k);
            if (k instanceof Container) {
                T found = find((Container) k, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the button of the given icon class or text under c, on the event thread. */
    public static void press(Container c, final Object iconOrText) throws Exception {
        final AbstractButton b = button(c, iconOrText);
        edt(new Runnable() { public void run() { b.doClick(0); } });
    }

    /** Clicks the named button of the window's context panel; without waiting if it opens a modal dialog. */
    public static void press(UserInterface ui, String button, boolean wait) throws Exception {
        final AbstractButton b = (AbstractButton) get(get(ui, "context"), button);
        Runnable click = new Runnable() { public void run() { b.doClick(0); } };
        if (wait) edt(click); else later(click);
    }

    public static AbstractButton button(Container c, Object iconOrText) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton) {
                AbstractButton b = (AbstractButton) k;
                if (iconOrText.equals(b.getText())
                        || (b.getIcon() != null && b.getIcon().getClass() == iconOrText))
                    return b;
            }
            if (k instanceof Container) {
                AbstractButton found = button((Container) k, iconOrText);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Moves to (x, y) on the window's view panel and clicks there, count times in a row. */
    public static void click(UserInterface ui, final int x, final int y, final int count) throws Exception {
        final gui.view.ActionPanel view = (gui.view.ActionPanel) get(ui, "view");
        edt(new Runnable() {
            public void run() {
                long t = System.currentTimeMillis();
                view.mouseMoved(new MouseEvent(view, MouseEvent.MOUSE_MOVED, t, 0, x, y, 0, false));
                for (int i = 1; i <= count; i++)
                    view.mouseClicked(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, t, 0, x, y, i,
                            false, MouseEvent.BUTTON1));
            }
        });
    }

    /** Runs steps of the model on the calling thread, as the simulation loop does. */
    public static void step(Simulation s, int steps) throws Exception {
        java.lang.reflect.Method m = sim.SimulationState.class.getDeclaredMethod("simulationUpdate", long.class);
        m.setAccessible(true);
        m.invoke(s.state, Long.valueOf(steps - 1));
    }
}
