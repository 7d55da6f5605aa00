package sim.pasture;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

import main.PastureSim;

import sim.Simulation;
import sim.model.GrassModel;

import utils.GraphData;

/**
 * <p/>
 * PUBLIC STATE OF A PASTURE, EXPOSES METHODS FOR HOW SIMULATION CAN QUERY THE PASTURE
 * <p/>
 * ENCAPSULATES NITROGEN, SOIL WATER CONTENT, AVAILABLE WATER, VISITS, LEAF AREA INDEX AND DRY MATTER
 * <p/>
 * ALL VALUES ARE PACKED INTO THE CHANNELS OF TWO BUFFERED IMAGES (SOIL AND PLANT DATA)
 */
public class PastureState implements Cloneable, Serializable {
    //--------------------------------------------------------
    // Constants
    //--------------------------------------------------------

    public static final int VISIT_STAND = 0;
    public static final int VISIT_WALK = 1;
    public static final int VISIT_GRAZE = 2;

    /**
     * A plant colour is taken to have red at this fraction of green; estimateSWC treats pixels
     * that stray from it as non-plant.
     */
    private static final float PROPORTION_RED = 0.45f;
    private static final float PROPORTION_BLUE = 0.5f;

    /**
     * Minimum gap in milliseconds between two rebuilds of any display image.
     */
    private static final int FILTER_INTERVAL = 5000;

    // 0XFF00 0000 ALPHA BITS
    private static final int OPAQUE = 0XFF000000;
    /**
     * Also used as a pixel value: opaque black.
     */
    private static final int ALPHA_MASK = 0XFF000000;

    private static final int RED_MASK = 0XFF0000;
    private static final int GREEN_MASK = 0XFF00;
    private static final int BLUE_MASK = 0XFF;

    //--------------------------------------------------------
    // Nitrogen Index
    // 0X0000000F of the soil image
    private static final int MASK_NI = 0X0000000F;

    //--------------------------------------------------------
    // Soil Water Content
    // 0X000000F0
    private static final int MASK_SWC = 0X000000F0;

    //--------------------------------------------------------
    // Available Water
    // 0X0000FF00
    private static final int MASK_AW = 0X0000FF00;

    //--------------------------------------------------------
    // # of visits to this cell
    // 0X00FF0000
    private static final int MASK_VI = 0X00FF0000;

    //--------------------------------------------------------
    // Leaf Area Index
    // 0X00FFF000 of the plant image
    private static final int MASK_LAI = 0X00FFF000;

    //--------------------------------------------------------
    // Dry Matter
    // 0X00000FFF
    private static final int MASK_DM = 0X00000FFF;

    //--------------------------------------------------------
    // Variables
    //--------------------------------------------------------

    // Simulation object to set data in response to changes
    private transient Simulation sim;

    // Filter results
    private transient Image nitrogenImage;
    private transient Image capacityImage;
    private transient Image waterImage;
    private transient Image heightImage;
    private transient Image leafImage;
    private transient Image visitImage;

    // Soil rasters
    private transient BufferedImage soilData;
    /**
     * soilData packs nitrogen index in bits 0-3, soil water content in bits 4-7, available water
     * in bits 8-15 and visit count in bits 16-23; plantData packs leaf area index in bits 12-23
     * and dry matter in bits 0-11. Every reader and writer below must use these same masks and
     * shifts.
     */
    private transient BufferedImage plantData;

    // Stop multiple filters at once
    private transient long lastFilter;

    // accumulators for graphing / Stats
    private long LAIstats;
    private long DMstats;
    private long AWstats;
    /**
     * Counts, not sums: one per regenerated cell whose leaf area index is zero.
     */
    private long OVRstats;

    // Location of files to be (de)serialised
    private File soilImageFile;
    /**
     * Set in writeObject and read back by loadImage after deserialisation.
     */
    private File plantImageFile;

    private int width;
    private int height;

    // number of growth regens so far
    private int regenCount;

    // side length of the block of cells regrown in one regen step
    private int growthCellSize;

    // the class that can take our image data and simulate grassland
    private GrassModel grass;

    // EnvData

    // Allow manual setting of env data
    public double getRainfall() {
        return grass.getRainfall();
    }

    public double getTemperature() {
        return grass.getTemperature();
    }

    public double getRadiation() {
        return grass.getRadiation();
    }

    public double getTranspiration() {
        return grass.getTranspiration();
    }

    public void setRainfall(double value) {
        grass.setRainfall(value);
    }

    public void setTemperature(double value) {
        grass.setTemperature(value);
    }

    public void setRadiation(double value) {
        grass.setRadiation(value);
    }

    public void setTranspiration(double value) {
        grass.setTranspiration(value);
    }

    //--------------------------------------------------------
    // Constructors
    //--------------------------------------------------------

    public PastureState(Simulation s, File imagefile) {
        sim = s;

        // Calibrates from a source picture: each pixel's colour is turned into packed soil values,
        // then the display images are built.
        BufferedImage image = s.loadImage(imagefile, 1);

        // fill out some constants
        width = image.getWidth(null);
        height = image.getHeight(null);
        // growthCellSize below is the side of a square block so that one day of steps covers the
        // area; if 86400 / TIME_FACTOR were 1440, a 600 by 600 image gives (int) sqrt(250) = 15,
        // plus 2 = 17.
        regenCount = 0;

        // square root of area / day
        growthCellSize = (int) Math.sqrt((double) width * height / (86400.0 / Simulation.TIME_FACTOR)) + 2;

        // calibrate model with image data
        grass = new GrassModel(s);

        GraphicsConfiguration gc = GraphicsEnvironment.
                getLocalGraphicsEnvironment().getDefaultScreenDevice().
                getDefaultConfiguration();

        // Opaque images: the alpha bits of every stored pixel are ignored, and getRGB returns them
        // set, which is why all reads go through masks.
        soilData = gc.createCompatibleImage(width, height, Transparency.OPAQUE);
        // No pixels of plantData are written here, so every leaf area index and dry matter field
        // starts at zero.
        plantData = gc.createCompatibleImage(width, height, Transparency.OPAQUE);
        int N, S;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int rgb = image.getRGB(x, y);

                // For a pixel of (102, 153, 51), brightness is 306 / 765 = 0.4, so N = (int) (16 *
                // 0.6) = 9 and S is also 9.
                N = estimateNI(rgb);
                S = estimateSWC(rgb);

                // Available water and visit bits start at zero; only soil water content and
                // nitrogen index are estimated from the image.
                soilData.setRGB(x, y,
                        ((S << 4) & 0xF0) |             // s at 0XF0
                                ((N & MASK_NI)));                // n at 0X0F
            }

            // update loading percentage
            System.out.print("\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b" +
                    "CALIBRATING GRASS: " + (int) ((x * 100 / width) + 0.5) + "% COMPLETE");
        }

        // The backspaces step the console cursor back over the previous progress text so the
        // percentage updates in place.
        System.out.print("\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b" +
                "CALIBRATING GRASS: 100% COMPLETE");
        System.out.println("\nCALIBRATING GRASS DONE");

        doFilter();
    }

    /**
     * grass must be initialised before the images are loaded, since loadImage ends by filtering
     * the loaded rasters for display.
     */
    public void initialise(Simulation base) {
        // initialise the grass data as we are no long calibrating to an image
        grass.initialise(base);

        loadImage(base);
    }

    //--------------------------------------
    // Methods for adding features to the field
    //--------------------------------------


    public void newBounds(FieldBounds bounds) {
        // Only cells the boundary line passes through are touched; their soil water content is
        // cleared so the line holds no water.
        Rectangle bRect = bounds.getBounds();

        // snap boundaries within available bounds (we need a surrounding field 1 cell wide)
        bRect.x = bRect.x < 1 ? 1 : bRect.x;
        bRect.y = bRect.y < 1 ? 1 : bRect.y;

        // Clamped so the loop's extra ring of one cell stays inside the image: the highest index
        // reached is x + width, which is at most width - 1.
        bRect.width = (bRect.x + bRect.width) >= width ? width - bRect.x - 1 : bRect.width;
        bRect.height = (bRect.y + bRect.height) >= height ? height - bRect.y - 1 : bRect.height;

        // Rectangles narrower or shorter than 3 cells after clamping are ignored.
        if (bRect.width < 3 || bRect.height < 3) {
            return;
        }

        // The loop covers one extra cell on every side, so cells the shape only grazes at its edge
        // are tested too.
        for (int x = bRect.x - 1; x < bRect.x + bRect.width + 1; x++) {
            for (int y = bRect.y - 1; y < bRect.y + bRect.height + 1; y++) {
                //this does it for each corner
                boolean isNW = bounds.contains(x - 0.5, y - 0.5);
                // Each cell is tested at its four corners, half a cell from its centre, so a cell
                // is mixed when the outline crosses it.
                boolean isSW = bounds.contains(x - 0.5, y + 0.5);
                boolean isNE = bounds.contains(x + 0.5, y - 0.5);
                boolean isSE = bounds.contains(x + 0.5, y + 0.5);

                if ((isNW && isSW && isNE && isSE)
                        || !(isNW || isSW || isNE || isSE)) {
                    // if they're all in or all out then we dont need to process the cell
                    continue;
                }

                // set soil water content to zero on the boundary line
                int bound = soilData.getRGB(x, y);
                // Clearing only the soil water bits keeps nitrogen, available water and visit
                // count.
                int piped = bound & ~MASK_SWC;
                soilData.setRGB(x, y, piped);
            }
        }
    }

    public void newWater(FieldWater water) {
        Rectangle bRect = water.getBounds();

        // snap boundaries within available bounds (we need a surrounding field 1 cell wide)
        bRect.x = bRect.x < 1 ? 1 : bRect.x;
        bRect.y = bRect.y < 1 ? 1 : bRect.y;
        bRect.width = (bRect.x + bRect.width) >= width ? width - bRect.x - 1 : bRect.width;
        bRect.height = (bRect.y + bRect.height) >= height ? height - bRect.y - 1 : bRect.height;

        if (bRect.width < 3 || bRect.height < 3) {
            return;
        }

        for (int x = bRect.x - 1; x < bRect.x + bRect.width + 1; x++) {
            for (int y = bRect.y - 1; y < bRect.y + bRect.height + 1; y++) {
                //this does it for each corner
                boolean isNW = water.contains(x - 0.5, y - 0.5);
                boolean isSW = water.contains(x - 0.5, y + 0.5);
                boolean isNE = water.contains(x + 0.5, y - 0.5);
                boolean isSE = water.contains(x + 0.5, y + 0.5);

                // Unlike bounds, a water shape clears every cell it touches at any corner,
                // including cells wholly inside it.
                if (!(isNW || isSW || isNE || isSE)) {
                    // if they're all out then we dont need to process the cell
                    continue;
                }
                // set soil water content to zero where the water covers the cell

                int bound = soilData.getRGB(x, y);
                int piped = bound & ~MASK_SWC;
                soilData.setRGB(x, y, piped);
            }
        }
    }

    public void boundsRemoved(FieldBounds bounds) {
        Rectangle bRect = bounds.getBounds();

        // snap boundaries within available bounds (we need a surrounding field 1 cell wide)
        bRect.x = bRect.x < 1 ? 1 : bRect.x;
        bRect.y = bRect.y < 1 ? 1 : bRect.y;
        bRect.width = (bRect.x + bRect.width) >= width ? width - bRect.x - 1 : bRect.width;
        bRect.height = (bRect.y + bRect.height) >= height ? height - bRect.y - 1 : bRect.height;

        if (bRect.width < 3 || bRect.height < 3) {
            return;
        }


        for (int x = bRect.x - 1; x < bRect.x + bRect.width + 1; x++) {
            for (int y = bRect.y - 1; y < bRect.y + bRect.height + 1; y++) {
                //this does it for each corner
                boolean isNW = bounds.contains(x - 0.5, y - 0.5);
                boolean isSW = bounds.contains(x - 0.5, y + 0.5);
                boolean isNE = bounds.contains(x + 0.5, y - 0.5);
                boolean isSE = bounds.contains(x + 0.5, y + 0.5);

                if ((isNW && isSW && isNE && isSE)
                        || !(isNW || isSW || isNE || isSE)) {
                    // if they're all in or all out then we dont need to process the cell
                    continue;
                }
                // else we need to put the water back that the bounds removed (estimated
                // by the nitrogen levels in the N)

                int bound = soilData.getRGB(x, y);
                // The soil water bits were cleared when the bounds were added, so ORing in the
                // shifted nitrogen index sets soil water content equal to it; nitrogen 9 gives
                // soil water content 9.
                int swc = (bound & MASK_NI) << 4 & MASK_SWC;
                soilData.setRGB(x, y, bound | swc);
            }
        }
    }

    public void waterRemoved(FieldWater water) {
        Rectangle bRect = water.getBounds();

        // snap boundaries within available bounds (we need a surrounding field 1 cell wide)
        bRect.x = bRect.x < 1 ? 1 : bRect.x;
        bRect.y = bRect.y < 1 ? 1 : bRect.y;
        bRect.width = (bRect.x + bRect.width) >= width ? width - bRect.x - 1 : bRect.width;
        bRect.height = (bRect.y + bRect.height) >= height ? height - bRect.y - 1 : bRect.height;

        if (bRect.width < 3 || bRect.height < 3) {
            return;
        }

        for (int x = bRect.x - 1; x < bRect.x + bRect.width + 1; x++) {
            for (int y = bRect.y - 1; y < bRect.y + bRect.height + 1; y++) {
                //this does it for each corner
                boolean isNW = water.contains(x - 0.5, y - 0.5);
                boolean isSW = water.contains(x - 0.5, y + 0.5);
                boolean isNE = water.contains(x + 0.5, y - 0.5);
                boolean isSE = water.contains(x + 0.5, y + 0.5);

                if (!(isNW || isSW || isNE || isSE)) {
                    // if they're all out then we dont need to process the cell
                    continue;
                }

                // else we need to put the water back that the water removed (estimated
                // by the nitrogen levels in the N)
                int bound = soilData.getRGB(x, y);
                // Same restore as for bounds, applied to every cell the water shape touched.
                int swc = (bound & MASK_NI) << 4 & MASK_SWC;
                soilData.setRGB(x, y, bound | swc);
            }
        }
    }

    //--------------------------------------------------------
    // Methods for initialising calibrating GrassModel from image data
    //--------------------------------------------------------

    public void loadImage(Simulation base) {
        System.out.print("LOADING IMAGES...\n" +
                "\t" + soilImageFile + "\n" +
                "\t" + plantImageFile);

        // store the link to the simulation object for rerun
        sim = base;

        try {
            // Load failure is printed but not rethrown; doFilter still runs on whatever rasters
            // are held.
            this.soilData = base.loadImage(soilImageFile, 1);
            this.plantData = base.loadImage(plantImageFile, 2);
            System.out.println("\n ...LOAD SUCCESSFUL");
        } catch (Exception ex) {
            System.out.println("\n ...LOAD FAILED");
            ex.printStackTrace();
        }

        //filter the images for display
        doFilter();
    }

    public void doFilter() {
        // Resetting lastFilter before each call defeats the shared throttle, so all six display
        // images are rebuilt together.
        lastFilter = 0;
        filterN();
        lastFilter = 0;
        filterC();
        lastFilter = 0;
        filterW();
        lastFilter = 0;
        filterH();
        lastFilter = 0;
        filterA();
        lastFilter = 0;
        filterV();
    }

    public void filterN() {
        // lastFilter is one timestamp shared by all six filters, so after one filter runs, any
        // other filter called within FILTER_INTERVAL ms does nothing.
        if ((System.currentTimeMillis() - lastFilter) > FILTER_INTERVAL) {
            ImageFilter nitrogenFilter = new NitrogenFilter(this);
            nitrogenImage = Toolkit.getDefaultToolkit().createImage(
                    new FilteredImageSource(soilData.getSource(), nitrogenFilter));
            lastFilter = System.currentTimeMillis();
        }
    }

    public void filterC() {
        if ((System.currentTimeMillis() - lastFilter) > FILTER_INTERVAL) {
            ImageFilter capacityFilter = new CapacityFilter(this);
            capacityImage = Toolkit.getDefaultToolkit().createImage(
                    new FilteredImageSource(soilData.getSource(), capacityFilter));
            lastFilter = System.currentTimeMillis();
        }
    }

    public void filterW() {
        if ((System.currentTimeMillis() - lastFilter) > FILTER_INTERVAL) {
            ImageFilter waterFilter = new WaterFilter(this);
            waterImage = Toolkit.getDefaultToolkit().createImage(
                    new FilteredImageSource(soilData.getSource(), waterFilter));
            lastFilter = System.currentTimeMillis();
        }
    }

    public void filterH() {
        if ((System.currentTimeMillis() - lastFilter) > FILTER_INTERVAL) {
            ImageFilter heightFilter = new HeightFilter(this);
            heightImage = Toolkit.getDefaultToolkit().createImage(
                    new FilteredImageSource(plantData.getSource(), heightFilter));
            lastFilter = System.currentTimeMillis();
        }
    }

    public void filterA() {
        if ((System.currentTimeMillis() - lastFilter) > FILTER_INTERVAL) {
            ImageFilter leafFilter = new LeafFilter(this);
            leafImage = Toolkit.getDefaultToolkit().createImage(
                    new FilteredImageSource(plantData.getSource(), leafFilter));
            lastFilter = System.currentTimeMillis();
        }
    }

    public void filterV() {
        if ((System.currentTimeMillis() - lastFilter) > FILTER_INTERVAL) {
            ImageFilter visitFilter = new VisitFilter(this);
            visitImage = Toolkit.getDefaultToolkit().createImage(
                    new FilteredImageSource(soilData.getSource(), visitFilter));
            lastFilter = System.currentTimeMillis();
        }
    }


    /**
     * Estimate Nitrogen Index from RGB colours
     *
     * @param rgb combines three bytes
     * @return int between 0 and 16
     */
    private static int estimateNI(int rgb) {
        int R = (rgb & RED_MASK) >> 16;
        int G = (rgb & GREEN_MASK) >> 8;
        int B = rgb & BLUE_MASK;

        // overall brightness between 0 and 1
        float overall = ((float) R + G + B) / (255 * 3);

        // Darker pixels give more nitrogen, up to 15, the most the 4-bit field holds; brightness
        // 0.4 gives (int) (16 * 0.6) = 9.
        int nutrition = Math.min((int) ((1 << 4) * (1 - overall)), (1 << 4) - 1);

        // sanity check
        if (nutrition < 0 || nutrition > (1 << 4)) {
            System.out.println("nutrition overflow! (" + nutrition + ")");
        }

        return nutrition;
    }

    //--------------------------------------------------------
    // Helper Classes
    //--------------------------------------------------------

    /**
     * Set nutrition in the green channel, decrease the red channel.
     */
    static class NutritionFilter extends RGBImageFilter {

        private final PastureState pasture;

        NutritionFilter(PastureState pastureState) {
            pasture = pastureState;
        }

        public int filterRGB(int x, int y, int rgb) {
            // Only the low 8 bits are read; 0 draws red 255 and green 127.
            int nutrition = (rgb & 0xFF);

            int r = (255 - nutrition) << 16;
            int g = (127 - nutrition / 2) << 8;

            return OPAQUE | r | g;
        }
    }

    /**
     * Reads an 8-bit value from bits 16-23 and shades it from red at 0 to green at 255.
     */
    static class BiomassFilter extends RGBImageFilter {

        private final PastureState pasture;

        BiomassFilter(PastureState pastureState) {
            pasture = pastureState;
        }

        public int filterRGB(int x, int y, int rgb) {
            int biomass = (rgb & 0xFF0000) >> 16;

            int r = (255 - biomass) << 16;
            int g = biomass << 8;

            return OPAQUE | r | g;
        }
    }

    static class ConsumptionFilter extends RGBImageFilter {

        private final PastureState pasture;

        ConsumptionFilter(PastureState pastureState) {
            pasture = pastureState;
        }

        public int filterRGB(int x, int y, int rgb) {
            int consumption = (rgb & 0xFF000000) >> 24;

            int r = consumption << 16;
            int g = 255 - consumption;

            return OPAQUE | r | g;
        }
    }

    static class PopularityFilter extends RGBImageFilter {

        private final PastureState pasture;

        PopularityFilter(PastureState pastureState) {
            pasture = pastureState;
        }

        public int filterRGB(int x, int y, int rgb) {
            return 0;
        }
    }


    /**
     * Estimate soil water content from RGB colours; very dark, very bright
     * or non-plant colours give a content of zero
     *
     * @param rgb combines three bytes
     * @return int between 0 and 16
     */
    private static int estimateSWC(int rgb) {
        int R = (rgb & RED_MASK) >> 16;
        int G = (rgb & GREEN_MASK) >> 8;
        int B = rgb & BLUE_MASK;

        // overall brightness between 0 and 1
        float overall = ((float) R + G + B) / (255 * 3);

        // A non-zero moisture only arises for brightness 0.1..0.8, giving (int) (16 * 0.9) = 14
        // down to (int) (16 * 0.2) = 3, which fits the 4-bit field.
        int moisture;
        //some heuristics of plant colour
        if (plantColourMissmatch(R, G, B) > 0.4 || overall < 0.1 || overall > 0.8)
            moisture = 0;
        else
            moisture = (int) ((1 << 4) * (1 - overall));

        // sanity check
        if (moisture < 0 || moisture > ((1 << 16) - 1)) {
            System.out.println("capacity overflow! (" + moisture + ")");
        }

        return moisture;
    }

    /**
     * Determines the difference in rgb that we see from plants.
     *
     * @return a number between 0 and 1
     */
    private static float plantColourMissmatch(int red, int green, int blue) {
        // Zero when red is 0.45 of green and blue is 0.5 of green; green 200, red 90 and blue 100
        // give 0. For (102, 153, 51) the terms are 73 and 51, giving 124 / 1076.6667 = 0.115.
        return (Math.abs((int) (green - red / PROPORTION_RED))
                + Math.abs((int) (green - blue / PROPORTION_BLUE))) / 1076.6667f;
    }

    //--------------------------------------------------------
    // These methods actually calibrate the GrassModel
    //--------------------------------------------------------

    /**
     * The method calls the grass model changing environmental inputs and RGB
     * indexes for one block of cells.
     */
    public void regenerate() {
        // Find out which block we can update this iteration
        int xlen, ylen;
        // Blocks per row, rounded up: with width 100 and block size 17, 116 / 17 = 6 blocks, whose
        // x0 values 0..85 span the row.
        int xbin = regenCount % ((width + growthCellSize - 1) / growthCellSize);
        int ybin = regenCount / ((width + growthCellSize - 1) / growthCellSize);

        int x0 = xbin * growthCellSize;
        int y0 = ybin * growthCellSize;

        // make sure we stay within the image
        xlen = x0 + growthCellSize >= width ? width : x0 + growthCellSize;
        // Once regenCount points to a row of blocks starting at or past the bottom edge, ylen is
        // not above y0 and the loops do nothing until the count resets.
        ylen = y0 + growthCellSize >= height ? height : y0 + growthCellSize;

        // get those pixels
        for (int x = x0; x < xlen; x++) {
            for (int y = y0; y < ylen; y++) {
                //unpack indexes from the soil and plant images
                int nitrogenIndex;
                int soilWaterContent;
                int availableWater;
                int leafAreaIndex;
                int dryMatter;
                int red;

                {//soil data
                    int rgb = soilData.getRGB(x, y);

                    nitrogenIndex = (rgb & MASK_NI);
                    soilWaterContent = (rgb & MASK_SWC) >> 4;
                    availableWater = (rgb & MASK_AW) >> 8;

                    red = (rgb & MASK_VI) >> 16;
                }

                {//plant data
                    int rgb = plantData.getRGB(x, y);
                    leafAreaIndex = (rgb & MASK_LAI) >> 12;
                    dryMatter = (rgb & MASK_DM);
                }

                //set new values in from the previous pixel data
                grass.setData(nitrogenIndex, soilWaterContent, availableWater, leafAreaIndex, dryMatter);

                this.grass.simulate();

                //decay the number of visits
                red = (int) (red / 1.5);

                // pass some indexes back to be preserved for stats
                int lai = this.grass.getLAI();
                // These accumulate over every regen until the 1440 limit below, then are reported
                // and cleared; OVRstats counts cells whose leaf area index came out zero.
                LAIstats += lai;
                OVRstats += (lai == 0 ? 1 : 0);
                DMstats += this.grass.getDM();
                AWstats += this.grass.getAW();

                //save data back to the soil image
                soilData.setRGB(x, y, //clear last statistics then set current
                        ((red << 16) & MASK_VI)
                                | ((this.grass.getAW() << 8) & MASK_AW)
                                | ((this.grass.getSWC() << 4) & MASK_SWC)
                                | ((this.grass.getNI()) & MASK_NI)
                );

                //save data back to the plant image
                plantData.setRGB(x, y,
                        //12 bits of leaf area index
                        (this.grass.getLAI() << 12) & MASK_LAI
                                //12 bits of dry matter
                                | (this.grass.getDM() & MASK_DM));
            }
        }
        regenCount++;

        // after 1440 regens report and reset the statistics
        if (regenCount >= 1440) {
            // clear ready to start again
            regenCount = 0;

            // total number of pixels
            long total = width * height;

            // Each figure is a per-pixel average as a percentage of its field's maximum; an
            // average leaf area index of 2048 prints as 100 * 2048 / 4096 = 50.
            if (PastureSim.printPastureData) {
                PastureSim.writePasture(
                        str((int) (100 * (LAIstats / total) / (1 << 12))) +
                                str((int) (100 * (DMstats / total) / (1 << 12))) +
                                str((int) (100 * (AWstats / total) / (1 << 8))) +
                                str((int) (100 * (OVRstats) / total)) + "\n", sim.minute());
                System.out.println("" + sim.minute() + " LAI:"
                        + str((int) (100 * (LAIstats / total) / (1 << 12)))
                        + " DM:" + str((int) (100 * (DMstats / total) / (1 << 12)))
                        + " AW:" + str((int) (100 * (AWstats / total) / (1 << 8)))
                        + " OVR:" + str((int) (100 * (OVRstats) / total)));
            }

            //graphing
            if (sim.pastureGraphData == null) {
                // The four graph series are created on first use and hold leaf area, dry matter,
                // available water and bare-cell fraction in that order.
                sim.pastureGraphData = new GraphData[4];
                for (int i = 0; i < 4; i++)
                    sim.pastureGraphData[i] = new GraphData();
            }

            // Each value is scaled to a 0..1 fraction of its field's full range.
            sim.pastureGraphData[0].updateDay(sim.minute(), LAIstats / ((double) total * (1 << 12)));
            sim.pastureGraphData[1].updateDay(sim.minute(), DMstats / ((double) total * (1 << 12)));
            sim.pastureGraphData[2].updateDay(sim.minute(), AWstats / ((double) total * (1 << 8)));
            sim.pastureGraphData[3].updateDay(sim.minute(), OVRstats / ((double) total));

            // clear the accumlators
            LAIstats = 0;
            DMstats = 0;
            AWstats = 0;
            OVRstats = 0;
        }
    }

    /**
     * Draw leaf area in red channel and dry matter in blue channel.
     */
    static class PlantFilter extends RGBImageFilter {

        private final PastureState pasture;

        PlantFilter(PastureState pastureState) {
            pasture = pastureState;
        }

        public int filterRGB(int x, int y, int rgb) {
            float gazeD = ((rgb & 0xFFF000) >> 12);

            // Leaf area index 0..4095 drives red from 220 down to 0; dry matter divided by 16
            // drives blue from 255 down to 0.
            int r = (220 - (int) (gazeD * 220 / 4096)) << 16;
            int g = 0xff << 8;
            int b = 255 - (((rgb & 0xfff) / 16));
            return OPAQUE | r | g | b;
        }
    }

    /**
     * Pads numbers under 1000 to a 4-character column: 5 gives "5   ", 42 gives "42  ".
     */
    public String str(int v) {
        if (v < 10) return "" + v + "   ";
        else if (v < 100) return "" + v + "  ";
        else return "" + v + " ";
    }

    /**
     * Visit a cell, trampling or grazing the grass there
     *
     * @param x      coordinate
     * @param y      coordinate
     * @param action kind of visit (VISIT_STAND, VISIT_WALK or VISIT_GRAZE)
     * @return amount lost
     */
    public float visit(int x, int y, int action) {
        // Same as visit with nothing grazed and a nearIndex of 0.
        return visit(x, y, action, 0, 0);
    }

    public float visit(int x, int y, int action, float grazed, int nearIndex) {
        float loss = 0;

        // Coordinates off the field change nothing and lose nothing.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return loss;
        }
        //unpack indexes from the soil and plant images
        int nitrogenIndex;
        int soilWaterContent;
        int availableWater;
        int leafAreaIndex;
        int dryMatter;
        int red;

        {//soil data
            int rgb = soilData.getRGB(x, y);

            nitrogenIndex = (rgb & MASK_NI);
            soilWaterContent = (rgb & MASK_SWC) >> 4;
            availableWater = (rgb & MASK_AW) >> 8;

            red = (rgb & MASK_VI) >> 16;
        }

        {//plant data
            int rgb = plantData.getRGB(x, y);
            leafAreaIndex = (rgb & MASK_LAI) >> 12;
            dryMatter = (rgb & MASK_DM);
        }

        //set new values in from the previous pixel data
        grass.setData(nitrogenIndex, soilWaterContent, availableWater, leafAreaIndex, dryMatter);

        switch (action) {
            // Standing tramples the grass but does not add to the visit count.
            case VISIT_STAND:
                loss = grass.trample();
                break;
            // Walking adds 2 to the visit count, capped at the 8-bit maximum of 255.
            case VISIT_WALK:
                loss = grass.trample();
                //count the visit in the red channel
                red = (red < 253 ? red + 2 : 255);
                break;
            // Grazing removes grass but does not add to the visit count.
            case VISIT_GRAZE:
                loss = grass.consume(grazed, nearIndex);
                break;
        }

        //save data back to the soil image
        soilData.setRGB(x, y, //clear last statistics then set current
                ((red << 16) & MASK_VI)
                        | ((grass.getAW() << 8) & MASK_AW)
                        | ((grass.getSWC() << 4) & MASK_SWC)
                        | ((grass.getNI()) & MASK_NI)
        );

        //save data back to the plant image
        plantData.setRGB(x, y,
                //12 bits of leaf area index
                (grass.getLAI() << 12) & MASK_LAI
                        //12 bits of dry matter
                        | grass.getDM() & MASK_DM);

        // For an action other than the three constants, loss stays 0 but the cell is still
        // rewritten from grass's current values.
        return loss;
    }

    /**
     * getVal current energy value of a cell
     *
     * @return float kCal/m^2
     */
    public float value(int x, int y, int energyData) {
        // Cells off the field are worth 0.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return 0;
        }

        return (findVal(x, y, energyData));
    }

    /**
     * getAvgVal current energy value of a cell and its neighbours
     *
     * @return float kCal/m^2
     */
    public float avgVal(int x, int y, int energyData) {
        // if this is outside the field bounds return nothing
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return 0;
        }

        // sample value of centre
        float val = findVal(x, y, energyData);

        // The result is a sum over the centre and up to four neighbours, not divided, so edge
        // cells add three terms and corner cells two.
        if (y > 0) {
            val += findVal(x, y - 1, energyData);
        }

        if (y < height - 1) {
            val += findVal(x, y + 1, energyData);
        }

        if (x > 0) {
            val += findVal(x - 1, y, energyData);
        }

        if (x < width - 1) {
            val += findVal(x + 1, y, energyData);
        }

        return val;
    }

    /**
     * grass holds the data of one cell at a time; each setData replaces what was there, so a cell
     * must be loaded right before it is queried.
     */
    private float findVal(int x, int y, int energyData) {
        // get the state of the field at this point
        int rgb = soilData.getRGB(x, y);
        int rgb2 = plantData.getRGB(x, y);

        //set environmental data
        grass.setData(rgb & MASK_NI,
                (rgb & MASK_SWC) >> 4,
                (rgb & MASK_AW) >> 8,
                (rgb2 & MASK_LAI) >> 12,
                (rgb2 & MASK_DM));

        return grass.energyValue(energyData);
    }

    /**
     * getFreq. return the number of visits to a cell and its neighbours
     *
     * @return sum of the visit counts
     */
    public int freq(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return 0;
        }

        int red = (soilData.getRGB(x, y) & MASK_VI) >> 16;

        // sample value of centre
        int val = red;

        // Each count is at most 255, so the sum is at most 5 * 255 = 1275.
        if (y > 0) {
            val += (soilData.getRGB(x, y - 1) & MASK_VI) >> 16;
        }

        if (y < height - 1) {
            val += (soilData.getRGB(x, y + 1) & MASK_VI) >> 16;
        }

        if (x > 0) {
            val += (soilData.getRGB(x - 1, y) & MASK_VI) >> 16;
        }

        if (x < width - 1) {
            val += (soilData.getRGB(x + 1, y) & MASK_VI) >> 16;
        }

        return val;
    }

    //--------------------------------------
    // Methods for displaying different dimensions of field
    //--------------------------------------

    public void drawNitrogen(Graphics g, int x, int y, int width, int height) {
        g.drawImage(nitrogenImage, x, y, width, height, null);
    }

    public void drawCapacity(Graphics g, int x, int y, int width, int height) {
        g.drawImage(capacityImage, x, y, width, height, null);
    }

    public void drawWater(Graphics g, int x, int y, int width, int height) {
        g.drawImage(waterImage, x, y, width, height, null);
    }

    public void drawGrassHeight(Graphics g, int x, int y, int width, int height) {
        g.drawImage(heightImage, x, y, width, height, null);
    }

    public void drawLeafArea(Graphics g, int x, int y, int width, int height) {
        g.drawImage(leafImage, x, y, width, height, null);
    }

    public void drawVisitFreq(Graphics g, int x, int y, int width, int height) {
        g.drawImage(visitImage, x, y, width, height, null);
    }

    /**
     * Set nitrogen in the green channel, decrease the red channel.
     */
    static class NitrogenFilter extends RGBImageFilter {

        private final PastureState pasture;

        NitrogenFilter(PastureState pastureState) {
            pasture = pastureState;
        }

        /**
         * Nitrogen 0..15 is spread to 0..240; nitrogen 15 gives red 15 and green 8, nitrogen 0
         * gives red 255 and green 128.
         */
        public int filterRGB(int x, int y, int rgb) {
            int nitrogen = (rgb & 0xF) << 4;

            int r = (255 - nitrogen) << 16;
            int g = (128 - nitrogen / 2) << 8;

            return OPAQUE | r | g;
        }
    }

    /**
     * Draw soil water content into soil
     */
    static class CapacityFilter extends RGBImageFilter {

        private final PastureState pasture;

        CapacityFilter(PastureState pastureState) {
            pasture = pastureState;
        }

        public int filterRGB(int x, int y, int rgb) {
            // The soil water bits are used in place, giving 0..240 in steps of 16 as blue, with
            // red falling as blue rises.
            int usuable = (rgb & 0xF0);

            int r = ((255 - usuable) << 16);
            int b = usuable;

            return OPAQUE | r | b;
        }
    }

    /**
     * Draw available water into soil
     */
    static class WaterFilter extends RGBImageFilter {

        private final PastureState pasture;

        WaterFilter(PastureState pastureState) {
            pasture = pastureState;
        }

        /**
         * Available water 0 draws white, 255 draws pure blue.
         */
        public int filterRGB(int x, int y, int rgb) {
            int moisture = (rgb & 0xFF00) >> 8;

            int r = ((255 - moisture) << 16);
            int g = (255 - moisture) << 8;
            int b = 0xFF;

            return OPAQUE | r | g | b;
        }
    }

    /**
     * Draw dry matter as grass height
     */
    static class HeightFilter extends RGBImageFilter {

        private final PastureState pasture;

        HeightFilter(PastureState pastureState) {
            pasture = pastureState;
        }

        public int filterRGB(int x, int y, int rgb) {
            int dm = ((rgb & 0xfff));
            // Dry matter 0..4095 maps to 200..1; dry matter 2048 gives 100, so red 100 and green
            // 125.
            int hex = 200 - (int) (dm * 200.0 / 4096.0);

            int r = hex << 16;
            int g = (hex / 4 + 100) << 8;
            int b = 0;

            return OPAQUE | r | g | b;
        }
    }

    /**
     * Draw Green Leaf Area Index (GLAI) in green channel
     */
    static class LeafFilter extends RGBImageFilter {

        private final PastureState pasture;

        LeafFilter(PastureState pastureState) {
            pasture = pastureState;
        }

        public int filterRGB(int x, int y, int rgb) {
            // The square root brightens low values: leaf area index 1024 gives 0.25, root 0.5, so
            // pos 127.
            double lai = (double) ((rgb & 0XFFF000) >> 12) / 4095;
            lai = Math.pow(lai, 0.5d);

            // Zero leaf area draws opaque black, since ALPHA_MASK has the same value as OPAQUE.
            if (lai == 0) {
                return ALPHA_MASK;
            }

            int pos = (int) (lai * 255);

            int r = (255 - pos) << 16;
            int g = pos << 8;
            int b = 0;

            return OPAQUE | r | g | b;
        }
    }

    /**
     * Draw visit frequency, red for frequent visits and blue for rare ones
     */
    static class VisitFilter extends RGBImageFilter {

        private final PastureState pasture;

        VisitFilter(PastureState pastureState) {
            pasture = pastureState;
        }

        public int filterRGB(int x, int y, int rgb) {
            // Visit count 0 draws pure blue, 255 draws pure red.
            int red = (rgb & 0xFF0000) >> 16;
            int r = red << 16;
            int g = 0;
            int b = 255 - red;

            return OPAQUE | r | g | b;
        }
    }

    //--------------------------------------------------------
    // Serialisation methods
    //--------------------------------------------------------

    private void writeObject(ObjectOutputStream out) throws IOException {
        // get the files to save the images to
        this.soilImageFile = sim.nextSoilImageFile();
        // Each save asks sim for new file names, so sim must be set and earlier saves are not
        // overwritten.
        this.plantImageFile = sim.nextPlantImageFile();

        // These writes, and the reads in readObject, must stay in the same order and count;
        // defaultWriteObject is not used, so a new field must be added to both methods by hand.
        out.writeInt(this.width);
        out.writeInt(this.height);
        out.writeInt(this.regenCount);
        out.writeInt(this.growthCellSize);

        out.writeObject(this.grass);

        out.writeLong(this.LAIstats);
        out.writeLong(this.DMstats);
        out.writeLong(this.AWstats);
        out.writeLong(this.OVRstats);

        System.out.print("SAVING... " + this.soilImageFile);
        out.writeObject(this.soilImageFile);
        // PNG is lossless and the image is opaque, so every packed field in the RGB bits survives
        // the round trip through the file.
        ImageIO.write(soilData, "png", this.soilImageFile);
        System.out.println(" ...DONE");

        System.out.print("SAVING... " + this.plantImageFile);
        out.writeObject(this.plantImageFile);
        ImageIO.write(plantData, "png", this.plantImageFile);
        System.out.println(" ...DONE");

    }

    /**
     * Fields are read in exactly the order writeObject wrote them. sim, the rasters and the
     * filtered images stay null until loadImage(Simulation) runs, so initialise must be called
     * before any visit, regenerate or draw.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.width = in.readInt();
        this.height = in.readInt();
        this.regenCount = in.readInt();
        this.growthCellSize = in.readInt();

        this.grass = (GrassModel) in.readObject();

        this.LAIstats = in.readLong();
        this.DMstats = in.readLong();
        this.AWstats = in.readLong();
        this.OVRstats = in.readLong();

        this.soilImageFile = (File) in.readObject();
        this.plantImageFile = (File) in.readObject();

    }

}
