/*
 * Fills the actor's rectangle with per-corner colors through its own ShapeRenderer, pausing the
 * stage batch around the shape draw. setGradient sets a vertical gradient, and setColor sets a
 * flat fill.
 */
package var3d.net.center;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class GradientActor extends Actor {
	private ShapeRenderer shapeRenderer;

	private Color bottomRight;
	private Color bottomLeft;
	private Color topLeft;
	private Color topRight;

	public GradientActor() {
		shapeRenderer = new ShapeRenderer();
	}

	public void setGradient(Color a, Color b) {
		// The first color goes on the bottom corners and the second on the top ones; the Color
		// objects are shared, not copied.
		bottomRight = bottomLeft = a;
		topLeft = topRight = b;
	}

	@Override
	public void draw(Batch batch, float alpha) {
		// The batch must end before the ShapeRenderer draws, and it begins again afterwards; the
		// same matrices keep the rectangle in the actor's coordinates.
		batch.end();
		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.rect(getX(), getY(), getWidth(), getHeight(), bottomLeft,
				bottomRight, topRight, topLeft);
		shapeRenderer.end();
		batch.begin();
	}
	
	@Override
	public void setColor(Color color) {
		// All four corners share one Color, giving a flat fill; the Actor's own color is not
		// changed.
		bottomRight = bottomLeft = topLeft = topRight = color;
	}

	public GradientActor(float width, float height) {
		this();
		setSize(width, height);
	}

	public GradientActor(float width, float height, Color a, Color b) {
		this(width, height);
		setGradient(a, b);
	}
}
