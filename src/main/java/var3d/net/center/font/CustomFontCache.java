/*
 * Lays out text for a font cache using pooled WrappedGlyphLayout objects and gives them back to
 * their pool on clear, so rebuilding the text reuses layouts instead of allocating new ones.
 */
package var3d.net.center.font;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

public class CustomFontCache extends BitmapFontCache {
    private final Array<GlyphLayout> pooledLayouts = new Array<GlyphLayout>();


    public CustomFontCache (BitmapFont font, boolean integer) {
        super(font, integer);
    }

    @Override
    public GlyphLayout addText (CharSequence str, float x, float y, int start, int end, float targetWidth,
                                int halign, boolean wrap, String truncate) {
        WrappedGlyphLayout layout = Pools.obtain(WrappedGlyphLayout.class);
        // Kept here so clear can free it. The returned layout stays valid only until the next
        // clear.
        pooledLayouts.add(layout);
        layout.setText(getFont(), str, start, end, getColor(), targetWidth, halign, wrap, truncate);
        addText(layout, x, y);

        return layout;
    }

    @Override
    public void clear () {
        super.clear();
        // The true flag tells Pools that every layout came from the one WrappedGlyphLayout pool.
        // This holds because addText is the only method that adds to the list.
        Pools.freeAll(pooledLayouts, true);
        pooledLayouts.clear();
    }
}
