package hs.app.ixmezo.model;

/**
 * One MEMO row: rank is id, title is memo, color is year, size is month (0-based), weight is day
 * and legacyFlag is date.
 */
public class Style {
	
	// id
	private int rank;
	// memo
	private String title;
	// year
	private int color;
	// month (0-based)
	private int size;
	// day
	private int weight;
	// date
	private int legacyFlag;
	
	public Style() {
	}
	
	public int getRank() {
		return rank;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public int getSize() {
		return size;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public int getWeight() {
		return weight;
	}
	
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	public int getLegacyFlag() {
		return legacyFlag;
	}
	
	public void setLegacyFlag(int legacyFlag) {
		this.legacyFlag = legacyFlag;
	}
}
