/*
 * Declares an editable text layer: its text, size, color and font id, its width and height, and
 * on/off switches with their own colors for shadow, outline and glow effects.
 */
package com.lanlaza.collage;

public interface TextLayer {

    public String getText();

    public void setText(String text);

    public float getTextSize();

    public void setTextSize(float size);

    public int getTextColor();

    public void setTextColor(int color);

    public void EnableShadow(boolean enable);

    public void EnableOutline(boolean enable);

    public void EnableGlow(boolean enable);

    public boolean isEnableShadow();

    public boolean isEnableOutline();

    public boolean isEnableGlow();

    public int getShadowColor();

    public void setShadowColor(int color);

    public int getGlowColor();

    public void setGlowColor(int color);

    public int getOutlineColor();

    public void setOutlineColor(int color);

    public int width();

    public int height();

    public String getFontId();

    public void setFontId(String fontId);
}
