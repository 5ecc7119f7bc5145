/*
 * Shows a non-cancelable full-screen offer to exchange gems for points for one point product, with
 * its image, point amount and gem cost. On confirm, a logged-in user with enough gems triggers a
 * RegistExchangePointData request with the product ID, point amount and gem cost, and the dialog
 * then closes. A logged-out user is sent to the login screen, and the dialog closes too. Across
 * re-creation only the product ID and the image resource ID are saved, and the product is loaded
 * again from PointProductModelDAO.
 */
package com.solnefen.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.AccountLoginActivity;
import com.solnefen.R;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.model.PointProductModel;
import com.solnefen.model.dao.PointProductModelDAO;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiRequester;
import unnamed.AppHelper;

public class PointExchangeModalFragment extends DialogFragment
{
	/**
	 * Must be set before onCreateDialog reads it, either by the two-argument constructor or from
	 * saved state. Its fields fill the texts and the request.
	 */
	PointProductModel product;
	int imageResId;
	
	public PointExchangeModalFragment()
	{
	}

	public PointExchangeModalFragment(PointProductModel product, int imageResId)
	{
		this.product = product;
		this.imageResId = imageResId;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (savedInstanceState != null) {
			// The ID is saved as an int, but the DAO lookup takes a String, hence String.valueOf.
			product = new PointProductModelDAO().findByProductID(String.valueOf(savedInstanceState.getInt("product_id")));
			imageResId = savedInstanceState.getInt("imageResId");
		}
		Dialog dialog = new Dialog(getActivity());
		
		dialog.setCancelable(false);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
        				WindowManager.LayoutParams.FLAG_FULLSCREEN,
        				WindowManager.LayoutParams.FLAG_FULLSCREEN
        		   );
        dialog.setContentView(R.layout.modal_point_exchange);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Set on the fragment as well as on the dialog, so back press and outside touch cannot
        // close the modal.
        setCancelable(false);
        
        // Kept as final strings so the click listener can use them. The point amount fills both
        // the number view and the coin text.
        final String exchangePoint = String.valueOf(product.exchange_point);
        final String gemCost = String.valueOf(product.comsume_gem);
        Bitmap  image = BitmapFactory.decodeResource(getActivity().getResources(), imageResId);
        ((ImageView) dialog.findViewById(R.id.modal_coin_exchange_img)).setImageBitmap(image);
        ((TextView) dialog.findViewById(R.id.modal_coin_exchange_num)).setText(exchangePoint);
        ((TextView) dialog.findViewById(R.id.modal_coin_exchange_coin_text)).setText(exchangePoint);
        ((TextView) dialog.findViewById(R.id.modal_coin_exchange_diamonds_text)).setText(gemCost);

        TextView use_gem_amount = (TextView) dialog.findViewById(R.id.modal_coin_exchange_title);
        ((BaseActivity)getActivity()).applyCustomFont(use_gem_amount);
        
		dialog.findViewById(R.id.modal_coin_exchange_exec).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if( AppHelper.isLoggedIn(getActivity()) ) {
					// gemCost is the product's int gem value turned into text above, so parsing it
					// back gives the same number.
					if( AppHelper.hasEnoughGems(Integer.parseInt(gemCost)) ) {
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("item_id", String.valueOf(product.product_id));
						parameters.put("purchase_amount", exchangePoint);
						parameters.put("comsume_gem_amount", gemCost );
						new ApiRequester((BaseActivity)getActivity()).request(getActivity(), "RegistExchangePointData", parameters, null);
					}
					else {
						// the dialog stays open when there are not enough gems
						AppHelper.showAlertDialog(getActivity(), "alert_type_number_of_diamonds", null);
						return;
					}
				}
				else {
					Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
					startActivity(intent);
				}
				// Reached after the request is sent or the login screen is started. The low-gem
				// branch returns before this point.
				dismiss();
			}
		});

		dialog.findViewById(R.id.modal_mycharacter_close_btn).setOnClickListener(new View.OnClickListener()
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
		// Only the ID is saved, not the product object. onCreateDialog loads the product again
		// from the DAO using this key.
		outState.putInt("product_id", product.product_id);
		outState.putInt("imageResId", imageResId);
	}
	
}
