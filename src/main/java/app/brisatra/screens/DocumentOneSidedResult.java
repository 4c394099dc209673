/*
 * An immutable value of two flags, whether a document has one side and whether it needs a manual
 * scan, with equality, hashing and text built from both flags.
 */
package app.brisatra.screens;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DocumentOneSidedResult {

  public final boolean documentIsOneSided;
  public final boolean documentRequiresManualScan;

  public DocumentOneSidedResult(boolean documentIsOneSided, boolean documentRequiresManualScan) {
    this.documentIsOneSided = documentIsOneSided;
    this.documentRequiresManualScan = documentRequiresManualScan;
  }

  @Override
  @NotNull
  public String toString() {
    return "DocumentOneSidedResult(documentIsOneSided=" + documentIsOneSided + ", documentRequiresManualScan=" + documentRequiresManualScan + ')';
  }

  @Override
  public int hashCode() {
    // Each flag maps to 0 or 1, so the hash is 31*a+b: (false,false)=0, (false,true)=1,
    // (true,false)=31, (true,true)=32, a distinct number for each of the four values.
    int result = documentIsOneSided ? 1 : 0;
    result = result * 31 + (documentRequiresManualScan ? 1 : 0);
    return result;
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    }
    // instanceof also rejects null, and because the class is final no subclass can make equals
    // asymmetric.
    if (!(other instanceof DocumentOneSidedResult)) {
      return false;
    }
    DocumentOneSidedResult result = (DocumentOneSidedResult) other;
    if (documentIsOneSided != result.documentIsOneSided) {
      return false;
    }
    if (documentRequiresManualScan != result.documentRequiresManualScan) {
      return false;
    }
    return true;
  }
}
