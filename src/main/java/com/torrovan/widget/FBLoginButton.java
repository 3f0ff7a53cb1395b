package com.torrovan.widget;

import android.content.Context;

import com.facebook.Session;
import com.facebook.widget.LoginButton;

/**
 * Facebook login button that the share flow clicks from code. With click-for-shared on, a click
 * on an open session logs out at once, without LoginButton's confirmation dialog; the session
 * callback then sees the session closed and clicks again, which logs in afresh with the publish
 * permissions. With no open session a click logs in, as LoginButton does.
 */
public class FBLoginButton extends LoginButton {
	private boolean clickForShared = false;

	public FBLoginButton(Context context) {
		super(context);
	}

	public void setClickForShared(boolean clickForShared) {
		this.clickForShared = clickForShared;
	}

	@Override
	public boolean performClick() {
		Session session = Session.getActiveSession();
		// Only with the flag on and an open session; otherwise LoginButton's own click runs,
		// including its logout dialog.
		if (clickForShared && session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
			// Reports the click handled, so no other click handling runs.
			return true;
		}
		return super.performClick();
	}
}
