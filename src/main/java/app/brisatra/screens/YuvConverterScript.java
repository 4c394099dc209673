/*
 * Wraps a RenderScript kernel named yuv420888, whose 32- and 64-bit bitcode comes from
 * Yuv420888BitCode, and exposes setters for its globals and one launcher. Numeric setters pack a
 * value into a reused 4-byte FieldPacker and bind it to a global slot by index, while allocations
 * are bound directly; launch then runs kernel 1 over an RGBA output.
 */
package app.brisatra.screens;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public final class YuvConverterScript extends ScriptC {
  public final Element rgbaElement;
  public FieldPacker fieldPacker;

  public YuvConverterScript(RenderScript rs) {
    super(rs, "yuv420888", Yuv420888BitCode.getBitCode32(), Yuv420888BitCode.getBitCode64());
    // The elements made by these three calls are discarded; only U8_4 is kept, for the type check
    // in launch.
    Element.I32(rs);
    Element.U32(rs);
    Element.ALLOCATION(rs);
    rgbaElement = Element.U8_4(rs);
  }

  /**
   * All three numeric setters share one FieldPacker; synchronized keeps one setter from resetting
   * it while another is packing, and reset rewinds it so each call writes exactly one 32-bit
   * value.
   */
  public final synchronized void setWidth(long v) {
    FieldPacker fp = this.fieldPacker;
    if(fp != null) {
      fp.reset();
    } else {
      fp = new FieldPacker(4);
      this.fieldPacker = fp;
    }
    fp.addU32(v);
    setVar(2, fp);
  }

  public final synchronized void setUvPixelStride(long v) {
    FieldPacker fp = this.fieldPacker;
    if(fp != null) {
      fp.reset();
    } else {
      fp = new FieldPacker(4);
      this.fieldPacker = fp;
    }
    fp.addU32(v);
    setVar(3, fp);
  }

  public final synchronized void setUvRowStride(long v) {
    FieldPacker fp = this.fieldPacker;
    if(fp != null) {
      fp.reset();
    } else {
      fp = new FieldPacker(4);
      this.fieldPacker = fp;
    }
    fp.addU32(v);
    setVar(4, fp);
  }

  public final synchronized void setUAllocation(Allocation v) {
    setVar(6, v);
  }

  public final synchronized void setVAllocation(Allocation v) {
    setVar(7, v);
  }

  public final void launch(Allocation aout, Script.LaunchOptions opt) {
    Type type = aout.getType();
    Element eOut = type.getElement();
    // Only output with U8_4 elements is launched; anything else throws before forEach.
    if(eOut.isCompatible(this.rgbaElement)) {
       // No input allocation is passed, so the kernel reads its planes through globals such as the
       // U and V allocations, which are set before launching.
       forEach(1, (Allocation) null, aout, null, opt);
    } else {
      throw new RSRuntimeException("Type mismatch with U8_4!");
    }
  }
}
