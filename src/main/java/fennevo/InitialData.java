/*
 * Holds the checked input of a manifold flow calculation: flow conditions, fluid, U-tube geometry,
 * solver settings and output paths. It also builds the height and width profiles of a distributor
 * and a collector along their length. The constructor checks its arguments, works out the
 * per-branch tube exsertions and the manifold length, and then calls generateProfiles with the
 * minimum allowed end sizes, so a new object already holds profiles. generateProfiles sends each
 * of the four profiles to a linear, circular-arc or CURVED_PROFILE_IDELCHIK builder, which
 * rewrites the M and B arrays in place and records an arc radius. Profiles can be rebuilt with
 * other end sizes until lock() is called; after that, any rebuild that passes a builder's change
 * test throws.
 */
package fennevo;

import java.io.File;
import java.util.Date;

/**
 * Cloneable so that callers can get a copy whose profile arrays and fluid can be changed without
 * touching this object; see clone below.
 */
class InitialData implements Cloneable {
    
    /**
     * Profile shape codes, used for the four profile type fields and for the exsertion profile of
     * the exserted orifice; the constructor rejects any other value.
     */
    static final int LINEAR_PROFILE = 0,
            CIRCULAR_CURVED_PROFILE = 1,
            CURVED_PROFILE_IDELCHIK = 2;
    /**
     * Module arrangement codes; the constructor only checks that one of these two is given.
     */
    static final int U_ARRANGEMENT = 0,
            Z_ARRANGEMENT = 1;
    /**
     * U-tube orifice codes. The type decides how the exsertion arrays are filled and which of the
     * tube radius, angle and cone length getters return a real value instead of -1.
     */
    static final int CIRCULAR_BELLMOUTH_ORIFICE = 0,
            CONICAL_ORIFICE = 1,
            EXSERTED_ORIFICE = 2;
    /**
     * Values for the report mode; true means full report, matching the writeFullReport flag.
     */
    static final boolean FULL_REPORT = true,
            BRIEF_REPORT = false;
    /**
     * Manifold selectors for the radius and tube length getters. The tube length getters throw for
     * U_TUBE or any other value, while the radius getters treat every value other than DISTRIBUTOR
     * as the collector.
     */
    static final int DISTRIBUTOR = 0,
            COLLECTOR = 1,
            U_TUBE = 2;
    /**
     * Indices into DIMENSIONS, used only to name the dimension in the message thrown when a locked
     * profile would be changed.
     */
    static final int WIDTH = 0, HEIGHT = 1;
    /**
     * Absolute tolerance for comparing lengths. Two end sizes closer than this count as equal,
     * both in the rebuild test and when the builders choose a profile branch.
     */
    static final double EPS = 1e-6;
    static final String[] DIMENSIONS = { "width", "height" };
    
    /**
     * Optimisation target codes; the constructor rejects any other value of optTarget.
     */
    static final int MIN_NONUNIFORMITY = 0,
            MIN_PRESSURE_DROP = 1;
    
    /**
     * For the exserted orifice, an end exsertion may be at most this fraction of the minimum end
     * height of each manifold, for example 0.6 * 0.05 = 0.03 for a 0.05 minimum height.
     */
    static final double MAX_EXSERTION_TO_HEIGHT_RATIO = 0.6;
    
    /**
     * Date text with colons replaced by dashes; the report and CSV file names end with it.
     */
    private String timeStamp;
    private int target;
    
    /**
     * Once true, a builder that decides to rebuild throws instead. The one flag covers all four
     * profiles of both manifolds.
     */
    private boolean locked;
    private boolean relaxationRequired;
    /**
     * 1.0 when relaxation is not required; otherwise a value between 0.05 and 0.95 worked out from
     * the integer setting in the constructor.
     */
    private double relaxationFactor;
    private int iterationLimit;
    private double numericTolerance;
    
    /**
     * One of the three orifice codes; it was checked in the constructor before it was stored.
     */
    private int orificeType;
    /**
     * Profile codes of the distributor (D suffix); the collector has its own pair below (C
     * suffix).
     */
    private int heightProfileTypeD;
    private int widthProfileTypeD;
    /**
     * Allowed end size ranges. With naturalManifolds set, the constructor may lower a closed-end
     * maximum or raise an open-end minimum before the first profile is built.
     */
    private double maxAllowedOpenEndHeightD;
    private double minAllowedOpenEndHeightD;
    private double maxAllowedClosedEndHeightD;
    private double minAllowedClosedEndHeightD;
    private double maxAllowedOpenEndWidthD;
    private double minAllowedOpenEndWidthD;
    private double maxAllowedClosedEndWidthD;
    private double minAllowedClosedEndWidthD;
    private int heightProfileTypeC;
    private int widthProfileTypeC;
    /**
     * U_ARRANGEMENT or Z_ARRANGEMENT; it is stored but not used by the code in this class.
     */
    private int moduleArrangement;
    private double maxAllowedOpenEndHeightC;
    private double minAllowedOpenEndHeightC;
    private double maxAllowedClosedEndHeightC;
    private double minAllowedClosedEndHeightC;
    private double maxAllowedOpenEndWidthC;
    private double minAllowedOpenEndWidthC;
    private double maxAllowedClosedEndWidthC;
    private double minAllowedClosedEndWidthC;
    private boolean compressibleFlow;
    /**
     * Number N of branches. Every per-branch array here has N + 1 entries, with the branches at
     * indices 1 to N.
     */
    private int numLatChnls;
    /**
     * Only entries 1 to N are compared for equality; entry 0 is only used when a connection table
     * maps a channel to 0, which the shown tables never do.
     */
    private double[] latDiameters;
    /**
     * Distributor M arrays, indexed from the open end: entry 0 is the open end, entry i < N is the
     * middle of section i (between branches i and i + 1), and entry N is the closed end.
     */
    private double[] disHeightsM;
    private double[] disWidthsM;
    /**
     * Distributor B arrays: entry i is the value at branch i. Entry 0 is copied from M[0] in
     * generateProfiles because the builders start their loops at 1.
     */
    private double[] disHeightsB;
    private double[] disWidthsB;
    /**
     * Collector arrays use the same layout but are indexed from the closed end: M[0] is the closed
     * end and M[N] is the open end.
     */
    private double[] colHeightsM;
    private double[] colWidthsM;
    private double[] colHeightsB;
    private double[] colWidthsB;
    /**
     * Section lengths: entry 0 runs from the open end to branch 1, entry i from branch i to branch
     * i + 1, and entry N from branch N to the closed end.
     */
    private double[] lengths;
    private double totalFlowRate;
    private double inletPressure;
    private double inletTemperature;
    private double heatFluxDensity;
    private Fluid fluid;
    /**
     * Computed once in the constructor from the relative humidity for a fluid named "Air"; it is 0
     * for any other fluid.
     */
    private double moleFractionH2O;
    private double distRoughness;
    private double collRoughness;
    private double tubeRoughness;
    /**
     * Per-branch change in straight tube length at each manifold, indexed like the B arrays with
     * entry 0 left at 0. Bellmouth and conical orifices store negative values, which shorten the
     * tube.
     */
    private double[] tubeExsertionsDist;
    private double[] tubeExsertionsColl;
    private double tubeRadius;
    private double tubeAngle;
    private double tubeConeLength;
    private double wallThickness;
    private double tubeSpacing;
    /**
     * Never below 1e-3; the constructor raises smaller steps to that value.
     */
    private double distanceStep;
    
    /**
     * After the constructor it is the sum of all N + 1 section lengths, the distance from open end
     * to closed end used by every profile builder. During the constructor it briefly holds only
     * the inner sections.
     */
    private double totalLength = 0;
    /**
     * Fixed U-tube dimensions returned by the getters below. The straight lengths are added to a
     * branch's exsertion when a manifold-specific length is asked for.
     */
    private double oTubeStrLength = 1.518;
    private double oTubeBendRadius = 0.0763;
    private double oTubeBendStrLength = 0.1374;
    private double iTubeStrLength = 1.468;
    private double iTubeBendRadius = 0.0763;
    private double iTubeBendStrLength = 0.0;
    private double iLongTubeStrLengthA = 0.603;
    private double iLongTubeStrLengthB = 0.1663;
    private double iLongTubeStrLengthC = 1.4054;
    private double iLongTubeBendRadiusA = 0.065;
    private double iLongTubeBendRadiusB = 0.0763;
    /**
     * Channel connection tables for 20 channels, with entry 0 set to -1 and unused. In the Z
     * tables, iTube sends channel i to i + 1 (20 wraps to 1) and oTube is the identity. In the U
     * tables, iTube keeps 1 and reverses 2..20, and oTube sends i to 21 - i. Code that indexes
     * them by channel number needs N to be at most 20.
     */
    private int[] iTubeConnectionsZ = {-1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20, 1},
                  oTubeConnectionsZ = {-1,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20},
                  iTubeConnectionsU = {-1,1,20,19,18,17,16,15,14,13,12,11,10,9,8,7,6,5,4,3,2},
                  oTubeConnectionsU = {-1,20,19,18,17,16,15,14,13,12,11,10,9,8,7,6,5,4,3,2,1};

    /**
     * Set at the end of the constructor; the directory always ends with a separator, so file names
     * can be appended directly.
     */
    private String destinationDirectory;
    private String reportPath;
    private String csvPath;
    /**
     * mirroredCollector makes generateProfiles demand equal distributor and collector end sizes.
     * naturalManifolds forbids a closed end larger than its open end, by more than EPS, in any
     * profile.
     */
    private boolean mirroredCollector;
    private boolean naturalManifolds;
    private boolean writeFullReport;
    private boolean deletePreviousFiles;
    
    /**
     * Count of rebuilds per profile, starting at -1. Because the builders also rebuild while the
     * counter is below 1, the first two calls always rebuild; after that only an end change beyond
     * EPS or forceGeneration does.
     */
    private int disWidthProfileCounter = -1;
    private int disHeightProfileCounter = -1;
    private int colWidthProfileCounter = -1;
    private int colHeightProfileCounter = -1;
    
    /**
     * Arc radius of the last built profile for each manifold and dimension. POSITIVE_INFINITY
     * marks a straight profile; the value is 0 until a builder runs.
     */
    private double wRadiusD = 0;
    private double hRadiusD = 0;
    private double wRadiusC = 0;
    private double hRadiusC = 0;
    
    /**
     * super.clone copies every primitive field, including locked, the counters and the radii,
     * while array and object fields stay shared. Only the fluid and the eight profile arrays are
     * replaced with copies; latDiameters, lengths, the exsertion arrays and the connection tables
     * stay shared with this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        
        InitialData copyOfData = (InitialData)super.clone();
        
        // Fluid.clone returns Object, hence the cast. A null fluid would make this line throw, but
        // the constructor calls fl.getName and so never stores null.
        copyOfData.fluid = (Fluid)this.fluid.clone();
        
        // The builders write into these arrays in place, so copying them lets the copy regenerate
        // profiles without changing this object.
        copyOfData.disHeightsM = this.disHeightsM.clone();
        copyOfData.disWidthsM = this.disWidthsM.clone();
        copyOfData.disHeightsB = this.disHeightsB.clone();
        copyOfData.disWidthsB = this.disWidthsB.clone();
        copyOfData.colHeightsM = this.colHeightsM.clone();
        copyOfData.colWidthsM = this.colWidthsM.clone();
        copyOfData.colHeightsB = this.colHeightsB.clone();
        copyOfData.colWidthsB = this.colWidthsB.clone();
        
        return copyOfData;
        
    }
    
    String getTimeStamp() {
        
        return this.timeStamp;
        
    }
    
    int getTarget() {
        
        return this.target;
        
    }
    
    boolean isLocked() {
        
        return this.locked;
        
    }
    
    boolean isRelaxationRequired() {
        
        return this.relaxationRequired;
        
    }
    
    /**
     * Any manifold value other than DISTRIBUTOR, including U_TUBE, returns the collector radius.
     */
    double getWidthProfileRadius(int manifold) {
        
        if (manifold == DISTRIBUTOR) {
            return this.wRadiusD;
        }
        else {
            return this.wRadiusC;
        }
        
    }
    
    /**
     * Same rule as the width getter: only DISTRIBUTOR selects the distributor value.
     */
    double getHeightProfileRadius(int manifold) {
        
        if (manifold == DISTRIBUTOR) {
            return this.hRadiusD;
        }
        else {
            return this.hRadiusC;
        }
        
    }
    
    double getRelaxationFactor() {
        
        return this.relaxationFactor;
        
    }
    
    int getIterationLimit() {
        
        return this.iterationLimit;
        
    }
    
    double getNumericalTolerance() {
        
        return this.numericTolerance;
        
    }
    
    int getOrificeType() {
        
        return this.orificeType;
        
    }
    
    int getDistHeightProfileType() {
        
        return this.heightProfileTypeD;
        
    }
    
    int getDistWidthProfileType() {
        
        return this.widthProfileTypeD;
        
    }
    
    double getMaxAllowedDistOpenEndHeight() {
        
        return this.maxAllowedOpenEndHeightD;
        
    }
    
    double getMinAllowedDistOpenEndHeight() {
        
        return this.minAllowedOpenEndHeightD;
        
    }
    
    double getMaxAllowedDistClosedEndHeight() {
        
        return this.maxAllowedClosedEndHeightD;
        
    }
    
    double getMinAllowedDistClosedEndHeight() {
        
        return this.minAllowedClosedEndHeightD;
        
    }
    
    double getMaxAllowedDistOpenEndWidth() {
        
        return this.maxAllowedOpenEndWidthD;
        
    }
    
    double getMinAllowedDistOpenEndWidth() {
        
        return this.minAllowedOpenEndWidthD;
        
    }
    
    double getMaxAllowedDistClosedEndWidth() {
        
        return this.maxAllowedClosedEndWidthD;
        
    }
    
    double getMinAllowedDistClosedEndWidth() {
        
        return this.minAllowedClosedEndWidthD;
        
    }
    
    int getCollHeightProfileType() {
        
        return this.heightProfileTypeC;
        
    }
    
    int getCollWidthProfileType() {
        
        return this.widthProfileTypeC;
        
    }
    
    double getMaxAllowedCollOpenEndHeight() {
        
        return this.maxAllowedOpenEndHeightC;
        
    }
    
    double getMinAllowedCollOpenEndHeight() {
        
        return this.minAllowedOpenEndHeightC;
        
    }
    
    double getMaxAllowedCollClosedEndHeight() {
        
        return this.maxAllowedClosedEndHeightC;
        
    }
    
    double getMinAllowedCollClosedEndHeight() {
        
        return this.minAllowedClosedEndHeightC;
        
    }
    
    double getMaxAllowedCollOpenEndWidth() {
        
        return this.maxAllowedOpenEndWidthC;
        
    }
    
    double getMinAllowedCollOpenEndWidth() {
        
        return this.minAllowedOpenEndWidthC;
        
    }
    
    double getMaxAllowedCollClosedEndWidth() {
        
        return this.maxAllowedClosedEndWidthC;
        
    }
    
    double getMinAllowedCollClosedEndWidth() {
        
        return this.minAllowedClosedEndWidthC;
        
    }
    
    int getModuleArrangement() {
        
        return this.moduleArrangement;
        
    }
    
    boolean isCompressibleFlow() {
        
        return this.compressibleFlow;
        
    }
    
    int getNumLatChnls() {
        
        return this.numLatChnls;
        
    }
    
    /**
     * The array getters return the stored arrays themselves, so a caller that writes into them
     * changes this object and any clone that shares them.
     */
    double[] getLatDiameters() {
        
        return this.latDiameters;
        
    }
    
    /**
     * Profile arrays of N + 1 entries; see the field comments for the M and B layouts and for the
     * reversed indexing of the collector.
     */
    double[] getDisHeightsM() {
        
        return this.disHeightsM;
        
    }
    
    double[] getDisWidthsM() {
        
        return this.disWidthsM;
        
    }
    
    double[] getDisHeightsB() {
        
        return this.disHeightsB;
        
    }
    
    double[] getDisWidthsB() {
        
        return this.disWidthsB;
        
    }
    
    double[] getColHeightsM() {
        
        return this.colHeightsM;
        
    }
    
    double[] getColWidthsM() {
        
        return this.colWidthsM;
        
    }
    
    double[] getColHeightsB() {
        
        return this.colHeightsB;
        
    }
    
    double[] getColWidthsB() {
        
        return this.colWidthsB;
        
    }
    
    double[] getLengths() {
        
        return this.lengths;
        
    }
    
    double getTotalFlowRate() {
        
        return this.totalFlowRate;
        
    }
    
    double getInletPressure() {
        
        return this.inletPressure;
        
    }
    
    double getInletTemperature() {
        
        return this.inletTemperature;
        
    }
    
    double getHeatFluxDensity() {
        
        return this.heatFluxDensity;
        
    }
    
    Fluid getFluid() {
        
        return this.fluid;
        
    }
    
    double getMoleFractionH2O() {
        
        return this.moleFractionH2O;
        
    }
    
    double getDistRoughness() {
        
        return this.distRoughness;
        
    }
    
    double getCollRoughness() {
        
        return this.collRoughness;
        
    }
    
    double getTubeRoughness() {
        
        return this.tubeRoughness;
        
    }
    
    /**
     * Filled by the constructor according to the orifice type; entry 0 is always 0.
     */
    double[] getTubeExsertionsDist() {
        
        return this.tubeExsertionsDist;
        
    }
    
    double[] getTubeExsertionsColl() {
        
        return this.tubeExsertionsColl;
        
    }
    
    /**
     * Returns -1 unless the orifice is a circular bellmouth, so callers can tell that the radius
     * does not apply.
     */
    double getTubeRadius() {
        
        return (this.orificeType == CIRCULAR_BELLMOUTH_ORIFICE ? this.tubeRadius : -1);
        
    }
    
    /**
     * Returns -1 unless the orifice is conical; the same rule holds for the cone length getter
     * below.
     */
    double getTubeAngle() {
        
        return (this.orificeType == CONICAL_ORIFICE ? this.tubeAngle : -1);
        
    }
    
    double getTubeConeLength() {
        
        return (this.orificeType == CONICAL_ORIFICE ? this.tubeConeLength : -1);
        
    }
    
    double getTubeWallThickness() {
        
        return this.wallThickness;
        
    }
    
    double getTubeSpacing() {
        
        return this.tubeSpacing;
        
    }
    
    /**
     * Straight outer-tube length at branch idx of the chosen manifold: the fixed length plus that
     * branch's exsertion. For a bellmouth of radius 0.01 this gives 1.518 - 0.01 = 1.508. idx must
     * lie in 0..N.
     */
    double getOTubeStrLength(int idx, int manifold) throws Exception {
        
        double length = this.oTubeStrLength;
        
        switch (manifold) {
            case DISTRIBUTOR:
                length += this.tubeExsertionsDist[idx];
                break;
            case COLLECTOR:
                length += this.tubeExsertionsColl[idx];
                break;
            // U_TUBE and any unknown code end up here, so only DISTRIBUTOR and COLLECTOR give a
            // length.
            default:
                throw new Exception("Unknown manifold type.");
        }
        
        return length;
        
    }
    
    double getOTubeBendRadius() {
        
        return this.oTubeBendRadius;
        
    }
    
    double getOTubeBendStrLength() {
        
        return this.oTubeBendStrLength;
        
    }
    
    /**
     * Same rule as getOTubeStrLength, starting from the inner tube's fixed straight length of
     * 1.468.
     */
    double getITubeStrLength(int idx, int manifold) throws Exception {
        
        double length = this.iTubeStrLength;
        
        switch (manifold) {
            case DISTRIBUTOR:
                length += this.tubeExsertionsDist[idx];
                break;
            case COLLECTOR:
                length += this.tubeExsertionsColl[idx];
                break;
            default:
                throw new Exception("Unknown manifold type.");
        }
        
        return length;
        
    }
    
    double getITubeBendRadius() {
        
        return this.iTubeBendRadius;
        
    }
    
    double getITubeBendStrLength() {
        
        return this.iTubeBendStrLength;
        
    }
    
    /**
     * The long inner tube takes the exsertion of branch 1 at the distributor but of branch N at
     * the collector.
     */
    double getILongTubeStrLengthA(int manifold) throws Exception {
        
        double length = this.iLongTubeStrLengthA;
        
        switch (manifold) {
            case DISTRIBUTOR:
                length += this.tubeExsertionsDist[1];
                break;
            case COLLECTOR:
                length += this.tubeExsertionsColl[this.numLatChnls];
                break;
            default:
                throw new Exception("Unknown manifold type.");
        }
        
        return length;
        
    }
    
    double getILongTubeStrLengthB() {
        
        return this.iLongTubeStrLengthB;
        
    }
    
    double getILongTubeStrLengthC() {
        
        return this.iLongTubeStrLengthC;
        
    }
    
    double getILongTubeBendRadiusA() {
        
        return this.iLongTubeBendRadiusA;
        
    }
    
    double getILongTubeBendRadiusB() {
        
        return this.iLongTubeBendRadiusB;
        
    }
    
    /**
     * The four connection getters return the tables themselves, not copies.
     */
    int[] getITubeConnectionsZ() {
        
        return this.iTubeConnectionsZ;
        
    }
    
    int[] getOTubeConnectionsZ() {
        
        return this.oTubeConnectionsZ;
        
    }
    
    int[] getITubeConnectionsU() {
        
        return this.iTubeConnectionsU;
        
    }
    
    int[] getOTubeConnectionsU() {
        
        return this.oTubeConnectionsU;
        
    }
    
    String getDestinationDirectory() {
        
        return this.destinationDirectory;
        
    }
    
    String getReportPath() {
        
        return this.reportPath;
        
    }
    
    String getCSVPath() {
        
        return this.csvPath;
        
    }
    
    boolean isCollectorMirrored() {
        
        return this.mirroredCollector;
        
    }
    
    boolean requireNaturalManifolds() {
        
        return this.naturalManifolds;
        
    }
    
    boolean isFullReportRequired() {
        
        return this.writeFullReport;
        
    }
    
    boolean shouldPreviousFilesBeDeleted() {
        
        return this.deletePreviousFiles;
        
    }
    
    double getDistanceStep() {
        
        return this.distanceStep;
        
    }
    
    /**
     * Only checks the lock and never changes state. The builders call it after deciding to
     * rebuild, so an unchanged profile can still be asked for on a locked object without an
     * exception.
     */
    private void checkIfProfileCanBeModified(int dimension) throws Exception {
        
        if (this.locked) {
            throw new Exception("Initial data is locked and thus " + InitialData.DIMENSIONS[dimension] + " profile cannot be changed.");
        }
        
    }
    
    /**
     * Distributor height, straight line from the open end (x = 0) to the closed end (x =
     * totalLength). Rebuilds only when an end differs from the stored M[0] or M[N] by more than
     * EPS, when fewer than two rebuilds have happened, or when forceGeneration is set.
     */
    void buildLinearDisHeights(double openEndHeight, double closedEndHeight,
            boolean forceGeneration) throws Exception {
        
        // The stored ends are M[0] and M[N]; the builder itself always writes exactly these two
        // ends, so the comparison tells whether the requested ends are new.
        if (Math.abs(openEndHeight - this.disHeightsM[0]) > EPS
                || Math.abs(closedEndHeight - this.disHeightsM[this.numLatChnls]) > EPS
                || this.disHeightProfileCounter < 1
                || forceGeneration) {
            
            // Lock check and natural-shape check come before the counter and the arrays change, so
            // a throw leaves the previous profile intact.
            checkIfProfileCanBeModified(HEIGHT);
            
            // With naturalManifolds, a closed end taller than the open end by more than EPS is
            // rejected.
            if (this.naturalManifolds && closedEndHeight - openEndHeight > EPS) {
                throw new Exception("Distributor with a convergent height cannot be created using the provided dimensions.");
            }
            
            // Counted only on an actual rebuild; the early-out in the condition above depends on
            // this counter.
            ++this.disHeightProfileCounter;
            
            double length = 0;
            
            this.disHeightsM[0] = openEndHeight;
            for (int i = 1; i < this.latDiameters.length; ++i) {
                // length becomes the distance from the open end to branch i, the sum of sections
                // 0..i-1.
                length += lengths[i - 1];
                // Linear interpolation in x. With open 0.3, closed 0.1, totalLength 1 and
                // lengths[0] 0.1, branch 1 is at x = 0.1 and gets 0.3 - 0.1 * 0.2 = 0.28.
                this.disHeightsB[i] = openEndHeight - length * (openEndHeight - closedEndHeight) / this.totalLength;
                if (i < this.latDiameters.length - 1) {
                    // Middle of section i, at x = length + lengths[i] / 2. With lengths[1] 0.2 the
                    // example gives x = 0.2 and 0.26.
                    this.disHeightsM[i] = openEndHeight - (length + lengths[i] / 2.0) * (openEndHeight - closedEndHeight) / this.totalLength;
                }
                else {
                    // The last M entry is set to the closed end itself instead of the middle of
                    // section N, so M[N] matches the value compared in the rebuild test.
                    this.disHeightsM[i] = closedEndHeight;
                }
            }
            
            // Infinite radius marks the profile as straight for getHeightProfileRadius.
            hRadiusD = Double.POSITIVE_INFINITY;
        
        }
        
    }
    
    /**
     * Same as buildLinearDisHeights for the width, with its own counter and lock message.
     */
    void buildLinearDisWidths(double openEndWidth, double closedEndWidth,
            boolean forceGeneration) throws Exception {
        
        if (Math.abs(openEndWidth - this.disWidthsM[0]) > EPS
                || Math.abs(closedEndWidth - this.disWidthsM[this.numLatChnls]) > EPS
                || this.disWidthProfileCounter < 1
                || forceGeneration) {
            
            checkIfProfileCanBeModified(WIDTH);
            
            if (this.naturalManifolds && closedEndWidth - openEndWidth > EPS) {
                throw new Exception("Distributor with a convergent width cannot be created using the provided dimensions.");
            }
            
            ++this.disWidthProfileCounter;
            
            double length = 0;
            
            this.disWidthsM[0] = openEndWidth;
            for (int i = 1; i < this.latDiameters.length; ++i) {
                length += lengths[i - 1];
                this.disWidthsB[i] = openEndWidth - length * (openEndWidth - closedEndWidth) / this.totalLength;
                if (i < this.latDiameters.length - 1) {
                    this.disWidthsM[i] = openEndWidth - (length + lengths[i] / 2.0) * (openEndWidth - closedEndWidth) / this.totalLength;
                }
                else {
                    this.disWidthsM[i] = closedEndWidth;
                }
            }
            
            wRadiusD = Double.POSITIVE_INFINITY;

        }
        
    }
    
    /**
     * Collector height, linear, with x measured from the closed end (index 0) towards the open end
     * (index N). The rebuild test therefore compares the open end with M[N] and the closed end
     * with M[0].
     */
    void buildLinearColHeights(double openEndHeight, double closedEndHeight,
            boolean forceGeneration) throws Exception {
        
        if (Math.abs(openEndHeight - this.colHeightsM[this.numLatChnls]) > EPS
                || Math.abs(closedEndHeight - this.colHeightsM[0]) > EPS
                || this.colHeightProfileCounter < 1
                || forceGeneration) {
            
            checkIfProfileCanBeModified(HEIGHT);
            
            // For the collector, naturalManifolds likewise rejects a closed end larger than the
            // open end.
            if (this.naturalManifolds && closedEndHeight - openEndHeight > EPS) {
                throw new Exception("Collector with a divergent height cannot be created using the provided dimensions.");
            }
            
            ++this.colHeightProfileCounter;
            
            double length = 0;
            
            // Index 0 is the closed end here, the reverse of the distributor.
            this.colHeightsM[0] = closedEndHeight;
            for (int i = 1; i < this.latDiameters.length; ++i) {
                length += lengths[i - 1];
                // Grows from the closed end: with closed 0.1, open 0.3 and totalLength 1, a branch
                // at x = 0.25 gets 0.1 + 0.25 * 0.2 = 0.15.
                this.colHeightsB[i] = closedEndHeight + length * (openEndHeight - closedEndHeight) / this.totalLength;
                if (i < this.latDiameters.length - 1) {
                    this.colHeightsM[i] = closedEndHeight + (length + lengths[i] / 2.0) * (openEndHeight - closedEndHeight) / this.totalLength;
                }
                else {
                    this.colHeightsM[i] = openEndHeight;
                }
            }
            
            hRadiusC = Double.POSITIVE_INFINITY;
        
        }
        
    }
    
    /**
     * Same as buildLinearColHeights for the width.
     */
    void buildLinearColWidths(double openEndWidth, double closedEndWidth,
            boolean forceGeneration) throws Exception {
        
        if (Math.abs(openEndWidth - this.colWidthsM[this.numLatChnls]) > EPS
                || Math.abs(closedEndWidth - this.colWidthsM[0]) > EPS
                || this.colWidthProfileCounter < 1
                || forceGeneration) {
            
            checkIfProfileCanBeModified(WIDTH);
            
            if (this.naturalManifolds && closedEndWidth - openEndWidth > EPS) {
                throw new Exception("Collector with a divergent width cannot be created using the provided dimensions.");
            }
            
            ++this.colWidthProfileCounter;
            
            double length = 0;
            
            this.colWidthsM[0] = closedEndWidth;
            for (int i = 1; i < this.latDiameters.length; ++i) {
                length += lengths[i - 1];
                this.colWidthsB[i] = closedEndWidth + length * (openEndWidth - closedEndWidth) / this.totalLength;
                if (i < this.latDiameters.length - 1) {
                    this.colWidthsM[i] = closedEndWidth + (length + lengths[i] / 2.0) * (openEndWidth - closedEndWidth) / this.totalLength;
                }
                else {
                    this.colWidthsM[i] = openEndWidth;
                }
            }
            
            wRadiusC = Double.POSITIVE_INFINITY;
        
        }
        
    }
    
    /**
     * Distributor height as a circular arc through both end values. The arc is level at the lower
     * end: at the closed end when the distributor narrows, at the open end when it widens. Equal
     * ends within EPS give a straight profile.
     */
    void buildCircularCurvedDisHeights(double openEndHeight, double closedEndHeight,
            boolean forceGeneration) throws Exception {
        
        if (Math.abs(openEndHeight - this.disHeightsM[0]) > EPS
                || Math.abs(closedEndHeight - this.disHeightsM[this.numLatChnls]) > EPS
                || this.disHeightProfileCounter < 1
                || forceGeneration) {
            
            checkIfProfileCanBeModified(HEIGHT);
            
            if (this.naturalManifolds && closedEndHeight - openEndHeight > EPS) {
                throw new Exception("Distributor with a convergent height cannot be created using the provided dimensions.");
            }
            
            ++this.disHeightProfileCounter;
            
            double length = 0;
            
            // Narrowing case: open end higher than closed by more than EPS.
            if (openEndHeight - closedEndHeight > EPS) {
                
                // Radius of a circle level at the closed end that rises by d = open - closed over
                // L = totalLength: R = (L^2 + d^2) / (2d). For L 1, open 0.3 and closed 0.1 this
                // gives R = 1.04 / 0.4 = 2.6.
                hRadiusD = (Math.pow(this.totalLength, 2) + Math.pow(openEndHeight - closedEndHeight, 2)) / 2.0
                        / (openEndHeight - closedEndHeight);
                
                this.disHeightsM[0] = openEndHeight;
                for (int i = 1; i < this.latDiameters.length; ++i) {
                    length += lengths[i - 1];
                    // The arc centre sits R above the closed end at x = L, so the value is closed
                    // + R - sqrt(R^2 - (L - x)^2). In the example, x = 0.5 gives 2.7 - sqrt(6.51)
                    // ≈ 0.1485. It equals the closed end at x = L and the open end at x = 0.
                    this.disHeightsB[i] = closedEndHeight + hRadiusD - Math.sqrt(Math.pow(hRadiusD, 2) - Math.pow(this.totalLength - length, 2));
                    if (i < this.latDiameters.length - 1) {
                        // Same arc evaluated at the middle of section i.
                        this.disHeightsM[i] = closedEndHeight + hRadiusD - Math.sqrt(Math.pow(hRadiusD, 2) - Math.pow(this.totalLength - length - lengths[i] / 2.0, 2));
                    }
                    else {
                        // The last M entry is the closed end, as in the linear builder.
                        this.disHeightsM[i] = closedEndHeight;
                    }
                }
                
            }
            else if (Math.abs(openEndHeight - closedEndHeight) <= EPS) {
                
                // Ends within EPS of each other are replaced by their mean along the whole length,
                // so M[0] may differ slightly from the requested open end.
                double height = (openEndHeight + closedEndHeight) / 2.0;
                this.disHeightsM[0] = height;
                for (int i = 1; i < this.latDiameters.length; ++i) {
                    this.disHeightsB[i] = height;
                    this.disHeightsM[i] = height;
                }
                
                // Straight profile, so the radius is infinite.
                hRadiusD = Double.POSITIVE_INFINITY;
                
            }
            else {
                
                // Widening case (closed higher than open): the same radius formula with d = closed
                // - open, and the arc level at the open end.
                hRadiusD = (Math.pow(this.totalLength, 2) + Math.pow(closedEndHeight - openEndHeight, 2)) / 2.0
                        / (closedEndHeight - openEndHeight);
                
                this.disHeightsM[0] = openEndHeight;
                for (int i = 1; i < this.latDiameters.length; ++i) {
                    length += lengths[i - 1];
                    // Centre above the open end at x = 0: open + R - sqrt(R^2 - x^2), rising to
                    // the closed value at x = L.
                    this.disHeightsB[i] = openEndHeight + hRadiusD - Math.sqrt(Math.pow(hRadiusD, 2) - Math.pow(length, 2));
                    if (i < this.latDiameters.length - 1) {
                        this.disHeightsM[i] = openEndHeight + hRadiusD - Math.sqrt(Math.pow(hRadiusD, 2) - Math.pow(length + lengths[i] / 2.0, 2));
                    }
                    else {
                        this.disHeightsM[i] = closedEndHeight;
                    }
                }
                
            }
            
        }
        
    }
    
    /**
     * Same three cases as the circular height builder, but the arc shapes the half-width about the
     * centreline and the result is doubled, so both side walls curve alike.
     */
    void buildCircularCurvedDisWidths(double openEndWidth, double closedEndWidth,
            boolean forceGeneration) throws Exception {
        
        if (Math.abs(openEndWidth - this.disWidthsM[0]) > EPS
                || Math.abs(closedEndWidth - this.disWidthsM[this.numLatChnls]) > EPS
                || this.disWidthProfileCounter < 1
                || forceGeneration) {
            
            checkIfProfileCanBeModified(WIDTH);
            
            if (this.naturalManifolds && closedEndWidth - openEndWidth > EPS) {
                throw new Exception("Distributor with a convergent width cannot be created using the provided dimensions.");
            }
            
            ++this.disWidthProfileCounter;
            
            double length = 0;
            
            if (openEndWidth - closedEndWidth > EPS) {
                
                // Radius for a half-width change of d / 2: R = (L^2 + (d/2)^2) / (2 * d/2) = (L^2
                // + d^2/4) / d. For L 1, open 0.3 and closed 0.1 this gives R = 1.01 / 0.2 = 5.05.
                wRadiusD = (Math.pow(this.totalLength, 2) + Math.pow(openEndWidth - closedEndWidth, 2) / 4.0)
                        / (openEndWidth - closedEndWidth);
                
                this.disWidthsM[0] = openEndWidth;
                for (int i = 1; i < this.latDiameters.length; ++i) {
                    length += lengths[i - 1];
                    // Half-width closed/2 + R - sqrt(R^2 - (L - x)^2), then doubled. In the
                    // example x = 0 gives 2 * (0.05 + 5.05 - 4.95) = 0.3 and x = L gives 0.1.
                    this.disWidthsB[i] = 2.0 * (closedEndWidth / 2.0 + wRadiusD - Math.sqrt(Math.pow(wRadiusD, 2) - Math.pow(this.totalLength - length, 2)));
                    if (i < this.latDiameters.length - 1) {
                        this.disWidthsM[i] = 2.0 * (closedEndWidth / 2.0 + wRadiusD - Math.sqrt(Math.pow(wRadiusD, 2) - Math.pow(this.totalLength - length - lengths[i] / 2.0, 2)));
                    }
                    else {
                        this.disWidthsM[i] = closedEndWidth;
                    }
                }
                
            }
            else if (Math.abs(openEndWidth - closedEndWidth) <= EPS) {
                
                double width = (openEndWidth + closedEndWidth) / 2.0;
                this.disWidthsM[0] = width;
                for (int i = 1; i < this.latDiameters.length; ++i) {
                    this.disWidthsB[i] = width;
                    this.disWidthsM[i] = width;
                }
                
                wRadiusD = Double.POSITIVE_INFINITY;
                
            }
            else {
                
                // Widening width: same formula with d = closed - open, and the arc level at the
                // open end.
                wRadiusD = (Math.pow(this.totalLength, 2) + Math.pow(closedEndWidth - openEndWidth, 2) / 4.0)
                        / (closedEndWidth - openEndWidth);
                
                this.disWidthsM[0] = openEndWidth;
                for (int i = 1; i < this.latDiameters.length; ++i) {
                    length += lengths[i - 1];
                    // Doubled half-width measured from the open end, reaching the closed width at
                    // x = L.
                    this.disWidthsB[i] = 2.0 * (openEndWidth / 2.0 + wRadiusD - Math.sqrt(Math.pow(wRadiusD, 2) - Math.pow(length, 2)));
                    if (i < this.latDiameters.length - 1) {
                        this.disWidthsM[i] = 2.0 * (openEndWidth / 2.0 + wRadiusD - Math.sqrt(Math.pow(wRadiusD, 2) - Math.pow(length + lengths[i] / 2.0, 2)));
                    }
                    else {
                        this.disWidthsM[i] = closedEndWidth;
                    }
                }
                
            }
         
        }
        
    }
    
    /**
     * Collector height as a circular arc with x measured from the closed end. As for the
     * distributor, the arc is level at the lower end.
     */
    void buildCircularCurvedColHeights(double openEndHeight, double closedEndHeight,
            boolean forceGeneration) throws Exception {
        
        if (Math.abs(openEndHeight - this.colHeightsM[this.numLatChnls]) > EPS
                || Math.abs(closedEndHeight - this.colHeightsM[0]) > EPS
                || this.colHeightProfileCounter < 1
                || forceGeneration) {
            
            checkIfProfileCanBeModified(HEIGHT);
            
            if (this.naturalManifolds && closedEndHeight - openEndHeight > EPS) {
                throw new Exception("Collector with a divergent height cannot be created using the provided dimensions.");
            }
            
            ++this.colHeightProfileCounter;
            
            double length = 0;
            
            // Collector narrowing towards its closed end: open higher than closed by more than
            // EPS, with the arc level at the closed end, which here is x = 0.
            if (openEndHeight - closedEndHeight > EPS) {
                
                hRadiusC = (Math.pow(this.totalLength, 2) + Math.pow(openEndHeight - closedEndHeight, 2)) / 2.0
                        / (openEndHeight - closedEndHeight);
                
                this.colHeightsM[0] = closedEndHeight;
                for (int i = 1; i < this.latDiameters.length; ++i) {
                    length += lengths[i - 1];
                    // closed + R - sqrt(R^2 - x^2): equal to the closed value at index 0 and
                    // rising to the open value at x = totalLength.
                    this.colHeightsB[i] = closedEndHeight + hRadiusC - Math.sqrt(Math.pow(hRadiusC, 2) - Math.pow(length, 2));
                    if (i < this.latDiameters.length - 1) {
                        this.colHeightsM[i] = closedEndHeight + hRadiusC - Math.sqrt(Math.pow(hRadiusC, 2) - Math.pow(length + lengths[i] / 2.0, 2));
                    }
                    else {
                        // M[N] is the open end for the collector.
                        this.colHeightsM[i] = openEndHeight;
                    }
                }
                
            }
            else if (Math.abs(openEndHeight - closedEndHeight) <= EPS) {
                
                // Equal ends within EPS: the mean value everywhere and an infinite radius.
                double height = (openEndHeight + closedEndHeight) / 2.0;
                this.colHeightsM[0] = height;
                for (int i = 1; i < this.latDiameters.length; ++i) {
                    this.colHeightsB[i] = height;
                    this.colHeightsM[i] = height;
                }
                
                hRadiusC = Double.POSITIVE_INFINITY;
                
            }
            else {
                
                // Closed end higher: the arc is level at the open end, at x = totalLength.
                hRadiusC = (Math.pow(this.totalLength, 2) + Math.pow(closedEndHeight - openEndHeight, 2)) / 2.0
                        / (closedEndHeight - openEndHeight);
                
                this.colHeightsM[0] = closedEndHeight;
                for (int i = 1; i < this.latDiameters.length; ++i) {
                    length += lengths[i - 1];
                    // open + R - sqrt(R^2 - (L - x)^2), which equals the open value at x = L and
                    // the closed value at x = 0.
                    this.colHeightsB[i] = openEndHeight + hRadiusC - Math.sqrt(Math.pow(hRadiusC, 2) - Math.pow(this.totalLength - length, 2));
                    if (i < this.latDiameters.length - 1) {
                        this.colHeightsM[i] = openEndHeight + hRadiusC - Math.sqrt(Math.pow(hRadiusC, 2) - Math.pow(this.totalLength - length - lengths[i] / 2.0, 2));
                    }
                    else {
                        this.colHeightsM[i] = openEndHeight;
                    }
                }
                
            }
            
        }
        
    }
    
    /**
     * Collector width version of the circular builder: the half-width follows the arc and is
     * doubled, with x measured from the closed end.
     */
    void buildCircularCurvedColWidths(double openEndWidth, double closedEndWidth,
            boolean forceGeneration) throws Exception {
        
        if (Math.abs(openEndWidth - this.colWidthsM[this.numLatChnls]) > EPS
                || Math.abs(closedEndWidth - this.colWidthsM[0]) > EPS
                || this.colWidthProfileCounter < 1
                || forceGeneration) {
            
            checkIfProfileCanBeModified(WIDTH);
            
            if (this.naturalManifolds && closedEndWidth - openEndWidth > EPS) {
                throw new Exception("Collector with a divergent width cannot be created using the provided dimensions.");
            }
            
            ++this.colWidthProfileCounter;
            
            double length = 0;
            
            if (openEndWidth - closedEndWidth  > EPS) {
                
                // Same half-width radius as the distributor: (L^2 + d^2/4) / d.
                wRadiusC = (Math.pow(this.totalLength, 2) + Math.pow(openEndWidth - closedEndWidth, 2) / 4.0)
                        / (openEndWidth - closedEndWidth);
                
                this.colWidthsM[0] = closedEndWidth;
                for (int i = 1; i < latDiameters.length; ++i) {
                    length += lengths[i - 1];
                    // Level at the closed end (x = 0); the doubled half-width reaches the open
                    // width at x = L.
                    this.colWidthsB[i] = 2.0 * (closedEndWidth / 2.0 + wRadiusC - Math.sqrt(Math.pow(wRadiusC, 2) - Math.pow(length, 2)));
                    if (i < this.latDiameters.length - 1) {
                        this.colWidthsM[i] = 2.0 * (closedEndWidth / 2.0 + wRadiusC - Math.sqrt(Math.pow(wRadiusC, 2) - Math.pow(length + lengths[i] / 2.0, 2)));
                    }
                    else {
                        this.colWidthsM[i] = openEndWidth;
                    }
                }
                
            }
            else if (Math.abs(openEndWidth - closedEndWidth) <= EPS) {
                
                double width = (openEndWidth + closedEndWidth) / 2.0;
                this.colWidthsM[0] = width;
                for (int i = 1; i < this.latDiameters.length; ++i) {
                    this.colWidthsB[i] = width;
                    this.colWidthsM[i] = width;
                }
                
                wRadiusC = Double.POSITIVE_INFINITY;
                
            }
            else {
                
                // Closed end wider: the arc is level at the open end, at x = totalLength.
                wRadiusC = (Math.pow(this.totalLength, 2) + Math.pow(closedEndWidth - openEndWidth, 2) / 4.0)
                        / (closedEndWidth - openEndWidth);
                
                this.colWidthsM[0] = closedEndWidth;
                for (int i = 1; i < this.latDiameters.length; ++i) {
                    length += lengths[i - 1];
                    // Doubled half-width open/2 + R - sqrt(R^2 - (L - x)^2), equal to the closed
                    // width at x = 0.
                    this.colWidthsB[i] = 2.0 * (openEndWidth / 2.0 + wRadiusC - Math.sqrt(Math.pow(wRadiusC, 2) - Math.pow(this.totalLength - length, 2)));
                    if (i < this.latDiameters.length - 1) {
                        this.colWidthsM[i] = 2.0 * (openEndWidth / 2.0 + wRadiusC - Math.sqrt(Math.pow(wRadiusC, 2) - Math.pow(this.totalLength - length - lengths[i] / 2.0, 2)));
                    }
                    else {
                        this.colWidthsM[i] = openEndWidth;
                    }
                }
                
            }
         
        }
        
    }
    
    /**
     * Distributor height with the CURVED_PROFILE_IDELCHIK shape. After adding a shift s, 1 / (h +
     * s)^2 varies linearly between the two ends, which gives a smooth curve through both end
     * values. Rebuild rules match the other builders.
     */
    void buildCurvedIdelchikDisHeights(double openEndHeight, double closedEndHeight,
            boolean forceGeneration) throws Exception {
        
        if (Math.abs(openEndHeight - this.disHeightsM[0]) > EPS
                || Math.abs(closedEndHeight - this.disHeightsM[this.numLatChnls]) > EPS
                || this.disHeightProfileCounter < 1
                || forceGeneration) {
            
            checkIfProfileCanBeModified(HEIGHT);
            
            if (this.naturalManifolds && closedEndHeight - openEndHeight > EPS) {
                throw new Exception("Distributor with a convergent height cannot be created using the provided dimensions.");
            }
            
            ++this.disHeightProfileCounter;
            
            double length = 0;
            // The shift s is the mean of the two ends and is added to both, so the ratio used
            // below stays finite for positive ends.
            double shift = (openEndHeight + closedEndHeight) / 2.0;
            
            this.disHeightsM[0] = openEndHeight;
            for (int i = 1; i < this.latDiameters.length; ++i) {
                length += lengths[i - 1];
                // h(x) = (open + s) / sqrt(1 + (((open + s)/(closed + s))^2 - 1) * x/L) - s, which
                // gives open at x = 0 and closed at x = L. With open 0.3 and closed 0.1: s = 0.2,
                // ratio 5/3, and x = L/2 gives 0.5 / sqrt(1.8889) - 0.2 ≈ 0.1638.
                this.disHeightsB[i] = (openEndHeight + shift) / Math.sqrt(1 + (Math.pow((openEndHeight + shift) / (closedEndHeight + shift), 2) - 1) * length / this.totalLength) - shift;
                if (i < this.latDiameters.length - 1) {
                    this.disHeightsM[i] = (openEndHeight + shift) / Math.sqrt(1 + (Math.pow((openEndHeight + shift) / (closedEndHeight + shift), 2) - 1) * (length + lengths[i] / 2.0) / this.totalLength) - shift;
                }
                else {
                    // M[N] is set to the exact closed end, as in the other builders.
                    this.disHeightsM[i] = closedEndHeight;
                }
            }
         
            // Records the radius of the circular arc joining the same ends, using the absolute end
            // difference, although the profile itself is not that arc. Equal ends make the divisor
            // zero, and floating-point division then gives an infinite radius.
            this.hRadiusD = (Math.pow(this.totalLength, 2) + Math.pow(openEndHeight - closedEndHeight, 2)) / 2.0
                    / Math.abs(openEndHeight - closedEndHeight);
            
        }
        
    }
    
    /**
     * Width version of the distributor CURVED_PROFILE_IDELCHIK builder. The formula acts on the
     * full width, with a shift of the mean width.
     */
    void buildCurvedIdelchikDisWidths(double openEndWidth, double closedEndWidth,
            boolean forceGeneration) throws Exception {
        
        if (Math.abs(openEndWidth - this.disWidthsM[0]) > EPS
                || Math.abs(closedEndWidth - this.disWidthsM[this.numLatChnls]) > EPS
                || this.disWidthProfileCounter < 1
                || forceGeneration) {
            
            checkIfProfileCanBeModified(WIDTH);
            
            if (this.naturalManifolds && closedEndWidth - openEndWidth > EPS) {
                throw new Exception("Distributor with a convergent width cannot be created using the provided dimensions.");
            }
            
            ++this.disWidthProfileCounter;
            
            double length = 0;
            double shift = (openEndWidth + closedEndWidth) / 2.0;
            
            this.disWidthsM[0] = openEndWidth;
            for (int i = 1; i < this.latDiameters.length; ++i) {
                length += lengths[i - 1];
                this.disWidthsB[i] = (openEndWidth + shift) / Math.sqrt(1 + (Math.pow((openEndWidth + shift) / (closedEndWidth + shift), 2) - 1) * length / this.totalLength) - shift;
                if (i < this.latDiameters.length - 1) {
                    this.disWidthsM[i] = (openEndWidth + shift) / Math.sqrt(1 + (Math.pow((openEndWidth + shift) / (closedEndWidth + shift), 2) - 1) * (length + lengths[i] / 2.0) / this.totalLength) - shift;
                }
                else {
                    this.disWidthsM[i] = closedEndWidth;
                }
            }
        
            // Radius of the matching half-width arc, as in the circular width builder, using the
            // absolute end difference.
            this.wRadiusD = (Math.pow(this.totalLength, 2) + Math.pow(openEndWidth - closedEndWidth, 2) / 4.0)
                    / Math.abs(openEndWidth - closedEndWidth);
            
        }
        
    }
    
    /**
     * Collector height with the CURVED_PROFILE_IDELCHIK shape, with x measured from the closed
     * end.
     */
    void buildCurvedIdelchikColHeights(double openEndHeight, double closedEndHeight,
            boolean forceGeneration) throws Exception {
        
        if (Math.abs(openEndHeight - this.colHeightsM[this.numLatChnls]) > EPS
                || Math.abs(closedEndHeight - this.colHeightsM[0]) > EPS
                || this.colHeightProfileCounter < 1
                || forceGeneration) {
            
            checkIfProfileCanBeModified(HEIGHT);
            
            if (this.naturalManifolds && closedEndHeight - openEndHeight > EPS) {
                throw new Exception("Collector with a divergent height cannot be created using the provided dimensions.");
            }
            
            ++this.colHeightProfileCounter;
            
            double length = 0;
            double shift = (openEndHeight + closedEndHeight) / 2.0;
            
            this.colHeightsM[0] = closedEndHeight;
            for (int i = 1; i < this.latDiameters.length; ++i) {
                length += lengths[i - 1];
                // The factor (1 - x/L) reverses the distributor formula: x = 0 gives (open +
                // s)/((open + s)/(closed + s)) - s = closed, and x = L gives open.
                this.colHeightsB[i] = (openEndHeight + shift) / Math.sqrt(1 + (Math.pow((openEndHeight + shift) / (closedEndHeight + shift), 2) - 1) * (1 - length / this.totalLength)) - shift;
                if (i < this.latDiameters.length - 1) {
                    this.colHeightsM[i] = (openEndHeight + shift) / Math.sqrt(1 + (Math.pow((openEndHeight + shift) / (closedEndHeight + shift), 2) - 1) * (1 - (length + lengths[i] / 2.0) / this.totalLength)) - shift;
                }
                else {
                    this.colHeightsM[i] = openEndHeight;
                }
            }
        
            // Same recorded radius as the distributor version, taken from the absolute end
            // difference.
            this.hRadiusC = (Math.pow(this.totalLength, 2) + Math.pow(openEndHeight - closedEndHeight, 2)) / 2.0
                    / Math.abs(openEndHeight - closedEndHeight);
            
        }
        
    }
    
    /**
     * Collector width version of the CURVED_PROFILE_IDELCHIK builder, using the same reversed
     * factor (1 - x/L).
     */
    void buildCurvedIdelchikColWidths(double openEndWidth, double closedEndWidth,
            boolean forceGeneration) throws Exception {
        
        if (Math.abs(openEndWidth - this.colWidthsM[this.numLatChnls]) > EPS
                || Math.abs(closedEndWidth - this.colWidthsM[0]) > EPS
                || this.colWidthProfileCounter < 1
                || forceGeneration) {
            
            checkIfProfileCanBeModified(WIDTH);
            
            if (this.naturalManifolds && closedEndWidth - openEndWidth > EPS) {
                throw new Exception("Collector with a divergent width cannot be created using the provided dimensions.");
            }
            
            ++this.colWidthProfileCounter;
            
            double length = 0;
            double shift = (openEndWidth + closedEndWidth) / 2.0;
            
            this.colWidthsM[0] = closedEndWidth;
            for (int i = 1; i < this.latDiameters.length; ++i) {
                length += lengths[i - 1];
                this.colWidthsB[i] = (openEndWidth + shift) / Math.sqrt(1 + (Math.pow((openEndWidth + shift) / (closedEndWidth + shift), 2) - 1) * (1 - length / this.totalLength)) - shift;
                if (i < this.latDiameters.length - 1) {
                    this.colWidthsM[i] = (openEndWidth + shift) / Math.sqrt(1 + (Math.pow((openEndWidth + shift) / (closedEndWidth + shift), 2) - 1) * (1 - (length + lengths[i] / 2.0) / this.totalLength)) - shift;
                }
                else {
                    this.colWidthsM[i] = openEndWidth;
                }
            }
            
            this.wRadiusC = (Math.pow(this.totalLength, 2) + Math.pow(openEndWidth - closedEndWidth, 2) / 4.0) 
                    / Math.abs(openEndWidth - closedEndWidth);
            
        }
        
    }
    
    /**
     * Irreversible. After this, any call of a builder whose rebuild test passes throws, including
     * calls with forceGeneration.
     */
    void lock() {
        
        this.locked = true;
        
    }
    
    /**
     * Builds all four profiles from the given end sizes and then fills entry 0 of each B array.
     * Each builder skips work when its ends are unchanged within EPS, unless forceGeneration is
     * set or fewer than two rebuilds have happened.
     */
    void generateProfiles(double openEndHeightD, double openEndWidthD,
            double closedEndHeightD, double closedEndWidthD,
            double openEndHeightC, double openEndWidthC,
            double closedEndHeightC, double closedEndWidthC,
            boolean forceGeneration) throws Exception {
        
        // With mirrored manifolds, all four collector end sizes must match the distributor's
        // within EPS. The check runs before any profile changes, so a mismatch leaves the profiles
        // as they were.
        if (this.mirroredCollector) {
            
            if (Math.abs(openEndHeightD - openEndHeightC) > EPS
                    || Math.abs(openEndWidthD - openEndWidthC) > EPS
                    || Math.abs(closedEndHeightD - closedEndHeightC) > EPS
                    || Math.abs(closedEndWidthD - closedEndWidthC) > EPS) {
                
                throw new Exception("Flow system with mirrored manifolds cannot be created using the provided dimensions");
                
            }
            
        }
        
        // The switches have no default branch; the constructor already limits the type codes to
        // the three known ones. Heights of both manifolds are built before widths, so a throw from
        // a width builder leaves new heights in place.
        switch (this.heightProfileTypeD) {
            case LINEAR_PROFILE:
                buildLinearDisHeights(openEndHeightD, closedEndHeightD, forceGeneration);
                break;
            case CIRCULAR_CURVED_PROFILE:
                buildCircularCurvedDisHeights(openEndHeightD, closedEndHeightD, forceGeneration);
                break;
            case CURVED_PROFILE_IDELCHIK:
                buildCurvedIdelchikDisHeights(openEndHeightD, closedEndHeightD, forceGeneration);
                break;
        }
        
        switch (this.heightProfileTypeC) {
            case LINEAR_PROFILE:
                buildLinearColHeights(openEndHeightC, closedEndHeightC, forceGeneration);
                break;
            case CIRCULAR_CURVED_PROFILE:
                buildCircularCurvedColHeights(openEndHeightC, closedEndHeightC, forceGeneration);
                break;
            case CURVED_PROFILE_IDELCHIK:
                buildCurvedIdelchikColHeights(openEndHeightC, closedEndHeightC, forceGeneration);
                break;
        }
        
        switch (this.widthProfileTypeD) {
            case LINEAR_PROFILE:
                buildLinearDisWidths(openEndWidthD, closedEndWidthD, forceGeneration);
                break;
            case CIRCULAR_CURVED_PROFILE:
                buildCircularCurvedDisWidths(openEndWidthD, closedEndWidthD, forceGeneration);
                break;
            case CURVED_PROFILE_IDELCHIK:
                buildCurvedIdelchikDisWidths(openEndWidthD, closedEndWidthD, forceGeneration);
                break;
        }
        
        switch (this.widthProfileTypeC) {
            case LINEAR_PROFILE:
                buildLinearColWidths(openEndWidthC, closedEndWidthC, forceGeneration);
                break;
            case CIRCULAR_CURVED_PROFILE:
                buildCircularCurvedColWidths(openEndWidthC, closedEndWidthC, forceGeneration);
                break;
            case CURVED_PROFILE_IDELCHIK:
                buildCurvedIdelchikColWidths(openEndWidthC, closedEndWidthC, forceGeneration);
                break;
        }
        
        // The builder loops start at 1, so B[0] takes the M[0] value: the open end for the
        // distributor and the closed end for the collector.
        this.disWidthsB[0] = this.disWidthsM[0];
        this.disHeightsB[0] = this.disHeightsM[0];
        this.colWidthsB[0] = this.colWidthsM[0];
        this.colHeightsB[0] = this.colHeightsM[0];
        
    }
    
    /**
     * Checks the arguments, throwing an Exception with a message at the first failed rule. It then
     * stores them, derives exsertions and lengths, builds the first profiles from the minimum end
     * sizes, checks side-wall clearance and sets the output paths. latDiams and sectionLengths
     * must each have N + 1 entries.
     */
    InitialData(boolean compressible, int numLatChannels,
            double[] latDiams, double[] sectionLengths,
            double maxOpenEndWidthD, double minOpenEndWidthD,
            double maxOpenEndHeightD, double minOpenEndHeightD,
            double maxClosedEndWidthD, double minClosedEndWidthD,
            double maxClosedEndHeightD, double minClosedEndHeightD,
            int heightPTypeD, int widthPTypeD,
            double maxOpenEndWidthC, double minOpenEndWidthC,
            double maxOpenEndHeightC, double minOpenEndHeightC,
            double maxClosedEndWidthC, double minClosedEndWidthC,
            double maxClosedEndHeightC, double minClosedEndHeightC,
            int heightPTypeC, int widthPTypeC, int arrangement,
            double totFlowRate, double inPressure, double inTemp,
            double hfDensity, Fluid fl, double relativeHumidity, 
            double dRough, double cRough, double tubeRough,
            int orifice, double exsertionOE, double exsertionCE,
            double radius, double angle, double coneLength,
            double thickness, double spacing, String destPath,
            boolean mirroredColl, boolean natManifolds, boolean fullReport, 
            int iterLimit, double numTol, boolean requireRelaxation, 
            int relFactor, double step, boolean deletePrevFiles, 
            int optTarget) throws Exception {
        
        if (latDiams.length != numLatChannels + 1) {
            throw new Exception("Array containing diameters of lateral \"double-tubes\" is of an incorrect length.");
        }
        
        // All branch diameters latDiams[1..N] must be exactly equal; entry 0 is not compared.
        boolean wrongDiams = false;
        for (int i = 2; i <= numLatChannels; ++i) {
            if (latDiams[i - 1] != latDiams[i]) {
                wrongDiams = true;
                break;
            } 
        }
        if (wrongDiams) {
            throw new Exception("Diameters of tubes in all branches must be the same.");
        }
        
        if (sectionLengths.length != numLatChannels + 1) {
            throw new Exception("Array containing lengths of the distributor/collector sections is of an incorrect length.");
        }
        
        // A product below EPS counts as zero area; for example, widths and heights of 0.001 each
        // give 1e-6, which is not below EPS and so passes.
        if (minOpenEndWidthD * minOpenEndHeightD < EPS) {
            throw new Exception("Open end cross-sectional area of the distributor must be greater than zero.");
        }
        
        if (minOpenEndWidthC * minOpenEndHeightC < EPS) {
            throw new Exception("Open end cross-sectional area of the collector must be greater than zero.");
        }
        
        // Each maximum must be at least its minimum; equal values fix that end size.
        if (maxOpenEndWidthD < minOpenEndWidthD) {
            throw new Exception("Maximum allowed distributor open end width must be greater or equal to its minimum width.");
        }
        
        if (maxOpenEndHeightD < minOpenEndHeightD) {
            throw new Exception("Maximum allowed distributor open end height must be greater or equal to its minimum height.");
        }
        
        if (maxClosedEndWidthD < minClosedEndWidthD) {
            throw new Exception("Maximum allowed distributor closed end width must be greater or equal to its minimum width.");
        }
        
        if (maxClosedEndHeightD < minClosedEndHeightD) {
            throw new Exception("Maximum allowed distributor closed end height must be greater or equal to its minimum height.");
        }
        
        // Profile types must be one of the three shape codes, because generateProfiles has no
        // default branch.
        if (heightPTypeD != LINEAR_PROFILE && heightPTypeD != CIRCULAR_CURVED_PROFILE && heightPTypeD != CURVED_PROFILE_IDELCHIK) {
            throw new Exception("Unknown distributor height profile type.");
        }
        
        if (widthPTypeD != LINEAR_PROFILE && widthPTypeD != CIRCULAR_CURVED_PROFILE && widthPTypeD != CURVED_PROFILE_IDELCHIK) {
            throw new Exception("Unknown distributor width profile type.");
        }
        
        if (maxOpenEndWidthC < minOpenEndWidthC) {
            throw new Exception("Maximum allowed collector open end width must be greater or equal to its minimum width.");
        }
        
        if (maxOpenEndHeightC < minOpenEndHeightC) {
            throw new Exception("Maximum allowed collector open end height must be greater or equal to its minimum height.");
        }
        
        if (maxClosedEndWidthC < minClosedEndWidthC) {
            throw new Exception("Maximum allowed collector closed end width must be greater or equal to its minimum width.");
        }
        
        if (maxClosedEndHeightC < minClosedEndHeightC) {
            throw new Exception("Maximum allowed collector closed end height must be greater or equal to its minimum height.");
        }
        
        if (heightPTypeC != LINEAR_PROFILE && heightPTypeC != CIRCULAR_CURVED_PROFILE && heightPTypeC != CURVED_PROFILE_IDELCHIK) {
            throw new Exception("Unknown collector height profile type.");
        }
        
        if (widthPTypeC != LINEAR_PROFILE && widthPTypeC != CIRCULAR_CURVED_PROFILE && widthPTypeC != CURVED_PROFILE_IDELCHIK) {
            throw new Exception("Unknown collector width profile type.");
        }
        
        if (arrangement != U_ARRANGEMENT && arrangement != Z_ARRANGEMENT) {
            throw new Exception("Unknown module arrangement.");
        }
        
        // Zero is accepted for flow rate and pressure; only negative values are rejected.
        if (totFlowRate < 0) {
            throw new Exception("Total flow rate must be greater than zero.");
        }
        
        if (inPressure < 0) {
            throw new Exception("Inlet pressure must be greater than zero.");
        }
        
        // Relative humidity is a percentage in 0..100 and is checked even when the fluid is not
        // air.
        if (relativeHumidity < 0 || relativeHumidity > 100) {
            throw new Exception("Invalid relative humidity of air.");
        }
        
        // Only the parameters of the chosen orifice are range-checked. The bellmouth radius is
        // limited to 0.02 m and the cone angle to 0..180; the cone length is not checked here.
        switch (orifice) {
            case CIRCULAR_BELLMOUTH_ORIFICE:
                if (radius < 0 || radius > 0.02) {
                    throw new Exception("Orifice radius cannot be negative or greater than 0.02 m.");
                }
                break;
            case CONICAL_ORIFICE:
                if (angle < 0 || angle > 180) {
                    throw new Exception("Orifice angle cannot be negative or greater than 180°.");
                }
                break;
            case EXSERTED_ORIFICE:
                // Open-end exsertion is limited by 0.6 times the smaller of the two manifolds'
                // minimum open-end heights, and the closed-end exsertion likewise by the
                // closed-end heights.
                if (exsertionOE < 0 || exsertionOE > MAX_EXSERTION_TO_HEIGHT_RATIO * minOpenEndHeightD
                        || exsertionOE > MAX_EXSERTION_TO_HEIGHT_RATIO * minOpenEndHeightC) {
                    throw new Exception("Exsertion of U-tubes at open ends of manifolds must be non-negative and less than "
                                        + Double.toString(MAX_EXSERTION_TO_HEIGHT_RATIO) + " times the minimum open end height.");
                }
                if (exsertionCE < 0 || exsertionCE > MAX_EXSERTION_TO_HEIGHT_RATIO * minClosedEndHeightD
                        || exsertionCE > MAX_EXSERTION_TO_HEIGHT_RATIO * minClosedEndHeightC) {
                    throw new Exception("Exsertion of U-tubes at closed ends of manifolds must be non-negative and less than "
                                        + Double.toString(MAX_EXSERTION_TO_HEIGHT_RATIO) + " times the minimum closed end height.");
                }
                break;
            default:
                throw new Exception("Unknown U-tube orifice type.");
        }
        
        if (thickness <= 0) {
            throw new Exception("Thickness of walls of U-tubes must be greater than zero.");
        }
        
        // Tube spacing must fit each tube's diameter plus both walls, for example 0.05 + 2 * 0.002
        // = 0.054.
        for (int i = 1; i <= numLatChannels; ++i) {
            if (spacing < latDiams[i] + 2 * thickness) {
                throw new Exception("Spacing of tubes in some branches is too small.");
            }
        }
        
        // destPath must be a non-empty path to an existing directory; it gets its trailing
        // separator near the end of the constructor.
        if (destPath.isEmpty()) {
            throw new Exception("No destination folder is provided.");
        }
        File folder = new File(destPath);
        if (!folder.exists()) {
            throw new Exception("Destination folder does not exist.");
        }
        if (!folder.isDirectory()) {
            throw new Exception("Entered path does not point to a folder!");
        }
        
        // At least three iterations and a tolerance of at least 1e-9 are required.
        if (iterLimit < 3) {
            throw new Exception("Iteration limit is too low.");
        }
        
        if (numTol < 1e-9) {
            throw new Exception("Numeric tolerance is too small.");
        }
        
        // Sections must leave room for the branches: the first and last sections must each be at
        // least one diameter long.
        if (sectionLengths[0] < latDiams[1])  {
            throw new Exception("Implemented algorithm cannot be used for the given geometry! Branches must be sufficiently far from each other.");
        }
        // Each inner section must hold half of each neighbouring branch plus its Z-connected
        // partner, taking the larger diameter of each pair. With equal diameters of 0.05 this
        // needs at least 0.1. The Z table is used whatever the arrangement.
        for (int i = 1; i < numLatChannels; ++i)  {
            double maxA = Math.max(latDiams[i], latDiams[this.iTubeConnectionsZ[i]]);
            double maxB = Math.max(latDiams[i + 1], latDiams[this.iTubeConnectionsZ[i + 1]]);
            if (sectionLengths[i] < maxA + maxB)  {
                throw new Exception("Implemented algorithm cannot be used for the given geometry! Branches must be sufficiently far from each other.");
            }
        }
        if (sectionLengths[numLatChannels] < latDiams[numLatChannels])  {
            throw new Exception("Implemented algorithm cannot be used for the given geometry! Branches must be sufficiently far from each other.");
        }
        
        if (optTarget != MIN_NONUNIFORMITY && optTarget != MIN_PRESSURE_DROP) {
            throw new Exception("Unknown optimization target.");
        }
        
        // relFactor is an integer percentage in 0..100; it is turned into relaxationFactor at the
        // end.
        if (relFactor < 0 || relFactor > 100) {
            throw new Exception("Value of relaxation factor is out of the allowed range.");
        }
        
        target = optTarget;
        compressibleFlow = compressible;
        
        this.numLatChnls = numLatChannels;
        // The caller's arrays are stored directly, so later changes to them by the caller show
        // through the getters.
        this.latDiameters = latDiams;
        this.lengths = sectionLengths;
        
        this.maxAllowedOpenEndWidthD = maxOpenEndWidthD;
        this.minAllowedOpenEndWidthD = minOpenEndWidthD;
        this.maxAllowedOpenEndHeightD = maxOpenEndHeightD;
        this.minAllowedOpenEndHeightD = minOpenEndHeightD;
        this.maxAllowedClosedEndWidthD = maxClosedEndWidthD;
        this.minAllowedClosedEndWidthD = minClosedEndWidthD;
        this.maxAllowedClosedEndHeightD = maxClosedEndHeightD;
        this.minAllowedClosedEndHeightD = minClosedEndHeightD;
        
        this.maxAllowedOpenEndWidthC = maxOpenEndWidthC;
        this.minAllowedOpenEndWidthC = minOpenEndWidthC;
        this.maxAllowedOpenEndHeightC = maxOpenEndHeightC;
        this.minAllowedOpenEndHeightC = minOpenEndHeightC;
        this.maxAllowedClosedEndWidthC = maxClosedEndWidthC;
        this.minAllowedClosedEndWidthC = minClosedEndWidthC;
        this.maxAllowedClosedEndHeightC = maxClosedEndHeightC;
        this.minAllowedClosedEndHeightC = minClosedEndHeightC;
        
        // New zero-filled profile arrays; the first generateProfiles call passes forceGeneration,
        // so the zero ends never block a build.
        this.disHeightsB = new double[numLatChannels + 1];
        this.disHeightsM = new double[numLatChannels + 1];
        this.disWidthsB  = new double[numLatChannels + 1];
        this.disWidthsM  = new double[numLatChannels + 1];
        this.colHeightsB = new double[numLatChannels + 1];
        this.colHeightsM = new double[numLatChannels + 1];
        this.colWidthsB  = new double[numLatChannels + 1];
        this.colWidthsM  = new double[numLatChannels + 1];
        
        this.locked = false;
        
        this.totalFlowRate = totFlowRate;
        this.inletPressure = inPressure;
        this.inletTemperature = inTemp;
        this.heatFluxDensity = hfDensity;
        this.fluid = fl;
        // A fluid named "Air" is cast to Air to get the water vapour mole fraction. The inlet
        // temperature and pressure fields are assigned just above because the call reads the
        // fields, not the parameters.
        if (fl.getName().equals("Air")) {
            this.moleFractionH2O = ((Air)fl).getMoleFractionOfH2O(this.inletTemperature, this.inletPressure,
                                                                  relativeHumidity);
        }
        else {
            this.moleFractionH2O = 0.0;
        }
        this.distRoughness = dRough;
        this.collRoughness = cRough;
        this.tubeRoughness = tubeRough;
        this.orificeType = orifice;
        // Exsertion arrays are new for each object; entry 0 stays 0 and entries 1..N are filled by
        // the switch below.
        this.tubeExsertionsDist = new double[numLatChannels + 1];
        this.tubeExsertionsColl = new double[numLatChannels + 1];
        
        // Only the inner sections for now; the end sections are added further below
        for (int i = 1; i < lengths.length - 1; ++i) {
            totalLength += lengths[i];
        }
        
        switch (this.orificeType) {
            case CIRCULAR_BELLMOUTH_ORIFICE:
                for (int i = 1; i <= numLatChannels; ++i) {
                    // Negative exsertions shorten the straight tube lengths returned by the tube
                    // length getters, by the bellmouth radius or the cone length.
                    this.tubeExsertionsDist[i] = -radius;
                    this.tubeExsertionsColl[i] = -radius;
                }
                break;
            case CONICAL_ORIFICE:
                for (int i = 1; i <= numLatChannels; ++i) {
                    this.tubeExsertionsDist[i] = -coneLength;
                    this.tubeExsertionsColl[i] = -coneLength;
                }
                break;
            case EXSERTED_ORIFICE:
                double length;
                // For the exserted orifice, each manifold's exsertions follow the shape of that
                // manifold's height profile, running from exsertionOE at the open-end branch to
                // exsertionCE at the closed-end branch.
                switch (heightPTypeD) {
                    case InitialData.LINEAR_PROFILE:
                        for (int i = 1; i <= numLatChannels; ++i) {
                            // Linear over branch numbers, not distances. With N = 5, OE 0.02 and
                            // CE 0.01, branch 3 gets -0.0025 * 2 + 0.02 = 0.015. N = 1 makes the
                            // divisor zero.
                            this.tubeExsertionsDist[i] = (exsertionCE - exsertionOE) / (numLatChannels - 1) * (i - 1) + exsertionOE;
                        }
                        break;
                    case InitialData.CIRCULAR_CURVED_PROFILE:
                        // Starting at -lengths[0] makes branch 1 sit at x = 0 and branch N at the
                        // inner total length, matching totalLength at this point.
                        length = -lengths[0];
                        if (exsertionOE - exsertionCE > InitialData.EPS) {
                            // Same arc as the circular height builders, here over the inner length
                            // with d = OE - CE, level at branch N.
                            double r = (Math.pow(this.totalLength, 2) + Math.pow(exsertionOE - exsertionCE, 2)) / 2.0
                                        / (exsertionOE - exsertionCE);
                            for (int i = 1; i < latDiameters.length; ++i) {
                                length += lengths[i - 1];
                                this.tubeExsertionsDist[i] = exsertionCE + r - Math.sqrt(Math.pow(r, 2) - Math.pow(this.totalLength - length, 2));
                            }
                        }
                        else if (Math.abs(exsertionOE - exsertionCE) <= InitialData.EPS) {
                            double height = (exsertionOE + exsertionCE) / 2.0;
                            for (int i = 1; i < latDiameters.length; ++i) {
                                this.tubeExsertionsDist[i] = height;
                            }
                        }
                        else {
                            double r = (Math.pow(this.totalLength, 2) + Math.pow(exsertionCE - exsertionOE, 2)) / 2.0
                                        / (exsertionCE - exsertionOE);
                            for (int i = 1; i < latDiameters.length; ++i) {
                                length += lengths[i - 1];
                                this.tubeExsertionsDist[i] = exsertionOE + r - Math.sqrt(Math.pow(r, 2) - Math.pow(length, 2));
                            }
                        }
                        break;
                    case InitialData.CURVED_PROFILE_IDELCHIK:
                        // Same CURVED_PROFILE_IDELCHIK formula as the distributor height builder,
                        // applied to the exsertions over the inner length.
                        length = -lengths[0];
                        double shift = (exsertionOE + exsertionCE) / 2.0;
                        for (int i = 1; i < latDiameters.length; ++i) {
                            length += lengths[i - 1];
                            this.tubeExsertionsDist[i] = (exsertionOE + shift) / Math.sqrt(1 + (Math.pow((exsertionOE + shift) / (exsertionCE + shift), 2) - 1) * length / this.totalLength) - shift;
                        }
                        break;
                }
                double length1;
                switch (heightPTypeC) {
                    case InitialData.LINEAR_PROFILE:
                        for (int i = 1; i <= numLatChannels; ++i) {
                            // Collector branches count from the closed end, so branch N gets OE
                            // and branch 1 gets CE. With N = 5, OE 0.02 and CE 0.01, branch 2 gets
                            // -0.0025 * 3 + 0.02 = 0.0125.
                            this.tubeExsertionsColl[i] = (exsertionCE - exsertionOE) / (numLatChannels - 1) * (numLatChannels - i) + exsertionOE;
                        }
                        break;
                    // length1 also starts at -lengths[0], so positions run from branch 1 (x = 0)
                    // to branch N.
                    case InitialData.CIRCULAR_CURVED_PROFILE:
                        length1 = -lengths[0];
                        if (exsertionOE - exsertionCE > InitialData.EPS) {
                            double r = (Math.pow(this.totalLength, 2) + Math.pow(exsertionOE - exsertionCE, 2)) / 2.0
                                        / (exsertionOE - exsertionCE);
                            for (int i = 1; i < latDiameters.length; ++i) {
                                length1 += lengths[i - 1];
                                this.tubeExsertionsColl[i] = exsertionCE + r - Math.sqrt(Math.pow(r, 2) - Math.pow(length1, 2));
                            }
                        }
                        else if (Math.abs(exsertionOE - exsertionCE) <= InitialData.EPS) {
                            double height = (exsertionOE + exsertionCE) / 2.0;
                            for (int i = 1; i < latDiameters.length; ++i) {
                                this.tubeExsertionsColl[i] = height;
                            }
                         }
                        else {
                            double r = (Math.pow(this.totalLength, 2) + Math.pow(exsertionCE - exsertionOE, 2)) / 2.0
                                        / (exsertionCE - exsertionOE);
                            for (int i = 1; i < latDiameters.length; ++i) {
                                length1 += lengths[i - 1];
                                this.tubeExsertionsColl[i] = exsertionOE + r - Math.sqrt(Math.pow(r, 2) - Math.pow(this.totalLength - length1, 2));
                            }
                        }
                        break;
                    case InitialData.CURVED_PROFILE_IDELCHIK:
                        length1 = -lengths[0];
                        double shift = (exsertionOE + exsertionCE) / 2.0;
                        for (int i = 1; i < latDiameters.length; ++i) {
                            length1 += lengths[i - 1];
                            // Reversed factor (1 - x/L), as in the collector height builder, so
                            // branch 1 gets CE and branch N gets OE.
                            this.tubeExsertionsColl[i] = (exsertionOE + shift) / Math.sqrt(1 + (Math.pow((exsertionOE + shift) / (exsertionCE + shift), 2) - 1) * (1 - length1 / this.totalLength)) - shift;
                        }
                        break;
                }
                break;
        }
        // All three orifice parameters are stored whatever the type; the getters hide the ones
        // that do not apply by returning -1.
        this.tubeRadius = radius;
        this.tubeAngle = angle;
        this.tubeConeLength = coneLength;
        
        this.wallThickness = thickness;
        this.tubeSpacing = spacing;
        
        this.heightProfileTypeD = heightPTypeD;
        this.widthProfileTypeD = widthPTypeD;
        this.heightProfileTypeC = heightPTypeC;
        this.widthProfileTypeC = widthPTypeC;
        this.moduleArrangement = arrangement;
        this.mirroredCollector = mirroredColl;
        this.naturalManifolds = natManifolds;
        
        // totalLength now spans from the open end to the closed end, which is what the profile
        // builders interpolate over.
        this.totalLength += lengths[0] + lengths[lengths.length - 1];
        
        // Narrows the ranges so that a closed end can never exceed its open end. Each closed-end
        // maximum is capped at the open-end maximum, throwing if its minimum then lies above it by
        // more than EPS, and each open-end minimum is raised to the closed-end minimum. For
        // example, minimum open 0.1 and minimum closed 0.15 make the open minimum 0.15.
        if (this.naturalManifolds) {
            
            if (this.maxAllowedClosedEndWidthD > this.maxAllowedOpenEndWidthD) {
                this.maxAllowedClosedEndWidthD = this.maxAllowedOpenEndWidthD;
                if (this.minAllowedClosedEndWidthD - this.maxAllowedClosedEndWidthD > EPS) {
                    throw new Exception("No convergent distributor width profile can be created using the provided dimension ranges.");
                }
            }
            if (this.minAllowedClosedEndWidthD > this.minAllowedOpenEndWidthD) {
                this.minAllowedOpenEndWidthD = this.minAllowedClosedEndWidthD;
            }
            
            if (this.maxAllowedClosedEndHeightD > this.maxAllowedOpenEndHeightD) {
                this.maxAllowedClosedEndHeightD = this.maxAllowedOpenEndHeightD;
                if (this.minAllowedClosedEndHeightD - this.maxAllowedClosedEndHeightD > EPS) {
                    throw new Exception("No convergent distributor height profile can be created using the provided dimension ranges.");
                }
            }
            if (this.minAllowedClosedEndHeightD > this.minAllowedOpenEndHeightD) {
                this.minAllowedOpenEndHeightD = this.minAllowedClosedEndHeightD;
            }
            
            if (this.maxAllowedClosedEndWidthC > this.maxAllowedOpenEndWidthC) {
                this.maxAllowedClosedEndWidthC = this.maxAllowedOpenEndWidthC;
                if (this.minAllowedClosedEndWidthC - this.maxAllowedClosedEndWidthC > EPS) {
                    throw new Exception("No convergent collector width profile can be created using the provided dimension ranges.");
                }
            }
            if (this.minAllowedClosedEndWidthC > this.minAllowedOpenEndWidthC) {
                this.minAllowedOpenEndWidthC = this.minAllowedClosedEndWidthC;
            }
            
            if (this.maxAllowedClosedEndHeightC > this.maxAllowedOpenEndHeightC) {
                this.maxAllowedClosedEndHeightC = this.maxAllowedOpenEndHeightC;
                if (this.minAllowedClosedEndHeightC - this.maxAllowedClosedEndHeightC > EPS) {
                    throw new Exception("No convergent collector height profile can be created using the provided dimension ranges.");
                }
            }
            if (this.minAllowedClosedEndHeightC > this.minAllowedOpenEndHeightC) {
                this.minAllowedOpenEndHeightC = this.minAllowedClosedEndHeightC;
            }
            
        }
        
        // The first profiles use the minimum allowed end sizes, with forceGeneration set so every
        // builder runs. After the adjustment above, these minimums pass the natural-manifold
        // check.
        generateProfiles(this.minAllowedOpenEndHeightD, this.minAllowedOpenEndWidthD,
                         this.minAllowedClosedEndHeightD, this.minAllowedClosedEndWidthD,
                         this.minAllowedOpenEndHeightC, this.minAllowedOpenEndWidthC,
                         this.minAllowedClosedEndHeightC, this.minAllowedClosedEndWidthC, true);
        
        // Must run after generateProfiles because it reads the B arrays. Each branch's manifold
        // width must hold the spacing, both walls and the diameter. The collector uses the mean
        // diameter of branch i and its Z-connected partner. With spacing 0.1, wall 0.002 and
        // diameter 0.05, each width must reach 0.154.
        for (int i = 1; i <= numLatChannels; ++i) {
            if (this.tubeSpacing + 2 * this.wallThickness + this.latDiameters[i] > this.disWidthsB[i]
                    || this.tubeSpacing + 2 * this.wallThickness + (this.latDiameters[i] + this.latDiameters[this.iTubeConnectionsZ[i]]) / 2.0 > this.colWidthsB[i]) {
                throw new Exception("There is not enough free space between some tubes and side walls of distributor/collector.");
            }
        }
          
        // The separator is a backslash unless the path contains a forward slash; it is added only
        // if the path does not already end with it.
        String dirSeparator = "\\";
        if (destPath.contains("/")) {
            dirSeparator = "/";
        }
        if (!destPath.endsWith(dirSeparator)) {
            destPath += dirSeparator;
        }
        Date now = new Date();
        this.timeStamp = now.toString();
        // Colons are not allowed in file names on every platform
        this.timeStamp = this.timeStamp.replace(":", "-");
        this.destinationDirectory = destPath;
        // The report and CSV names share the time stamp, so each constructed object names its own
        // output files.
        this.reportPath = destPath + "Report (" + this.timeStamp + ").txt";
        this.csvPath = destPath + "Data (" + this.timeStamp + ").csv";
        
        this.writeFullReport = fullReport;
        this.iterationLimit = iterLimit;
        this.numericTolerance = numTol;
        this.relaxationRequired = requireRelaxation;
        // Maps relFactor 0..100 onto a relaxation factor between 0.95 and 0.05
        this.relaxationFactor = (this.relaxationRequired ? 1.0 - (relFactor * 0.9 + 5) / 100.0 : 1.0);
        // Steps below 1e-3 are raised to 1e-3; for example, 0.0005 becomes 0.001.
        this.distanceStep = (step < 1e-3 ? 1e-3 : step);
        this.deletePreviousFiles = deletePrevFiles;
        
    }
    
}
