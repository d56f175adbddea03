package ca.cyderel.business;

/**
 * Profile of a person: sex, weight, session history and badges.
 */
public class Profile extends Entity
{
	/**
	 * Fields are public and are read and written directly. weightKg is always in kilograms, and
	 * weightunit only changes how getDiplayableWeight shows it.
	 */
	public String profileName;
	public int sex;
	final public static int DEFAULT_WEIGHT=75;
	final public static int WEIGHT_UNIT_KG=8;
	final public static int WEIGHT_UNIT_LBS=9;
	final public static short DAY_MAN_LIMIT = 4;
	final public static short DAY_WOMAN_LIMIT = 3;
	final public static short WEEK_MAN_LIMIT = 15;
	final public static short WEEK_WOMAN_LIMIT = 10;
	public int weightunit;
	public float weightKg;
	final public static short MAN = 2;
	final public static short WOMAN = 1;
	public int nbSessions;
	public String pictProfile;
	public int profileBadge;
	public float lastSessionBac1;
	public float lastSessionBac2;
	public float lastSessionBac3;
	public float lastSessionBac4;

	public long lastSessionDrinkTime1;
	public long lastSessionDrinkTime2;
	public long lastSessionDrinkTime3;
	public long lastSessionDrinkTime4;
	
	final public static int PROFIL_BADGE_LVL01=1;
	final public static int PROFIL_BADGE_LVL05=5;
	final public static int PROFIL_BADGE_LVL25=25;
	final public static int PROFIL_BADGE_LVL50=50;
	final public static int PROFIL_BADGE_LVL100=100;
	final public static int PROFIL_BADGE_LVL500=500;
	
	private int sessionBadge;//the value can be positive when not yet consumed or negative if consummed.
	
	public Profile(){
		weightKg = DEFAULT_WEIGHT;
		sex = MAN;
		weightunit = WEIGHT_UNIT_KG;
		nbSessions = 0;
		profileBadge = 0;
		sessionBadge=0;
	}
	
	/**
	 * Returns the badge level whether it is pending or consumed. Use getSessionBadgeValue to see
	 * the sign.
	 */
	public int getSessionBadge(){
		if (this.sessionBadge<0)
			return this.sessionBadge*(-1);
		else
			return this.sessionBadge;
	}
	
	/**
	 * get real value of badge either if positive or negative.
	 * @return
	 */
	public int getSessionBadgeValue(){
		return this.sessionBadge;
	}
	
	public void setSessionBadgeValue(int val){
		this.sessionBadge=val;
	}
	
	/**
	 * Makes a pending badge negative, so hasSessionBadge becomes false while getSessionBadge still
	 * returns the level. Calling it again does nothing, because only positive values are flipped.
	 */
	public void validateBadge(){
		if (sessionBadge>0)
			sessionBadge=sessionBadge*(-1);
	}
	
	public int getWeekLimit(){
		if (this.isMan())
			return WEEK_MAN_LIMIT;
		else
			return WEEK_WOMAN_LIMIT;
	}
	
	@Override
	public String getTitle(){
	    // For example, a man named Max at 75 kg gives "Max-2-75.0".
	    return profileName +"-"+ sex + "-" + weightKg + "";
	}
	
	/**
	 * Compares with MAN and WOMAN. Any other sex value is neither, and the
	 * limit checks then apply the woman limits.
	 */
	public boolean isMan(){
		return this.sex==MAN;
	}
	
	public boolean isWoman(){
		return this.sex==WOMAN;
	}
	
	public int getDiplayableWeight(){
		if (weightunit==Profile.WEIGHT_UNIT_LBS)
			return Math.round(weightKg*(2.2f));//convert to lbs
		else
			return Math.round(weightKg);
	}
	
	public void switchSex(){
		// Any value other than MAN becomes MAN.
		if (isMan())sex= WOMAN;
		else sex=MAN;
	}
	
	public boolean hasProfileBadge(){
		return this.profileBadge!=0;
		
	}
	
	public boolean hasSessionBadge(){
		return this.sessionBadge>0;
		
	}
	
	
	public void switchWeightUnit(){
		// Any unit other than LBS becomes LBS.
		if (this.weightunit ==Profile.WEIGHT_UNIT_LBS)weightunit = WEIGHT_UNIT_KG;
		else weightunit=Profile.WEIGHT_UNIT_LBS;
	}
	
	public boolean isKgWeightUnit(){
		return this.weightunit==WEIGHT_UNIT_KG;
	}
	
	/**
	 * Returns the highest level reached. A count of exactly 1 gives level 1. Counts below 1 or
	 * from 2 to 4 give -1. For example, 30 gives 25.
	 */
	public static int getBadge(int nbSessions){
		int badgeLvl=-1;
		if (nbSessions>=PROFIL_BADGE_LVL500){
			badgeLvl=PROFIL_BADGE_LVL500;
		}else if (nbSessions>=PROFIL_BADGE_LVL100){
			badgeLvl=PROFIL_BADGE_LVL100;
		}else if (nbSessions>=PROFIL_BADGE_LVL50){
			badgeLvl=PROFIL_BADGE_LVL50;
		}else if (nbSessions>=PROFIL_BADGE_LVL25){
			badgeLvl=PROFIL_BADGE_LVL25;
		}else if (nbSessions>=PROFIL_BADGE_LVL05){
			badgeLvl=PROFIL_BADGE_LVL05;
		}else if (nbSessions==PROFIL_BADGE_LVL01){
			badgeLvl=PROFIL_BADGE_LVL01;
		}
		return badgeLvl;
	}
	
	/**
	 * recompute the profile badge if the number of session attained
	 * a new value
	 * @return false if no changes
	 */
	public boolean computeBadge(){
		int newBadge=getBadge(this.nbSessions);
		boolean changed=false;
		// Only raises the badge. A lower level or -1 from getBadge leaves it unchanged.
		if (this.profileBadge<newBadge){
			this.profileBadge=newBadge;
			changed=true;
		}
		return changed;
	}
	
	/**
	 * Check if the <code>dayNbDrinks</code> exceed the allowed limit based on the person profil (MAN/WOMAN)
	 * @param dayNbDrinks
	 * @return true if exceeded
	 */
	public boolean hasExceedDayLimit(int dayNbDrinks) {
		// Reaching the limit counts as exceeded: 4 drinks for a man or 3 for a woman returns true.
		// Any non-man value falls into the woman branch.
		boolean res=true;
		if (isMan()){
			if(dayNbDrinks<DAY_MAN_LIMIT)
				res=false;
		}else{ //is woman
			if (dayNbDrinks<DAY_WOMAN_LIMIT){
				res=false;
			}
		}
		return res;
	}

	/**
	 * Check if the <code>weekNbDrinks</code> exceed the allowed limit based on the person profil (MAN/WOMAN)
	 * @param weekNbDrinks
	 * @return true if exceeded
	 */
	public boolean hasExceedWeekLimit(int weekNbDrinks) {
		// Reaching the limit counts as exceeded: 15 drinks for a man or 10 for a woman returns
		// true.
		boolean res=true;
		if (isMan()){
			if(weekNbDrinks<WEEK_MAN_LIMIT)
				res=false;
		}else{ //is woman
			if (weekNbDrinks<WEEK_WOMAN_LIMIT){
				res=false;
			}
		}
		return res;
	}

}
