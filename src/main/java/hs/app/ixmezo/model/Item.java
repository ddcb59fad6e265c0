package hs.app.ixmezo.model;

/**
 * One PHOTO or LIST_PHOTO row: id, legacyFlag is linkid, label is uripath and count is choice.
 */
public class Item {
	
	// id
	private int id;
	// linkid
	private int legacyFlag;
	// uripath
	private String label;
	// choice
	private int count;
	
	public Item() {
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getLegacyFlag() {
		return legacyFlag;
	}
	
	public void setLegacyFlag(int legacyFlag) {
		this.legacyFlag = legacyFlag;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
}
