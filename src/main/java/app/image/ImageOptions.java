package app.image;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * The transition every image load uses: a cross-fade from the placeholder.
 */
public final class ImageOptions {

    private ImageOptions() {
    }

    public static DrawableTransitionOptions defaultTransition() {
        return DrawableTransitionOptions.withCrossFade();
    }
}
