/*
 * Simulates one sheep, advanced one step each time animate is called. Each step drains water and
 * energy on a schedule, re-checks the remembered best grass spot, and tests for death. It then
 * follows a leader, continues an ongoing desire (water, herd memory or its own memory), or scores
 * motives in makeDesicion and dispatches to eat, forage, drink, herd, memory roaming or standing.
 * Every move goes through roam(dir, speed), which records recent positions for stuck detection.
 * Leaders are chosen by scanning the inherited pos grid outward in rings, and followers pass
 * better grass spots up the leader chain through notifyBestPixel.
 */
package sim.livestock;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Vector;

import sim.Simulation;
import sim.pasture.FieldGate;
import sim.pasture.PastureState;

import utils.PathFinderMap;
import utils.Vector2D;

public class Sheep extends Animal{
	
	public static final float SHEEP_DAILY_FOOD = 600f; //Sheep Consume 600 CC's of food per day
	public static final int FOOD_SURVIVAL_DAYS = 60;
	public static final float SHEEP_CONSUME_RATE = 4.0f;
	
	public static final float SHEEP_DAILY_WATER = 4.25f; //Sheep Take 4.25 L per day
	public static final int WATER_SURVIVAL_DAYS = 7;
	/**
	 * 1440 is the minutes in a day, so this is about 0.00295 L per minute.
	 */
	public static final float SHEEP_DEHYDRATION_RATE = SHEEP_DAILY_WATER / 1440; // SHEEP GETS THIRSTY AT THIS MANY LITERS per minute
	public static final int MAX_WATER_DIST = 2000;
	
	public static final double SWEEP_ANGLE = Math.toRadians(20);//radians
	public static final float AVERAGE_SPEED_CONST = 33.3f; // METERS PER MINUTE
	/**
	 * Set per instance in the constructor because it is scaled by the simulation's METER.
	 */
	public float AVERAGE_SPEED;
	public float GRAZING_SPEED;
	public float FORAGE_SPEED;
	
	public static final int FOLLOW_DISTANCE = 15; //meters away that  a sheep will follow
	public static final int DANGER_DIST = 10; //meters to be away from a herd
	public static final float MEM_ATTRACT_RADIUS = 2; //meters to be away from a herd memory center
	public static final float LMEM_RADIUS = 20; //meters to be away from a local memory
	public static final float MEMORY_THRESHOLD = 0.5f; //MEMORY THRESHOLD IS THE MIN AVERAGE PIXEL VALUE THAT THE SHEEP IS WILLING TO BE AIMED ATTRACTED TO
	public static final float LMEMORY_THRESHOLD = 0.5f;
	public static final float FORAGE_THRESHOLD = 0.5f;
	public static final float LMEM_DAMPEN_FACTOR = 1.5f;
	
	/**
	 * Each new sheep takes the current count as its id, then increments it.
	 */
	public static int sheep_count = 0;
	private int id;
	
	/**
	 * Values stored in desiredArea, which persists across steps and is compared by lookingFor;
	 * cleared to DESIRE_NONE when a goal is reached or no route exists.
	 */
	private static final int DESIRE_NONE = 0;
	private static final int DESIRE_WATER = 1;
	private static final int DESIRE_HERD = 2;
	private static final int DESIRE_SLEEP = 3;
	private static final int DESIRE_MEMORY = 4;
	private static final int DESIRE_LMEMORY = 5;
	
	/**
	 * Shifted on every roam call; stuck compares against lastPos.
	 */
	private transient Point2D.Double lastLastPos;
	private transient Point2D.Double lastPos;
	/**
	 * Recomputed every 20 steps from nearby animals; may become null when nobody is within range.
	 */
	private transient Point2D.Double localHerdCentre;
	private int herdCount;
	
	/**
	 * Holds makeDesicion codes; stuck needs both this and lastDesicion to be equal before it
	 * reports no progress.
	 */
	private int desicion;
	public transient int simTime;
	private int lastDesicion;
	/**
	 * While non-null, animate skips all decision making and calls follow.
	 */
	private transient Sheep leader;
	private int desiredArea;
	
	/**
	 * Best grass spot this sheep knows; its value is grass.value over radius 70 divided by 1500,
	 * refreshed every step in animate.
	 */
	public transient Point2D.Double bestPixel;
	public transient float bestPixelVal;
	
	/**
	 * Per-sheep time offset from truncating (random-0.5)*10, giving -5 to 4, so sheep do not all
	 * switch behaviour on the same minute.
	 */
	private int rndTime;
	/**
	 * Rises by 1 per step up to FOLLOW_TIME while not following and falls by 2 while following;
	 * suitableLeader refuses any leader while it is negative.
	 */
	public transient int followCount;
	public static final int FOLLOW_TIME = 200;
	
	/**
	 * 600 * 60 = 36000 energy units; hunger and food motive are measured relative to this level.
	 */
	public static final float goodFoodLevel = SHEEP_DAILY_FOOD * FOOD_SURVIVAL_DAYS; 
	/**
	 * 4.25 * 7 = 29.75 L.
	 */
	public static final float goodWaterLevel = SHEEP_DAILY_WATER * WATER_SURVIVAL_DAYS;
	
	
	public Sheep(Simulation sim,double x,double y,LivestockGroup herd){
		super (sim,x,y,herd);
		this.AVERAGE_SPEED = (float) sim.METER * AVERAGE_SPEED_CONST;
		// Works out to exactly one METER per step; forage speed is four times that.
		this.GRAZING_SPEED = (float) sim.METER * AVERAGE_SPEED_CONST / AVERAGE_SPEED_CONST;
		this.FORAGE_SPEED = this.GRAZING_SPEED * 4;
		id = Sheep.sheep_count;
		Sheep.sheep_count++;
		// Energy starts in 36000 + (r-0.25)*1200, i.e. from 35700 up to 36900.
		this.energy = goodFoodLevel + ((float) Math.random()-0.25f)* Sheep.SHEEP_DAILY_FOOD * 2;
		// Hydration starts within ±4.25 L of 29.75, i.e. 25.5 to 34.0.
		this.hydration = goodWaterLevel + ((float) Math.random() - 0.5f) * SHEEP_DAILY_WATER * 2;
		rndTime = (int)((Math.random() - 0.5)*10);
		leader = null;
		// A random start staggers the 20-step herd-centre refresh across sheep.
		herdCount = (int)(Math.random() * 20);
		localHerdCentre = new Point2D.Double(this.x,this.y);
		desiredArea = DESIRE_NONE;
		alive = true;
	}
	
	public int getDesicion(){
		return desicion;
	}
	
	public void draw(Graphics g){
		g.setColor(Animal.COLOR_SHEEP);
		super.draw(g);
	}

	public void drawDead(Graphics g){
		g.setColor(Animal.COLOR_SHEEP);
		super.drawDead(g);
	}
	
	
	/**
	 * Colours the sheep from red to green by food above goodFoodLevel, then draws a green dot at
	 * its front.
	 */
	public void drawHunger(Graphics g){
		// One day's food above the good level gives full green; e.g. energy 36300 gives 0.5, a
		// colour of (0.5, 0.5, 0).
		float hunger = (this.energy - goodFoodLevel) / SHEEP_DAILY_FOOD;
		if (hunger >= 0) hunger = hunger;
		else hunger = 0;
		if(hunger <= 1) hunger = hunger;
		else hunger = 1;
		g.setColor(new Color (1-hunger,hunger,0));
		sim.fillScaledOval(g,x -sim.ANIMAL_SIZE/2.0,y - sim.ANIMAL_SIZE/2.0,sim.ANIMAL_SIZE,sim.ANIMAL_SIZE);
		Point2D.Double arrow = direction.project(x,y,sim.ANIMAL_SIZE/2.0);
		g.setColor(Color.GREEN);
		sim.fillScaledOval(g,arrow.x - sim.ANIMAL_SIZE/4.0,arrow.y - sim.ANIMAL_SIZE/4.0,sim.ANIMAL_SIZE/2.0,sim.ANIMAL_SIZE/2.0 );
	}
	
	public void drawThirst(Graphics g){
		// Same scheme as drawHunger, red to blue over one day's water above goodWaterLevel.
		float thirst = (this.hydration - goodWaterLevel) / SHEEP_DAILY_WATER;
		if (thirst > 1) thirst = 1;
		if (thirst < 0) thirst = 0;
		g.setColor(new Color (1 - thirst, 0, thirst));
		sim.fillScaledOval(g,x -sim.ANIMAL_SIZE/2.0,y - sim.ANIMAL_SIZE/2.0,sim.ANIMAL_SIZE,sim.ANIMAL_SIZE);
		Point2D.Double arrow = direction.project(x,y,sim.ANIMAL_SIZE/2.0);
		g.setColor(Color.BLUE);
		sim.fillScaledOval(g,arrow.x - sim.ANIMAL_SIZE/4.0,arrow.y - sim.ANIMAL_SIZE/4.0,sim.ANIMAL_SIZE/2.0,sim.ANIMAL_SIZE/2.0);
	}

	/**
	 * Resets the herd centre to the new spot so the safety motive starts at zero after placement.
	 */
	public void place(Point2D.Double pos){
		super.place(pos);
		localHerdCentre = new Point2D.Double(pos.x, pos.y);
	}
	
	public void drawMemory(Graphics g){
		if(bestPixel != null){
			g.setColor(Color.CYAN);
			sim.fillScaledOval(g,(int)bestPixel.x,(int)bestPixel.y,1,1);
		}
	}
	
	/**
	 * Runs one step of the sheep. Drains are applied before the death check, and the death check
	 * comes before any movement.
	 */
	public void animate(){
		super.animate();
		herdCount++;
		simTime = sim.dayMinute();
		// A quarter day's water is lost whenever the day minute is a multiple of 360+rndTime.
		if(simTime % (360 + rndTime) == 0){
			this.hydration -= SHEEP_DAILY_WATER / 4;
		}
		if(bestPixel != null){
			// The remembered spot is rescored because grazing may have emptied it; once worthless
			// it is forgotten, and an own-memory trip aimed at it is abandoned.
			bestPixelVal = this.grass.value((int)(bestPixel.x+0.5),(int)(bestPixel.y+0.5),2 * 35)/1500;
			if(bestPixelVal == 0){
				if(desiredArea == DESIRE_LMEMORY) desiredArea = DESIRE_NONE;
				bestPixel = null;
			}
		}
		// Energy costs are charged at two fixed minutes of the day, shifted by rndTime.
		if(simTime == 420 + rndTime || simTime == 900 + rndTime){//start of grazing or start of sleep
				this.energy -= 300.0;
		}
		// Returning here stops a dead sheep from grazing or moving in this step.
		if(energy <= 0 || hydration <= 0){
			herd.notifyDead(this);
			alive = false;
			return;
		}
		//SET THIS SHEEP AS THE BEST PIXEL IF IT IS HERE
		float pixVal = this.grass.value((int)(x+0.5),(int)(y+0.5),2 * 35)/1500;
		// A better current spot is shared with the herd memory and pushed up the leader chain.
		if(pixVal > bestPixelVal){
			bestPixel = new Point2D.Double(this.x,this.y);
			bestPixelVal = pixVal;
			herd.memory.notifyValue(bestPixel,pixVal);
			if(leader != null) leader.notifyBestPixel(bestPixel,bestPixelVal);
		}
		
		//IF A LEADER IS SET DO NOT BE A LEADER, FOLLOW THE LEADER
		if(leader != null){
			// Following takes priority over desires and decisions.
			follow();
			return;
		}
		// followCount recovers only while not following.
		if(followCount < FOLLOW_TIME) followCount++;
		// An ongoing desire keeps running without a fresh decision until its handler clears
		// desiredArea.
		switch(desiredArea){
		case DESIRE_WATER:
			drink();
			return;
		case DESIRE_MEMORY:
			memoryRoam();
			return;
		case DESIRE_LMEMORY:
			localMemoryRoam();
			return;	
		}
		// With herdCount incremented each step, the centre is refreshed every 20 steps.
		if(this.herdCount >= 20){
			localHerdCentre = this.findLocalHerd();
			herdCount = 0;
		}
		// The decision codes are not the DESIRE_ constants; the switch below maps them.
		desicion = makeDesicion(pixVal);//DESICION TYPES
		switch(desicion){
		case EAT :
			eat(); //eat level no leader
			break;
		case FORAGE :
			forage(); //search for better grass no leader
			break;
		case DRINK :
			desiredArea = DESIRE_WATER;
			drink(); //go to water
			break;
		case HERD :
			herd(); //seek a herd
			break;
		case MEMORY :
			desiredArea = DESIRE_MEMORY;
			memoryRoam(); //seek the local herds memory location
			break;
		case LMEMORY :
			desiredArea = DESIRE_LMEMORY;
			localMemoryRoam(); //seek this sheep's own memory location
			break;
		case DO_NOTHING :
			stand(); //stand (sleep)
			break;
		}
		// Recorded after acting so stuck() can tell whether the same decision is repeating.
		lastDesicion = desicion;
	}

	/**
	 * Picks the strongest of the safety, drink and hunger motives against a time-of-day baseline,
	 * then chooses how to feed. Ties go to the earlier motive because each comparison is strict.
	 */
	public int makeDesicion(float grassQ){
		// The negated comparisons also send NaN to the bound.
		if(!(grassQ >= 0)) grassQ = 0;
		if(!(grassQ <= 1)) grassQ = 1;
		
		// Zero at or below goodFoodLevel, one at 1200 above; e.g. energy 36600 gives 0.5, so the
		// hunger drive is 0.5.
		float foodMotive = (this.energy - goodFoodLevel)/(SHEEP_DAILY_FOOD * 2);
		if(!(foodMotive >= 0)) foodMotive = 0;
		if(!(foodMotive <= 1)) foodMotive = 1;
		int desicion = DESIRE_NONE;
		float maxMotive;
		// At night the baseline is 1, and every motive is capped at 1, so none can beat it and
		// DESIRE_NONE is returned.
		if(simTime <= 360 + rndTime || simTime >= 1080 + rndTime){
			maxMotive = 1;
		}else{
			maxMotive = 0.1f;
		}
		float safetyMotive = this.getSafetyMotive();
		if(safetyMotive > maxMotive){
			maxMotive = safetyMotive;
			desicion = HERD;
		}
		float dehydrationMotive = this.getDrinkMotive();
		if(dehydrationMotive > maxMotive){
			maxMotive = dehydrationMotive;
			desicion = DRINK;
		}

		// During the day the hunger drive must exceed 0.1 and any safety or drink motive already
		// chosen.
		if((1 - foodMotive) > maxMotive){
			// Squaring makes the threshold stricter; e.g. quality 0.6 becomes 0.36, which beats
			// the 0.25 threshold at foodMotive 0.5, so the sheep eats.
			grassQ = (float)Math.pow(grassQ,2);
			// Herd memory is tried only at two minutes of the day, and only beyond sqrt(herd
			// size)*2 m from it; e.g. 16 sheep give 8 m.
			if(grassQ <= (LMEMORY_THRESHOLD * foodMotive) && (simTime == 450 + rndTime || simTime == 870 + rndTime) && this.distance(herd.memory.pos()) > Math.sqrt(herd.getSize()) * sim.METER * MEM_ATTRACT_RADIUS){
					desicion = MEMORY;
			}else if(grassQ < LMEMORY_THRESHOLD * foodMotive && simTime % 20 == 0	 && bestPixel != null && this.distance(bestPixel) > sim.METER * LMEM_RADIUS){
				desicion = LMEMORY;
			}else if(grassQ < LMEMORY_THRESHOLD * foodMotive ){
				desicion = FORAGE;
			}else if(grassQ > 0){
				desicion = EAT; 
			}else{
				// Reached only when grassQ is 0 and the threshold is 0 (foodMotive 0): mostly
				// forage, otherwise head for a memory.
				if(Math.random() < 0.9){
					desicion = FORAGE;
				}else{
					if(simTime == 450 + rndTime){
						desicion = MEMORY;
					}else{
						desicion = LMEMORY;
					}
				}
			}
		}
		return desicion;
	}
	
	private float getDrinkMotive(){
		// A negative path distance or one over MAX_WATER_DIST gives no motive.
		float dist = sim.getWaterPath().getDistance((int)(x+0.5),(int)(y+0.5));
		if(dist < 0) return 0;
		if(dist > MAX_WATER_DIST) return 0;
		
		
		// Hydration of 34 gives 0.5, and 29.75 or less gives 1 or more; values from 0.99 up are
		// set to exactly 1.
		float motive = 1 - (this.hydration - goodWaterLevel)/(SHEEP_DAILY_WATER * 2);
		if(!(motive < 0.99)) motive = 1;
		return motive;
	}
	
	private float getSafetyMotive(){
		if(localHerdCentre == null) return 0;
		// Distance to the herd centre over 10 m; e.g. 7 m gives 0.7. Below 5 m the motive is zero,
		// and it is capped at 1 from 10 m.
		float motive = (float)this.distance(localHerdCentre)/(float)(sim.METER * DANGER_DIST);
		if(motive > 1) motive = 1;
		if(motive < 0.5) motive = 0;
		return motive;
	}
	
	/**
	 * Tries the current heading and ±20° and ±40°, each probed one grazing step ahead. It keeps
	 * the richest one, with the current heading winning ties, then gains energy from the cell it
	 * stands on and steps forward.
	 */
	public void eat(){
		Vector2D[] dir = new Vector2D[5];
		dir[0] = direction;
		// Rotating by 2π minus an angle turns the other way.
		dir[1] = direction.rotate(Math.PI * 2 - (Sheep.SWEEP_ANGLE));
		dir[2] = direction.rotate(Sheep.SWEEP_ANGLE);
		dir[3] = direction.rotate(Math.PI * 2 - (Sheep.SWEEP_ANGLE * 2));
		dir[4] = direction.rotate(Sheep.SWEEP_ANGLE * 2);
		
		Point2D.Double next = dir[0].project(x,y,this.GRAZING_SPEED);
		
		float maxVal = this.grass.value((int)(next.x +0.5),(int)(next.y +0.5),2 * 35);
		for(int i = 1; i < dir.length; i++){
			next = dir[i].project(x,y,this.GRAZING_SPEED);
			float val = this.grass.value((int)(next.x+0.5),(int)(next.y+0.5),2 * 35);
			if(val > maxVal){
				maxVal = val;
				direction = dir[i];
			}
		}
		this.energy += this.grass.visit((int)(x+0.5),(int)(y+0.5),PastureState.VISIT_GRAZE,Sheep.SHEEP_CONSUME_RATE,2 * 35);
		roam(direction,this.GRAZING_SPEED);
	}
	
	/**
	 * Like eat but with seven headings up to ±60° and a forage step. avgVal is truncated to int,
	 * so small differences tie and the current heading wins. Walking here adds no energy.
	 */
	public void forage(){
		Vector2D[] dir = new Vector2D[7];
		dir[0] = direction;
		dir[1] = direction.rotate(Math.PI * 2 - (Sheep.SWEEP_ANGLE));
		dir[2] = direction.rotate(Sheep.SWEEP_ANGLE);
		dir[3] = direction.rotate(Math.PI * 2 - (Sheep.SWEEP_ANGLE * 2));
		dir[4] = direction.rotate(Sheep.SWEEP_ANGLE * 2);
		dir[5] = direction.rotate(Math.PI * 2 - (Sheep.SWEEP_ANGLE * 3));
		dir[6] = direction.rotate(Sheep.SWEEP_ANGLE * 3);
		
		Point2D.Double next = dir[0].project(x,y,this.FORAGE_SPEED);
		int maxVal = (int)this.grass.avgVal((int)(next.x +0.5),(int)(next.y +0.5),0);
		for(int i = 1; i < dir.length; i++){
			next = dir[i].project(x,y,this.FORAGE_SPEED);
			int val = (int)this.grass.avgVal((int)(next.x+0.5),(int)(next.y+0.5),0);
			if(val > maxVal){
				maxVal = val;
				direction = dir[i];
			}
		}
		this.grass.visit((int)(x+0.5),(int)(y+0.5),PastureState.VISIT_WALK);
		roam(direction,this.FORAGE_SPEED);
	}
	
	/**
	 * Moves along the precomputed water path and drinks on arrival.
	 */
	private void drink(){
		PathFinderMap waterPath = sim.getWaterPath();
		Vector2D dir = waterPath.getDirection((int)(x+0.5),(int)(y+0.5));
		Point2D.Double pos = dir.project(x,y,1.4);//1.4 ~ root 2, one diagonal step
		
		float maxDist = waterPath.getDistance((int)pos.x,(int)pos.y);
		// Zero path distance one diagonal step ahead counts as reaching water: 4 days' water is
		// added (17 L) and the desire is cleared.
		if(maxDist == 0f){//drink
			this.grass.visit((int)(x+0.5),(int)(y+0.5),PastureState.VISIT_STAND);
			this.hydration += SHEEP_DAILY_WATER * 4;
			super.roam(this);
			this.desiredArea = DESIRE_NONE;
		}else if((maxDist > 0f)&& (maxDist <= this.FORAGE_SPEED)){//move to edge of water
			this.direction = gravitatePaths(dir);
			// Closes half the remaining distance plus half a unit, e.g. distance 3 gives a step of
			// 2, to avoid overshooting the edge.
			this.roam(this.direction,(maxDist + 1)/2f);
		}else{
			this.grass.visit((int)(x+0.5),(int)(y+0.5),PastureState.VISIT_WALK);
			// Prefers following a sheep already closer to water. If no gate route to it exists, it
			// falls back to the path direction and drops the leader.
			if(this.findLeader(DESIRE_WATER)){
				Vector2D dir2 = this.handleGates(leader);
				if(dir2 == null){
					this.direction = dir;
					leader = null;
				}else{
					this.direction = dir2;
				}
			}else{
				this.direction = dir;
				leader = null;
			}
			this.direction = gravitatePaths(direction);
			this.roam(direction,this.FORAGE_SPEED);
		}
	}
	
	/**
	 * Heads for the local herd centre through gates, or stands still if no route exists.
	 */
	public void herd(){
		this.grass.visit((int)(x+0.5),(int)(y+0.5),PastureState.VISIT_WALK);
		Vector2D gd = handleGates(localHerdCentre);
		if(gd == null){
			direction = new Vector2D();
		}else{
			direction = gd;
		}
		this.roam(direction ,this.FORAGE_SPEED);
	}
	
	private void localMemoryRoam(){
		if(bestPixel == null){
			desiredArea = DESIRE_NONE;
			forage();
			return;
		}
		// Arrival radius is random between 10 and 20 m, so sheep settle around the spot rather
		// than on it.
		if(this.distance(bestPixel) < sim.METER * LMEM_RADIUS - Math.random()*sim.METER * LMEM_RADIUS*LMEMORY_THRESHOLD){
			this.grass.visit((int)(x+0.5),(int)(y+0.5),PastureState.VISIT_STAND);
			super.roam(this);
			desiredArea = DESIRE_NONE;
		}else{
			this.grass.visit((int)(x+0.5),(int)(y+0.5),PastureState.VISIT_WALK);
			// Leaders are not sought while on a gate.
			if(this.findLeader(DESIRE_LMEMORY) && !bounds.onGate(this)){
				Vector2D gd = handleGates(leader);
				// If the leader is unreachable the sheep heads to its spot directly; if that is
				// also unreachable the trip is given up.
				if(gd == null){
					gd = handleGates(bestPixel);
					if(gd == null){
						desiredArea = DESIRE_NONE;
						direction = new Vector2D();
					}else{
						direction = gd;
					}
					leader = null;
				}else{
					direction = gd;
				}
			}else{
				Vector2D gd = handleGates(bestPixel);
				if(gd == null){
					desiredArea = DESIRE_NONE;
					direction = new Vector2D();
				}else{
					direction = gd;
				}
				leader = null;
			}
			direction = gravitatePaths(direction);
			roam(direction,this.FORAGE_SPEED);
		}
	}
	
	private void memoryRoam(){
		// Arrival radius is random between zero and sqrt(herd size)*2 m.
		if(this.distance(herd.memory.pos()) < Math.sqrt(herd.getSize()) * sim.METER * MEM_ATTRACT_RADIUS * Math.random()){//Stand if close enough to memory
			this.grass.visit((int)(x+0.5),(int)(y+0.5),PastureState.VISIT_STAND);
			super.roam(this);
			desiredArea = DESIRE_NONE;
		}else{
			//Find friendly sheep that are closer to the memory
			this.grass.visit((int)(x+0.5),(int)(y+0.5),PastureState.VISIT_WALK);
			if(this.findLeader(DESIRE_MEMORY)){
				Vector2D gd = handleGates(leader);
				if(gd == null){
					gd = handleGates(herd.memory.pos());
					if(gd == null){
						desiredArea = DESIRE_NONE;
						direction = new Vector2D();
					}else{
						direction = gd;
					}
					leader = null;
				}else{
					direction = gd;
				}
			}else{
				Vector2D gd = handleGates(herd.memory.pos());
				if(gd == null){
					desiredArea = DESIRE_NONE;
					direction = new Vector2D();
				}else{
					direction = gd;
				}
				leader = null;
			}
			direction = gravitatePaths(direction);
			roam(direction,this.FORAGE_SPEED);
		}
	}
	/**
	 * Tracks the leader while it shares this sheep's desire, giving up after followCount passes
	 * -FOLLOW_TIME. From 200 that takes 201 steps, after which suitableLeader refuses leaders
	 * until the count climbs back above zero.
	 */
	public void follow(){
		followCount = followCount - 2;
		if(followCount < -FOLLOW_TIME){
			desiredArea = DESIRE_NONE;
			leader = null;
			return;
		}
		if(leader.lookingFor(desiredArea)){
			this.grass.visit((int)(x+0.5),(int)(y+0.5),PastureState.VISIT_WALK);
			
			Vector2D gd = handleGates(leader);
			if(gd == null){
				direction = new Vector2D();
				leader = null;
			}else{
				direction = gd;
			}
			
			double distToLeader = leader == null ? 0 : distance(leader);
			double maxSpeed;
			
			// Steps half the gap, capped at AVERAGE_SPEED; e.g. 10 m behind gives a 5 m step. With
			// the leader dropped the gap is 0, so it stays put.
			if((distToLeader/2) < AVERAGE_SPEED){
				maxSpeed = (distToLeader/2);
			}else{
				maxSpeed = AVERAGE_SPEED;
			}
			roam(direction,(float)(maxSpeed));
		}else{
			leader = null;
			direction = new Vector2D(0,0);
			// With the leader gone, the sheep's own desire is acted on in the same step.
			if(desiredArea == DESIRE_WATER) drink();
			if(desiredArea == DESIRE_MEMORY) memoryRoam();
			if(desiredArea == DESIRE_LMEMORY) localMemoryRoam();
				
		}
	}
	private void stand(){
		this.grass.visit((int)(x+0.5),(int)(y+0.5),PastureState.VISIT_STAND);
		super.roam(this);
	}
	
	
	/**
	 * Gives a vector straight to the target inside the current bounds, else toward a gate found
	 * for it, else null when no route exists.
	 */
	private Vector2D handleGates(Point2D.Double pos){
		if(this.bounds.holds(pos)){
			return new Vector2D(this,pos);
		}
		FieldGate gate = this.bounds.findGate(pos);
		if(gate == null){
			return null;
		}else{
			return new Vector2D(this,gate);
		}
	}
	
	
	
	public void roam(){
		roam(new Vector2D(),this.AVERAGE_SPEED);
	}
	
	public void roam(Vector2D dir){
		roam(dir,this.AVERAGE_SPEED);
	}
	
	public void roam(Vector2D dir,float speed){
		// When stuck, the heading is replaced and the step raised to FORAGE_SPEED.
		if(stuck()){//if stuck then avoid the stuck area
			dir = new Vector2D();
			while(dir.isZeroVector()){
				direction = new Vector2D();
			}
			
			speed = this.FORAGE_SPEED;
		}
		// History is shifted before moving, so lastPos is the position before this step.
		this.lastLastPos = this.lastPos;
		this.lastPos = new Point2D.Double(x,y);
		super.roam(dir.project(x,y,speed));
	}
	
	
	
	/**
	 * True when the same decision repeats and the last roam left the sheep exactly where it was.
	 */
	public boolean stuck(){
		return (lastDesicion == desicion && lastPos != null  && distance(lastPos) == 0);
	}
	
	/**
	 * Searches the pos grid out to 15 m, ring by ring: own cell, then the four axis cells, then
	 * off-axis cells, then the four diagonals. Each group goes to leaderFound, so nearer
	 * candidates win and ties within a group are broken at random.
	 */
	public boolean findLeader(int desire){
		int maxRad = (int)sim.METER*FOLLOW_DISTANCE;
		
		int x = (int)this.x;
		int y = (int)this.y;
		if(	withinArea(x,y) 
				&& pos[x][y] != this && pos[x][y] != null
				&& suitableLeader(pos[x][y],desire)){
			leader = (Sheep)pos[x][y];
			return true;
		}
		for(int l = 1; l <= maxRad; l++){
			Vector possibleLeaders = new Vector();
			if(withinArea(x + l,y)
					&& pos[x + l][y] != null
					&& pos[x + l][y] != this	){
				possibleLeaders.add(pos[x+l][y]);
			}
			if(withinArea(x - l,y) 
					&& pos[x - l][y] != null
					&& pos[x - l][y] != this){
				possibleLeaders.add(pos[x-l][y]);
			}
			if(withinArea(x,y + l) 
					&& pos[x][y + l] != null
					&& pos[x][y + l] != this){
				possibleLeaders.add(pos[x][y+l]);
			}
			if(withinArea(x,y - l) 
					&& pos[x][y - l] != null
					&& pos[x][y - l] != this){
				possibleLeaders.add(pos[x][y-l]);
			}
			if(leaderFound(possibleLeaders,desire)){
				return true;
			}
			for(int o = 1; o < (int) Math.floor(l/2); o++){
				if(distance(new Point2D.Double(x + o,y + l)) < maxRad){
					possibleLeaders = new Vector();
					if(withinArea(x + o,y + l) 
							&& pos[x + o][y + l] != null
							&& pos[x + o][y + l] != this
					){
						possibleLeaders.add(pos[x+o][y+l]);
					}
					if(withinArea(x + o,y - l) 
							&& pos[x + o][y - l] != null
							&& pos[x + o][y - l] != this
					){
						possibleLeaders.add(pos[x + o][y-l]);
					}
					if(withinArea(x - o,y + l)
							&& pos[x - o][y +l] != null 
							&& pos[x - o][y+l] != this
					){
						possibleLeaders.add(pos[x-o][y + l]);
					}
					if(withinArea(x - o,y - l) 
							&& pos[x - o][y - l] != null
							&& pos[x - o][y - l] != this								
					){
						possibleLeaders.add(pos[x -o][y - l]);
					}
					if(withinArea(x + l,y + o) 
							&& pos[x + l][y + o] != null 
							&& pos[x + l][y + o] != this		
					){
						possibleLeaders.add(pos[x + l][y + o]);
					}
					if(withinArea(x + l,y -o) 
							&& pos[x + l][y -o] != null
							&& pos[x + l][y -o] != this								
					){
						possibleLeaders.add(pos[x + l][y -o]);
					}
					if(withinArea(x - l,y + o) 
							&& pos[x - l][y + o] != null 
							&& pos[x - l][y + o] != this								
					){
						possibleLeaders.add(pos[x - l][y + o]);
					}
					if(withinArea(x - l,y - o) 
							&& pos[x - l][y - o] != null
							&& pos[x - l][y - o] != this								
					){
						possibleLeaders.add(pos[x - l][y - o]);
					}
					if(leaderFound(possibleLeaders,desire)){
						return true;
					}
				}
			}
			if(distance(new Point2D.Double(x + l, y + l)) < maxRad){
				possibleLeaders = new Vector();
					if(withinArea(x + l,y + l) && pos[x + l][y + l] != null
							&& pos[x + l][y + l] != this){
						possibleLeaders.add(pos[x + l][y + l]);
					}
					if(withinArea(x + l,y - l) && pos[x + l][y - l] != null 
							&& pos[x + l][y - l] != this){
						possibleLeaders.add(pos[x + l][y - l]);
					}
					if(withinArea(x - l,y + l) && pos[x - l][y+l] != null 
							&& pos[x - l][y+l] != this){
						possibleLeaders.add(pos[x - l][y+l]);
					}
					if(withinArea(x - l, y - l) && pos[x - l][y - l] != null
							&& pos[x - l][y - l] != this){
						possibleLeaders.add(pos[x - l][y -l]);
					}
					if(leaderFound(possibleLeaders,desire)){
						return true;
					}
			}
		}
		return false;
	}
	
	/**
	 * Draws candidates at random, discarding unsuitable ones until one passes or the list is
	 * empty. The winner becomes leader.
	 */
	public boolean leaderFound(Vector possibleLeaders, int desire){
		if((possibleLeaders.size()==0)){
			return false;
		}
		Animal animal = (Animal)possibleLeaders.get((int)(Math.random() * possibleLeaders.size()));
		while(!suitableLeader(pos[(int)animal.x][(int)animal.y],desire)){
			possibleLeaders.remove(animal);
			if(possibleLeaders.size() > 0){
				animal = (Animal)possibleLeaders.get((int)(Math.random() * possibleLeaders.size()));
			}else{
				return false;
			}
		}
		if(suitableLeader(pos[(int)animal.x][(int)animal.y],desire)){
			leader = (Sheep)pos[(int)animal.x][(int)animal.y];
			return true;
		}
		return false;
	}
	
	/**
	 * Refuses while followCount is negative. As a side effect it adopts the candidate's best spot
	 * when that spot is at least as good and positive, even if the candidate is not chosen.
	 */
	public boolean suitableLeader(Animal animal,int desire){
		if(this.followCount < 0) return false;
		if(animal instanceof Sheep){
			Sheep sheep = (Sheep)animal;
			boolean betterPixel = false;
			Point2D.Double bestPos = sheep.bestPixel;
			if(bestPos != null){
				float pixVal = this.grass.value((int)(bestPos.x+0.5),(int)(bestPos.y+0.5),2 * 35)/1500;
				
				if(pixVal >= bestPixelVal && pixVal > 0){
					bestPixelVal = pixVal;
					bestPixel = bestPos;
					betterPixel = true;
				}
			}
			// The front() check stops this sheep joining a chain that already leads back to
			// itself.
			if(sheep.lookingFor(desire) && (sheep != this) && (sheep.isAlive()) && (sheep.front() != this)){//if better pixel then follow
				// The test uses this sheep's own desiredArea. Water requires the candidate to be
				// nearer by path, herd memory requires same herd and nearer the memory, and own
				// memory requires nearer this sheep's spot plus a better spot found above.
				switch(desiredArea){
				case DESIRE_WATER:
						PathFinderMap waterPath = sim.getWaterPath();
						
						if(waterPath.getDistance(sheep.x, sheep.y) < waterPath.getDistance(this.x, this.y)){
							return true;
						}else{
							return false;
						}
				case DESIRE_MEMORY:
					if(this.herd == sheep.getHerd() && sheep.distance(herd.memory.pos()) < distance(herd.memory.pos())) return true;
					return false;
				case DESIRE_LMEMORY:
					if(this.bestPixel.distance(sheep) < this.bestPixel.distance(this)){
						return betterPixel;
					}else{
						return false;
					}
				}
				return false;
			}
		}
		return false;
	}
	
	
	
	public Point2D.Double nextPos(){
		// One unit ahead along the current heading.
		return direction.project(this,1);
	}
	
	public boolean lookingFor(int desire){
		return (desire == this.desiredArea);
	}
	
	/**
	 * Walks the leader chain to the sheep that leads it.
	 */
	public Sheep front(){
		if(leader == null){
			return this;
		}else{
			return leader.front();
		}
	}

	/**
	 * Propagates only while the value improves, so the chain stops at the first sheep that already
	 * knows a better spot.
	 */
	public void notifyBestPixel(Point2D.Double pos,float val){
		if(val > bestPixelVal){
			bestPixelVal = val;
			bestPixel = pos;
			if(leader != null) leader.notifyBestPixel(pos,val);
		}
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * Equality by id; declared with a Sheep parameter, so it is chosen only when the argument's
	 * static type is Sheep.
	 */
	public boolean equals(Sheep obj){
		if(obj.getId() == this.id){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Uses the same ring scan as findLeader out to 20 m. It returns the centroid of the first
	 * non-empty group, the own cell if another animal shares it, or null if none is found (which
	 * zeroes the safety motive).
	 */
	public Point2D.Double findLocalHerd(){
		int maxRad = (int)sim.METER*DANGER_DIST * 2;
		
		int x = (int)this.x;
		int y = (int)this.y;
		if(	withinArea(x,y) 
				&& pos[x][y] != this && pos[x][y] != null
				){
			return new Point2D.Double(x,y);
		}
		for(int l = 1; l <= maxRad; l++){
			Vector possibleHerd = new Vector();
			if(withinArea(x + l,y)
					&& pos[x + l][y] != null
					&& pos[x + l][y] != this	){
				possibleHerd.add(pos[x+l][y]);
			}
			if(withinArea(x - l,y) 
					&& pos[x - l][y] != null
					&& pos[x - l][y] != this){
				possibleHerd.add(pos[x-l][y]);
			}
			if(withinArea(x,y + l) 
					&& pos[x][y + l] != null
					&& pos[x][y + l] != this){
				possibleHerd.add(pos[x][y+l]);
			}
			if(withinArea(x,y - l) 
					&& pos[x][y - l] != null
					&& pos[x][y - l] != this){
				possibleHerd.add(pos[x][y-l]);
			}
			if(possibleHerd.size() > 0){
				return findCentre(possibleHerd);
			}
			for(int o = 1; o < (int) Math.floor(l/2); o++){
				if(distance(new Point2D.Double(x + o,y + l)) < maxRad){
					possibleHerd = new Vector();
					if(withinArea(x + o,y + l) 
							&& pos[x + o][y + l] != null
							&& pos[x + o][y + l] != this
							){
						possibleHerd.add(pos[x+o][y+l]);
					}
					if(withinArea(x + o,y - l) 
							&& pos[x + o][y - l] != null
							&& pos[x + o][y - l] != this
							){
						possibleHerd.add(pos[x + o][y-l]);
					}
					if(withinArea(x - o,y + l)
							&& pos[x - o][y +l] != null 
							&& pos[x - o][y+l] != this
					){
						possibleHerd.add(pos[x-o][y + l]);
					}
					if(withinArea(x - o,y - l) 
							&& pos[x - o][y - l] != null
							&& pos[x - o][y - l] != this								
					){
						possibleHerd.add(pos[x -o][y - l]);
					}
					if(withinArea(x + l,y + o) 
							&& pos[x + l][y + o] != null 
							&& pos[x + l][y + o] != this		
					){
						possibleHerd.add(pos[x + l][y + o]);
					}
					if(withinArea(x + l,y -o) 
							&& pos[x + l][y -o] != null
							&& pos[x + l][y -o] != this								
					){
						possibleHerd.add(pos[x + l][y -o]);
					}
					if(withinArea(x - l,y + o) 
							&& pos[x - l][y + o] != null 
							&& pos[x - l][y + o] != this								
					){
						possibleHerd.add(pos[x - l][y + o]);
					}
					if(withinArea(x - l,y - o) 
							&& pos[x - l][y - o] != null
							&& pos[x - l][y - o] != this								
					){
						possibleHerd.add(pos[x - l][y - o]);
					}
					if(possibleHerd.size() > 0){
						return findCentre(possibleHerd);
					}
				}
			}
			if(distance(new Point2D.Double(x + l, y + l)) < maxRad){
				possibleHerd = new Vector();
					if(withinArea(x + l,y + l) && pos[x + l][y + l] != null
							&& pos[x + l][y + l] != this){
						possibleHerd.add(pos[x + l][y + l]);
					}
					if(withinArea(x + l,y - l) && pos[x + l][y - l] != null 
							&& pos[x + l][y - l] != this){
						possibleHerd.add(pos[x + l][y - l]);
					}
					if(withinArea(x - l,y + l) && pos[x - l][y+l] != null 
							&& pos[x - l][y+l] != this){
						possibleHerd.add(pos[x - l][y+l]);
					}
					if(withinArea(x - l, y - l) && pos[x - l][y - l] != null
							&& pos[x - l][y - l] != this){
						possibleHerd.add(pos[x - l][y -l]);
					}
					if(possibleHerd.size() > 0){
						return findCentre(possibleHerd);
					}
			}
		}
		return null;
	}
	
	/**
	 * Callers pass only non-empty groups; e.g. animals at (10,0) and (14,4) give (12,2).
	 */
	private Point2D.Double findCentre(Vector herd){
		double sumX = 0;
		double sumY = 0;
		for(Animal sheep : (Vector<Animal>)herd){
			sumX += sheep.x;
			sumY += sheep.y;
		}
		return new Point2D.Double(sumX/herd.size(),sumY/herd.size());
	}
	
	public LivestockGroup getHerd(){
		return herd;
	}
	
	/**
	 * Probes 10° either side one average step ahead and turns only if one side's grass.freq
	 * strictly beats both the other side and the current heading.
	 */
	public Vector2D gravitatePaths(Vector2D direction){
		Vector2D lastGoodDirection = direction;
		Vector2D leftDirection = direction.rotate((Math.PI * 2) - (Sheep.SWEEP_ANGLE / 2));
		Vector2D rightDirection = direction.rotate(Sheep.SWEEP_ANGLE / 2);
			
		Point2D.Double leftPixel = leftDirection.project(this.x,this.y,this.AVERAGE_SPEED);
		Point2D.Double rightPixel = rightDirection.project(this.x,this.y,this.AVERAGE_SPEED);
		Point2D.Double currentPixel = direction.project(this.x,this.y,this.AVERAGE_SPEED);
			
		int lPixelFreq = grass.freq((int)leftPixel.x,(int)leftPixel.y);	
		int rPixelFreq = grass.freq((int)rightPixel.x,(int)rightPixel.y);
		int cPixelFreq = grass.freq((int)currentPixel.x,(int)currentPixel.y);
			if(lPixelFreq > cPixelFreq && lPixelFreq > rPixelFreq){
				lastGoodDirection = leftDirection;
			}else if(rPixelFreq > cPixelFreq && rPixelFreq > lPixelFreq){
				lastGoodDirection = rightDirection;
			}
			return lastGoodDirection;
	}
	
	public String toString(){
		return "Sheep ["+this.id+"]";
	}
}
