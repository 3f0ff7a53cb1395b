/*
 * Stand-in for com.nostra13.socialsharing (Android-Simple-Social-Sharing), a Facebook sign-in and
 * posting library that no package registry serves. Only the members the app calls are here, written
 * from the callers: sign-in always succeeds and posts are kept in memory (see FacebookFacade).
 */
package com.nostra13.socialsharing.common;

/**
 * Told how a sign-in started by FacebookFacade.authorize ended.
 */
public interface AuthListener {

	void onAuthSucceed();

	void onAuthFail(String error);
}
