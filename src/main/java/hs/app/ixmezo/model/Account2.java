package hs.app.ixmezo.model;

/**
 * Four amount lines of one calendar cell: name is income, code spending, owner saving and
 * address the difference.
 */
public class Account2 {
	
	private String code;
	private String name;
	private String owner;
	private String address;
	
	public Account2() {
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getOwner() {
		return owner;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
}
