package com.fendedex.model;

/**
 * Whether the signed-in Facebook user likes the page with this id; queryLikedStatus fills it in.
 */
public class FbLikedStatus {
	private final String id;
	private boolean liked;

	public FbLikedStatus(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}
}
