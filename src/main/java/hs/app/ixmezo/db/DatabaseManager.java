package hs.app.ixmezo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps the app's one SQLite connection. Every instance shares the same process-wide connection,
 * so a transaction opened through one instance also holds the writes made through another, and
 * transactions nest: an inner end without success makes the outer one roll back too. The schema
 * is SchemaCreator's and is built when the database file is first created.
 */
public class DatabaseManager
{
    public static final String DATABASE_NAME = "ixmezo.db";

    private static SQLiteOpenHelper helper;

    private final Context context;

    public DatabaseManager(Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static class Helper extends SQLiteOpenHelper
    {
        Helper(Context context)
        {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            new SchemaCreator(db).initialize();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }

    /** The shared connection, opened again when it was closed or belongs to another data folder. */
    public SQLiteDatabase getDatabase()
    {
        synchronized (DatabaseManager.class)
        {
            String path = context.getDatabasePath(DATABASE_NAME).getPath();
            SQLiteDatabase db = helper == null ? null : helper.getWritableDatabase();
            if (db == null || !db.isOpen() || !path.equals(db.getPath()))
            {
                helper = new Helper(context);
                db = helper.getWritableDatabase();
            }
            return db;
        }
    }

    /** Closes the connection and starts over on a new, empty database with the default rows. */
    public void reset(Context context)
    {
        synchronized (DatabaseManager.class)
        {
            if (helper != null)
                helper.close();
            helper = null;
            context.deleteDatabase(DATABASE_NAME);
        }
        getDatabase();
    }

    /** Reopens the connection, so that a database file copied over the live one is read. */
    public void reopen()
    {
        synchronized (DatabaseManager.class)
        {
            if (helper != null)
                helper.close();
            helper = null;
        }
        getDatabase();
    }

    public String getPath()
    {
        return getDatabase().getPath();
    }

    public Cursor query(String sql, String[] args)
    {
        return getDatabase().rawQuery(sql, args);
    }

    public long insert(String table, ContentValues values)
    {
        return getDatabase().insertOrThrow(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String[] args)
    {
        return getDatabase().update(table, values, where, args);
    }

    public int delete(String table, String where, String[] args)
    {
        return getDatabase().delete(table, where, args);
    }

    public void beginTransaction()
    {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful()
    {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction()
    {
        getDatabase().endTransaction();
    }
}
