/*
 * Builds a width-by-height rectangle centred on the origin as two triangles, with texture
 * coordinates from 0 to 1 that can be flipped vertically.
 */
package hl.productor.fxlib;

public class RectMesh extends MeshBuffer {
	float width = 1.0f;
	float height = 1.0f;
	Point2F origin = new Point2F(0.0f, 0.0f);
	
	float[] vertexData=new float[12]; 

	public RectMesh(float w, float h) {
		super();
		width = w;
		height = h;
		buildGeometry(false);
	}

	public RectMesh(float w, float h, boolean vFlip) {
		super();
		width = w;
		height = h;
		buildGeometry(vFlip);
	}

	protected void buildGeometry(boolean vFlip) {
		vertices.clear();
		texCoords.clear();

		// Corners lie at plus or minus half the width and height, so a 2 by 2 mesh spans -1 to 1
		// on both axes. That is the full clip space when the position is passed straight through,
		// as the default vertex shader does.
		float mw = width * 0.5f;
		float mh = height * 0.5f;
		vertices.add(new Vertex3(-mw, -mh, 0.0f));
		vertices.add(new Vertex3(mw, -mh, 0.0f));
		vertices.add(new Vertex3(mw, mh, 0.0f));
		vertices.add(new Vertex3(mw, mh, 0.0f));
		vertices.add(new Vertex3(-mw, mh, 0.0f));
		vertices.add(new Vertex3(-mw, -mh, 0.0f));

		if (!vFlip) {
			texCoords.add(new Point2F(0.0f, 0.0f));
			texCoords.add(new Point2F(1.0f, 0.0f));
			texCoords.add(new Point2F(1.0f, 1.0f));
			texCoords.add(new Point2F(1.0f, 1.0f));
			texCoords.add(new Point2F(0.0f, 1.0f));
			texCoords.add(new Point2F(0.0f, 0.0f));
		} else {
			// Flipping swaps v between 0 and 1 while keeping each vertex's u.
			texCoords.add(new Point2F(0.0f, 1.0f));
			texCoords.add(new Point2F(1.0f, 1.0f));
			texCoords.add(new Point2F(1.0f, 0.0f));
			texCoords.add(new Point2F(1.0f, 0.0f));
			texCoords.add(new Point2F(0.0f, 0.0f));
			texCoords.add(new Point2F(0.0f, 1.0f));
		}
		rebuildBuffers();
		// keep a copy of the texture coordinates
		for(int i=0;i<12;i++){
			vertexData[i]=texCoordBuffer.get(i);
		}
	}
}
