package ca.cyderel;

import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Profile;
import ca.cyderel.persistence.CyderelDb;
import ca.cyderel.persistence.DbManager;
import ca.cyderel.persistence.manager.DrinkManager;
import ca.cyderel.persistence.manager.DrinkSessionManager;
import ca.cyderel.persistence.manager.ProfileManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * The app's database opened for a test, with its three managers, to store data and read it back.
 */
class TestDb {
	static final long HOUR = 3600 * 1000L;

	final DbManager db = CyderelDb.getInstance(RuntimeEnvironment.getApplication());
	final ProfileManager profiles = new ProfileManager();
	final DrinkManager drinks = new DrinkManager();
	final DrinkSessionManager sessions = new DrinkSessionManager();

	TestDb() {
		profiles.register(db);
		profiles.createTable();
		drinks.register(db);
		drinks.createTable();
		sessions.register(db);
		sessions.createTable();
	}

	Profile profile(String name) {
		Profile p = new Profile();
		p.profileName = name;
		profiles.save(p);
		return p;
	}

	/**
	 * A session of the profile holding one drink of the glass at each of the given times.
	 */
	DrinkSession session(Profile p, long glassId, Date... times) {
		DrinkSession s = new DrinkSession();
		s.profileid = p.id;
		sessions.save(s);
		for (Date time : times) {
			Drink d = new Drink();
			d.drinkTime = time;
			d.setGlass(glassId);
			s.add(d);
			drinks.save(d);
		}
		sessions.save(s);
		return s;
	}

	static Date hoursAgo(double hours) {
		return new Date(System.currentTimeMillis() - (long) (hours * HOUR));
	}
}
