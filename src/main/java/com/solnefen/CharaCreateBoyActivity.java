/*
 * Sets up the boy variant of the character creation screen. onCreate sets the character type to
 * "boy", then loads category data and builds the views, tinting the name text with the boy base
 * color. If either step throws, the stored update markers and last download time are set to empty
 * strings and a data error alert is shown. Whatever happened, a monthly fee description dialog
 * follows unless the monthly member flag is set.
 */
package com.solnefen;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.solnefen.activity_super.BaseCharaCreateActivity;
import com.solnefen.fragment.ModalMonthlyDiscription;

import unnamed.AppHelper;

/**
 * クラス名		：CharaCreateBoyActivity<br/>
 * 処理概要		：キャラクター生成画面男児用のViewにデータを設定。<br/>
 */
public class CharaCreateBoyActivity extends BaseCharaCreateActivity {

	/**
	 * 関数名	：loadCategoryData<br/>
	 * 引数		：無し<br/>
	 * 戻り値	：無し<br/>
	 */
	@Override
	protected void loadCategoryData() {
		super.loadCategoryData();
	}

	/**
	 * 関数名	：initViews<br/>
	 * 引数		：無し<br/>
	 * 戻り値	：無し<br/>
	 * 処理概要	：キャラクター生成画面に表示するViewの設定を行う。<br/>
	 */
	@Override
	protected void initViews() {
		super.initViews();

		TextView titleText = (TextView) findViewById(R.id.chara_create_chara_name_text);
		// Context.getColor exists only from API 23, so API 22 and below read the color through
		// ContextCompat instead.
		titleText.setTextColor(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ? ContextCompat.getColor(this, R.color.color_boy_base) : getColor(R.color.color_boy_base));

		// Called after the tint so the shared layout step runs once the screen's own views are
		// set.
		applyCommonLayout();
	}

	/**
	 * 関数名	：onCreate<br/>
	 * 引数		：Bundle savedInstanceState<br/>
	 * 戻り値	：無し<br/>
	 * 処理概要	：男の子のキャラ作りActivity生成時の処理
	 * <br/>
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 定数格納
		setCharacterType("boy");

		// データ読み込み
		try{
			// Loading and view setup share one try, so a failure in either leads to the same reset
			// and alert.
			loadCategoryData();
			initViews();
		}catch(Exception e){
			e.printStackTrace();

			// データ更新を促すためデータリセットする
			app.setPreference(2, "main_category_data_update", "");
			app.setPreference(2, "sub_category_data_update", "");
			app.setPreference(2, "product_data_update", "");
			app.setPreference(2, "frame_size_data_update", "");
			app.setPreference(2, "frame_product_data_update", "");
			app.setPreference(2, "last_dl_datetime", "");

			String[] error_message = new String[]{"データエラー","データが不足または壊れている可能性がありますので、データの再生成を行います。"};
			// The two strings are passed as the alert's title and message array for the data error
			// alert type.
			AppHelper.showAlertDialog(this, "alert_type_data_injustice",error_message);
		}

		/* 月会費ダイアログ表示 */
		if( !AppHelper.isMonthlyMemberFlag() ){
			// Shown after the try, so it appears even when loading failed and the error alert is
			// up.
			new ModalMonthlyDiscription().show(getFragmentManager(), null);
		}

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
