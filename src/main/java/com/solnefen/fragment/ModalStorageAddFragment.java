/*
 * Shows a non-cancelable full-screen confirmation for adding storage that is paid for in gems. On
 * confirm, a logged-in user with enough gems triggers a RegistStorageFrameData request carrying
 * the add type and the gem cost. If the user has too few gems, an alert is shown instead, and a
 * logged-out user is sent to the login screen.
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
import android.widget.TextView;

import com.solnefen.AccountLoginActivity;
import com.solnefen.R;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.application.SolnefenApplication;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiRequester;
import unnamed.AppHelper;

public class ModalStorageAddFragment extends DialogFragment
{
	/**
	 * Sent as the "add_type" request parameter. It stays 0 when the no-argument constructor is
	 * used and no saved state exists.
	 */
	int addType;

	public ModalStorageAddFragment()
	{
	}

	/**
	 * The add type travels in this field; a dialog rebuilt by the framework's no-argument path
	 * takes it back from its saved state.
	 */
	public ModalStorageAddFragment(int addType)
	{
		this.addType = addType;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (savedInstanceState != null) {
			addType = savedInstanceState.getInt("addType");
		}
		Dialog dialog = new Dialog(getActivity());
		
		dialog.setCancelable(false);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
        				WindowManager.LayoutParams.FLAG_FULLSCREEN,
        				WindowManager.LayoutParams.FLAG_FULLSCREEN
        		   );
        dialog.setContentView(R.layout.modal_add_storage);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // The DialogFragment flag, not only the Dialog's own, decides whether back press or an
        // outside touch closes the modal. Both are set, so only the two buttons dismiss it.
        setCancelable(false);

        TextView use_gem_amount = (TextView) dialog.findViewById(R.id.modal_add_storage_title);
        ((BaseActivity)getActivity()).applyCustomFont(use_gem_amount);

		dialog.findViewById(R.id.modal_add_storage_exec).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if( AppHelper.isLoggedIn(getActivity()) ) {
					// The gem cost comes from a stored preference cast to int, and it is read
					// again for the request parameter below, so both reads must use the same key.
					if( AppHelper.hasEnoughGems( (int) SolnefenApplication.getInstance().getPreference(1, "add_storage_use_gem") ) ) {
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("add_type", String.valueOf(addType));
						parameters.put("comsume_gem_amount", String.valueOf( (int) SolnefenApplication.getInstance().getPreference(1, "add_storage_use_gem")));
						new ApiRequester((BaseActivity)getActivity()).request(getActivity(), "RegistStorageFrameData", parameters, null);
					}
					else {
						AppHelper.showAlertDialog(getActivity(), "alert_type_number_of_diamonds", null);
					}					
				}
				else {
					Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
					startActivity(intent);
				}
				// Dismiss runs on all three paths, so the modal also closes after the low-gem
				// alert is shown.
				dismiss();
			}
		});

		dialog.findViewById(R.id.modal_add_storage_close_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});

        return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pairs with the restore at the start of onCreateDialog under the same "addType" key.
		outState.putInt("addType", addType);
	}
	
}
