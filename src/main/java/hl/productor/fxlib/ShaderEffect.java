/*
 * Base for shader effects: it stores alpha, intensity and up to eight input frames, and leaves
 * value handling and shader sources to subclasses; setValue simply forwards to updateValue.
 */
package hl.productor.fxlib;

public abstract class ShaderEffect
{
  protected float alpha           = 0;
  protected float intensity       = 0;
  protected int activeSlot        = -1;
  protected boolean enabled       = false;
  protected static int maxInputs  = 8;
  protected FxFrame[] inputs      = new FxFrame[maxInputs];

  public void setAlpha(float alpha)
  {
    this.alpha = alpha;
  }

  public void setIntensity(float intensity)
  {
    this.intensity = intensity;
  }

  public void setInput(int slot, FxFrame frame)
  {
    // An out-of-range slot, e.g. -1 or 8, replaces input 0 without any error.
    if (slot < 0 || slot >= maxInputs)
      slot = 0;

    inputs[slot] = frame;
  }

  public void setValue(float value)
  {
    updateValue(value);
  }

  protected abstract void updateValue(float value);

  public abstract void setSources(String vertexShader, String pixelShader);
}
