/*
 * Builds a MeshRenderer from a line-based text resource made of sections opened by a 'Name<<<'
 * line and closed by a '>>>Name' line. loadScene checks the version on the first line, then scans
 * for PixelShader and Scene sections. readScene hands each Node section to readNode, which hands
 * each Mesh section to readMesh, and every reader consumes lines up to its own closing marker so
 * the caller resumes right after it. Parsed nodes become renderer layers in file order, and
 * buffers are allocated only after the whole file is read.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.content.res.Resources;

import com.obsavel.videoeditor.tool.Logger;
import hl.productor.fxlib.effect.MeshRenderer;

import java.io.IOException;
import java.io.InputStream;

public class FxLoader
{
  public static String logTag = "FxLoader";
  
  /**
   * Reads one byte at a time and casts each to a char, so bytes map one-to-one to characters.
   * Returns null only when the stream is already at its end; a line ended by '\n' is trimmed
   * (which also drops a trailing '\r'), while a final line with no newline comes back untrimmed.
   */
  String readLine(InputStream ins) throws IOException
  {
    String ret = "";
    
    int c = ins.read();
    if(c < 0)
    {
      return null;
    }
    
    while (c >= 0) {
      char cc = (char) c;
      if (cc == '\n') {
        return ret.trim();
      }
      ret += cc;
      c = ins.read();
    }

    return ret;
  }

  int parseVersion(String line) {
    // Splits on whitespace runs; the version is the third token, e.g. 'a b 100' gives 100, and
    // fewer than three tokens gives -1. A leading space yields an empty first token and shifts the
    // fields.
    String result[] = line.split("\\s+");
    if (result.length < 3) {
      return -1;
    }

    return Integer.parseInt(result[2]);
  }

  void readPixelShader(InputStream ins, MeshRenderer renderer) throws IOException 
  {
    String line = readLine(ins);
    String src = "";
    
    // Every line up to the closing marker is joined with '\n', so the shader source keeps its line
    // breaks; the closing marker is required.
    while(line.equalsIgnoreCase(">>>PixelShader") != true)
    {
      src += line;
      src += '\n';
      line = readLine(ins);
    }
   
    renderer.setSource(src);
  }
  
  Mesh readMesh(InputStream ins) throws IOException
  {
    Mesh mesh = new Mesh();
    String line = readLine(ins);
    String[] tokens;
    SceneNode node = new SceneNode();
    
    // Header keys are matched case-insensitively on the first token, and each list section is
    // consumed by its own inner loop before the next line is read.
    while (line.equalsIgnoreCase(">>>Mesh") != true) 
    {
      tokens = line.split("\\s+");
      if (tokens.length >= 2) 
      {
        if (tokens[0].equalsIgnoreCase("Time:") == true) 
        {
          mesh.time = Float.parseFloat(tokens[1]);
        }

        if (tokens[0].equalsIgnoreCase("Number_Vertex:") == true) 
        {
          mesh.setVertexCount(Integer.parseInt(tokens[1]));
        }
      }

      if (line.equalsIgnoreCase("Vertex_List<<<") == true) 
      {
        int i = 0;
        line = readLine(ins);
        while (line.equalsIgnoreCase(">>>Vertex_List") != true)
        {
          tokens = line.split("\\s+");
          // Vertices are stored flat, three floats per line: the k-th valid line fills indices 3k
          // to 3k+2. Lines with any other token count are skipped and do not advance the index.
          if (tokens.length == 3) 
          {
            mesh.setVertex(i++, Float.parseFloat(tokens[0]));  // X
            mesh.setVertex(i++, Float.parseFloat(tokens[1]));  // Y
            mesh.setVertex(i++, Float.parseFloat(tokens[2]));  // Z
          }
          line = readLine(ins);
        }
      }

      if (line.equalsIgnoreCase("UV_List<<<") == true) 
      {
        int i = 0;
        line = readLine(ins);
        while (line.equalsIgnoreCase(">>>UV_List") != true) 
        {
          tokens = line.split("\\s+");
          // Texture coordinates are stored flat, two per valid line at indices 2k and 2k+1.
          if (tokens.length == 2) 
          {
            mesh.setTexCoord(i++, Float.parseFloat(tokens[0])); // U
            mesh.setTexCoord(i++, Float.parseFloat(tokens[1])); // V
          }
          line = readLine(ins);
        }
      }

      line = readLine(ins);
    }
    
    return mesh;
  }
  
  SceneNode readNode(InputStream ins) throws IOException 
  {
    String line = readLine(ins);
    String[] tokens;
    SceneNode node = new SceneNode();
    
    // 'Name:' and 'ID:' set the node fields; each nested Mesh section is parsed and appended, so a
    // node can hold several meshes.
    while (line.equalsIgnoreCase(">>>Node") != true)
    {
      tokens = line.split("\\s+");
      if (tokens.length >= 2)
      {
        if (tokens[0].equalsIgnoreCase("Name:") == true) 
        {
          node.name = tokens[1];
        }

        if (tokens[0].equalsIgnoreCase("ID:") == true) 
        {
          node.id = Integer.parseInt(tokens[1]);
        }
      }

      if (line.equalsIgnoreCase("Mesh<<<") == true) 
      {
        Mesh mesh = readMesh(ins);
        if (mesh != null) 
        {
          node.meshes.add(mesh);
        }
      }
      line = readLine(ins);
    }

    return node;
  }
  
  void readScene(InputStream ins, MeshRenderer renderer) throws IOException 
  {
    String line = readLine(ins);
    while (line.equalsIgnoreCase(">>>Scene") != true) 
    {
      if (line.equalsIgnoreCase("Node<<<") == true) 
      {
        SceneNode node = readNode(ins);
        if (node != null) 
        {
          renderer.addLayer(node);
        }
      }
      line = readLine(ins);
    }
  }

  
  public MeshRenderer loadScene(Context context, int resId) 
  {
    MeshRenderer mRenderer = new MeshRenderer();
    InputStream ins = null;

    try {
      Resources resources = context.getResources();
      ins = resources.openRawResource(resId);
      String line     = readLine(ins);
      int version     = parseVersion(line);

      // Accepts versions 0 through 100 inclusive; anything else, including the -1 from a short
      // first line, is logged and returns null.
      if (version < 0 || version > 100) 
      {
        Logger.logInfo(logTag, "Fx file version is not match(100).");
        return null;
      }

      // The version line itself is also tested against the section markers, then each top-level
      // line is checked; lines outside any section are ignored.
      while (line != null) 
      {
        if (line.equalsIgnoreCase("PixelShader<<<")) 
        {
          readPixelShader(ins, mRenderer);
        }

        if (line.equalsIgnoreCase("Scene<<<"))
        {
          readScene(ins, mRenderer);
        }
        line = readLine(ins);
      }

      ins.close();
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      if (ins != null) {
        try {
          ins.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Reached only after a complete parse; each failure above returns null before buffers are
    // allocated.
    mRenderer.allocateBuffers();
    return mRenderer;
  }
}
