/*
 * A Picasso transformation: transform paints the source through a clamped bitmap shader into a new
 * square ARGB bitmap, filling only a centred circle so the corners stay transparent, then recycles
 * the source; key includes the radius so results for different radii are cached apart.
 */
package an.osintsev.riddles;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to a circle of the given radius in pixels, centred; 0 gives the largest circle
 * that fits the picture.
 */
public class CircularTransformation implements Transformation {
    private final int radius;

    public CircularTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        if (radius > 0) size = Math.min(size, 2 * radius);

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Centres the source on the square: a 200x100 source gives size 100 and a shift of (-50,
        // 0), so the circle shows columns 50 to 150.
        matrix.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);

        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "circle(radius=" + radius + ")";
    }
}
