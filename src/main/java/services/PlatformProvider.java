package services;

/**
 * The platform name sent to the server, and the start of push messaging.
 */
public interface PlatformProvider {
    /**
     * The name the server receives for this platform.
     */
    String getPlatform();

    void initializeMessaging();
}
