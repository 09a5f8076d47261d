/*
 * Lays out text into the inherited runs, colors, width and height of the libGDX GlyphLayout,
 * taking GlyphRuns from the shared pool and freeing old ones on each call. computeLayout splits
 * text at newlines and, when a line passes targetWidth, either cuts it with truncate or moves its
 * tail into a new run with wrap. The setText override expects a DynamicBitmapFont with
 * CjkFontData, keeps every run at y 0 and splits text around characters the font reports as
 * substitution output, drawing those white. Both paths call startRun before filling each run, then
 * shift runs for alignment and recount glyphs.
 */
package var3d.net.center.font;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class WrappedGlyphLayout extends GlyphLayout {
    /**
     * Color passed to the latest nine-argument setText; text after a substitution character goes
     * back to it.
     */
    private Color defaultColor;
    /**
     * Colors held during one layout call; entry 0 is the caller's value and is never freed to the
     * Color pool, later entries are, and the list is emptied before each call returns.
     */
    private final Array<Color> pooledColors;

    {
        pooledColors = new Array<>(4);
    }

    /**
     * Replaces the last advance with the last glyph's drawn right edge, (xoffset + width) * scaleX
     * - padRight, and moves run.width by the same difference, so the run ends where its ink ends.
     * Example: xoffset 1, width 10, scaleX 1, padRight 0 and an advance of 12 give 11, shrinking
     * the width by 1.
     */
    private void adjustLastGlyph(BitmapFont.BitmapFontData bitmapFont, GlyphRun run) {
        BitmapFont.Glyph last = run.glyphs.peek();
        if (!bitmapFont.isWhitespace((char)last.id)) {
            float scaleAdvance = (last.xoffset + last.width) * bitmapFont.scaleX - bitmapFont.padRight;
            run.width += scaleAdvance - run.xAdvances.peek();
            run.xAdvances.set(run.xAdvances.size - 1, scaleAdvance);
        }
    }

    /**
     * Readies a run taken from the pool: GlyphRun.reset leaves width as it was, and the layout's
     * colors, pairs of (glyph index, color bits), stand for the run color, so the glyphs from the
     * current count on take color. Replaces the pending entry when no glyph followed it.
     */
    private void startRun(GlyphRun run, Color color) {
        run.width = 0;
        countGlyphs();
        if (colors.size > 0 && colors.get(colors.size - 2) == glyphCount) colors.set(colors.size - 1, color.toIntBits());
        else colors.add(glyphCount, color.toIntBits());
    }

    /**
     * startRun needs this count current so that its color entry marks the index of the next glyph.
     */
    private void countGlyphs() {
        glyphCount = 0;
        for (GlyphRun run : runs) glyphCount += run.glyphs.size;
    }

    /**
     * Cuts run so that it plus the truncate text fits targetWidth, then appends the truncate
     * glyphs. Example: truncate advances [0,5,5,5] give truncateWidth 15 and a limit of 85 for
     * targetWidth 100; with run.x 0 and advances [0,30,30,30] the sums 0, 30, 60, 90 pass 85 at
     * the fourth entry, so run.width becomes 60 and count is 3.
     */
    private void truncate(BitmapFont.BitmapFontData bitmapFont, GlyphRun run, float targetWidth, String truncate,
            int widthIndex, Pool<GlyphRun> runPool) {
        GlyphRun truncateRun = runPool.obtain();
        bitmapFont.getGlyphs(truncateRun, truncate, 0, truncate.length(), null);
        int truncateGlyphCount = truncateRun.xAdvances.size;
        float truncateWidth = 0;
        // Index 0 is the leading offset before the first glyph, not an advance, so it is left out
        // of the width.
        for (int ii = 1; ii < truncateGlyphCount; ii++)
            truncateWidth += truncateRun.xAdvances.get(ii);
        int count = 0;
        float width = run.x;
        float maxWidth = targetWidth - truncateWidth;
        for(int ii = 0; ii < run.xAdvances.size; ii++) {
            float w = run.xAdvances.get(ii);
            width += w;
            if (width > maxWidth) {
                run.width = width - run.x - w;
                break;
            }
            count++;
        }

        // The advance list holds one more entry than the glyph list, hence count - 1 glyphs
        // against count advances.
        if (count > 1) {
            run.glyphs.truncate(count - 1);
            run.xAdvances.truncate(count);
            adjustLastGlyph(bitmapFont, run);
            FloatArray runXAdvances = truncateRun.xAdvances;
            if (runXAdvances.size > 0) run.xAdvances.addAll(runXAdvances, 1, runXAdvances.size - 1); // Skip the first advance of truncateRun.
        } else {
            run.glyphs.clear();
            run.xAdvances.clear();
            run.xAdvances.addAll(truncateRun.xAdvances);
            if (truncateRun.xAdvances.size > 0) run.width += truncateRun.xAdvances.get(0);
        }
        run.glyphs.addAll(truncateRun.glyphs);
        run.width += truncateWidth;
        runPool.free(truncateRun);
    }

    /**
     * Splits run at glyph index start and returns the run holding the glyphs from start on, with a
     * fresh leading offset. end is the advance index the caller had reached; the two loops move
     * run.width forward or back from there toward the split point.
     */
    private GlyphLayout.GlyphRun wrap(BitmapFont.BitmapFontData font, GlyphLayout.GlyphRun run, Pool<GlyphLayout.GlyphRun> runPool, int start, int end) {
        GlyphLayout.GlyphRun next = runPool.obtain();
        next.width = 0;
        int glyphCount = run.glyphs.size;
        for (; end < start; end++) { run.width += run.xAdvances.get(end); }

        int ii;
        for(ii = start + 1; end > ii; --end) { run.width -= run.xAdvances.get(end - 1); }

        if (start < glyphCount) {
            // The first glyphs stay in run, the rest move to next.
            Array<BitmapFont.Glyph> nextGlyphs = next.glyphs;
            Array<BitmapFont.Glyph> runGlyphs = run.glyphs;
            nextGlyphs.addAll(runGlyphs, 0, start);
            // libGDX removeRange takes an inclusive end, so this drops the first start glyphs.
            runGlyphs.removeRange(0, start - 1);
            run.glyphs = nextGlyphs;
            next.glyphs = runGlyphs;
            FloatArray nextXAdvances = next.xAdvances;
            FloatArray runXAdvances = run.xAdvances;
            // run ends up with start + 1 advances, its offset plus one per kept glyph; removing
            // entries 1 through start leaves the old offset in slot 0, which is then recomputed
            // from the first moved glyph.
            nextXAdvances.addAll(runXAdvances, 0, ii);
            runXAdvances.removeRange(1, start);
            runXAdvances.set(0, -runGlyphs.first().xoffset * font.scaleX - font.padLeft);
            run.xAdvances = nextXAdvances;
            next.xAdvances = runXAdvances;
        }

        // A split at 0 leaves run empty, so it is freed and popped, which takes it to be the last
        // entry of runs.
        if (start == 0) {
            runPool.free(run);
            this.runs.pop();
        } else {
            this.adjustLastGlyph(font, run);
        }

        return next;
    }

    /**
     * Lays out str from start to end in one color: x and y follow the pen, width keeps the widest
     * finished line, and lines and blankLines count breaks for the height.
     */
    public void computeLayout(BitmapFont font, CharSequence str, int start, int end, Color color, float targetWidth, int halign, boolean wrap, String truncate) {
        // Reads as truncate != null || (targetWidth > spaceXadvance && wrap): a truncate string
        // forces width checks even when wrap is false.
        wrap = truncate != null || targetWidth > font.getData().spaceXadvance && wrap;
        BitmapFont.BitmapFontData fontData = font.getData();
        Pool<GlyphLayout.GlyphRun> runPool = Pools.get(GlyphLayout.GlyphRun.class);
        Array<GlyphLayout.GlyphRun> runs = this.runs;
        runPool.freeAll(runs);
        runs.clear();
        colors.clear();
        pooledColors.add(color);
        Pool<Color> colorPool = Pools.get(Color.class);
        int lineStart = start;
        float x = 0.0F;
        float y = 0.0F;
        float width = 0.0F;
        int lines = 0;
        int blankLines = 0;

        outer:
        while(true) {
            int nextStart;
            int runEnd;
            boolean newline;
            // At the end, text since the last newline still forms a run; with nothing pending the
            // loop stops.
            if (start == end) {
                if (lineStart == end) {
                    break;
                }
                nextStart = start;
                runEnd = end;
                newline = false;
            } else {
                nextStart = start + 1;
                if (str.charAt(start) != '\n') {
                    // Not at the end of a line yet.
                    runEnd = -1;
                    newline = false;
                } else {
                    runEnd = nextStart - 1;
                    newline = true;
                }
            }

            if (runEnd != -1) {
                if (runEnd != lineStart) {
                    GlyphLayout.GlyphRun run = runPool.obtain();
                    startRun(run, color);
                    run.x = x;
                    run.y = y;
                    fontData.getGlyphs(run, str, lineStart, runEnd, null);

                    // A run with no glyphs goes back to the pool instead of into runs.
                    if (run.glyphs.size == 0) { runPool.free(run); }
                    else {
                        runs.add(run);
                        FloatArray xAdvances = run.xAdvances;
                        float[] xAdvancesItems = xAdvances.items; int i = 0;
                        for(int n = xAdvances.size; i < n; i++) {
                            float xAdvance = xAdvancesItems[i];
                            x += xAdvance;
                            if (wrap && x > targetWidth && i > 1) {
                                // Overflow is judged by the previous glyph's drawn right edge
                                // rather than the pen position; the 1e-4 margin absorbs float
                                // rounding.
                                float width2 = x
                                        - xAdvance + (run.glyphs.get(i - 1).xoffset + run.glyphs.get(i - 1).width) * fontData.scaleX;
                                if (width2 - 1.0E-4F > targetWidth) {
                                    if (truncate != null) {
                                        // break outer ends the whole layout, dropping the rest of
                                        // the text, and x becomes the cut run's right end.
                                        truncate(fontData, run, targetWidth, truncate, i, runPool);
                                        x = run.x + run.width;
                                        break outer;
                                    }

                                    int wrapIndex = fontData.getWrapIndex(run.glyphs, i);
                                    // A wrap index of 0 on a run at x 0, or one at or past the
                                    // glyph count, would leave nothing to keep or nothing to move,
                                    // so the glyph at i - 1 starts the next line instead.
                                    wrapIndex = (run.x != 0.0F || wrapIndex != 0) && wrapIndex < run.glyphs.size ? wrapIndex : i - 1;
                                    // Reachable only with run.x above 0: the whole run moves down,
                                    // and the ended line is as wide as the pen was where the run
                                    // began.
                                    if (wrapIndex == 0) {
                                        run.width = 0.0F;
                                        width = Math.max(width, run.x);
                                    } else {
                                        GlyphLayout.GlyphRun next = this.wrap(fontData, run, runPool, wrapIndex, i);
                                        runs.add(next);
                                        width = Math.max(width, run.x + run.width);
                                        run = next;
                                    }

                                    y += fontData.down;
                                    ++lines;
                                    run.x = x = 0.0F;
                                    run.y = y;
                                    // i = -1 becomes 0 at the loop step, and continue skips the
                                    // width add below, so the run's width is rebuilt from zero.
                                    i = -1;
                                    xAdvances = run.xAdvances;
                                    xAdvancesItems = xAdvances.items;
                                    n = xAdvances.size;
                                    continue;
                                }
                            }

                            run.width += xAdvance;
                        }
                    }
                }

                // A blank line, with no characters since lineStart, moves down by down *
                // blankLineScale and counts in blankLines; others count in lines.
                if (newline) {
                    width = Math.max(width, x);
                    float down = fontData.down;
                    if (runEnd == lineStart) {
                        down *= fontData.blankLineScale;
                        ++blankLines;
                    } else {
                        ++lines;
                    }
                    y += down;
                    x = 0.0F;
                }

                lineStart = nextStart;
            }

            start = nextStart;
        }

        float maxWidth = Math.max(width, x);

        int i;
        for(i = 1; i < pooledColors.size; i++) colorPool.free(pooledColors.get(i));
        pooledColors.clear();

        // In libGDX Align, 8 is left and 1 is center; otherwise each line, a group of runs with
        // equal y, moves right by the space left in targetWidth, halved when centered. Example:
        // targetWidth 200 and a line width of 120 give a shift of 80, or 40 centered.
        if ((halign & 8) == 0) {
            boolean center = (halign & 1) != 0;
            float lineWidth = 0.0F;
            // Starts below any real y so that the first run opens a line; the shift applied then
            // touches no runs.
            float lineY = -2.14748365E9F;
            int lineStart2 = 0;
            int n = runs.size;

            for(int runIndex = 0; runIndex < n; runIndex++) {
                GlyphLayout.GlyphRun run = runs.get(runIndex);
                if (run.y != lineY) {
                    lineY = run.y;
                    float shift = targetWidth - lineWidth;
                    if (center) {
                        shift /= 2.0F;
                    }

                    while(lineStart2 < runIndex) { runs.get(lineStart2++).x += shift; }

                    lineWidth = 0.0F;
                }

                lineWidth += run.width;
            }

            // The last line has no following change of y, so it is shifted here.
            float shift = targetWidth - lineWidth;
            if (center) {
                shift /= 2.0F;
            }

            while(lineStart2 < n) { runs.get(lineStart2++).x += shift; }
        }

        countGlyphs();
        this.width = maxWidth;
        // lines counts breaks, so one unbroken line is just capHeight. Example: two breaks and one
        // blank line with blankLineScale 0.5 give capHeight + 2.5 * lineHeight.
        this.height = fontData.capHeight + lines * fontData.lineHeight + blankLines * fontData.lineHeight * fontData.blankLineScale;
    }

    /**
     * Single-line layout: each character the font reports as substitution output gets its own
     * white run, and other text uses color. Example: for "abSc" with only S as substitution
     * output, the runs are "ab" in color, "S" in white and "c" in color.
     */
    @Override
    public void setText(BitmapFont font, CharSequence str, int start, int end, Color color, float targetWidth, int halign, boolean wrap, String truncate) {
        // Either cast throws ClassCastException for any other font or data type.
        DynamicBitmapFont dmf = (DynamicBitmapFont) font;
        defaultColor = color;
        BitmapFont.BitmapFontData data = font.getData();
        int lines = 0;
        CjkFontData bitmapFont = (CjkFontData) data;
        Pool<GlyphLayout.GlyphRun> runPool = Pools.get(GlyphLayout.GlyphRun.class);
        Array<GlyphLayout.GlyphRun> runs = this.runs;
        runPool.freeAll(runs);
        runs.clear();
        colors.clear();
        pooledColors.add(null);
        Pool<Color> colorPool = Pools.get(Color.class);
        // curColor colors the run being collected; nextColor is what it becomes once that run is
        // emitted.
        Color curColor = color;
        Color nextColor = color;
        float x = 0.0F;
        int index = start;
        int lineStart = index;

        while(true) {
            boolean tryKerning;
            int runEnd;
            if (index == end) {
                if (lineStart == end) {
                    break;
                }
                runEnd = end;
                tryKerning = false;
            } else {
                int nextIndex = index + 1;
                char cur = str.charAt(index);
                char ch1 = nextIndex < str.length() ? str.charAt(nextIndex) : 0;
                if(ch1 != 0 && dmf.isSubstitutionOutput(ch1 + "")) {
                    // The next character is substitution output: close the current run here.
                    if (start + 1 == nextIndex) {
                        GlyphLayout.GlyphRun run = runPool.obtain();
                        // The first character is white only when it is substitution output too.
                        startRun(run, dmf.isSubstitutionOutput(cur + "") ? Color.WHITE : curColor);
                        run.x = x;
                        run.y = 0.0F;
                        index = nextIndex;
                        data.getGlyphs(run, str, nextIndex - 1, nextIndex, null);
                        if (run.glyphs.size == 0) {
                            runPool.free(run);
                        } else {
                            runs.add(run);
                            FloatArray xAdvances = run.xAdvances;
                            float[] xAdvancesItems = xAdvances.items; int i = 0;
                            for(int n = xAdvances.size; i < n; ++i) {
                                float xAdvance = xAdvancesItems[i];
                                x += xAdvance;
                                run.width += xAdvance;
                            }
                        }
                        lineStart = index;
                    } else {
                        index = nextIndex;
                    }
                    // The run ending at index keeps curColor; the next one, starting with the
                    // substitution character, is white.
                    nextColor = Color.WHITE;
                    runEnd = index;
                    tryKerning = true;
                } else {
                    index = nextIndex;
                    if (!dmf.isSubstitutionOutput(cur + "")) {
                        // A newline ends the run before it without resetting x or moving y, so
                        // text continues on the same line.
                        runEnd = cur != '\n' ? -1 : index - 1;
                        tryKerning = false;
                    } else {
                        if (start + 1 == index) {
                            GlyphLayout.GlyphRun run = runPool.obtain();
                            startRun(run, Color.WHITE);
                            run.x = x;
                            run.y = 0.0F;
                            data.getGlyphs(run, str, index - 1, index, null);
                            if (run.glyphs.size == 0) {
                                runPool.free(run);
                            } else {
                                runs.add(run);
                                FloatArray xAdvances = run.xAdvances;
                                float[] xAdvancesItems = xAdvances.items; int i = 0;
                                for(int n = xAdvances.size; i < n; ++i) {
                                    float xAdvance = xAdvancesItems[i];
                                    x += xAdvance;
                                    run.width += xAdvance;
                                }
                            }
                            lineStart = index;
                        }

                        // After a substitution character the text returns to defaultColor.
                        nextColor = ch1 != 0 && dmf.isSubstitutionOutput(ch1 + "") ? Color.WHITE : defaultColor;
                        runEnd = index;
                        tryKerning = true;
                    }
                }
            }

            if (runEnd != -1) {
                if (runEnd != lineStart) {
                    GlyphLayout.GlyphRun run = runPool.obtain();
                    startRun(run, curColor);
                    run.x = x;
                    run.y = 0.0F;
                    bitmapFont.getGlyphs(run, str, lineStart, runEnd, null);
                    if (run.glyphs.size == 0) {
                        runPool.free(run);
                    } else {
                        runs.add(run);
                        FloatArray xAdvances = run.xAdvances;
                        float[] xAdvancesItems = xAdvances.items; int i = 0;
                        for(int n = xAdvances.size; i < n; i++) {
                            float xAdvance = xAdvancesItems[i];
                            x += xAdvance;
                            run.width += xAdvance;
                        }
                    }
                }

                lineStart = index;
                curColor = nextColor;
            }
        }

        // x is never reset, so the width is the sum of all run advances.
        float maxWidth = Math.max(0.0F, x);

        int i;
        for(i = 1; i < pooledColors.size; i++) {
            colorPool.free(pooledColors.get(i));
        }

        pooledColors.clear();

        // Same alignment pass as in computeLayout; with every run at y 0 the whole text shifts as
        // one line.
        if ((halign & 8) == 0) {
            boolean center = (halign & 1) != 0;
            float lineWidth = 0.0F;
            float lineY = -2.14748365E9F;
            int lineStart2 = 0;
            int n = runs.size;

            for(int runIndex = 0; runIndex < n; runIndex++) {
                GlyphLayout.GlyphRun run = runs.get(runIndex);
                if (run.y != lineY) {
                    lineY = run.y;
                    float shift = targetWidth - lineWidth;
                    if (center) {
                        shift /= 2.0F;
                    }

                    while(lineStart2 < runIndex) { runs.get(lineStart2++).x += shift; }

                    lineWidth = 0.0F;
                }

                lineWidth += run.width;
            }

            float shift = targetWidth - lineWidth;
            if (center) {
                shift /= 2.0F;
            }

            while(lineStart2 < n) { runs.get(lineStart2++).x += shift; }
        }

        countGlyphs();
        this.width = maxWidth;
        // lines never rises above 0 here, so the height comes to capHeight.
        this.height = data.capHeight + (float)lines * data.lineHeight + (float)lines * data.lineHeight * data.blankLineScale;
    }

    /**
     * Lays out the whole string in the font's color, left-aligned, without wrap or truncation,
     * through computeLayout rather than the substitution-aware override.
     */
    @Override
    public void setText(BitmapFont font, CharSequence str) {
        this.computeLayout(font, str, 0, str.length(), font.getColor(), 0.0F, 8, false, (String)null);
    }
}
