package platform;

/**
 * The push token of this install.
 */
public interface PushTokenApi {
    /**
     * MessagingService.Companion reads this from Firebase Messaging.
     */
    String getToken();

    void deleteToken();
}
