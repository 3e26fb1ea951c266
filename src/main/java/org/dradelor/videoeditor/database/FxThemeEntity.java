/*
 * Builds a theme from an FxTitleEntity: one FxPictureEntity per name in picSequence, plus an
 * FxParticleGroup when a particle path is given; themeInit prepares each picture in list order.
 */
package org.dradelor.videoeditor.database;

import java.io.File;
import java.util.Vector;

public class FxThemeEntity {

	private FxParticleGroup pg = null;

	private float cycleTime = 0;
	private Vector<FxPictureEntity> pictures = new Vector<FxPictureEntity>();

	public FxThemeEntity(FxTitleEntity t) {
		loadTitleResources(t);
	}

	public Vector<FxPictureEntity> getPictures() {
		return pictures;
	}

	public void setPictures(Vector<FxPictureEntity> pictures) {
		this.pictures = pictures;
	}

	public FxParticleGroup getParticleGroup() {
		return pg;
	}

	public FxParticleGroup.Mode getParticleMode() {
		// Throws NullPointerException when the title had no particle, as pg is then null.
		return pg.getParticleMode();
	}

	public float getCycleTime() {
		if (pictures.size() > 1)
			cycleTime = (pictures.get(1).getTime() - pictures.get(0).getTime())* pictures.size();
		return cycleTime;
	}

	public void themeInit() {

		for (FxPictureEntity fpe : pictures) {
			fpe.renderPrepare();
		}
	}

	public void setPictureEntity(Vector<FxPictureEntity> pictureEntity) {
		pictures = pictureEntity;
	}

	public boolean loadTitleResources(FxTitleEntity title) {
		if (title.picSequence != null && title.picSequence.length > 0) {
			for (String s : title.picSequence) {
				// The name's text before its last dot is the time, e.g. "2.5.png" gives 2.5.
				float time = Float.valueOf(s.substring(0, s.lastIndexOf(".")));
				FxPictureEntity fpe = new FxPictureEntity(title.themeFilePath + title.foldSize+File.separator
						+ s, time, s);
				pictures.add(fpe);
			}
			if(title.particle != null && !title.particle.equals("")){
				pg = new FxParticleGroup(title.particle); 
				pg.setParticleVS(title.particleVS);
				pg.setParticleFS(title.particleFS);
				pg.produceParticles(title.particleConfigPath);
				pg.setMoveFactorDirectionControl(title.moveFactorDirectionControl);
			}
			return true;
		}
		return false;
	}

}
