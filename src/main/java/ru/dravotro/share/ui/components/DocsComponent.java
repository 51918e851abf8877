/*
 * Custom layout showing a title, a comment and a picture slot for one document photo. Tapping the
 * picture asks for permissions; once they are granted, a bottom image picker opens. The chosen
 * file is decoded into bitmap and shown in the slot, and the picker is dismissed. pictureListener
 * hears every tap, whether or not a photo is picked later. callBack hears only after a photo has
 * loaded.
 */
package ru.dravotro.share.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gun0912.tedpermission.PermissionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.File;
import java.util.ArrayList;

import ru.dravotro.share.App;
import ru.dravotro.share.R;
import ru.dravotro.share.Utils;

public class DocsComponent extends LinearLayout {
    @BindView(R.id.tTitle)
    TextView tTitle;
    @BindView(R.id.tComment)
    TextView tComment;
    @BindView(R.id.tPictures)
    ImageView tPictures;
    private final View v;
    private Context context;
    private TedBottomPicker tedBottomPicker;
    private CallBack callBack;
    private PictureListener pictureListener;
    /**
     * Null until the first photo is picked; each new pick replaces it.
     */
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public DocsComponent(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.docs_component, this, true);
        // inflate with attachToRoot true returns the root, so v is this component and binding
        // searches its children.
        ButterKnife.bind(this, v);
        tPictures.setOnClickListener(v -> {
            getPhoto();
            // getPhoto runs first, so this listener fires on every tap, even when permission is
            // later denied.
            if (pictureListener != null) {
                pictureListener.onClick();
            }
        });
    }

    private void getPhoto() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                onGrantPermission();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        };

        Utils.checkPermission(getContext(), permissionlistener);
    }


    private void loadToView(String path, ImageView mUserPhoto) {
        ImageLoader.getInstance().displayImage("file://" + path, mUserPhoto);
        tedBottomPicker.dismiss();
    }

    private void onGrantPermission() {
        // A new picker opens only when none exists or the last one is no longer added, so quick
        // repeated taps don't stack pickers.
        if (tedBottomPicker == null || !tedBottomPicker.isAdded()) {
            TedBottomPicker.OnImageSelectedListener listener = uri -> {
                // Decodes from uri.getPath(), which expects the picker to return a file URI.
                bitmap = Utils.decodeFile(new File(uri.getPath()));
                loadToView(uri.getPath(), tPictures);
                if (callBack != null) {
                    callBack.onPhotoUploaded(DocsComponent.this);
                }
            };
            if (listener != null) {
                tedBottomPicker = ((App) context.getApplicationContext()).getBottomPicker(listener);
                // The context passed to the constructor must be an AppCompatActivity, or this cast
                // throws.
                tedBottomPicker.show(((AppCompatActivity) context).getSupportFragmentManager());
            }
        }
    }

    public void init(String title, String comment) {
        tTitle.setText(title);
        tComment.setText(comment);
    }

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void addOnPhotoListener(CallBack callBack) {
        this.callBack = callBack;
    }

    public void addOnPicturesListener(PictureListener pictureListener) {
        this.pictureListener = pictureListener;
    }

    public interface PictureListener {
        void onClick();
    }

    public interface CallBack {
        void onPhotoUploaded(DocsComponent docsComponent);
    }
}
