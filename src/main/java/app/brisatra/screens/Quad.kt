/*
 * Holds four corner points named clockwise from the left top, with value equality and hashing over
 * all four in that order.
 */
package app.brisatra.screens

import android.graphics.Point

class Quad(val leftTop: Point, val rightTop: Point, val rightBottom: Point, val leftBottom: Point) {

    override fun toString(): String {
        return "Quad(leftTop=$leftTop, rightTop=$rightTop, rightBottom=$rightBottom, leftBottom=$leftBottom)"
    }

    /**
     * The points are mutable, so changing one after this Quad is stored in a hashed collection
     * changes its hash.
     */
    override fun hashCode(): Int {
        var result = leftTop.hashCode()
        result = 31 * result + rightTop.hashCode()
        result = 31 * result + rightBottom.hashCode()
        result = 31 * result + leftBottom.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Quad) return false
        if (leftTop != other.leftTop) return false
        if (rightTop != other.rightTop) return false
        if (rightBottom != other.rightBottom) return false
        if (leftBottom != other.leftBottom) return false
        return true
    }
}
