package hs.app.ixmezo.model;

/**
 * One CATEGORY row: id, sortOrder is type, name is category and color is count.
 */
public class Category {
	
	// id
	private int id;
	// type
	private int sortOrder;
	// category
	private String name;
	// count
	private int color;
	
	public Category() {
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getSortOrder() {
		return sortOrder;
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
}
