/*
 * Reuses the confirm screen for a profile update. super.onCreate fills the fields from
 * inputParams, then this class's own populateFields sets the update title. Confirming sends an
 * e-mail duplicate check only when the shown address differs from the stored one; otherwise it
 * sends a "RegistMemberInfo" request directly.
 */
package com.solnefen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import unnamed.ApiRequester;
import unnamed.AppLogger;

public class AccountUpdateConfirmActivity extends AccountConfirmActivity {
    private final String className = getClass().getSimpleName();

    TextView titleView;

    /**
     * Private, so it does not override the superclass method of the same name. The superclass
     * still runs its own populateFields during super.onCreate; this one only adds the title.
     */
    private void populateFields() {
        titleView = (TextView) findViewById(R.id.account_confirm_title);

        titleView.setText(getString(R.string.str_account_register_update));

        refreshHeader();
    }

    @Override
    public void onClickRegister(View v) {
        // 保存済みのメールアドレスと異なる場合は重複チェック
        if (!app.getPreference(2, "email").equals(emailView.getText().toString())) {
            // Reached when the stored preference differs from the address shown on screen,
            // compared as exact strings.
            AppLogger.debug(className + " メールアドレスチェック:");
            new ApiRequester(this).request(this, "DuplicateCheckMailAddress", inputParams, "AccountUpdateConfirmActiviry");
        } else {
            AppLogger.debug(className + " 更新API実行:");
            new ApiRequester(this).request(this, "RegistMemberInfo", getInputParams(), null);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateFields();
    }
}
