// Stand-in for Firebase's Timestamp: a point in time as the in-memory Firestore stand-in records it.
package com.google.firebase

/**
 * Unchecked here; Firebase's constructor rejects out-of-range values.
 */
data class Timestamp(val seconds: Long, val nanoseconds: Int) {
    companion object {
        @JvmStatic
        fun now(): Timestamp {
            val millis = System.currentTimeMillis()
            return Timestamp(millis / 1000, (millis % 1000).toInt() * 1_000_000)
        }
    }
}
