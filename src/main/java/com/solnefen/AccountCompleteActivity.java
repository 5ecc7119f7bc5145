/*
 * Shows the last screen after an account is registered or updated, choosing its texts from the
 * "execute_type" intent extra. onCreate calls ActivityStack.finishTop(3) before the superclass
 * setup, then loads the layout and applies the type. The buttons open the login screen or the main
 * screen. The back key goes to the main screen through AppHelper.
 */
package com.solnefen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.ActivityStack;
import unnamed.AppHelper;

public class AccountCompleteActivity extends MainActivity {
    int executeType;

    /**
     * Only type 2 changes the screen: it switches the title and detail to the update texts and
     * hides the button group. Any other value, including the default 0, keeps the layout's
     * registration texts. The header is refreshed in both cases.
     */
    private void applyExecuteType(int executeType) {
        if (executeType == 2) {
            ((TextView) findViewById(R.id.account_complete_title)).setText(getString(R.string.str_account_register_update));
            ((TextView) findViewById(R.id.account_complete_detail)).setText(getString(R.string.str_account_update_complete));
            ((ViewGroup) findViewById(R.id.account_complete_btn_wrap)).setVisibility(View.GONE);
        }

        refreshHeader();
    }

    public void onClickLogin(View v) {
        Toast.makeText(this, "ログイン", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, AccountLoginActivity.class);
        startActivity(intent);
    }

    public void onClickTop(View v) {
        Toast.makeText(this, "TOP", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.finishTop(3);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_register_complete);

        executeType = getIntent().getIntExtra("execute_type", 0);

        applyExecuteType(getIntent().getIntExtra("execute_type", 0));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning without calling super keeps the superclass's default back handling from
        // running; other keys still fall through to it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppHelper.navigateToScreen(this, "MainActivity");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
