/*
 * Reports the platform as the fixed string "android" and starts push messaging through
 * MessagingService's companion initializer.
 */
package app.feature;

import services.PlatformProvider;

import com.solnenix.awfi.compat.MessagingService;

public final class PlatformInfo implements PlatformProvider {
    public static final PlatformInfo instance = new PlatformInfo();

    private PlatformInfo() {
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public void initializeMessaging() {
        MessagingService.Companion.initialize();
    }
}
