/*
 * Lets a member sign in with e-mail and password. initViews fills both fields from stored
 * preferences, then attaches watchers that check the text on each edit and toggle a separate error
 * TextView and the field background. onClickLogin hides the keyboard and checks both fields again.
 * When both pass, login sends a "Login" request through ApiRequester. A second button opens the
 * registration screen.
 */
package com.solnefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnefen.application.SolnefenApplication;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiRequester;
import unnamed.AppHelper;

public class AccountLoginActivity extends MainActivity {
    private final String className = getClass().getSimpleName();

    TextInputLayout emailWrap;
    TextInputLayout passwordWrap;
    TextView emailError;
    TextView passwordError;
    EditText emailEdit;
    EditText passwordEdit;

    private void initViews() {
        emailWrap = (TextInputLayout) findViewById(R.id.account_login_email_wrap);
        passwordWrap = (TextInputLayout) findViewById(R.id.account_login_password_wrap);
        emailError = (TextView) findViewById(R.id.account_login_email_error);
        passwordError = (TextView) findViewById(R.id.account_login_password_error);

        emailEdit = (EditText) findViewById(R.id.account_login_email_edittext);
        // The preference is read before the watcher below is attached, so the prefilled value is
        // not checked until the user edits it or taps login.
        emailEdit.setText((String) SolnefenApplication.getInstance().getPreference(2, "email"));
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable ed) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // setError is followed by setErrorEnabled(false), which turns off the
                // TextInputLayout's own error line. The message then shows only in emailError
                // below the field.
                if (!AppHelper.isValidEmail(cs.toString())) {
                    emailWrap.setError(getString(R.string.str_mail_format_is_wrong));
                    emailError.setText(getString(R.string.str_mail_format_is_wrong));
                    emailError.setVisibility(View.VISIBLE);
                    emailWrap.setErrorEnabled(false);
                    emailEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
                } else {
                    emailWrap.setErrorEnabled(false);
                    emailError.setVisibility(View.INVISIBLE);
                    emailEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
                }
            }
        });
        passwordEdit = (EditText) findViewById(R.id.account_login_password_edittext);
        passwordEdit.setText((String) SolnefenApplication.getInstance().getPreference(2, "password"));
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable ed) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Same pattern as the e-mail watcher, with the password's length checked against 6
                // and 12 by AppHelper.
                if (!AppHelper.isLengthInRange(cs.toString(), 6, 12)) {
                    passwordWrap.setError(getString(R.string.str_password_is_error));
                    passwordError.setText(getString(R.string.str_password_is_error));
                    passwordError.setVisibility(View.VISIBLE);
                    passwordWrap.setErrorEnabled(false);
                    passwordEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
                } else {
                    passwordWrap.setErrorEnabled(false);
                    passwordError.setVisibility(View.INVISIBLE);
                    passwordEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
                }
            }
        });

        refreshHeader();
    }

    private void login(String email, String password) {
        // Only these two keys are sent. The request runs through ApiRequester with this activity
        // as its context.
        Map<String, String> formParams = new HashMap<>();
        formParams.put("email", email);
        formParams.put("password", password);

        // The back stack key comes from the screen that opened the login, so the result returns
        // there.
        new ApiRequester(this).request(
                this,
                "Login",
                formParams,
                AppHelper.getBackStackKey(SolnefenApplication.getInstance().getLoginReturnScreen())
        );
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
        }
    }

    public void onClickLogin(View v) {
        Toast.makeText(this, "ログイン", Toast.LENGTH_SHORT).show();

        // キーボード格納
        hideKeyboard();

        // Reads the text at tap time through the layouts' EditTexts, not through state kept by the
        // watchers.
        String email = emailWrap.getEditText().getText().toString();
        String password = passwordWrap.getEditText().getText().toString();

        // バリデーション
        if (!AppHelper.isValidEmail(email)) {
            // The e-mail is checked first. When it fails, the password is not checked and its
            // error display is left as it was.
            emailWrap.setError(getString(R.string.str_mail_format_is_wrong));
            emailError.setText(getString(R.string.str_mail_format_is_wrong));
            emailError.setVisibility(View.VISIBLE);
            emailEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
            emailWrap.setErrorEnabled(false);
        } else {
            // Reached only with a valid e-mail. A password outside the 6 to 12 length check shows
            // its error and stops here.
            if (!AppHelper.isLengthInRange(password, 6, 12)) {
                passwordWrap.setError(getString(R.string.str_password_is_error));
                passwordError.setText(getString(R.string.str_password_is_error));
                passwordError.setVisibility(View.VISIBLE);
                passwordEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
                passwordWrap.setErrorEnabled(false);
            } else {
                // Both fields passed, so every error mark is cleared before the request is sent.
                emailWrap.setErrorEnabled(false);
                passwordWrap.setErrorEnabled(false);
                emailEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
                passwordEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
                emailError.setVisibility(View.INVISIBLE);
                passwordError.setVisibility(View.INVISIBLE);

                login(email, password);
            }
        }
    }

    public void onClickRegister(View v) {
        Toast.makeText(this, "まだ会員でない方はこちら", Toast.LENGTH_SHORT).show();
        // Opens the registration form; this screen is not finished, so it stays below the new one.
        Intent intent = new Intent(this, AccountRegisterActivity.class);
        startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls look up views in
        // that layout.
        setContentView(R.layout.account_login);
        initViews();
    }
}
