/*
 * Bundles the settings used to build a font, with defaults in the field initializers: size 30,
 * texture size 512, white fill, no outline, border width 3 and all flags off. Size, fill color,
 * outline color and border width have setters, and kerning can only be switched on through a
 * chained call. The remaining flags and the charset keep their defaults.
 */
package var3d.net.center.font;

import com.badlogic.gdx.graphics.Color;

public class FontParameters {
    private int fontSize = 30;
    private int textureSize = 512;
    private Color fontColor = Color.WHITE;
    private boolean bold = false;
    private boolean antialias = false;
    private boolean shadow = false;
    /**
     * getOutlineColor returns null until setOutlineColor is called.
     */
    private Color outlineColor = null;
    private int borderWidth = 3;
    private String charset = "";
    private boolean kerning = false;

    public FontParameters() {

    }

    public int getTextureSize() {
        return textureSize;
    }

    public Color getFontColor() {
        return fontColor;
    }

    /**
     * Returns this so it can be chained after construction; nothing here turns kerning back off.
     */
    public FontParameters enableKerning() {
        kerning = true;
        return this;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public boolean isShadow() {
        return shadow;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean isAntialias() {
        return antialias;
    }

    public String getCharset() {
        return charset;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public boolean isKerning() {
        return kerning;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
    }

    /**
     * Sets only the size; every other setting keeps its field default.
     */
    public FontParameters(int size) {
        fontSize = size;
    }
}
