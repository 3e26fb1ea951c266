package org.dradelor.videoeditor.database;

import com.obsavel.videoeditor.entity.TransEntity;

/**
 * Transition into a clip: the older TransEntity (index, transId, duration in seconds) plus a
 * U3D theme effect path and its mode.
 */
public class FxTransEntityNew extends TransEntity {
	private static final long serialVersionUID = 1L;

	public String effectPath = null;
	public int effectMode = 0;
	public boolean isTheme = false;
}
