/*
 * Stand-in for com.nostra13.socialsharing (Android-Simple-Social-Sharing), a Facebook sign-in and
 * posting library that no package registry serves. Only the members the app calls are here, written
 * from the callers: sign-in always succeeds and posts are kept in memory (see FacebookFacade).
 */
package com.nostra13.socialsharing.facebook;

import com.nostra13.socialsharing.common.PostListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the listeners told about the outcome of every post.
 */
public class FacebookEvents {

	private static final List<PostListener> postListeners = new ArrayList<PostListener>();

	public static void addPostListener(PostListener listener) {
		synchronized (postListeners) {
			if (!postListeners.contains(listener)) {
				postListeners.add(listener);
			}
		}
	}

	public static void removePostListener(PostListener listener) {
		synchronized (postListeners) {
			postListeners.remove(listener);
		}
	}

	static void onPostPublished() {
		for (PostListener listener : copy()) {
			listener.onPostPublished();
		}
	}

	static void onPostPublishingFailed() {
		for (PostListener listener : copy()) {
			listener.onPostPublishingFailed();
		}
	}

	private static List<PostListener> copy() {
		synchronized (postListeners) {
			return new ArrayList<PostListener>(postListeners);
		}
	}
}
