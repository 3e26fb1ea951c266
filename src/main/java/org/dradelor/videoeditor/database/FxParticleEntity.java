/*
 * Holds one particle's state as public fields: start and current position, per-axis speed, scale,
 * spin flag, gravity, a move factor and an RGB colour kept as floats in 0..1. Setters either copy
 * values or draw them uniformly with Math.random().
 */
package org.dradelor.videoeditor.database;

public class FxParticleEntity {

	public float speedx = 0.0f;
	public float speedy = 0.0f;
	public float positionx = 0.0f;
	public float positiony = 0.0f;
	public float scale = 1;
	public float rotationSpeed = 0.0f;
	public boolean c_clockwize = true;
	public float gravity = 0.0f;
	public float colorr = 0.0f;
	public float colorg = 0.0f;
	public float colorb = 0.0f;
	
	public float moveFactor = 0.0f;
	
	public float currentPositionX;
	public float currentPositionY;
	
	public FxParticleEntity() {

	}

	/**
	 * The first argument sets positionx, the second positiony, the third speedx and the fourth
	 * speedy; the current position starts at that start position.
	 */
	public FxParticleEntity(float xyscale, float position, float xyspeed,
			float rspeed, boolean rspeedbool) {
		speedx = xyspeed;
		speedy = rspeed;
		positionx = xyscale;
		positiony = position;
		currentPositionX = positionx;
		currentPositionY = positiony;
		c_clockwize = rspeedbool;
	}

	public void setRandomColor() {
		colorr = (float) Math.random();
		colorg = (float) Math.random();
		colorb = (float) Math.random();
	}
	
	public void setColor(int[] rgb) {
		if (rgb.length == 3) {
			colorr = rgb[0] / 255f;
			colorg = rgb[1] / 255f;
			colorb = rgb[2] / 255f;
		}
	}
	
	public void setColor(int hex) {
		// Masks each byte of a packed 0xRRGGBB value and scales it to 0..1, e.g. 0xFF8000 gives
		// 1.0, about 0.502 and 0.
		colorr = ((hex >> 16) & 0xFF) / 255f;
		colorg = ((hex >> 8) & 0xFF) / 255f;
		colorb = ((hex >> 0) & 0xFF) / 255f;
	}

	public void setGravity(float g) {
		gravity = g;
	}

	public void setRandomScale() {
		scale = (float) (scale * Math.random());
	}
	
	public void setScale(float s) {
		scale = s;
	}

	public void setRandomScale(float min, float max) {
		float off = max - min;
		scale = min + off * (float) Math.random();
	}

	public void setRandomSpeed(float speedx1, float speedx2, float speedy1,
			float speedy2) {
		speedx = speedx1 + (speedx2 - speedx1) * (float) Math.random();
		speedy = speedy1 + (speedy2 - speedy1) * (float) Math.random();
	}
}
