/*
 * Turns a JSON array of image descriptors into a list of images sorted by pixel area, smallest
 * first, and picks one for a requested size. Companion.parse builds each entry through
 * ImageItem.Companion.parse, drops entries that are not objects or lack a non-empty "src" and
 * positive "w" and "h", and returns null for a null array or when nothing survives. findImage
 * walks that sorted list and returns the first image meeting both minimum dimensions, otherwise
 * the last one, so its answer is the smallest-area fit only because parse sorted the list first.
 */
package app.flight.api;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import app.ui.util.JsonValues;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImageList {
   public static final Companion Companion;
   /**
    * Kept in ascending area order by parse; items added through getImages afterwards are not
    * re-sorted, which would change what findImage returns.
    */
   private final ArrayList images = new ArrayList();

   static {
      Companion = new Companion();
   }

   // first image at least as large as requested, otherwise the largest one
   public final ImageList.ImageItem findImage(int minWidth, int minHeight) {
      // Example with images 100x50, 80x80 and 200x100 in that order: findImage(90, 60) skips
      // 100x50 for height and 80x80 for width and returns 200x100, while findImage(300, 300)
      // matches nothing and also falls back to 200x100.
      Iterator iterator = this.images.iterator();

      ImageList.ImageItem item;
      do {
         if (!iterator.hasNext()) {
            // Kotlin's last throws NoSuchElementException on an empty list, so this fallback needs
            // at least one image; parse never returns an empty list.
            return (ImageList.ImageItem)CollectionsKt.last(this.images);
         }

         item = (ImageList.ImageItem)iterator.next();
      } while(item.getWidth() < minWidth || item.getHeight() < minHeight);

      return item;
   }

   public final ArrayList getImages() {
      return this.images;
   }

   public static final class Companion {
      private Companion() {
      }

      public final ImageList parse(JSONArray json) {
         if (json == null) {
            return null;
         } else {
            ImageList list = new ImageList();
            int count = json.length();

            for(int index = 0; index < count; ++index) {
               // optJSONObject yields null for elements that are not objects, so those are skipped
               // rather than failing the whole array.
               JSONObject itemJson = json.optJSONObject(index);
               if (itemJson != null) {
                  ImageList.ImageItem item = ImageList.ImageItem.Companion.parse(itemJson);
                  if (item != null) {
                     list.getImages().add(item);
                  }
               }
            }

            // An array with no usable entry is treated like a missing one, so parse hands back
            // either null or at least one image.
            if (list.getImages().isEmpty()) {
               return null;
            } else {
               List images = list.getImages();
               if (images.size() > 1) {
                  CollectionsKt.sortWith(images, new ImageList.Companion.SizeComparator());
               }

               return list;
            }
         }
      }

      // orders images by area, smallest first
      public static final class SizeComparator implements Comparator<ImageList.ImageItem> {
         @Override
         public final int compare(ImageList.ImageItem first, ImageList.ImageItem second) {
            int firstArea = first.getWidth() * first.getHeight();
            int secondWidth = second.getWidth();
            // Equal areas keep their JSON order because Kotlin's sortWith is stable, e.g. 100x40
            // and 40x100 both have area 4000.
            return ComparisonsKt.compareValues(firstArea, secondWidth * second.getHeight());
         }
      }
   }

   public static final class ImageItem {
      public static final Companion Companion;
      private final int height;
      private final String src;
      private final int width;

      static {
         Companion = new Companion();
      }

      public ImageItem(String src, int width, int height) {
         this.src = src;
         this.width = width;
         this.height = height;
      }

      public final int getHeight() {
         return this.height;
      }

      public final String getSrc() {
         return this.src;
      }

      public final int getWidth() {
         return this.width;
      }

      public static final class Companion {
         private Companion() {
         }

         public final ImageList.ImageItem parse(JSONObject json) {
            ImageList.ImageItem item = null;
            if (json == null) {
               return null;
            }

            if (json.has("src") && json.has("w") && json.has("h")) {
               JsonValues jsonUtils = JsonValues.INSTANCE;
               String src = jsonUtils.getString(json, "src", "");
               int width = jsonUtils.getInt(json, "w", 0);
               int height = jsonUtils.getInt(json, "h", 0);
               // Presence of the keys is not enough: the "" and 0 defaults fail this test, so an
               // item whose src, w or h reads as empty or non-positive is dropped.
               if (src.length() > 0 && width > 0 && height > 0) {
                  item = new ImageList.ImageItem(src, width, height);
               }
            }

            return item;
         }
      }
   }
}
