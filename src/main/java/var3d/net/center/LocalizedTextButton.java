/*
 * A TextButton whose text passes through the style font's formatText both at construction and in
 * setText.
 */
package var3d.net.center;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import var3d.net.center.font.DynamicBitmapFont;

public class LocalizedTextButton extends TextButton {

	public LocalizedTextButton(String text, TextButtonStyle buttonStyle) {
		super(translate(text, buttonStyle), buttonStyle);
	}

	@Override
	public void setText(String newText) {
		super.setText(translate(newText, getStyle()));
	}
	
	private static String translate(String text, TextButtonStyle buttonStyle) {
		// The style font must be a DynamicBitmapFont, or this cast throws.
		DynamicBitmapFont font = (DynamicBitmapFont) buttonStyle.font;
		return font.formatText(text);
	}
}
