package sim.model;

import java.io.Serializable;

import sim.Simulation;

/**
 * The GrassModel simulates the growth of <br>
 * grass and how a cow's consumption affects it.
 */
public class GrassModel implements Serializable
{

	public final static int COCKSFOOT = 0;
	public final static int PERRENIAL_RYE_GRASS = 1;
	public final static int TALL_FESCUE = 2;

	public final static int PREPARATION_WEEKS = 0;

	// sward parameters
	private double K_sward;
	private int D_max;
	private int LLS_min;
	private int LLS_max;

	// state variables and weather (internal scale)
	private transient double AW;
	private transient double NI;
	private transient double LAI;
	private transient double DM;
	private transient double SWC;
	public double Rain = 2.4;       // mm
	public double T = 10.0;         // deg C
	public double RG = 25.0;       // w/m2
	public double PET = 2.73;  // mm/day

	public double getRainfall() { return Rain; }
	public double getTemperature() { return T; }
	public double getRadiation() { return RG; }
	public double getTranspiration() { return PET; }
	public void setRainfall( double d ) { Rain = d; }
	public void setTemperature( double d ) { T = d; }
	public void setRadiation( double d ) { RG = d; }
	public void setTranspiration( double d ) { PET = d; }


	private transient Simulation sim;


	/**
	*  Constructs a new grass simulation of the default species
	*  (cocksfoot) for the given simulation, which may be null for
	*  demonstration.
	*/
	public GrassModel( Simulation sim ) 
	{
		this( sim, COCKSFOOT );
	}
	
	/**
	*  Constructs a new grass simulation of the specified species type.
	*/
	public GrassModel( Simulation sim, int species ) 
	{
		this.sim = sim;

		// sward parameters
		switch( species )
		{
			case PERRENIAL_RYE_GRASS:
				K_sward = 1.2;
				D_max = 95;
				LLS_min = 500;
				LLS_max = 700;
				break;
			case COCKSFOOT:
				K_sward = 1.0;
				D_max = 90;
				LLS_min = 600;
				LLS_max = 800;
				break;
			case TALL_FESCUE:
				K_sward = 1.1;
				D_max = 85;
				LLS_min = 700;
				LLS_max = 900;
				break;
		}
	}
	

	/** 
	 * Initialise the grass simulation, assigning a globally live
	 * Simulation to control flags that may change (METER_SQUARED).
	 * @param sim The global simulation to share
	 */
	public void initialise( Simulation sim )
	{
		this.sim = sim;
	}


	/**
	 * Initialise the state variables for the grass simulation.
	 */
	public void initVars()
	{
		AW = 50.0;
		NI = 0.0;
		LAI = 1.8;
		DM = 0.0;
	}


	/**
	 * Import behavioural vector data from the client system,
	 * converting from the domains used by the vector, to the
	 * internal representation used by the simulation.
	 */
	public void setData( int ni, int swc, int aw, int lai, int dm )
	{
		// Each code is scaled linearly to its internal range. For example, lai 4095 gives LAI 6.0
		// and dm 2048 gives DM about 750.2.
		NI = (100.0 * ni) / 15.0;			// S1
		SWC = (200.0 * swc) / 15.0;	// S2
		AW = (200.0 * aw) / 255.0;	// S3
		LAI = (6.0 * lai) / 4095.0;			// S4
		DM = (1500.0 * dm) / 4095.0;			// S5
	}


	/**
	 * Export the NI value from the simulation, converting the
	 * value from the internal representation used, to the 
	 * external domain used by the vector format.
	 */
	public int getNI()
	{
		// Adding 0.5 before truncation rounds non-negative values to nearest: NI 50 gives 7.5 +
		// 0.5, so 8. NI and SWC are not clamped.
		return (int)( NI * 15.0 / 100.0 + 0.5 );
	}


	/**
	 * Export the SWC value from the simulation, converting the
	 * value from the internal representation used, to the 
	 * external domain used by the vector format.
	 */
	public int getSWC()
	{
		return (int)( SWC * 15.0 / 200.0 + 0.5 );
	}


	/**
	 * Export the AW value from the simulation, converting the
	 * value from the internal representation used, to the 
	 * external domain used by the vector format.
	 */
	public int getAW()
	{
		// Clamped to 0..255; AW 100 gives 127.5 + 0.5, so 128.
		if( AW < 0 ) return 0;
		if( AW > 200 ) return 255;
		return (int)( AW * 255.0 / 200.0 + 0.5 );
	}


	/**
	 * Export the LAI value from the simulation, converting the
	 * value from the internal representation used, to the 
	 * external domain used by the vector format.
	 */
	public int getLAI()
	{
		if( LAI < 0 ) return 0;
		if( LAI > 6 ) return 4095;
		return (int)( LAI * 4095.0 / 6.0 + 0.5 );
	}


	/**
	 * Export the DM value from the simulation, converting the
	 * value from the internal representation used, to the 
	 * external domain used by the vector format.
	 */
	public int getDM()
	{
		if( DM < 0 ) return 0;
		if( DM > 1500 ) return 4095;
		return (int)( DM * 4095.0 / 1500.0 + 0.5 );
	}


	/**
	 * Stage the simulation one day, using the current weather
	 * values (rainfall, temperature, radiation, transpiration).
	 */
	public void simulate()
	{
		// Temperatures above 18 deg C are treated as 18, so growth, senescence and leaf turnover
		// stop rising with heat beyond that.
		double ta = Math.min(T,18);

		// water balance according with evapotranspiration
		double E = Math.min(PET,AW);
		// With a PET of zero nothing is demanded, so there is no water stress.
		double E_fraction = PET > 0 ? E/PET : 1;
		// AW is capped at the soil water capacity SWC, and excess rain is lost. initVars does not
		// set SWC, so setData must run first to give AW room.
		AW = Math.min(Rain+AW-E,SWC);

		// NI parameters and daily change of NI
		double r_max = 2.2;
		// At ta = 10 this is 0.037 + 0.9 - 0.22 = 0.717.
		double a = 0.037 + (0.09*ta) - (0.0022*Math.pow(ta,2));
		double f = a*r_max*NI*E_fraction;

		// assimulate light to Net Primary Production
		double k = 0.54;
		double K = 0.95;
		// At LAI 1.8 this is 0.95 * (1 - e^-0.972), about 0.59, so NPP at RG 25 is about 0.71.
		double LAI_to_int = K*(1-Math.pow(Math.E,-k*LAI));
		double lumTEF = 0.1;     //Light Utilization-Efficiency parameter
		double NPP = lumTEF*0.48*LAI_to_int*RG;

		// dry mass and daily change of DM
		double f_NPPDM = 2.5; 
		double G = f_NPPDM*f*NPP;

		// various factors influencing daily change of DM
		double gfaDM = 0.85;

		// Loss grows with standing DM and temperature; for cocksfoot at ta 10 it is 0.85 * DM / 60
		// per day.
		double SR = gfaDM*DM*(ta/LLS_min);
		double dDM = G-SR;
		DM = DM+dDM;

		// LAI parameters and daily change of LAI
		double I_LAI = 1.1e-5;

		double R_LAI = I_LAI*Math.pow(ta,2)*(NI-20)*E_fraction;
		// With NI under 20 the raw rate is negative; the clamp means leaf area then only falls
		// through D_LAI.
		R_LAI = Math.max(R_LAI,0);
		double D_LAI = LAI*(ta/(double)LLS_min);
		double dLAI = R_LAI-D_LAI;
		LAI = LAI+dLAI;
	}
	

	/**
	 * Pre-run the model so that the seasons can play out their effects.
	 */
	public void prepare()
	{
		// PREPARATION_WEEKS is 0, so this runs no days.
		for( int week = 0; week < PREPARATION_WEEKS; week++ )
		{
			for( int day = 0; day < 7; day++ ) simulate();
		}
	}


	/**
	 * Convert an amount on the internal grid to one on the
	 * external grid.
	 */
	public float factorReal( float val )
	{
		// sim must be non-null here, so a model built with a null simulation needs initialise
		// before consume.
		return val / (float)sim.METER_SQUARED;
	}


	/**
	 * Convert an amount on the external grid to one on the
	 * internal grid.
	 */
	public float factorScaled( float val )
	{
		return val * (float)sim.METER_SQUARED;
	}


	/**
	 * Consume some grass. 
	 * @return The amount consumed. A calo value for example. The
	 * rescaledFactor value on the stock takes account of the number of 
	 * stock, so the number consumed here is per cow. This should be 
	 * called as many times as cows remain at this location. The
	 * energy drain scales down linearly with the grass available on
	 * this area. However, the quality of the grass will heavily affect
	 * the numbers.
	 */
	public float consume( float energyDrain, int stock ) 
	{
		float total = 0;
		float scaledEnergyDrain = factorScaled( energyDrain );

		// consume from dry matter
		double DMold = DM;

		// The patch is only partly grazed when it holds more than ten times the scaled drain. For
		// example, a scaled drain of 5 needs DM above 50 and removes 50.
		if( DM > scaledEnergyDrain*10F )
		{
			// partially consumed across this patch
			total = scaledEnergyDrain * (float)LAI / 3F;     // 3 appropriately.
			DM -= scaledEnergyDrain*10F;
			// Leaf loss uses the already reduced DM and its ratio to DMold, so it must follow the
			// DM update.
			LAI -= K_sward*1.9*Math.pow(0.01*DM,0.73)*(DM/DMold) / 256.0;
		}
		else
		{
			// entirely consumed from this patch
			total = (float)DM / 10F * (float)LAI / 3F;   // 3 appropriately.
			DM = 0;
			LAI = 0;
		}

		return factorReal( total );
	}


	/**
	 * Damage some grass. 
	 * @return The amount lost. A damage value for example. The
	 * rescaledFactor value on the stock takes account of the number of 
	 * stock, so the number lost here is per cow. Moving costs significantly
	 * from the end result and hence productivity. The damage scales down
	 * heavily linearly with the grass available on this area.
	 */
	public float trample() 
	{
		return (float)DM * (float)LAI / 3F;   // 3 appropriately.
	}


	/**
	 * The quantity of energy available to consume here. A calo value.
	 * This is the amount that will be handed out by consume(), and 
	 * then taken back. The rescaledFactor value on the stock takes 
	 * account of the number of stock.
	 */
	public float energyValue( int stock )
	{
		return (float)DM * (float)LAI / 3F;   // 3 appropriately
	}


	/** Print the current state to standard output. */
	public void printState() {
		System.out.println("Available Water (domain:0-250) = " + AW);
		System.out.println("LAI = " + LAI);
		System.out.println("Dry Matter (domain:0-1500) = " + DM);
		System.out.println();
	}

	public static void main(String[] args) {
		GrassModel gm = new GrassModel( null );
		gm.initVars();
		// These codes give NI = 333.3 and SWC = 1333.3, with AW, LAI and DM at zero, so the run
		// starts with no leaf area.
		gm.setData(50, 100, 0, 0, 0);
		for (int w=0; w<52; w++) for (int d=0; d<7; d++) {
			gm.simulate();
			gm.printState();
		}
	}
}
