/*
 * Checks how TranscoderRegistry looks up transcoders and that BitmapCompressTranscoder produces
 * bytes that decode to the same size, using Glide's resource, pool and options types under
 * Robolectric.
 */
package image.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class TranscoderRegistryTest extends AppTestCase {

    @Test
    public void registryGivesIdentityForASupertypeTheFirstMatchForAPairAndThrowsForAnUnknownPair() {
        TranscoderRegistry registry = new TranscoderRegistry();
        ResourceTranscoder compress = new BitmapCompressTranscoder();
        registry.register(Bitmap.class, byte[].class, compress);
        // A second transcoder is registered for the same pair after the first one; the lookup
        // below must still return the first.
        registry.register(Bitmap.class, byte[].class, new BitmapCompressTranscoder(Bitmap.CompressFormat.PNG, 0));

        // BitmapDrawable is a Drawable, so that pair needs no registration and yields the shared
        // identity transcoder.
        assertSame(IdentityTranscoder.get(), registry.getTranscoder(BitmapDrawable.class, Drawable.class));
        assertSame(compress, registry.getTranscoder(Bitmap.class, byte[].class));
        // Only Bitmap to byte[] was registered, so the reverse direction finds no match and
        // throws.
        assertThrows(IllegalArgumentException.class, () -> registry.getTranscoder(byte[].class, Bitmap.class));
    }

    @Test
    public void bitmapCompressesToBytesThatDecodeAgain() {
        // The width and height differ, so a swap would show in the size checks below.
        Bitmap bitmap = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);

        // PNG at quality 100; the transcoder returns a resource whose get() gives the encoded
        // bytes.
        byte[] bytes = (byte[]) new BitmapCompressTranscoder(Bitmap.CompressFormat.PNG, 100)
                .transcode(BitmapResource.obtain(bitmap, new BitmapPoolAdapter()), new Options()).get();

        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(12, decoded.getWidth());
        assertEquals(7, decoded.getHeight());
    }
}
