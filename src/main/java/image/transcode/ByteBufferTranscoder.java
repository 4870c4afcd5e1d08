/*
 * Turns an animated GIF resource into the raw bytes of its source data, read from the
 * GifDrawable's buffer.
 */
package image.transcode;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

public class ByteBufferTranscoder implements ResourceTranscoder {
    @Override // image.transcode.ResourceTranscoder
    public Resource transcode(Resource resource, Options options) {
        // The input resource is not recycled here. The cast throws for any resource that does not
        // hold a GifDrawable.
        return new BytesResource(ByteBufferUtil.toBytes(((GifDrawable) resource.get()).getBuffer()));
    }
}
