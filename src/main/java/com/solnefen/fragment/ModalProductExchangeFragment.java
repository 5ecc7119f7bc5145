/*
 * Shows a dialog in a character-creation screen that confirms exchanging a product for points. It
 * shows the product image, a coin or diamond icon chosen by exchange_type, and the point cost. The
 * exchange button first checks login and balance. A short balance shows an alert and leaves the
 * dialog open. Otherwise the screen calls the server with the product id, or opens login when the
 * user is signed out. After either path, and after the close button, the screen's selectProduct
 * runs with selectedProduct, immediateUpdate is cleared, and the dialog closes. The only
 * constructor takes the screen and both products.
 */
package com.solnefen.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.solnefen.activity_super.BaseCharaCreateActivity;
import com.solnefen.model.CharacterProductModel;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiRequester;
import unnamed.AppHelper;

public class ModalProductExchangeFragment extends DialogFragment {
    /**
     * Product handed back to the screen's selectProduct when the dialog closes through either
     * button.
     */
    CharacterProductModel selectedProduct;
    /**
     * Product whose image, exchange type, point cost and id the dialog shows and sends.
     */
    CharacterProductModel product;
    /**
     * Creation screen whose selection and immediateUpdate flag the buttons change.
     */
    BaseCharaCreateActivity activity;

    public ModalProductExchangeFragment(BaseCharaCreateActivity activity
            , CharacterProductModel selectedProduct
            , CharacterProductModel product){
        this.selectedProduct = selectedProduct;
        this.product = product;
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The Dialog and the fragment are both made non-cancelable, so only the two buttons can
        // close the dialog.
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.modal_product_exchange);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        // main_list_image is a name relative to the app's internal files directory. If it cannot
        // be decoded, the bitmap is null and the image view stays empty.
        Bitmap bmp = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + product.main_list_image);
        // The cost is kept as text for display and parsed back for the balance check. For example,
        // 300 becomes "300" and then 300 again.
        final String pointText = String.valueOf(product.exchange_point_num);

        ImageView img = ((ImageView)dialog.findViewById(R.id.modal_product_exchange_product_left_img));
        img.setImageBitmap(bmp);

        // Type 1 shows the coin icon and type 2 the diamond icon. Any other type keeps the
        // layout's icon, and the exchange handler then skips the balance check.
        switch (product.exchange_type){
            case 1:
                ((ImageView)dialog.findViewById(R.id.modal_product_exchange_item_img)).setImageResource(R.mipmap.chage_coin_1);
                break;
            case 2:
                ((ImageView)dialog.findViewById(R.id.modal_product_exchange_item_img)).setImageResource(R.mipmap.chage_diamond_1);
                break;
        }
        ((TextView)dialog.findViewById(R.id.modal_product_exchange_item_text)).setText(pointText);

        dialog.findViewById(R.id.modal_product_exchange_exec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ログイン済
                if (AppHelper.isLoggedIn(getActivity())) {

                    // 所持コイン判定
                    // 価格タイプで判定
                    switch (product.exchange_type) {
                        case 1:
                            // コインが足りているか
                            if (!AppHelper.hasEnoughPoints(Integer.parseInt(pointText))) {
                                // 足りなければコインエラー
                                AppHelper.showAlertDialog(getActivity(), "alert_type_number_of_coins", null);
                                return;
                            }
                            break;
                        case 2:
                            // ダイヤが足りているか
                            if (!AppHelper.hasEnoughGems(Integer.parseInt(pointText))) {
                                // 足りなければダイヤエラー
                                AppHelper.showAlertDialog(getActivity(), "alert_type_number_of_diamonds", null);
                                // As with coins, a short diamond balance returns before anything
                                // is selected or closed.
                                return;
                            }
                            break;
                    }
                    // 取得済みかどうかをサーバーに問い合わせて、実行。
                    ((BaseActivity)getActivity()).showProgressDialog(getActivity(), getString(R.string.str_acquiring_data), null);
                    Map<String, String> opt = new HashMap<String, String>();
                    opt.put("product_id", String.valueOf(product.product_id));
                    new ApiRequester((BaseActivity)getActivity()).request(getActivity(), "RegistReleaseProductData", opt, "RegistReleaseProductData");
                }
                // 未ログイン
                else {
                    // ログイン画面へ
                    Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                    startActivity(intent);
                }

                // Runs after the request is sent or login is opened. The close button does the
                // same two steps.
                activity.selectProduct(selectedProduct);
                activity.immediateUpdate = false;

                dismiss();

            }
        });

        dialog.findViewById(R.id.modal_product_exchange_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectProduct(selectedProduct);
                activity.immediateUpdate = false;

                dismiss();

            }
        });

        //背景の透過具合を変更
        if (dialog.getWindow() == null) {
            return dialog;
        }

        // A dimAmount of 0 turns off the dimming behind the dialog, so the screen under it stays
        // fully visible.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, once the dialog window exists. It makes the window fill the width
        // while its height follows the content.
        getDialog().getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        );
    }
}
