/*
 * onDraw never calls the ImageView drawing, so the square image is never painted. Instead it turns
 * the drawable into a bitmap, fits that bitmap through a matrix, and fills a circle with a
 * BitmapShader. The paint and matrix are kept between draws and reset each time.
 */
package com.mivitra.taxi.client.core.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image as a circle: the picture is scaled to cover the largest centred
 * circle of the view and cropped to it.
 */
public class RoundedImageView extends ImageView {

    /**
     * Anti-aliasing smooths the circle's edge; its shader is replaced on every draw.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setScale replaces the whole matrix, so the translation from the previous draw never builds
     * up.
     */
    private final Matrix mMatrix = new Matrix();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Drawables with no intrinsic size report -1 or 0 and would make an empty bitmap, and a
        // view with no room inside its padding has nothing to fill.
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Shapes, colours and other drawables are rendered once into a bitmap to be clipped.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());
            drawable.draw(bitmapCanvas);
        }
        // For a 200x100 inner area and a 400x300 bitmap: diameter 100, scale 100/300 ≈ 0.333,
        // scaled bitmap ≈ 133x100, left = padding + 33.3, top = padding + 0. The circle of radius
        // 50 at (100,50) then lies inside the image.
        float diameter = Math.min(width, height);
        // Centre crop: the shorter side of the bitmap fills the circle's diameter.
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        float left = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f;
        float top = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f;
        mMatrix.setScale(scale, scale);
        // postTranslate applies after the scale, so left and top are in view pixels.
        mMatrix.postTranslate(left, top);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        // Only pixels inside the circle are painted from the shader.
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, diameter / 2f, mPaint);
    }
}
