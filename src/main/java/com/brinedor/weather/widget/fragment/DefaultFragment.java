/*
 * Shows the widget background that is saved now, or the built-in default images when none is
 * saved. It reuses the layout of the add screen with the add icon and label hidden. Apply sends
 * the same skin-click broadcast as `AddImageFragment` without writing any preference, and both
 * buttons then call the attached `HomeScreenActivity`.
 */
package com.brinedor.weather.widget.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.BitmapUtil;
import com.brinedor.weather.widget.util.HomeScreenCallback;
import com.brinedor.weather.widget.util.PreferenceStore;
import com.brinedor.weather.widget.activity.HomeScreenActivity;

public class DefaultFragment extends Fragment {

    private HomeScreenCallback host = null;
    private ImageView previewView;
    private ImageView addImageView;
    private ImageView previewBackground;
    private Button cancelButton, applyButton;
    private ImageView addIcon;
    private TextView addLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment, container,false);
        previewView = view.findViewById(R.id.preView);
        previewBackground = view.findViewById(R.id.preview_bg);
        addImageView = view.findViewById(R.id.addView);
        cancelButton = view.findViewById(R.id.cancle);
        applyButton = view.findViewById(R.id.apply);
        addIcon = view.findViewById(R.id.iv_add);
        addLabel = view.findViewById(R.id.tv_add);

        // This screen only shows the saved background, so the add controls from the shared layout
        // are hidden.
        addLabel.setVisibility(View.GONE);
        addIcon.setVisibility(View.GONE);

        loadSavedBackground();
        return view;
    }

    /**
     * Read from the preference that `AddImageFragment.saveSelectedImage` writes; null or empty
     * means the user has not saved an image.
     */
    private String imagePath;

    private void loadSavedBackground() {
        imagePath = PreferenceStore.get(App.getAppContext(), "KEY_LASTEST_WIDGET_BACKGROUND", null);

        if (imagePath != null && !imagePath.equals("")) {
            // The stored file is decoded and scaled once, and the one bitmap fills both the add
            // view and the preview background.
            Bitmap background = BitmapUtil.scale(BitmapUtil.decodeFile(imagePath), 2);
            addImageView.setImageBitmap(background);

            previewBackground.setImageBitmap(background);
            previewView.setImageResource(R.mipmap.mode1);
        } else {//默认
            // With no saved path, the built-in background and preview images are shown instead.
            addImageView.setImageResource(R.mipmap.widget_bg);
            previewView.setImageResource(R.mipmap.widget_preview);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton.setOnClickListener(this::onCancelClicked);
        applyButton.setOnClickListener(this::onApplyClicked);
    }

    final void onCancelClicked(View view) {
        host.onSkinChanged();
    }

    final void onApplyClicked(View view) {
        applySkin();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        host = (HomeScreenActivity) activity;
    }

    /**
     * Sends the broadcast with whatever background is already stored, since this screen never
     * changes the preference.
     */
    private void applySkin() {
        getActivity().sendBroadcast(new Intent("com.brinedor.weather.widget.beach.CLICK_SKIN"));
        host.onSkinChanged();
    }

}
