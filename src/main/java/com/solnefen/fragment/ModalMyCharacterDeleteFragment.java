/*
 * Shows a full-screen dialog without a title that asks to delete one saved character, which it
 * loads from local storage by its id. The id comes from the constructor, or from the saved bundle
 * when the system rebuilds the dialog. onSaveInstanceState writes the id under the same key that
 * onCreateDialog reads it from. Confirming shows the activity's progress dialog, sends the delete
 * request through ApiRequester and closes. The two close buttons only dismiss. The host activity
 * must be a BaseActivity, because the delete handler casts to it.
 */
package com.solnefen.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.R;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.dao.MyCharacterModelDAO;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiRequester;

public class ModalMyCharacterDeleteFragment extends DialogFragment {
    /**
     * Id of the character to load and delete. It stays 0 unless the constructor or a restored
     * bundle sets it.
     */
    int my_character_id;
    /**
     * Row loaded in onCreateDialog. The delete handler takes the id it sends from this model, not
     * from my_character_id.
     */
    MyCharacterModel model;
    public ModalMyCharacterDeleteFragment() {
    }
    /**
     * The id lives in a field; a dialog the system recreates through the empty constructor takes
     * it back from its saved state.
     */
    public ModalMyCharacterDeleteFragment(int id){
        this.my_character_id = id;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only a rebuilt dialog receives a bundle, so a new dialog keeps the id from its
        // constructor.
        if (savedInstanceState != null) {
            my_character_id = savedInstanceState.getInt("my_character_id");
        }
        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView, so this call has to come first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.modal_mycharacter_delete);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //モデル取得
        MyCharacterModelDAO model_dao = new MyCharacterModelDAO();
        // The name, thumbnail, colour and the id sent to the server all come from this one lookup.
        model = model_dao.findByMyCharacterID(my_character_id);

        //画像セット
        if( model.thumnail_file != null ) {
            // thumnail_file is a name relative to the app's internal files directory. decodeFile
            // returns null for an unreadable file, which leaves the image view empty.
            Bitmap bmp = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + model.thumnail_file);
            ImageView character_img = (ImageView) dialog.findViewById(R.id.modal_mycharacter_delete_img);
            character_img.setImageBitmap(bmp);
        }

        //キャラクタータイプごとに名前の色を変える
        TextView character_name = (TextView) dialog.findViewById(R.id.modal_mycharacter_delete_name);
        character_name.setText(model.my_character_name);
        // Only the type strings "girl" and "boy" change the name colour. Any other type keeps the
        // colour set in the layout.
        if(model.my_character_type.equals("girl")) {
            // Context.getColor(int) exists from API 23, the first level above LOLLIPOP_MR1. Older
            // devices resolve the colour through ContextCompat.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                character_name.setTextColor(getActivity().getColor(R.color.color_girl_base));
            } else {
                character_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_girl_base));
            }
        } else if( model.my_character_type.equals("boy") ) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                character_name.setTextColor(getActivity().getColor(R.color.color_boy_base));
            } else {
                character_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_boy_base));
            }
        }

        dialog.findViewById(R.id.modal_mycharacter_delete_close_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.findViewById(R.id.modal_mycharacter_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showProgressDialog(getActivity(), getString(R.string.str_now_delete_character_date), null);

                // キャラクター削除API呼び出し
                Map<String, String> opt = new HashMap<String, String>();
                // Every option value travels as a string. execute_type goes out as the fixed value
                // 3, together with the character id.
                opt.put("execute_type", String.valueOf(3));
                opt.put("my_character_id", String.valueOf(model.my_character_id));
                ApiRequester requester = new ApiRequester((BaseActivity)getActivity());
                // The last argument is the tag string that ApiRequester receives with this call.
                requester.request(getActivity(), "RegistMyCharacterData", opt, "mychara_delete");

                // The dialog closes at once, without waiting for the reply. The progress dialog
                // shown on the activity stays up.
                dismiss();
            }
        });
        dialog.findViewById(R.id.modal_mycharacter_delete_close_btn).setOnClickListener(new View.OnClickListener() {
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
        // The key must match the one read in onCreateDialog, or a rebuilt dialog would load id 0.
        outState.putInt("my_character_id", my_character_id);
    }
}
