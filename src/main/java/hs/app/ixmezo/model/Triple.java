package hs.app.ixmezo.model;

/**
 * One PANDA row: legacyFlag is id, legacyCount is type, first is uripath, second is message and
 * third is money.
 */
public class Triple {
	
	// id
	private int legacyFlag;
	// type
	private int legacyCount;
	// uripath
	private String first;
	// message
	private String second;
	// money
	private String third;
	
	public Triple() {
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
	
	public String getFirst() {
		return first;
	}
	
	public void setFirst(String first) {
		this.first = first;
	}
	
	public String getSecond() {
		return second;
	}
	
	public void setSecond(String second) {
		this.second = second;
	}
	
	public String getThird() {
		return third;
	}
	
	public void setThird(String third) {
		this.third = third;
	}
}
