package app.brisatra.screens;

import java.io.File;

import kotlin.collections.CollectionsKt;

public final class FilePaths {
  public static File networkDir;
  public static File configDir;

  static {
    // Neither File field is set by this class, so both start null.
    CollectionsKt.listOf("config", "network");
  }
}
