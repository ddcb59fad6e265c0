package hs.app.ixmezo.model;

/**
 * One POCKET row: id, ordinal is repeat, note is money and title is name.
 */
public class Reminder {
	
	// id
	private int id;
	// repeat
	private int ordinal;
	// money
	private String note;
	// name
	private String title;
	
	public Reminder() {
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getOrdinal() {
		return ordinal;
	}
	
	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
