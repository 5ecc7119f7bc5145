/*
 * Reuses the account registration form to edit an existing account. initViews fills the form from
 * stored preferences. Confirming validates the form, rebuilds the parameters with an execute_type
 * of 2 appended, and calls goToConfirm. goToConfirm opens the update confirmation screen at once
 * when the email is unchanged; otherwise it first sends a DuplicateCheckMailAddress request.
 * Leaving the email field also sends that check when the address differs from the stored one.
 */
package com.solnefen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnefen.application.SolnefenApplication;

import java.util.HashMap;

import unnamed.ApiRequester;
import unnamed.AppLogger;

public class AccountUpdateRegisterActivity extends AccountRegisterActivity {

	private final String tag = this.getClass().getSimpleName();

	SolnefenApplication application = SolnefenApplication.getInstance();

	TextView titleView;

	private void initExtras() {
	}

	@Override
	protected void buildFormParams() {
		super.buildFormParams();
		// Because this runs after the parent has built its parameters, put replaces any
		// execute_type already in the map.
		formParams.put("execute_type", String.valueOf(2));
	}

	@Override
	protected void goToConfirm(HashMap<String, String> params) {
		AppLogger.debug(tag + " 会員変更タップ:" + application.getPreference(2, "email") + " " + emailEdit.getText() + " " + !application.getPreference(2, "email").equals(emailEdit.getText().toString()));

		// An unchanged address needs no duplicate check, so only a changed one goes to the server.
		// The confirm screen is then reached through the request's follow-up key instead of
		// directly from here.
		if (!application.getPreference(2, "email").equals(emailEdit.getText().toString())) {
			AppLogger.debug(tag + " メールアドレスチェック:");
			ApiRequester requester = new ApiRequester(this);
			requester.request(this, "DuplicateCheckMailAddress", formParams, "GoToAccountUpdateConfirm");
		} else {
			AppLogger.debug(tag + " 更新確認画面へチェック:");
			Intent i = new Intent(this, AccountUpdateConfirmActivity.class);
			i.putExtra("inputParams", getFormParams());
			startActivity(i);
		}
	}

	/**
	 * Runs after super.onCreate, so it relies on the inherited edit fields and spinner already
	 * being usable.
	 */
	protected void initViews() {
		// 登録済みの会員情報を入力欄に設定
		titleView = (TextView) findViewById(R.id.account_register_title);
		titleView.setText(getString(R.string.str_account_register_update));

		nicknameEdit.setText((String) application.getPreference(2, "nick_name"));
		emailEdit.setText((String) application.getPreference(2, "email"));
		passwordEdit.setText((String) application.getPreference(2, "password"));
		answerEdit.setText((String) application.getPreference(2, "answer"));

		//フォーカスチェック
		emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange( View v, boolean hasFocus ) {
				//フォーカス失ったときにメールフォームパラメータ作ってメールアドレスが登録されているか検索
				if (hasFocus != true) {
					//formへの入力必要なのでここで作る
					buildFormParams();

					// The parameters are rebuilt before the check so the request carries the
					// address just typed, not an earlier value.
					AppLogger.debug("会員変更メールフォーカスチェンジ"+application.getPreference(2, "email") + " " + emailEdit.getText() + " " + !application.getPreference(2, "email").equals(emailEdit.getText().toString()));

					if (!application.getPreference(2, "email").equals(emailEdit.getText().toString())) {
						// 検索
						ApiRequester requester = new ApiRequester(AccountUpdateRegisterActivity.this);
						requester.request(AccountUpdateRegisterActivity.this, "DuplicateCheckMailAddress", formParams, "AccountUpdateRegisterActiviry");
					}
				}
			}
		});

		// The stored question type is one-based and the spinner index is zero-based: a stored 3
		// selects index 2, the third item.
		questionSpinner.setSelection(((Integer) application.getPreference(1, "question_type")) - 1);
	}

	@Override
	public void onClickConfirm(View v) {
		// Only a valid form goes on, and the parameters are rebuilt first so goToConfirm sees the
		// current input plus execute_type.
		if (super.validateForm() == true) {
			buildFormParams();
			goToConfirm(formParams);
		}
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initExtras();
		initViews();
	}
}
