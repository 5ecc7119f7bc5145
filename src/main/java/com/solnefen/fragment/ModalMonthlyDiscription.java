/*
 * Shows the monthly subscription details with purchase, banner, terms and privacy actions. The
 * host comes from getActivity, so it can open over any BaseActivity. The purchase text is live
 * only for non-members and is hidden for members, while the banner starts a purchase for anyone.
 * Both purchase paths send logged-out users to the login screen. Otherwise they call flagEndAsync
 * on the app's billing helper when one exists, then hand off to MainActivity.startPurchase.
 */
package com.solnefen.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.AccountLoginActivity;
import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.WebViewActivity;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.application.SolnefenApplication;

import unnamed.AppConfig;
import unnamed.AppHelper;

/**
 * 월정액가입 정보 모달
 */
public class ModalMonthlyDiscription extends DialogFragment {


    private BaseActivity activity;
    private SolnefenApplication app = SolnefenApplication.getInstance();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 헤더 배너에서는 MainActivity 이외의 화면에서도 열린다
        activity = (BaseActivity) getActivity();

        Dialog dialog = new Dialog(getActivity());
        // With the fragment's flag below also off, the back key and outside touches leave the
        // dialog open, so only the close area dismisses it.
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.modal_monthly_discription);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);


        dialog.findViewById(R.id.modal_monthly_discription_close_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView purchaseWrap = (TextView) dialog.findViewById(R.id.modal_monthly_discription_purchase_wrap);

        //월정액 결재인지 아닌지
        boolean isMonthlyMember = AppHelper.isMonthlyMemberFlag();

        //결제가 되지 않았을때만(보여준다)
        if (!isMonthlyMember) {
            //구매하기 버튼클릭시 결제 시작
            purchaseWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppHelper.isLoggedIn(getActivity())) {
                        try {
                            // A null billing helper is skipped, and otherwise flagEndAsync is
                            // called on it before the purchase begins.
                            if (app.iabHelper != null) {
                                app.iabHelper.flagEndAsync();
                            }

                            //구글 플레이 실행
                            MainActivity.startPurchase(activity, "com.solnefen.monthly_premium");
                        } catch (Exception e){
                            // An exception from starting the purchase is only printed, and the
                            // dialog still closes below.
                            e.printStackTrace();
                        }
                        dismiss();

                    } else {
                        //로그인이 되어있지 않으면, 로그인 화면으로 이동
                        Intent intent = new Intent(activity, AccountLoginActivity.class);
                        // No dismiss happens on this path, so the dialog is still there when the
                        // user comes back from the login screen.
                        startActivity(intent);
                    }
                }
            });
        } else {
            // Members never get a click listener, because the purchase text is removed from the
            // layout.
            purchaseWrap.setVisibility(View.GONE);
        }


        ((ImageView) dialog.findViewById(R.id.modal_monthly_discription_bunner)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    //로그인이 되어 있지 않으면 로그인 화면으로 이동
                    if (AppHelper.isLoggedIn(getActivity())) {
                        if (app.iabHelper != null) {
                            app.iabHelper.flagEndAsync();
                        }
                        //구글 플레이 실행
                        MainActivity.startPurchase(activity, MainActivity.subscriptionItems.get(0).getSku());
                        dismiss();

                    } else {
                        //로그인이 되어있지 않으면, 로그인 화면으로 이동
                        Intent intent = new Intent(activity, AccountLoginActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((ImageView) dialog.findViewById(R.id.modal_monthly_discription_terms)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //이용약관
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The terms and privacy pages both load in the in-app web view, from paths under
                // the API base URI.
                intent.putExtra("webview_url", AppConfig.getApiUri() + "/user_data/kiyaku_app.php");
                getActivity().startActivity(intent);
            }
        });
        ((ImageView) dialog.findViewById(R.id.modal_monthly_discription_privacy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //개인정보보호방침
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("webview_url", AppConfig.getApiUri() + "/user_data/privacy_app.php");
                getActivity().startActivity(intent);
            }
        });

        return dialog;
    }


}
