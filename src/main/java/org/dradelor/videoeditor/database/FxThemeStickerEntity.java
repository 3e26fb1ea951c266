package org.dradelor.videoeditor.database;

/** The sticker a theme puts on the video (MediaDatabase.addThemeSticker). */
public class FxThemeStickerEntity extends FxStickerEntity {
	private static final long serialVersionUID = 1L;
}
