// Stand-in for the simple-crop-image library's CropImage activity: no UI. It centre-crops the image
// at extra "image-path" to the aspectX:aspectY ratio, scales it to outputX x outputY, writes it back
// to the same path as JPEG and returns RESULT_OK with the path as extra "image-path"
// (RESULT_CANCELED if the image cannot be read or written).
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {

    private static final String IMAGE_PATH = "image-path";
    private static final String SCALE = "scale";
    private static final String ASPECT_X = "aspectX";
    private static final String ASPECT_Y = "aspectY";
    private static final String OUTPUT_X = "outputX";
    private static final String OUTPUT_Y = "outputY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String path = in.getStringExtra(IMAGE_PATH);
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap cropped = crop(source, in.getIntExtra(ASPECT_X, 0), in.getIntExtra(ASPECT_Y, 0));
        int outX = in.getIntExtra(OUTPUT_X, 0);
        int outY = in.getIntExtra(OUTPUT_Y, 0);
        boolean scaleUp = in.getBooleanExtra(SCALE, true);
        if (outX > 0 && outY > 0
                && (scaleUp || cropped.getWidth() > outX || cropped.getHeight() > outY)) {
            cropped = Bitmap.createScaledBitmap(cropped, outX, outY, true);
        }
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        finish();
    }

    /** Largest centred region of the given aspect; the whole image when no aspect is given. */
    private static Bitmap crop(Bitmap src, int aspectX, int aspectY) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return src;
        }
        int cropW = w;
        int cropH = (int) ((long) w * aspectY / aspectX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * aspectX / aspectY);
        }
        cropW = Math.max(1, cropW);
        cropH = Math.max(1, cropH);
        return Bitmap.createBitmap(src, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }
}
