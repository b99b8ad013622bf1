package com.example.entity;

/**
 * A message of Message/index1 (read by Gson).
 */
public class MyMessage {
	private String id;
	private String title;
	private String content;
	private String status;	// "1": read
	private String total;	// number of all messages

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	public String getTotal() {
		return total;
	}
}
