package hs.app.ixmezo.model;

/**
 * One AUTO row: type is id, categoryId is repeat, memo is money, pocketId is type, date is
 * category and amount is memo.
 */
public class Transaction {
	
	// id
	private int type;
	// repeat
	private int categoryId;
	// money
	private String memo;
	// type
	private int pocketId;
	// category
	private String date;
	// memo
	private String amount;
	
	public Transaction() {
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getCategoryId() {
		return categoryId;
	}
	
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	
	public String getMemo() {
		return memo;
	}
	
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	public int getPocketId() {
		return pocketId;
	}
	
	public void setPocketId(int pocketId) {
		this.pocketId = pocketId;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
