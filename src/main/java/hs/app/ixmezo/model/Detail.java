package hs.app.ixmezo.model;

/**
 * One PURPOSE row: id, name, description is money, legacyFlag is count and legacyCount is
 * purposeflag.
 */
public class Detail {
	
	// id
	private int id;
	// name
	private String name;
	// money
	private String description;
	// count
	private int legacyFlag;
	// purposeflag
	private int legacyCount;
	
	public Detail() {
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getLegacyFlag() {
		return legacyFlag;
	}
	
	public void setLegacyFlag(int legacyFlag) {
		this.legacyFlag = legacyFlag;
	}
	
	public int getLegacyCount() {
		return legacyCount;
	}
	
	public void setLegacyCount(int legacyCount) {
		this.legacyCount = legacyCount;
	}
}
