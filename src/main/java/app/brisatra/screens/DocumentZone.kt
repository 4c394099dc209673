/*
 * Holds one Gson-mapped document zone: a title, a side, a box from x, y, width and height, and a
 * block flag.
 */
package app.brisatra.screens

import com.google.gson.annotations.SerializedName
import com.brisatra.core.extensions.EMPTY

data class DocumentZone(
  @SerializedName("title") var title: String = String.EMPTY,
  @SerializedName("side") var side: String = String.EMPTY,
  @SerializedName("y") var y: Double = 0.0,
  @SerializedName("x") var x: Double = 0.0,
  @SerializedName("width") var width: Double = 0.0,
  @SerializedName("height") var height: Double = 0.0,
  @SerializedName("block") private var isBlock: Boolean = false
) {
  internal val isBlocking get() = isBlock
  /**
   * Outside code can only read the flag through isBlocking or clear it.
   */
  fun clearBlock() { this.isBlock = false }
}
