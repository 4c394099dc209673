/*
 * Maps each of 37 symbols, the ten digits, the filler <, and A to Z, to its position in the
 * alphabet array.
 */
package app.brisatra.screens;

import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;

public final class MrzCharTable {
  @NotNull public static final String[] alphabet = new String[]{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "<", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

  @NotNull public static final Map<String, Integer> charIndex;

  static {
    // IntRange(0, 37) holds 38 numbers but zip stops at the shorter array, so the map ends at
    // Z=36, with 0=0, <=10 and A=11.
    charIndex = MapsKt.toMap(ArraysKt.zip(alphabet, new IntRange(0, 37)));
  }
}
