/*
 * Gives callers a fresh ShortcutInfo builder for a context, keyed by the given shortcut id string.
 */
package app.core;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutFactory {
    
    public static ShortcutInfo.Builder createShortcutBuilder(Context context, String id) { 
        return new ShortcutInfo.Builder(context, id); 
    }

}
