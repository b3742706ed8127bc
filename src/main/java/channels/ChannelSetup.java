package channels;

/**
 * Called before a notification channel is built. Channels need no shared state here, so there is
 * nothing to prepare.
 */
public class ChannelSetup {

    public static void init() {
    }
}
