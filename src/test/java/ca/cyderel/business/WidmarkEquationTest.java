/*
 * Checks WidmarkEquation for one 341 ml beer at 5%, for a woman of 60 kg (factor 6, elimination
 * 0.017 per hour) and a man of 75 kg (factor 7, 0.015 per hour). The arguments are the starting
 * level, strength, millilitres, weight in kg and elapsed hours. A starting level adds to the peak
 * and to the elimination time.
 */
package ca.cyderel.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WidmarkEquationTest {

	// One 341 ml beer at 5%.
	private static final float BEER = 0.05f;
	private static final float BEER_ML = 341f;

	@Test
	public void womanOf60KgAfterOneBeer() {
		// 13.64 / 360 ≈ 0.0379.
		float peak = 0.8f * 0.05f * 341f / (6 * 60f); // 0.0379
		assertEquals(peak, WidmarkEquation.getFemaleBloodAlcoholConcentration(0f, BEER, BEER_ML, 60f, 0f), 1e-6);
		// After one hour, 0.017 has been removed at the female rate.
		assertEquals(peak - 0.017f, WidmarkEquation.getFemaleBloodAlcoholConcentration(0f, BEER, BEER_ML, 60f, 1f), 1e-6);
		// A starting level of 0.02 adds directly to the new peak.
		assertEquals(peak + 0.02f, WidmarkEquation.getFemaleBloodAlcoholConcentration(0.02f, BEER, BEER_ML, 60f, 0f), 1e-6);

		float hours = WidmarkEquation.getFemaleBloodAlcoholEliminationTime(0f, BEER, BEER_ML, 60f);
		// 0.0379 / 0.017 ≈ 2.23 h, while 0.0379 / 0.015 would be 2.53 h.
		assertEquals(peak / 0.017f, hours, 1e-3); // about 2.23 h, not 2.53 h at the male rate
		assertEquals(0f, WidmarkEquation.getFemaleBloodAlcoholConcentration(0f, BEER, BEER_ML, 60f, hours), 1e-5);
		// (0.01 + 0.0379) / 0.017 ≈ 2.82 h.
		assertEquals((0.01f + peak) / 0.017f, WidmarkEquation.getFemaleBloodAlcoholEliminationTime(0.01f, BEER, BEER_ML, 60f), 1e-3);
	}

	@Test
	public void manOf75KgAfterOneBeer() {
		// 13.64 / 525 ≈ 0.0260.
		float peak = 0.8f * 0.05f * 341f / (7 * 75f); // 0.0260
		assertEquals(peak, WidmarkEquation.getMaleBloodAlcoholConcentration(0f, BEER, BEER_ML, 75f, 0f), 1e-6);
		assertEquals(peak - 0.015f, WidmarkEquation.getMaleBloodAlcoholConcentration(0f, BEER, BEER_ML, 75f, 1f), 1e-6);
		assertEquals(peak + 0.02f, WidmarkEquation.getMaleBloodAlcoholConcentration(0.02f, BEER, BEER_ML, 75f, 0f), 1e-6);

		float hours = WidmarkEquation.getMaleBloodAlcoholEliminationTime(0f, BEER, BEER_ML, 75f);
		// 0.0260 / 0.015 ≈ 1.73 h.
		assertEquals(peak / 0.015f, hours, 1e-3); // about 1.73 h
		assertEquals(0f, WidmarkEquation.getMaleBloodAlcoholConcentration(0f, BEER, BEER_ML, 75f, hours), 1e-5);
		assertEquals((0.01f + peak) / 0.015f, WidmarkEquation.getMaleBloodAlcoholEliminationTime(0.01f, BEER, BEER_ML, 75f), 1e-3);
	}
}
