/*
 * Builds a bitmap font at run time. A PixmapCreator renders each new char of loaded text, the
 * pixmaps are packed into PixmapPacker pages, and each glyph is registered in CjkFontData with a
 * region on its page texture. loadText and formatText run loadPlainText, which renders each char
 * under its own code or, with markup enabled, passes the text to loadMarkup. That path gives
 * multi-char units, and chars found in the symbol pool, one pool char as glyph id and records a
 * Substitution, which substitute later applies to the text before layout. addedChars, the packer
 * and the glyph table are shared by every load call, and updateRegions must run after packing so
 * that glyphs point at current textures.
 */
package var3d.net.center.font;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import var3d.net.center.Game;

public class DynamicBitmapFont extends BitmapFont {
    /**
     * Running maximum of every size passed to applyLineHeight; it only grows.
     */
    private int minLineHeight;
    /**
     * Side length of each square packer page. It is read only when the packer is first created, so
     * later changes leave existing pages unchanged.
     */
    public int pageSize = 512;
    private FontParameters config = new FontParameters();

    /**
     * Every unit already queued for loading, a single char or a paired string. Later loads skip
     * anything held here.
     */
    private Set<String> addedChars = new HashSet<String>();
    private PixmapPacker packer = null;

    private Texture.TextureFilter minFilter = Texture.TextureFilter.Linear, magFilter = minFilter;
    private boolean markupEnabled = false;

    /**
     * Each pool char is handed out once, in order, through symbolIndex; the pool repeats some
     * chars, and a repeat is passed over. After the last one, further units get no glyph.
     */
    private String symbolChars = "\u2710\u270e\u270f\u2711\u2712\u270d\u2709\u2701\u2702\u2703\u2704\u2706\u2709\u260e\u260f\u2611\u2713\u2714\u221a\u2610\u2612\u2717\u2718\u3128\u2715\u2716\u2716\u2622\u2620\u2623\u2708\u2605\u2606\u2721\u56cd\u337f\u262f\u2630\u2632\u2631\u2634\u2635\u2636\u2633\u2637\u261c\u261e\u261d\u270d\u261a\u261b\u261f\u270c\u2664\u2667\u2661\u2662\u2660\u2663\u2665\u2666\u2600\u2601\u2602\u2744\u2603\u2668\uc6c3\uc720\u2756\u263d\u263e\u262a\u273f\u2642\u2640\u272a\u272f\u262d\u27b3\u534d\u5350\u221a\u00d7\u25a0\u25c6\u25cf\u25cb\u25d0\u25d1\u2719\u263a\u263b\u2740\u2698\u2654\u2655\u2656\u2657\u2658\u2659\u265a\u265b\u265c\u265d\u265e\u265f\u2667\u2661\u2642\u2640\u2660\u2663\u2665\u2764\u261c\u261e\u260e\u260f\u2299\u25ce\u263a\u263b\u263c\u25a7\u25a8\u2668\u25d0\u25d1\u2194\u2195\u25aa\u2592\u25ca\u25e6\u25a3\u25a4\u25a5\u25a6\u25a9\u25d8\u25c8\u25c7\u266c\u266a\u2669\u266d\u266a\u306e\u2605\u2606\u2192\u3042\u3043\uffe1\u042e\u3013\u00a7\u2664\u2665\u25b6\u00a4\u2732\u2748\u273f\u2732\u2748\u27b9\u2600\u2602\u2601\u3010\u3011\u2531\u2532\u2763\u271a\u272a\u2723\u2724\u2725\u2726\u2749\u2765\u2766\u2767\u2743\u2742\u2741\u2740\u2704\u262a\u2623\u2622\u2620\u262d\u10e6\u25b6\u25b7\u25c0\u25c1\u2600\u2601\u2602\u2603\u2604\u2605\u2606\u2607\u2608\u2299\u260a\u260b\u260c\u260d\u24db\u24de\u24e5\u24d4\u256c\u300e\u300f\u2234\u2600\u266b\u266c\u2669\u266d\u266a\u2606\u2237\ufe4c\u306e\u2605\u25ce\u25b6\u263a\u263b\u25ba\u25c4\u25a7\u25a8\u2668\u25d0\u25d1\u2194\u2195\u2198\u2580\u2584\u2588\u258c\u25e6\u263c\u266a\u306e\u2606\u2192\u2667\u3043\uffe1\u2764\u2592\u25ac\u2666\u25ca\u25e6\u2660\u2663\u25a3\u06f0\u2022\u2764\u2022\u06f0\u25ba\u25c4\u25a7\u25a8\u2668\u25d0\u25d1\u2194\u2195\u25aa\u25ab\u263c\u2666\u2299\u25cf\u25cb\u2460\u2295\u25ce\u0398\u2299\u00a4\u32a3\u2605\u2606\u2640\u25c6\u25c7\u25e3\u25e2\u25e5\u25b2\u25bc\u25b3\u25bd\u22bf\u25e4\u25e5\u2710\u270c\u270d\u2721\u2713\u2714\u2715\u2716\u2642\u2640\u2665\u2661\u261c\u261e\u260e\u260f\u2299\u25ce\u263a\u263b\u25ba\u25c4\u25a7\u25a8\u2668\u25d0\u25d1\u2194\u2195\u2665\u2661\u25aa\u25ab\u263c\u2666\u2580\u2584\u2588\u258c\u2590\u2591\u2592\u25ac\u2666\u25ca\u25d8\u25d9\u25e6\u263c\u2660\u2663\u25a3\u25a4\u25a5\u25a6\u25a9\u25d8\u25d9\u25c8\u266b\u266c\u266a\u2669\u266d\u266a\u2704\u262a\u2623\u2622\u2620\u266f\u2669\u266a\u266b\u266c\u266d\u266e\u260e\u260f\u262a\u2648\u00ba\u00ba\u20aa\u00a4\ud050\u00ab\u00bb\u2122\u2642\u273f\u2665\u3000\u25d5\u203f-\uff61\u3000\uff61\u25d5\u203f\u25d5\uff61"; //用作替换字符的符号池
    /**
     * Next pool position to hand out; it only increases.
     */
    private int symbolIndex = 0; //索引符号数量

    private Array<Substitution> multiCharSubs = new Array<Substitution>();//多字符的替换数组，每个Substitution对象会有字符和相应替换的字符符号
    private Array<Substitution> singleCharSubs = new Array<Substitution>(); //单个字符的替换数组

    private HashMap<String, GlyphOverride> glyphOverrides = new HashMap<String, GlyphOverride>(); //图形覆盖列表，对应char类型，包含区域图形和大小

    private CjkFontData fontData; //字型
    private Game assets;
    private PixmapCreator renderer;

    /**
     * Units that are new in the current load call; each load clears the list first.
     */
    private Array<String> pendingChars = new Array<String>();//带渲染字符

    public DynamicBitmapFont (Game assets, FontParameters param) {
        // Starts with empty font data and an empty TextureRegion. That region sits at index 0 of
        // the region list until updateRegions replaces it with page 0's texture.
        super(new CjkFontData(), new TextureRegion(), false);
        this.fontData = (CjkFontData)getData();
        this.pageSize = param.getTextureSize();
        applyLineHeight(param.getFontSize());
        this.assets = assets;
        this.renderer = assets.pixmapCreator;
        this.config = param;
        setMarkupEnabled(param.isKerning());
    }

    // 设置标记语言是否可用
    private void setMarkupEnabled (boolean val) {
        markupEnabled = val;
        // Only ever turns the font data flag on, never back off.
        if (markupEnabled) fontData.markupEnabled = true;
    }

    // 替换单个或多个字符
    public String substitute (String text) {
        // Single-char rules run before multi-char rules. Patterns are replaced as literal text.
        if (markupEnabled) {
            for (Substitution sub: singleCharSubs) {
                text = text.replace(sub.pattern, sub.replacement);
            }
            for (Substitution sub: multiCharSubs) {
                text = text.replace(sub.pattern, sub.replacement);
            }
        }
        return text;
    }

    /**
     * Loads glyphs for any new chars, then returns the text with substitutions applied so each
     * unit maps to one glyph. Null or empty input gives "".
     */
    public String formatText (String text) {
        if (text == null || text.length() == 0) return "";
        loadPlainText(text, false);
        return substitute(text);
    }

    /**
     * Linear scan of singleCharSubs by pattern. loadMarkup uses it so that each pool char met in
     * text gets only one replacement.
     */
    public boolean hasSingleKey (String key) {
        for (Substitution sub: singleCharSubs)
            if (sub.pattern.equals(key)) return true;
        return false;
    }

    //是否替换输出？
    public boolean isSubstitutionOutput (String c) {
        // True when c is a pool char that was handed out as a replacement. Always false with
        // markup off, since substitute changes nothing then.
        if (!markupEnabled) return false;
        if (hasMultiValue(c)) return true;
        if (hasSingleValue(c)) return true;
        return false;
    }

    public boolean hasMultiValue (String c) {
        for (Substitution sub: multiCharSubs)
            if (sub.replacement.equals(c)) return true;
        return false;
    }

    @Override
    public void dispose () {
        // end disposes the packer and nulls state; it does nothing more once done, or when
        // nothing was loaded.
        end();
        super.dispose();
    }

    /**
     * Call only when no more text or images will be loaded. Later load calls read addedChars and
     * config, which are null after this.
     */
    public DynamicBitmapFont end () {
        config = null;
        if (addedChars != null) addedChars.clear();
        addedChars = null;
        if (packer != null) packer.dispose();
        packer = null;
        return this;
    }

    public boolean hasMultiKey (String key) {
        for (Substitution sub: multiCharSubs)
            if (sub.pattern.equals(key)) return true;
        return false;
    }

    public boolean hasSingleValue (String c) {
        for (Substitution sub: singleCharSubs)
            if (sub.replacement.equals(c)) return true;
        return false;
    }

    @Override
    public BitmapFontCache newFontCache () {
        // Returns a CustomFontCache so the layouts made by addText are pooled.
        return new CustomFontCache(this, usesIntegerPositions());
    }

    public void applyLineHeight (int size) {
        // Example: a font size of 24 sets every metric to 24, a 32-pixel image added later raises
        // them to 32, and a later call with 20 leaves them at 32. down and ascent are negative,
        // capHeight and lineHeight positive, all with the same magnitude.
        minLineHeight = Math.max(size, minLineHeight);
        fontData.down = -minLineHeight;
        fontData.ascent =  -minLineHeight;
        fontData.capHeight = minLineHeight;
        fontData.lineHeight = minLineHeight;
    }

    /**
     * Splits text into units: one char, or a flagged char together with the next one. It queues
     * only units not seen before, then gives each a glyph. A plain char not in the pool renders
     * under its own code. Any other unit takes the next unused pool char as glyph id and a
     * Substitution, while the pixmap is still drawn from the original unit.
     */
    private void loadMarkup (String text, boolean resize) {
        pendingChars.clear();
        char[] chars = text.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            String symbol = String.valueOf(c);
            // Example: a surrogate pair becomes one two-char unit and later takes the multi-char
            // path. A flagged char at the very end stays alone.
            if (isInvalidXmlChar(c)) {
                int n = i + 1;
                if (n < len) {
                    char next = chars[n];
                    symbol += next;
                    i = n;
                }
            }
            if (!addedChars.add(symbol)) {
                continue;
            }
            pendingChars.add(symbol);
        }

        if (resize) {
            // Example: with font size 30 and 50 new units, sqrt(50) is about 7.07, plus 1 gives
            // 8.07, cast to 8, so pageSize is 32 * 8 = 256. This only has an effect if the packer
            // does not exist yet.
            pageSize = (config.getFontSize() + 2) * (int)(Math.sqrt(pendingChars.size) + 1);
        }

        if (packer == null)  {
            // Padding of 4, without duplicated borders, unlike the packer that addImage creates
            // when it runs first.
            packer = new PixmapPacker(pageSize, pageSize, Pixmap.Format.RGBA8888, 4, false);
        }

        for (int i = 0, n = pendingChars.size; i < n; i++) {
            String curr = pendingChars.get(i);
            char value = 0;
            if (curr.length() == 1) {
                char c = curr.charAt(0);
                // 如果不在符号列表中
                if (symbolChars.indexOf(curr) < 0) {
                    // The char already has a glyph, for example from an earlier image, so nothing
                    // is rendered.
                    if (fontData.getGlyph(c) != null) continue;
                    // 获取后进行渲染，渲染后生成像素位图
                    value = c;
                } else {
                    // A pool char from the text that already has a replacement keeps it.
                    if (hasSingleKey(curr)) continue;
                    while (symbolIndex < symbolChars.length() && symbolChars.indexOf(symbolChars.charAt(symbolIndex)) < symbolIndex) symbolIndex++;
                    // Pool exhausted: this char gets neither a glyph nor a substitution.
                    if (symbolIndex > symbolChars.length()-1) continue;
                    // The left argument is evaluated first with the old index, so this takes
                    // exactly one char and advances the index by one. For example, index 5 gives
                    // substring(5, 6).
                    String symbol = symbolChars.substring(symbolIndex++, symbolIndex);
                    value = symbol.charAt(0);//字符串的一个字符
                    Substitution sub = new Substitution();
                    sub.pattern = curr;
                    sub.replacement = symbol;
                    singleCharSubs.add(sub);
                }
            } else {
                // A multi-char unit that already has a mapping is not given a second pool char.
                if (hasMultiKey(curr)) continue;
                // Once the pool is empty the unit is skipped, but it stays in addedChars and is
                // not retried. Repeats of an earlier pool char are passed over.
                while (symbolIndex < symbolChars.length() && symbolChars.indexOf(symbolChars.charAt(symbolIndex)) < symbolIndex) symbolIndex++;
                if (symbolIndex > symbolChars.length()-1) continue;
                String symbol = symbolChars.substring(symbolIndex++, symbolIndex); //取一个字符
                value = symbol.charAt(0);
                Substitution sub = new Substitution();
                sub.pattern = curr;
                sub.replacement = symbol;
                multiCharSubs.add(sub);
            }

            // The pixmap is drawn from curr, the original unit, while the glyph is stored under
            // value, so substituted text shows the image of the original unit.
            if (fontData.getGlyph(value) == null) { //尚无该字形时渲染并打包
                Pixmap pix = renderer.createPixmap(curr, config);
                packGlyph(value, pix);
            }
        }
        // Must follow packing, so that new pages get textures and every glyph points at a current
        // region.
        updateRegions();
        // The font made every page texture through its own packer, so it owns them all.
        setOwnsTexture(true);
    }

    public DynamicBitmapFont addScaledImage (String symbol, String region, int size) {
        // Example: a 64×64 region with size 32 is drawn bilinearly into a 32×32 pixmap. The source
        // is disposed here, and the scaled copy is disposed by packGlyph after packing.
        Pixmap image = assets.getPixmap(region);
        image.setFilter(Pixmap.Filter.BiLinear);
        Pixmap pix = new Pixmap(size, size, Pixmap.Format.RGBA8888);
        pix.drawPixmap(image, 0, 0, image.getWidth(), image.getHeight(), 0, 0, size, size);
        image.dispose();
        addImage(symbol, pix);
        return this;
    }

    public DynamicBitmapFont addImage (String symbol, Pixmap image) {
        // A symbol that was already added is ignored, so a second image for it does nothing.
        if (!addedChars.add(symbol)) {
            return this;
        }
        if (packer == null)  {
            packer = new PixmapPacker(pageSize, pageSize, Pixmap.Format.RGBA8888, 4, true);
        }
        // Only the first char of symbol becomes the glyph id, so "ab" is stored under 'a'.
        packGlyph(symbol.charAt(0), image);
        applyLineHeight(image.getHeight());
        updateRegions();
        return this;
    }

    //载入文本
    public DynamicBitmapFont loadText (String text) {
        if (text == null || text.length() == 0) return this;
        loadPlainText(text, false);
        return this;
    }

    private void loadPlainText (String text, boolean resize) {
        if (!markupEnabled) {
            // Removes tab, newline, vertical tab, form feed and carriage return, so they never get
            // glyphs.
            text = text.replaceAll("[\\t\\n\\x0B\\f\\r]", "");
            pendingChars.clear();
            char[] chars = text.toCharArray();
            // On this path each char is its own unit, including each half of a surrogate pair.
            for (int i = 0, n = chars.length; i < n; i++) {
                if (addedChars.add("" + chars[i])) {
                    pendingChars.add("" + chars[i]);
                }
            }
            // Nothing new to load; text of stripped controls alone would leave no glyph to measure.
            if (pendingChars.size == 0) return;

            if (resize) {
                pageSize = (config.getFontSize() + 2) * (int)(Math.sqrt(pendingChars.size) + 1);
            }

            if (packer == null) {
                packer = new PixmapPacker(pageSize, pageSize, Pixmap.Format.RGBA8888, 4, false);
            }

            for (int i = 0, n = pendingChars.size; i < n; i++) {
                String curr = pendingChars.get(i);
                char c = curr.charAt(0);
                String k = ""+c;

                // The char is removed from addedChars first because addImage returns early for
                // symbols already in it. The override image then replaces a rendered glyph.
                if (glyphOverrides.get(k) != null) {
                    addedChars.remove(k);
                    GlyphOverride match = glyphOverrides.get(k);
                    addScaledImage(String.valueOf(c), match.regionName, match.size);
                } else {
                    Pixmap pix = renderer.createPixmap(curr, config);
                    packGlyph(c, pix);
                }
            }
            updateRegions();
            setOwnsTexture(true);
        } else {
            loadMarkup(text, resize);
        }
    }

    private void packGlyph (int id, Pixmap pix) {
        // Packs under the decimal id as the name, so 'A' becomes "65", and reads the page index by
        // the same name. PixmapPacker rejects a name that was already packed, so each id must
        // reach this method only once.
        Rectangle rect = packer.pack(String.valueOf(id), pix);
        // The packer has copied the pixels into its page, so the pixmap is released here and
        // callers must not reuse it.
        pix.dispose();
        int pageIndex = packer.getPageIndex(String.valueOf(id));

        Glyph glyph = new Glyph();
        glyph.id = id;
        glyph.page = pageIndex;
        glyph.srcX = (int)rect.x;
        glyph.srcY = (int)rect.y;
        glyph.width = (int)rect.width;
        glyph.height = (int)rect.height;
        // The advance equals the packed width and no offsets are set, so glyphs sit edge to edge.
        glyph.xadvance = (int)rect.width;
        fontData.setGlyph(id, glyph);
    }

    private void updateRegions () {
        Glyph spaceGlyph = fontData.getGlyph(' ');
        // Without a space glyph, one is made with the advance of 'l', or of the first glyph if
        // there is no 'l', and a width of 0.
        if (spaceGlyph == null) {
            spaceGlyph = new Glyph();
            Glyph glyph = fontData.getGlyph('l');
            if (glyph == null) glyph = fontData.getFirstGlyph();
            spaceGlyph.xadvance = glyph.xadvance;
            spaceGlyph.id = 32;
            fontData.setGlyph(32, spaceGlyph);
        }
        // Advance plus width: a rendered space 10 pixels wide gives 20, while a made-up space
        // gives just the advance it borrowed.
        fontData.spaceXadvance = spaceGlyph != null ? spaceGlyph.xadvance + spaceGlyph.width : 1;

        Array<PixmapPacker.Page> pages = packer.getPages();
        Array<TextureRegion> regions = getRegions();

        int lastRegion = regions.size - 1;

        // Pages beyond the existing regions get a texture and a new region. Existing regions are
        // replaced when updateTexture returns true. On the first load, index 0 holds the empty
        // constructor region, and page 0's first updateTexture creates its texture and returns
        // true, so that slot gets the real region.
        for (int i = 0; i < pages.size; i++) {
            PixmapPacker.Page page = pages.get(i);

            if (i > lastRegion) { //如果索引超过区域长度
                page.updateTexture(minFilter, magFilter, false);
                regions.add(new TextureRegion(page.getTexture()));
            } else if (page.updateTexture(minFilter, magFilter, false)) {
                regions.set(i, new TextureRegion(page.getTexture()));
            }
        }

        // Rebinds every glyph, including those from earlier loads, so its coordinates match the
        // region of its page.
        for (Glyph[] page : fontData.glyphs) {
            if (page == null)
                continue;
            for (Glyph glyph : page) {
                if (glyph == null)
                    continue;

                TextureRegion region = getRegions().get(glyph.page);
                if (region == null)
                    throw new IllegalArgumentException(
                            "BitmapFont texture region array cannot contain null elements.");

                fontData.setGlyphRegion(glyph, region);
            }
        }
    }

    // 不在XML合法字符范围内的字符（如代理项）返回true，需与下一个字符合并
    public boolean isInvalidXmlChar (char c) {
        // Example: 0x1F, 0xD83D and 0xFFFF return true; 'A', '\n' and 0xE000 return false.
        return c != 0 //
                && c != '\t'
                && c != '\n' //
                && c != '\r'
                && (c < 32 || c > 0xD7FF)
                && (c < 0xE000 || c > 0xFFFD)
                && (c < 0x10000 || c > 0x10FFFF);
    }

    /**
     * pattern is the original unit; replacement is the single pool char whose glyph draws it.
     */
    public class Substitution {
        public String replacement;
        public String pattern;
    }

    /**
     * regionName is passed to assets.getPixmap; size is the square side that addScaledImage scales
     * the image to.
     */
    public class GlyphOverride {
        public String regionName;
        public int size;
    }
}
