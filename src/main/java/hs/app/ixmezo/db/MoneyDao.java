/*
 * Runs SELECT queries against the AUTO, CATEGORY, IN_OUT, MEMO, PHOTO, LIST_PHOTO, POCKET, PANDA
 * and PURPOSE tables through a DatabaseManager and turns each resulting Cursor into model objects.
 * Each public method builds its SQL, binds ids, types, dates and categories as string arguments,
 * and passes the cursor to a private reader. The reader walks every row, copies columns into
 * setters, closes the cursor and returns a list or a single object. Date bounds are passed through
 * AppUtils.formatDateDigits before binding. Memo filters are written into the SQL text as a LIKE
 * pattern instead of being bound, so the count of "?" placeholders must always match the args
 * array.
 */
package hs.app.ixmezo.db;

import android.database.Cursor;

import app.ixmezo.util.AppUtils;

import hs.app.ixmezo.model.AppSettings;
import hs.app.ixmezo.model.Card;
import hs.app.ixmezo.model.Category;
import hs.app.ixmezo.model.Detail;
import hs.app.ixmezo.model.Item;
import hs.app.ixmezo.model.Reminder;
import hs.app.ixmezo.model.Slot;
import hs.app.ixmezo.model.Style;
import hs.app.ixmezo.model.Transaction;
import hs.app.ixmezo.model.Triple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The class keeps no state beyond the database handle, and each query's cursor is closed before
 * the method that opened it returns.
 */
public class MoneyDao {
	
	/**
	 * Source of every Cursor in this class; it is set once in the constructor.
	 */
	private DatabaseManager database;
	
	public MoneyDao(DatabaseManager database) {
		this.database = database;
	}
	
	/**
	 * An empty AUTO table gives an empty list, not null.
	 */
	public ArrayList<Transaction> listAutos() {
		Cursor cursor = database.query("SELECT * FROM AUTO ORDER BY money DESC;", null);
		
		return readAutoList(cursor);
	}
	
	/**
	 * readAuto keeps the last row it visits, so if several rows share this id the one with the
	 * smallest money is returned; no match returns null.
	 */
	public Transaction findAuto(int id) {
		Cursor cursor = database.query("SELECT * FROM AUTO WHERE id = ? ORDER BY money DESC;", new String[]{id + ""});
		
		return readAuto(cursor);
	}
	
	/**
	 * The type is bound as its decimal string, so 3 is passed as "3".
	 */
	public ArrayList<Transaction> listAutosByType(int type) {
		Cursor cursor = database.query("SELECT * FROM AUTO WHERE type = ? ORDER BY money DESC;", 
				new String[]{type + ""});
		
		return readAutoList(cursor);
	}
	
	public ArrayList<Category> listCategoriesByType(int type) {
		// Least-used categories come first, and ties are ordered alphabetically by category.
		Cursor cursor = database.query("SELECT * FROM CATEGORY WHERE type = ? ORDER BY count ASC, category ASC;", 
				new String[]{type + ""});
		
		return readCategoryList(cursor);
	}
	
	/**
	 * Like findAuto, this returns null when the id is absent. With duplicate ids, readCategory
	 * keeps the last row, which is the one with the lowest count.
	 */
	public Category findCategory(int id) {
		Cursor cursor = database.query("SELECT * FROM CATEGORY WHERE id = ? ORDER BY count DESC;", new String[]{id + ""});
		
		return readCategory(cursor);
	}
	
	public ArrayList<AppSettings> listInOut() {
		// Newest date first; entries on the same date put higher ids first.
		Cursor cursor = database.query("SELECT * FROM IN_OUT ORDER BY date DESC, id DESC;", null);
		
		return readInOutList(cursor);
	}

	/**
	 * Returns the same rows as listInOut in exactly reverse order.
	 */
	public ArrayList<AppSettings> listInOutAscending() {
		Cursor cursor = database.query("SELECT * FROM IN_OUT ORDER BY date ASC, id ASC;", null);

		return readInOutList(cursor);
	}

	/**
	 * Returns null when no row has this id.
	 */
	public AppSettings findInOut(int id) {
		Cursor cursor = database.query("SELECT * FROM IN_OUT WHERE id = ? ORDER BY date DESC;", new String[]{id + ""});
		
		return readInOut(cursor);
	}

	/**
	 * A kind of 0 filters on pocketid, and any other kind, including negatives, filters on autoid.
	 * In both cases id is bound to the chosen column, so args always holds two entries.
	 */
	public ArrayList<AppSettings> queryInOutByDate(Calendar date, int id, int kind) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM IN_OUT WHERE date = ?");
		query.append(kind == 0 ? " AND pocketid = ?" : " AND autoid = ?");
		query.append(" ORDER BY date DESC, id DESC;");
		
		// The date comes first and the id second, matching the order of the placeholders.
		String[] args = new String[]{AppUtils.formatDateDigits(date), id + ""};
		
		Cursor cursor = database.query(query.toString(), args);
		
		return readInOutList(cursor);
	}
	
	/**
	 * A null or empty memo returns every MEMO row. Otherwise the escaped text sits between %
	 * wildcards, so "tea" matches any memo containing tea. Args can be null because this SQL has
	 * no placeholders.
	 */
	public ArrayList<Style> queryMemos(String memo) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM MEMO");
		
		if (memo != null && !memo.equals("")) {
			query.append(" WHERE memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
		}
		
		query.append(" ORDER BY date DESC, id DESC;");
		
		Cursor cursor = database.query(query.toString(), null);
		
		return readMemoList(cursor);
	}
	
	public ArrayList<Style> queryMemosByDate(Calendar date, String memo) {
		StringBuilder query = new StringBuilder();
		// Matches the date exactly; the memo filter is optional, as in queryMemos.
		query.append("SELECT * FROM MEMO WHERE date = ?");
		
		if (memo != null && !memo.equals("")) {
			query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
		}
		
		query.append(" ORDER BY date DESC, id DESC;");
		
		String[] args = new String[]{AppUtils.formatDateDigits(date)};
		
		Cursor cursor = database.query(query.toString(), args);
		
		return readMemoList(cursor);
	}
	
	public ArrayList<Style> queryMemosInRange(Calendar from, Calendar to, String memo) {
		StringBuilder query = new StringBuilder();
		// Both bounds are inclusive, so when from and to format to the same string, only that date
		// matches.
		query.append("SELECT * FROM MEMO WHERE date >= ? AND date <= ?");
		
		if (memo != null && !memo.equals("")) {
			query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
		}
		
		query.append(" ORDER BY date DESC, id DESC;");
		
		String[] args = new String[]{AppUtils.formatDateDigits(from), AppUtils.formatDateDigits(to)};
		
		Cursor cursor = database.query(query.toString(), args);
		
		return readMemoList(cursor);
	}
	
	/**
	 * Returns null when no memo has this id.
	 */
	public Style findMemo(int id) {
		Cursor cursor = database.query("SELECT * FROM MEMO WHERE id = ? ORDER BY date DESC;", new String[]{id + ""});
		
		return readMemo(cursor);
	}
	
	/**
	 * Four query shapes are possible: category with memo, category only, memo only, or neither,
	 * which returns the whole table. Only the category is bound. Without a category, args stays
	 * null to match SQL that has no placeholder. A direction above 0 sorts oldest first; 0 or
	 * below sorts newest first.
	 */
	public ArrayList<AppSettings> queryInOutByCategoryMemo(String category, String memo, int direction) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM IN_OUT");
		
		ArrayList<String> args = null;
		
		if (category != null && !category.equals("")) {
			query.append(" WHERE category = ?");
			
			args = new ArrayList<String>();
			args.add(category);
			
			if (memo != null && !memo.equals("")) {
				// WHERE already opened with the category, so the memo condition joins it with AND.
				query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
			}
			
		} else {
			if (memo != null && !memo.equals("")) {
				// Without a category, the memo condition has to open the WHERE clause itself.
				query.append(" WHERE memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
			}
		}
		
		query.append(direction > 0 ? " ORDER BY date ASC, id ASC;" : " ORDER BY date DESC, id DESC;");
		
		String[] array = null;
		if (args != null) {
			// Copies the bound values into the array form database.query takes, keeping
			// placeholder order.
			array = args.toArray(new String[args.size()]);
		}
		
		Cursor cursor = database.query(query.toString(), array);
		
		return readInOutList(cursor);
	}
	
	/**
	 * Filters by type and an inclusive date range, with optional category and memo. Args follow
	 * placeholder order, and the array is rebuilt, not extended, when a category adds a slot. For
	 * example, type 1 with category "Food" binds ["1", from, to, "Food"].
	 */
	public ArrayList<AppSettings> queryInOutInRange(int type, Calendar from, Calendar to, String category,
													String memo, int direction) {
		StringBuilder query = new StringBuilder();
		
		String[] args = null;
		
		// type 22 selects the entries of types 2 and 3 together
		if (type == 22) {
			query.append("SELECT * FROM IN_OUT");
			query.append(" WHERE type IN (2, 3)");
			query.append(" AND date >= ? AND date <= ?");
			
			// The type 22 branch has no type placeholder, so the args start with the dates.
			args = new String[]{AppUtils.formatDateDigits(from), AppUtils.formatDateDigits(to)};
			
			if (category != null && !category.equals("")) {
				query.append(" AND category = ?");
				
				args = new String[]{AppUtils.formatDateDigits(from), AppUtils.formatDateDigits(to), category};
				
				if (memo != null && !memo.equals("")) {
					query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
				}
				
			} else {
				if (memo != null && !memo.equals("")) {
					query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
				}
			}
			
		} else {
			query.append("SELECT * FROM IN_OUT");
			query.append(" WHERE type = ?");
			query.append(" AND date >= ? AND date <= ?");
			
			// Here the type is the first bound value because "type = ?" precedes the date bounds.
			args = new String[]{type + "", AppUtils.formatDateDigits(from), AppUtils.formatDateDigits(to)};
			
			if (category != null && !category.equals("")) {
				query.append(" AND category = ?");
				
				args = new String[]{type + "", AppUtils.formatDateDigits(from), AppUtils.formatDateDigits(to), category};
				
				if (memo != null && !memo.equals("")) {
					query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
				}
				
			} else {
				if (memo != null && !memo.equals("")) {
					query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
				}
			}
		}
		
		// A positive direction gives oldest first; 0 or a negative direction gives newest first.
		query.append(direction > 0 ? " ORDER BY date ASC, id ASC;" : " ORDER BY date DESC, id DESC;");
		
		Cursor cursor = database.query(query.toString(), args);
		
		return readInOutList(cursor);
	}
	
	/**
	 * Same as queryInOutInRange but with no type condition, so args always hold two or three
	 * values.
	 */
	public ArrayList<AppSettings> queryInOutByRange(Calendar from, Calendar to, String category,
													String memo, int direction) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM IN_OUT");
		query.append(" WHERE date >= ? AND date <= ?");
		
		String[] args = null;
		
		if (category != null && !category.equals("")) {
			query.append(" AND category = ?");
			
			args = new String[]{AppUtils.formatDateDigits(from), AppUtils.formatDateDigits(to), category};
			
			if (memo != null && !memo.equals("")) {
				query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
			}
			
		} else {
			args = new String[]{AppUtils.formatDateDigits(from), AppUtils.formatDateDigits(to)};
			
			if (memo != null && !memo.equals("")) {
				query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
			}
		}
		
		query.append(direction > 0 ? " ORDER BY date ASC, id ASC;" : " ORDER BY date DESC, id DESC;");
		
		Cursor cursor = database.query(query.toString(), args);
		
		return readInOutList(cursor);
	}

	/**
	 * If either from or to is null, the date condition is dropped and all dates are summed. The
	 * memo filter can follow either branch with AND because both already contain WHERE. SUM(money)
	 * is aliased as money, so the ORDER BY sorts categories by their totals, largest first.
	 */
	public ArrayList<Card> querySummaryByCategory(int type, Calendar from, Calendar to, String memo) {
		StringBuilder query = new StringBuilder();

		String[] args = null;

		if (from == null || to == null) {
			query.append("SELECT SUM(money) money, category FROM IN_OUT WHERE type = ?");

			args = new String[]{type + ""};

		} else {
			query.append("SELECT SUM(money) money, category FROM IN_OUT");
			query.append(" WHERE type = ?");
			query.append(" AND date >= ? AND date <= ?");

			args = new String[]{type + "", AppUtils.formatDateDigits(from), AppUtils.formatDateDigits(to)};
		}

		if (memo != null && !memo.equals("")) {
			query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
		}

		query.append(" GROUP BY category ORDER BY money DESC;");

		Cursor cursor = database.query(query.toString(), args);

		return readSummaryList(cursor);
	}

	/**
	 * Maps LIST_PHOTO rows to Item, storing choice as count. With no ORDER BY, row order is not
	 * fixed.
	 */
	public ArrayList<Item> listListPhotos() {
		ArrayList<Item> list = new ArrayList<Item>();
		
		Cursor cursor = database.query("SELECT * FROM LIST_PHOTO", null);
		
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			Item item = new Item();

			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setLegacyFlag(cursor.getInt(cursor.getColumnIndex("linkid")));
			item.setLabel(cursor.getString(cursor.getColumnIndex("uripath")));
			item.setCount(cursor.getInt(cursor.getColumnIndex("choice")));
			
			list.add(item);
			
			cursor.moveToNext();
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return list;
	}
	
	public ArrayList<Slot> listPhotos() {
		// Reads every PHOTO row as a Slot, in no fixed order.
		Cursor cursor = database.query("SELECT * FROM PHOTO;", null);
		
		return readPhotoList(cursor);
	}
	
	public ArrayList<Slot> listPhotosForLink(int linkid) {
		// Highest id first.
		Cursor cursor = database.query("SELECT * FROM PHOTO WHERE linkid = ? ORDER BY id DESC;", 
				new String[]{linkid + ""});
		
		return readPhotoList(cursor);
	}
	
	/**
	 * Matches uripath exactly. The result is a list because several rows can share one path.
	 */
	public ArrayList<Slot> findPhotosByUri(String uriPath) {
		Cursor cursor = database.query("SELECT * FROM PHOTO WHERE uripath = ?", new String[]{uriPath});
		
		return readPhotoList(cursor);
	}
	
	/**
	 * Runs the same query as listPhotosForLink but builds Item instead of Slot, putting choice
	 * into count rather than position. Three column indexes are resolved once before the loop;
	 * choice is looked up on each row.
	 */
	public ArrayList<Item> listPhotosByLink(int linkid) {
		ArrayList<Item> list = new ArrayList<Item>();
		
		Cursor cursor = database.query("SELECT * FROM PHOTO WHERE linkid = ? ORDER BY id DESC;", new String[]{linkid + ""});
		
		int indexId = cursor.getColumnIndex("id");
		int indexLinkid = cursor.getColumnIndex("linkid");
		int indexUri = cursor.getColumnIndex("uripath");
		
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			Item item = new Item();
			
			item.setId(cursor.getInt(indexId));
			item.setLegacyFlag(cursor.getInt(indexLinkid));
			item.setLabel(cursor.getString(indexUri));
			item.setCount(cursor.getInt(cursor.getColumnIndex("choice")));
			
			list.add(item);

			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Returns the LIST_PHOTO rows for one linkid, mapped the same way as listListPhotos.
	 */
	public ArrayList<Item> listListPhotosByLink(int linkid) {
		ArrayList<Item> list = new ArrayList<Item>();
		
		Cursor cursor = database.query("SELECT * FROM LIST_PHOTO WHERE linkid = ?;", new String[]{linkid + ""});

		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			Item item = new Item();
			
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setLegacyFlag(cursor.getInt(cursor.getColumnIndex("linkid")));
			item.setLabel(cursor.getString(cursor.getColumnIndex("uripath")));
			item.setCount(cursor.getInt(cursor.getColumnIndex("choice")));
			
			list.add(item);
			
			cursor.moveToNext();
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return list;
	}
	
	public ArrayList<Reminder> listPockets() {
		// Largest money first.
		Cursor cursor = database.query("SELECT * FROM POCKET ORDER BY money DESC;", null);
		
		return readPocketList(cursor);
	}
	
	/**
	 * Returns null when no pocket has this id.
	 */
	public Reminder findPocket(int id) {
		Cursor cursor = database.query("SELECT * FROM POCKET WHERE id = ? ORDER BY money DESC;", new String[]{id + ""});
		
		return readPocket(cursor);
	}
	
	/**
	 * Type must be strictly between 0 and 10, so for whole-number types 1 through 9 are kept and 0
	 * and 10 are excluded; the highest id comes first.
	 */
	public ArrayList<Triple> listActivePandas() {
		Cursor cursor = database.query("SELECT * FROM PANDA WHERE type > 0 AND type < 10 ORDER BY id DESC;", null);
		
		return readPandaList(cursor);
	}
	
	/**
	 * Matches type exactly, with the highest id first.
	 */
	public ArrayList<Triple> listPandasByType(int type) {
		Cursor cursor = database.query("SELECT * FROM PANDA WHERE type = ? ORDER BY id DESC;", 
				new String[]{type + ""});
		
		return readPandaList(cursor);
	}
	
	/**
	 * Each group is one distinct combination of type, category, money and memo. COUNT(*) gives how
	 * often that combination occurs, and the most frequent come first. The count only sets the
	 * order; readMemoCountList copies just the four grouped columns.
	 */
	public ArrayList<AppSettings> listTopMemos() {
		StringBuilder query = new StringBuilder();
		query.append("SELECT");
		query.append(" COUNT(*) count, type, category, money, memo");
		query.append(" FROM IN_OUT");
		query.append(" GROUP BY type, category, money, memo");
		query.append(" ORDER BY count DESC;");
				
		Cursor cursor = database.query(query.toString(), null);
		
		return readMemoCountList(cursor);
	}
	
	/**
	 * Rows with this id are sorted by count descending and the first is returned, so among
	 * duplicates the highest count wins, unlike the find methods that keep the last row. Returns
	 * null when none match.
	 */
	public Detail findPurpose(int id) {
		Cursor cursor = database.query("SELECT * FROM PURPOSE WHERE id = ? ORDER BY count DESC;", 
				new String[]{id + ""});
		
		ArrayList<Detail> list = readPurposeList(cursor);
		
		if (list.size() > 0) {
			return list.get(0);
		}
		
		return null;
	}
	
	/**
	 * Matches purposeflag exactly, with the highest count first.
	 */
	public ArrayList<Detail> listPurposesByFlag(int flag) {
		Cursor cursor = database.query("SELECT * FROM PURPOSE WHERE purposeflag = ? ORDER BY count DESC;", 
				new String[]{flag + ""});
		
		return readPurposeList(cursor);
	}
	
	/**
	 * Returns every IN_OUT entry tied to this purpose id, newest date first, with no id tie-break.
	 */
	public ArrayList<AppSettings> listInOutByPurpose(int id) {
		Cursor cursor = database.query("SELECT * FROM IN_OUT WHERE purposeid = ? ORDER BY date DESC;", 
				new String[]{id + ""});
		
		return readInOutList(cursor);
	}
	
	/**
	 * Returns a one-element list holding the total of every money value that matches type,
	 * inclusive dates, optional category and optional memo. The count argument is not used in the
	 * query; it is copied to the card's id. For example, rows 10.50 and 2.25 with count 4 give
	 * subtitle "12.75" and id 4.
	 */
	public ArrayList<Card> querySummaries(int type, int count, Calendar from, Calendar to, 
			String category, String memo) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT money FROM IN_OUT WHERE type = ?");
		query.append(" AND date >= ? AND date <= ?");
		
		String[] args = new String[]{type + "", AppUtils.formatDateDigits(from), AppUtils.formatDateDigits(to)};
		
		if (category != null && !category.equals("")) {
			query.append(" AND category = ?");
			
			// The array is rebuilt so the category lands in the fourth slot, after type, from and
			// to.
			args = new String[]{type + "", AppUtils.formatDateDigits(from), AppUtils.formatDateDigits(to), category};
			
			if (memo != null && !memo.equals("")) {
				query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
			}
			
		} else {
			if (memo != null && !memo.equals("")) {
				query.append(" AND memo LIKE '%" + AppUtils.escapeQuotes(memo) + "%'");
			}
		}
		
		// Ordering does not change the sum that readSummaryTotal produces.
		query.append(" ORDER BY date ASC;");
		
		Cursor cursor = database.query(query.toString(), args);
		
		return readSummaryTotal(cursor, count);
	}
	
	/**
	 * Column to setter mapping: id to type, repeat to categoryId, money to memo, type to pocketId,
	 * category to date, memo to amount. readAutoList uses the same pairing, so a change here needs
	 * the same change there. Each row overwrites item, so the last row is returned, or null when
	 * the cursor is empty.
	 */
	private Transaction readAuto(Cursor cursor) {
		cursor.moveToFirst();
		
		Transaction item = null;
		
		for (int i = 0; i < cursor.getCount(); i++) {
			item = new Transaction();
			
			item.setType(cursor.getInt(cursor.getColumnIndex("id")));
			item.setCategoryId(cursor.getInt(cursor.getColumnIndex("repeat")));
			item.setMemo(cursor.getString(cursor.getColumnIndex("money")));
			item.setPocketId(cursor.getInt(cursor.getColumnIndex("type")));
			item.setDate(cursor.getString(cursor.getColumnIndex("category")));
			item.setAmount(cursor.getString(cursor.getColumnIndex("memo")));
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return item;
	}
	
	/**
	 * Builds one Transaction per row, in query order, with the readAuto mapping.
	 */
	private ArrayList<Transaction> readAutoList(Cursor cursor) {
		ArrayList<Transaction> list = new ArrayList<Transaction>();
		
		cursor.moveToFirst();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			Transaction item = new Transaction();
			
			item.setType(cursor.getInt(cursor.getColumnIndex("id")));
			item.setCategoryId(cursor.getInt(cursor.getColumnIndex("repeat")));
			item.setMemo(cursor.getString(cursor.getColumnIndex("money")));
			item.setPocketId(cursor.getInt(cursor.getColumnIndex("type")));
			item.setDate(cursor.getString(cursor.getColumnIndex("category")));
			item.setAmount(cursor.getString(cursor.getColumnIndex("memo")));
			
			list.add(item);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Type goes to sortOrder and count to color, the same as in readCategoryList. The last row is
	 * kept, and an empty cursor gives null.
	 */
	private Category readCategory(Cursor cursor) {
		cursor.moveToFirst();
		
		Category item = null;
		
		for (int i = 0; i < cursor.getCount(); i++) {
			item = new Category();
			
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setSortOrder(cursor.getInt(cursor.getColumnIndex("type")));
			item.setName(cursor.getString(cursor.getColumnIndex("category")));
			item.setColor(cursor.getInt(cursor.getColumnIndex("count")));
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return item;
	}
	
	private ArrayList<Category> readCategoryList(Cursor cursor) {
		ArrayList<Category> list = new ArrayList<Category>();
		
		cursor.moveToFirst();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			Category item = new Category();
			
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setSortOrder(cursor.getInt(cursor.getColumnIndex("type")));
			item.setName(cursor.getString(cursor.getColumnIndex("category")));
			item.setColor(cursor.getInt(cursor.getColumnIndex("count")));
			
			list.add(item);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Year goes to startMonth, month to startYear, day to hour, date to minute, pocketid to
	 * legacyCount and autoid to legacyFlag. readInOutList must keep exactly the same eleven
	 * pairings, since both build IN_OUT rows.
	 */
	private AppSettings readInOut(Cursor cursor) {
		cursor.moveToFirst();
		
		AppSettings item = null;
		
		for (int i = 0; i < cursor.getCount(); i++) {
			item = new AppSettings();
			
			item.setStartDay(cursor.getInt(cursor.getColumnIndex("id")));
			item.setWeekStart(cursor.getInt(cursor.getColumnIndex("type")));
			item.setOwnerName(cursor.getString(cursor.getColumnIndex("money")));
			item.setEmail(cursor.getString(cursor.getColumnIndex("category")));
			item.setPhone(cursor.getString(cursor.getColumnIndex("memo")));
			item.setStartMonth(cursor.getInt(cursor.getColumnIndex("year")));
			item.setStartYear(cursor.getInt(cursor.getColumnIndex("month")));
			item.setHour(cursor.getInt(cursor.getColumnIndex("day")));
			item.setMinute(cursor.getInt(cursor.getColumnIndex("date")));
			item.setLegacyCount(cursor.getInt(cursor.getColumnIndex("pocketid")));
			item.setLegacyFlag(cursor.getInt(cursor.getColumnIndex("autoid")));
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return item;
	}
	
	/**
	 * Every IN_OUT list query ends here, so the order of the returned list is the ORDER BY of its
	 * SQL.
	 */
	private ArrayList<AppSettings> readInOutList(Cursor cursor) {
		ArrayList<AppSettings> list = new ArrayList<AppSettings>();
		
		cursor.moveToFirst();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			AppSettings item = new AppSettings();
			
			item.setStartDay(cursor.getInt(cursor.getColumnIndex("id")));
			item.setWeekStart(cursor.getInt(cursor.getColumnIndex("type")));
			item.setOwnerName(cursor.getString(cursor.getColumnIndex("money")));
			item.setEmail(cursor.getString(cursor.getColumnIndex("category")));
			item.setPhone(cursor.getString(cursor.getColumnIndex("memo")));
			item.setStartMonth(cursor.getInt(cursor.getColumnIndex("year")));
			item.setStartYear(cursor.getInt(cursor.getColumnIndex("month")));
			item.setHour(cursor.getInt(cursor.getColumnIndex("day")));
			item.setMinute(cursor.getInt(cursor.getColumnIndex("date")));
			item.setLegacyCount(cursor.getInt(cursor.getColumnIndex("pocketid")));
			item.setLegacyFlag(cursor.getInt(cursor.getColumnIndex("autoid")));
			
			list.add(item);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Serves the grouped rows of listTopMemos, which have no id or date columns. Only type, money,
	 * category and memo are set; the other fields stay as the AppSettings constructor leaves them.
	 */
	private ArrayList<AppSettings> readMemoCountList(Cursor cursor) {
		ArrayList<AppSettings> list = new ArrayList<AppSettings>();
		
		cursor.moveToFirst();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			AppSettings item = new AppSettings();
			
			item.setWeekStart(cursor.getInt(cursor.getColumnIndex("type")));
			item.setOwnerName(cursor.getString(cursor.getColumnIndex("money")));
			item.setEmail(cursor.getString(cursor.getColumnIndex("category")));
			item.setPhone(cursor.getString(cursor.getColumnIndex("memo")));
			
			list.add(item);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Id goes to rank, memo to title, year to color, month to size, day to weight and date to
	 * legacyFlag, matching readMemoList. An empty cursor gives null.
	 */
	private Style readMemo(Cursor cursor) {
		cursor.moveToFirst();
		
		Style item = null;
		
		for (int i = 0; i < cursor.getCount(); i++) {
			item = new Style();
			
			item.setRank(cursor.getInt(cursor.getColumnIndex("id")));
			item.setTitle(cursor.getString(cursor.getColumnIndex("memo")));
			item.setColor(cursor.getInt(cursor.getColumnIndex("year")));
			item.setSize(cursor.getInt(cursor.getColumnIndex("month")));
			item.setWeight(cursor.getInt(cursor.getColumnIndex("day")));
			item.setLegacyFlag(cursor.getInt(cursor.getColumnIndex("date")));
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return item;
	}
	
	/**
	 * Builds one Style per MEMO row with the readMemo mapping.
	 */
	private ArrayList<Style> readMemoList(Cursor cursor) {
		ArrayList<Style> list = new ArrayList<Style>();
		
		cursor.moveToFirst();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			Style item = new Style();
			
			item.setRank(cursor.getInt(cursor.getColumnIndex("id")));
			item.setTitle(cursor.getString(cursor.getColumnIndex("memo")));
			item.setColor(cursor.getInt(cursor.getColumnIndex("year")));
			item.setSize(cursor.getInt(cursor.getColumnIndex("month")));
			item.setWeight(cursor.getInt(cursor.getColumnIndex("day")));
			item.setLegacyFlag(cursor.getInt(cursor.getColumnIndex("date")));
			
			list.add(item);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Choice goes to position here, whereas the Item-based photo readers store it in count.
	 */
	private ArrayList<Slot> readPhotoList(Cursor cursor) {
		ArrayList<Slot> list = new ArrayList<Slot>();
		
		cursor.moveToFirst();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			Slot item = new Slot();

			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setLegacyFlag(cursor.getInt(cursor.getColumnIndex("linkid")));
			item.setLabel(cursor.getString(cursor.getColumnIndex("uripath")));
			item.setPosition(cursor.getInt(cursor.getColumnIndex("choice")));
			
			list.add(item);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Repeat goes to ordinal, money to note and name to title, matching readPocketList. The last
	 * row is kept, or null when the cursor is empty.
	 */
	private Reminder readPocket(Cursor cursor) {
		cursor.moveToFirst();
		
		Reminder item = null;
		
		for (int i = 0; i < cursor.getCount(); i++) {
			item = new Reminder();
			
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setOrdinal(cursor.getInt(cursor.getColumnIndex("repeat")));
			item.setNote(cursor.getString(cursor.getColumnIndex("money")));
			item.setTitle(cursor.getString(cursor.getColumnIndex("name")));

			cursor.moveToNext();
		}
		
		cursor.close();
		
		return item;
	}
	
	private ArrayList<Reminder> readPocketList(Cursor cursor) {
		ArrayList<Reminder> list = new ArrayList<Reminder>();
		
		cursor.moveToFirst();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			Reminder item = new Reminder();
			
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setOrdinal(cursor.getInt(cursor.getColumnIndex("repeat")));
			item.setNote(cursor.getString(cursor.getColumnIndex("money")));
			item.setTitle(cursor.getString(cursor.getColumnIndex("name")));
			
			list.add(item);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Id goes to legacyFlag, type to legacyCount, message to second, uripath to first and money to
	 * third.
	 */
	private ArrayList<Triple> readPandaList(Cursor cursor) {
		ArrayList<Triple> list = new ArrayList<Triple>();
		
		cursor.moveToFirst();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			Triple item = new Triple();
			
			item.setLegacyFlag(cursor.getInt(cursor.getColumnIndex("id")));
			item.setLegacyCount(cursor.getInt(cursor.getColumnIndex("type")));
			item.setSecond(cursor.getString(cursor.getColumnIndex("message")));
			item.setFirst(cursor.getString(cursor.getColumnIndex("uripath")));
			item.setThird(cursor.getString(cursor.getColumnIndex("money")));

			list.add(item);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Money goes to description, count to legacyFlag and purposeflag to legacyCount.
	 */
	private ArrayList<Detail> readPurposeList(Cursor cursor) {
		ArrayList<Detail> list = new ArrayList<Detail>();
		
		cursor.moveToFirst();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			Detail item = new Detail();
			
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setName(cursor.getString(cursor.getColumnIndex("name")));
			item.setDescription(cursor.getString(cursor.getColumnIndex("money")));
			item.setLegacyFlag(cursor.getInt(cursor.getColumnIndex("count")));
			item.setLegacyCount(cursor.getInt(cursor.getColumnIndex("purposeflag")));
			
			list.add(item);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Sums money strings with BigDecimal so decimal amounts add exactly; "0.1" plus "0.2" gives
	 * "0.3". A null money value makes the BigDecimal constructor throw NullPointerException, and
	 * non-numeric text throws NumberFormatException. The list always holds exactly one card, with
	 * subtitle "0" when no rows match.
	 */
	private ArrayList<Card> readSummaryTotal(Cursor cursor, int count) {
		ArrayList<Card> list = new ArrayList<Card>();
		
		cursor.moveToFirst();
		
		Card card = new Card();
		BigDecimal total = BigDecimal.ZERO;
		
		for (int i = 0; i < cursor.getCount(); i++) {
			total = total.add(new BigDecimal(cursor.getString(cursor.getColumnIndex("money"))));
			cursor.moveToNext();
		}
		
		card.setSubtitle(total.toString());
		card.setId(count);
		
		list.add(card);
		
		cursor.close();
		
		return list;
	}

	/**
	 * Builds one card per grouped row, with category as the title and the summed money, as the
	 * cursor returns it as a string, as the subtitle.
	 */
	private ArrayList<Card> readSummaryList(Cursor cursor) {
		ArrayList<Card> list = new ArrayList<Card>();

		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) {
			Card card = new Card();

			card.setTitle(cursor.getString(cursor.getColumnIndex("category")));
			card.setSubtitle(cursor.getString(cursor.getColumnIndex("money")));

			list.add(card);

			cursor.moveToNext();
		}

		cursor.close();

		return list;
	}
	
}
