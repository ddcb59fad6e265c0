package hs.app.ixmezo.db;

import android.content.Context;
import android.database.Cursor;

import java.math.BigDecimal;

/**
 * The balance (BALANCE_MONEY) and the savings (SAVING_MONEY), one row each. Types follow IN_OUT:
 * 0 income, 1 expense, 2 saving in (balance to saving), 3 saving out (saving to balance). Writes
 * go through the shared connection, so they join any transaction the caller has open, and a
 * failed write throws.
 */
public class MoneyRepository
{
    private static final String BALANCE = "BALANCE_MONEY";
    private static final String SAVING = "SAVING_MONEY";

    private final DatabaseManager database;

    public MoneyRepository(Context context)
    {
        database = new DatabaseManager(context);
    }

    private BigDecimal read(String table)
    {
        Cursor cursor = database.query("SELECT money FROM " + table + " ORDER BY id DESC LIMIT 1;", null);
        try
        {
            return cursor.moveToFirst() ? new BigDecimal(cursor.getString(0)) : BigDecimal.ZERO;
        }
        finally
        {
            cursor.close();
        }
    }

    private void write(String table, BigDecimal money)
    {
        database.getDatabase().execSQL("UPDATE " + table + " SET money = ?;", new Object[]{money.toPlainString()});
    }

    private void add(String table, BigDecimal amount)
    {
        write(table, read(table).add(amount));
    }

    public BigDecimal getBalance()
    {
        return read(BALANCE);
    }

    public BigDecimal getSavingMoney()
    {
        return read(SAVING);
    }

    public void setBalance(String money)
    {
        write(BALANCE, new BigDecimal(money));
    }

    public void setSavingMoney(String money)
    {
        write(SAVING, new BigDecimal(money));
    }

    /** Books an entry on the balance: income (0) adds, expense (1) subtracts. */
    public void adjustBalance(int type, String money)
    {
        if (type == 0)
            add(BALANCE, new BigDecimal(money));
        else if (type == 1)
            add(BALANCE, new BigDecimal(money).negate());
    }

    /** Takes back what adjustBalance booked. */
    public void adjustBalanceReverse(int type, String money)
    {
        if (type == 0 || type == 1)
            adjustBalance(1 - type, money);
    }

    /** Books a saving entry: saving in (2) moves money from the balance to the savings, saving out (3) back. */
    public void adjustSaving(int type, String money)
    {
        BigDecimal amount = new BigDecimal(money);
        if (type == 2)
        {
            add(BALANCE, amount.negate());
            add(SAVING, amount);
        }
        else if (type == 3)
        {
            add(SAVING, amount.negate());
            add(BALANCE, amount);
        }
    }

    /** Takes back what adjustSaving booked. */
    public void adjustSavingReverse(int type, String money)
    {
        if (type == 2 || type == 3)
            adjustSaving(5 - type, money);
    }
}
