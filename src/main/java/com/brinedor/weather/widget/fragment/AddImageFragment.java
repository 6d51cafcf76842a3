/*
 * Lets the user pick an image from the gallery, crop it to a 2:1 JPEG in the system crop screen,
 * preview it, and save it as the widget background. Tapping the add view starts the gallery with
 * request 111. `onActivityResult` passes the chosen URI to `cropImage`, which starts the crop with
 * request 20 and writes into `tempFile`. The crop result is decoded into the preview and sets
 * `imagePath`. Apply stores that path in preferences, sends the skin-click broadcast and calls
 * `host`. Cancel calls `host` alone.
 */
package com.brinedor.weather.widget.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AddImageFragment extends Fragment {

    /**
     * Set in `onAttach` by casting the activity to `HomeScreenActivity`, so this fragment must be
     * attached to one. Both the cancel and save paths call it.
     */
    private HomeScreenCallback host = null;
    private ImageView previewView, addIcon;
    private ImageView addImageView;
    private Button cancelButton, applyButton;
    private TextView addLabel;
    /**
     * 裁剪图片的输出文件
     */
    private File tempFile;
    /**
     * Stays null until a crop result decodes and resolves to a path. While it is null,
     * `saveSelectedImage` does nothing.
     */
    private String imagePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment, container, false);
        previewView = view.findViewById(R.id.preView);
        addImageView = view.findViewById(R.id.addView);
        cancelButton = view.findViewById(R.id.cancle);
        addIcon = view.findViewById(R.id.iv_add);
        addLabel = view.findViewById(R.id.tv_add);
        applyButton = view.findViewById(R.id.apply);

        previewView.setImageResource(R.mipmap.mode1);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every crop writes its output to this one file on external storage, so each new crop
        // overwrites the last. It is set here, before any click can reach `cropImage`.
        tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

        addImageView.setOnClickListener(this::onGalleryClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        applyButton.setOnClickListener(this::onSaveClicked);
    }

    final void onGalleryClicked(View view) {

        openGallery();
    }

    final void onCancelClicked(View view) {
        host.onSkinChanged();
    }

    private void onSaveClicked(View v) {
        saveSelectedImage();
    }

    /**
     * 从相册选取图片
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 111 sends the pick result to the crop step in `onActivityResult`.
        startActivityForResult(intent, 111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or crop leaves the preview and imagePath unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            // 如果用户取消照片编辑
            return;
        }

        Log.e("TAG", requestCode + "    " + (data != null ? data.getData() : null));
        // Both steps need a URI in the returned intent; a result without data or without a URI is
        // dropped for either request code.
        if (data != null && data.getData() != null) {
            switch (requestCode) {
                case 111:
                    cropImage(data.getData());
                    break;

                case 20:
                    // Request 20 is the crop result. Its URI is opened as a stream and decoded,
                    // and the try block closes the stream even when decoding fails.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            // `imagePath` is only replaced when the bitmap decodes, so an
                            // unreadable crop keeps the previous choice.
                            addImageView.setImageBitmap(BitmapUtil.scale(bitmap, 2));
                            imagePath = resolvePath(App.getAppContext(), data.getData());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The 2:1 aspect and the 500x250 output keep the same ratio. Because "return-data" is
        // false, the cropped image comes back through the `EXTRA_OUTPUT` file rather than inside
        // the intent.
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

        // Request code 20 sends the crop result to the decode branch in `onActivityResult`.
        startActivityForResult(intent, 20);
    }

    /**
     * To find out the real path of the photo from Uri
     *
     * @param context Context
     * @param uri     Uri
     * @return the real path of the photo
     */

    private String resolvePath(Context context, Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            String path = null;
            // A URI with no scheme or a file scheme already holds the filesystem path in its path
            // part.
            if (scheme == null) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // A content URI is queried for the `MediaStore` DATA column. The path stays null
                // if the cursor is null, the cursor has no row, or the column is missing (index
                // -1).
                String[] CONTENT_PROJECTION = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, CONTENT_PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
            // Any other scheme, such as http, reaches here with `path` still null.
            return path;
        }

        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        host = (HomeScreenActivity) activity;
    }

    private void saveSelectedImage() {
        if (imagePath != null) {
            // `DefaultFragment.loadSavedBackground` reads this same key back.
            PreferenceStore.put(App.getAppContext(), "KEY_LASTEST_WIDGET_BACKGROUND", imagePath);
            getActivity().sendBroadcast(new Intent("com.brinedor.weather.widget.beach.CLICK_SKIN"));
            host.onSkinChanged();
        }
    }

}
