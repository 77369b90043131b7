// Stand-in for the maker's common library (com.kasitskyi.common): a grid of the app's photos; a tap opens the editor.
package com.kasitskyi.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

public class BaseGalleryActivity extends Activity {
    private final Class<?> editorActivity;
    private GridView grid;

    public BaseGalleryActivity(Class<?> editorActivity) {
        this.editorActivity = editorActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            final File photo = (File) parent.getItemAtPosition(position);
            final File orig = new File(photo.getPath() + ".orig");
            startActivity(new Intent(this, editorActivity).putExtra("output", Uri.fromFile(photo))
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(orig.exists() ? orig : photo)));
        });
        setContentView(grid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final File[] photos = FileUtils.getPicturesDir(this).listFiles((dir, name) -> name.endsWith(".jpg"));
        Arrays.sort(photos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new ArrayAdapter<File>(this, 0, photos) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                final ImageView image = new ImageView(getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final byte[] data = IoUtils.readFile(getItem(position).getPath(), Integer.MAX_VALUE);
                if (data != null) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
                    options.inJustDecodeBounds = false;
                    image.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options));
                }
                return image;
            }
        });
    }

}
