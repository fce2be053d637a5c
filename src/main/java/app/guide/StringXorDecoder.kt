/*
 * Undoes a per-character XOR against a fixed key; XOR is its own inverse, so the same call also
 * encodes.
 */
package app.guide

class StringXorDecoder {

    // XOR with a repeating 9-character key
    fun decode(encodedString: String): String {
        val result = StringBuilder()
        for (i in encodedString.indices) {
            result.append((encodedString[i].toInt() xor "F4%gH&2r4"[i % 9].toInt()).toChar())
        }
        return result.toString()
    }
}
