/* Part of the stand-in for OpenDCS decodes.db: the common base of the Database's lists. */
package decodes.db;

import java.util.ArrayList;
import java.util.Iterator;

import ilex.util.Logger;

/** A list of database objects that belongs to one Database and is read through its DatabaseIO. */
public abstract class DbObjList<T> implements Iterable<T>
{
	protected final Database db;
	protected final ArrayList<T> items = new ArrayList<T>();
	protected boolean wasRead = false;

	protected DbObjList(Database db)
	{
		this.db = db;
	}

	public Database getDatabase() { return db; }

	/** Reads the list from the database, replacing what it held. */
	public void read()
		throws DatabaseException
	{
		DatabaseIO io = dbio();
		synchronized(this)
		{
			items.clear();
			readFrom(io);
			wasRead = true;
		}
	}

	protected abstract void readFrom(DatabaseIO io)
		throws DatabaseException;

	protected DatabaseIO dbio()
		throws DatabaseException
	{
		if (db == null || db.getDbIo() == null)
			throw new DatabaseException("No database I/O is set for " + getClass().getSimpleName());
		return db.getDbIo();
	}

	/** Reads the list once, when it was not read yet and a database is there to read from. */
	protected void readIfNeeded()
	{
		if (wasRead || db == null || db.getDbIo() == null)
			return;
		try { read(); }
		catch(DatabaseException ex)
		{
			wasRead = true;
			Logger.instance().warning("Cannot read " + getClass().getSimpleName() + ": " + ex);
		}
	}

	public void add(T obj) { items.add(obj); }
	public void remove(T obj) { items.remove(obj); }
	public int size() { return items.size(); }
	public void clear() { items.clear(); wasRead = false; }
	public Iterator<T> iterator() { return items.iterator(); }
	public ArrayList<T> getList() { return items; }
}
