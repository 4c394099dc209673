/*
 * Two mutable static directories, null until other code assigns them.
 */
package app.brisatra.screens;

import java.io.File;

public final class FilePaths {
  public static File networkDir;
  public static File configDir;
}
