/*
 * Read operations for stored entities: lookup by id, filtered and id-ordered listings, a row
 * count, a most-recent lookup and per-id counts from a raw query. Each method can fail with the
 * checked PersistenceException.
 */
package ca.cyderel.persistence;

import ca.cyderel.business.Entity;

import java.util.Collection;
import java.util.HashMap;

public interface EntityManager<T extends Entity> {
	T get(long id) throws PersistenceException;
	Collection<T> getAll() throws PersistenceException;
	Collection<T> getAll(String whereClause, String orderByClause) throws PersistenceException;
	int count(String selection) throws PersistenceException;
	
	Collection<T> getAllOrderByIdDesc() throws PersistenceException;
	Collection<T> getAllOrderByIdDesc(String selection) throws PersistenceException;
	Collection<T> getAllOrderByIdAsc() throws PersistenceException;

	T getRecent() throws PersistenceException;
	HashMap<Long, Integer> getCountById(String qry) throws PersistenceException;
}
