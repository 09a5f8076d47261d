/*
 * Draws a scene2d label through its BitmapFontCache, with an optional outline and two shadow
 * effects. The outline is eight copies of the text in the outline color, shifted by outlineWidth
 * in eight directions. Projection draws one shadow copy at (offsetX, offsetY), and Smear draws a
 * run of copies along the line from that offset back to the text position. The Label is given text
 * that has been through the font's formatText, while the text as passed in is kept separately and
 * returned by getText. While actions run, act re-tints the cache so color actions reach the drawn
 * text.
 */
package var3d.net.center;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import var3d.net.center.font.DynamicBitmapFont;

public class EffectLabel extends Label {

	/**
	 * Holds the text as passed in, before translation, so getText returns this and not the
	 * formatted text being displayed.
	 */
	private com.badlogic.gdx.utils.StringBuilder text;
	private BitmapFontCache fontCache;
	private EffectMode effect;
	private Color shadowColor;
	private boolean hasOutline = false;
	private float outlineWidth;
	private Color outlineColor;
	/**
	 * Index pairs give eight directions: four diagonals, then right and left, then up and down,
	 * each scaled by outlineWidth.
	 */
	private float[] outlineOffsetsX = { 1, 1, -1, -1, 1, -1, 0, 0 };
	private float[] outlineOffsetsY = { 1, -1, 1, -1, 0, 0, 1, -1 };

	public enum EffectMode {
		Disable, Projection, Smear,
	}

	public EffectLabel(CharSequence text, LabelStyle style) {
		// translate is static because it must run before super; a null text throws at toString
		// there, before storeText's null check.
		super(translate(text, style), style);
		outlineColor = new Color();
		effect = EffectMode.Disable;
		shadowColor = new Color(Color.GRAY);
		this.text = new com.badlogic.gdx.utils.StringBuilder();
		storeText(text);
		// Taken after super so it holds the laid-out translated text; each draw repositions and
		// re-tints this same cache.
		fontCache = getBitmapFontCache();
		setSize(getPrefWidth(), getPrefHeight());
		setColor(style.fontColor);
	}

	private void storeText(CharSequence newText) {
		if (newText == null) {
			newText = "";
		}

		if (newText instanceof com.badlogic.gdx.utils.StringBuilder) {
			// Copying is skipped when the builder already holds equal content.
			if (!text.equals(newText)) {
				text.setLength(0);
				text.append((com.badlogic.gdx.utils.StringBuilder) newText);
			}
		} else {
			text.setLength(0);
			text.append(newText);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Re-tints only while actions run; otherwise draw sets the tint itself.
		if (getActions().size > 0)
			fontCache.tint(getColor());
	}

	/**
	 * Shadow offset used by Projection and Smear; at zero, the Projection copy lands under the
	 * text and Smear's loop never runs.
	 */
	private float offsetX = 0, offsetY = 0;

	/**
	 * Keeps shadowColor's own alpha while the shadow is drawn with the label alpha, so fades reach
	 * the shadow without losing its set alpha.
	 */
	private float savedAlpha;

	@Override
	public void draw(Batch batch, float alpha) {
		switch (effect) {
		case Disable:
			drawContent(batch, alpha);
			break;
		case Projection:
			savedAlpha = shadowColor.a;
			shadowColor.a = getColor().a;
			fontCache.tint(shadowColor);
			fontCache.setPosition(getX() + offsetX, getY() + offsetY);
			fontCache.draw(batch);
			shadowColor.a = savedAlpha;
			drawContent(batch, alpha);
			break;
		case Smear:
			float x = offsetX;
			float y = offsetY;
			// The step moves x toward zero by |ratio| and y follows the line through the offset;
			// for offset (4, 2) the ratio is 0.5, so x goes 3.5, 3.0 … 0 and eight copies are
			// drawn.
			float ratio = offsetY / offsetX;
			float step = offsetX > 0 ? -Math.abs(ratio) : Math.abs(ratio);
			savedAlpha = shadowColor.a;
			shadowColor.a = getColor().a;
			// Ends as soon as either coordinate reaches zero.
			while (Math.abs(x) > 0 && Math.abs(y) > 0) {
				x += step;
				y = ratio * x;
				if (hasOutline) {
					validate();
					for (int i = 0; i < outlineOffsetsX.length; i++) {
						fontCache.tint(shadowColor);
						fontCache.setPosition(getX() + x + outlineOffsetsX[i]
								* outlineWidth, getY() + y + outlineOffsetsY[i]
								* outlineWidth + outlineWidth);
						fontCache.draw(batch);
					}
				} else {
					fontCache.tint(shadowColor);
					fontCache.setPosition(getX() + x, getY() + y);
					fontCache.draw(batch);
				}
			}
			shadowColor.a = savedAlpha;
			drawContent(batch, alpha);
		default:
			break;
		}
	}

	@Override
	public com.badlogic.gdx.utils.StringBuilder getText() {
		return text;
	}

	public void setBackground(Drawable background) {
		getStyle().background = background;
	}

	@Override
	public void setColor(Color color) {
		setColor(color.r, color.g, color.b, color.a);
	}

	@Override
	public void setFontScale(float fontScale) {
		setFontScale(fontScale, fontScale);
	}

	@Override
	public void setText(CharSequence newText) {
		// The displayed text is translated, while the stored text stays raw.
		super.setText(translate(newText, getStyle()));
		storeText(newText);
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b, a);
		// The outline keeps its own color and follows only the label alpha once an outline is
		// enabled.
		if (hasOutline) {
			outlineColor.a = a;
		}
	}

	@Override
	public void setFontScale(float scaleX, float scaleY) {
		super.setFontScale(scaleX, scaleY);
		// Resizes to the preferred size so the bounds follow the scaled text.
		setSize(getPrefWidth(), getPrefHeight());
	}

	private static CharSequence translate(CharSequence text, LabelStyle labelStyle) {
		DynamicBitmapFont font = (DynamicBitmapFont) labelStyle.font;
		return font.formatText(text.toString());
	}

	public void enableOutline(Color color) {
		// Default outline width is 1.
		enableOutline(color, 1);
	}

	public void enableOutline(Color color, float width) {
		outlineColor.set(color);
		outlineWidth = width;
		hasOutline = true;
	}

	public void drawContent(Batch batch, float alpha) {
		// validate brings the layout and cache up to date before they are drawn.
		validate();
		if (getStyle().background != null) {
			batch.setColor(1, 1, 1, getColor().a);
			// Background is padded by half a space on each side and
			// by 15% of the label height on top
			float padTop = getHeight() * 0.15f;
			float padSide = getStyle().font.getSpaceXadvance() * 0.5f;
			getStyle().background.draw(batch, getX() - padSide, getY(),
					getWidth() + padSide * 2, getHeight() + (padTop));
		}

		if (hasOutline) {
			// The outline alpha follows the label alpha on each draw.
			outlineColor.a = getColor().a;
			fontCache.tint(outlineColor);
			for (int i = 0; i < outlineOffsetsX.length; i++) {
				fontCache.setPosition(getX() + outlineOffsetsX[i]
						* outlineWidth, getY() + outlineOffsetsY[i]
						* outlineWidth + outlineWidth);
				fontCache.draw(batch);
			}
			// The main text is drawn last so it sits above the eight outline copies.
			fontCache.setPosition(getX(), getY() + outlineWidth);
			fontCache.tint(getColor());
			fontCache.draw(batch);
		} else {
			// Here outlineWidth is still 0, because only enableOutline sets it and that call also
			// sets hasOutline.
			fontCache.setPosition(getX(), getY() + outlineWidth);
			fontCache.tint(getColor());
			fontCache.draw(batch);
		}
	}
}
