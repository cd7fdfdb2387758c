package com.lanlaza.nexeditorsdk;

/** Stand-in for an overlay filter; the app only holds a reference. */
public class nexOverlayFilter {
}
