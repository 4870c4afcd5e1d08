/*
 * Keeps an ordered list of transcoders keyed by source and target class and answers lookups
 * against it. Matching uses assignability, so an entry serves any subclass of its source and any
 * supertype of its target. When the source already fits the target, both lookups take the identity
 * path. Every method synchronizes on the registry, so registration and lookups may run on
 * different threads.
 */
package image.transcode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TranscoderRegistry {
    private final List entries = new ArrayList();

    private static final class Entry {
        final Class fromClass;
        final Class toClass;
        final ResourceTranscoder transcoder;

        Entry(Class fromClass, Class toClass, ResourceTranscoder transcoder) {
            this.fromClass = fromClass;
            this.toClass = toClass;
            this.transcoder = transcoder;
        }

        /**
         * For example, an entry from Drawable to byte[] matches a request from BitmapDrawable to
         * Object, since the source widens and Object accepts byte[].
         */
        public boolean matches(Class fromClass, Class toClass) {
            return this.fromClass.isAssignableFrom(fromClass) && toClass.isAssignableFrom(this.toClass);
        }
    }

    public synchronized ResourceTranscoder getTranscoder(Class fromClass, Class toClass) {
        Iterator it = this.entries.iterator();
        if (toClass.isAssignableFrom(fromClass)) {
            return IdentityTranscoder.get();
        }
        // Entries are scanned in registration order and the first match wins, so an earlier entry
        // shadows later ones that also match.
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            if (entry.matches(fromClass, toClass)) {
                return entry.transcoder;
            }
        }
        // Unlike getTranscodeClasses, which returns an empty list, an unmatched pair throws here.
        throw new IllegalArgumentException("No transcoder registered to transcode from " + fromClass + " to " + toClass);
    }

    public synchronized List getTranscodeClasses(Class fromClass, Class toClass) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        Iterator it = this.entries.iterator();
        if (!toClass.isAssignableFrom(fromClass)) {
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                // A target class shared by several matching entries is listed once, in first-seen
                // order.
                if (entry.matches(fromClass, toClass) && !arrayList.contains(entry.toClass)) {
                    arrayList.add(entry.toClass);
                }
            }
        } else {
            arrayList.add(toClass);
        }
        return arrayList;
    }

    public synchronized void register(Class fromClass, Class toClass, ResourceTranscoder transcoder) {
        this.entries.add(new Entry(fromClass, toClass, transcoder));
    }
}
