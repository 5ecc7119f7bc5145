/*
 * Lists the member's characters in three grids: the top slots, padded with new saved rows up to
 * my_character_top_view_num, and the girl and boy characters, each capped by a storage limit. The
 * limit is my_character_storage_frame_num plus mc_storage_frame2 for girls, and plus
 * mc_storage_frame3 for boys only for monthly members. onStart runs initViews, which reads the
 * preferences, finds the grids and builds the lists and adapters through loadModels. onResume then
 * rebuilds all three lists with refreshLists and writes the "count/limit" labels with
 * updateStorageCounts.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.castom_ui.ExpandableHeightGridView;
import com.solnefen.fragment.ModalStorageAddFragment;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.MyCharacterThrottleModel;
import com.solnefen.model.dao.MyCharacterModelDAO;
import com.solnefen.model.dao.MyCharacterThrottleModelDAO;

import java.util.List;

/**
 * マイキャラクター一覧を表示するフラグメント
 */
public class MyCharaFragment extends Fragment {

    /**
     * Set in initViews; loadModels and refreshLists use it for the slot query and the padding
     * rows, so initViews has to run before them.
     */
    private int memberId;
    private int topViewNum;

    List<MyCharacterThrottleModel> throttleModels;
    MyCharacterThrottleAdapter throttleAdapter;

    TextView throttleTitle;
    ExpandableHeightGridView throttleGridView;

    List<MyCharacterModel> girlModels;
    MyCharacterAdapter girlAdapter;
    TextView girlTitle;
    ExpandableHeightGridView girlGridView;
    List<MyCharacterModel> boyModels;
    MyCharacterAdapter boyAdapter;
    TextView boyTitle;
    ExpandableHeightGridView boyGridView;

    private void initViews() {

        // Both preferences are read before loadModels runs, because it pads and queries with them.
        topViewNum = (int)SolnefenApplication.getInstance()
                .getPreference(1, "my_character_top_view_num");

        memberId = (int)SolnefenApplication.getInstance()
                .getPreference(1, "member_id");

        throttleTitle = (TextView)getActivity().findViewById(R.id.fragment_mychara_throttle_title);
        ((MainActivity)getActivity()).applyCustomFont(throttleTitle);

        boyTitle = (TextView)getActivity().findViewById(R.id.fragment_mychara_boy_title);
        ((MainActivity)getActivity()).applyCustomFont(boyTitle);

        girlTitle = (TextView)getActivity().findViewById(R.id.fragment_mychara_girl_title);
        ((MainActivity)getActivity()).applyCustomFont(girlTitle);

        throttleGridView = (ExpandableHeightGridView)getActivity().findViewById(R.id.fragment_mychara_throttle_gridview);
        girlGridView = (ExpandableHeightGridView)getActivity().findViewById(R.id.fragment_mychara_girl_gridview);
        boyGridView = (ExpandableHeightGridView)getActivity().findViewById(R.id.fragment_mychara_boy_gridview);

        // The lists must exist before the adapters below are built from them.
        loadModels();

        throttleAdapter = new MyCharacterThrottleAdapter(
                (MainActivity)getActivity(),
                this,
                R.layout.common_chara_select_list_item,
                throttleModels);


        girlAdapter = new MyCharacterAdapter(
                (MainActivity)getActivity(),
                R.layout.common_chara_select_list_item,
                girlModels);

        boyAdapter = new MyCharacterAdapter(
                (MainActivity)getActivity(),
                R.layout.common_chara_select_list_item,
                boyModels);

        throttleGridView.setAdapter(throttleAdapter);
        girlGridView.setAdapter(girlAdapter);
        boyGridView.setAdapter(boyAdapter);

        // Here the child count just after setAdapter decides whether the "none created" text
        // shows; refreshLists sets this text again from the list sizes on resume.
        if (girlGridView.getChildCount() == 0) {
            getActivity().findViewById(R.id.fragment_mychara_girl_non_create_text).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.fragment_mychara_girl_non_create_text).setVisibility(View.GONE);
        }

        if (boyGridView.getChildCount() == 0) {
            getActivity().findViewById(R.id.fragment_mychara_boy_non_create_text).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.fragment_mychara_boy_non_create_text).setVisibility(View.GONE);
        }

        // Relies on girlModels and boyModels, which loadModels has just filled.
        updateStorageCounts();
    }

    private void loadModels() {

        // アダプタの引数を準備
        throttleModels = new MyCharacterThrottleModelDAO().findByMemberID(memberId);

        // Pads to topViewNum slots with new saved rows at positions i + 1; for example 2 stored
        // rows and topViewNum 4 add positions 3 and 4.
        if (throttleModels.size() <= topViewNum) {

            for (int i = throttleModels.size(); i < topViewNum; i++) {

                MyCharacterThrottleModel myCharaThrottleModel = new MyCharacterThrottleModel();
                myCharaThrottleModel.setEnptyData(i + 1, memberId);
                myCharaThrottleModel.save();

                throttleModels.add(myCharaThrottleModel);
            }

        }


        // For example with a base of 10 and mc_storage_frame2 of 5, the girl limit is 15; with
        // mc_storage_frame3 of 5, the boy limit is 15 for a monthly member and 10 otherwise.
        int storageBaseNum = (int)SolnefenApplication.getInstance()
                .getPreference(1, "my_character_storage_frame_num");
        int girlExtraFrames = (int)SolnefenApplication.getInstance()
                .getPreference(1, "mc_storage_frame2");
        int storedBoyExtraFrames =
                (int)SolnefenApplication.getInstance().getPreference(1, "mc_storage_frame3");

        //月額会員でない場合boyExtraFramesを0とする
        int boyExtraFrames = (!AppHelper.isMonthlyMemberFlag())?
                0 : storedBoyExtraFrames;


        // A member id read again here is used for both character queries, while the slot query
        // above uses the field.
        int memberId = (int)SolnefenApplication.getInstance().getPreference(1, "member_id");

        // The third argument is the limit passed to findByCharacterType.
        girlModels = new MyCharacterModelDAO().findByCharacterType(
                memberId,
                "girl",
                storageBaseNum + girlExtraFrames);

        // The boy limit adds mc_storage_frame3 only for monthly members, as in refreshLists and
        // updateStorageCounts.
        boyModels = new MyCharacterModelDAO().findByCharacterType(
                memberId,
                "boy",
                storageBaseNum + boyExtraFrames);
    }

    /**
     * Rebuilds every list and adapter from storage. girlGridView and boyGridView are not looked up
     * here, so initViews must have run before this is called.
     */
    public void refreshLists() {

        // アダプタの引数を準備
        throttleModels = new MyCharacterThrottleModelDAO().findByMemberID(memberId);

        // Same padding as in loadModels, so missing slots are saved even when only this method
        // runs.
        if (throttleModels.size() <= topViewNum) {

            for (int i = throttleModels.size(); i < topViewNum; i++) {

                MyCharacterThrottleModel myCharaThrottleModel = new MyCharacterThrottleModel();
                myCharaThrottleModel.setEnptyData(i + 1, memberId);
                myCharaThrottleModel.save();

                throttleModels.add(myCharaThrottleModel);
            }

        }

        throttleAdapter = new MyCharacterThrottleAdapter(
                (MainActivity)getActivity(),
                this,
                R.layout.common_chara_select_list_item,
                throttleModels);
        // GridViewに、生成したアダプタをセット
        if (throttleGridView == null) {
            // Only the slot grid is looked up again when it is missing.
            throttleGridView = (ExpandableHeightGridView)getActivity()
                    .findViewById(R.id.fragment_mychara_throttle_gridview);
        }
        throttleGridView.setAdapter(throttleAdapter);


        int storageBaseNum = (int)SolnefenApplication.getInstance()
                .getPreference(1, "my_character_storage_frame_num");
        int girlExtraFrames = (int)SolnefenApplication.getInstance()
                .getPreference(1, "mc_storage_frame2");
        //月額会員でない場合mc_storage_frame3を0とする
        int boyExtraFrames = (!AppHelper.isMonthlyMemberFlag())?
                0 : (int)SolnefenApplication.getInstance().getPreference(1, "mc_storage_frame3");

        int memberId = (int)SolnefenApplication.getInstance().getPreference(1, "member_id");

        girlModels = new MyCharacterModelDAO().findByCharacterType(
                memberId,
                "girl",
                storageBaseNum + girlExtraFrames);

        boyModels = new MyCharacterModelDAO().findByCharacterType(
                memberId,
                "boy",
                storageBaseNum + boyExtraFrames);

        AppLogger.debug("リフレッシュ:girl->" + girlModels.size());
        AppLogger.debug("リフレッシュ:boy->" + boyModels.size());


        girlAdapter = new MyCharacterAdapter(
                (MainActivity)getActivity(),
                R.layout.common_chara_select_list_item,
                girlModels);

        boyAdapter = new MyCharacterAdapter(
                (MainActivity)getActivity(),
                R.layout.common_chara_select_list_item,
                boyModels);


        girlGridView.setAdapter(girlAdapter);
        boyGridView.setAdapter(boyAdapter);


        // The "none created" text follows each list's size.
        if (girlModels.size() == 0) {
            getActivity().findViewById(R.id.fragment_mychara_girl_non_create_text).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.fragment_mychara_girl_non_create_text).setVisibility(View.GONE);
        }

        if (boyModels.size() == 0) {
            getActivity().findViewById(R.id.fragment_mychara_boy_non_create_text).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.fragment_mychara_boy_non_create_text).setVisibility(View.GONE);
        }

        // The listeners are set again on every refresh and replace the earlier ones; the girl
        // button passes 2 and the boy button passes 3, the same numbers as in the
        // mc_storage_frame2 and mc_storage_frame3 keys.
        Button girlAddBtn = (Button)getActivity().findViewById(R.id.fragment_mychara_girl_add_storage);
        girlAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ModalStorageAddFragment modal = new ModalStorageAddFragment(2);
                modal.show(getActivity().getFragmentManager(), null);

            }
        });
        Button boyAddBtn = (Button)getActivity().findViewById(R.id.fragment_mychara_boy_add_storage);
        boyAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ModalStorageAddFragment modal = new ModalStorageAddFragment(3);
                modal.show(getActivity().getFragmentManager(), null);

            }
        });
    }

    /**
     * 男女の空き情報を更新する
     */
    public void updateStorageCounts() {

        // The limits are read again on each call, using the same rules as loadModels and
        // refreshLists.
        int storageBaseNum = (int)SolnefenApplication.getInstance()
                .getPreference(1, "my_character_storage_frame_num");
        int girlExtraFrames = (int)SolnefenApplication.getInstance()
                .getPreference(1, "mc_storage_frame2");
        //月額会員でない場合mc_storage_frame3を0とする
        int boyExtraFrames = (!AppHelper.isMonthlyMemberFlag())?
                0 : (int)SolnefenApplication.getInstance().getPreference(1, "mc_storage_frame3");


        TextView girlStorage = (TextView)getActivity()
                .findViewById(R.id.fragment_mychara_girl_title_storage_num);

        // Shows the count against the limit, for example "3/15". The limits match loadModels and
        // refreshLists.
        girlStorage.setText(new StringBuilder()
                .append(girlModels.size())
                .append("/")
                .append(storageBaseNum + girlExtraFrames));


        TextView boyStorage = (TextView)getActivity()
                .findViewById(R.id.fragment_mychara_boy_title_storage_num);



        // For a non-member with a base of 10 and four boy characters, this shows "4/10".
        boyStorage.setText(new StringBuilder()
                .append(boyModels.size())
                .append("/")
                .append(storageBaseNum + boyExtraFrames));
    }



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; initViews later finds the views through the activity.
        return inflater.inflate(R.layout.fragment_mychara, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onStart already built the lists through initViews; this reloads them and the storage
        // counts on every resume so changes made elsewhere are picked up.
        refreshLists();
        updateStorageCounts();
        AppLogger.info("リフレッシュかかる");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs before onResume, so the views and lists exist when refreshLists runs.
        initViews();
    }


}
