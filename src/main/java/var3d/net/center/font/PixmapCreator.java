/*
 * Renders one text unit to a pixmap with the given font parameters.
 */
package var3d.net.center.font;

import com.badlogic.gdx.graphics.Pixmap;

public interface PixmapCreator {

    Pixmap createPixmap (String text, FontParameters config);

}
