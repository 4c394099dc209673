/*
 * Pairs recognized text with its array of confidence values; nothing here checks that their
 * lengths match.
 */
package app.brisatra.screens

class TextRecognitionResult(val text: String, val confidences: FloatArray)
