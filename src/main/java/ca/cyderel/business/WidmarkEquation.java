/*
 * Static Widmark-style formulas for blood alcohol concentration, with one male and one female
 * variant of each. Each formula divides the alcohol amount (specific volume times percentage times
 * volume) by a distribution factor times weight. The concentration methods then subtract
 * elimination over elapsed hours. The elimination-time methods divide the same total by the hourly
 * elimination rate instead.
 */
package ca.cyderel.business;

/**
 * The implementation of the Widmark equation to calculate blood alcohol concentration
 * 
 *
 */
public class WidmarkEquation 
{
	
	private static int DISTRIBUTION_VOLUME_MALE = 7; //THIS IS ACTUALLY L/KG, BUT ALL WEIGHTS IN KG
	private static float DISTRIBUTION_VOLUME_FEMALE = 6;
	private static float ETHANOL_VOLUME = 0.8f; //SPECIFIC VOLUME OF ETHANOL
	private static float ELIMINATION_RATE_MALE = 0.015f;
	private static float ELIMINATION_RATE_FEMALE = 0.017f;
	
	
	public static float getMaleBloodAlcoholConcentration(float initialConcentration, float percentageAlcohol, 
			float volume, float weight, float nbHours){
		
		// Example: initial 0, percentage 0.05, volume 341, weight 75 and 2 hours give 0.8*0.05*341
		// = 13.64, divided by 7*75 = 525 gives about 0.026, minus 0.015*2 = 0.03 gives about
		// -0.004. The result is not clamped at zero. The int factor is widened to float because
		// weight is a float.
		return (initialConcentration + (( ETHANOL_VOLUME*percentageAlcohol*volume)/(DISTRIBUTION_VOLUME_MALE*weight)) - (ELIMINATION_RATE_MALE*nbHours));
		
	}
	
	public static float getMaleBloodAlcoholEliminationTime(float initialConcentration, float percentageAlcohol, 
			float volume, float weight){
		
		// Same total as the concentration formula but with no hours term, divided by the rate.
		// With the numbers above, 0.026/0.015 gives about 1.73 hours.
		return (initialConcentration + (( ETHANOL_VOLUME*percentageAlcohol*volume)/(DISTRIBUTION_VOLUME_MALE*weight)))/ELIMINATION_RATE_MALE;
		
	}
	
	public static float getFemaleBloodAlcoholConcentration(float initialConcentration, float percentageAlcohol, 
			float volume, float weight, float nbHours){
		
		return (initialConcentration + (( ETHANOL_VOLUME*percentageAlcohol*volume)/(DISTRIBUTION_VOLUME_FEMALE*weight)) - (ELIMINATION_RATE_FEMALE*nbHours));
		
	}
	
	public static float getFemaleBloodAlcoholEliminationTime(float initialConcentration, float percentageAlcohol, 
			float volume, float weight){
		
		return (initialConcentration + (( ETHANOL_VOLUME*percentageAlcohol*volume)/(DISTRIBUTION_VOLUME_FEMALE*weight)))/ELIMINATION_RATE_FEMALE;

	}
}
