/*
 * Runs main.PastureSim in a separate JVM, with the test's classpath, a temporary folder as its
 * working directory, and its output captured in out.txt. Before each headless run, Fixture builds
 * and saves a simulation there. The three tests cover a max-speed run that writes data and history
 * files, a default-speed run whose echoed lines are counted, and a run with no file that must keep
 * going without printing usage.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.UserInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import sim.Simulation;
import support.Fixture;

/** Job 15: a saved simulation runs with no window and writes its data files. */
public class TextOnlyTest {

    /**
     * The command is the current JVM's java binary, then -cp, the classpath, the main class, and
     * the caller's arguments; for ("-nw") that makes 5 entries.
     */
    private static Process run(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = "main.PastureSim";
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Standard error is merged into standard output and written to out.txt in the working
        // folder, where the tests read it back.
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.txt")).start();
    }

    @Test
    public void maxSpeedRunWritesDataAndHistory() throws Exception {
        File dir = Fixture.dir();
        // A 200 by 200 photo covering 10000 m² is loaded at rate 1, and Fixture.north adds 5 sheep
        // and saves north.psm.
        UserInterface ui = Fixture.simulation(dir, 200, 200, 10000, 1);
        Simulation s = Fixture.sim(ui);
        Fixture.north(s, 5);
        // A bare file name, read from the folder the program starts in.
        Process p = run(dir, "-nw", "-max", "-data", "north.psm");
        File pdata = new File(dir, "pasture_data");
        long end = System.currentTimeMillis() + 120000;
        while (pdata.length() == 0 && System.currentTimeMillis() < end) Thread.sleep(500);
        Thread.sleep(2000);
        // Two seconds after data appears, the -max run must still be alive, so the test has to
        // kill it.
        assertTrue("still running", p.isAlive());
        p.destroy();
        p.waitFor(10, TimeUnit.SECONDS);
        assertTrue(pdata.length() > 0);
        List<String> animals = Files.readAllLines(new File(dir, "animal_data").toPath());
        assertTrue(animals.size() > 1440);
        // Day, seven behaviour shares, then mean energy and water scores in percent.
        String[] last = animals.get(animals.size() - 2).trim().split("\\s+");
        // The energy and water scores are therefore fields 8 and 9.
        assertEquals(10, last.length);
        int energy = Integer.parseInt(last[8]);
        int water = Integer.parseInt(last[9]);
        assertTrue(energy >= 0 && energy <= 100 && water >= 0 && water <= 100);
        assertTrue("energy and water not both 0", energy + water > 0);
        // Hourly frames are saved beside the file.
        assertTrue(new File(dir, "north_data/soil_data3.png").exists());
    }

    @Test
    public void defaultSpeedStepsOnceASecond() throws Exception {
        File dir = Fixture.dir();
        // A 100 by 100 photo covering 2500 m² is loaded at rate 0 and given 2 sheep; unlike the
        // first test, the file is passed as an absolute path.
        UserInterface ui = Fixture.simulation(dir, 100, 100, 2500, 0);
        Fixture.north(Fixture.sim(ui), 2);
        Process p = run(dir, "-nw", "-adata", new File(dir, "north.psm").getPath());
        Thread.sleep(6000);
        p.destroy();
        p.waitFor(10, TimeUnit.SECONDS);
        // Each step echoes its animal line.
        int lines = 0;
        for (String line : Files.readAllLines(new File(dir, "out.txt").toPath()))
            if (line.contains(" EN:")) lines++;
        // About six seconds at one step a second should echo roughly six lines, and the 2 to 8
        // bounds leave room for start-up time and timing jitter.
        assertTrue("lines " + lines, lines >= 2 && lines <= 8);
    }

    @Test
    public void noFileOpensTheEmptyWindow() throws Exception {
        File dir = Fixture.dir();
        Process p = run(dir, "-nw");
        // waitFor returns false when the process is still running after 4 s, which shows that -nw
        // with no file does not exit.
        assertFalse("still running", p.waitFor(4, TimeUnit.SECONDS));
        p.destroy();
        // The output must not contain a usage message.
        assertFalse(new String(Files.readAllBytes(new File(dir, "out.txt").toPath())).contains("Usage"));
    }
}
