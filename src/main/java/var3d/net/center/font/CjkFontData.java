package var3d.net.center.font;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CjkFontData extends BitmapFont.BitmapFontData {
    public static boolean matches(String str, String expression) {
        Pattern p = Pattern.compile(expression);
        Matcher m = p.matcher(str);
        if (m.find())
            return true;
        else
            return false;
    }

    @Override
    public boolean isBreakChar(char c) {
        // Custom break characters override the CJK rule.
        if (breakChars != null) return super.isBreakChar(c);


        // Any CJK ideograph, hiragana or katakana character counts as a line-break point.
        if (matches("" + c, "[\u4E00-\u9FA5\uF900-\uFA2D]|[\u3040-\u309F]|[\u30A0-\u30FF]"))
            return true;
        return false;
    }

    /**
     * Leaves one x-advance per glyph plus a trailing entry for the last glyph's width. lastGlyph is
     * the glyph before this run on the line (kerning), or null when the run starts the line.
     */
    @Override
    public void getGlyphs(GlyphLayout.GlyphRun run, CharSequence str, int start, int end, BitmapFont.Glyph lastGlyph) {
        float scaleX = this.scaleX;
        BitmapFont.Glyph missingGlyph = this.missingGlyph;

        Array<BitmapFont.Glyph> glyphs = run.glyphs;
        FloatArray xAdvances = run.xAdvances;

        int count = end - start;
        glyphs.ensureCapacity(count);
        xAdvances.ensureCapacity(count + 1);

        while (start < end) {
            char ch = str.charAt(start++);
            BitmapFont.Glyph glyph = getGlyph(ch);
            if (glyph == null) {
                // Characters with no glyph and no fallback are dropped, so the run can hold fewer
                // than count glyphs.
                if (missingGlyph == null) continue;
                glyph = missingGlyph;
            }
            glyphs.add(glyph);
            if (lastGlyph == null) { // First glyph on line, adjust position to ensure it doesn't hang off the left side.
                xAdvances.add(!glyph.fixedWidth ? -glyph.xoffset * scaleX - padLeft : 0);
            } else
                xAdvances.add((lastGlyph.xadvance + lastGlyph.getKerning(ch)) * scaleX);
            lastGlyph = glyph;
        }

        // Width of the last glyph.
        if (lastGlyph != null) {
            // Only the visible ink width counts, not the full advance.
            float lastGlyphWidth = !lastGlyph.fixedWidth ? lastGlyph.xoffset + lastGlyph.width - padRight
                    : lastGlyph.xadvance;
            xAdvances.add(lastGlyphWidth * scaleX);
        }

    }

}
