package hs.app.ixmezo.model;

/**
 * A repeat option: key is the label shown and count the repeat code.
 */
public class Pair {
	
	private String key;
	private int count;
	
	public Pair() {
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
}
