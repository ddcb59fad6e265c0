package hs.app.ixmezo.model;

/**
 * One IN_OUT row as MoneyDao reads it. The names do not follow the columns: startDay is id,
 * weekStart type, ownerName money, email category, phone memo, startMonth year, startYear month
 * (0-based), hour day, minute date, legacyCount pocketid and legacyFlag autoid. The list screen
 * also uses it for header and subtotal rows (interval and the five sum fields).
 */
public class AppSettings {
	
	// id
	private int startDay;
	// type
	private int weekStart;
	// money
	private String ownerName;
	// category
	private String email;
	// memo
	private String phone;
	// year
	private int startMonth;
	// month (0-based)
	private int startYear;
	// day
	private int hour;
	// date
	private int minute;
	// pocketid
	private int legacyCount;
	// autoid
	private int legacyFlag;
	// list row kind set by HsListActivity: 0 entry, 1 date header, 2 subtotal
	private int interval;
	// subtotal rows: expense sum
	private String currency;
	// subtotal rows: income sum
	private String language;
	// subtotal rows: saving in minus saving out
	private String theme;
	// subtotal rows: saving in sum
	private String unit;
	// subtotal rows: saving out sum
	private String backupPath;
	
	public AppSettings() {
	}
	
	public int getStartDay() {
		return startDay;
	}
	
	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}
	
	public int getWeekStart() {
		return weekStart;
	}
	
	public void setWeekStart(int weekStart) {
		this.weekStart = weekStart;
	}
	
	public String getOwnerName() {
		return ownerName;
	}
	
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public int getStartMonth() {
		return startMonth;
	}
	
	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
	}
	
	public int getStartYear() {
		return startYear;
	}
	
	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}
	
	public int getHour() {
		return hour;
	}
	
	public void setHour(int hour) {
		this.hour = hour;
	}
	
	public int getMinute() {
		return minute;
	}
	
	public void setMinute(int minute) {
		this.minute = minute;
	}
	
	public int getLegacyCount() {
		return legacyCount;
	}
	
	public void setLegacyCount(int legacyCount) {
		this.legacyCount = legacyCount;
	}
	
	public int getLegacyFlag() {
		return legacyFlag;
	}
	
	public void setLegacyFlag(int legacyFlag) {
		this.legacyFlag = legacyFlag;
	}
	
	public int getInterval() {
		return interval;
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getTheme() {
		return theme;
	}
	
	public void setTheme(String theme) {
		this.theme = theme;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public String getBackupPath() {
		return backupPath;
	}
	
	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}
}
