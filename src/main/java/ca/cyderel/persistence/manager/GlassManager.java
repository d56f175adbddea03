package ca.cyderel.persistence.manager;

import ca.cyderel.business.Glass;
import ca.cyderel.persistence.PersistenceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The glasses, kept in memory only: DrinkListDataSource fills the map.
 */
public class GlassManager {

	public Map<Long, Glass> glasses = new HashMap<Long, Glass>();

	public Glass get(long id) throws PersistenceException {
		Glass glass = glasses.get(id);
		if (glass == null) {
			throw new PersistenceException("Glass not found for id#" + id);
		}
		return glass;
	}

	/**
	 * The glasses in id order.
	 */
	public List<Glass> getAll() throws PersistenceException {
		return new ArrayList<Glass>(new TreeMap<Long, Glass>(glasses).values());
	}
}
