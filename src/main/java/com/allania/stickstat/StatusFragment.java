/*
 * Builds a row of square previews, each half the screen width, one for every image file in a fixed
 * status folder on external storage, then shows or hides an empty-state view depending on whether
 * any preview was added.
 */
package com.allania.stickstat;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Shows the status images WhatsApp keeps in its status folder on external storage, read with the
 * storage permission MainActivity asks for; a short text when there are none.
 */
public class StatusFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.status, container, false);
        LinearLayout statusList = rootView.findViewById(R.id.status_list);
        // listFiles returns null when the folder is missing or unreadable; the loop below treats
        // that as no files.
        File[] files = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").listFiles();
        int previewSize = getResources().getDisplayMetrics().widthPixels / 2;
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName().toLowerCase();
            // Only regular files whose lowercased name ends in jpg, jpeg, png or webp are shown;
            // subfolders and every other file are skipped.
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp"))) {
                SimpleDraweeView preview = new SimpleDraweeView(inflater.getContext());
                preview.setLayoutParams(new LinearLayout.LayoutParams(previewSize, previewSize));
                preview.setImageURI(Uri.fromFile(file));
                statusList.addView(preview);
            }
        }
        // Emptiness is decided by the number of previews, not files, so a folder holding only
        // skipped files still shows the empty text.
        rootView.findViewById(R.id.status_empty).setVisibility(statusList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        return rootView;
    }
}
