package com.mivitra.taxi.client.core.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the image at the intent's data Uri without showing a screen: it takes the largest centred
 * area with the aspectX:aspectY ratio, scales it to outputX by outputY and finishes with the JPEG
 * bytes under the "data" extra. An image that can't be read finishes with RESULT_CANCELED.
 */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int outputX = intent.getIntExtra("outputX", 96);
        int outputY = intent.getIntExtra("outputY", 96);
        try {
            Bitmap source = decode(intent.getData(), outputX, outputY);
            if (source == null) {
                setResult(RESULT_CANCELED);
            } else {
                float ratio = (float) intent.getIntExtra("aspectX", 1) / intent.getIntExtra("aspectY", 1);
                int width = source.getWidth();
                int height = source.getHeight();
                // Keep the full height and trim the sides, or the full width and trim top and bottom.
                if (width > height * ratio) {
                    width = Math.round(height * ratio);
                } else {
                    height = Math.round(width / ratio);
                }
                Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                        (source.getHeight() - height) / 2, width, height);
                Bitmap output = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                output.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                setResult(RESULT_OK, new Intent().putExtra("data", stream.toByteArray()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Decodes the image, sampled down by powers of two while it stays at least the output size,
     * so a large camera photo is not loaded at full resolution.
     */
    private Bitmap decode(Uri uri, int outputX, int outputY) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sample = 1;
        while (options.outWidth / (sample * 2) >= outputX && options.outHeight / (sample * 2) >= outputY) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}
