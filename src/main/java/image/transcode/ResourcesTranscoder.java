/*
 * Wraps a bitmap resource in a BitmapDrawable resource that is built lazily against the given
 * Android Resources.
 */
package image.transcode;

import android.content.res.Resources;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

public class ResourcesTranscoder implements ResourceTranscoder {
    private final Resources resources;

    public ResourcesTranscoder(Resources resources) {
        // A null Resources fails here, at construction, rather than later during transcode.
        this.resources = (Resources) Preconditions.checkNotNull(resources);
    }

    @Override // image.transcode.ResourceTranscoder
    public Resource transcode(Resource resource, Options options) {
        return LazyBitmapDrawableResource.obtain(this.resources, resource);
    }
}
