/*
 * Declares the host services that game code reaches through one object: image loading, saved
 * values, touch and key input, ads, analytics, uploads, dialogs, loading indicators and lifecycle
 * hooks; implementations must also supply PlatformBase.Handler's members.
 */
package var3d.net.center;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public interface Platform extends PlatformBase.Handler {
	String getVersionName();

	Pixmap loadPixmap(String filename);

	Vector2 getTouchPosition();

	void addActor(Actor actor);

	void saveValue(String key, int value);

	/**
	 * Reports its outcome only through the success or fail runnable, with no return value.
	 */
	void upload(String subject, String head, String body, byte[] attachment,
			Runnable success, Runnable fail);

	void log(String type, Object... params);

	/**
	 * This default, like showDialog and showScreen, does nothing, so implementations that skip
	 * overriding them ignore these calls.
	 */
	default void register(Callback callback, Callback.Listener listener) {}

	default void showDialog(Dialog dialog) {}

	void showAd(Game game);

	void logEvent(String... name);

	void onPause2();

	void openUrl(String url);

	default void showScreen(Dialog dialog) {}

	void onResume();

	void showLoading();

	void hideLoading();

	void create();

	String getString(String key);

	Rectangle getSafeArea();

	void keyDown(int keycode);

	void keyUp(int keycode);

	void clearCache();

	void setOnscreenKeyboardVisible(boolean show);
}
