/*
 * Builds the full-screen settings dialog: a version label plus buttons that each open another
 * screen and then close the dialog. The account and purchase-history buttons check the login state
 * on each click and send a logged-out user to the login screen instead. The help and policy
 * buttons all open the same web view screen, differing only in the page path appended to the API
 * base URI. The login state read while the dialog is built decides whether the login or the logout
 * button is shown and wired, and that choice holds until the dialog is created again.
 */
package com.solnefen.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solnefen.AccountLoginActivity;
import com.solnefen.AccountUpdateRegisterActivity;
import com.solnefen.PurchaseHistoryActivity;
import com.solnefen.R;
import com.solnefen.WebViewActivity;
import com.solnefen.activity_super.BaseActivity;

import unnamed.ApiRequester;
import unnamed.AppConfig;
import unnamed.AppHelper;

public class ModalSettingFragment extends DialogFragment
{
	/**
	 * These three views are looked up from the dialog layout in onCreateDialog and stay null until
	 * then.
	 */
	Button logout_button;
	Button login_button;
	TextView app_version_text;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity());

        // Android accepts requestFeature only before content is added, so the no-title request has
        // to come ahead of setContentView or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
        				WindowManager.LayoutParams.FLAG_FULLSCREEN,
        				WindowManager.LayoutParams.FLAG_FULLSCREEN
        		   );
        dialog.setContentView(R.layout.modal_setting);
        // A fully transparent background (alpha 0) lets the layout's own shapes show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		logout_button = (Button) dialog.findViewById(R.id.modal_setting_logout_btn);
		login_button = (Button) dialog.findViewById(R.id.modal_setting_login_btn);
		app_version_text = (TextView) dialog.findViewById(R.id.modal_setting_app_version);
		String version_text = "";
		// Both sides are fixed literals, so this test is false and the else branch builds the
		// label; version name 1.2 with code 5 gives "ver 1.2(5)" with no STG suffix.
		if( "product".equals("staging") ) {
			version_text = "ver "
			               +AppHelper.getAppVersionName(getActivity())
			               +"("
			               +AppHelper.getAppVersionCode(getActivity())
			               +")"
			               +"STG";
		}
		else {
			version_text = "ver "
			               +AppHelper.getAppVersionName(getActivity())
			               +"("
			               +AppHelper.getAppVersionCode(getActivity())
			               +")";
		}
		app_version_text.setText(version_text);

		dialog.findViewById(R.id.modal_setting_account_update_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent;
				// Checked at click time, so a logged-out user is sent to the login screen rather
				// than the account update screen.
				if( AppHelper.isLoggedIn(getActivity()) ) {
					intent = new Intent(getActivity(), AccountUpdateRegisterActivity.class);
				}
				else{
					intent = new Intent(getActivity(), AccountLoginActivity.class);
				}
				getActivity().startActivity(intent);
				dismiss();
			}
		});

		dialog.findViewById(R.id.modal_setting_purchase_history_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent;
				if( AppHelper.isLoggedIn(getActivity()) ) {
					intent = new Intent(getActivity(), PurchaseHistoryActivity.class);
				}
				else{
					intent = new Intent(getActivity(), AccountLoginActivity.class);
				}
				getActivity().startActivity(intent);
				dismiss();
			}
		});
		
		dialog.findViewById(R.id.modal_setting_webview_kiyaku_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				// WebViewActivity reads the page address from the "webview_url" extra, built as
				// the API base URI plus a page path; the next four buttons follow the same pattern
				// with other paths.
				intent.putExtra("webview_url", AppConfig.getApiUri() + "/user_data/kiyaku_app.php");
				getActivity().startActivity(intent);

				dismiss();
			}
		});
		dialog.findViewById(R.id.modal_setting_operating_company_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("webview_url", AppConfig.getApiUri() + "/user_data/company_app.php");
				getActivity().startActivity(intent);

				dismiss();
			}
		});
		dialog.findViewById(R.id.modal_setting_webview_privacy_policy_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("webview_url", AppConfig.getApiUri() + "/user_data/privacy_app.php");
				getActivity().startActivity(intent);

				dismiss();
			}
		});
		dialog.findViewById(R.id.modal_setting_operation_q_and_a_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("webview_url", AppConfig.getApiUri() + "/user_data/question_app.php");
				getActivity().startActivity(intent);

				dismiss();
				
			}
		});
		dialog.findViewById(R.id.modal_setting_webview_character_usage_guideline_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("webview_url", AppConfig.getApiUri() + "/user_data/guideline_app.php");
				getActivity().startActivity(intent);

				dismiss();
			}
		});
		dialog.findViewById(R.id.modal_setting_password_forgot_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				// Unlike the other pages, this path is a directory ending in a slash rather than a
				// .php file.
				intent.putExtra("webview_url", AppConfig.getApiUri() + "/forgot/");
				getActivity().startActivity(intent);

				dismiss();
			}
		});
		
		// Login state is read once here, and only the button made visible gets a click listener.
		if( AppHelper.isLoggedIn(getActivity()) ){
			logout_button.setVisibility(View.VISIBLE);
			login_button.setVisibility(View.GONE);
			// findViewById on a view matches the view itself when the ID is its own, so this
			// listener lands on logout_button.
			logout_button.findViewById(R.id.modal_setting_logout_btn).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The cast requires the host activity to be a BaseActivity. The Logout request
					// carries no parameters, and the dialog closes as soon as request returns.
					new ApiRequester((BaseActivity)getActivity()).request(getActivity(), "Logout", null, null);
					dismiss();
				}
			});
		}
		else{
			login_button.setVisibility(View.VISIBLE);
			logout_button.setVisibility(View.GONE);
			dialog.findViewById(R.id.modal_setting_login_btn).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
					getActivity().startActivity(intent);
					dismiss();
				}
			});
		}

		dialog.findViewById(R.id.modal_mycharacter_close_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});

        return dialog;
	}
	
}
