/**
 * Stand-in for TedBottomPicker (no registry serves it): a support DialogFragment listing, by file
 * name, the image files (jpg, jpeg, png) in the device's Pictures folder. With a single-image
 * listener, tapping a file hands its file Uri over and closes the picker; with a multi-image
 * listener, files are checked and the "Готово" button hands the checked ones over together.
 */
package gun0912.tedbottompicker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TedBottomPicker extends DialogFragment {
    private OnImageSelectedListener onImageSelectedListener;
    private OnMultiImageSelectedListener onMultiImageSelectedListener;

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    public interface OnMultiImageSelectedListener {
        void onImagesSelected(ArrayList<Uri> uriList);
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "TedBottomPicker");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final List<File> images = listImages();
        List<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getName());
        }
        final ListView list = new ListView(context);
        if (onMultiImageSelectedListener == null) {
            // Shows each image only by its file name in a plain text row, where the library shows
            // a grid of image thumbnails.
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
            list.setOnItemClickListener((parent, view, position, id) -> {
                onImageSelectedListener.onImageSelected(Uri.fromFile(images.get(position)));
                dismiss();
            });
            return list;
        }
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        Button done = new Button(context);
        done.setText("Готово");
        done.setOnClickListener(v -> {
            SparseBooleanArray checked = list.getCheckedItemPositions();
            ArrayList<Uri> chosen = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                if (checked.get(i)) {
                    chosen.add(Uri.fromFile(images.get(i)));
                }
            }
            onMultiImageSelectedListener.onImagesSelected(chosen);
            dismiss();
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * The image files of the Pictures folder, in name order.
     */
    private static List<File> listImages() {
        List<File> images = new ArrayList<>();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    images.add(file);
                }
            }
        }
        // Sorts by full path, and since every file sits in the same folder that is name order; the
        // library instead lists images from the device's media store, newest first.
        Collections.sort(images);
        return images;
    }

    public static class Builder {
        private OnImageSelectedListener onImageSelectedListener;
        private OnMultiImageSelectedListener onMultiImageSelectedListener;

        /**
         * The picker takes its context from the activity it is shown in, so context is not kept.
         */
        public Builder(Context context) {
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            onImageSelectedListener = listener;
            return this;
        }

        public Builder setOnMultiImageSelectedListener(OnMultiImageSelectedListener listener) {
            onMultiImageSelectedListener = listener;
            return this;
        }

        public TedBottomPicker create() {
            TedBottomPicker picker = new TedBottomPicker();
            picker.onImageSelectedListener = onImageSelectedListener;
            picker.onMultiImageSelectedListener = onMultiImageSelectedListener;
            return picker;
        }
    }
}
