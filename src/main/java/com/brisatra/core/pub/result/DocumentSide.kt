/*
 * Names the two sides of a document, front and back.
 */
package com.brisatra.core.pub.result

public enum class DocumentSide {
    Front,
    Back,
}
