package com.lanlaza.nexeditorsdk;

/** Stand-in for a text area of a collage: its text and limits. */
public interface nexCollageInfoTitle extends nexCollageInfo {
    int getTitleMaxLength();

    int getTitleMaxLines();

    void setTitle(String title);

    String getTitle(String language);
}
