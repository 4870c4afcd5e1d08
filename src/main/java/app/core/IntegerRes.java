/*
 * Holds integer resource ids from the generated R class. The fields hold ids, not the integers
 * themselves, which are read through Resources.getInteger.
 */
package app.core;

import com.example.awfi.R;

/**
 * Integer resource ids.
 */
public abstract class IntegerRes {

    public static final int deviceType = R.integer.deviceType;
    public static final int header_travel = R.integer.header_travel;
    public static final int helpVersion = R.integer.helpVersion;
    public static final int imageParallaxOffset = R.integer.imageParallaxOffset;
    public static final int largeLayout = R.integer.largeLayout;
    public static final int tabletLayout = R.integer.tabletLayout;
}
