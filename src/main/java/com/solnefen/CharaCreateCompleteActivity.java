package com.solnefen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.dao.MyCharacterModelDAO;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;

import unnamed.AppConfig;
import unnamed.AuthSession;
import unnamed.CallbackResult;
import unnamed.LoginCallback;
import unnamed.TwitterAuthError;
import unnamed.TwitterKitCore;
import unnamed.TwitterSessionStore;
import unnamed.TwitterUserSession;

public class CharaCreateCompleteActivity extends MainActivity {
	private final String logTag = this.getClass().getSimpleName();
	/**
	 * Stays 0 when the intent has no charaCreateCompleteModel extra, and the lookup is then done
	 * with ID 0.
	 */
	int charaId;
	TwitterLoginButton		twitterLoginButton;
	MyCharacterModel 		myCharacter;
	ViewGroup               tweetContainer;

	private void setupShareButtons() throws Exception {
		twitterLoginButton = (TwitterLoginButton) findViewById(R.id.modal_mycharacter_contribution_tw_login);
		tweetContainer = (ViewGroup) findViewById(R.id.modal_mycharacter_contribution_tw_tweet);

		// Only the last path segment of each file is sent. For example, a thumbnail stored at
		// "a/b/t1.png" becomes character_sub_img=t1.png.
		String shareText = "#きゃらふと #solnefen #着せ替え\n\n" + myCharacter.my_character_name + "\n" + AppConfig.getApiUri() + "/user_data/character.php?character_sub_img=" + new File(myCharacter.thumnail_file).getName() + "&character_img=" + new File(myCharacter.image_url).getName();
		// Null when no user is logged in; this decides whether the login button or the tweet area
		// is shown.
		final TwitterUserSession token = (TwitterUserSession) TwitterKitCore.getInstance().getSessionManager().getActiveSession();

		//twitter
		if (token == null) {
			tweetContainer.setVisibility(View.GONE);
			twitterLoginButton.setVisibility(View.VISIBLE);

			twitterLoginButton.setCallback(new LoginCallback<TwitterUserSession>() {

				@Override
				public void success(CallbackResult<TwitterUserSession> result) {
					TwitterSessionStore twitterSession = TwitterKitCore.getInstance().getSessionManager();
					twitterSession.setActiveSession((AuthSession<TwitterAuthToken>) result.data);

					TwitterUserSession token = (TwitterUserSession) TwitterKitCore.getInstance().getSessionManager().getActiveSession();

					// Restarting with the same intent keeps the character ID extra, so the new
					// instance reloads the same character and now finds a session.
					final Intent intent = getIntent();
					overridePendingTransition(0, 0);
					// The no-animation flag and the two zero transitions make the finish and
					// restart look like an in-place refresh.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					finish();

					overridePendingTransition(0, 0);
					startActivity(intent);
				}

				//コールバックメソッド
				@Override
				public void failure(TwitterAuthError exception) {
					//ログインに失敗した場合のメッセージ
					//とりあえずトーストでだす
					Toast.makeText(getApplicationContext(), "Twitterのログインが確認できません", Toast.LENGTH_SHORT).show();
					// A failed login closes the share screen rather than leaving the login button
					// up.
					finish();
				}
			});
		}else{
			tweetContainer.setVisibility(View.VISIBLE);
			twitterLoginButton.setVisibility(View.GONE);

			tweetContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The screen is finished before the composer starts, so backing out of the
					// composer does not return here.
					finish();

					// The session captured when the screen was set up is handed to the composer
					// together with the share text.
					Intent intent = new ComposerActivity.Builder(getApplicationContext()).session(token).text(shareText).createIntent();
					startActivity(intent);
				}
			});
		}

		//line
		ViewGroup lineContainer = (ViewGroup) findViewById(R.id.modal_mycharacter_contribution_li);
		lineContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lineShare = "line://msg/text/" + myCharacter.my_character_name + AppConfig.getApiUri() + "/user_data/character.php?character_img=" + new File( myCharacter.image_url ).getName();

				Intent intent;
				try {
					intent = Intent.parseUri(lineShare, Intent.URI_INTENT_SCHEME);
					startActivity(intent);
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass the activity result to the login button.
		twitterLoginButton.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mycharacter_contribution);

		try {
			if (getIntent().hasExtra("charaCreateCompleteModel")) {
				charaId = getIntent().getIntExtra("charaCreateCompleteModel", 0);
			}
			myCharacter = new MyCharacterModelDAO().findByMyCharacterID(charaId);
			setupShareButtons();

		} catch (Exception e) {
			// Covers a failed lookup as well as errors while binding the share views.
			Toast.makeText(getApplicationContext(), "SNS画面が表示できません。お問い合わせしてください。", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
