/*
 * Wraps one EffectLabel in a Group that is sized to the label's preferred size and passes color,
 * text, scale, alignment and outline calls on to it, so group actions such as color fades also
 * reach the label.
 */
package var3d.net.center;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class EffectLabelGroup extends Group {

	public EffectLabel label;
	
	public EffectLabelGroup(CharSequence text, Label.LabelStyle style) {
		label = new EffectLabel(text, style);
		addActor(label);
		// The group takes the label's preferred size, and setFontScale resizes it again.
		setSize(label.getPrefWidth(),label.getPrefHeight());
		setColor(label.getColor());
	}
	
	public void enableOutline(Color color) {
		label.enableOutline(color);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// While actions run, the group's current color is pushed to the label each frame, so color
		// actions on the group animate the text.
		if(getActions().size > 0)
			label.setColor(getColor());
	}

	public void setAlignment(int alignment) {
		label.setAlignment(alignment);
	}

	@Override
	public void setColor(Color color) {
		super.setColor(color);
		label.setColor(color);
	}

	public void setFontScale(float fontScaleX, float fontScaleY) {
		label.setFontScale(fontScaleX, fontScaleY);
		setSize(label.getPrefWidth(),label.getPrefHeight());
	}

	public void setText(CharSequence newText) {
		label.setText(newText);
	}


	public void enableOutline(Color color, float outlineWidth) {
		label.enableOutline(color, outlineWidth);
	}

	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b, a);
		label.setColor(r, g, b, a);
	}

}
