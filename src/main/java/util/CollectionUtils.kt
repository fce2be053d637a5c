package util

import lists.CompactList
import scopes.Scope

// Adds [other] to the receiver, reusing the receiver when it already is a LinkedHashSet.
fun Collection<Any?>?.mergeCollections(other: Collection<Any?>): Collection<Any?>? {
    if (other.isEmpty()) return this
    if (this == null) return other
    // Only a LinkedHashSet receiver is changed in place. Any other receiver is copied, which drops
    // duplicates and keeps insertion order.
    if (this is LinkedHashSet) {
        @Suppress("UNCHECKED_CAST")
        (this as MutableCollection<Any?>).addAll(other)
        return this
    }
    return LinkedHashSet(this).apply { addAll(other) }
}

fun filterOutEmptyScopes(scopes: Iterable<Scope?>): CompactList<Scope> {
    val result = CompactList<Scope>()
    for (scope in scopes) {
        // Scope.Empty is matched by identity, not by equality.
        if (scope != null && scope !== Scope.Empty) {
            result.add(scope)
        }
    }
    return result
}
