package unnamed;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

/**
 * STAND-IN for the push registration service, which can't be had here. register computes the
 * registration token from the app's package name and the sender id (a name-based UUID), so the
 * same app and sender always get the same token. Like the service, it fails (SERVICE_NOT_AVAILABLE)
 * while the phone is in airplane mode.
 */
public class IdGenerator {
	private static IdGenerator instance;
	private final Context context;

	private IdGenerator(Context context) {
		this.context = context;
	}

	public static synchronized IdGenerator getInstance(Context context) {
		if (instance == null)
			instance = new IdGenerator(context.getApplicationContext());
		return instance;
	}

	public String register(String senderId) throws IOException {
		if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
			throw new IOException("SERVICE_NOT_AVAILABLE");
		return UUID.nameUUIDFromBytes((context.getPackageName() + ":" + senderId).getBytes("UTF-8")).toString();
	}
}
