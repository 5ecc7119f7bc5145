/*
 * Collects the data for a new account: nickname, e-mail, password, a security question chosen in a
 * spinner, and its answer. initViews wires each text field to a watcher that stores the current
 * text in a field and shows or hides that field's error. When the e-mail field loses focus, it
 * also sends an e-mail duplicate check. onClickConfirm runs validateForm over all four fields.
 * Then buildFormParams packs the stored values with execute_type 1, and goToConfirm sends another
 * duplicate check tagged "GoToAccountConfirm". A link under the form opens the terms page in
 * WebViewActivity.
 */
package com.solnefen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiRequester;
import unnamed.AppConfig;
import unnamed.AppHelper;
import unnamed.QuestionItem;
import unnamed.StringSpinnerAdapter;

public class AccountRegisterActivity extends MainActivity {
    protected EditText nicknameEdit;
    protected EditText emailEdit;
    protected EditText passwordEdit;
    protected EditText answerEdit;

    protected TextView nicknameError;
    protected TextView emailError;
    protected TextView passwordError;
    protected TextView answerError;

    protected Spinner questionSpinner;
    protected TextView kiyakuText;

    /**
     * Set only by the text watchers, so a field the user never edited stays null and
     * buildFormParams sends it as null.
     */
    protected String nickname;
    protected String email;
    protected String password;
    protected String answer;
    protected QuestionItem selectedQuestion;

    /**
     * Built from the password_keyword array in the same order as the spinner's labels, so a
     * spinner position is also an index into this list.
     */
    protected List<QuestionItem> questionItems;

    /**
     * Rebuilt on each buildFormParams call. Both the focus-loss check and the confirm path send
     * it, and other code reads it through getFormParams.
     */
    protected HashMap<String, String> formParams;

    private void initViews() {
        nicknameEdit = (EditText) findViewById(R.id.account_register_nickname_edittext);
        emailEdit = (EditText) findViewById(R.id.account_register_email_edittext);
        passwordEdit = (EditText) findViewById(R.id.account_register_password_edittext);
        answerEdit = (EditText) findViewById(R.id.account_register_answer_edittext);
        nicknameError = (TextView) findViewById(R.id.account_register_nickname_error);
        emailError = (TextView) findViewById(R.id.account_register_email_error);
        passwordError = (TextView) findViewById(R.id.account_register_password_error);
        answerError = (TextView) findViewById(R.id.account_register_answer_error);
        questionSpinner = (Spinner) findViewById(R.id.account_register_question_spinner);
        kiyakuText = (TextView) findViewById(R.id.account_register_kiyaku_text);

        // The terms label is wrapped in <u> tags and rendered with Html.fromHtml so it shows
        // underlined.
        String underlined = "<u>" + getString(R.string.str_kiyaku) + "</u>";

        // API level 24 added the flagged fromHtml overload; older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= 24) {
            kiyakuText.setText(Html.fromHtml(underlined, Html.FROM_HTML_MODE_COMPACT));
        } else {
            kiyakuText.setText(Html.fromHtml(underlined));
        }
        kiyakuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountRegisterActivity.this, WebViewActivity.class);
                // The terms page address is the API base URI from AppConfig plus a fixed path,
                // passed under the "webview_url" extra.
                intent.putExtra("webview_url", AppConfig.getApiUri() + "/user_data/kiyaku_app.php");
                startActivity(intent);
            }
        });

        questionItems = buildQuestionItems();
        // Defaults to the first question so buildFormParams has an id even if the spinner never
        // reports a selection. An empty keyword array would make get(0) throw.
        selectedQuestion = questionItems.get(0);


        StringSpinnerAdapter adapter = new StringSpinnerAdapter(
                this,
                android.R.layout.simple_spinner_item,
                new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.password_keyword)))
        );

        questionSpinner.setAdapter(adapter);
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Works because the adapter and questionItems come from the same array. For
                // example, position 2 selects the item with id "3".
                selectedQuestion = questionItems.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable ed) {}

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                nickname = cs.toString();
                // A nickname must pass AppHelper's length check from 1 to 9999, so an empty field
                // shows the error.
                if (!AppHelper.isLengthInRange(nickname, 1, 9999)) {
                    nicknameError.setText(getString(R.string.str_please_enter_a_nickname));
                    nicknameError.setVisibility(View.VISIBLE);
                    nicknameEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
                } else {
                    nicknameError.setVisibility(View.INVISIBLE);
                    nicknameEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
                }
            }
        });
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable ed) {}

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                email = cs.toString();
                if (!AppHelper.isValidEmail(email)) {
                    emailError.setText(getString(R.string.str_email_address_is_wrong));
                    emailError.setVisibility(View.VISIBLE);
                    emailEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
                } else {
                    emailError.setVisibility(View.INVISIBLE);
                    emailEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
                }
            }
        });
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus leaves the field. It rebuilds formParams from the stored
                // values and sends a DuplicateCheckMailAddress request with the
                // "AccountRegisterActiviry" tag.
                if (!hasFocus) {
                    buildFormParams();
                    new ApiRequester(AccountRegisterActivity.this).request(AccountRegisterActivity.this, "DuplicateCheckMailAddress", formParams, "AccountRegisterActiviry");
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable ed) {}

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                password = cs.toString();
                // Same 6 to 12 length check as the password field on the login screen.
                if (!AppHelper.isLengthInRange(password, 6, 12)) {
                    passwordError.setText(getString(R.string.str_password_is_error));
                    passwordError.setVisibility(View.VISIBLE);
                    passwordEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
                } else {
                    passwordError.setVisibility(View.INVISIBLE);
                    passwordEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
                }
            }
        });
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable ed) {}

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                answer = cs.toString();

                // The answer follows the same 1 to 9999 length check as the nickname.
                if (!AppHelper.isLengthInRange(answer, 1, 9999)) {
                    answerError.setText(getString(R.string.str_please_enter_keywords));
                    answerError.setVisibility(View.VISIBLE);
                    answerEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
                } else {
                    answerError.setVisibility(View.INVISIBLE);
                    answerEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
                }
            }
        });

        refreshHeader();
    }

    private List<QuestionItem> buildQuestionItems() {
        // Ids start at 1 and indexes at 0, so the array's first entry gets id "1" and index "0".
        // This matches the confirm screen, which subtracts 1 from question_type to find the label.
        List<QuestionItem> questionItems = new ArrayList<>();

        String[] keywords = getResources().getStringArray(R.array.password_keyword);
        for (int i = 0; i < keywords.length; i++) {
            QuestionItem item = new QuestionItem();
            item.setId(String.valueOf(i + 1));
            item.setLabel(keywords[i]);
            item.setIndex(String.valueOf(i));

            questionItems.add(item);
        }

        return questionItems;
    }

    public HashMap<String, String> getFormParams() {
        return formParams;
    }

    protected void buildFormParams() {
        formParams = new HashMap<>();

        // execute_type is fixed to "1" for every request built from this form.
        formParams.put("execute_type", String.valueOf(1));
        formParams.put("nick_name", nickname);
        formParams.put("email", email);
        formParams.put("password", password);
        // Sends the question's 1-based id, not its spinner position.
        formParams.put("question_type", selectedQuestion.getId());
        formParams.put("answer", answer);
    }

    /**
     * メールアドレスチェック後にアカウント確認画面へ遷移
     */
    protected void goToConfirm(HashMap<String, String> formParams) {
        // Sends this.formParams, not the argument; onClickConfirm passes that same field, so both
        // hold the same map. The "GoToAccountConfirm" tag differs from the one used by the
        // focus-loss check.
        new ApiRequester(this).request(this, "DuplicateCheckMailAddress", this.formParams, "GoToAccountConfirm");
    }

    protected boolean validateForm() {
        Toast.makeText(this, getString(R.string.str_if_you_are_not_a_member_yet), Toast.LENGTH_SHORT);

        String nickname = nicknameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String answer = answerEdit.getText().toString();

        // Each entry is overwritten by one of the branches below, so these starting values never
        // decide the result.
        boolean[] errors = new boolean[] { true, true, true, true };

        // All four checks run even after one fails, so every invalid field shows its error at
        // once.
        if (!AppHelper.isLengthInRange(nickname, 1, 9999)) {
            nicknameError.setText(getString(R.string.str_please_enter_a_nickname) );
            nicknameError.setVisibility(View.VISIBLE);
            nicknameEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
            errors[0] = true;
        } else {
            nicknameError.setVisibility(View.INVISIBLE);
            nicknameEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
            errors[0] = false;
        }

        if (!AppHelper.isValidEmail(email)) {
            emailError.setText(getString(R.string.str_email_address_is_wrong));
            emailError.setVisibility(View.VISIBLE);
            emailEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
            errors[1] = true;
        } else {
            emailError.setVisibility(View.INVISIBLE);
            emailEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
            errors[1] = false;
        }

        if (!AppHelper.isLengthInRange(password, 6, 12)) {
            passwordError.setText(getString(R.string.str_password_is_error));
            passwordError.setVisibility(View.VISIBLE);
            passwordEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
            errors[2] = true;
        } else {
            passwordError.setVisibility(View.INVISIBLE);
            passwordEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
            errors[2] = false;
        }

        if (!AppHelper.isLengthInRange(answer, 1, 9999)) {
            answerError.setText(getString(R.string.str_please_enter_keywords));
            answerError.setVisibility(View.VISIBLE);
            answerEdit.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
            errors[3] = true;
        } else {
            answerError.setVisibility(View.INVISIBLE);
            answerEdit.setBackgroundResource(R.drawable.common_edit_bg_account_input);
            errors[3] = false;
        }

        // Any failed field makes the form invalid. For example, an empty nickname with the other
        // three valid gives {true, false, false, false} and returns false.
        for (boolean error: errors) {
            if (error) {
                return false;
            }
        }
        return true;

    }

    public void onClickConfirm(View v) {
        if (validateForm()) {
            // Validation reads the EditTexts, but buildFormParams uses the fields stored by the
            // watchers; the two match once each field has been edited.
            buildFormParams();
            goToConfirm(formParams);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because initViews looks up its views.
        setContentView(R.layout.account_register_input);

        initViews();
    }
}
