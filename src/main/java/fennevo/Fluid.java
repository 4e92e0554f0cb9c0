package fennevo;

///
/// abstract class Fluid extends an Object-based class, implements Cloneable interface
///
abstract class Fluid implements Cloneable
{
    /// abstract method returning fluid name
    abstract String getName();

    /// abstract method returning minimum allowed fluid temperature
    abstract double getMinimumAllowedTemperature();

    /// abstract method returning information about fluid compressibility
    abstract boolean isCompressible();

    /**
     * Abstract method returning information about fluid
     * eligibility for relaxation computations.
     * @return true if relaxation computations are recommended for the fluid
     */
    abstract boolean isRelaxationRecommended();

    /// abstract method returning fluid density
    abstract double getDensity(double temperature, double pressure,
                               double moleFractionH2O) throws Exception;

    // abstract method returning fluid dynamic viscosity
    abstract double getDynViscosity(double temperature, double pressure,
                                    double moleFractionH2O, int eqnToBeUsed
                                   ) throws Exception;
    // abstract method returning fluid kinematic viscosity
    abstract double getKinViscosity(double temperature, double pressure,
                                    double moleFractionH2O, int eqnToBeUsed
                                   ) throws Exception;
    
    /// abstract method returning fluid specific heat capacity at constant pressure
    abstract double getSpecHeatCapacityP(double temperature, double pressure,
                                         double moleFractionH2O
                                        ) throws Exception;
    
    /// abstract method returning fluid specific heat capacity at constant volume
    abstract double getSpecHeatCapacityV(double temperature, double pressure,
                                         double moleFractionH2O
                                        ) throws Exception;
    
    /// method returning heat capacity ratio
    double getHeatCapacityRatio(double temperature, double pressure,
                                double moleFractionH2O
                               ) throws Exception
    {
        // The ratio cp/cv; for Air each call goes through both the cp cache and the cv cache.
        return getSpecHeatCapacityP(temperature, pressure,
                                    moleFractionH2O) / getSpecHeatCapacityV(temperature,
                                                                            pressure,
                                                                            moleFractionH2O);
    }
    
    // method called by property computation methods
    boolean showInputValuesOutOfRangeOptionDialog(String property, double actualValue,
                                                  double boundaryValue, double rangeLength,
                                                  String unit) throws Exception
    {
        // compute maximum deviation from boundary value that will not raise dialog
        double maxDeviation = BOUNDARY_TOLERANCE_COEFFICIENT * rangeLength;
       
        // The flag is set on every out-of-range report, even when no dialog follows.
        Main.worker.setUnsatisfiedConditionsExist(true);
        if (!Main.ignoreUnsatisfiedConditions)
        {
            // A dialog appears only beyond the tolerance. For air dynamic viscosity it is 0.3 *
            // 978 = 293.4, so only above 828 + 293.4 = 1121.4 °C.
            if (actualValue > boundaryValue + maxDeviation ||
                actualValue < boundaryValue - maxDeviation)
            {
                Main.worker.showUnsatisfiedConditionsOptionDialog(
                    "Input values are not valid for the equation for " + property   +
                    " (boundary value: "                               +
                    BackgroundWorker.format(boundaryValue, 0, 1)       + " "     +
                    unit + ", actual value: "                          +
                    BackgroundWorker.format(actualValue, 0, 1)       + " "     +
                    unit + "). Would you like to use the boundary "    +
                    "value and continue or abort the computation?"
                );
            }
        }
        // Always false, so callers always replace the value with the boundary.
        return false;
    }
    
    /// clone method is needed to clone Fluid instances
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // make a shallow copy
        // A shallow copy would share the cache arrays. Cloning them stops one instance from
        // overwriting the other's cache keys while its cached values stay separate.
        Fluid copyOfFluid = (Fluid)super.clone();
        // give the copy its own arrays of previous values
        copyOfFluid.prevTemperature = prevTemperature.clone();
        copyOfFluid.prevPressure = prevPressure.clone();
        copyOfFluid.prevMoleFractionH2O = prevMoleFractionH2O.clone();
        return copyOfFluid;
    }
    
    // available properties (used by prevTemperature vector indexation, etc.)
    static final int DENSITY = 0;
    static final int DYN_VISCOSITY = 1;
    static final int KIN_VISCOSITY = 2;
    static final int HEAT_CAPACITY_P = 3;
    static final int HEAT_CAPACITY_V = 4;
    static final int MOLE_FRACTION_OF_H2O = 5;

    // some constants for fluid property equations
    static final int ARBITRARY_EQUATION = 0;
    /**
     * Values passed as eqnToBeUsed. In Air, 1 computes dynamic and 2 kinematic viscosity directly,
     * each deriving the other through density.
     */
    static final int SUTHERLAND_EQUATION = 1;
    static final int APPROXIMATED_KIN_VISC = 2;
    
    // this double tells how far the input value can be from boundary value
    // (related to range of valid values) without raising the dialog
    static final double BOUNDARY_TOLERANCE_COEFFICIENT = 0.3;

    // members containing temperature, pressure and property values
    double[] prevTemperature;
    /**
     * Both arrays are indexed by the property constants above and need one slot per constant, six
     * in all.
     */
    double[] prevPressure;
    /// mole fractions of water vapour the cached values of a humid gas were computed for
    double[] prevMoleFractionH2O = new double[6];

    double prevDensity;
    double prevDynViscosity;
    double prevKinViscosity;
    double prevHeatCapacityP;
    double prevHeatCapacityV;
}
