/*
 * Republishes four dimension resource ids of the generated R class as static fields, so callers
 * need only this class.
 */
package core;

import com.example.awfi.R;

/**
 * Dimension resource ids.
 */
public abstract class DimenRes {

    public static final int drawerExtraWidth = R.dimen.drawerExtraWidth;
    public static final int drawerWidth = R.dimen.drawerWidth;
    public static final int rowPadding = R.dimen.rowPadding;
    public static final int rowPaddingExtended = R.dimen.rowPaddingExtended;
}
