package var3d.net.center;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A screen of the game. Stage coordinates keep the design rectangle (0,0)-(game.width,
 * game.height) centred on the screen; the visible area reaches getCutWidth() beyond it on the left
 * and right and getCutHeight() below and above it. Game creates each stage once by class, calls
 * start() then init() on its first activation and reStart() on later ones.
 */
public abstract class Dialog extends Stage {

	/** Passed through by the platform's native dialogs. */
	public interface Callback {
	}

	protected final Game game;
	private final CutViewport view;
	private final Color background = new Color(Color.BLACK);
	private TextureRegion backgroundImage;

	public Dialog(Game game) {
		super(new CutViewport(game.width, game.height));
		this.game = game;
		view = (CutViewport) getViewport();
		getRoot().setSize(getWidth(), getHeight());
	}

	public abstract void init();

	public abstract void start();

	public abstract void reStart();

	public abstract void pause();

	public abstract void resume();

	public abstract void back();

	/** Called every frame while the asset queue loads, with the progress (0..1) and the frame time. */
	public abstract void changing(float percent, float delta);

	/** The actor of the newest ActorBuilder. */
	public Actor self() {
		return game.newest;
	}

	/** An image covering the whole visible area, drawn behind all actors. */
	public void setBackground(String path) {
		backgroundImage = game.getTextureRegion(path);
	}

	/** The colour the screen (and its depth buffer) is cleared with. */
	public void setBackground(Color color) {
		background.set(color);
	}

	public void drawBackground() {
		getViewport().apply();
		Gdx.gl.glClearColor(background.r, background.g, background.b, background.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		if (backgroundImage != null) {
			Batch batch = getBatch();
			batch.setProjectionMatrix(getCamera().combined);
			batch.begin();
			batch.setColor(Color.WHITE);
			batch.draw(backgroundImage, -getCutWidth(), -getCutHeight(), getFullWidth(), getFullHeight());
			batch.end();
		}
	}

	public void drawForeground() {
		super.draw();
	}

	@Override
	public void draw() {
		drawBackground();
		drawForeground();
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			back();
			return true;
		}
		return super.keyDown(keycode);
	}

	public float getCutWidth() {
		return view.cutWidth;
	}

	public float getCutHeight() {
		return view.cutHeight;
	}

	public float getCutAndWidth() {
		return getWidth() + getCutWidth();
	}

	public float getCutAndHeight() {
		return getHeight() + getCutHeight();
	}

	public float getFullWidth() {
		return getWidth() + 2 * getCutWidth();
	}

	public float getFullHeight() {
		return getHeight() + 2 * getCutHeight();
	}

	// The platform's safe area holds the insets in pixels: x left, y bottom, width right, height top.
	public float getSafeLeft() {
		return safeArea().x / view.scale;
	}

	public float getSafeRight() {
		return safeArea().width / view.scale;
	}

	public float getSafeBottom() {
		return safeArea().y / view.scale;
	}

	public float getSafeTop() {
		return safeArea().height / view.scale;
	}

	private Rectangle safeArea() {
		return game.platform.getSafeArea();
	}

	public float getLeft() {
		return -getCutWidth() + getSafeLeft();
	}

	public float getRight() {
		return getCutAndWidth() - getSafeRight();
	}

	public float getBottom() {
		return -getCutHeight() + getSafeBottom();
	}

	public float getTop() {
		return getCutAndHeight() - getSafeTop();
	}

	/**
	 * Keeps the world size (the design size) and widens the camera to the whole screen, so the
	 * design rectangle is scaled to fit and centred, and the rest of the screen is the cut.
	 */
	static class CutViewport extends Viewport {
		float cutWidth, cutHeight, scale = 1;

		CutViewport(float width, float height) {
			setWorldSize(width, height);
			setCamera(new OrthographicCamera());
		}

		@Override
		public void update(int screenWidth, int screenHeight, boolean centerCamera) {
			scale = Math.min(screenWidth / getWorldWidth(), screenHeight / getWorldHeight());
			cutWidth = (screenWidth / scale - getWorldWidth()) / 2;
			cutHeight = (screenHeight / scale - getWorldHeight()) / 2;
			setScreenBounds(0, 0, screenWidth, screenHeight);
			apply(centerCamera);
		}

		@Override
		public void apply(boolean centerCamera) {
			HdpiUtils.glViewport(getScreenX(), getScreenY(), getScreenWidth(), getScreenHeight());
			getCamera().viewportWidth = getWorldWidth() + 2 * cutWidth;
			getCamera().viewportHeight = getWorldHeight() + 2 * cutHeight;
			if (centerCamera) getCamera().position.set(getWorldWidth() / 2, getWorldHeight() / 2, 0);
			getCamera().update();
		}
	}
}
