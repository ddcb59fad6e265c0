/*
 * Builds the app's SQLite schema and seeds its starting rows through one database handle supplied
 * by the caller. The table builders use CREATE TABLE IF NOT EXISTS, so running them again leaves
 * existing tables and their data in place. The seed methods first empty their table and then
 * insert fixed rows, so each call resets those tables. initialize runs every builder and then
 * every seed method in one fixed order.
 */
package hs.app.ixmezo.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class SchemaCreator
{
    /**
     * Handle supplied by the caller; every statement in this class runs on it, and the class never
     * opens or closes it.
     */
    private SQLiteDatabase database;

    public SchemaCreator(SQLiteDatabase database)
    {
        this.database = database;
    }

    private void createBalanceMoneyTable()
    {
        // Amounts are stored as text, not numbers, with '0' as the default; BALANCE_MONEY,
        // SAVING_MONEY, POCKET, AUTO, IN_OUT and PURPOSE all follow this pattern.
        database.execSQL("CREATE TABLE IF NOT EXISTS BALANCE_MONEY (id integer PRIMARY KEY autoincrement,money text NOT NULL DEFAULT '0');");
    }

    private void createCategoryTable()
    {
        // The type column holds the group number 0, 1 or 2 that insertDefaultCategories writes.
        // The count column defaults to 1000, and every seeded category gets that value because
        // none of them sets count.
        database.execSQL("CREATE TABLE IF NOT EXISTS CATEGORY (id integer PRIMARY KEY autoincrement,type integer NOT NULL DEFAULT 0,count integer NOT NULL DEFAULT 1000,category text NOT NULL DEFAULT '');");
    }

    private void createInOutTable()
    {
        // Dates are kept both as a single date value and as separate year, month and day columns.
        // The pocketid, autoid and purposeid columns default to -1 when no value is given.
        database.execSQL("CREATE TABLE IF NOT EXISTS IN_OUT (id integer PRIMARY KEY autoincrement,memo text NOT NULL DEFAULT '',year integer NOT NULL DEFAULT 0,month integer NOT NULL DEFAULT 0,day integer NOT NULL DEFAULT 0,date integer NOT NULL DEFAULT 0,type integer NOT NULL DEFAULT 0,money text NOT NULL DEFAULT '0',pocketid integer NOT NULL DEFAULT -1,autoid integer NOT NULL DEFAULT -1,purposeid integer NOT NULL DEFAULT -1,category text NOT NULL DEFAULT '');");
    }

    private void createPocketTable()
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS POCKET (id integer PRIMARY KEY autoincrement,name text NOT NULL DEFAULT '',repeat integer NOT NULL DEFAULT -1,money text NOT NULL DEFAULT '0');");
    }

    public void createAutoTable()
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS AUTO (id integer PRIMARY KEY autoincrement,type integer NOT NULL DEFAULT -1,repeat integer NOT NULL DEFAULT -1,category text NOT NULL DEFAULT '',memo text NOT NULL DEFAULT '',money text NOT NULL DEFAULT '0');");
    }

    public void createListPhotoTable()
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS LIST_PHOTO (id integer PRIMARY KEY autoincrement,choice integer NOT NULL DEFAULT -1,linkid integer NOT NULL DEFAULT -1,uripath text NOT NULL DEFAULT '');");
    }

    public void createMemoTable()
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS MEMO (id integer PRIMARY KEY autoincrement,memo text NOT NULL DEFAULT '',date integer NOT NULL DEFAULT 0,year integer NOT NULL DEFAULT 0,month integer NOT NULL DEFAULT 0,day integer NOT NULL DEFAULT 0);");
    }

    public void createPandaTable()
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS PANDA (id integer PRIMARY KEY autoincrement,type integer NOT NULL DEFAULT -1,money text NOT NULL DEFAULT '',message text NOT NULL DEFAULT '',uripath text NOT NULL DEFAULT '');");
    }

    public void createPhotoTable()
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS PHOTO (id integer PRIMARY KEY autoincrement,choice integer NOT NULL DEFAULT -1,linkid integer NOT NULL DEFAULT -1,uripath text NOT NULL DEFAULT '');");
    }

    public void createPurposeTable()
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS PURPOSE (id integer PRIMARY KEY autoincrement,name text NOT NULL DEFAULT '',money text NOT NULL DEFAULT '0',count integer NOT NULL DEFAULT 0,purposeflag integer NOT NULL DEFAULT 0);");
    }

    public void createSavingMoneyTable()
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS SAVING_MONEY (id integer PRIMARY KEY autoincrement,money text NOT NULL DEFAULT '0');");
    }

    public void insertDefaultBalance()
    {
        // A null where clause deletes every row, so after this call the table always holds exactly
        // one row with money "0", however many times it runs.
        database.delete("BALANCE_MONEY", null, null);
        ContentValues values = new ContentValues();

        values.put("money", "0");
        database.insert("BALANCE_MONEY", null, values);
    }

    public void insertDefaultCategories()
    {
        database.delete("CATEGORY", null, null);
        // One ContentValues object is reused for every row, and clear() empties it before the next
        // row is built.
        ContentValues values = new ContentValues();
        
        // income
        values.put("type", 0);
        values.put("category", "용돈");
        database.insert("CATEGORY", null, values);
        
        values.clear();
        values.put("type", 0);
        values.put("category", "소득");
        database.insert("CATEGORY", null, values);
        
        values.clear();
        values.put("type", 0);
        values.put("category", "수익");
        database.insert("CATEGORY", null, values);
        
        values.clear();
        values.put("type", 0);
        values.put("category", "급여");
        database.insert("CATEGORY", null, values);
        
        // expense
        values.clear();
        values.put("type", 1);
        values.put("category", "식비");
        database.insert("CATEGORY", null, values);
        
        values.clear();
        values.put("type", 1);
        values.put("category", "통신비");
        database.insert("CATEGORY", null, values);
        
        values.clear();
        values.put("type", 1);
        values.put("category", "교통비");
        database.insert("CATEGORY", null, values);
        
        values.clear();
        values.put("type", 1);
        values.put("category", "의류비");
        database.insert("CATEGORY", null, values);
        
        values.clear();
        values.put("type", 1);
        values.put("category", "미용비");
        database.insert("CATEGORY", null, values);
        
        // saving
        values.clear();
        values.put("type", 2);
        values.put("category", "저축");
        database.insert("CATEGORY", null, values);
        
        values.clear();
        values.put("type", 2);
        values.put("category", "저금통");
        database.insert("CATEGORY", null, values);
        
        values.clear();
        values.put("type", 2);
        values.put("category", "적금");
        database.insert("CATEGORY", null, values);
        
        values.clear();
        values.put("type", 2);
        values.put("category", "출금");
        database.insert("CATEGORY", null, values);
    }

    public void initialize()
    {
        // All tables are created before any seeding because the seed methods write to them.
        // Running this again keeps the tables but wipes and refills BALANCE_MONEY, SAVING_MONEY
        // and CATEGORY.
        try
        {
            createInOutTable();
            createCategoryTable();
            createPocketTable();
            createBalanceMoneyTable();
            createSavingMoneyTable();
            createMemoTable();
            createPhotoTable();
            createAutoTable();
            createPandaTable();
            createPurposeTable();
            createListPhotoTable();
            insertDefaultBalance();
            insertDefaultSaving();
            insertDefaultCategories();
        }
        catch(Exception e)
        {
            // An exception here skips every step after the one that failed. The exception is only
            // printed and not rethrown, so the caller cannot tell that setup stopped part way.
            e.printStackTrace();
        }

    }

    public void insertDefaultSaving()
    {
        // This works like insertDefaultBalance: every row is removed and one row with money "0" is
        // written, so the table always ends with exactly one row.
        database.delete("SAVING_MONEY", null, null);
        ContentValues values = new ContentValues();

        values.put("money", "0");
        database.insert("SAVING_MONEY", null, values);
    }
}
