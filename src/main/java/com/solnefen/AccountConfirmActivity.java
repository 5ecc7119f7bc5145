/*
 * Shows the account data entered on the registration form for a last check, and sends an e-mail
 * duplicate check when the user confirms. onCreate takes the "inputParams" map from the intent
 * before populateFields reads it, so these two steps must stay in this order. Other code reads the
 * map through getInputParams and getExecuteType.
 */
package com.solnefen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiRequester;

public class AccountConfirmActivity extends MainActivity {
    Map<String, String> inputParams;

    TextView nicknameView;
    TextView emailView;
    TextView passwordView;
    TextView questionView;
    TextView answerView;

    /**
     * Expects inputParams to be set already; without the intent extra the field stays null.
     */
    private void populateFields() {
        nicknameView = (TextView) findViewById(R.id.account_confirm_nickname);
        emailView = (TextView) findViewById(R.id.account_confirm_email);
        passwordView = (TextView) findViewById(R.id.account_confirm_password);
        questionView = (TextView) findViewById(R.id.account_confirm_question);
        answerView = (TextView) findViewById(R.id.account_confirm_answer);

        nicknameView.setText(inputParams.get("nick_name"));
        emailView.setText(inputParams.get("email"));
        passwordView.setText(inputParams.get("password"));
        // question_type is a 1-based id, so "1" selects index 0 of the password_keyword array. A
        // non-numeric value makes parseInt throw, and a value past the array's end makes the
        // lookup throw.
        questionView.setText(getResources().getStringArray(R.array.password_keyword)[Integer.parseInt(inputParams.get("question_type")) - 1]);
        answerView.setText(inputParams.get("answer"));

        refreshHeader();
    }

    public String getExecuteType() {
        return inputParams.get("execute_type");
    }

    public Map<String, String> getInputParams() {
        return inputParams;
    }

    public void onClickRegister(View v) {
        new ApiRequester(this).request(this, "DuplicateCheckMailAddress", inputParams, "AccountConfirmActiviry");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_register_confirm);

        if (getIntent().hasExtra("inputParams")) {
            inputParams = (HashMap<String, String>) getIntent().getSerializableExtra("inputParams");
        }

        populateFields();
    }
}
