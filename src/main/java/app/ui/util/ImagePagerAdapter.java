/*
 * Pager adapter that shows one zoomable image per string in the array, loaded with Glide. Each
 * page is a ZoomImageView that instantiateItem creates, adds to the container and returns as the
 * page key. That is why isViewFromObject compares the view with the key directly and destroyItem
 * removes the key as a view. No paging state is saved or restored.
 */
package app.ui.util;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import kotlin.jvm.internal.Intrinsics;

public final class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] images;

    public ImagePagerAdapter(Context context, String[] images) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(images, "images");
        this.context = context;
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(obj, "obj");
        container.removeView((View) obj);
    }

    @Override
    public int getCount() {
        // Page positions index straight into images, so position n shows images[n].
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        Intrinsics.checkNotNullParameter(view, "view");

        final ZoomImageView cImg = new ZoomImageView(context);
        cImg.setBackgroundColor(0xFF000000);
        view.addView(cImg);
        // Allows zoom up to 4 times the fitted size instead of the view's default of 3.
        cImg.setMaxZoom(4f);
        // Cancels any earlier Glide request on the view before the new load. The load then skips
        // the disk cache, so an image not held in memory is fetched again.
        Glide.with(context).clear(cImg);

        ((RequestBuilder) Glide.with(context)
                .load(images[position])
                .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(cImg);

        return cImg;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(obj, "obj");
        return Intrinsics.areEqual(view, obj);
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {}

    @Override
    public Parcelable saveState() {
        return null;
    }
}
