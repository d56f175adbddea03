/*
 * Tests Profile's day and week drink limits by sex, its id-only equality, and its badge rules. The
 * badge rules are the level reached for a session count, a profile badge that only rises, and a
 * session badge that validation turns negative while keeping its level.
 */
package ca.cyderel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProfileTest {

	@Test
	public void limitsAreReachedAtFourAndFifteenForAManAndThreeAndTenForAWoman() {
		Profile man = new Profile();
		man.sex = Profile.MAN;
		// Each pair checks one below the limit and the limit itself, so reaching the limit already
		// counts as exceeding it.
		assertFalse(man.hasExceedDayLimit(3));
		assertTrue(man.hasExceedDayLimit(4));
		assertFalse(man.hasExceedWeekLimit(14));
		assertTrue(man.hasExceedWeekLimit(15));

		Profile woman = new Profile();
		woman.sex = Profile.WOMAN;
		assertFalse(woman.hasExceedDayLimit(2));
		assertTrue(woman.hasExceedDayLimit(3));
		assertFalse(woman.hasExceedWeekLimit(9));
		assertTrue(woman.hasExceedWeekLimit(10));
	}

	@Test
	public void profilesWithOneIdAreOneKeyWhateverTheirNames() {
		Profile ann = new Profile();
		ann.id = 5;
		ann.profileName = "Ann";
		Profile renamed = new Profile();
		renamed.id = 5;
		renamed.profileName = "Bob";
		// Equality and hashing are expected to use the id alone, so two names with one id collapse
		// to one HashSet entry.
		assertEquals(ann, renamed);
		assertEquals(1, new java.util.HashSet<Profile>(java.util.Arrays.asList(ann, renamed)).size());
	}

	@Test
	public void badgeIsTheHighestLevelReached() {
		// From 5 up, the badge is the highest level not above the count (49 gives 25). Below 5,
		// only exactly 1 gives a badge, and other counts give −1.
		int[] sessions = { 0, 1, 2, 4, 5, 24, 25, 49, 50, 99, 100, 499, 500 };
		int[] badges = { -1, 1, -1, -1, 5, 5, 25, 25, 50, 50, 100, 100, 500 };
		for (int i = 0; i < sessions.length; i++) {
			assertEquals("after " + sessions[i] + " sessions", badges[i], Profile.getBadge(sessions[i]));
		}
	}

	@Test
	public void computeBadgeOnlyRaisesTheBadge() {
		Profile p = new Profile();
		// 3 gives −1, so computeBadge reports no change and profileBadge keeps 0.
		p.nbSessions = 3; // no badge level
		assertFalse(p.computeBadge());
		assertEquals(0, p.profileBadge);

		p.nbSessions = 26;
		// 26 gives 25, above the stored 0, so the badge rises and true is returned.
		assertTrue(p.computeBadge());
		assertEquals(25, p.profileBadge);

		// 6 gives 5, below the stored 25, so the badge stays and false is returned.
		p.nbSessions = 6; // a lower level never lowers it
		assertFalse(p.computeBadge());
		assertEquals(25, p.profileBadge);
	}

	@Test
	public void aValidatedSessionBadgeTurnsNegativeButKeepsItsLevel() {
		Profile p = new Profile();
		p.setSessionBadgeValue(DrinkSession.SESSION_BADGE_ORANGE);
		assertTrue(p.hasSessionBadge());

		// Validation stores the negated value. hasSessionBadge then reports false, while
		// getSessionBadge still gives the positive level.
		p.validateBadge();
		assertEquals(-DrinkSession.SESSION_BADGE_ORANGE, p.getSessionBadgeValue());
		assertFalse(p.hasSessionBadge());
		assertEquals(DrinkSession.SESSION_BADGE_ORANGE, p.getSessionBadge());

		// Validating an already negative value is expected not to flip it back to positive.
		p.validateBadge(); // a second validation keeps it consumed
		assertEquals(-DrinkSession.SESSION_BADGE_ORANGE, p.getSessionBadgeValue());
	}
}
