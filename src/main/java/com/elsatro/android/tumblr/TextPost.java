package com.elsatro.android.tumblr;

/** A Tumblr text post: its title and body. */
public class TextPost {

	/**
	 * Package-private, read directly inside the package. The setters are the only public access.
	 */
	String title;
	String body;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
