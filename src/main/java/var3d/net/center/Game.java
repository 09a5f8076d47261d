package var3d.net.center;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad.TouchpadStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.UBJsonReader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import var3d.net.center.font.DynamicBitmapFont;
import var3d.net.center.font.FontParameters;
import var3d.net.center.font.PixmapCreator;

/**
 * The application: assets, stages (Dialog), popups (BaseDialog), factories of ActorBuilders,
 * audio, strings and preferences. The constructor only stores values; everything that needs Gdx
 * happens in create(), which ends with the init() hook.
 */
public abstract class Game implements ApplicationListener {

	public static Game instance;
	/** The web server whose answer gives the network time (DialogCheckIn) and the ping. */
	public static String timeServer = System.getProperty("timeServer", "http://www.baidu.com");

	public final Platform platform;
	public PixmapCreator pixmapCreator;
	public Preferences prefs;
	public int width, height;
	/** The track of the last playMusic. */
	public Music music;
	/** Classes of the stages left by setStage. */
	public final Array<Class<? extends Dialog>> stack = new Array<Class<? extends Dialog>>();

	/** Actor of the newest ActorBuilder (Dialog.self(), BaseDialog.self()). */
	Actor newest;

	private FontParameters fontParameters = new FontParameters();
	private DynamicBitmapFont font;
	private AssetManager manager;
	private final HashSet<Class<?>> localized = new HashSet<Class<?>>();
	private final ObjectMap<String, TextureRegion> regions = new ObjectMap<String, TextureRegion>();
	private final ObjectMap<String, Texture> textures = new ObjectMap<String, Texture>();
	private TextureRegion white;
	private String musicPath;

	private Class<? extends Dialog> loadingStage, firstStage;
	private boolean loading;
	private final ObjectMap<Class<?>, Dialog> stages = new ObjectMap<Class<?>, Dialog>();
	private Dialog current;
	/** Holds the open dialogs with their backdrop; top is drawn above it. */
	private Stage overlay, top;
	private Image backdrop;
	private final InputMultiplexer input = new InputMultiplexer();
	private final ObjectMap<Class<?>, BaseDialog> dialogs = new ObjectMap<Class<?>, BaseDialog>();
	private final Array<BaseDialog> openDialogs = new Array<BaseDialog>();
	/** Where build() puts actors: the dialog or stage root whose lifecycle call is running. */
	private final Array<Group> containers = new Array<Group>();

	private final HashMap<String, Object> data = new HashMap<String, Object>();
	private Object[] userData;
	private Thread renderThread;
	private volatile boolean connected = true;

	public Game(Platform platform) {
		this.platform = platform;
		pixmapCreator = platform;
		instance = this;
	}

	/** Called at the end of create(): set up assets and stages here. */
	public abstract void init();

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setDefaultFont(FontParameters params) {
		fontParameters = params;
	}

	/** Images load by their path ("imagepart/x.png") from any folder, so nothing is kept. */
	public void setImageFolders(String... folders) {
	}

	public void setLoadingStage(Class<? extends Dialog> type) {
		loadingStage = type;
	}

	public void setFirstStage(Class<? extends Dialog> type) {
		firstStage = type;
	}

	@Override
	public void create() {
		renderThread = Thread.currentThread();
		prefs = Gdx.app.getPreferences("rustbattle");
		manager = new AssetManager();
		manager.setLoader(XorImage.class, new XorImageLoader());
		manager.setLoader(Model.class, ".g3db", new ModelLoader());
		Colors.put("金", Color.GOLD);
		Colors.put("黄绿", Color.valueOf("9acd32"));
		Colors.put("紫罗兰", Color.VIOLET);
		Colors.put("橙", Color.ORANGE);
		Colors.put("青", Color.CYAN);
		Colors.put("白", Color.WHITE);
		font = new DynamicBitmapFont(this, fontParameters);
		Pixmap pixel = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixel.setColor(Color.WHITE);
		pixel.fill();
		white = new TextureRegion(new Texture(pixel));
		pixel.dispose();
		overlay = new Stage(new Dialog.CutViewport(width, height));
		top = new Stage(new Dialog.CutViewport(width, height));
		backdrop = new Image(white);
		backdrop.setColor(0, 0, 0, 0);
		Gdx.input.setInputProcessor(input);
		Gdx.input.setCatchKey(Keys.BACK, true);
		init();
		loading = true;
		if (loadingStage != null) setStage(loadingStage);
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		// While the queue loads the loading stage is shown; then the first stage.
		if (manager.update() && loading) {
			loading = false;
			setStage(firstStage);
		} else if (loading && current != null) {
			current.changing(manager.getProgress(), delta);
		}
		if (current == null) return;
		current.act();
		current.draw();
		overlay.getViewport().apply();
		overlay.act(delta);
		overlay.draw();
		top.act(delta);
		top.draw();
	}

	@Override
	public void resize(int width, int height) {
		for (Dialog stage : stages.values()) stage.getViewport().update(width, height, true);
		overlay.getViewport().update(width, height, true);
		top.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
		if (current != null) current.pause();
		for (BaseDialog dialog : openDialogs) dialog.pause();
	}

	@Override
	public void resume() {
		if (current != null) current.resume();
		for (BaseDialog dialog : openDialogs) dialog.resume();
	}

	@Override
	public void dispose() {
		for (Dialog stage : stages.values()) stage.dispose();
		overlay.dispose();
		top.dispose();
		manager.dispose();
		for (TextureRegion region : regions.values()) region.getTexture().dispose();
		for (Texture texture : textures.values()) texture.dispose();
		white.getTexture().dispose();
		font.dispose();
		if (music != null) music.dispose();
	}

	// ---- stages ----

	public Dialog getCurrentStage() {
		return current;
	}

	/** The cached stage of that class, or null if it does not exist. */
	public <T extends Dialog> T getStage(Class<T> type) {
		return type.cast(stages.get(type));
	}

	/**
	 * Closes every dialog, leaves the current stage (pushing its class on stack) and shows the
	 * cached stage of that class: start() and init() the first time, reStart() later. A stage that
	 * overrides dispose() holds resources for one visit only: it is disposed and dropped when left.
	 */
	public void setStage(Class<? extends Dialog> type) {
		for (BaseDialog dialog : dialogs.values()) {
			dialog.clearActions();
			dialog.remove();
		}
		openDialogs.clear();
		// What a screen's dialogs listened for on their layer goes with them, and so does what it
		// queued on either layer (a tank's burst of shots, or a battle's grass planted 0.1 s after
		// its map, must not outlive its battle).
		overlay.getRoot().clearListeners();
		overlay.getRoot().clearActions();
		top.getRoot().clearActions();
		backdrop.clearActions();
		backdrop.remove();
		Dialog old = current;
		if (old != null) {
			old.getRoot().setTouchable(Touchable.enabled);
			if (old.getClass() != loadingStage) stack.add(old.getClass());
			if (overridesDispose(old)) {
				stages.remove(old.getClass());
				old.dispose();
			}
		}
		Dialog stage = stages.get(type);
		boolean first = stage == null;
		if (first) {
			stage = newInstance(type);
			stages.put(type, stage);
		}
		current = stage;
		input.setProcessors(top, overlay, stage);
		containers.add(stage.getRoot());
		if (first) {
			stage.start();
			stage.init();
		} else {
			stage.reStart();
		}
		containers.pop();
	}

	private static boolean overridesDispose(Dialog stage) {
		try {
			return stage.getClass().getMethod("dispose").getDeclaringClass() != Stage.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** The root of the layer that holds the open dialogs (above the current stage). */
	public Group getRootGroup() {
		return overlay.getRoot();
	}

	/** Drawn above the current stage and its dialogs; kept across stage switches. */
	public Group topLayer() {
		return top.getRoot();
	}

	Group container() {
		return containers.size > 0 ? containers.peek() : current.getRoot();
	}

	private <T> T newInstance(Class<T> type) {
		try {
			return type.getConstructor(Game.class).newInstance(this);
		} catch (ReflectiveOperationException e) {
			throw new GdxRuntimeException(e);
		}
	}

	// ---- dialogs ----

	/**
	 * Shows the cached dialog of that class (created the first time) above the current stage and
	 * returns it. The first dialog disables touch on the stage and pauses it.
	 */
	public <T extends BaseDialog> T showDialog(Class<T> type) {
		T dialog = type.cast(dialogs.get(type));
		boolean first = dialog == null;
		if (first) {
			dialog = newInstance(type);
			dialogs.put(type, dialog);
		}
		boolean open = openDialogs.contains(dialog, true);
		containers.add(dialog);
		if (!open) {
			// Cancels a hide transition that may still run.
			dialog.clearActions();
			if (first) {
				dialog.init();
				dialog.start();
			} else {
				dialog.reStart();
			}
			open(dialog);
		}
		dialog.show();
		containers.pop();
		return dialog;
	}

	private void open(BaseDialog dialog) {
		if (openDialogs.size == 0) {
			current.getRoot().setTouchable(Touchable.disabled);
			current.pause();
		}
		openDialogs.add(dialog);
		Dialog.CutViewport view = (Dialog.CutViewport) overlay.getViewport();
		float x = width / 2f, y = height / 2f;
		int align = dialog.alignment;
		if ((align & Align.left) != 0) x = -view.cutWidth;
		if ((align & Align.right) != 0) x = width + view.cutWidth;
		if ((align & Align.bottom) != 0) y = -view.cutHeight;
		if ((align & Align.top) != 0) y = height + view.cutHeight;
		dialog.setScale(1);
		dialog.getColor().a = 1;
		dialog.setTouchable(Touchable.enabled);
		dialog.setPosition(x, y, align);
		overlay.addActor(dialog);
		if (backdrop.getParent() == null) backdrop.getColor().a = 0;
		backdrop.setBounds(-view.cutWidth, -view.cutHeight, width + 2 * view.cutWidth, height + 2 * view.cutHeight);
		cover(dialog);
		dialog.addAction(dialog.enterAction(backdrop.getHeight()));
	}

	/** Puts the backdrop right below that dialog and fades it to the dialog's end alpha. */
	private void cover(BaseDialog dialog) {
		dialog.getParent().addActorBefore(dialog, backdrop);
		backdrop.clearActions();
		backdrop.addAction(Actions.alpha(dialog.endAlpha, 0.2f));
	}

	/** Hides the top dialog; nothing happens when none is open. */
	public void hideDialog() {
		if (openDialogs.size > 0) hide(openDialogs.peek());
	}

	/** Hides that dialog if it is open; may be called from any thread. */
	public void hideDialog(final BaseDialog dialog) {
		onRenderThread(new Runnable() {
			@Override
			public void run() {
				hide(dialog);
			}
		});
	}

	public void hideAllDialogs() {
		while (openDialogs.size > 0) hide(openDialogs.peek());
	}

	private void hide(BaseDialog dialog) {
		if (!openDialogs.removeValue(dialog, true)) return;
		dialog.setTouchable(Touchable.disabled);
		dialog.clearActions();
		dialog.addAction(Actions.sequence(dialog.exitAction(backdrop.getHeight()), Actions.removeActor()));
		if (openDialogs.size > 0) {
			cover(openDialogs.peek());
		} else {
			backdrop.clearActions();
			backdrop.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.removeActor()));
			current.getRoot().setTouchable(Touchable.enabled);
			current.resume();
		}
	}

	/** Keyed values handed to the next dialog. */
	public void setData(String key, Object value) {
		data.put(key, value);
	}

	public Object getData(String key) {
		return data.get(key);
	}

	/** Positional values handed to the next stage or dialog; each call replaces them all. */
	public void setUserData(Object... data) {
		userData = data;
	}

	/** null when nothing is stored at that index. */
	public Object getUserData(int index) {
		return userData == null || index >= userData.length ? null : userData[index];
	}

	public Object[] getUserData() {
		return userData;
	}

	// ---- builders ----

	public ActorBuilder<Image> image(String path) {
		return wrap(new Image(getTextureRegion(path)));
	}

	/** The text drawn by the platform (emoji included) as an image. */
	public ActorBuilder<Image> textImage(String text, FontParameters params) {
		Pixmap pixmap = pixmapCreator.createPixmap(text, params);
		Texture texture = new Texture(pixmap);
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		pixmap.dispose();
		return wrap(new Image(new TextureRegion(texture)));
	}

	/** A label in the default font; the text may hold colour markup. */
	public ActorBuilder<EffectLabel> label(String text) {
		return wrap(newLabel(text));
	}

	private EffectLabel newLabel(String text) {
		return new EffectLabel(text, new LabelStyle(font, Color.WHITE));
	}

	public ActorBuilder<Button> button(String path) {
		return wrap(new Button(getDrawable(path)));
	}

	public ActorBuilder<LocalizedTextButton> localizedButton(String text, Color fontColor) {
		TextButtonStyle style = new TextButtonStyle();
		style.font = font;
		style.fontColor = fontColor;
		return wrap(new LocalizedTextButton(text, style));
	}

	public ActorBuilder<CheckBox> createCheckBox(String offPath, String onPath) {
		return wrap(new CheckBox("", new CheckBoxStyle(getDrawable(offPath), getDrawable(onPath), font, Color.WHITE)));
	}

	public ActorBuilder<ScrollPane> scrollPane(Actor content, Color background) {
		ScrollPaneStyle style = new ScrollPaneStyle();
		style.background = createBackground(1, 1, background);
		return wrap(new ScrollPane(content, style));
	}

	public ActorBuilder<Group> group(float width, float height) {
		Group group = new Group();
		group.setSize(width, height);
		return wrap(group);
	}

	public ActorBuilder<Group> group() {
		return wrap(new Group());
	}

	public ActorBuilder<Touchpad> touchpad(float deadzoneRadius, String backgroundPath, String knobPath) {
		return wrap(new Touchpad(deadzoneRadius, new TouchpadStyle(getDrawable(backgroundPath), getDrawable(knobPath))));
	}

	public ActorBuilder<Image> colorImage(float width, float height, Color color) {
		Image image = new Image(white);
		image.setSize(width, height);
		image.setColor(color);
		return wrap(image);
	}

	/** A new actor of that class; with no arguments its (Game) constructor gets this game. */
	public <T extends Actor> ActorBuilder<T> createActor(Class<T> type, Object... args) {
		if (args.length == 0) args = new Object[] { this };
		for (Constructor<?> constructor : type.getConstructors()) {
			if (constructor.getParameterTypes().length != args.length) continue;
			try {
				return wrap(type.cast(constructor.newInstance(args)));
			} catch (IllegalArgumentException e) {
				// argument types do not fit this constructor; try the next
			} catch (ReflectiveOperationException e) {
				throw new GdxRuntimeException(e);
			}
		}
		throw new GdxRuntimeException("No constructor of " + type.getName() + " fits the arguments");
	}

	public <T extends Actor> ActorBuilder<T> wrap(T actor) {
		return new ActorBuilder<T>(this, actor);
	}

	// ---- assets ----

	/**
	 * Queues every path held in the public static String fields of the classes and their nested
	 * classes: .png/.jpg images, .mp3 sounds, .g3db models. A nested class named StringKeys is
	 * localized instead, once: each field becomes platform.getString(its value).
	 */
	public void loadAssets(Class<?>... assetClasses) {
		for (Class<?> assetClass : assetClasses) {
			queue(assetClass);
			for (Class<?> nested : assetClass.getClasses()) queue(nested);
		}
	}

	private void queue(Class<?> assetClass) {
		boolean strings = assetClass.getSimpleName().equals("StringKeys");
		if (strings && !localized.add(assetClass)) return;
		for (Field field : assetClass.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) continue;
			try {
				String value = (String) field.get(null);
				if (strings) {
					field.set(null, platform.getString(value));
				} else {
					Class<?> type = assetType(value);
					if (type != null && !manager.isLoaded(value)) manager.load(value, type);
				}
			} catch (IllegalAccessException e) {
				throw new GdxRuntimeException(e);
			}
		}
	}

	/**
	 * Loads now, as the given type (Texture meaning an image), every path in the asset class
	 * except the listed ones.
	 */
	public void registerAssets(Class<?> type, Class<?> assetClass, String... except) {
		Class<?> loadType = type == Texture.class ? XorImage.class : type;
		outer:
		for (String path : paths(assetClass)) {
			for (String skip : except) if (path.equals(skip)) continue outer;
			load(path, loadType);
		}
	}

	/** Loads now, as the given type (Texture meaning an image), every path in the asset classes. */
	public void registerAssets(Class<?> type, Class<?>... assetClasses) {
		for (Class<?> assetClass : assetClasses) registerAssets(type, assetClass, new String[0]);
	}

	private Array<String> paths(Class<?> assetClass) {
		Array<String> paths = new Array<String>();
		for (Field field : assetClass.getFields()) {
			try {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
					String path = (String) field.get(null);
					if (assetType(path) != null) paths.add(path);
				}
			} catch (IllegalAccessException e) {
				throw new GdxRuntimeException(e);
			}
		}
		return paths;
	}

	private static Class<?> assetType(String path) {
		if (path.endsWith(".png") || path.endsWith(".jpg")) return XorImage.class;
		if (path.endsWith(".mp3")) return Sound.class;
		if (path.endsWith(".g3db")) return Model.class;
		return null;
	}

	private <T> T load(String path, Class<T> type) {
		if (!manager.isLoaded(path)) {
			manager.load(path, type);
			manager.finishLoadingAsset(path);
		}
		return manager.get(path, type);
	}

	/** The same region for every call with that path; any image path loads (plain or XOR file). */
	public TextureRegion getTextureRegion(String path) {
		TextureRegion region = regions.get(path);
		if (region == null) {
			Texture texture = load(path, XorImage.class).toTexture();
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			region = new TextureRegion(texture);
			regions.put(path, region);
		}
		return region;
	}

	public Drawable getDrawable(String path) {
		return new TextureRegionDrawable(getTextureRegion(path));
	}

	/** A white pixel. */
	public TextureRegion getDefaultRegion() {
		return white;
	}

	public NinePatch getNinePatch(String path, int split) {
		return new NinePatch(getTextureRegion(path), split, split, split, split);
	}

	/** A filled circle of that diameter, cached per size and colour. */
	public Texture createTexture(int size, Color color) {
		String key = size + ":" + color;
		Texture texture = textures.get(key);
		if (texture == null) {
			Pixmap pixmap = new Pixmap(size, size, Pixmap.Format.RGBA8888);
			pixmap.setColor(color);
			pixmap.fillCircle(size / 2, size / 2, size / 2);
			texture = new Texture(pixmap);
			pixmap.dispose();
			textures.put(key, texture);
		}
		return texture;
	}

	/** A stretchable drawable of one colour with that minimum size. */
	public Drawable createBackground(int width, int height, Color color) {
		TextureRegionDrawable drawable = new TextureRegionDrawable(white);
		drawable.setMinWidth(width);
		drawable.setMinHeight(height);
		return drawable.tint(color);
	}

	/** The shared model of that path. */
	public Model getModel(String path) {
		return load(path, Model.class);
	}

	/** A new pixmap of the image file, owned by the caller. */
	public Pixmap getPixmap(String path) {
		return new XorImage(Gdx.files.internal(path)).getPixmap();
	}

	// ---- audio ----

	public void playSound(String path) {
		playSound(path, 1);
	}

	public void playSound(String path, float volume) {
		if (isSoundOn()) load(path, Sound.class).play(volume);
	}

	/** A new sound the caller owns (and disposes). */
	public Sound loadSound(String path) {
		return Gdx.audio.newSound(Gdx.files.internal(path));
	}

	public boolean isSoundOn() {
		return prefs.getBoolean("issound", true);
	}

	public void setSound(boolean on) {
		prefs.putBoolean("issound", on).flush();
	}

	/** Plays that track looping, unless music is off or it already plays. */
	public void playMusic(String path) {
		if (!isMusicOn()) return;
		if (music == null || !path.equals(musicPath)) {
			if (music != null) music.dispose();
			music = Gdx.audio.newMusic(Gdx.files.internal(path));
			music.setLooping(true);
			musicPath = path;
		}
		if (!music.isPlaying()) music.play();
	}

	public void stopMusic() {
		if (music != null) music.stop();
	}

	public boolean isMusicOn() {
		return prefs.getBoolean("ismusic", true);
	}

	public void setMusic(boolean on) {
		prefs.putBoolean("ismusic", on).flush();
		if (!on) stopMusic();
	}

	// ---- text ----

	/**
	 * The string resource named keyOrPattern if there is one, else keyOrPattern itself, with
	 * {0}, {1}... replaced by the arguments (MessageFormat; apostrophes are kept as text).
	 */
	public String format(String keyOrPattern, Object... args) {
		String pattern = null;
		try {
			pattern = platform.getString(keyOrPattern);
		} catch (RuntimeException e) {
			// not a key: the text is the pattern
		}
		if (pattern == null) pattern = keyOrPattern;
		return MessageFormat.format(pattern.replace("'", "''"), args);
	}

	public void showToast(String text) {
		showToast(text, 1.5f);
	}

	/** A short message above everything that fades out by itself; may be called from any thread. */
	public void showToast(final String text, final float seconds) {
		onRenderThread(new Runnable() {
			@Override
			public void run() {
				EffectLabel toast = newLabel(text);
				toast.setBackground(createBackground(1, 1, new Color(0, 0, 0, 0.6f)));
				toast.setPosition(width * 0.5f, height * 0.25f, Align.center);
				toast.setTouchable(Touchable.disabled);
				toast.getColor().a = 0;
				toast.addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.delay(seconds), Actions.fadeOut(0.3f),
						Actions.removeActor()));
				top.addActor(toast);
			}
		});
	}

	/** Horizontal offset of wrapped dialog messages. */
	public float getCenterOffset() {
		return 0;
	}

	/** The app's version name. */
	public String getVersion() {
		return platform.getVersionName();
	}

	// ---- platform and network ----

	/** At the end of a match's loading: the platform's interstitial. */
	public void hideLoading() {
		platform.hideLoading();
	}

	/** No platform shows a banner. */
	public void loadBanner() {
	}

	/**
	 * Milliseconds of one HTTP request to timeServer, or -1 when it cannot be reached within the
	 * timeout. Blocking; safe from several threads.
	 */
	public int ping(int timeoutMs) {
		long start = System.nanoTime();
		int result;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(timeServer).openConnection();
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setUseCaches(false);
			connection.getResponseCode();
			connection.disconnect();
			result = (int) ((System.nanoTime() - start) / 1000000);
		} catch (Exception e) {
			result = -1;
		}
		connected = result >= 0;
		return result;
	}

	/** Whether the last ping reached the server. */
	public boolean isConnected() {
		return connected;
	}

	/** Nothing to close: the online match has no connection of its own. */
	public void disconnect() {
	}

	/** Hook when a (simulated) match is found; nothing to do. */
	public void onMatchFound() {
	}

	/** The platform shows the system's network settings. */
	public void openNetworkSettings() {
		platform.showScreen(DialogType.NETWORK_SETTINGS);
	}

	/**
	 * Loads .g3db models whose textures load as images like every other, so a model shares its
	 * textures with getTextureRegion.
	 */
	private class ModelLoader extends G3dModelLoader {
		ModelLoader() {
			super(new UBJsonReader(), new InternalFileHandleResolver());
		}

		@Override
		public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ModelParameters parameters) {
			Array<AssetDescriptor> dependencies = super.getDependencies(fileName, file, parameters);
			for (int i = 0; i < dependencies.size; i++)
				dependencies.set(i, new AssetDescriptor<XorImage>(dependencies.get(i).fileName, XorImage.class));
			return dependencies;
		}

		@Override
		public Model loadSync(AssetManager manager, String fileName, FileHandle file, ModelParameters parameters) {
			ModelData data = null;
			synchronized (items) {
				for (int i = 0; i < items.size; i++)
					if (items.get(i).key.equals(fileName)) data = items.removeIndex(i--).value;
			}
			Model model = new Model(data, new TextureProvider() {
				@Override
				public Texture load(String name) {
					return getTextureRegion(name).getTexture();
				}
			});
			// The textures belong to the region cache, not to the model.
			Iterator<Disposable> disposables = model.getManagedDisposables().iterator();
			while (disposables.hasNext())
				if (disposables.next() instanceof Texture) disposables.remove();
			return model;
		}
	}

	private void onRenderThread(Runnable runnable) {
		if (Thread.currentThread() == renderThread) runnable.run();
		else Gdx.app.postRunnable(runnable);
	}
}
