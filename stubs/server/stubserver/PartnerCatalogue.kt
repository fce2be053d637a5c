// Stands for the partner-tour part of the app's own server (local stand-in): search with filters,
// sorting and paging, count, filter ranges, currency, details, reviews and tour photos, all
// computed from stubs/data/partners.json.
package stubserver

import kotlin.math.roundToInt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
internal fun JsonObject.int(key: String) = (this[key] as? JsonPrimitive)?.intOrNull
internal fun JsonObject.dbl(key: String) = (this[key] as? JsonPrimitive)?.doubleOrNull
internal fun JsonObject.bool(key: String) = (this[key] as? JsonPrimitive)?.booleanOrNull ?: false
internal fun JsonObject.list(key: String) = (this[key] as? JsonArray).orEmpty()
internal fun JsonObject.ints(key: String) = list(key).mapNotNull { (it as? JsonPrimitive)?.intOrNull }

internal class PartnerCatalogue(data: JsonObject) {
    private val city = data.int("city")
    private val currency = data.str("currency")!!
    private val discountEndDate = data.str("discountEndDate")!!
    private val products = data.list("products").map { it.jsonObject }
    private val guides = data.list("guides").map { it.jsonObject }.associateBy { it.int("id") }
    private val reviews = data["reviews"]!!.jsonObject

    /**
     * Answers [path] (what follows "partner/") with a body and its content type, or null for 404.
     * The request fields left out take the defaults of the app's PartnerProductRequest.
     */
    fun answer(path: List<String>, query: Map<String, String>, body: String, base: String): Pair<String, String>? {
        val request = if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body).jsonObject
        val json = "application/json"
        return when (path.firstOrNull()) {
            null -> page(sort(search(request), request), request.int("page") ?: 0, request.int("count") ?: 10, base) to json
            "count" -> search(request).size.toString() to json
            "pricecurrency" -> currency to "text/plain"
            "filterdata" -> {
                val all = products.filter { request.int("city") == city }
                val prices = all.mapNotNull { it.dbl("price") }
                val durations = all.mapNotNull { it.dbl("duration") }
                buildJsonObject {
                    put("fromPrice", prices.minOrNull() ?: 0.0)
                    put("toPrice", prices.maxOrNull() ?: 0.0)
                    put("toDuration", durations.maxOrNull() ?: 0.0)
                    put("fromDuration", durations.minOrNull() ?: 0.0)
                }.toString() to json
            }
            "place", "route" -> {
                val id = path.getOrNull(1)?.toIntOrNull() ?: return null
                val linked = products.filter { id in it.ints(path[0] + "s") }
                page(linked, query["page"]?.toIntOrNull() ?: 1, query["pageCount"]?.toIntOrNull() ?: 10, base) to json
            }
            "details" -> product(path.getOrNull(1))?.let { details(it, base).toString() to json }
            "reviews" -> product(path.getOrNull(1))?.let { p ->
                val size = query["page_size"]?.toIntOrNull() ?: 10
                val all = reviewsOf(p)
                val shown = all.drop((maxOf(query["page"]?.toIntOrNull() ?: 1, 1) - 1) * size).take(size)
                buildJsonObject {
                    put("count", all.size)
                    putJsonArray("results") { shown.forEach { add(review(p, it, all.indexOf(it))) } }
                }.toString() to json
            }
            else -> null
        }
    }

    /** A tour photo "p<id>-<n>-<size>.jpg" of a known tour, else null. */
    fun photo(name: String): ByteArray? {
        val match = Regex("p(\\d+)-(\\d+)-\\w+\\.jpg").matchEntire(name) ?: return null
        val p = product(match.groupValues[1]) ?: return null
        return if (match.groupValues[2].toInt() in 1..(p.int("photos") ?: 0)) Media.jpeg(name.hashCode()) else null
    }

    private fun product(id: String?) = products.firstOrNull { it.int("id") == id?.toIntOrNull() }

    private fun reviewsOf(p: JsonObject) = (reviews[p.int("id").toString()] as? JsonArray).orEmpty().map { it.jsonObject }

    /** Mean of the tour's reviews, one decimal; null without reviews. */
    private fun rating(p: JsonObject) = reviewsOf(p).mapNotNull { it.dbl("rating") }.takeIf { it.isNotEmpty() }
        ?.let { (it.average() * 10).roundToInt() / 10.0 }

    private fun search(r: JsonObject): List<JsonObject> {
        val query = r.str("searchQuery").orEmpty()
        val ways = (r["movementType"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        return products.filter { p ->
            val price = p.dbl("price")
            val duration = p.dbl("duration")!!
            r.int("city") == city &&
                (r.int("priceFrom")?.let { price != null && price >= it } ?: true) &&
                (r.int("priceTo")?.let { price != null && price <= it } ?: true) &&
                (r.int("durationFrom")?.let { duration >= it } ?: true) &&
                (r.int("durationTo")?.let { duration <= it } ?: true) &&
                (ways.isNullOrEmpty() || ways.any { it.equals(p.str("movementType"), ignoreCase = true) }) &&
                (r.str("type")?.equals(p.str("type"), ignoreCase = true) ?: true) &&
                (p.str("title")!!.contains(query, true) || p.str("tagline")!!.contains(query, true)) &&
                (r.int("numberOfPeople") ?: 1) <= p.int("maxPeople")!! &&
                (r.int("guideInfoId")?.let { it == p.int("guide") } ?: true) &&
                p.ints("tags").containsAll(r.ints("tags") + listOfNotNull(r.int("tag"))) &&
                (r.int("placeId")?.let { it in p.ints("places") } ?: true) &&
                (r.int("routeId")?.let { it in p.ints("routes") } ?: true)
        }
    }

    /**
     * selectedSortOption (the app's labels all / cheap / medium / long / full map to 1..5):
     * 1 popularity rank (the most reviewed first), 2 price, 3 rating, 4 duration, 5 catalogue
     * order. ascDirection (default true) orders every key; tours without a value come last.
     */
    private fun sort(list: List<JsonObject>, r: JsonObject): List<JsonObject> {
        val key: (JsonObject) -> Double? = when (r.int("selectedSortOption") ?: 1) {
            2 -> { p -> p.dbl("price") }
            3 -> { p -> rating(p) }
            4 -> { p -> p.dbl("duration") }
            5 -> { p -> p.dbl("id") }
            else -> { p -> -reviewsOf(p).size.toDouble() }
        }
        val ascending = (r["ascDirection"] as? JsonPrimitive)?.booleanOrNull ?: true
        return list.sortedWith { a, b ->
            val x = key(a)
            val y = key(b)
            when {
                x == null || y == null -> (x == null).compareTo(y == null)
                ascending -> x.compareTo(y)
                else -> y.compareTo(x)
            }
        }
    }

    /** Pages count from 1; page 0 is read as the first page. */
    private fun page(list: List<JsonObject>, page: Int, count: Int, base: String) = buildJsonObject {
        put("totalCount", list.size)
        putJsonArray("items") {
            list.drop((maxOf(page, 1) - 1) * count).take(count).forEach { add(summary(it, base)) }
        }
    }.toString()

    private fun photoUrl(base: String, id: Int?, n: Int, size: String) = "$base/cdn/photo/p$id-$n-$size.jpg"

    private fun summary(p: JsonObject, base: String): JsonElement = buildJsonObject {
        val id = p.int("id")
        put("id", id)
        put("title", p.str("title"))
        put("tagline", p.str("tagline"))
        put("duration", p.dbl("duration"))
        put("priceValue", p.dbl("price"))
        put("originalPriceValue", p.dbl("oldPrice"))
        put("rating", rating(p))
        put("instantBooking", p.bool("instant"))
        put("partnerType", 1)
        put("url", "$base/tours/$id")
        put("firstPhotoThumbnail", photoUrl(base, id, 1, "thumbnail"))
        put("firstPhotoMedium", photoUrl(base, id, 1, "medium"))
    }

    private fun details(p: JsonObject, base: String): JsonElement = buildJsonObject {
        val id = p.int("id")
        val guide = guides[p.int("guide")]!!
        val price = p.dbl("price")
        val oldPrice = p.dbl("oldPrice")
        put("guideId", guide.int("id"))
        put("title", p.str("title"))
        put("tagline", p.str("tagline"))
        put("description", p.str("description"))
        put("notes", p.str("notes"))
        putJsonArray("descriptionBlocks") {
            addJsonObject {
                put("title", "Format")
                put("description", "${p.str("type")} tour (${p.str("movementType")}), up to ${p.int("maxPeople")} people")
            }
        }
        putJsonArray("images") {
            for (n in 1..(p.int("photos") ?: 0)) addJsonObject {
                for (size in listOf("thumbnail", "medium", "scaled")) put(size, photoUrl(base, id, n, size))
            }
        }
        put("type", p.str("type"))
        put("movementType", p.str("movementType"))
        put("duration", p.dbl("duration"))
        put("maxPeople", p.int("maxPeople"))
        put("instantBooking", p.bool("instant"))
        put("isVerified", guide.str("label") != null)
        put("priceValue", price)
        put("oldPriceValue", oldPrice)
        put("priceCurrency", currency)
        put("pricePer", p.str("pricePer"))
        if (price == null) put("priceList", JsonNull) else putJsonArray("priceList") {
            // A group price is one line; a price per person or ticket also has a half-price child line.
            val perGroup = p.str("pricePer") == "group"
            addJsonObject {
                put("title", if (perGroup) "Group" else "Adult")
                put("value", price)
                put("isDefault", true)
                put("withoutDiscount", oldPrice)
            }
            if (!perGroup) addJsonObject {
                put("title", "Child")
                put("value", price / 2)
                put("isDefault", false)
                put("withoutDiscount", oldPrice?.div(2))
            }
        }
        put("discount", oldPrice?.let { old -> price?.let { ((1 - it / old) * 100).roundToInt() / 100.0 } })
        put("discountEndDate", discountEndDate)
        put("rating", rating(p))
        put("reviewsCount", reviewsOf(p).size)
        put("linksReviews", "$base/app/api/partner/reviews/$id")
        put("referralUrl", "$base/tours/$id")
        put("guideFirstName", guide.str("firstName"))
        put("guideDescription", guide.str("description"))
        put("guideRating", guide.dbl("rating"))
        put("guideReviewCount", guide.int("reviewCount"))
        put("guideNumberOfTours", products.count { it.int("guide") == guide.int("id") })
        put("guideNumberOfMonthsWithPartner", guide.int("months"))
        put("guideNumberOfPersonsPaid", guide.int("persons"))
        put("guidePartnerLabel", guide.str("label"))
        put("guideType", guide.str("type"))
    }

    private fun review(p: JsonObject, r: JsonObject, index: Int): JsonElement = buildJsonObject {
        put("id", "r${p.int("id")}-${index + 1}")
        put("name", r.str("name"))
        put("rating", r.dbl("rating"))
        put("text", r.str("text"))
        put("created_on", r.str("date"))
        put("avatar", JsonNull)
        put("traveler_level", 1)
        putJsonArray("photos") {}
        val reply = r.str("reply")
        if (reply == null) put("guide_reply", JsonNull) else putJsonObject("guide_reply") {
            put("text", reply)
            put("name", guides[p.int("guide")]?.str("firstName"))
            put("avatar", JsonNull)
        }
    }
}
