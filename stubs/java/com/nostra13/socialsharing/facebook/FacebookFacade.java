/*
 * Stand-in for com.nostra13.socialsharing (Android-Simple-Social-Sharing), a Facebook sign-in and
 * posting library that no package registry serves. Only the members the app calls are here, written
 * from the callers. Nothing reaches Facebook: authorize always succeeds (the signed-in state lasts for
 * the process), and publishMessage keeps the post in memory and tells the FacebookEvents
 * PostListeners that it was published (or that it failed when nobody has signed in).
 */
package com.nostra13.socialsharing.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.socialsharing.common.AuthListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs in to Facebook with an application id and posts to the signed-in user's feed.
 */
public class FacebookFacade {

	/** Application ids that have signed in during this process. */
	private static final List<String> authorizedAppIds = new ArrayList<String>();
	/** Every post published during this process, oldest first. */
	private static final List<Bundle> posts = new ArrayList<Bundle>();

	private String appId;

	/** The activity is not needed: there is no sign-in dialog to show. */
	public FacebookFacade(Activity context, String appId) {
		this.appId = appId;
	}

	public boolean isAuthorized() {
		synchronized (authorizedAppIds) {
			return authorizedAppIds.contains(appId);
		}
	}

	public void authorize(AuthListener listener) {
		synchronized (authorizedAppIds) {
			if (!authorizedAppIds.contains(appId)) {
				authorizedAppIds.add(appId);
			}
		}
		listener.onAuthSucceed();
	}

	public void publishMessage(String message, String link, String linkName, String linkDescription,
			String pictureUrl) {
		if (!isAuthorized()) {
			FacebookEvents.onPostPublishingFailed();
			return;
		}
		Bundle post = new Bundle();
		post.putString("message", message);
		post.putString("link", link);
		post.putString("name", linkName);
		post.putString("description", linkDescription);
		post.putString("picture", pictureUrl);
		synchronized (posts) {
			posts.add(post);
		}
		FacebookEvents.onPostPublished();
	}
}
