/*
 * Sets up the girl variant of the character creation screen. onCreate logs its start and end and
 * sets the character type to "girl". It then loads category data and builds the views, tinting the
 * name text with the girl base color. If either step throws, the stored update markers and last
 * download time are set to empty strings and the data error alert is shown with a null message
 * array.
 */
package com.solnefen;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.solnefen.activity_super.BaseCharaCreateActivity;

import unnamed.AppHelper;
import unnamed.AppLogger;

/**
 * クラス名		：CharaCreateGirlActivity<br/>
 * 処理概要		：キャラクター生成画面女児用のViewにデータを設定。<br/>
 */
public class CharaCreateGirlActivity extends BaseCharaCreateActivity {
	private final String logTag = this.getClass().getSimpleName();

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
		// Context.getColor needs API 23, so API 22 and below use ContextCompat for the same color
		// resource.
		titleText.setTextColor(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ? ContextCompat.getColor(this, R.color.color_girl_base) : getColor(R.color.color_girl_base));

		applyCommonLayout();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * 関数名	：onCreate<br/>
	 * 引数		：Bundle savedInstanceState<br/>
	 * 戻り値	：無し<br/>
	 * 処理概要	：女児用のキャラ作りActivity生成時の処理<br/>
	 * 			画面初期設定とビュー描画処理を行う。
	 * <br/>
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.info(logTag + ":onCreate->START");

		// 定数格納
		setCharacterType("girl");

		// データ読み込み
		try{
			// One try covers both steps, so an error in either one clears the stored markers.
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

			// A null message array is passed, so the dialog gets no custom title or text from this
			// call.
			AppHelper.showAlertDialog(this, "alert_type_data_injustice", null);
		}

		AppLogger.info(logTag + ":onCreate->END");
	}
}
