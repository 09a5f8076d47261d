package var3d.net.center;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * Wraps one actor made by a Game factory. The configuring calls apply at once and return the
 * builder; build(), addTo() and setAnchor() add the actor and return it, getActor() only returns
 * it.
 */
public class ActorBuilder<T extends Actor> {

	private final Game game;
	private final T actor;
	private int zIndex = -1;

	public ActorBuilder(Game game, T actor) {
		this.game = game;
		this.actor = actor;
		game.newest = actor;
	}

	/** Adds the actor to the dialog or stage whose lifecycle call is running, else to the current stage. */
	public T build() {
		return addTo(game.container());
	}

	public T getActor() {
		return actor;
	}

	public T addTo(Group parent) {
		parent.addActor(actor);
		// Actor.setZIndex needs a parent, so the value waits until here.
		if (zIndex >= 0) actor.setZIndex(zIndex);
		return actor;
	}

	public T addTo(Stage stage) {
		return addTo(stage.getRoot());
	}

	/** Places the actor at a fraction of the default container's size, then builds it. */
	public T setAnchor(float fx, float fy, int align) {
		Group container = game.container();
		actor.setPosition(container.getWidth() * fx, container.getHeight() * fy, align);
		return addTo(container);
	}

	public ActorBuilder<T> touchOff() {
		actor.setTouchable(Touchable.disabled);
		return this;
	}

	/** Makes the actor touchable and shrinks it a little while it is pressed. */
	public ActorBuilder<T> addClickEffect() {
		actor.setTouchable(Touchable.enabled);
		if (actor instanceof Group) ((Group) actor).setTransform(true);
		actor.addListener(new InputListener() {
			private float scaleX, scaleY;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				scaleX = actor.getScaleX();
				scaleY = actor.getScaleY();
				actor.setOrigin(Align.center);
				actor.setScale(scaleX * 0.9f, scaleY * 0.9f);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				actor.setScale(scaleX, scaleY);
			}
		});
		return this;
	}

	public ActorBuilder<T> setPosition(float x, float y, int align) {
		actor.setPosition(x, y, align);
		return this;
	}

	public ActorBuilder<T> setPosition(float x, float y) {
		actor.setPosition(x, y);
		return this;
	}

	/** Puts the actor at the other actor's position. */
	public ActorBuilder<T> setPosition(Actor other) {
		actor.setPosition(other.getX(), other.getY());
		return this;
	}

	public ActorBuilder<T> setBounds(float x, float y, float width, float height) {
		actor.setBounds(x, y, width, height);
		return this;
	}

	public ActorBuilder<T> setSize(float width, float height) {
		actor.setSize(width, height);
		return this;
	}

	public ActorBuilder<T> setWidth(float width) {
		actor.setWidth(width);
		return this;
	}

	public ActorBuilder<T> setHeight(float height) {
		actor.setHeight(height);
		return this;
	}

	public ActorBuilder<T> setY(float y) {
		actor.setY(y);
		return this;
	}

	public ActorBuilder<T> setScaleX(float scaleX) {
		actor.setScaleX(scaleX);
		return this;
	}

	public ActorBuilder<T> setRotation(float degrees) {
		actor.setRotation(degrees);
		return this;
	}

	public ActorBuilder<T> setOrigin(int align) {
		actor.setOrigin(align);
		return this;
	}

	public ActorBuilder<T> setOrigin(float x, float y) {
		actor.setOrigin(x, y);
		return this;
	}

	public ActorBuilder<T> setColor(Color color) {
		actor.setColor(color);
		return this;
	}

	public ActorBuilder<T> setColor(float r, float g, float b, float a) {
		actor.setColor(r, g, b, a);
		return this;
	}

	public ActorBuilder<T> setAlpha(float alpha) {
		Color color = actor.getColor();
		actor.setColor(color.r, color.g, color.b, alpha);
		return this;
	}

	/** Labels only. */
	public ActorBuilder<T> setFontScale(float scale) {
		((Label) actor).setFontScale(scale);
		return this;
	}

	/** Text alignment; labels only. */
	public ActorBuilder<T> setAlignment(int align) {
		((Label) actor).setAlignment(align);
		return this;
	}

	/** Outline; EffectLabels only. */
	public ActorBuilder<T> setStroke(Color color, float width) {
		((EffectLabel) actor).enableOutline(color, width);
		return this;
	}

	/** Applied when the actor is added. */
	public ActorBuilder<T> setZIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public ActorBuilder<T> setVisible(boolean visible) {
		actor.setVisible(visible);
		return this;
	}

	public ActorBuilder<T> setName(String name) {
		actor.setName(name);
		return this;
	}

	public ActorBuilder<T> addAction(Action action) {
		actor.addAction(action);
		return this;
	}
}
