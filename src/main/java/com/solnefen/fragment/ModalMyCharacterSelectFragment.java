/*
 * Shows a grid of saved characters inside CharaLayoutActivity so the user can pick one. The
 * adapter receives that activity, and the only button on the dialog closes it. A rebuilt dialog
 * reloads every stored character through the DAO instead of keeping the list it was given.
 */
package com.solnefen.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.solnefen.CharaLayoutActivity;
import com.solnefen.R;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.dao.MyCharacterModelDAO;

import java.util.List;

import unnamed.MyCharacterSelectAdapter;

public class ModalMyCharacterSelectFragment extends DialogFragment {

    /**
     * Rows shown in the grid. A rebuilt dialog replaces the constructor's list with all stored
     * rows.
     */
    List<MyCharacterModel> characters;
    public ModalMyCharacterSelectFragment() {
    }
    /**
     * The list is held in a field; a recreated dialog reads the characters again, as the layout
     * screen does at its start.
     */
    public ModalMyCharacterSelectFragment(List<MyCharacterModel> characters){
        this.characters = characters;
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A rebuild replaces the list with every row that getSelectAll returns.
            characters = new MyCharacterModelDAO().getSelectAll();
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.modal_mycharacter_select);
        // The dialog is not cancelable, so the back key and outside taps do nothing and only the
        // close button dismisses it.
        setCancelable(false);
        GridView gridView = (GridView) dialog.findViewById(R.id.modal_mycharacter_select_gridview);
        // The activity cast requires the host to be a CharaLayoutActivity. Each grid cell uses the
        // common_chara_select_list_item layout.
        gridView.setAdapter(new MyCharacterSelectAdapter((CharaLayoutActivity)getActivity(),R.layout.common_chara_select_list_item, characters ));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.modal_mycharacter_select_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }
}
