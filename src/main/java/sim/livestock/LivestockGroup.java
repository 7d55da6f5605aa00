/*
 * Manages one herd of animals held as this list: it creates or places them, passes field changes
 * on to each animal, steps every animal once per tick and records how the sheep among them decided
 * and how fed and watered they are. Animals that die are queued by notifyDead and moved to the
 * deceased list by removeDead only after the tick's loop. An inner memory keeps up to five of the
 * best-valued points the herd has reported, with their average, and divides those values down once
 * a day. The simulation link and the counters are transient, so after deserialising, initialise
 * must run before animate or any average is used.
 */
package sim.livestock;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import main.PastureSim;

import sim.Simulation;
import sim.pasture.FieldBounds;
import sim.pasture.PastureState;

import utils.GraphData;

public class LivestockGroup extends LinkedList implements Serializable {

    /**
     * Divisor applied to every memory value by dampen, so a value of 11 becomes 10 after one day.
     */
    private static final float MEM_DAMPEN_FACTOR = 1.1f;
    private transient sim.Simulation sim;
    /**
     * n caches size() and is refreshed only by initialise and removeDead. Every average below
     * divides by it, so animate skips a group with n = 0.
     */
    private transient int n;
    /**
     * Holds animals reported by notifyDead until removeDead takes them out; it is transient and so
     * is recreated by initialise.
     */
    private transient LinkedList toDie;
    private transient int listBeingModified;
    private String name;
    private int type;
    private int state;
    private LinkedList deceased;
    public HerdMemory memory;

    /**
     * Here n is the number of animals createAnimals will build, not the list size, which stays
     * zero until animals are added. sim is set before memory is created because the HerdMemory
     * constructor reads sim.METER.
     */
    public LivestockGroup(sim.Simulation sim, String name, int type, int state, int n) {
        this.sim = sim;
        this.name = name;
        this.type = type;
        this.state = state;
        this.n = n;
        deceased = new LinkedList();
        toDie = new LinkedList();
        memory = new HerdMemory();
    }

    /**
     * Restores the transient state after construction or deserialisation: n is recomputed from the
     * list, toDie is emptied, and both living and deceased animals are linked back to the
     * simulation and this group. This overload also hands each animal the herds grid.
     */
    public void initialise(sim.Simulation sim, Animal[][] herds, PastureState pastureState) {
        this.sim = sim;
        this.n = size();
        toDie = new LinkedList();
        Iterator iter = iterator();
        Animal a;
        while (iter.hasNext()) {
            a = (Animal) iter.next();
            a.initialise(sim, herds, pastureState, this);
        }
        iter = deceased.iterator();
        while (iter.hasNext()) {
            a = (Animal) iter.next();
            a.initialise(sim, herds, pastureState, this);
        }
    }

    /**
     * Same as the other initialise, for animals that need no herds grid.
     */
    public void initialise(sim.Simulation sim, PastureState pastureState) {
        this.sim = sim;
        this.n = size();
        toDie = new LinkedList();
        Iterator iter = iterator();
        Animal a;
        while (iter.hasNext()) {
            a = (Animal) iter.next();
            a.initialise(sim, pastureState, this);
        }
        iter = deceased.iterator();
        while (iter.hasNext()) {
            a = (Animal) iter.next();
            a.initialise(sim, pastureState, this);
        }
    }

    /**
     * The count comes from n, which before initialise still holds the constructor argument.
     */
    public void createAnimals(Point2D.Double loc) {
        // Any other type adds nothing. Calls append, so a second call doubles the group, all at
        // one spot.
        switch (type) {
            case Animal.COW:
                for (int i = 0; i < n; i++) {
                    add(new Cow(sim, loc.x, loc.y, this));
                }
                break;
            case Animal.SHEEP:
                for (int i = 0; i < n; i++) {
                    add(new Sheep(sim, loc.x, loc.y, this));
                }
                break;
            case Animal.HORSE:
                for (int i = 0; i < n; i++) {
                    add(new Horse(sim, loc.x, loc.y, this));
                }
                break;
        }
    }

    public void notifyNewField(FieldBounds bounds) {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            ((Animal) iter.next()).notifyNewField(bounds);
        }
    }

    public void notifyFieldRemoval(FieldBounds bounds) {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            ((Animal) iter.next()).notifyFieldRemoval(bounds);
        }
    }

    /**
     * Each animal first clears its old grid cell and then takes the cell at point. Because every
     * animal goes to the same point, that cell ends up holding the last animal in the list.
     */
    public void placeAnimals(Point2D.Double point) {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            Animal a = (Animal) iter.next();
            a.removePos();
            a.place(point);
            sim.getPos()[(int) point.x][(int) point.y] = a;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Cached count; it matches size() only after initialise or removeDead has run.
     */
    public int getSize() {
        return n;
    }

    public void animate() {
        // A group whose animals have all died has nothing to average.
        if (n == 0) {
            return;
        }
        // Dampens the memory once per simulated day, at the tick where dayMinute is 480.
        if (sim.dayMinute() == 480) {
            memory.dampen();
        }
        int countD = 0;
        int countL = 0;
        int countM = 0;
        int countN = 0;
        int countH = 0;
        int countF = 0;
        int countE = 0;
        Animal an;
        double energyScore;
        double hydrationScore;
        double sumEnergy = 0d;
        double sumHydration = 0d;
        Iterator iter = iterator();
        while (iter.hasNext()) {
            an = (Animal) iter.next();
            an.animate();
            // Only sheep are counted, but each count is divided by n, which includes every animal.
            // In a mixed group the seven shares can therefore sum to less than 1.
            if (an instanceof Sheep) {
                switch (((Sheep) an).getDesicion()) {
                    case Animal.DO_NOTHING:
                        countN++;
                        break;
                    case Animal.EAT:
                        countE++;
                        break;
                    case Animal.FORAGE:
                        countF++;
                        break;
                    case Animal.DRINK:
                        countD++;
                        break;
                    case Animal.HERD:
                        countH++;
                        break;
                    case Animal.MEMORY:
                        countM++;
                        break;
                    case Animal.LMEMORY:
                        countL++;
                        break;
                }
                // Score is how far above the good level the animal is, in units of a day's need,
                // clamped to [0,1]. For example, an energy of goodFoodLevel plus half of
                // SHEEP_DAILY_FOOD scores 0.5.
                energyScore = (an.energy() - Sheep.goodFoodLevel) / Sheep.SHEEP_DAILY_FOOD;
                hydrationScore = (an.hydration() - Sheep.goodWaterLevel) / Sheep.SHEEP_DAILY_WATER;
                sumEnergy += (energyScore > 1d) ? 1d : ((energyScore < 0d) ? 0d : energyScore);
                sumHydration += (hydrationScore > 1d) ? 1d : ((hydrationScore < 0d) ? 0d : hydrationScore);
            }
        }
        // Slots 0 to 6 hold the share of each decision (eat, forage, drink, herd, memory, lmemory,
        // nothing), slot 7 the energy loss and slot 8 the hydration loss.
        if (sim.animalGraphData == null) {
            sim.animalGraphData = new utils.GraphData[9];
            for (int i = 0; i < 9; i++) {
                sim.animalGraphData[i] = new utils.GraphData();
            }
        }
        sim.animalGraphData[0].updateMin(sim.minute(), (double) countE / (double) n);
        sim.animalGraphData[1].updateMin(sim.minute(), (double) countF / (double) n);
        sim.animalGraphData[2].updateMin(sim.minute(), (double) countD / (double) n);
        sim.animalGraphData[3].updateMin(sim.minute(), (double) countH / (double) n);
        sim.animalGraphData[4].updateMin(sim.minute(), (double) countM / (double) n);
        sim.animalGraphData[5].updateMin(sim.minute(), (double) countL / (double) n);
        sim.animalGraphData[6].updateMin(sim.minute(), (double) countN / (double) n);
        // Loss is one minus the mean clamped score. If every sheep scores 0.5, the loss is 0.5.
        double energyLoss = 1d - sumEnergy / n;
        double hydrationLoss = 1d - sumHydration / n;
        sim.animalGraphData[7].updateMin(sim.minute(), (energyLoss < 0d) ? 0d : energyLoss);
        sim.animalGraphData[8].updateMin(sim.minute(), (hydrationLoss < 0d) ? 0d : hydrationLoss);
        if (PastureSim.printAnimalData) {
            PastureSim.writeAnimal("" + str(countE * 100 / n) + str(countD * 100 / n) + str(countM * 100 / n) + str(countL * 100 / n) + str(countH * 100 / n) + str(countF * 100 / n) + str(countN * 100 / n)
                    + str((int) (sumEnergy * 100d / n)) + str((int) (sumHydration * 100d / n)) + "\n", sim.minute());
            System.out.println("" + sim.minute() + " E:" + str(countE * 100 / n) + " D:" + str(countD * 100 / n) + " M:" + str(countM * 100 / n) + " L:" + str(countL * 100 / n) + " H:" + str(countH * 100 / n) + " F:" + str(countF * 100 / n) + " N:" + str(countN * 100 / n) + " EN:" + str((int) (sumEnergy * 100d / n)) + " WA:" + str((int) (sumHydration * 100d / n)));
        }
        // Deaths are applied only after the loop above has finished, since removing from this list
        // while its iterator walks it would break the iteration.
        if (toDie.size() > 0) {
            removeDead();
        }
    }

    /**
     * Pads a number to a fixed-width column: 5 gives "5" plus three spaces, 42 gives "42" plus
     * two, and 100 or more gives one trailing space.
     */
    public String str(int i) {
        if (i < 10) {
            return "" + i + "   ";
        }
        if (i < 100) {
            return "" + i + "  ";
        }
        return "" + i + " ";
    }

    public int getState() {
        return state;
    }

    /**
     * Mean position of the living animals. With n = 0 both coordinates come out as NaN.
     */
    public Point2D.Double calculateHerdCentre() {
        Animal a;
        double x = 0d;
        double y = 0d;
        Iterator iter = iterator();
        while (iter.hasNext()) {
            a = (Animal) iter.next();
            x += a.x;
            y += a.y;
        }
        return new Point2D.Double(x / (double) n, y / (double) n);
    }

    public void notifyDead(Animal animal) {
        toDie.add(animal);
    }

    /**
     * Moves each queued animal from this list to deceased, clears its grid cell, then refreshes n.
     * It locks the group, as the draw methods do, so drawing never walks the list while it
     * changes.
     */
    public synchronized void removeDead() {
        Animal animal;
        Iterator iter = toDie.iterator();
        while (iter.hasNext()) {
            animal = (Animal) iter.next();
            remove(animal);
            animal.removePos();
            deceased.add(animal);
        }
        toDie = new LinkedList();
        n = size();
    }

    public synchronized void drawDead(Graphics g) {
        Iterator iter = deceased.iterator();
        while (iter.hasNext()) {
            ((Animal) iter.next()).drawDead(g);
        }
    }

    public synchronized void draw(Graphics g) {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            Animal a = (Animal) iter.next();
            a.draw(g);
        }
    }

    public synchronized void drawHunger(Graphics g) {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            ((Animal) iter.next()).drawHunger(g);
        }
    }

    public synchronized void drawThirst(Graphics g) {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            ((Animal) iter.next()).drawThirst(g);
        }
    }

    /**
     * Draws a magenta disc four meters wide at the memory's average point, which stays at (-1,-1)
     * until something is reported.
     */
    public void drawMemory(Graphics g) {
        Point2D.Double point = memory.pos();
        g.setColor(Color.MAGENTA);
        sim.fillScaledOval(g, (int) point.x, (int) point.y, (int)  sim.METER * 4, (int)  sim.METER * 4);
    }

    public sim.Simulation getSim() {
        return sim;
    }

    /**
     * Remembers good spots as up to five points sorted by descending value, plus their average
     * position and value.
     */
    class HerdMemory implements Serializable{

        class MemPoint implements Serializable{

            public Point2D.Double pos;
            public float val;

            public MemPoint(Point2D.Double p, float val) {
                this.val = val;
                pos = p;
            }

            /**
             * Stored as x, y and value; readObject must read them back in the same order.
             */
            private void writeObject(java.io.ObjectOutputStream out) throws IOException {
                out.writeDouble(pos.x);
                out.writeDouble(pos.y);
                out.writeFloat(val);
            }

            private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
                pos = new Point2D.Double(in.readDouble(), in.readDouble());
                val = in.readFloat();
            }
        }
        private static final int MEMORY_POINTS = 5;
        public static final int MEMORY_RADIUS = 50;
        private LinkedList points = new LinkedList();
        /**
         * (-1,-1) marks an empty memory; notifyValue tests only the x coordinate.
         */
        private Point2D.Double avgPos = new Point2D.Double(-1, -1);
        private float avgVal = 0;
        /**
         * Copied from the simulation at construction and written to the stream, so radius checks
         * work without sim after deserialising.
         */
        private double METER;

        public HerdMemory() {
            METER = sim.METER;
        }

        public float value() {
            return avgVal;
        }

        public Point2D.Double pos() {
            return avgPos;
        }

        // Keeps the best points sorted by descending value and averages them
        public void notifyValue(Point2D.Double p, float val) {
            // The first report seeds the memory with a single point.
            if (avgPos.x == -1) {
                avgPos = new Point2D.Double(p.x, p.y);
                points.add(new MemPoint(new Point2D.Double(p.x, p.y), val));
                avgVal = val;
                return;
            }
            // A full memory ignores values no better than its worst point.
            if (val <= ((MemPoint) points.getLast()).val && points.size() >= MEMORY_POINTS) {
                return;
            }
            // A point more than MEMORY_RADIUS meters from the average replaces the whole memory
            // only if it beats the best point. Otherwise it is dropped.
            if (p.distance(avgPos) > MEMORY_RADIUS * METER) {
                if (val > ((MemPoint) points.getFirst()).val) {
                    points = new LinkedList();
                    avgPos = new Point2D.Double(p.x, p.y);
                    points.add(new MemPoint(new Point2D.Double(p.x, p.y), val));
                    avgVal = val;
                }
                return;
            }
            // Sums start with the new point and add every stored point. The new point is inserted
            // before the first point it beats, and iter.next() then skips the point it was placed
            // before.
            double currentX = p.x;
            double currentY = p.y;
            float currentVal = val;
            int n = 0;
            MemPoint current = null;
            ListIterator iter = points.listIterator();
            while (iter.hasNext()) {
                current = (MemPoint) iter.next();
                currentX += current.pos.x;
                currentY += current.pos.y;
                currentVal += current.val;
                if (n == 0 && val > current.val) {
                    iter.previous();
                    iter.add(new MemPoint(new Point2D.Double(p.x, p.y), val));
                    n = 1;
                    iter.next();
                }
            }
            // Nothing was beaten, so the point goes last. This can only happen when the list held
            // fewer than five points, because a full list either returned above or had its last
            // point beaten.
            if (n == 0) {
                points.add(new MemPoint(new Point2D.Double(p.x, p.y), val));
            }
            // current is the last stored point, so its share is taken out of the sums before it is
            // dropped. For example, values [9,7,5,3,2] plus 6 give [9,7,6,5,3,2]; 2 is dropped,
            // and avgVal becomes (32 - 2) / 5 = 6.
            if (points.size() > 5) {
                currentX -= current.pos.x;
                currentY -= current.pos.y;
                currentVal -= current.val;
                points.removeLast();
            }
            avgVal = currentVal / (float) points.size();
            avgPos.x = currentX / (double) points.size();
            avgPos.y = currentY / (double) points.size();
        }

        /**
         * avgVal is not recomputed here; it keeps its old value until the next notifyValue.
         */
        public void dampen() {
            Iterator iter = points.iterator();
            while (iter.hasNext()) {
                ((MemPoint) iter.next()).val /= MEM_DAMPEN_FACTOR;
            }
        }

        private void writeObject(java.io.ObjectOutputStream out) throws IOException {
            out.writeObject(points);
            out.writeDouble(avgPos.x);
            out.writeDouble(avgPos.y);
            out.writeFloat(avgVal);
            out.writeDouble(METER);
        }

        private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
            points = (LinkedList) in.readObject();
            avgPos = new Point2D.Double(in.readDouble(), in.readDouble());
            avgVal = in.readFloat();
            METER = in.readDouble();
        }
    }

    /**
     * Writes the herd's own fields. The animals themselves go through LinkedList's serialisation,
     * while sim, n and toDie are transient and are rebuilt by initialise.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.writeObject(name);
	out.writeInt(type);
	out.writeInt(state);
        out.writeObject(deceased);
        out.writeObject(memory);
    }

    /**
     * Reads fields in exactly the order writeObject wrote them.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        name = (String) in.readObject();
	type = in.readInt();
	state = in.readInt();
        deceased = (LinkedList) in.readObject();
        memory = (HerdMemory) in.readObject();
    }
}
