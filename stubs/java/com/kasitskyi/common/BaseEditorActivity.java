// Stand-in for the maker's common library (com.kasitskyi.common): editor base (input, output, save/share, menu).
package com.kasitskyi.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseEditorActivity extends Activity {
    private Output output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        output = new Output();
    }

    public Uri getInputUri() {
        final Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        return uri != null ? uri : getIntent().getData();
    }

    protected abstract void loadImage(Uri uri);

    public Output getOutput() {
        return output;
    }

    public Output getController() {
        return output;
    }

    public Output getMenuActions() {
        return output;
    }

    public void showError(String message) {
        runOnUiThread(() -> new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show());
    }

    public void closeWithoutSaving() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void closeEditor() {
        setResult(RESULT_OK, new Intent().setData(output.savedUri));
        finish();
    }

    // The output file, its saved state, and the menu actions: getOutput, getController and getMenuActions share it.
    public final class Output {
        private final String path;
        private Uri savedUri;

        Output() {
            final Uri uri = getIntent().getParcelableExtra("output");
            path = uri != null ? uri.getPath() : FileUtils.getPicturesDir(BaseEditorActivity.this)
                    + "/IMG_" + System.currentTimeMillis() + ".jpg";
        }

        public String getPath() {
            return path;
        }

        public String basePath() {
            return path;
        }

        public Uri getSavedUri() {
            return savedUri;
        }

        public void refresh() {
            savedUri = null;
        }

        public void save(Bitmap bitmap, ExifData exif) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                Logger.exception(e);
                showError(e.getMessage());
                return;
            }
            FileUtils.writeOriginalExif(exif, new File(path));
            MediaScannerConnection.scanFile(BaseEditorActivity.this, new String[]{path}, null, null);
            savedUri = Uri.fromFile(new File(path));
        }

        public void share(Bitmap bitmap, ExifData exif) {
            save(bitmap, exif);
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, savedUri), "Share"));
        }

        public void tellAFriend() {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + getPackageName()), "Tell a friend"));
        }

        public void rateTheApp() {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }

        public void about() {
            try {
                new AlertDialog.Builder(BaseEditorActivity.this).setTitle(R.string.app_name).setMessage("Version "
                        + getPackageManager().getPackageInfo(getPackageName(), 0).versionName).setPositiveButton("OK", null).show();
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
