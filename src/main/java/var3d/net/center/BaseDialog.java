package var3d.net.center;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * A popup. Game creates each dialog once by class, calls init() then start() the first time it is
 * shown, reStart() on later showings and show() on every showing (also while it is open), and puts
 * it above the current stage with a dark backdrop.
 */
public abstract class BaseDialog extends Group {

	public enum Transition {
		/** Grows from the centre; shrinks and fades when hidden. */
		POPUP,
		/** Moves upward: in from below the screen, out through the top. */
		MOVEUP,
		/** Moves downward: in from above the screen, out through the bottom. */
		MOVEODOWN
	}

	protected final Game game;
	Transition showTransition = Transition.POPUP, hideTransition = Transition.POPUP;
	float endAlpha = 0.6f;
	int alignment = Align.center;

	public BaseDialog(Game game) {
		this.game = game;
	}

	public abstract void init();

	public abstract void start();

	public abstract void reStart();

	public abstract void show();

	public abstract void pause();

	public abstract void resume();

	/** The actor of the newest ActorBuilder. */
	public Actor self() {
		return game.newest;
	}

	/** Adds the image as child 0 and gives the dialog its size. */
	public void setBackground(String path) {
		Image background = new Image(game.getTextureRegion(path));
		addActorAt(0, background);
		setSize(background.getWidth(), background.getHeight());
	}

	/** Adds the image, stretched as a nine-patch with the given edge, as child 0 of size width x height. */
	public void setBackground(String path, int width, int height, int edge) {
		Image background = new Image(new NinePatchDrawable(game.getNinePatch(path, edge)));
		background.setSize(width, height);
		addActorAt(0, background);
		setSize(width, height);
	}

	public void setShowActions(Transition transition) {
		showTransition = transition;
	}

	public void setHideActions(Transition transition) {
		hideTransition = transition;
	}

	/** The alpha the dark backdrop behind this dialog fades to. */
	public void setEndAlpha(float alpha) {
		endAlpha = alpha;
	}

	/** Where the dialog sits on the screen (an Align value); centred by default. */
	public void setAlignment(int align) {
		alignment = align;
	}

	/** Sets the dialog up for its show transition and returns it; distance is the visible height. */
	Action enterAction(float distance) {
		switch (showTransition) {
		case MOVEUP:
			moveBy(0, -distance);
			return Actions.moveBy(0, distance, 0.3f, Interpolation.pow2Out);
		case MOVEODOWN:
			moveBy(0, distance);
			return Actions.moveBy(0, -distance, 0.3f, Interpolation.pow2Out);
		default:
			setOrigin(Align.center);
			setScale(0);
			return Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut);
		}
	}

	Action exitAction(float distance) {
		switch (hideTransition) {
		case MOVEUP:
			return Actions.moveBy(0, distance, 0.3f, Interpolation.pow2In);
		case MOVEODOWN:
			return Actions.moveBy(0, -distance, 0.3f, Interpolation.pow2In);
		default:
			setOrigin(Align.center);
			return Actions.parallel(Actions.scaleTo(0.5f, 0.5f, 0.2f), Actions.fadeOut(0.2f));
		}
	}
}
