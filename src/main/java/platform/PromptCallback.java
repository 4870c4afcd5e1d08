package platform;

/**
 * Answer of a prompt: the token it gave, or a failure.
 */
public interface PromptCallback {
    /**
     * For the captcha prompt this is the token sent with the feedback.
     */
    void onToken(String token);

    void onFailure();
}
