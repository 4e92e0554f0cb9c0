package fennevo;

///
/// class Air extends a Fluid-based class
///
class Air extends Fluid
{
    /// method returns minimum allowed air temperature
    @Override
    double getMinimumAllowedTemperature() {
        return -150.0;
    }

    /// method returns air density in kg/m^3; it is computed from ideal gas
    /// law for a mixture of dry air and water vapour
    @Override
    double getDensity(double temperature, double pressure, double moleFractionH2O)
    throws Exception
    {
	if (temperature < -273.15)
		throw new Exception("Temperature cannot be below absolute zero.");
	if (pressure < 0)
		throw new Exception("Pressure cannot be negative.");
        if (moleFractionH2O < 0 || moleFractionH2O > 1)
                throw new Exception("Mole fraction of water vapour must be greater "  +
                                    "or equal to 0% and less than or equal to 100% " +
                                    "(i.e., a value between 0 and 1 must be "        +
                                    "provided).");

        // if temperature, pressure or humidity has changed, compute new value of dependent property
        if (Math.abs(temperature - prevTemperature[DENSITY]) > 1e-3 ||
            Math.abs(pressure - prevPressure[DENSITY]) > 1e-3 ||
            moleFractionH2O != prevMoleFractionH2O[DENSITY])
        {
            prevTemperature[DENSITY] = temperature;
            prevPressure[DENSITY] = pressure;
            prevMoleFractionH2O[DENSITY] = moleFractionH2O;
            // Ideal-gas density from the dry-air and water-vapour partial pressures over absolute
            // temperature; cached until temperature or pressure moves by more than 1e-3 or the
            // mole fraction changes. Example:
            // 20 °C, 101325 Pa, dry air gives 101325 / 287.058 / 293.15 ≈ 1.204 kg/m^3.
            prevDensity =   (pressure * (1 - moleFractionH2O) / 287.058  +
                             pressure * moleFractionH2O / 461.505)      /
                            (temperature + 273.15);
        }
	return prevDensity;
    }

    /// method returns air dynamic viscosity in N.s/m^2
    @Override
    double getDynViscosity(double temperature, double pressure,
                           double moleFractionH2O, int eqnToBeUsed
                          ) throws Exception
    {
        boolean doComputations = false;
        // 2 derives dynamic viscosity as kinematic viscosity times density, and getKinViscosity
        // with 2 computes directly, so the two methods never call each other back. 1 and any other
        // value evaluate the formula below.
        switch (eqnToBeUsed)
        {
            case SUTHERLAND_EQUATION:
                doComputations = true;
                break;
            case APPROXIMATED_KIN_VISC:
                prevDynViscosity = getKinViscosity(temperature, pressure, moleFractionH2O, eqnToBeUsed) *
                                   getDensity(temperature, pressure, moleFractionH2O);
                // the value above does not belong to the cache of equation 1
                prevTemperature[DYN_VISCOSITY] = -1e6;
                break;
            default:
                doComputations = true;
                break;
        }
        if (doComputations)
        {
            if (temperature < -273.15)
                throw new Exception("Temperature cannot be below absolute zero.");
            // The dialog method returns false on every path, so above 828 °C the temperature is
            // always clamped to 828 °C.
            if (temperature > 828.0 && !showInputValuesOutOfRangeOptionDialog("dynamic viscosity",
                                                                              temperature, 828.0,
                                                                              978.0, "°C"))
                    temperature = 828.0;
            // The cache key is the clamped Celsius temperature, stored before conversion to
            // kelvin.
            if (Math.abs(temperature - prevTemperature[DYN_VISCOSITY]) > 1e-3)
            {
                prevTemperature[DYN_VISCOSITY] = temperature;
                temperature += 273.15;
                // Sutherland form with reference viscosity 18.27e-6 N.s/m^2 at 291.15 K and constant
                // 120 K.
                prevDynViscosity = 18.27e-6 * (291.15 + 120.0) / (temperature + 120.0) *
                                   Math.pow(temperature / 291.15, 1.5);
            }
        }
        return prevDynViscosity;
    }

    /// method returns air kinematic viscosity in m^2/s
    @Override
    double getKinViscosity(double temperature, double pressure,
                           double moleFractionH2O, int eqnToBeUsed
                          ) throws Exception
    {
        boolean doComputations = false;
        // Mirror of getDynViscosity: 1 derives kinematic viscosity from the directly computed
        // dynamic viscosity and density; every other value uses the polynomial.
        switch (eqnToBeUsed)
        {
            case SUTHERLAND_EQUATION:
                prevKinViscosity = getDynViscosity(temperature, pressure, moleFractionH2O, eqnToBeUsed) /
                                   getDensity(temperature, pressure, moleFractionH2O);
                // the value above does not belong to the cache of the polynomial
                prevTemperature[KIN_VISCOSITY] = -1e6;
                break;
            case APPROXIMATED_KIN_VISC:
                doComputations = true;
                break;
            default:
                doComputations = true;
                break;
        }
        if (doComputations)
        {
            if (temperature < -273.15)
                throw new Exception("Temperature cannot be below absolute zero.");
            // Valid from -150 to 400 °C, a range length of 550; values outside are clamped to the
            // nearer bound.
            if (temperature < -150.0 && !showInputValuesOutOfRangeOptionDialog("kinematic viscosity",
                                                                               temperature, -150.0,
                                                                               550.0, "°C"))
                    temperature = -150.0;
            if (temperature > 400.0 && !showInputValuesOutOfRangeOptionDialog("kinematic viscosity",
                                                                              temperature, 400.0,
                                                                              550.0, "°C"))
                    temperature = 400.0;
            if (Math.abs(temperature - prevTemperature[KIN_VISCOSITY]) > 1e-3)
            {
                prevTemperature[KIN_VISCOSITY] = temperature;
                // Polynomial in Celsius, not kelvin, scaled by 1e-6 into m^2/s. Example at 20 °C:
                // 15.153e-6 ≈ 1.515e-5 m^2/s.
                prevKinViscosity = 1e-6 * (-5e-8 * Math.pow(temperature, 3.0) + 1e-4 *
                                   Math.pow(temperature, 2.0) +  0.0862 * temperature +
                                   13.389);
            }
        }
        return prevKinViscosity;
    }

    /// method returns air specific heat capacity at constant pressure in J/kgK
    @Override
    double getSpecHeatCapacityP(double temperature, double pressure,
                                double moleFractionH2O) throws Exception
    {
        if (temperature < -273.15)
                throw new Exception("Temperature cannot be below absolute zero.");
        if (pressure < 0)
                throw new Exception("Pressure cannot be negative.");
        if (moleFractionH2O < 0 || moleFractionH2O > 1)
                throw new Exception("Mole fraction of water vapour must be greater "  +
                                    "or equal to 0% and less than or equal to 100% " +
                                    "(i.e., a value between 0 and 1 must be "        +
                                    "provided).");
        // The fits are used from -98 to 1226 °C; the range length of 1324 sets the dialog
        // tolerance.
        if (temperature < -98.0 && !showInputValuesOutOfRangeOptionDialog("specific heat capacity at constant pressure",
                                                                          temperature, -98.0,
                                                                          1324.0, "°C"))
            temperature = -98.0;
        if (temperature > 1226.0 && !showInputValuesOutOfRangeOptionDialog("specific heat capacity at constant pressure",
                                                                           temperature, 1226.0,
                                                                           1324.0, "°C"))
            temperature = 1226.0;

        // if temperature or humidity has changed, compute new value of dependent property
        if (Math.abs(temperature - prevTemperature[HEAT_CAPACITY_P]) > 1e-3 ||
            moleFractionH2O != prevMoleFractionH2O[HEAT_CAPACITY_P])
        {
            prevTemperature[HEAT_CAPACITY_P] = temperature;
            prevMoleFractionH2O[HEAT_CAPACITY_P] = moleFractionH2O;
            // Both fits take kelvin, while the cache key above stays in Celsius.
            temperature += 273.15;

            // molar specific heat capacities of dry air and water vapour,
            // combined by mole fractions and converted to mass units
            double Tdiv3012 = 3012 / temperature;
            double Tdiv1484 = 1484 / temperature;
            double cpDryAir = 28958 + 9390 * Math.pow(Tdiv3012 / Math.sinh(Tdiv3012), 2) +
                                          7580 * Math.pow(Tdiv1484 / Math.cosh(Tdiv1484), 2);
            double cpWaterVapour =                  -5e-12 * Math.pow(temperature, 5) +
                                                     2e-08 * Math.pow(temperature, 4) +
                                                     -5e-5 * Math.pow(temperature, 3) +
                                                    0.0533 * Math.pow(temperature, 2) +
                                                   -15.909 * temperature + 34747;
            prevHeatCapacityP =         cpDryAir * (1 - moleFractionH2O) / 28.966   +
                                   cpWaterVapour * moleFractionH2O / 18.016;
        }
        return prevHeatCapacityP;
    }

    /// method returns air specific heat capacity at constant volume in J/kgK
    @Override
    double getSpecHeatCapacityV(double temperature, double pressure,
                                double moleFractionH2O) throws Exception
    {
        // Cached on temperature and humidity; cv is cp minus 8314.472 J/kmolK over the mixture
        // molar mass, about 287.0 J/kgK below cp for dry air.
        if (Math.abs(temperature - prevTemperature[HEAT_CAPACITY_V]) > 1e-3 ||
            moleFractionH2O != prevMoleFractionH2O[HEAT_CAPACITY_V])
        {
            prevTemperature[HEAT_CAPACITY_V] = temperature;
            prevMoleFractionH2O[HEAT_CAPACITY_V] = moleFractionH2O;
            prevHeatCapacityV = getSpecHeatCapacityP(temperature, pressure,
                                                     moleFractionH2O) - 8314.472
                                                     /
                                                     ((1 - moleFractionH2O) * 28.966 +
                                                      moleFractionH2O * 18.016);
        }
        return prevHeatCapacityV;
    }

    /**
     * method returns mole fraction of water vapour in humid air at defined temperature,
     * pressure and relative humidity (equations must not be applied outside the given range
     * of temperatures)
     * 
     * @param temperature temperature of humid air in Celsius degrees
     * @param pressure total pressure in Pa
     * @param relHumidity relative humidity in %
     * @return mole fraction of water vapour
     * @throws Exception if temperature is outside the allowed range
     */
    double getMoleFractionOfH2O(double temperature, double pressure,
                                double relHumidity) throws Exception
    {
        // check temperature
        if (temperature < -80 || temperature > 374)
            throw new Exception("Inlet temperature must be greater or equal to -80°C "   +
                                "and less than or equal to 374°C.");
        
        // compute saturation pressure if needed and mole fraction of water vapour
        if (Math.abs(temperature - prevTemperature[MOLE_FRACTION_OF_H2O]) > 1e-3 ||
            Math.abs(pressure - prevPressure[MOLE_FRACTION_OF_H2O]) > 1e-3)
        {
            double satVapourPressure = 0;
            // Below 1 °C the result is already in Pa; the other two fits give mmHg, converted by
            // 133.322 Pa/mmHg, and switch coefficients at 100 °C.
            if (temperature < 1)
            {
                satVapourPressure = /* [Pa] */ 611.21 *
                                    Math.exp( ( (18.678 - temperature / 234.5) *
                                    temperature) / (257.14 + temperature) );
            }
            else if (temperature < 100)
            {
                satVapourPressure = 133.322 *
                                    Math.pow( 10, 8.07131 -
                                    ( 1730.63 / (233.426 + temperature) ) );
            }
            else
            {
                satVapourPressure = 133.322 *
                                    Math.pow( 10, 8.14019 -
                                    ( 1810.94 / (244.485 + temperature) ) );
            }
            // relHumidity is a percentage, hence the division by 100. Example: 20 °C gives about
            // 2330 Pa; at 50 % and 101325 Pa the mole fraction is about 0.0115.
            prevMoleFRH2O = relHumidity * satVapourPressure / 100 / pressure;
        }
        return prevMoleFRH2O;
    }

    /// method returns fluid name
    @Override
    String getName()
    {
        return "Air";
    }

    /// method says whether the fluid is compressible or not
    @Override
    boolean isCompressible()
    {
        // air is considered to be a compressible gas
        return true;
    }

    /// method says whether the fluid is recommended for relaxation computations
    @Override
    boolean isRelaxationRecommended()
    {
        // air is considered to be ineligible for relaxation computations
        return false;
    }
    
    /// constructor of Air class
    Air()
    {
        // One slot per property index defined in Fluid, DENSITY through MOLE_FRACTION_OF_H2O.
        prevTemperature = new double[6];
        prevPressure = new double[6];
        for (int i = 0; i < 6; i++)
        {
            // -1e6 lies far outside any accepted temperature or pressure, so the first call for
            // each property always computes.
            prevTemperature[i] = -1e6;
            prevPressure[i] = -1e6;
        }
    }
    
    /// last computed mole fraction of water vapour
    double prevMoleFRH2O;
}
