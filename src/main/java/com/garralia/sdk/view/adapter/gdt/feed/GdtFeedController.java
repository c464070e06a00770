package com.garralia.sdk.view.adapter.gdt.feed;

/**
 * The feed loader for slots the server marks as controllers (render type 2). GDT serves both kinds
 * through the same native load, so it loads as {@link GdtFeedHandler} does.
 */
public final class GdtFeedController extends GdtFeedHandler {
}
