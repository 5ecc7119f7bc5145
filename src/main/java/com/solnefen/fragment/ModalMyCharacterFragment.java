/*
 * Shows an action dialog for one saved character over MainActivity. From it the user can edit the
 * character, queue it for a slot move, open the layout screen, save its image, or close. The
 * character and the activity come from the constructor. When the system rebuilds the dialog, the
 * character is reloaded by the id stored in onSaveInstanceState and the activity is taken from
 * getActivity. The "use" button works through a pending-move flag and a stored character that are
 * kept on MainActivity. The grid is tinted there, so the slot move itself finishes outside this
 * dialog.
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
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.CharaCreateBoyActivity;
import com.solnefen.CharaCreateGirlActivity;
import com.solnefen.CharaLayoutActivity;
import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.dao.MyCharacterModelDAO;

import unnamed.AppHelper;
import unnamed.AppLogger;
import unnamed.ImageSaveTask;

public class ModalMyCharacterFragment extends DialogFragment {
    /**
     * Character shown and acted on. It must be set before onCreateDialog and onSaveInstanceState
     * run, since both read it.
     */
    MyCharacterModel myCharacter;
    Button imageDownloadButton;
    private boolean isProcessing = false;
    /**
     * Activity whose slot-move state and grid the "use" button changes. The download handler also
     * passes it to the permission check and the save task.
     */
    MainActivity mainActivity;

    public ModalMyCharacterFragment() {
    }

    /**
     * Both values live in fields; a dialog recreated through the empty constructor takes the
     * character back by its id from the saved state, and the activity from getActivity().
     */
    public ModalMyCharacterFragment(MyCharacterModel selectedCharacter, MainActivity mainActivity){
        myCharacter = selectedCharacter;
        this.mainActivity = mainActivity;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 作り直されたときは保存したIDからキャラクターを読み直す
        if (savedInstanceState != null) {
            // A rebuilt dialog gets its activity here, so the host must be a MainActivity or this
            // cast fails.
            mainActivity = (MainActivity) getActivity();
            // Only the id survives the rebuild, so the full row is read again from storage.
            myCharacter = new MyCharacterModelDAO().findByMyCharacterID(savedInstanceState.getInt("my_character_id"));
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.modal_mycharacter);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //画像セット
        if( myCharacter.thumnail_file != null ) {
            // The thumbnail name is resolved under the app's internal files directory. A file that
            // cannot be decoded gives a null bitmap and an empty image view.
            Bitmap bmp = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + myCharacter.thumnail_file);
            ImageView character_img = (ImageView) dialog.findViewById(R.id.modal_mycharacter_img);
            character_img.setImageBitmap(bmp);
        }

        //キャラクタータイプごとに名前の色を変える
        TextView character_name = (TextView) dialog.findViewById(R.id.modal_mycharacter_name);
        character_name.setText(myCharacter.my_character_name);
        // Only "girl" and "boy" recolour the name. Context.getColor needs API 23, which is above
        // LOLLIPOP_MR1, so older devices use ContextCompat.
        if(myCharacter.my_character_type.equals("girl")) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                character_name.setTextColor(getActivity().getColor(R.color.color_girl_base));
            } else {
                character_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_girl_base));
            }
        } else if( myCharacter.my_character_type.equals("boy") ) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                character_name.setTextColor(getActivity().getColor(R.color.color_boy_base));
            } else {
                character_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_boy_base));
            }
        }

        dialog.findViewById(R.id.modal_mycharacter_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // The character type picks which creation screen opens for editing: the girl
                // editor or the boy editor.
                switch(myCharacter.my_character_type){
                    case "girl":
                        intent = new Intent(getActivity(), CharaCreateGirlActivity.class);
                        break;
                    case "boy" :
                        intent = new Intent(getActivity(), CharaCreateBoyActivity.class);
                        break;
                    default:
                        break;
                }
                // The editor gets the character's id under the "my_character_id" extra.
                intent.putExtra("my_character_id", myCharacter.my_character_id);
                getActivity().startActivity(intent);
                dismiss();
            }
        });

        dialog.findViewById(R.id.modal_mycharacter_use_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid is looked up in the activity's view tree, not in this dialog.
                GridView gridView = (GridView) mainActivity.findViewById(R.id.fragment_mychara_throttle_gridview);

                // If a move is already pending, the button only closes the dialog and the first
                // chosen character stays stored. Otherwise it sets the flag, stores this character
                // on the activity as the move source, and tints the grid blue to show the move is
                // pending.
                if(!mainActivity.isSlotMovePending()){
                    mainActivity.setSlotMovePending(true);
                    Log.v("マイキャラスロット移動元","fragment.getThrottleChangeActiveFlag()->" + mainActivity.isSlotMovePending());
                    mainActivity.setCharacterModel(myCharacter);
                    Log.v("マイキャラスロット移動元","fragment.setSelectedMyCharacterModel->" + mainActivity.getCharacterModel().member_id);
                    gridView.setBackgroundColor(Color.BLUE);
                    Log.v("マイキャラスロット移動元",
                            "member_id->" + myCharacter.member_id +
                                    " my_character_id->"+myCharacter.my_character_id);
                }
                dismiss();
            }
        });

        dialog.findViewById(R.id.modal_mycharacter_layoutcreate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout screen receives the same id extra as the editor.
                Intent intent = new Intent(getActivity(), CharaLayoutActivity.class);
                intent.putExtra("my_character_id", myCharacter.my_character_id);
                getActivity().startActivity(intent);
                dismiss();
            }
        });

        // 画像ダウンロードボタン
        imageDownloadButton = (Button)dialog.findViewById(R.id.modal_mycharacter_image_dl_btn);
        imageDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log("画像ダウンロードクリック");
                // The dialog closes only when the storage permission check passes. If the check
                // fails, the dialog stays open and nothing is saved.
                if (AppHelper.checkStoragePermission(mainActivity)) {
                    // Monthly members save the image straight away. Other users instead get the
                    // activity's ad dialog for this character.
                    if (AppHelper.isMonthlyMemberFlag()) {
                        // 月会員
                        new Thread(new Runnable() {
                            public void run() {    //  書き込み処理を別スレッドで実行
                                ImageSaveTask task = new ImageSaveTask(mainActivity);
                                task.setModel(myCharacter);
                                task.setFileName("character_image");
                                task.execute();
                            }
                        }).start();
                    } else {
                        // 非会員
                        AppHelper.showAdCustomDialog(mainActivity, "custom_dialog_type_mycharacter_img_dl", myCharacter);
                    }
                    dismiss();
                }
            }
        });

        dialog.findViewById(R.id.modal_mycharacter_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved. onCreateDialog rebuilds the rest from storage, so myCharacter must
        // not be null here.
        outState.putInt("my_character_id", myCharacter.my_character_id);
    }
}
