/*
 * Shows a blocking full-screen dialog that neither the back key nor a touch outside can dismiss.
 * The only way out is the close button in its layout, which dismisses the dialog and then finishes
 * the host activity.
 */
package com.solnefen.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solnefen.R;

/*
  Modal화면 (로딩)
 */
public class ModalLoadingFragment extends DialogFragment {
    private final String tag = getClass().getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        // Both calls are needed, because DialogFragment copies its own cancelable flag onto the
        // dialog and would otherwise override the line above.
        setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.modal_mycharacter_contribution);
        dialog.findViewById(R.id.modal_mycharacter_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModalLoadingFragment.this.dismiss();
                ModalLoadingFragment.this.getActivity().finish();
            }
        });
        return dialog;
    }

}
