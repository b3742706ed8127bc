package channels;

import android.app.NotificationChannel;

public class ChannelFactory {

    public static NotificationChannel createChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
