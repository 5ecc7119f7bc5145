/*
 * Shows an action dialog for a character placed in a slot, opened from a MyCharaFragment. The name
 * is coloured by type and the thumbnail is loaded from internal storage. The edit and layout
 * buttons open their screens with the slot model's mycharacter_id. The "use" button turns the slot
 * into empty data for the same rank and member, saves it, and asks the owning fragment to refresh
 * its lists. The slot model and the fragment come only from the constructor, and onCreateDialog
 * does not read savedInstanceState.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.CharaCreateBoyActivity;
import com.solnefen.CharaCreateGirlActivity;
import com.solnefen.CharaLayoutActivity;
import com.solnefen.R;
import com.solnefen.model.MyCharacterThrottleModel;

import unnamed.MyCharaFragment;

public class ModalMyCharacterThrottleFragment extends DialogFragment {
    /**
     * Fragment whose refreshLists runs after a slot is cleared.
     */
    MyCharaFragment throttleCallback;
    /**
     * Slot row. Its character id is read from mycharacter_id, and its rank and member_id from
     * their own fields.
     */
    MyCharacterThrottleModel myCharacter;
    public ModalMyCharacterThrottleFragment() {
    }
    public ModalMyCharacterThrottleFragment(MyCharacterThrottleModel selectedCharacter, MyCharaFragment fragment ){
        this.myCharacter = selectedCharacter;
        this.throttleCallback = fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.modal_mycharacter_throttle);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //キャラクタータイプごとに名前の色を変える
        TextView character_name = (TextView) dialog.findViewById(R.id.modal_mycharacter_throttle_name);
        character_name.setText(myCharacter.my_character_name);
        // Only "girl" and "boy" recolour the name. Context.getColor needs API 23, so older devices
        // use ContextCompat.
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


        if( myCharacter.thumnail_file != null ) {
            // The thumbnail name is resolved under the app's internal files directory. An
            // unreadable file gives a null bitmap and an empty view.
            Bitmap bmp = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + myCharacter.thumnail_file);
            ImageView character_img = (ImageView) dialog.findViewById(R.id.modal_mycharacter_throttle_img);
            character_img.setImageBitmap(bmp);
        }

        dialog.findViewById(R.id.modal_mycharacter_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // The character type picks which creation screen opens for editing.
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
                // mycharacter_id from the slot row goes out under the "my_character_id" key that
                // the creation screens receive.
                intent.putExtra("my_character_id", myCharacter.mycharacter_id);
                getActivity().startActivity(intent);
                dismiss();
            }
        });

        dialog.findViewById(R.id.modal_mycharacter_use_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //スロットを空データにして保存し、一覧を更新する
                myCharacter.setEnptyData(myCharacter.my_character_top_throttle_rank, myCharacter.member_id);
                // The cleared row is saved before refreshLists runs on the fragment, and the
                // dialog closes last.
                myCharacter.save();
                throttleCallback.refreshLists();
                dismiss();
            }
        });

        dialog.findViewById(R.id.modal_mycharacter_layoutcreate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CharaLayoutActivity.class);
                // The layout screen receives the slot's character id under the same extra key as
                // the editor.
                intent.putExtra("my_character_id", myCharacter.mycharacter_id);
                getActivity().startActivity(intent);
                dismiss();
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
}
