/*
 * Shows the member's main character on the home screen: a grid of top slots and a layered image
 * with a name label for one chosen slot. The slots are the member's MyCharacterThrottleModel rows,
 * padded with new saved rows up to the my_character_top_view_num preference. onStart looks up the
 * views, wires the two extension buttons and the settings area, builds the grid and the layer
 * ImageViews in charaImageViews, and shows the first non-empty slot. onResume then runs
 * loadCharacters to rebuild the grid and redraw the slot held in selectedIndex, which
 * updateSelectedChara sets when a slot is chosen. When every slot is empty, a default girl named
 * "らふとちゃん" is drawn instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnefen.AccountLoginActivity;
import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.fragment.ModalSettingFragment;
import com.solnefen.model.MyCharacterThrottleModel;
import com.solnefen.model.dao.MyCharacterThrottleModelDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * メインキャラクターを表示するフラグメント
 */
public class MainCharaFragment extends Fragment {

    /**
     * Member id read from preferences in onStart; loadCharacters passes it when it saves padding
     * rows.
     */
    int memberId;
    /**
     * Number of top slots to show, from the my_character_top_view_num preference; the slot list is
     * padded up to this count.
     */
    int topViewNum;

    /**
     * Slot rows shown in the grid, reloaded from the DAO by onStart and loadCharacters; list
     * indices match grid positions and selectedIndex.
     */
    List<MyCharacterThrottleModel> throttleList;

    MyCharacterThrottleAdapter selectAdapter;
    GridView charaGridView;
    TextView charaNameText;

    TextView usernameText;

    ImageView extension1Image;
    ImageView extension2Image;

    ViewGroup infoArea;

    /**
     * Layer image views created by createLayerImageViews in onStart; loadCharacters and
     * updateSelectedChara draw into them, so onStart must have run first.
     */
    private Map<String, ImageView> charaImageViews;
    /**
     * Passed to applyDefaultProducts when every slot is empty, and afterwards only logged here.
     */
    private Map<String, Integer> girlSlots = new HashMap<>();

    //選択しているスロットの位置情報
    int selectedIndex = 0;


    /**
     * 汎用レイアウトグリッドのレイアウトサイズを設定
     * @param rowNum
     */
    private void applyLayoutSize(ViewGroup lay, int rowNum, int dp, int item_size) {

        // Width is the per-column dp size times rowNum, used here as the column count, and height
        // is item_size dp, both converted to pixels; for example dp 90 and rowNum 3 give a grid
        // 270 dp wide and 1000 dp high.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int)(DisplayUtils.dpToPx(dp, this.getActivity()) * rowNum),
                (int)DisplayUtils.dpToPx(item_size, getActivity())
        );
        //レイアウトサイズの変更
        lay.setLayoutParams(lp);
    }

    /**
     * イメージ画像にイメージを適用する
     * @param imgViews
     * @param chara_id
     */
    private void applyCharaImages(Map<String, ImageView> imgViews,
                                  int chara_id) {

        ((MainActivity)getActivity()).clearLayerImages(imgViews);
        ((MainActivity)getActivity()).loadLayerImages(imgViews, chara_id, null);

    }


    /**
     * throttleListの中身が全て空かどうかを判定する
     * @param throttleList
     * @return
     */
    private boolean isAllEmpty(List<MyCharacterThrottleModel> throttleList) {

        // Walks each slot and stops at the first one that is not empty.
        for (int i = 0; i < throttleList.size(); i++) {

            // Only the exact string "empty" counts as empty; any other type, including unknown
            // ones, makes the result false.
            if (!throttleList.get(i).my_character_type.equals("empty")) {

                return false;
            }

        }
        // Also reached for an empty list, so having no slots at all counts as all empty and leads
        // to the default character.
        return true;
    }

    /**
     * mainキャラクターの変更
     */
    public void loadCharacters() {
        // アダプタの引数を準備
        throttleList = new MyCharacterThrottleModelDAO()
                .findByMemberID((int)SolnefenApplication.getInstance().getPreference(1, "member_id"));

        // Pads the list with new rows saved to storage until it holds topViewNum slots, passing
        // each its 1-based position i + 1; for example with 1 stored row and topViewNum 3,
        // positions 2 and 3 are created. A list already longer than topViewNum is left as it is.
        if (throttleList.size() <= topViewNum) {

            for (int i = throttleList.size(); i < topViewNum; i++) {

                MyCharacterThrottleModel myCharaThrottleModel = new MyCharacterThrottleModel();
                myCharaThrottleModel.setEnptyData(i + 1, memberId);
                myCharaThrottleModel.save();

                throttleList.add(myCharaThrottleModel);
            }

        }
        AppLogger.debug("MyCharacterThrottleModel:" + throttleList.size());

        // A new adapter is built on every call from the rows just read, and it is given this
        // fragment.
        selectAdapter = new MyCharacterThrottleAdapter(
                (MainActivity)getActivity(),
                this,
                R.layout.common_chara_select_list_item,
                throttleList);
        // GridViewに、生成したアダプタをセット
        if (charaGridView == null) {

            // On resume the field is normally already set by onStart, which runs first, so this
            // lookup and sizing only happen when the field is still null.
            charaGridView = (GridView) getActivity().findViewById(R.id.contents_mainchara_gridview);

            if (throttleList.size() > 0) {
                charaGridView.setNumColumns(throttleList.size());
                // Screen width in dp divided by 4 (integer division) gives one column's width, so
                // four slots fill the screen; for example a 360 dp screen gives 90 dp per column.
                int width = (int) DisplayUtils.pxToDp(AppHelper.getDisplaySize(getActivity()).x, getActivity());
                applyLayoutSize(charaGridView, throttleList.size(), width / 4, 1000);
            }

        }
        charaGridView.setAdapter(selectAdapter);

        //アイテムが全て空かどうかを判定する。
        if (!isAllEmpty(throttleList)) {


            TextView charaNameLeft = (TextView)getActivity().findViewById(R.id.contents_mainchara_chara_name_left);
            int pos = 0;

            // If the remembered slot is empty, the first non-empty slot is shown and remembered
            // instead; for example with types [empty, girl, boy] and selectedIndex 0, pos and
            // selectedIndex become 1. Not every slot is empty in this branch, so the scan always
            // finds one.
            if (throttleList.get(selectedIndex)
                    .my_character_type.equals("empty")) {

                //最初のキャラクター表示
                for (int i = 0; i < throttleList.size(); i++) {


                    AppLogger.debug("メイン画面スロットル：" + i);
                    if(!throttleList.get(i).my_character_type.equals("empty")) {
                        AppLogger.debug("メイン画面スロットル空ではない");
                        pos = i;
                        //イメージのセット
                        ((MainActivity)getActivity()).loadLayerImages(
                                charaImageViews,
                                throttleList.get(i).mycharacter_id,
                                null);
                        AppLogger.debug("メイン画面 スロットル画像をセット:" + throttleList.get(i).my_character_type);
                        break;
                    }

                }

                selectedIndex = pos;

            } else {

                // Otherwise the slot remembered by onStart or updateSelectedChara is shown as it
                // is.
                pos = selectedIndex;
                //イメージのセット
                ((MainActivity)getActivity()).loadLayerImages(
                        charaImageViews,
                        throttleList.get(pos).mycharacter_id,
                        null);

            }


            //キャラクター名
            this.charaNameText.setText(throttleList.get(pos).my_character_name);

            // The label background and the name color follow the slot type; ContextCompat.getColor
            // is used up to API 22 because Context.getColor(int) only exists from API 23.
            if (throttleList.get(pos)
                    .my_character_type.equals("girl")) {
                AppLogger.debug("メイン画面女の子");

                charaNameLeft.setBackgroundResource(R.drawable.chara_name_area_left_girl_bg);

                //キャラ名テキストカラーを設定する
                if (Build.VERSION.SDK_INT <=
                        Build.VERSION_CODES.LOLLIPOP_MR1) {

                    charaNameText.setTextColor(ContextCompat.getColor(
                            getActivity(),
                            R.color.color_girl_base));
                } else {

                    charaNameText.setTextColor(
                            getActivity().getColor(R.color.color_girl_base));
                }

            } else if (throttleList.get(pos)
                    .my_character_type.equals("boy")) {

                AppLogger.debug("メイン画面男の子");
                charaNameLeft.setBackgroundResource(R.drawable.chara_name_area_left_boy_bg);

                if (Build.VERSION.SDK_INT <=
                        Build.VERSION_CODES.LOLLIPOP_MR1) {

                    this.charaNameText.setTextColor(ContextCompat.getColor(
                            getActivity(),
                            R.color.color_boy_base));
                } else {

                    this.charaNameText.setTextColor(
                            getActivity().getColor(R.color.color_boy_base));
                }

            } else {
                // Any type other than girl or boy leaves the method here, after the name is set
                // but before invalidate.
                return;
            }

            this.charaNameText.invalidate();



        } else {
            // The layers are cleared before the default girl is drawn, so a character drawn
            // earlier does not stay visible.
            AppLogger.debug("キャラクター：空");

            ((MainActivity)getActivity()).clearLayerImages(charaImageViews);
            ((MainActivity)getActivity()).applyDefaultProducts(
                    charaImageViews,
                    girlSlots,
                    "girl");

            // Default name used when no slot holds a character; the girl text color is applied,
            // but the label background is not changed in this branch.
            this.charaNameText.setText("らふとちゃん");

            if (Build.VERSION.SDK_INT <=
                    Build.VERSION_CODES.LOLLIPOP_MR1) {

                this.charaNameText.setTextColor(ContextCompat.getColor(
                        getActivity(),
                        R.color.color_girl_base));
            } else {

                this.charaNameText.setTextColor(
                        getActivity().getColor(R.color.color_girl_base));
            }

            for (Map.Entry<String, Integer> entry : girlSlots.entrySet()) {

                AppLogger.debug("メイン画面 初期らふと作成:" + entry.getKey() + ":" + entry.getValue());
            }
        }

    }

    /**
     * 選択されたキャラクターを表示に反映する
     * @param model
     * @param act
     */
    public void updateSelectedChara(MyCharacterThrottleModel model, Activity act) {


        // Applies a chosen slot to the label, the name color and the layers without reloading the
        // list; the label is looked up through the passed activity, while the colors use
        // getActivity().
        TextView charaNameLeft = (TextView)act.findViewById(R.id.contents_mainchara_chara_name_left);
        //イメージ変更
        if (model.my_character_type.equals("girl")) {

            charaNameLeft.setBackgroundResource(R.drawable.chara_name_area_left_girl_bg);

            //キャラ名テキストカラーを設定する
            if (Build.VERSION.SDK_INT <=
                    Build.VERSION_CODES.LOLLIPOP_MR1) {

                charaNameText.setTextColor(ContextCompat.getColor(
                        getActivity(),
                        R.color.color_girl_base));
            } else {

                charaNameText.setTextColor(
                        getActivity().getColor(R.color.color_girl_base));
            }

        } else if (model.my_character_type.equals("boy")) {


            charaNameLeft.setBackgroundResource(R.drawable.chara_name_area_left_boy_bg);

            if (Build.VERSION.SDK_INT <=
                    Build.VERSION_CODES.LOLLIPOP_MR1) {

                this.charaNameText.setTextColor(ContextCompat.getColor(
                        getActivity(),
                        R.color.color_boy_base));
            } else {

                this.charaNameText.setTextColor(
                        getActivity().getColor(R.color.color_boy_base));
            }

        }





        // An empty or null name keeps the name already shown.
        if (!TextUtils.isEmpty(model.my_character_name)) {
            this.charaNameText.setText(model.my_character_name);
        }


        // applyCharaImages clears the current layers before loading this character's layers.
        applyCharaImages(this.charaImageViews, model.mycharacter_id);
        // Ranks are 1-based, so rank 2 is stored as index 1; loadCharacters reads throttleList at
        // this index on the next resume to keep showing the same slot.
        this.selectedIndex = model.my_character_top_throttle_rank - 1;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the views inside are found later through the activity.
        return inflater.inflate(R.layout.fragment_mainchara, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        memberId = (int)SolnefenApplication.getInstance()
                .getPreference(1, "member_id");

        topViewNum = (int)SolnefenApplication.getInstance()
                .getPreference(1, "my_character_top_view_num");


        // Views are found through the activity rather than through this fragment's own view.
        this.charaNameText = (TextView)getActivity().findViewById(R.id.contents_mainchara_chara_name);
        ((MainActivity)getActivity()).applyCustomFont(this.charaNameText);

        usernameText = (TextView)getActivity().findViewById(R.id.fragment_mainchara_username_text);
        usernameText.setText((String)SolnefenApplication.getInstance()
                .getPreference(2, "nick_name"));

        infoArea = (ViewGroup)getActivity().findViewById(R.id.contents_mainchara_info_include);

        //拡張1
        extension1Image = (ImageView)getActivity().findViewById(R.id.fragment_mainchara_info_extension1_img);
        // For monthly members the first extension button is hidden with INVISIBLE, which keeps its
        // space in the layout.
        if (AppHelper.isMonthlyMemberFlag()) {
            extension1Image.setVisibility(View.INVISIBLE);
        }

        // When boost is available and not already on, the boost dialog opens if overlay drawing is
        // allowed, and the overlay permission alert opens otherwise. When boost is unavailable and
        // not on, the boost-invalid alert opens. If boost is already on, nothing happens in either
        // case.
        extension1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (AppHelper.isBoostAvailable()) {
                    //ブースト
                    if (!SolnefenApplication.getInstance().isBoostEnabled()) {

                        if (AppHelper.canDrawOverlays(
                                getActivity())) {
                            //ブーストダイアログ起動
                            AppHelper.showAdCustomDialog(
                                    getActivity(),
                                    "custom_dialog_type_boost", null);
                        } else {

                            //アラートダイアログ表示
                            AppHelper.showAlertDialog(
                                    getActivity(),
                                    "alert_type_overlay_permission", null);
                        }
                    } else {
                        //既にブーストに入っている場合は何もしない
                    }
                } else {

                    //アラートダイアログ表示
                    if (!SolnefenApplication.getInstance().isBoostEnabled()) {
                        AppHelper.showAlertDialog(
                                getActivity(),
                                "alert_type_boost_invalid", null);
                    } else {
                        //既にブーストに入っている場合は何もしない
                    }
                }
            }
        });

        //拡張2
        extension2Image = (ImageView)getActivity().findViewById(R.id.fragment_mainchara_info_extension2_img);
        extension2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logged-in users get the coin movie dialog; other users are sent to the login
                // screen after this fragment's simple class name is stored as the screen to return
                // to.
                if (AppHelper.isLoggedIn(getActivity())) {

                    //ダイアログ表示
                    AppHelper.showAdCustomDialog(
                            getActivity(),
                            "custom_dialog_type_get_coin_movie", null);
                } else {
                    //未ログインの場合ログイン画面に飛ばす
                    SolnefenApplication.getInstance().setLoginReturnScreen(MainCharaFragment.this.getClass().getSimpleName());
                    Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                    startActivity(intent);

                }

            }
        });

        // アダプタの引数を準備
        throttleList = new MyCharacterThrottleModelDAO()
                .findByMemberID((int)SolnefenApplication.getInstance().getPreference(1, "member_id"));

        String charaName = "";
        // This local memberId hides the field of the same name; both are read from the same
        // preference.
        int memberId = (int)SolnefenApplication.getInstance()
                .getPreference(1, "member_id");

        Log.v("メンバーID", String.valueOf(memberId));

        // Rows of every member are read here only to be logged.
        List<MyCharacterThrottleModel> models = new MyCharacterThrottleModelDAO().getSelectAll();

        for (int i = 0; i < models.size(); i++) {

            Log.v("全データ", models.get(i).member_id + " " + models.get(i).my_character_type);
        }

        // Same padding as in loadCharacters: new rows are saved until the list holds topViewNum
        // slots.
        if (throttleList.size() <= topViewNum) {

            for (int i = throttleList.size(); i < topViewNum; i++) {

                MyCharacterThrottleModel myCharaThrottleModel = new MyCharacterThrottleModel();
                myCharaThrottleModel.setEnptyData(i + 1, memberId);
                myCharaThrottleModel.save();

                throttleList.add(myCharaThrottleModel);
            }

        }


        selectAdapter = new MyCharacterThrottleAdapter(
                (MainActivity)getActivity(),
                this,
                R.layout.common_chara_select_list_item,
                throttleList);
        // GridViewに、生成したアダプタをセット
        charaGridView = (GridView) getActivity().findViewById(R.id.contents_mainchara_gridview);
        // One column per slot keeps every slot in a single row; applyLayoutSize below sets the
        // matching width.
        charaGridView.setNumColumns(throttleList.size());

        int width = (int)DisplayUtils.pxToDp(AppHelper.getDisplaySize(getActivity()).x, getActivity());
        applyLayoutSize(charaGridView, throttleList.size(), width / 4, 1000);
        charaGridView.setAdapter(selectAdapter);

        FrameLayout layerLayout = (FrameLayout) getActivity().findViewById(R.id.common_chara_create_layer_wrap);

        // The map is created new and filled before any layer is drawn; the later calls to
        // loadCharacters reuse it.
        charaImageViews = new HashMap<>();
        ((MainActivity)getActivity()).createLayerImageViews(layerLayout, charaImageViews);


        // Unlike loadCharacters, onStart ignores the old selectedIndex, shows the first non-empty
        // slot and stores that slot's index in selectedIndex.
        TextView charaNameLeft = (TextView)getActivity().findViewById(R.id.contents_mainchara_chara_name_left);

        //アイテムが全て空かどうかを判定する。
        if (!isAllEmpty(throttleList)) {

            //最初のキャラクター表示
            for (int i = 0; i < throttleList.size(); i++) {


                AppLogger.debug("メイン画面スロットル：" + i);
                if(!throttleList.get(i).my_character_type.equals("empty")) {
                    AppLogger.debug("メイン画面スロットル空ではない");
                    //イメージのセット
                    ((MainActivity)getActivity()).loadLayerImages(
                            charaImageViews,
                            throttleList.get(i).mycharacter_id,
                            null);

                    selectedIndex = i;
                    charaName = throttleList.get(i).my_character_name;


                    //キャラクター名
                    this.charaNameText.setText(charaName);

                    if (throttleList.get(i)
                            .my_character_type.equals("girl")) {
                        AppLogger.debug("メイン画面女の子");

                        charaNameLeft.setBackgroundResource(R.drawable.chara_name_area_left_girl_bg);

                        //キャラ名テキストカラーを設定する
                        if (Build.VERSION.SDK_INT <=
                                Build.VERSION_CODES.LOLLIPOP_MR1) {

                            charaNameText.setTextColor(ContextCompat.getColor(
                                    getActivity(),
                                    R.color.color_girl_base));
                        } else {

                            charaNameText.setTextColor(
                                    getActivity().getColor(R.color.color_girl_base));
                        }
                        this.charaNameText.invalidate();

                    } else if (throttleList.get(i)
                            .my_character_type.equals("boy")) {


                        AppLogger.debug("メイン画面男の子");
                        charaNameLeft.setBackgroundResource(R.drawable.chara_name_area_left_boy_bg);

                        if (Build.VERSION.SDK_INT <=
                                Build.VERSION_CODES.LOLLIPOP_MR1) {

                            this.charaNameText.setTextColor(ContextCompat.getColor(
                                    getActivity(),
                                    R.color.color_boy_base));
                        } else {

                            this.charaNameText.setTextColor(
                                    getActivity().getColor(R.color.color_boy_base));
                        }
                        this.charaNameText.invalidate();

                    }
                    AppLogger.debug("メイン画面 スロットル画像をセット:" + throttleList.get(i).my_character_type);


                    break;
                }

            }

        } else {
            // The layers are not cleared first here; charaImageViews was created new just above.
            AppLogger.debug("キャラクター：空");

            //画像のセット
            ((MainActivity)getActivity()).applyDefaultProducts(
                    charaImageViews,
                    girlSlots,
                    "girl");

            this.charaNameText.setText("らふとちゃん");

            if (Build.VERSION.SDK_INT <=
                    Build.VERSION_CODES.LOLLIPOP_MR1) {

                this.charaNameText.setTextColor(ContextCompat.getColor(
                        getActivity(),
                        R.color.color_girl_base));
            } else {

                this.charaNameText.setTextColor(
                        getActivity().getColor(R.color.color_girl_base));
            }

            for (Map.Entry<String, Integer> entry : girlSlots.entrySet()) {

                AppLogger.debug("メイン画面 初期らふと作成:" + entry.getKey() + ":" + entry.getValue());
            }
        }

        //設定
        ViewGroup settingModalBtn = (ViewGroup)getActivity()
                .findViewById(R.id.fragment_mainchara_setting_area);

        settingModalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new settings dialog is created on each click and shown with no tag.
                ModalSettingFragment modal = new ModalSettingFragment();

                modal.show(getActivity().getFragmentManager(), null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, after onStart on first display, so the grid and the shown
        // character follow rows changed since the fragment was last visible and keep the slot in
        // selectedIndex.
        loadCharacters();

        AppLogger.debug("レジューム");
    }


}
