/*
 * Draws the effect's two input frames through one fragment shader, either on a 2 by 2 quad or
 * through a list of keyframed meshes. Callers set the source with setSource, register nodes with
 * addLayer, then call allocateBuffers once before rendering. That order matters because the shared
 * vertex and texture-coordinate buffers are sized from the largest first-keyframe vertex count
 * recorded by addLayer. On each frame, updateValue normalizes the time, and each layer is
 * interpolated into those buffers and drawn as triangles.
 */
package hl.productor.fxlib.effect;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.Mesh;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.SceneNode;
import hl.productor.fxlib.ShaderEffect;

public class MeshRenderer extends ShaderEffect {

    String source = "";
    Vector<SceneNode> layers = new Vector<SceneNode>();

    RectMesh quad = new RectMesh(2.0f, 2.0f);
    GlShaderProgram shader = new GlShaderProgram();

    FloatBuffer vertexBuffer = null;
    FloatBuffer texCoordBuffer = null;
    int maxVertexCount = 0;

    public void setSource(String src) {
        source = src;
        shader.setFragmentSource(source);
    }

    /**
     * A node without meshes is rejected with -1. Otherwise the method returns the new layer count,
     * which is 1 for the first layer.
     */
    public int addLayer(SceneNode nd) {
        if (nd.meshes.size() <= 0) {
            return -1;
        }

        layers.add(nd);
        maxVertexCount = Math.max(maxVertexCount, nd.meshes.get(0).vertexCount);

        return layers.size();
    }

    /**
     * Uses direct buffers in native order so GL can read them. Each position takes 3 floats of 4
     * bytes and each texture coordinate takes 2, so 6 vertices need 72 and 48 bytes.
     */
    public void allocateBuffers() {
        vertexBuffer = ByteBuffer.allocateDirect(maxVertexCount * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(maxVertexCount * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Uses absolute put, which leaves each buffer's position at 0, where drawLayer's attribute
     * pointers start reading. A node with a single mesh is copied unchanged.
     */
    void fillBuffers(float t, SceneNode nd) {
        if (nd.meshes.size() == 1) {
            Mesh mesh = nd.meshes.get(0);

            int vertexCount = mesh.vertexCount;

            for (int i = 0; i < vertexCount; ++i) {
                vertexBuffer.put(i * 3 + 0, mesh.vertices.get(i * 3 + 0));
                vertexBuffer.put(i * 3 + 1, mesh.vertices.get(i * 3 + 1));
                vertexBuffer.put(i * 3 + 2, mesh.vertices.get(i * 3 + 2));
                texCoordBuffer.put(i * 2 + 0, mesh.texCoords.get(i * 2 + 0));
                texCoordBuffer.put(i * 2 + 1, mesh.texCoords.get(i * 2 + 1));
            }
        } else if (nd.meshes.size() > 1) {
            int size = nd.meshes.size();
            Mesh mesh = null;
            // Find the first keyframe at or after t and blend it with the previous one
            for (int i = 1; i < size; ++i) {
                mesh = nd.meshes.get(i);
                // With keyframes at 0, 0.5 and 1 and t = 0.75, index 2 matches, giving dt = 0.25 /
                // 0.5 = 0.5, an even blend. A t past the last keyframe falls to the final pair,
                // with dt capped at 1.
                if (mesh.time >= t || i == size - 1) {
                    Mesh oldMesh = nd.meshes.get(i - 1);

                    // The older keyframe's vertex count drives the loop, so the newer keyframe
                    // must hold at least as many vertices.
                    int vertexCount = oldMesh.vertexCount;
                    float dt = Math.min(1.0f, (t - oldMesh.time) / (mesh.time - oldMesh.time));

                    for (int iv = 0; iv < vertexCount; ++iv) {
                        vertexBuffer.put(iv * 3 + 0, oldMesh.vertices.get(iv * 3 + 0) * (1 - dt) + mesh.vertices.get(iv * 3 + 0) * dt);
                        vertexBuffer.put(iv * 3 + 1, oldMesh.vertices.get(iv * 3 + 1) * (1 - dt) + mesh.vertices.get(iv * 3 + 1) * dt);
                        vertexBuffer.put(iv * 3 + 2, oldMesh.vertices.get(iv * 3 + 2) * (1 - dt) + mesh.vertices.get(iv * 3 + 2) * dt);
                        texCoordBuffer.put(iv * 2 + 0, oldMesh.texCoords.get(iv * 2 + 0) * (1 - dt) + mesh.texCoords.get(iv * 2 + 0) * dt);
                        texCoordBuffer.put(iv * 2 + 1, oldMesh.texCoords.get(iv * 2 + 1) * (1 - dt) + mesh.texCoords.get(iv * 2 + 1) * dt);
                    }

                    break;
                }
            }
        }
    }

    void drawLayer(float t, SceneNode nd) {
        fillBuffers(t, nd);

        GLES20.glEnableVertexAttribArray(1);
        GLES20.glEnableVertexAttribArray(2);
        GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, nd.meshes.get(0).vertexCount);
    }

    @Override
    protected void updateValue(float a) {
        // Keyframe times are on this normalized scale: for example, a = 1.5 with intensity 3 gives
        // t = 0.5.
        float t = a / intensity;

        shader.updateTargetSize();
        shader.setDuration(intensity);
        shader.setTime(a);
        shader.bindTexture(0, inputs[0]);
        shader.bindTexture(1, inputs[1]);

        // Each node's id is set on the shader just before its vertices are drawn, all within the
        // same bound textures and program.
        if (layers.size() <= 0) {
            quad.draw();
        } else {
            int layerCount = layers.size();

            for (int i = 0; i < layerCount; ++i) {
                SceneNode nd = layers.get(i);
                shader.setObjectId(nd.id);
                drawLayer(t, nd);
            }
        }
        shader.disable();
    }

    @Override
    public void setSources(String strVertex, String strFragment) {
    }
}
