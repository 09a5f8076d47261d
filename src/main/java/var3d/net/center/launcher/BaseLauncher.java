/*
 * Adapts a libGDX Android application to the game's Platform interface. It reads the package
 * version and string resources, shares text through the system chooser, renders text into Pixmaps
 * with Android's Paint and Canvas, and drives the soft keyboard through the GL view. The share
 * flow spans three calls: upload stores two callbacks and sets a flag, onPause stamps the time,
 * and onResume picks a callback by how long the app was away. Many of the remaining Platform
 * methods have empty bodies here.
 */
package var3d.net.center.launcher;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import var3d.net.center.Dialog;
import var3d.net.center.DialogType;
import var3d.net.center.Game;
import var3d.net.center.Platform;
import var3d.net.center.font.FontParameters;

public abstract class BaseLauncher extends AndroidApplication implements Platform {

	private boolean shareInProgress = false;

	private long pauseTimestamp = -1;

	private Runnable shortPauseAction, longPauseAction;

	private View textInput;

	/**
	 * Maps a charset value, as given in FontParameters, to the Typeface loaded from the asset of
	 * that name.
	 */
	private HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

	/**
	 * Handed out by reference from getSafeArea, so callers share this one instance.
	 */
	private Rectangle safeArea = new Rectangle();

	@Override
	public String getVersionName() {
		// Stays empty when the package lookup throws, so callers get an empty string rather than
		// an exception.
		String result = "";

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

			result = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void upload(String subject, String head, String body, byte[] attachment, Runnable onNormal, Runnable onFailed) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);

		sendIntent.setType("text/plain");
		// The subject becomes an extra only when non-empty, but it is passed as the chooser title
		// either way.
		if (subject != null && !"".equals(subject)) {
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}

		sendIntent.putExtra(Intent.EXTRA_TEXT, head + body);
		startActivity(Intent.createChooser(sendIntent, subject));

		shareInProgress = true;
		// Return within 10 seconds runs onFailed (the short-pause action); a longer absence runs
		// onNormal.
		this.longPauseAction = onNormal;
		this.shortPauseAction = onFailed;
	}

	@Override
	public String getString(String key) {
		Resources resources = getResources();

		// getIdentifier yields 0 for an unknown key, and Resources.getString(0) then throws
		// Resources.NotFoundException.
		return resources.getString(resources.getIdentifier(key, "string", getPackageName()));
	}

	@Override
	public Rectangle getSafeArea() {
		return safeArea;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Immersive mode with a hidden navigation bar needs API 19 (KITKAT) or later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			View v = getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Only pauses caused by an active share are timed; other pauses leave the timestamp alone.
		if (shareInProgress)
			pauseTimestamp = System.currentTimeMillis();
	}

	@Override
	public void onResume() {
		super.onResume();

		View view = ((AndroidGraphics) getGraphics()).getView();
		view.requestFocus();
		// The GL view is the game's text input, for the on-screen keyboard too.
		textInput = view;

		if (pauseTimestamp == -1)
			return;

		// Coming back within 10 seconds of opening the share chooser runs the short-pause action.
		if (shareInProgress) {
			// Clearing the flag makes each share fire at most one callback. Example: pausing at t
			// and resuming at t+4000 ms gives 4000 < 10000, so shortPauseAction runs.
			shareInProgress = false;
			if (System.currentTimeMillis() - pauseTimestamp < 10000) {
				if (shortPauseAction != null)
					shortPauseAction.run();
			} else {
				if (longPauseAction != null)
					longPauseAction.run();
			}
		}
	}

	@Override
	public void create() {

	}

	@Override
	public void setOnscreenKeyboardVisible(final boolean visible) {
		// Does nothing until a text input exists (the GL view, from the first resume on).
		if (textInput == null)
			return;

		// InputMethodManager calls must be made on the UI thread, not the GL render thread that
		// calls this method.
		runOnUiThread(() -> {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (visible) imm.showSoftInput(textInput, 0);
			else imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
		});
	}

	/**
	 * Packs components in [0,1] into Android's 0xAARRGGBB int by truncating each to 0..255.
	 * Example: r=1, g=0.5, b=0, a=1 gives bytes FF, FF, 7F, 00, which is 0xFFFF7F00 (a negative
	 * int).
	 */
	private int toArgb(Color color) {
		int c = (int) (color.a * 255);
		c = (c << 8) | (int) (color.r * 255);
		c = (c << 8) | (int) (color.g * 255);
		c = (c << 8) | (int) (color.b * 255);
		return c;
	}

	@Override
	public Pixmap createPixmap(String text, FontParameters parameters) {
		Paint paint = new Paint();
		if (!parameters.getCharset().equals("")) {

			// A charset without the extension gets ".ttf" appended, so "font" loads the asset
			// "font.ttf".
			String ttfFilename = parameters.getCharset() + (parameters.getCharset().endsWith(".ttf") ? "" : ".ttf");
			Typeface typeface = Typeface.createFromAsset(getAssets(), ttfFilename);
			typefaceCache.put(parameters.getCharset(), typeface);

			paint.setTypeface(typeface);
		}

		paint.setAntiAlias(true);
		paint.setTextSize(parameters.getFontSize());

		Paint.FontMetrics fm = paint.getFontMetrics();

		int width = (int) paint.measureText(text);
		// ascent is negative, so descent minus ascent is the full line height.
		int height = (int) (fm.descent - fm.ascent);

		// Empty text measures 0, and Bitmap.createBitmap rejects a zero width, so the bitmap falls
		// back to a fontSize-by-fontSize square.
		if (width == 0) {
			width = height = parameters.getFontSize();
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (parameters.getOutlineColor() != null) {
			paint.setColor(toArgb(parameters.getOutlineColor()));
			paint.setStrokeWidth(parameters.getBorderWidth());
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setFakeBoldText(true);
			// The baseline sits at -ascent so the tallest glyphs touch the bitmap's top edge; the
			// outline is drawn first so the fill below covers its inner half.
			canvas.drawText(text, 0, -fm.ascent, paint);
			paint.setFakeBoldText(false);
		} else {
			paint.setUnderlineText(parameters.isAntialias());
			paint.setStrikeThruText(parameters.isShadow());
			paint.setFakeBoldText(parameters.isBold());
		}

		paint.setStrokeWidth(0);
		paint.setColor(toArgb(parameters.getFontColor()));
		canvas.drawText(text, 0, -fm.ascent, paint);

		// The bitmap round-trips through PNG bytes, which libGDX's Pixmap byte constructor
		// decodes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

		final byte[] outarray = out.toByteArray();
		return new Pixmap(outarray, 0, outarray.length);
	}

	@Override
	public Vector2 getTouchPosition() {
		return new Vector2(Gdx.input.getX(), Gdx.input.getY());
	}

	@Override
	public void openDialog(Dialog dialog, Dialog.Callback callback) {
		// Dialog.Callback declares no member, so nothing is handed the dialog on the UI thread.
		runOnUiThread(() -> { });
	}

	@Override
	public void addActor(Actor actor) {

	}

	@Override
	public void saveValue(String key, int value) {

	}

	@Override
	public void showDialog(DialogType dialog) {

	}

	@Override
	public void showAd(Game game) {

	}

	@Override
	public void logEvent(String... params) {

	}

	@Override
	public void onPause2() {
	}

	@Override
	public void hideAd() {

	}

	@Override
	public void clearCache() {

	}

	@Override
	public void showLoading() {

	}

	@Override
	public void showScreen(DialogType dialog) {

	}

	@Override
	public Pixmap loadPixmap(String name) {
		// Returns null for every name.
		return null;
	}

	@Override
	public void keyDown(int keyCode) {

	}

	@Override
	public void keyUp(int keyCode) {

	}

}
