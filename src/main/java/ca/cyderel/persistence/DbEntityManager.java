/*
 * Maps one entity type onto one SQLite table. Subclasses supply the table name, parallel
 * column-name and column-type arrays, the mapping in both directions and an entity factory, and
 * this class builds the CREATE TABLE text and runs inserts, updates, deletes and queries on a
 * shared connection. register must be called with an open DbManager before any database method,
 * because the connection field stays null until then. get, getAll and iterate build a fresh entity
 * per row, take its id from column 0 and map the rest; these and read call the readLinks hook once
 * per query. Query methods wrap SQLException in PersistenceException, while insert lets it
 * propagate.
 */
package ca.cyderel.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ca.cyderel.business.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class DbEntityManager<T extends Entity> implements EntityManager<T> {

    private static final String CLASSNAME = DbEntityManager.class.getSimpleName();
    
    // Datatype definition
	protected static final String DATA_ID = "INTEGER";
	/**
	 * Several logical types share SQLite's INTEGER type: ids, plain integers, dates as epoch
	 * milliseconds, and the booleans read by getBooleanValue.
	 */
	protected static final String DATA_TEXT = "TEXT";
	protected static final String DATA_INTEGER = "INTEGER";
	protected static final String DATA_DOUBLE = "REAL";
	protected static final String DATA_DATE = "INTEGER"; // store as long
	
	/**
	 * update, the delete overloads, read and get write "_id" literally in their clauses; only
	 * getRecentBasedColumn reads this field.
	 */
	protected static String COLUMN_ID = "_id";
	/**
	 * With AUTOINCREMENT, SQLite hands out ever-increasing ids that are never reused, so the
	 * largest _id is the newest row, which getRecent and the "_id desc" orderings rely on.
	 */
	protected static String COLUMN_ID_DATA_TYPE = DATA_INTEGER + " PRIMARY KEY AUTOINCREMENT"; 
	
	/**
	 * Pairs cols[i] with colsDataType[i], so the type array must be at least as long as the column
	 * array or indexing fails. Columns {"_id","name"} with types {COLUMN_ID_DATA_TYPE, "TEXT"} on
	 * table t give "CREATE TABLE IF NOT EXISTS t(_id INTEGER PRIMARY KEY AUTOINCREMENT, name
	 * TEXT);".
	 */
	public final String getCreateTableSQL(){
		StringBuilder createQry = new StringBuilder();
    	createQry.append("CREATE TABLE IF NOT EXISTS ");
    	createQry.append(getTableName());
    	createQry.append('(');
    	String[] cols = getColumns();
    	String[] colsDataType = getColumnsDataType();
    	for (int i = 0; i < cols.length; i++) {
    		// Puts the separator before every column except the first, so no trailing comma is
    		// left.
    		if (i != 0){
    			createQry.append(COMMA_SEP);
    		}
    		createQry.append(cols[i]); createQry.append(SPACE);  createQry.append(colsDataType[i]);
		}
    	
    	createQry.append(");");
		return createQry.toString();
	}
	
	/**
	 * Delimiters that getIds and getStrIds use to form an SQL IN list such as "(3,7)".
	 */
	protected static final String START_ID_VALUE = "(";
	protected static final String END_ID_VALUE = ")";
	protected static final String SEP_ID_VALUE = ",";

	/**
	 * Placeholder entities keyed by id, created by getCachedEntity and filled from the table only
	 * by readCache; this class only adds entries and never removes them.
	 */
	protected HashMap<Long, T> cache = new HashMap<Long, T>();
	/**
	 * Null until register runs; every database method dereferences it.
	 */
	public SQLiteDatabase database;
	
	public DbEntityManager(){
		super();
	}
	
	/**
	 * Copies the manager's current connection, so a later DbManager.close() leaves this field
	 * pointing at the closed database.
	 */
	public final void register(DbManager dbMgr){
		this.database = dbMgr.db;
	}
	
	public abstract void map(ContentValues values, T e);
	/**
	 * Fills the entity from the cursor's current row; get, getAll and iterate set the id before
	 * calling it, and read keeps the entity's existing id.
	 */
	public abstract void map(T e, Cursor c);
	public abstract String getTableName();
	public abstract String[] getColumns();
	public abstract String[] getColumnsDataType();
	/**
	 * Factory used for every row built by get, getAll and iterate, and for cache placeholders.
	 */
	public abstract T createNewEntity();
 
	
	/**
	 * Because of IF NOT EXISTS, running this on every start leaves an existing table and its rows
	 * untouched.
	 */
	public void createTable(){
		database.execSQL(getCreateTableSQL());
	}
	
	/**
	 * Unlike update, this does not set updateDt.
	 */
	public void insert(T entity) {
		Log.v("INSERTION", entity.toString());
		ContentValues values = new ContentValues();
		map(values, entity);
		// insertOrThrow returns the new row id; on failure it throws SQLException and the entity
		// keeps id 0.
		entity.id = database.insertOrThrow(getTableName(), null, values);
	}
	
	/**
	 * updateDt is set before mapping so the new timestamp reaches the values. If no row has this
	 * id, nothing changes and the affected-row count is discarded.
	 */
	public void update(T entity){
		entity.updateDt = new Date();
		ContentValues values = new ContentValues();
		map(values, entity);
		database.update(getTableName(), values, "_id=" + entity.id, null);		
	}
	
	/**
	 * Whether the row is inserted or updated depends only on entity.isNew().
	 */
	public void save(T entity){
		if (entity.isNew()){
			insert(entity);
		}
		else{
			update(entity);
		}
	}
	
	public int delete(long id){
		return database.delete(getTableName(), "_id=" + id, null);
	}
	
	/**
	 * The where text goes into the SQL as is; a null clause removes every row. Returns the number
	 * of rows deleted.
	 */
	public int delete(String where){
		return database.delete(getTableName(), where, null);
	}
	
	public int delete(T entity){
		return database.delete(getTableName(), "_id=" + entity.id, null);
	}
	
	/**
	 * Removes all rows but keeps the table.
	 */
	public void delete(){
		database.delete(getTableName(), null, null);
	}
	
	/**
	 * The caller gets an open cursor and must close it.
	 */
	public Cursor getCursor(String selection){
		return database.query(getTableName(), getColumns(), selection, null, null, null, null);
	}

	@Override
	public List<T> getAll() throws PersistenceException {
		return getAll(null, null);
	}
	
	@Override
	public Collection<T> getAllOrderByIdDesc() throws PersistenceException {
		// Newest rows come first, since autoincrement ids grow with each insert.
		return getAll(null, "_id desc");
	}
	
	@Override
	public Collection<T> getAllOrderByIdDesc(String selection) throws PersistenceException {
		return getAll(selection, "_id desc");
	}

	@Override
	public Collection<T> getAllOrderByIdAsc() throws PersistenceException {
		return getAll(null, "_id asc");
	}

	private void read(Collection<T> entities) throws PersistenceException {
		for (T e : entities) {
			read(e);
		}
	}

	/**
	 * Loads every cached placeholder from its row. The first id with no row throws, and
	 * placeholders after it stay unread.
	 */
	public void readCache() throws PersistenceException {
		read(cache.values());
	}

	/**
	 * Refreshes an entity in place from the row with its id, without creating a new object.
	 */
	public void read(T entity) throws PersistenceException {
		Cursor c = null;
		try{
			// The id is quoted, but it still matches because SQLite applies the column's integer
			// affinity to the text.
			c = database.query(true, getTableName(), getColumns(), "_id = '" + entity.id + "'", null, null, null, null, null);
			// Did we get a result?
			if (c.getCount() > 0) {
				c.moveToFirst();
				map(entity, c);
				readLinks();
			}else{
				// Unlike get, a missing row is an error here. This exception is not an
				// SQLException, so the catch below lets it through unwrapped.
				throw new PersistenceException("Entity not found for id#" + entity.id);
			}
		}
		// Catch a Specific SQL Exception
        catch (SQLException e) {
            // Log the exception and throw a more generic DB Exception to be interpreted later
        	Log.e(DbManager.LOG_DB_TAG, CLASSNAME, e);
            throw new PersistenceException(e);
        }finally {
            // Always close the cursor when we're done after a query.
            if (c != null && ! c.isClosed()) {
                c.close();
            }
        }
	}
	
	@Override
	public HashMap<Long, Integer> getCountById(String qry) throws PersistenceException{
		HashMap<Long, Integer> result = new HashMap<Long, Integer>();
        Cursor c = null;
        try {
        	c = database.rawQuery(qry, null);
            
            // The loop runs getCount times; on an empty result moveToFirst fails and the loop body
            // never runs.
            int numRows = c.getCount();
            // Move to the first record of the query..
            c.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
            	Long id = c.getLong(0);
            	int count = c.getInt(1);
            	result.put(id, count);
            	c.moveToNext();
            }
            return result;
            
        }catch (SQLException e) {
        	Log.e(DbManager.LOG_DB_TAG, CLASSNAME, e);
            throw new PersistenceException(e);
        }catch(Exception e){
        	Log.e(DbManager.LOG_DB_TAG, CLASSNAME, e);
            throw new PersistenceException(e);        	
        }finally{
            if (c != null && ! c.isClosed()) {
                c.close();
            }
        }
	}
	
	/**
	 * Groups column 1 under column 0 in cursor order: rows (1,10), (1,11), (2,20) give {1=[10,11],
	 * 2=[20]}.
	 */
	public HashMap<Long, List<Long>> getParentChildIds(String qry) throws PersistenceException{
		HashMap<Long, List<Long>> result = new HashMap<Long, List<Long>>();
        Cursor c = null;
        try {
        	c = database.rawQuery(qry, null);
            
            int numRows = c.getCount();
            // Move to the first record of the query..
            c.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
            	Long parentId = c.getLong(0);
            	// A child list is created the first time its parent id appears.
            	List<Long> children = result.get(parentId);
            	if(children == null){
            		children = new ArrayList<Long>();
            		result.put(parentId, children);
            	}
            	children.add(c.getLong(1));
            	c.moveToNext();
            }
            return result;
            
        }catch (SQLException e) {
        	Log.e(DbManager.LOG_DB_TAG, CLASSNAME, e);
            throw new PersistenceException(e);
        }catch(Exception e){
        	Log.e(DbManager.LOG_DB_TAG, CLASSNAME, e);
            throw new PersistenceException(e);        	
        }finally{
            if (c != null && ! c.isClosed()) {
                c.close();
            }
        }
	}
	
	/**
	 * Uses the default parentheses and comma, so ids 3 and 7 give "(3,7)".
	 */
	public static String getIds(List<Entity> entities){
		return getIds(entities, START_ID_VALUE, END_ID_VALUE, SEP_ID_VALUE);
	}
	
	/**
	 * Builds an SQL IN-list, e.g. [3, 7] gives "(3,7)" and an empty list gives "()".
	 */
	public static String getStrIds(List<Long> ids){
		String strIds = null;
		for (Long id : ids) {
			if (strIds == null){
				strIds = START_ID_VALUE + id;
			}else{
				strIds = strIds + SEP_ID_VALUE + id;
			}
		}
		return (strIds == null ? START_ID_VALUE : strIds) + END_ID_VALUE;
	}

	/**
	 * Works like getStrIds but takes ids from entities and custom delimiters. Ids 1 and 2 with
	 * "[", "]", ";" give "[1;2]", and no entities give "[]".
	 */
	public static String getIds(List<Entity> entities, String start, String end, String sep){
		String ids = null;
		for (Entity e : entities) {
			if (ids == null){
				ids = start + e.getId();
			}else{
				ids = ids + sep + e.getId();
			}
		}
		return (ids == null ? start : ids) + end;
	}
	
	public List<String> getValues(String[] cols) throws PersistenceException{
		return getValues(cols, null);
	}
	
	/**
	 * Returns only the first column's text, as a DISTINCT query ordered by that column. Other
	 * columns still count toward distinctness: cols {"name","city"} over rows (a,x) and (a,y) give
	 * ["a","a"]. cols must not be empty.
	 */
	public List<String> getValues(String[] cols, String selection) throws PersistenceException {
		List<String> results = new ArrayList<String>();
        Cursor c = null;
        try {
        	c = database.query(true, getTableName(), cols, selection, null, null, null, cols[0], null);
            
            int numRows = c.getCount();
            // Move to the first record of the query..
            c.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
            	results.add(c.getString(0));
            	c.moveToNext();
			}
            return results;
        }catch (SQLException e) {
        	Log.e(DbManager.LOG_DB_TAG, CLASSNAME, e);
            throw new PersistenceException(e);
        }finally{
            if (c != null && ! c.isClosed()) {
                c.close();
            }
        }
	}

	/**
	 * Called with no arguments after each query rather than per row, so an override works from its
	 * own state, such as cache.
	 */
	public void readLinks() throws PersistenceException {
		// sub class implementation
	}

	@Override
	public List<T> getAll(String selection, String orderBy) throws PersistenceException{
		return getAll(selection, null, orderBy);
	}

	/**
	 * selectionArgs fill "?" placeholders in selection. getColumns() must list the id first,
	 * because column 0 becomes each entity's id. An empty result gives an empty list.
	 */
	public List<T> getAll(String selection, String[] selectionArgs, String orderBy) throws PersistenceException{
        ArrayList<T> ret = new ArrayList<T>();
        Cursor c = null;
        try {
            c = database.query(getTableName(), getColumns(), selection, selectionArgs, null, null, orderBy);
            
            int numRows = c.getCount();
            // Move to the first record of the query..
            c.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
            	T newEntity = createNewEntity();
            	newEntity.id = c.getLong(0);
            	map(newEntity, c);
                ret.add(newEntity);
                c.moveToNext();
            }
            // Runs once, after all rows are mapped.
            readLinks();
            
        }catch (SQLException e) {
        	Log.e(DbManager.LOG_DB_TAG, CLASSNAME, e);
            throw new PersistenceException(e);
        }finally{
            if (c != null && ! c.isClosed()) {
                c.close();
            }
        }
        return ret;
    } 
	
	@Override
	public int count(String selection) throws PersistenceException{
		Cursor c = null;
		try{
			c = database.query(getTableName(), getColumns(), selection, null, null, null, null);
			return c.getCount();
		}catch (SQLException e) {
        	Log.e(DbManager.LOG_DB_TAG, CLASSNAME, e);
            throw new PersistenceException(e);
        }finally{
            if (c != null && ! c.isClosed()) {
                c.close();
            }
        }
	}
	
	
	/**
	 * Nothing happens when the handler is null. Rows are built one at a time and passed to onNext,
	 * and exceptions the handler throws that are not SQLExceptions propagate unwrapped.
	 */
	public void iterate(RecordIterator<T> recordHdler, String selection) throws PersistenceException{
		if (recordHdler != null) {
			Cursor c = null;
	        try {
	        	c = database.query(getTableName(), getColumns(), selection, null, null, null, null);
	            
	            int numRows = c.getCount();
	            // Move to the first record of the query..
	            c.moveToFirst();
	            T newEntity = null;
	            for (int i = 0; i < numRows; ++i) {
	            	newEntity = createNewEntity();
	            	newEntity.id = c.getLong(0);
	            	map(newEntity, c);
	                recordHdler.onNext(newEntity);
	                c.moveToNext();
	            }
	            readLinks();
	            // Receives the last entity built, or null when no row matched; readLinks has
	            // already run.
	            recordHdler.onEnding(newEntity);
	        }catch (SQLException e) {
	        	Log.e(DbManager.LOG_DB_TAG, CLASSNAME, e);
	            throw new PersistenceException(e);
	        }finally{
	            if (c != null && ! c.isClosed()) {
	                c.close();
	            }
	        }
		}
	}
	
	/**
	 * Only a stored 1 is true; 0 and any other integer read as false.
	 */
	protected boolean getBooleanValue(Cursor c, int columnIndex){
		return c.getInt(columnIndex) == 1;
	}

	/**
	 * Reads the epoch milliseconds that mapDate stores.
	 */
	protected Date getDateValue(Cursor c, int columnIndex){
		return new Date(c.getLong(columnIndex));
	}
	
	@Override
	public T get(long anId) throws PersistenceException {
		T entityToRead = null;
		Cursor c = null;
		try{
			c = database.query(true, getTableName(), getColumns(), "_id = '" + anId + "'", null, null, null, null, null);
			// Did we get a result?
			if (c.getCount() > 0) {
				c.moveToFirst();
				entityToRead = createNewEntity();
				entityToRead.id = c.getLong(0);
				map(entityToRead, c);
				readLinks();
			}
		}catch (Exception e) {
            // Log the exception and throw a more generic DB Exception to be interpreted later
        	Log.e(DbManager.LOG_DB_TAG, CLASSNAME, e);
            throw new PersistenceException(e);
        }finally {
            // Always close the cursor when we're done after a query.
            if (c != null && ! c.isClosed()) {
                c.close();
            }
        }
		return entityToRead;
	}

	/**
	 * Id 0 gives null. Any other id always returns the same instance: the first call for 7 creates
	 * a placeholder with only id set, and later calls return that object until readCache fills it.
	 */
	public T getCachedEntity(long id) {
		if (id == 0) {
			return null;
		}
		if (cache.containsKey(id)) {
			return cache.get(id);
		}
		T e = createNewEntity();
		e.id = id;		
		cache.put(e.id, e);
		return e;
	}
	
	/**
	 * Stores the referenced entity's id as a foreign key, or NULL when there is no reference.
	 */
	protected void mapReference(ContentValues values, String column, Entity e){
		if (e == null){
			values.putNull(column);
		}else{
			values.put(column, Long.valueOf(e.id));
		}
	}
	
	
	/**
	 * A null date is stored as SQL NULL, any other as epoch milliseconds.
	 */
	protected void mapDate(ContentValues values, String column, Date d){
		if (d == null){
			values.putNull(column);
		}else{
			values.put(column, d.getTime());
		}
	}

	/**
	 * Subclasses can override this to choose which column decides the most recent row.
	 */
	protected String getRecentBasedColumn(){
		return COLUMN_ID;
	}
	
	/**
	 * For table t with the default column this gives "_id = (select max(_id) from t)".
	 */
	private String getRecentClause() {
		return getRecentBasedColumn() +
				" = (select max(" + getRecentBasedColumn() + ") from " + getTableName() + ")";
	}

	@Override
	public T getRecent() throws PersistenceException {
		T mostRecent = null;
		List<T> results = getAll(getRecentClause(), null);
		if (results.size() > 0){
			mostRecent = results.get(0);
		}
		return mostRecent;
	}

	/**
	 * Callbacks for iterate: one onNext per row, then a single onEnding.
	 */
	public interface RecordIterator<T>{
		public void onNext(T entity);
		public void onEnding(T lastEntity);
	}
	
	private static final String COMMA_SEP = ", ";
	private static final String SPACE = " ";
}
