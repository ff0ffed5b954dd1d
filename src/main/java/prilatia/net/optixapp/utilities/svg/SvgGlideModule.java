package prilatia.net.optixapp.utilities.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

/**
 * Glide's app module: registers the SVG decoder and transcoders of this package, and makes
 * Glide's annotation processor generate {@code GlideApp} here.
 */
@GlideModule
public class SvgGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // SvgDecoder claims every stream, so it is appended after Glide's own decoders.
        registry.register(SVG.class, Drawable.class, new SvgDrawableTranscoder(context))
                .register(SVG.class, Bitmap.class, new SvgBitmapTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
