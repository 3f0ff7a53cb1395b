/*
 * Posts a tweet about a point of interest through twitter4j. doTwitterLogin must run first. It
 * builds the client with the app's consumer key, then either reuses the access tokens in Shared or
 * gets a request token and shows the authorization page in a WebView dialog. When that page
 * reaches the callback URL, the verifier is exchanged for an access token, which is stored in
 * Shared and persisted. Both paths end in a confirmation dialog whose Tweet button runs
 * TwitterTask to post the text in the background.
 */
package com.torrovan.groupmap.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.sipa.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class PostTwitter 
{
	private Twitter twitter;
	private Dialog webviewDialog;
	private ProgressDialog mProgress;
	private RequestToken rToken;
	private Activity activity;
	private PoiInfo poiInfo;

	/**
	 * The activity supplies strings, dialogs and the WebView, and the POI's name and socialLink
	 * form the tweet text.
	 */
	public PostTwitter(Activity act, PoiInfo poiInfo) {
		activity = act;
		this.poiInfo = poiInfo;
	}

	public void doTwitterLogin(){
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(activity.getString(R.string.twitter_consumer_key), activity.getString(R.string.twitter_consumer_secret));

		// Stored tokens are reused only when both are non-null; otherwise the browser
		// authorization flow runs.
		if (Shared.TWITTER_ACCESS_TOKEN == null || Shared.TWITTER_SECRET_TOKEN == null) {
			String callbackUrl = activity.getString(R.string.twitter_callback);
			try {
				// The request token is kept in rToken because doSetTweetOAuthAccessToken needs it
				// together with the verifier.
				rToken = twitter.getOAuthRequestToken(callbackUrl);
				FrameLayout web = new FrameLayout(activity);
				WebView webView = new WebView(activity);
				// Intercept the OAuth callback URL to pick up the verifier
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// A URL containing the callback string ends the login. With an
						// oauth_verifier parameter the token exchange runs; without one the dialog
						// just closes. Returning true keeps the WebView from loading the callback
						// URL.
						if (url.contains(activity.getString(R.string.twitter_callback))) {
							Uri uri = Uri.parse(url);
							view.getSettings().setSupportZoom(true);
							view.getSettings().setBuiltInZoomControls(true);
							String oauth_verifier = uri.getQueryParameter("oauth_verifier");
							if (oauth_verifier != null) {
								doSetTweetOAuthAccessToken(oauth_verifier);
							}
							else
								webviewDialog.dismiss();
							return true;
						}
						return false;
					}
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						// The same callback check runs whenever a page starts loading.
						if (url.contains(activity.getString(R.string.twitter_callback))) {
							Uri uri = Uri.parse(url);
							view.getSettings().setSupportZoom(true);
							view.getSettings().setBuiltInZoomControls(true);
							String oauth_verifier = uri.getQueryParameter("oauth_verifier");
							if (oauth_verifier != null) {
								doSetTweetOAuthAccessToken(oauth_verifier);
							}
							else
								webviewDialog.dismiss();
						}
						super.onPageStarted(view, url, favicon);
					}
					@Override
					public void onPageFinished(WebView view, String url) {
						// Hides the loading spinner once a page has finished loading.
						if (mProgress.isShowing()) 
							mProgress.dismiss();

					}
				});
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.loadUrl(rToken.getAuthorizationURL());
				web.addView(webView);

				AlertDialog.Builder adb = new AlertDialog.Builder(activity);
				webviewDialog = adb.setView(web).create();

				// Copies the dialog window's attributes and widens them to fill the screen; they
				// are applied after show().
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(webviewDialog.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				lp.height = WindowManager.LayoutParams.FILL_PARENT;
				if(webviewDialog != null) webviewDialog.dismiss();
				webviewDialog.show();
				webviewDialog.getWindow().setAttributes(lp);
				// The spinner stays over the WebView dialog until onPageFinished hides it, and the
				// user may also cancel it.
				mProgress = ProgressDialog.show(activity, null, activity.getString(R.string.loading));
				mProgress.setCancelable(true);				

			} catch (TwitterException e) {
				e.printStackTrace();
				Log.e("ERROR",e.getMessage());				
				new AlertDialog.Builder(activity)
				.setMessage(e.getMessage())
				.setPositiveButton(R.string.ok_upper, null)
				.show();
			}
		}
		else {
			// With saved tokens the browser step is skipped and the tweet confirmation appears at
			// once.
			AccessToken at = new AccessToken(Shared.TWITTER_ACCESS_TOKEN, Shared.TWITTER_SECRET_TOKEN);
			twitter.setOAuthAccessToken(at);
			showDialog();
		}

	}

	/**
	 * Needs the twitter and rToken fields set by doTwitterLogin. On success the tokens go into
	 * Shared and are saved through Shared.save before the tweet dialog opens. On TwitterException
	 * only the stack trace is printed and the WebView dialog stays open.
	 */
	public void doSetTweetOAuthAccessToken(String oauth_verifier){
		try {              
			AccessToken at = twitter.getOAuthAccessToken(rToken, oauth_verifier);
			twitter.setOAuthAccessToken(at);
			Shared.TWITTER_ACCESS_TOKEN = at.getToken();
			Shared.TWITTER_SECRET_TOKEN = at.getTokenSecret();
			Shared.save(activity); 
			webviewDialog.dismiss();
			showDialog();
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

	private void showDialog()
	{
		// The message shows exactly the text the Tweet button sends: the name, a space, the social
		// link, a space, then the localized "via" string.
		AlertDialog alertT = new AlertDialog.Builder(activity)
		.setTitle(R.string.tweet)
		.setMessage(poiInfo.name+" "+poiInfo.socialLink+" "+activity.getString(R.string.via))
		.setPositiveButton(activity.getString(R.string.tweet), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				TwitterTask tt = new TwitterTask(activity);
				tt.execute(poiInfo.name+" "+poiInfo.socialLink+" "+activity.getString(R.string.via));
			}
		})
		.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.dismiss();
			}
		})
		.create();
		
		alertT.show();
	}

	/**
	 * Runs updateStatus off the UI thread. The progress dialog is shown in onPreExecute and
	 * dismissed in onPostExecute, and both of those run on the UI thread.
	 */
	private class TwitterTask extends AsyncTask<String, Void, Void>
	{	
		private ProgressDialog pd;
		private Context context;

		public TwitterTask(Context context)
		{
			this.context = context;
		}

		@Override
		protected void onPreExecute()
		{
			pd =  ProgressDialog.show(context, "", "Sending tweet...", true, false); 
		}

		@Override
		protected Void doInBackground(String... params)
		{
			String msg = params[0];
			try
			{
				Log.v("TWEET",activity.getString(R.string.tweeting));
				// Reads back the access token that was set on the client during login.
				AccessToken at = twitter.getOAuthAccessToken();
				new ConfigurationBuilder()
				.setOAuthConsumerKey(activity.getString(R.string.twitter_consumer_key))
				.setOAuthConsumerSecret(activity.getString(R.string.twitter_consumer_secret))
				.setOAuthAccessToken(at.getToken())
				.setOAuthAccessTokenSecret(at.getTokenSecret())
				.build();

				Log.v("TWEET MESSAGE",msg);

				// doInBackground returns null whether or not this succeeds, so onPostExecute shows
				// "Done" in both cases.
				twitter.updateStatus(msg);
			}
			catch (TwitterException e)
			{
				e.printStackTrace();
				Log.e("ERROR",e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			pd.dismiss();
			Log.v("TWEET COMPLETE",activity.getString(R.string.tweet_complete));
			Toast.makeText(context, "Done", Toast.LENGTH_SHORT).show();
		}
	}
	

}
