/*
 * Water provides temperature-dependent property correlations for water as a Fluid: density,
 * dynamic and kinematic viscosity, and specific heat capacities at constant pressure and volume.
 * Each property getter throws below -273.15, then calls showInputValuesOutOfRangeOptionDialog for
 * temperatures outside its correlation's range and clamps to that range's bound when the call
 * returns false. It then recomputes the value only if the temperature differs by more than 0.001
 * from the one cached in that property's slot of prevTemperature, and otherwise returns the cached
 * value.
 */
package fennevo;

/**********************************************************************************************************************************
 *  WATER DATA.<br>
 *                                                  
 **********************************************************************************************************************************/

class Water extends Fluid
{


    double getMinimumAllowedTemperature()
	{
        return 0;
    }


    double getDensity(double temperature, double pressure, double moleFractionH2O) throws Exception
	{

        if (temperature<-273.15)
		{
            throw new Exception("Temperature cannot be below absolute zero.");
        }
        
        if (temperature<0&&!showInputValuesOutOfRangeOptionDialog("density", temperature, 0, 375, "\u00B0C"))
		{
            temperature = 0;
        }
    
        if (temperature>375&&!showInputValuesOutOfRangeOptionDialog("density", temperature, 375, 375, "\u00B0C"))
		{
            temperature = 375;
        }

        // The value is recomputed only when the temperature moved more than 0.001 from the cached
        // one. Each property has its own cache slot, indexed by its constant in Fluid. The cache key
        // is the clamped temperature.
        if (Math.abs(temperature-prevTemperature[DENSITY])>0.001)
		{
            prevTemperature[DENSITY] = temperature;
            prevDensity = 0.14395/Math.pow(0.0112, 1+Math.pow(1-(temperature+273.15)/649.727, 0.05107));
        }

        return prevDensity;

    }


    double getDynViscosity(double temperature, double pressure, double moleFractionH2O, int eqnToBeUsed) throws Exception
	{

        if (temperature<-273.15)
		{
            throw new Exception("Temperature cannot be below absolute zero.");
        }
        
        if (temperature<0&&!showInputValuesOutOfRangeOptionDialog("dynamic viscosity", temperature, 0, 100, "\u00B0C"))
		{
            temperature = 0;
        }
    
        if (temperature>100&&!showInputValuesOutOfRangeOptionDialog("dynamic viscosity", temperature, 100, 100, "\u00B0C"))
		{
            temperature = 100;
        }

        // This uses the same caching rule as density, with its own slot.
        if (Math.abs(temperature-prevTemperature[DYN_VISCOSITY])>0.001)
		{
            prevTemperature[DYN_VISCOSITY] = temperature;
            prevDynViscosity = Math.exp(-3.7188+578.919/(-137.546+temperature+273.15))/1000.0;
        }

        return prevDynViscosity;

    }


    double getKinViscosity(double temperature, double pressure, double moleFractionH2O, int eqnToBeUsed) throws Exception
	{
    
        return getDynViscosity(temperature, pressure, moleFractionH2O, eqnToBeUsed)/getDensity(temperature, pressure, moleFractionH2O);
    
    }


    double getSpecHeatCapacityP(double temperature, double pressure, double moleFractionH2O) throws Exception
	{

        if (temperature<-273.15)
		{
            throw new Exception("Temperature cannot be below absolute zero.");
        }
        
        if (temperature<0&&!showInputValuesOutOfRangeOptionDialog("specific heat capacity at constant pressure", temperature, 0, 350, "\u00B0C"))
		{
            temperature = 0;
        }
    
        if (temperature>350&&!showInputValuesOutOfRangeOptionDialog("specific heat capacity at constant pressure", temperature, 350, 350, "\u00B0C"))
		{
            temperature = 350;
        }

        if (Math.abs(temperature-prevTemperature[HEAT_CAPACITY_P])>0.001)
		{
            prevTemperature[HEAT_CAPACITY_P] = temperature;
            temperature+=273.15;
            prevHeatCapacityP = 4.1868e3*(0.6741+0.002825*temperature-8.371e-6*Math.pow(temperature, 2)+8.601e-9*Math.pow(temperature, 3));
        }

        return prevHeatCapacityP;

    }


    double getSpecHeatCapacityV(double temperature, double pressure, double moleFractionH2O) throws Exception
	{
        if (temperature<-273.15)
		{
            throw new Exception("Temperature cannot be below absolute zero.");
        }
        
        if (temperature<0&&!showInputValuesOutOfRangeOptionDialog("specific heat capacity at constant volume", temperature, 0, 100, "\u00B0C"))
		{
            temperature = 0;
        }
    
        if (temperature>100&&!showInputValuesOutOfRangeOptionDialog("specific heat capacity at constant volume", temperature, 100, 100, "\u00B0C"))
		{
            temperature = 100;
        }

        if (Math.abs(temperature-prevTemperature[HEAT_CAPACITY_V])>0.001)
		{
            prevTemperature[HEAT_CAPACITY_V] = temperature;
            // Unlike heat capacity at constant pressure, this polynomial takes the temperature in
            // Celsius.
            prevHeatCapacityV = 4215.0-2.2886*temperature-0.041*Math.pow(temperature, 2)+0.0002*Math.pow(temperature, 3);
        }

        return prevHeatCapacityV;

    }


    String getName()
	{
        return "Water";
    }


    boolean isCompressible()
	{
        return false;
    }


    boolean isRelaxationRecommended()
	{
        return false;
    }


    Water()
	{
        // Both arrays have room for six cache slots, indexed by the property constants of Fluid.
        prevTemperature = new double[6];
        prevPressure = new double[6];

        // Seeding every slot with -1e6 makes the first call for each property differ by more than
        // 0.001 from any temperature that passes the absolute-zero check, so the first value is
        // always computed.
        for (int i = 0; i < 6; i++)
		{
            prevTemperature[i] = -1e6;
            prevPressure[i] = -1e6;
        }

    }


}//END OF Water CLASS
