package hs.app.ixmezo.model;

/**
 * Up to three photo paths shown in one list row: title, body and tag. An unused slot is "".
 */
public class Notes {
	
	private String title = "";
	private String body = "";
	private String tag = "";
	
	public Notes() {
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
}
