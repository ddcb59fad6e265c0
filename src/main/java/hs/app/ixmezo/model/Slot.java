package hs.app.ixmezo.model;

/**
 * One PHOTO row: id, legacyFlag is linkid, label is uripath and position is choice.
 */
public class Slot {
	
	// id
	private int id;
	// linkid
	private int legacyFlag;
	// uripath
	private String label;
	// choice
	private int position;
	
	public Slot() {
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
	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
}
