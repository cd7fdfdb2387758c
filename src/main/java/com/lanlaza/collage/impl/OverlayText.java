package com.lanlaza.collage.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lanlaza.collage.TextLayer;
import com.lanlaza.nexeditorsdk.nexFont;
import com.lanlaza.nexeditorsdk.nexOverlayImage;

/**
 * Text layer of a collage: an overlay image with the id "TextLayer" whose bitmap is the text,
 * drawn with its colour, size and font, and with an optional glow, outline and drop shadow
 * around the glyphs. Lines are split at '\n'. width() and height() are the size of that bitmap.
 */
public class OverlayText extends nexOverlayImage implements TextLayer {

    private static final float SHADOW_OFFSET = 3f;
    private static final float GLOW_RADIUS = 8f;
    private static final float OUTLINE_WIDTH = 4f;

    private final Context context;
    private String text;
    private float textSize;
    private int textColor = Color.WHITE;
    private boolean shadow;
    private boolean glow;
    private boolean outline;
    private int shadowColor = Color.BLACK;
    private int glowColor = Color.WHITE;
    private int outlineColor = Color.BLACK;
    private String fontId;
    private Typeface typeface;

    /**
     * The engine asks the overlay image's maker for the bitmap; it draws this layer's text.
     */
    private static class TextBitmapMaker implements nexOverlayImage.runTimeMakeBitMap {
        OverlayText layer;

        @Override
        public boolean isAniMate() {
            return false;
        }

        @Override
        public int getBitmapID() {
            return layer.stateHash();
        }

        @Override
        public Bitmap makeBitmap() {
            return layer.makeTextBitmap();
        }
    }

    public OverlayText(Context context, String text, int size) {
        this(context, text, size, new TextBitmapMaker());
    }

    private OverlayText(Context context, String text, int size, TextBitmapMaker maker) {
        super("TextLayer", maker);
        maker.layer = this;
        this.context = context;
        this.text = text;
        this.textSize = size;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public void setTextSize(float size) {
        textSize = size;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
    }

    @Override
    public void EnableShadow(boolean enable) {
        shadow = enable;
    }

    @Override
    public void EnableOutline(boolean enable) {
        outline = enable;
    }

    @Override
    public void EnableGlow(boolean enable) {
        glow = enable;
    }

    @Override
    public boolean isEnableShadow() {
        return shadow;
    }

    @Override
    public boolean isEnableOutline() {
        return outline;
    }

    @Override
    public boolean isEnableGlow() {
        return glow;
    }

    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    @Override
    public void setShadowColor(int color) {
        shadowColor = color;
    }

    @Override
    public int getGlowColor() {
        return glowColor;
    }

    @Override
    public void setGlowColor(int color) {
        glowColor = color;
    }

    @Override
    public int getOutlineColor() {
        return outlineColor;
    }

    @Override
    public void setOutlineColor(int color) {
        outlineColor = color;
    }

    @Override
    public int width() {
        Paint paint = textPaint();
        float max = 0;
        for (String line : lines()) {
            max = Math.max(max, paint.measureText(line));
        }
        return (int) Math.ceil(max) + 2 * padding();
    }

    @Override
    public int height() {
        Paint.FontMetrics fm = textPaint().getFontMetrics();
        return (int) Math.ceil((fm.descent - fm.ascent) * lines().length) + 2 * padding();
    }

    @Override
    public String getFontId() {
        return fontId;
    }

    /**
     * An unknown font id keeps the id but draws with the default typeface.
     */
    @Override
    public void setFontId(String fontId) {
        this.fontId = fontId;
        typeface = fontId == null ? null : nexFont.getTypeface(context, fontId);
    }

    private String[] lines() {
        return (text == null ? "" : text).split("\n", -1);
    }

    /** Room around the glyphs for the effects that reach past them. */
    private int padding() {
        float pad = 2;
        if (glow) pad = Math.max(pad, GLOW_RADIUS);
        if (outline) pad = Math.max(pad, OUTLINE_WIDTH);
        if (shadow) pad = Math.max(pad, SHADOW_OFFSET);
        return (int) Math.ceil(pad);
    }

    private Paint textPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        return paint;
    }

    private int stateHash() {
        int h = (text == null ? 0 : text.hashCode());
        h = 31 * h + Float.floatToIntBits(textSize);
        h = 31 * h + textColor;
        h = 31 * h + (shadow ? shadowColor : 1);
        h = 31 * h + (glow ? glowColor : 2);
        h = 31 * h + (outline ? outlineColor : 3);
        h = 31 * h + (fontId == null ? 0 : fontId.hashCode());
        return h;
    }

    Bitmap makeTextBitmap() {
        int width = Math.max(1, width());
        int height = Math.max(1, height());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = textPaint();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        String[] lines = lines();
        int pad = padding();
        for (int i = 0; i < lines.length; i++) {
            float x = pad;
            float y = pad - fm.ascent + i * lineHeight;
            if (glow) {
                Paint p = new Paint(paint);
                p.setColor(glowColor);
                p.setShadowLayer(GLOW_RADIUS, 0, 0, glowColor);
                canvas.drawText(lines[i], x, y, p);
            }
            if (shadow) {
                Paint p = new Paint(paint);
                p.setColor(shadowColor);
                canvas.drawText(lines[i], x + SHADOW_OFFSET, y + SHADOW_OFFSET, p);
            }
            if (outline) {
                Paint p = new Paint(paint);
                p.setColor(outlineColor);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(OUTLINE_WIDTH);
                canvas.drawText(lines[i], x, y, p);
            }
            paint.setColor(textColor);
            canvas.drawText(lines[i], x, y, paint);
        }
        return bitmap;
    }
}
