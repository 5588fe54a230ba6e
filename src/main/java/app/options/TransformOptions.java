package app.options;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options that apply one bitmap transformation to a load.
 */
public final class TransformOptions {

    private TransformOptions() {
    }

    public static RequestOptions ofTransform(Transformation<Bitmap> transformation) {
        return RequestOptions.bitmapTransform(transformation);
    }
}
