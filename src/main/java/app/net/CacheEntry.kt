/*
 * Holds the metadata of a cached response: send and receive times, whether a handshake was
 * present, and its headers. It is built either from a live response object or by reading back the
 * line format that writeTo produces. Both sides use the same order: sent time, received time,
 * handshake flag as 1 or 0, header count, then one "name: value" line per header. Cache control
 * and content type are parsed from the headers on first use only.
 */
package app.net

import app.util.addHeaderLine
import bc.B_2
import bc.d_2
import bc.t_2
import bc.w_2
import okio.BufferedSink
import okio.BufferedSource

/** Metadata of a cached response, stored as one value per line. */
class CacheEntry {

    val sentAtMillis: Long

    val receivedAtMillis: Long

    val handshakePresent: Boolean

    val headers: t_2

    val cacheControl: d_2 by lazy(mode = LazyThreadSafetyMode.NONE) { d_2.n.b(this.headers) }

    val contentType: w_2? by lazy(mode = LazyThreadSafetyMode.NONE) {
        this.headers.f("Content-Type")?.let { w_2.e.b(it) }
    }

    constructor(response: B_2) {
        sentAtMillis = response.h0()
        receivedAtMillis = response.D()
        handshakePresent = response.h() != null
        headers = response.m()
    }

    constructor(source: BufferedSource) {
        sentAtMillis = source.readUtf8LineStrict().toLong()
        receivedAtMillis = source.readUtf8LineStrict().toLong()
        // Any positive value counts as a handshake, which matches the 1 or 0 that writeTo writes.
        handshakePresent = source.readUtf8LineStrict().toInt() > 0
        val builder = t_2.a_2()
        repeat(times = source.readUtf8LineStrict().toInt()) {
            addHeaderLine(builder, source.readUtf8LineStrict())
        }
        headers = builder.e()
    }

    fun writeTo(sink: BufferedSink) {
        sink.writeDecimalLong(sentAtMillis).writeByte(10)
        sink.writeDecimalLong(receivedAtMillis).writeByte(10)
        sink.writeDecimalLong(if (handshakePresent) 1L else 0L).writeByte(10)
        sink.writeDecimalLong(headers.size().toLong()).writeByte(10)
        repeat(times = headers.size()) {
            sink.writeUtf8(headers.s(it))
                .writeUtf8(": ")
                .writeUtf8(headers.D(it))
                .writeByte(10)
        }
    }
}
