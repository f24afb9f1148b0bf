/*
 * Shows a full-screen dialog that asks for a skin type and passes the chosen number to an
 * OnSkinTypeDialogListener. onCreateDialog reads the stored last device model, the locale country
 * and the isTablet flag. From these it picks the image, the prompt text and whether the selector
 * is visible, and on phones whether six buttons answer directly. Otherwise the answer comes from a
 * SkinChooseDialogFragment shown in this fragment's child fragment manager with this fragment as
 * its listener, and it returns through onSkinChooseDialogSelected, which forwards it and closes
 * this dialog. show() keeps at most one instance per fragment manager, keyed by the class name.
 */
package com.gardanor.homelight.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.helper.PreferencesHelper;

public class SkinTypeDialogFragment extends DialogFragment implements SkinChooseDialogFragment.OnSkinChooseDialogListener {

    /**
     * Outer receiver of the final skin type. While it is null, onSkinChooseDialogSelected forwards
     * nothing and does not dismiss.
     */
    private OnSkinTypeDialogListener mListener;

    /**
     * View references found in onCreateDialog, set to null in onDestroyView.
     */
    private ViewHolder mViewHolder = new ViewHolder();

    public interface OnSkinTypeDialogListener {
        void onSkinTypeDialogSelected(int skinType);
    }

    /**
     * The six button fields are filled only on non-tablets for the seven models in the button list
     * in onCreateDialog, and stay null otherwise.
     */
    private static class ViewHolder {
        // Both tablet and smartphone
        ImageView skinType;
        ImageView skinTypeImage;
        TextView  skinTypeText;
        ImageView skinTypeSelector;

        // Phone only
        Button btnSkinType1;
        Button btnSkinType2;
        Button btnSkinType3;
        Button btnSkinType4;
        Button btnSkinType5;
        Button btnSkinType6;
    }

    public void setOnSkinTypeDialogListener(OnSkinTypeDialogListener listener) {
        mListener = listener;
    }

    /**
     * If a fragment tagged with this class's name already exists, no new dialog is created and the
     * given listener is not applied to the existing one.
     */
    public static void show(FragmentManager fragmentManager, OnSkinTypeDialogListener listener) {
        SkinTypeDialogFragment fragment = (SkinTypeDialogFragment)fragmentManager.findFragmentByTag(SkinTypeDialogFragment.class.getName());

        if (fragment == null) {
            fragment = new SkinTypeDialogFragment();
            fragment.setOnSkinTypeDialogListener(listener);
            fragment.show(fragmentManager, SkinTypeDialogFragment.class.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mViewHolder = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_skintype, null);

        mViewHolder.skinType         = (ImageView)view.findViewById(R.id.change_skin_type);
        mViewHolder.skinTypeImage = (ImageView)view.findViewById(R.id.skin_type_image);
        mViewHolder.skinTypeSelector = (ImageView)view.findViewById(R.id.skin_type_selector);
        mViewHolder.skinTypeText  = (TextView)view.findViewById(R.id.skin_type_text);

        // Country of the configuration locale, such as "NZ". Together with the model, it decides
        // whether the pop-up image path is used.
        String countryISOCode = getActivity().getResources().getConfiguration().locale.getCountry();
        // An R.string id that is compared against the model string ids below, not the model text
        // itself.
        int lastmodel = PreferencesHelper.getLastDeviceModel(getActivity());

        // Show the skin type selector for these models
        if (lastmodel == R.string.G932E ||
            lastmodel == R.string.G933E ||
            lastmodel == R.string.G934E ||
            lastmodel == R.string.G935E ||
            lastmodel == R.string.G937E ||
            lastmodel == R.string.G971PE ||
            lastmodel == R.string.G972PE ||
            lastmodel == R.string.G960E) {
            // There is no else, so other models keep whatever visibility the layout gives the
            // selector.
            mViewHolder.skinTypeSelector.setVisibility(View.VISIBLE);
        }

        // Three paths follow. On tablets and phones alike, G934E or G931A with country NZ or AU
        // get the pop-up image. Otherwise tablets only swap the image, and phones give seven
        // models six direct buttons.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if ((countryISOCode.equals("NZ") || countryISOCode.equals("AU")) &&
                (lastmodel == R.string.G934E || lastmodel == R.string.G931A)) {
                // Display skin type selection dialog from pop-up image

                if (lastmodel == R.string.G934E) {
                    // Worked case: a tablet with country "AU" and model G934E lands here, shows
                    // g934abig, and a tap on the image opens the chooser. The same model with
                    // country "US" instead reaches the else branch and gets g934e_without_halo.
                    mViewHolder.skinTypeImage.setImageResource(R.drawable.g934abig);
                }
                else {
                    mViewHolder.skinTypeImage.setImageResource(R.drawable.g931a);
                }

                // Shown in the child fragment manager with this fragment as listener, which is
                // what the final cast of getParentFragment() in SkinChooseDialogFragment relies
                // on.
                mViewHolder.skinTypeImage.setOnClickListener(new OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          SkinChooseDialogFragment.show(getChildFragmentManager(), SkinTypeDialogFragment.this);
                      }
                });
            }
            else {
                // On tablets these six models skip every image change and keep the layout's image.
                if (lastmodel != R.string.G940E &&
                        lastmodel != R.string.G946E &&
                        lastmodel != R.string.G930E &&
                        lastmodel != R.string.G945E &&
                        lastmodel != R.string.G947E &&
                        lastmodel != R.string.G973PE) {
                    // R.string.G960E, like the six models above, keeps the layout's image. Any
                    // other model not listed here gets scan_image_type_2.
                    if (lastmodel == R.string.G932E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g932e_without_halo);
                    }
                    else if (lastmodel == R.string.G933E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g933e_without_halo);
                    }
                    else if (lastmodel == R.string.G934E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g934e_without_halo);
                    }
                    else if (lastmodel == R.string.G935E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g935e_without_halo);
                    }
                    else if (lastmodel == R.string.G937E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g937e_without_halo);
                    }
                    else if (lastmodel == R.string.G971PE) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g971p_without_halo);
                    }
                    else if (lastmodel == R.string.G972PE) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g972pe_without_halo);
                    }
                    else if (lastmodel != R.string.G960E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.scan_image_type_2);
                    }
                }
            }
        }
        else {
            // Seven models, G960E among them, answer through buttons. Each button calls
            // onSkinChooseDialogSelected directly with its number, so no chooser dialog is needed
            // for them.
            if (lastmodel == R.string.G940E ||
                    lastmodel == R.string.G946E ||
                    lastmodel == R.string.G930E ||
                    lastmodel == R.string.G945E ||
                    lastmodel == R.string.G947E ||
                    lastmodel == R.string.G973PE ||
                    lastmodel == R.string.G960E) {
                // Display skin type selection dialog using 6 buttons
                mViewHolder.btnSkinType1 = (Button)view.findViewById(R.id.skin_type_1);
                mViewHolder.btnSkinType2 = (Button)view.findViewById(R.id.skin_type_2);
                mViewHolder.btnSkinType3 = (Button)view.findViewById(R.id.skin_type_3);
                mViewHolder.btnSkinType4 = (Button)view.findViewById(R.id.skin_type_4);
                mViewHolder.btnSkinType5 = (Button)view.findViewById(R.id.skin_type_5);
                mViewHolder.btnSkinType6 = (Button)view.findViewById(R.id.skin_type_6);

                // Button k reports k, so btnSkinType3 calls onSkinChooseDialogSelected(3), which
                // forwards 3 and closes this dialog when a listener is set.
                mViewHolder.btnSkinType1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSkinChooseDialogSelected(1);
                    }
                });
                mViewHolder.btnSkinType2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSkinChooseDialogSelected(2);
                    }
                });
                mViewHolder.btnSkinType3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSkinChooseDialogSelected(3);
                    }
                });
                mViewHolder.btnSkinType4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSkinChooseDialogSelected(4);
                    }
                });
                mViewHolder.btnSkinType5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSkinChooseDialogSelected(5);
                    }
                });
                mViewHolder.btnSkinType6.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSkinChooseDialogSelected(6);
                    }
                });

                // Default image for all button models, which G960E replaces on the next line.
                mViewHolder.skinTypeImage.setImageResource(R.drawable.skin_type_g960e);
                if (lastmodel == R.string.G960E) {
                    mViewHolder.skinTypeImage.setImageResource(R.drawable.g960e_without_halo);
                }
            }
            else {
                // Unlike the tablet path, no group keeps the layout's image here. Any model not
                // matched below, such as G931A outside NZ and AU, falls through to
                // scan_image_type_2.
                if ((countryISOCode.equals("NZ") || countryISOCode.equals("AU")) &&
                        (lastmodel == R.string.G934E || lastmodel == R.string.G931A)) {
                    // Display skin type selection dialog from pop-up image

                    if (lastmodel == R.string.G934E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g934abig);
                    }
                    else {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g931a);
                    }

                    mViewHolder.skinTypeImage.setOnClickListener(new OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              SkinChooseDialogFragment.show(getChildFragmentManager(), SkinTypeDialogFragment.this);
                          }
                    });
                }
                else {
                    if (lastmodel == R.string.G932E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g932e_without_halo);
                    }
                    else if (lastmodel == R.string.G933E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g933e_without_halo);
                    }
                    else if (lastmodel == R.string.G934E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g934e_without_halo);
                    }
                    else if (lastmodel == R.string.G935E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g935e_without_halo);
                    }
                    else if (lastmodel == R.string.G937E) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g937e_without_halo);
                    }
                    else if (lastmodel == R.string.G971PE) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g971p_without_halo);
                    }
                    else if (lastmodel == R.string.G972PE) {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.g972pe_without_halo);
                    }
                    else {
                        mViewHolder.skinTypeImage.setImageResource(R.drawable.scan_image_type_2);
                    }
                }
            }
        }

        // Same eight models as the selector check: they get the phototype text and every other
        // model gets the treatment question. The text is set on every path, whatever the tablet
        // flag or country.
        if (lastmodel == R.string.G932E ||
            lastmodel == R.string.G933E ||
            lastmodel == R.string.G934E ||
            lastmodel == R.string.G935E ||
            lastmodel == R.string.G937E ||
            lastmodel == R.string.G971PE ||
            lastmodel == R.string.G972PE ||
            lastmodel == R.string.G960E) {
            mViewHolder.skinTypeText.setText(R.string.phototype_information);
        }
        else {
            mViewHolder.skinTypeText.setText(R.string.treatment_skin_question);
        }

        // Both the skinType view and the selector open the same chooser. show() skips creating one
        // when a fragment with its tag is already found.
        mViewHolder.skinType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 SkinChooseDialogFragment.show(getChildFragmentManager(), SkinTypeDialogFragment.this);
            }
        });

        mViewHolder.skinTypeSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 SkinChooseDialogFragment.show(getChildFragmentManager(), SkinTypeDialogFragment.this);
            }
        });

        // Unlike SkinChooseDialogFragment, no window background drawable is set here.
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onSkinChooseDialogSelected(int skinType) {
        if (mListener != null) {
            mListener.onSkinTypeDialogSelected(skinType);
            dismiss();
        }
    }
}
