/*
 * Lets the user place up to two saved characters over a frame product image. onCreate reads
 * my_character_id and the layer numbers, then loadModelData reads every saved character, every
 * frame size and the products of the first size. setupLayout builds layer image views for both
 * slots, the frame size spinner and one grid that shows either products or the character list.
 * showProductImage sets the background and showCharaImage loads a character into the selected
 * slot. The move, rotate and scale buttons change currentWrap, which always matches selectedSlot.
 */
package com.solnefen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.solnefen.activity_super.BaseCharaCreateAndLayoutActivity;
import com.solnefen.fragment.ModalMyCharacterSelectFragment;
import com.solnefen.model.FrameProductModel;
import com.solnefen.model.FrameSizeModel;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.dao.FrameProductModelDAO;
import com.solnefen.model.dao.FrameSizeModelDAO;
import com.solnefen.model.dao.MyCharacterModelDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FrameProductAdapter;
import unnamed.FrameSizeAdapter;
import unnamed.CharaItemAdapter;
import unnamed.CharaListItem;
import unnamed.AppHelper;
import unnamed.DisplayUtils;

public class CharaLayoutActivity extends BaseCharaCreateAndLayoutActivity {
	public final String logTag				= this.getClass().getSimpleName();
	/**
	 * Zero when no my_character_id extra is given; only values above zero preload slot 1.
	 */
	private int myCharacterId;					/* マイキャラクターID */
	private int frameSizeId;						/* フレームサイズＩＤ(フレームサイズを選択したとき) */
	private int productId;						/* 商品ＩＤ(商品画像をタップしたとき) */
	/**
	 * Only 1 and 2 are used; showCharaImage ignores any other value.
	 */
	private int selectedSlot;						/* 選択スロット */
	private List<MyCharacterModel>		myCharacters;	/* キャラクター選択用のレコード */
	List<FrameSizeModel>					frameSizes;	/* フレームサイズ選択用のレコード(初回のみ読み込み) */
	List<FrameProductModel>				products;		/* 商品選択用のレコード(フレームサイズ選択時に都度読み込み) */
	List<CharaListItem>					charaItems;	/* キャラクター一覧用のレコード */
	private List<Integer>					charaIds;		/* レイヤー番号の一覧(初回のみ読み込み) */
	GridView								productGrid;		/* 商品一覧とキャラクター一覧を表示するグリッドビュー */
	private ImageView						layerBackground;/* 背景画像を表示するImageView */
	private Map<String,ImageView>			chara1Images;	/* キャラ１のImageViewを保持するハッシュマップ */
	private Map<String,ImageView>			chara2Images;	/* キャラ２のImageViewを保持するハッシュマップ */
	private FrameLayout					chara1Wrap;	/* キャラ１のレイアウトの領域を保持するFrameLayout */
	private FrameLayout					chara2Wrap;	/* キャラ２のレイアウトの領域を保持するFrameLayout */
	/**
	 * Always assigned together with selectedSlot, so the transform buttons act on the slot that
	 * was selected last.
	 */
	private FrameLayout					currentWrap;	/* 選択されたキャラ１or２の領域を保持するFrameLayout */
	FrameSizeAdapter						frameSizeAdapter;	/* フレームサイズのアダプター */
	FrameProductAdapter					productAdapter;	/* 商品一覧用のアダプター */
	CharaItemAdapter						charaSelectAdapter;/* キャラクターのアダプター */
	ModalMyCharacterSelectFragment		charaSelectFragment;/* キャラクター選択モーダル */
/*******************************************************************************
 *
 *	関数名	: loadModelData
 *	概要	: モデルデータを読み込む
 *
 *******************************************************************************/
	private void loadModelData() {
		// Both lists must be non-empty: get(0) on an empty list throws IndexOutOfBoundsException,
		// and onCreate does not catch it.
		Log.v(logTag, "=setModelData===START===================================================");
		/* キャラクターを読込 */
		myCharacters = new MyCharacterModelDAO().getSelectAll();
		/* キャラクター一覧用のレコードを作成(サムネイルと名前) */
		charaItems = new ArrayList<>();
		for (MyCharacterModel myCharacter : myCharacters) {
			// Built in the same order as myCharacters, so position n in the character list is
			// myCharacters.get(n).
			charaItems.add(new CharaListItem(getFilesDir() + "/" + myCharacter.thumnail_file, myCharacter.my_character_name));
		}
		/* フレームサイズを読込 */
		frameSizes = new FrameSizeModelDAO().getSelectAll();
		// The first frame size and its first product become the starting selection, matching the
		// spinner's first entry.
		setFrameSizeId(frameSizes.get(0).frame_size_id);
		/* 先頭のフレームサイズの商品情報を読込 */
		products = new FrameProductModelDAO().findByFrameSizeID(frameSizes.get(0).frame_size_id);
		setProductId(products.get(0).product_id);
		Log.v(logTag, "=setModelData=====================================================END===");
	}
/*******************************************************************************
*
*	関数名	: setWrapSize
*	概要	: ビューのサイズのセット
*
*******************************************************************************/
	private void setWrapSize( ViewGroup wrap, int rowCount, int columnDp, int rowDp ) {
		// Width is one column width times the count and height is a single row. For example,
		// columnDp 90 and rowCount 4 at density 2 give 180 px times 4, or 720 px.
		ViewGroup.LayoutParams params;
		int x, y;
		x		= (int)(DisplayUtils.dpToPx((float) columnDp, this) * rowCount);
		y		= (int)(DisplayUtils.dpToPx((float) rowDp, this));
		params = new RelativeLayout.LayoutParams(x, y);
		wrap.setLayoutParams(params);
	}

/*******************************************************************************
 *
 *	関数名	: setupLayout
 *	概要	: レイアウトの設定
 *
 *******************************************************************************/
	private void setupLayout() {
		// Needs loadModelData to have run first, since it reads products, frameSizes, charaItems
		// and myCharacters.
		Log.v(logTag, "=setLayout===START===================================================");
		// レイアウトの初期設定

		/* キャラクター１のレイアウトエリアの初期化 */
		chara1Wrap = (FrameLayout)findViewById(R.id.chara_layout_chara1_wrap);
		/* キャラクター１に属するイメージをすべて作成 */
		chara1Images = new HashMap<>();
		createLayerImageViews(chara1Wrap, chara1Images);

		// Only slot 1 is preloaded from the intent; slot 2 starts with empty layer views.
		if (myCharacterId > 0) {
			/* 再設定する場合はImageViewに画像をロード */
			loadLayerImages(chara1Images, myCharacterId, null);
		}
		/* キャラクター２のレイアウトエリアの初期化 */
		chara2Wrap = (FrameLayout)findViewById(R.id.chara_layout_chara2_wrap);
		/* キャラクター２に属するイメージをすべて作成 */
		chara2Images = new HashMap<>();
		createLayerImageViews(chara2Wrap, chara2Images);

		/* 選択スロットをキャラクター１に初期化 */
		selectedSlot = 1;
		currentWrap = chara1Wrap;

		Spinner spinner = (Spinner)findViewById(R.id.chara_layout_frame_size_spinner);

		layerBackground = (ImageView)findViewById(R.id.chara_layout_layer_background);
		productGrid = (GridView) findViewById(R.id.chara_layout_gridview);
		// The grid is sized before its adapter is set, so the product list starts as one row with
		// one column per product.
		setGridSize(products.size());
		charaSelectAdapter = new CharaItemAdapter(this, R.layout.common_chara_select_list_item, charaItems);
		/* スピナーに表示するアイテムの準備 */
		frameSizeAdapter = new FrameSizeAdapter(
				this,
				android.R.layout.simple_spinner_item,
				frameSizes);
		frameSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		/* スピナーをセット */
		spinner.setAdapter(frameSizeAdapter);
		// Passes the first size's name to the adapter filter, matching the spinner's initial
		// position 0.
		frameSizeAdapter.setFilter(frameSizes.get(0).name);
		// Android usually delivers an onItemSelected for position 0 after layout, so the first
		// size's products are loaded again at startup.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				/* 選択されたフレームサイズに従って、表示を更新する */
				FrameSizeModel selected = frameSizes.get(position);
				// Selecting a size replaces the product list, the adapter and the grid size in one
				// step.
				applyFrameSize(selected);
				Log.v(logTag, "frame_size_id:" + frameSizes.get(position).frame_size_id + " name:" + frameSizes.get(position).name );
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				/* 対応なし */
			}
		});
		/* 商品一覧アダプタをセット(デフォルトは一覧を表示) */
		productAdapter = new FrameProductAdapter(this, R.layout.common_product_list_item, products);
		productGrid.setAdapter(productAdapter);

		// Receives the same list as the grid, so both show characters in the same order.
		charaSelectFragment = new ModalMyCharacterSelectFragment(myCharacters);
		applyCommonLayout();
		Log.v(logTag, "=setLayout=====================================================END===");
	}
	/* ModalMyCharaSelectFragmentを取得 */
	public ModalMyCharacterSelectFragment getCharaSelectFragment() {
		return charaSelectFragment;
	}
	public void setFrameSizeId( int frameSizeId ) {
		this.frameSizeId = frameSizeId;
	}
	/* 商品画像を背景に表示する */
	public void showProductImage(FrameProductModel product) {
		setProductId(product.product_id);		// 商品IDを格納
		/* 商品を表示する */
		Bitmap bitmap = BitmapFactory.decodeFile(getApplicationContext().getFilesDir() + "/" + product.main_image);
		layerBackground.setImageBitmap(bitmap);
	}
/*******************************************************************************
 *
 *	関数名	: applyFrameSize
 *	引数	: FrameSizeModel frameSize	:フレームサイズモデル
 *	概要	: フレームサイズに応じて商品一覧を更新
 *
 *******************************************************************************/
	public void applyFrameSize( FrameSizeModel frameSize ) {
		// The new product adapter is stored in the field, so onClickBackground later shows this
		// size's products, not the first size's.
		setFrameSizeId(frameSize.frame_size_id);				// フレームサイズIDを格納
		products = new FrameProductModelDAO().findByFrameSizeID(frameSize.frame_size_id);
		productAdapter = new FrameProductAdapter(this, R.layout.common_product_list_item, products);
		setGridSize(products.size());
		productGrid.setAdapter(productAdapter);
	}
	/* 表示する一覧の件数に合わせてグリッドの列数と幅をセット */
	private void setGridSize( int count ) {
		int screenWidth =(int)DisplayUtils.pxToDp(AppHelper.getDisplaySize(this).x, this);
		productGrid.setNumColumns(count);
		setWrapSize(productGrid, count, screenWidth/4, 1000);
	}
	public void setProductId( int productId ) {
		this.productId = productId;
	}

	public void showCharaImage( int charaId ) {
		Map<String, ImageView> imageViewMap = null;
		switch (selectedSlot) {
			case 1:
				imageViewMap = chara1Images;
				break;
			case 2:
				imageViewMap = chara2Images;
				break;
			default:
				return;
		}

		/* 指定されたIDのキャラクターを読み込み */
		loadLayerImages(imageViewMap, charaId, null);
	}
	/* 「戻る」ボタンをクリック */
	public void onClickBack(View v) {
		Log.v(logTag, "=onClickBack===START===================================");
		finish();
		Log.v(logTag, "=onClickBack======================================END==");
	}
	/* 「背景」ボタンをクリック */
	public void onClickBackground(View v) {
		// Switches the shared grid back from the character list to the stored product adapter.
		setGridSize(products.size());
		productGrid.setAdapter(productAdapter);
	}
	/* 「キャラクター１」ボタンをクリック */
	public void onClickChara1(View v) {
		// The first tap only selects the slot; a second tap on the already selected slot opens the
		// character selection modal.
		if (selectedSlot == 1) {
			/* すでにスロット１が選択済みの場合の処理 */
			/* キャラクター選択画面を表示 */
			charaSelectFragment.show(getFragmentManager(), null);
			return;
		}

		selectedSlot	= 1;
		currentWrap 	= chara1Wrap;
	}
	/* 「キャラクター２」ボタンをクリック */
	public void onClickChara2(View v) {
		// Same pattern as slot 1: select first, and open the modal on a repeated tap.
		if (selectedSlot == 2) {
			/* すでにスロット２が選択されている場合は一覧を表示 */
			charaSelectFragment.show(getFragmentManager(), null);
			return;
		}

		selectedSlot	= 2;
		currentWrap 	= chara2Wrap;
	}
	public void onClickComplete(View v) {
		Log.v(logTag, "=onClickComplete===START===================================");
		Log.v(logTag, "=onClickComplete======================================END==");
	}
	/* 「拡大」ボタンをクリック */
	public void onClickExpansion(View v) {
		Log.v(logTag, "=onClickExpansion===START===================================");
		float scaleX = currentWrap.getScaleX();
		float scaleY = currentWrap.getScaleY();
		// Each tap adds 0.05 to both axes, so 1.0 becomes 1.05; there is no upper bound.
		scaleX += 0.05f;
		scaleY += 0.05f;
		currentWrap.setScaleX(scaleX);
		currentWrap.setScaleY(scaleY);
		Log.v(logTag, "=onClickExpansion======================================END==");
	}
	/*	会計	*/
	public void onClickHeaderAccounting(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("fragment", 0);
		startActivity(intent);
	}
	/*	コイン	*/
	public void onClickHeaderCoin(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("fragment", 0);
		startActivity(intent);
	}
	/* キャラクター一覧を表示 */
	public void onClickLayout(View v) {
		// Resized to the character count before the adapter swap, so the grid has one column per
		// saved character.
		setGridSize(charaItems.size());
		productGrid.setAdapter(charaSelectAdapter);
	}
	/* 「下」ボタンをクリック */
	public void onClickMoveBottom(View v) {
		Log.v(logTag, "=onClickMoveBottom===START===================================");
		float top = currentWrap.getTranslationY();
		// Translation is in pixels and positive Y points down, so each tap moves the slot 15 px
		// lower.
		top += 15;
		currentWrap.setTranslationY(top);
		Log.v(logTag, "=onClickMoveBottom======================================END==");
	}
	/* 「左」ボタンをクリック */
	public void onClickMoveLeft(View v) {
		Log.v(logTag, "=onClickMoveLeft===START===================================");
		float left = currentWrap.getTranslationX();
		// Each tap moves the slot 15 px left; repeated taps add up without bound.
		left += -15;
		currentWrap.setTranslationX(left);
		Log.v(logTag, "=onClickMoveLeft======================================END==");
	}
	/* 位置・拡大率・回転をリセット */
	public void onClickMoveReset(View v) {
		Log.v(logTag, "=onClickMoveReset===START===================================");
		/* キャラを中央に配置し、拡大率を等倍に戻す */
		currentWrap.setTranslationX(0f);
		currentWrap.setTranslationY(0f);
		currentWrap.setScaleX(1f);
		currentWrap.setScaleY(1f);
		currentWrap.setRotation(0f);
		Log.v(logTag, "=onClickMoveReset======================================END==");
	}
	/* 「右」ボタンをクリック */
	public void onClickMoveRight(View v) {
		Log.v(logTag, "=onClickMoveRight===START===================================");
		float left = currentWrap.getTranslationX();
		left += 15;
		currentWrap.setTranslationX(left);
		Log.v(logTag, "=onClickMoveRight======================================END==");
	}
	/* 「上」ボタンをクリック */
	public void onClickMoveTop(View v) {
		Log.v(logTag, "=onClickMoveTop===START===================================");
		float top = currentWrap.getTranslationY();
		top += -15;
		currentWrap.setTranslationY(top);
		Log.v(logTag, "=onClickMoveTop======================================END==");
	}
	/* 「左回転」ボタンをクリック */
	public void onClickRotateLeft(View v) {
		Log.v(logTag, "=onClickRotateLeft===START===================================");
		float rotation = currentWrap.getRotation();
		// View rotation is in degrees with positive meaning clockwise, so each tap turns the slot
		// 15 degrees counterclockwise.
		rotation += -15;
		currentWrap.setRotation(rotation);
		Log.v(logTag, "=onClickRotateLeft======================================END==");
	}
	public void onClickRotateRight(View v) {
		Log.v(logTag, "=onClickRotateRight===START===================================");
		float rotation = currentWrap.getRotation();
		// Each tap turns the slot 15 degrees clockwise around its pivot.
		rotation += 15;
		currentWrap.setRotation(rotation);
		Log.v(logTag, "=onClickRotateRight======================================END==");
	}
	public void onClickShrinking(View v) {
		Log.v(logTag, "=onClickShrinking===START===================================");
		float scaleX = currentWrap.getScaleX();
		float scaleY = currentWrap.getScaleY();
		// The scale stops at 0.05, so the character neither vanishes nor turns over.
		scaleX = Math.max(scaleX - 0.05f, 0.05f);
		scaleY = Math.max(scaleY - 0.05f, 0.05f);
		// Starting from 1.0, the floor is reached after about 19 taps, and further taps leave the
		// scale there.
		currentWrap.setScaleX(scaleX);
		currentWrap.setScaleY(scaleY);
		Log.v(logTag, "=onClickShrinking======================================END==");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the content view must exist before setupLayout looks up views, and
		// myCharacterId must be read before setupLayout decides whether to preload slot 1.
		super.onCreate(savedInstanceState);

		/* レイアウトを設定 */
		setContentView(R.layout.activity_chara_layout);
		/* 引数を取得 */
		myCharacterId   = getIntent().getIntExtra("my_character_id", 0);
		charaIds 		= getLayerNums();
		/* モデルデータを読み込み */
		loadModelData();
		/* レイアウトを設定 */
		setupLayout();
	}
	@Override
	public void onDestroy(){	super.onDestroy();	}
}
