package com.github.solvovan.kxml

/**
 * Interface defining the contract for extracting typed values from XML content.
 */
public interface ValueResult {
    /**
     * Converts the underlying value to an Int.
     */
    public fun int(): Int

    /**
     * Converts the underlying value to a Long.
     */
    public fun long(): Long

    /**
     * Converts the underlying value to a Double.
     */
    public fun double(): Double

    /**
     * Converts the underlying value to a Boolean.
     */
    public fun boolean(): Boolean

    /**
     * Returns the raw string value.
     */
    public fun value(): String

    /**
     * Returns the string representation of the value.
     */
    public fun string(): String
}

/**
 * Safely converts the nullable result to an Int, returning null if the result is null.
 */
public fun <T : ValueResult> NullableValueResult<T>.int(): Int? = try {
    // A NullPointerException from a missing value turns into null. A NumberFormatException from
    // non-numeric text still propagates. A null result also gives null.
    result?.int()
} catch (_: NullPointerException) {
    null
}

/**
 * Extension function for nullable ValueResult objects that wraps it in a NullableValueResult.
 */
public fun <T : ValueResult> T?.nullable(): NullableValueResult<T> = NullableValueResult(this)
