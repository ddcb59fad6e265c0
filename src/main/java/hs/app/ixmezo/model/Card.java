package hs.app.ixmezo.model;

/**
 * One statistics line: title is the category, subtitle the summed money as text and id the
 * caller's count.
 */
public class Card {
	
	private int id;
	// category
	private String title;
	// money sum
	private String subtitle;
	
	public Card() {
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
