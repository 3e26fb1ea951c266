/*
 * Reads a theme scene from an XML file into arrays of textures, sprites, screens, meshes and
 * materials, plus timing and subtitle fields. load() walks the top-level start tags and hands each
 * section to a parser. Each section parser pulls events until its own closing tag, so the outer
 * loop resumes after that section. The attribute helpers return -1, "" or 0 when an attribute is
 * absent. After load, loadResources loads each texture once and links sprites to textures by id.
 * Sections are order-dependent: node parsing looks up sprites, so <sprites> must precede
 * <screens>.
 */
package hl.productor.theme;

import android.opengl.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.obsavel.videoeditor.tool.Logger;
import hl.productor.theme.material.IndexedMaskNode;
import hl.productor.theme.material.MatteNode;
import hl.productor.theme.material.OffsetNode;
import hl.productor.theme.material.PassNode;
import hl.productor.theme.material.TintNode;

public class ThemeData {
	static String TAG = "ThemeData";

	/**
	 * Directory of the XML file, set by load; each texture file attribute is resolved as basePath
	 * + "/" + file.
	 */
	String basePath = "";
	Camera2 camera = null;
	Texture[] textures = null;
	Sprite[] sprites = null;
	Screen[] screens = null;
	Animation2[] animations = null;
	Mesh[] meshes = null;
	Effect[] materials = null;
	/**
	 * Set by the first loadResources call so later calls return at once, even if textures were
	 * replaced since.
	 */
	boolean loaded = false;
	public float duration = 0.0f;
	public float frameRate = 60.0f;
	public int playMode = 0;
	public float subtitleStartTime = 0.0f;
	public float subtitleEndTime = 0.0f;
	public int subtitleMode = 0;
	/**
	 * When positive, parseScreen drops every screen whose aspect differs from this by more than
	 * 0.1; the default -1 disables the filter. It must be set before load.
	 */
	public float screenAspect = -1.0f;

	/**
	 * Must run after load, because it needs the textures and sprites arrays that load fills in.
	 */
	public void loadResources() {
		if (loaded)
			return;
		loaded = true;
		// loading all textures
		int i;
		if (textures != null)
			for (i = 0; i < textures.length; i++) {
				textures[i].load();
			}
		// relinking sprites to textures
		if (sprites != null && textures != null) {
			// Each sprite scans every texture without breaking, so with duplicate texture ids the
			// last match wins; a sprite with no match keeps whatever texture it already had.
			for (i = 0; i < sprites.length; i++) {
				Sprite sprite = sprites[i];
				for (int j = 0; j < textures.length; j++) {
					if (sprite.textureId == textures[j].id)
						sprite.texture = textures[j];
				}
			}
		}
	}

	/**
	 * Expects the parser on a <material> start tag and reads only its attributes, never advancing.
	 * The subclass is chosen by the shader attribute, ignoring case; an unknown or missing shader
	 * returns null, which parseMaterials stores as a null entry.
	 */
	Effect parseMaterial(XmlPullParser parser) {
		Effect m = null;
		String videoMaterial = stringAttribute(parser, "shader");

		if (videoMaterial.equalsIgnoreCase("texture")) {
			MatteNode videoMatteMaterial = new MatteNode();
			m = videoMatteMaterial;
			m.type = MaterialType.Texture;
			m.textureId = intAttribute(parser, "texture_id");
			// Offset and scale need at least two comma-separated numbers: offset="0.5,0.25" gives
			// x 0.5 and y 0.25. A missing attribute makes parseFloats throw NumberFormatException,
			// and a single value throws an index error; either ends the materials section in
			// parseMaterials' catch.
			float[] offset = parseFloats(stringAttribute(parser, "offset"));
			m.offset.x = offset[0];
			m.offset.y = offset[1];
			float[] scale = parseFloats(stringAttribute(parser, "scale"));
			m.scale.x = scale[0];
			m.scale.y = scale[1];
			videoMatteMaterial.maskId = intAttribute(parser, "mask_id");
			float[] color = parseFloats(stringAttribute(parser, "color"));
			videoMatteMaterial.color = new Color2(color);
			// The mask offset and scale are optional; when absent, maskOffset and maskScale keep
			// the defaults MatteNode gives them.
			String sMask_offset = stringAttribute(parser, "mask_offset");
			if (!sMask_offset.equalsIgnoreCase("")) {
				float[] mask_offset = parseFloats(sMask_offset);
				videoMatteMaterial.maskOffset.x = mask_offset[0];
				videoMatteMaterial.maskOffset.y = mask_offset[1];
			}
			String sMask_scale = stringAttribute(parser, "mask_scale");
			if (!sMask_scale.equalsIgnoreCase("")) {
				float[] mask_scale = parseFloats(sMask_scale);
				videoMatteMaterial.maskScale.x = mask_scale[0];
				videoMatteMaterial.maskScale.y = mask_scale[1];
			}
		} else if (videoMaterial.equalsIgnoreCase("blend_multiply")) {
			TintNode videoTintMaterial = new TintNode();

			m = videoTintMaterial;
			m.type = MaterialType.BlendMultiply;
			m.textureId = intAttribute(parser, "texture_id");
			float[] offset = parseFloats(stringAttribute(parser, "offset"));
			m.offset.x = offset[0];
			m.offset.y = offset[1];
			float[] scale = parseFloats(stringAttribute(parser, "scale"));
			m.scale.x = scale[0];
			m.scale.y = scale[1];

			float[] color = parseFloats(stringAttribute(parser, "color"));
			videoTintMaterial.color = new Color2(color);

		} else if (videoMaterial.equalsIgnoreCase("blend_additive")) {
			OffsetNode videoOffsetMaterial = new OffsetNode();

			m = videoOffsetMaterial;
			m.type = MaterialType.BlendAdditive;
			m.textureId = intAttribute(parser, "texture_id");
			float[] offset = parseFloats(stringAttribute(parser, "offset"));
			m.offset.x = offset[0];
			m.offset.y = offset[1];
			float[] scale = parseFloats(stringAttribute(parser, "scale"));
			m.scale.x = scale[0];
			m.scale.y = scale[1];

			float[] color = parseFloats(stringAttribute(parser, "color"));
			videoOffsetMaterial.color = new Color2(color);
		} else if (videoMaterial.equalsIgnoreCase("matte")) {
			IndexedMaskNode videoIndexedMaskMaterial = new IndexedMaskNode();

			m = videoIndexedMaskMaterial;
			m.type = MaterialType.Matte;
			m.textureId = intAttribute(parser, "texture_id");
			videoIndexedMaskMaterial.maskId = intAttribute(parser, "mask_id");
			float[] color = parseFloats(stringAttribute(parser, "color"));
			videoIndexedMaskMaterial.color = new Color2(color);
		} else if (videoMaterial.equalsIgnoreCase("color")) {
			// Only the color is read here; type is set to MaterialType.Matte and textureId keeps
			// its default.
			PassNode videoPassMaterial = new PassNode();

			m = videoPassMaterial;
			m.type = MaterialType.Matte;

			float[] color = parseFloats(stringAttribute(parser, "color"));
			videoPassMaterial.color = new Color2(color);
		}
		return m;
	}

	/**
	 * On any exception the stack trace is printed and the materials gathered so far are returned.
	 * The parser is then left inside the section, and load's loop carries on from that point.
	 */
	Effect[] parseMaterials(XmlPullParser parse) {
		Vector<Effect> list = new Vector<Effect>();
		int eventType;
		try {
			eventType = parse.next();
			while ((eventType != XmlPullParser.END_DOCUMENT)
					&& !(eventType == XmlPullParser.END_TAG && parse.getName()
							.equals("materials"))) {
				// Begin tag
				if (eventType == XmlPullParser.START_TAG) {
					if (parse.getName().equals("material")) {
						list.add(parseMaterial(parse));
					}
				}
				eventType = parse.next();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Effect[] materials = new Effect[list.size()];
		list.toArray(materials);

		return materials;
	}

	/**
	 * Expects the parser on a <mesh> start tag. The vertex and triangle counts are stored as given
	 * and never checked against the buffer lengths. Each list element must hold its numbers
	 * directly as text, because the single next() call moves onto that text. An exception is
	 * logged and the partly filled mesh is still returned.
	 */
	Mesh parseMesh(XmlPullParser parse) {

		Mesh mesh = new Mesh();
		int eventType;
		try {
			mesh.vertexCount = intAttribute(parse, "vertex_count");
			mesh.triangleCount = intAttribute(parse, "triangle_count");

			eventType = parse.next();
			while ((eventType != XmlPullParser.END_DOCUMENT)
					&& !(eventType == XmlPullParser.END_TAG && parse.getName()
							.equals("mesh"))) {
				// Begin tag
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parse.getName();
					if (tagName.equalsIgnoreCase("vertices")) {
						parse.next();
						mesh.vertices = toFloatBuffer(parse.getText());
					} else if (tagName.equalsIgnoreCase("uvs")) {
						parse.next();
						mesh.uvs = toFloatBuffer(parse.getText());
					} else if (tagName.equalsIgnoreCase("triangles")) {
						parse.next();
						mesh.triangles = toIntBuffer(parse.getText());
					}
				}
				eventType = parse.next();

			}
		} catch (Exception e) {
			Logger.logWarning(TAG, e.getMessage());
		}

		return mesh;

	}

	/**
	 * Exceptions are swallowed without logging, and the meshes parsed so far are returned.
	 */
	Mesh[] parseMeshes(XmlPullParser parse) {

		Vector<Mesh> list = new Vector<Mesh>();
		int eventType;
		try {
			eventType = parse.next();
			while ((eventType != XmlPullParser.END_DOCUMENT)
					&& !(eventType == XmlPullParser.END_TAG && parse.getName()
							.equals("meshes"))) {
				// Begin tag
				if (eventType == XmlPullParser.START_TAG) {
					if (parse.getName().equals("mesh")) {
						list.add(parseMesh(parse));
					}
				}
				eventType = parse.next();

			}
		} catch (Exception e) {
		}

		Mesh[] meshes = new Mesh[list.size()];
		list.toArray(meshes);

		return meshes;
	}

	/**
	 * Builds a node and, recursively, its children. Each nested <node> call consumes through its
	 * own </node>, so this loop's end test only meets its own closing tag. Any exception makes the
	 * call return null, and a parent then stores that null as a child.
	 */
	Node parseNode(XmlPullParser parse, Node parent) {
		Node node = new Node();
		node.parent = parent;
		node.name = stringAttribute(parse, "name");
		int animationID = intAttribute(parse, "animation");
		Matrix2 mx = new Matrix2();
		if (parent != null && parent.matrix != null) {
			mx = parent.matrix;
		}

		Logger.logInfo(TAG, "Node:" + node.name);

		// A missing animation attribute gives -1, which skips the lookup; otherwise the first
		// animation with a matching id is used.
		if (animationID >= 0 && animations != null) {
			int i;
			for (i = 0; i < animations.length; i++) {
				if (animations[i].id == animationID) {
					node.animation = animations[i];
					Logger.logInfo(TAG, "Have animation!" + animationID);
					break;

				}
			}
		}
		Vector<Node> list = new Vector<Node>();

		int eventType;
		try {
			eventType = parse.next();
			while ((eventType != XmlPullParser.END_DOCUMENT)
					&& !(eventType == XmlPullParser.END_TAG && parse.getName()
							.equals("node"))) {
				// Begin tag
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parse.getName();
					if (tagName.equals("node")) {
						list.add(parseNode(parse, node));
					}
					if (tagName.equals("matrix")) {
						parse.next();
						String text = parse.getText();
						// The matrix text is split on ';' and only its first four segments are
						// rejoined with commas; a fifth segment is dropped, and fewer than four
						// throw, which makes this node null.
						String[] arrStrings = text.split(";");
						text = arrStrings[0] + "," + arrStrings[1] + ","
								+ arrStrings[2] + "," + arrStrings[3];
						Logger.logInfo(TAG, "matrix:" + text);
						float[] m = parseFloats(text);
						if (m.length == 16) {
							float[] t4 = new float[16];
							float[] t5 = new float[16];

							for (int i = 0; i < 16; ++i) {
								t4[i] = 0.0f;
							}
							t4[0] = 1.0f;
							t4[5] = 1.0f;
							t4[10] = 1.0f;
							t4[15] = 1.0f;
							// The 16 values arrive row by row and are transposed into the
							// column-major layout of android.opengl.Matrix. For example,
							// "1,0,0,5;0,1,0,6;0,0,1,7;0,0,0,1" puts 5, 6 and 7 at t5[12], t5[13]
							// and t5[14]. Any count other than 16 clears the matrix.
							Matrix.transposeM(t5, 0, m, 0);

							node.matrix = new Matrix2(t5);
						} else {
							node.matrix = null;
						}
					}
					if (tagName.equals("sprite")) {
						// Indexes the sprites array directly, so sprites must already be parsed;
						// if it is null the exception makes the node null. If no id matches,
						// node.sprite stays unchanged. The color attribute is required, because
						// parseFloats("") throws; start defaults to 0.
						int spriteID = intAttribute(parse, "sprite");
						for (int i = 0; i < sprites.length; i++) {
							if (sprites[i].id == spriteID) {
								node.sprite = sprites[i];
								break;
							}
						}
						float[] c = parseFloats(stringAttribute(parse, "color"));
						node.color = new Color2(c);
						node.startTime = floatAttribute(parse, "start");
					}
				}
				eventType = parse.next();
			}
		} catch (Exception e) {
			Logger.logWarning(TAG, e.getMessage());
			return null;
		}
		// Children are assigned only when at least one was parsed; a leaf keeps the default value
		// of its children field.
		if (list.size() > 0) {
			Node[] children = new Node[list.size()];
			list.toArray(children);
			node.children = children;
		}
		return node;
	}

	/**
	 * The curve name is mapped to a CurveProperty, ignoring case; an unknown name leaves the
	 * property at its default but still reads the values. Any failure returns null, which
	 * parseObject discards.
	 */
	EffectProperty parseKeyframe(XmlPullParser parse) {
		EffectProperty kf = new EffectProperty();
		try {
			String prop = stringAttribute(parse, "name");
			if (prop.equalsIgnoreCase("position.x"))
				kf.property = CurveProperty.PositionX;
			else if (prop.equalsIgnoreCase("position.y"))
				kf.property = CurveProperty.PositionY;
			else if (prop.equalsIgnoreCase("position.z"))
				kf.property = CurveProperty.PositionZ;
			else if (prop.equalsIgnoreCase("rotation.x"))
				kf.property = CurveProperty.RotationX;
			else if (prop.equalsIgnoreCase("rotation.y"))
				kf.property = CurveProperty.RotationY;
			else if (prop.equalsIgnoreCase("rotation.z"))
				kf.property = CurveProperty.RotationZ;
			else if (prop.equalsIgnoreCase("rotation.w"))
				kf.property = CurveProperty.RotationW;
			else if (prop.equalsIgnoreCase("scale.x"))
				kf.property = CurveProperty.ScaleX;
			else if (prop.equalsIgnoreCase("scale.y"))
				kf.property = CurveProperty.ScaleY;
			else if (prop.equalsIgnoreCase("scale.z"))
				kf.property = CurveProperty.ScaleZ;
			else if (prop.equalsIgnoreCase("sprite_pos"))
				kf.property = CurveProperty.SpritePosition;
			else if (prop.equalsIgnoreCase("color.r"))
				kf.property = CurveProperty.ColorR;
			else if (prop.equalsIgnoreCase("color.g"))
				kf.property = CurveProperty.ColorG;
			else if (prop.equalsIgnoreCase("color.b"))
				kf.property = CurveProperty.ColorB;
			else if (prop.equalsIgnoreCase("color.a"))
				kf.property = CurveProperty.ColorA;

			parse.next();
			kf.values = parseFloats(parse.getText());
		} catch (Exception e) {
			kf = null;
		}

		return kf;
	}

	/**
	 * Missing ids come back as -1; any type other than "mesh" keeps the default ObjectType.
	 * Exceptions are swallowed, so prepare() still runs on whatever was read. Curves are attached
	 * only after prepare.
	 */
	SceneObject parseObject(XmlPullParser parse) {

		Vector<EffectProperty> list = new Vector<EffectProperty>();

		SceneObject m = new SceneObject();

		m.name = stringAttribute(parse, "name");
		String type = stringAttribute(parse, "type");

		m.materialId = intAttribute(parse, "material_id");
		m.meshId = intAttribute(parse, "mesh_id");			
		

		if (type.equalsIgnoreCase("mesh")) {
			m.type = ObjectType.Mesh;
		}

		int eventType;
		try {
			eventType = parse.next();
			while ((eventType != XmlPullParser.END_DOCUMENT)
					&& !(eventType == XmlPullParser.END_TAG && parse.getName()
							.equals("object"))) {
				// Begin tag
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parse.getName();
					if (tagName.equalsIgnoreCase("transform")) {
						// The position, scale and rotation attributes are all required once
						// <transform> appears; a missing one throws and ends the object's parsing.
						float[] pos = parseFloats(stringAttribute(parse,
								"position"));
						m.position = new Vec3(pos);
						float[] sca = parseFloats(stringAttribute(parse, "scale"));
						m.scale = new Vec3(sca);
						float[] rot = parseFloats(stringAttribute(parse,
								"rotation"));
						m.rotation = new Color2(rot);
					} else if (tagName.equalsIgnoreCase("curve")) {
						EffectProperty kf = parseKeyframe(parse);
						if (kf != null)
							list.add(kf);
					}
					else if(tagName.equalsIgnoreCase("mceobject")) {
						m.subU = intAttribute(parse, "SubU");
						m.subV = intAttribute(parse, "SubV");			
					}
				}
				eventType = parse.next();
			}
		} catch (Exception e) {
		}

		m.prepare();

		if (list.size() > 0) {
			EffectProperty[] curves = new EffectProperty[list.size()];
			list.toArray(curves);
			m.curves = curves;
		}

		return m;
	}

	/**
	 * Example: with screenAspect 1.78 and aspect="1.33", the difference is 0.45, over 0.1, so the
	 * screen is skipped. Its events are consumed up to </screen> without parsing and null is
	 * returned. A missing aspect reads as 0.
	 */
	Screen parseScreen(XmlPullParser parse) {
		Screen screen = new Screen();
		int eventType;
		screen.name = stringAttribute(parse, "name");
		screen.aspect = floatAttribute(parse, "aspect");
		Vector<SceneObject> objList = new Vector<SceneObject>();
		boolean skip = false;
		if (screenAspect > 0.0f
				&& Math.abs(screenAspect - screen.aspect) > 0.1) {
			skip = true;
			Logger.logWarning("ThemeData",
					"xxxxx readScreen()  skip:" + skip);
		}
		try {
			eventType = parse.next();
			while ((eventType != XmlPullParser.END_DOCUMENT)
					&& !(eventType == XmlPullParser.END_TAG && parse.getName()
							.equals("screen"))) {
				if (skip) {
					eventType = parse.next();
					continue;
				}
				// Begin tag
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parse.getName();
					if (tagName.equals("node")) {
						// Only the last top-level <node> in a screen survives as rootNode.
						screen.rootNode = parseNode(parse, null);
					}
					if (tagName.equals("object")) {
						objList.add(parseObject(parse));
					}

					if (tagName.equals("projection_matrix")) {
						parse.next();
						float[] m = parseFloats(parse.getText());
						screen.projectionMatrix = new Matrix2(m);
						// Screen matrices are transposed after reading, unlike the camera matrices
						// in parseCamera, which are stored as read.
						screen.projectionMatrix = screen.projectionMatrix.transpose();
					}

					if (tagName.equals("view_matrix")) {
						parse.next();
						float[] m = parseFloats(parse.getText());
						screen.viewMatrix = new Matrix2(m);
						screen.viewMatrix = screen.viewMatrix.transpose();
					}

				}
				eventType = parse.next();
			}
		} catch (Exception e) {
			Logger.logInfo(TAG, e.getMessage());
			return null;
		}

		if(skip) {
			return null;
		}
		SceneObject[] objs = new SceneObject[objList.size()];
		objList.toArray(objs);
		screen.objects = objs;

		return screen;
	}

	/**
	 * Starts from any screens already held, so a second <screens> section or a second load appends
	 * to them. Skipped or failed screens are left out. The result is null both when no screen
	 * remains and on an exception; load assigns that null, replacing every earlier screen.
	 */
	Screen[] parseScreens(XmlPullParser parse) {
		Vector<Screen> list = new Vector<Screen>();
		Screen[] themeScreens = null;
		int i;
		if (this.screens != null)
			for (i = 0; i < screens.length; i++) {
				list.add(screens[i]);
			}
		int eventType;
		try {
			eventType = parse.next();
			while ((eventType != XmlPullParser.END_DOCUMENT)
					&& !(eventType == XmlPullParser.END_TAG && parse.getName()
							.equals("screens"))) {
				// Begin tag
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parse.getName();
					if (tagName.equals("screen")) {
						// add one screen
						final Screen screen = parseScreen(parse);
						if (null != screen) {
							list.add(screen);
						}
					}
				}
				eventType = parse.next();

			}
		} catch (Exception e) {
			Logger.logWarning(TAG, e.getMessage());
			return null;
		}
		if (list.size() > 0) {
			themeScreens = new Screen[list.size()];
			list.toArray(themeScreens);
		}
		return themeScreens;
	}

	/**
	 * Child tags are matched case-sensitively as "vertices", "uv" and "triangle", which differ
	 * from the mesh names "uvs" and "triangles". On an exception this returns null, and
	 * parseSprites adds that null to its array.
	 */
	Sprite parseSprite(XmlPullParser parse) {
		Sprite sprite = new Sprite();

		sprite.name = stringAttribute(parse, "name");
		sprite.id = intAttribute(parse, "id");
		sprite.textureId = intAttribute(parse, "texture");
		Logger.logInfo(TAG, "sprite:" + sprite.name);
		int eventType;
		try {
			eventType = parse.next();
			while ((eventType != XmlPullParser.END_DOCUMENT)
					&& !(eventType == XmlPullParser.END_TAG && parse.getName()
							.equals("sprite"))) {
				// Begin tag
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parse.getName();
					if (tagName.equals("vertices")) {
						parse.next();
						sprite.vertices = toFloatBuffer(parse.getText());
					}
					if (tagName.equals("uv")) {
						parse.next();
						sprite.uvs = toFloatBuffer(parse.getText());
					}
					if (tagName.equals("triangle")) {
						parse.next();
						sprite.triangles = toIntBuffer(parse.getText());
					}
				}
				eventType = parse.next();

			}
		} catch (Exception e) {
			Logger.logWarning(TAG, e.getMessage());
			sprite = null;
		}

		return sprite;
	}

	/**
	 * Any exception returns null, dropping every sprite in the section.
	 */
	Sprite[] parseSprites(XmlPullParser parse) {
		Vector<Sprite> spriteList = new Vector<Sprite>();
		int eventType;
		try {
			eventType = parse.next();
			while ((eventType != XmlPullParser.END_DOCUMENT)
					&& !(eventType == XmlPullParser.END_TAG && parse.getName()
							.equals("sprites"))) {
				// Begin tag
				if (eventType == XmlPullParser.START_TAG) {
					if (parse.getName().equals("sprite")) {
						Sprite sprite = parseSprite(parse);
						spriteList.add(sprite);
					}
				}
				eventType = parse.next();

			}
		} catch (Exception e) {
			return null;
		}

		Sprite[] sprites = new Sprite[spriteList.size()];
		spriteList.toArray(sprites);

		return sprites;
	}

	/**
	 * loadType is only passed on to each texture; no loading happens here. The wrap attribute must
	 * be exactly "clamp" or "repeat", and any other value keeps the Texture default. Setting
	 * wrapMode after list.add still takes effect, because the list holds the same object.
	 */
	Texture[] parseTextures(XmlPullParser parse, int loadType) {
		Vector<Texture> list = new Vector<Texture>();
		int eventType;
		try {
			eventType = parse.next();
			while ((eventType != XmlPullParser.END_DOCUMENT)
					&& !(eventType == XmlPullParser.END_TAG && parse.getName()
							.equals("textures"))) {
				// Begin tag
				if (eventType == XmlPullParser.START_TAG) {
					if (parse.getName().equals("texture")) {
						Texture texture = new Texture();
						texture.id = intAttribute(parse, "id");
						texture.path = basePath
								+ "/"
								+ stringAttribute(parse, "file");
						texture.setLoadType(loadType);
						list.add(texture);

						String wrap = stringAttribute(parse, "wrap");
						if (wrap.equals("clamp")) {
							texture.wrapMode = GL10.GL_CLAMP_TO_EDGE;
						} else if (wrap.equals("repeat")) {
							texture.wrapMode = GL10.GL_REPEAT;
						}
						Logger.logInfo(TAG, "texture:" + texture.path);
					}
				}
				eventType = parse.next();
			}
		} catch (Exception e) {
			return null;
		}
		Texture[] textures = new Texture[list.size()];
		list.toArray(textures);
		return textures;
	}

	/**
	 * An exception is logged and the partly filled camera is still returned.
	 */
	Camera2 parseCamera(XmlPullParser parse) {
		Camera2 camera = new Camera2();
		int eventType;
		camera.name = stringAttribute(parse, "name");
		camera.size = floatAttribute(parse, "size");
		try {
			eventType = parse.next();
			while ((eventType != XmlPullParser.END_DOCUMENT)
					&& !(eventType == XmlPullParser.END_TAG && parse.getName()
							.equals("camera"))) {
				// Begin tag
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parse.getName();

					if (tagName.equals("projection_matrix")) {
						parse.next();
						float[] m = parseFloats(parse.getText());
						camera.projectionMatrix = new Matrix2(m);
					}

					if (tagName.equals("view_matrix")) {
						parse.next();
						float[] m = parseFloats(parse.getText());
						camera.viewMatrix = new Matrix2(m);
					}
				}
				eventType = parse.next();
			}
		} catch (Exception e) {
			Logger.logWarning(TAG, e.getMessage());
		}

		Logger.logInfo(TAG, "camera: name=" + camera.name + "\tsize="
				+ camera.size);
		return camera;
	}

	/**
	 * Absolute put(i, v) never moves the position, so the buffer leaves at position 0 with its
	 * limit at capacity, ready for GL to read. For example, "0,0,1,0" gives 4 floats in 16 bytes.
	 * Float.parseFloat accepts spaces around each number.
	 */
	FloatBuffer toFloatBuffer(String data) {
		String[] arryVertex = data.split(",");

		FloatBuffer affb = null;// 顶点浮点数缓存数据
		// 创建顶点坐标数据缓冲
		// 由于不同平台字节顺序不同，数据单元不是字节的，一定要经过ByteOrder
		// 转换，否则有可能会出问题
		// 转换为Float型缓冲
		affb = ByteBuffer.allocateDirect(arryVertex.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		affb.position(0);// 设定缓冲区起始位置
		// 放入顶点坐标数据
		for (int i = 0; i < arryVertex.length; i++) {
			affb.put(i, Float.parseFloat(arryVertex[i]));
		}
		affb.position(0);// 设定缓冲区起始位置
		return affb;

	}

	/**
	 * Example: "1,2,3" gives {1,2,3}. An empty string splits to one empty token and throws
	 * NumberFormatException. Only an all-comma string such as "," splits to length 0 and returns
	 * null.
	 */
	float[] parseFloats(String text) {
		String arrFloat[] = text.split(",");
		if (arrFloat.length == 0)
			return null;
		float[] floats = new float[arrFloat.length];
		for (int i = 0; i < arrFloat.length; i++)
			floats[i] = Float.parseFloat(arrFloat[i]);
		return floats;
	}

	/**
	 * Integer.parseInt rejects surrounding spaces, so "0, 1, 2" throws NumberFormatException;
	 * integer lists must be written without spaces.
	 */
	IntBuffer toIntBuffer(String data) {
		String[] strColor = data.split(",");

		IntBuffer affb = null;
		// 由于不同平台字节顺序不同，数据单元不是字节的，一定要经过ByteOrder
		// 转换，否则有可能会出问题
		// 转换为Int型缓冲
		affb = ByteBuffer.allocateDirect(strColor.length * 4)
				.order(ByteOrder.nativeOrder()).asIntBuffer();
		affb.position(0);// 设定缓冲区起始位置
		for (int i = 0; i < strColor.length; i++) {
			affb.put(i, Integer.parseInt(strColor[i]));
		}
		affb.position(0);// 设定缓冲区起始位置
		return affb;
	}

	/**
	 * The attribute name must match exactly, including case, and the first match wins. A value
	 * that is not an integer throws NumberFormatException to the caller.
	 */
	int intAttribute(XmlPullParser parse, String attribute) {
		int count = parse.getAttributeCount();

		for (int i = 0; i < count; ++i) {
			if (parse.getAttributeName(i).equals(attribute))
				return Integer.parseInt(parse.getAttributeValue(i));
		}

		return -1;
	}

	/**
	 * Returning "" when absent is what lets callers test presence with equalsIgnoreCase("").
	 */
	String stringAttribute(XmlPullParser parse, String attribute) {
		int count = parse.getAttributeCount();

		for (int i = 0; i < count; ++i) {
			if (parse.getAttributeName(i).equals(attribute))
				return parse.getAttributeValue(i);
		}

		return "";
	}

	/**
	 * Returns 0 when absent, so a <scene> without frame_rate sets frameRate to 0.
	 */
	float floatAttribute(XmlPullParser parse, String attribute) {
		int count = parse.getAttributeCount();

		for (int i = 0; i < count; ++i) {
			if (parse.getAttributeName(i).equals(attribute))
				return Float.parseFloat(parse.getAttributeValue(i));
		}
		return 0.0f;
	}

	/**
	 * Returns false only for exceptions that reach this level, such as a missing file or an XML
	 * error between sections; most section parsers catch their own errors. Textures, meshes and
	 * materials are parsed only while still null, so a second load keeps the first ones, while the
	 * camera and sprites are replaced.
	 */
	public boolean load(String path, int loadType) {

		File file = new File(path);
		this.basePath = file.getParent();

		InputStream in = null;
		try {
			in = new FileInputStream(path);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parse = factory.newPullParser();
			parse.setInput(in, "utf_8");
			int eventType = parse.next();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType != XmlPullParser.START_TAG) {
					eventType = parse.next();
					continue;
				}
				String tagName = parse.getName();

				if (tagName.equalsIgnoreCase("camera")) {
					camera = parseCamera(parse);
				} else if (tagName.equalsIgnoreCase("textures")) {
					if (textures == null)
						textures = parseTextures(parse, loadType);
				} else if (tagName.equalsIgnoreCase("sprites")) {
					sprites = parseSprites(parse);
				} else if (tagName.equalsIgnoreCase("screens")) {
					screens = parseScreens(parse);
				} else if (tagName.equalsIgnoreCase("meshes")) {
					if (meshes == null)
						meshes = parseMeshes(parse);
				} else if (tagName.equalsIgnoreCase("materials")) {
					if (materials == null)
						materials = parseMaterials(parse);
				} else if (tagName.equalsIgnoreCase("scene")) {
					// A <scene> tag resets the subtitle window to span the whole duration; a later
					// <subtitle> tag overrides it, but one placed before <scene> is overwritten.
					frameRate = floatAttribute(parse, "frame_rate");
					duration = floatAttribute(parse, "duration");
					playMode = intAttribute(parse, "play_mode");
					subtitleMode = 0;
					subtitleStartTime = 0.0f;
					subtitleEndTime = duration;
				} else if (tagName.equalsIgnoreCase("subtitle")) {
					subtitleStartTime = floatAttribute(parse, "start_time");
					subtitleEndTime = floatAttribute(parse, "end_time");
					subtitleMode = intAttribute(parse, "mode");
				}
				eventType = parse.next();
			}

			// The stream is closed here on success; the catch closes it on failure.
			in.close();
		} catch (Exception e) {
			Logger.logWarning(TAG, e.getMessage());
			if (in != null) {
				try {
					in.close();
				} catch (Exception ce) {
				}
			}
			return false;
		}

		return true;

	}

}
