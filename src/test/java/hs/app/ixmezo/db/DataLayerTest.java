/*
 * Checks the database layer on Robolectric's application context. It covers the seeded categories
 * and the zero balance and saving rows of a new database, MoneyRepository's balance and saving
 * moves with their reverse calls, rollback shared across DatabaseManager instances, and insert ids
 * read back through MoneyDao. Each test builds its own DatabaseManager, MoneyDao or
 * MoneyRepository over the same context. The counts assume the database is created fresh for each
 * test.
 */
package hs.app.ixmezo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;

import hs.app.ixmezo.model.AppSettings;
import hs.app.ixmezo.model.Category;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the first column of the first row. It is meant for COUNT(*) queries, which always
     * return one row, so the result of moveToFirst is not checked.
     */
    private int count(DatabaseManager database, String sql) {
        Cursor cursor = database.query(sql, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    @Test
    public void newDatabaseHoldsTheSeeds() {
        DatabaseManager database = new DatabaseManager(context);
        MoneyDao dao = new MoneyDao(database);
        // Seeded categories per type: four for type 0, five for type 1 and four for type 2. A
        // change to the seed data has to change these counts.
        assertEquals(4, dao.listCategoriesByType(0).size());
        assertEquals(5, dao.listCategoriesByType(1).size());
        assertEquals(4, dao.listCategoriesByType(2).size());
        // One balance row and one saving row are seeded, and both start at zero, as the signum
        // checks below show.
        assertEquals(1, count(database, "SELECT COUNT(*) FROM BALANCE_MONEY"));
        assertEquals(1, count(database, "SELECT COUNT(*) FROM SAVING_MONEY"));
        MoneyRepository money = new MoneyRepository(context);
        assertEquals(0, money.getBalance().signum());
        assertEquals(0, money.getSavingMoney().signum());
    }

    @Test
    public void adjustAndTransferMoveBalanceAndSavingAndTheirInversesUndoThem() {
        MoneyRepository money = new MoneyRepository(context);
        money.setBalance("1000");
        // Type 0 adds to the balance and type 1 subtracts from it: 1000 + 250.5 - 100 = 1150.5.
        money.adjustBalance(0, "250.5");
        money.adjustBalance(1, "100");
        assertEquals(new BigDecimal("1150.5"), money.getBalance());
        // Type 2 moves money from the balance to saving (850.5 and 300), and type 3 moves it back
        // (950.5 and 200).
        money.adjustSaving(2, "300");
        assertEquals(new BigDecimal("850.5"), money.getBalance());
        assertEquals(new BigDecimal("300"), money.getSavingMoney());
        money.adjustSaving(3, "100");
        assertEquals(new BigDecimal("950.5"), money.getBalance());
        assertEquals(new BigDecimal("200"), money.getSavingMoney());

        // The reverse calls undo the moves in the opposite order. The expected 1000.0 keeps the
        // one decimal place that 250.5 brought in, and BigDecimal equality compares scale, so 1000
        // would not match.
        money.adjustSavingReverse(3, "100");
        money.adjustSavingReverse(2, "300");
        money.adjustBalanceReverse(1, "100");
        money.adjustBalanceReverse(0, "250.5");
        assertEquals(new BigDecimal("1000.0"), money.getBalance());
        assertEquals(0, money.getSavingMoney().signum());
    }

    @Test
    public void repositoryWriteRollsBackWithTheTransactionOfAnotherManager() {
        DatabaseManager outer = new DatabaseManager(context);
        // The outer transaction is never marked successful, so endTransaction in the finally block
        // rolls back what was written inside it.
        outer.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("type", 1);
            values.put("money", "500");
            outer.insert("IN_OUT", values);
            // This write goes through a separate MoneyRepository, and the checks after the
            // rollback show that it was undone along with the outer transaction.
            new MoneyRepository(context).adjustBalance(1, "500");
            // an inner transaction that succeeds still waits for the outer one
            DatabaseManager inner = new DatabaseManager(context);
            inner.beginTransaction();
            inner.setTransactionSuccessful();
            inner.endTransaction();
        } finally {
            outer.endTransaction();
        }
        assertEquals(0, new MoneyRepository(context).getBalance().signum());
        assertEquals(0, count(outer, "SELECT COUNT(*) FROM IN_OUT"));
    }

    @Test
    public void insertReturnsIdsThatMoneyDaoReadsBackAndBadWritesThrow() {
        DatabaseManager database = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("category", "식비");
        values.put("money", "1200");
        values.put("memo", "점심");
        values.put("year", 2026);
        values.put("month", 11);
        values.put("day", 17);
        values.put("date", 20261217);
        // Inserting the same values twice gives two rows with increasing ids.
        long id = database.insert("IN_OUT", values);
        long second = database.insert("IN_OUT", values);
        assertTrue(second > id);

        // findInOut returns an AppSettings whose getStartDay holds the row id, getWeekStart the
        // type, getOwnerName the amount text and getEmail the category.
        AppSettings row = new MoneyDao(database).findInOut((int) id);
        assertEquals((int) id, row.getStartDay());
        assertEquals(1, row.getWeekStart());
        assertEquals("1200", row.getOwnerName());
        assertEquals("식비", row.getEmail());

        ArrayList<Category> expense = new MoneyDao(database).listCategoriesByType(1);
        // The first type-1 category in MoneyDao's list order.
        assertEquals("교통비", expense.get(0).getName());

        // A write to a column that does not exist must surface as a RuntimeException rather than
        // as a returned id. Any RuntimeException passes.
        ContentValues bad = new ContentValues();
        bad.put("nosuchcolumn", 1);
        try {
            database.insert("IN_OUT", bad);
            fail("a bad insert must throw");
        } catch (RuntimeException expected) {
        }
    }
}
