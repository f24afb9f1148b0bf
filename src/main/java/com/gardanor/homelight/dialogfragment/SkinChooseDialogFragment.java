/*
 * Shows a full-screen, untitled dialog of skin-type images and reports which one the user tapped.
 * show() adds at most one instance per fragment manager, keyed by the class name. onCreateDialog
 * inflates the layout and wires the taps. dismissAndReturn maps the tapped view id to a number
 * from 1 to 6, hands it to the listener, then closes both this dialog and its parent
 * SkinTypeDialogFragment. The info text is visible only when the stored last device model equals
 * R.string.G960E.
 */
package com.gardanor.homelight.dialogfragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.helper.PreferencesHelper;

public class SkinChooseDialogFragment extends DialogFragment {
    /**
     * Receives the chosen number. It is set only through the setter, and the callback is skipped
     * while it is null.
     */
    private OnSkinChooseDialogListener mListener;

    /**
     * Holds the views found in onCreateDialog and is cleared to null in onDestroyView.
     */
    private ViewHolder mViewHolder = new ViewHolder();

    public interface OnSkinChooseDialogListener {
        void onSkinChooseDialogSelected(int skinType);
    }

    private static class ViewHolder {
        ImageView type0;
        ImageView type1;
        ImageView type2;
        ImageView type3;
        ImageView type4;
        ImageView type5;
        ImageView type6;
        TextView  skinChooserInfo;
    }

    public void setOnSkinChooseDialogListener(OnSkinChooseDialogListener listener) {
        mListener = listener;
    }

    /**
     * If a fragment tagged with this class's name already exists, nothing happens and the given
     * listener is not applied to it, so repeated calls do not stack a second chooser.
     */
    public static void show(FragmentManager fragmentManager, OnSkinChooseDialogListener listener) {
        SkinChooseDialogFragment fragment = (SkinChooseDialogFragment)fragmentManager.findFragmentByTag(SkinChooseDialogFragment.class.getName());

        if (fragment == null) {
            fragment = new SkinChooseDialogFragment ();
            fragment.setOnSkinChooseDialogListener(listener);
            fragment.show(fragmentManager, SkinChooseDialogFragment.class.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mViewHolder = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the view becomes the dialog's content through
        // setContentView below.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_skin_chooser, null);

        mViewHolder.type1         = (ImageView)view.findViewById(R.id.skin_type_1);
        mViewHolder.type2         = (ImageView)view.findViewById(R.id.skin_type_2);
        mViewHolder.type3         = (ImageView)view.findViewById(R.id.skin_type_3);
        mViewHolder.type4         = (ImageView)view.findViewById(R.id.skin_type_4);
        mViewHolder.type5         = (ImageView)view.findViewById(R.id.skin_type_5);
        mViewHolder.type6         = (ImageView)view.findViewById(R.id.skin_type_6);
        mViewHolder.type0         = (ImageView)view.findViewById(R.id.skin_type_0);
        mViewHolder.skinChooserInfo = (TextView)view.findViewById(R.id.skin_chooser_info);

        // One shared listener serves type1 to type6, and the view id tells dismissAndReturn which
        // image was tapped.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndReturn(v.getId());
            }
        };

        // The stored model is compared with string resource ids, so it holds an R.string id rather
        // than the model text.
        int lastmodel = PreferencesHelper.getLastDeviceModel(getActivity());

        if (lastmodel == R.string.G960E) {
            mViewHolder.skinChooserInfo.setVisibility(View.VISIBLE);
        }
        else {
            mViewHolder.skinChooserInfo.setVisibility(View.GONE);
        }

        // type0 only closes this dialog. It sends no value and leaves the parent dialog open.
        mViewHolder.type0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mViewHolder.type1.setOnClickListener(listener);
        mViewHolder.type2.setOnClickListener(listener);
        mViewHolder.type3.setOnClickListener(listener);
        mViewHolder.type4.setOnClickListener(listener);
        mViewHolder.type5.setOnClickListener(listener);
        mViewHolder.type6.setOnClickListener(listener);

        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Fills the whole screen and paints the window with the transparent_black color behind the
        // content.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_black)));

        return dialog;
    }

    /**
     * Maps the tapped id to a skin type, so R.id.skin_type_4 gives 4, and any id outside
     * skin_type_1 to skin_type_6 leaves the default 0. Precondition: this fragment must have been
     * shown through a SkinTypeDialogFragment's child fragment manager, because the last step casts
     * getParentFragment() to that class.
     */
    private void dismissAndReturn(int id) {
        int skinType = 0;

        switch (id) {
            case R.id.skin_type_1 :
                skinType = 1;
                break;
            case R.id.skin_type_2 :
                skinType = 2;
                break;
            case R.id.skin_type_3 :
                skinType = 3;
                break;
            case R.id.skin_type_4 :
                skinType = 4;
                break;
            case R.id.skin_type_5 :
                skinType = 5;
                break;
            case R.id.skin_type_6 :
                skinType = 6;
                break;
        }

        // The listener runs before any dismiss, so a SkinTypeDialogFragment listener receives the
        // value while both dialogs are still attached.
        if (mListener != null) {
            mListener.onSkinChooseDialogSelected(skinType);
        }

        dismiss();

        ((SkinTypeDialogFragment)getParentFragment()).dismiss();
    }
}
