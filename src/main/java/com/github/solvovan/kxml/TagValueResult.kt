package com.github.solvovan.kxml

/**
 * Result type that provides multiple representations of XML text content.
 *
 * @property value The raw string value of the XML text content.
 */
public class TagValueResult(private val value: String?) : ValueResult {
    /**
     * Converts the result to an Int.
     */
    override fun int(): Int = value!!.toInt()

    /**
     * Converts the result to a Long.
     */
    override fun long(): Long = value!!.toLong()

    /**
     * Converts the result to a Double.
     */
    override fun double(): Double = value!!.toDouble()

    /**
     * Converts the result to a Boolean.
     */
    override fun boolean(): Boolean = value!!.toBoolean()

    /**
     * Gets the raw string value.
     */
    override fun value(): String = value!!

    /**
     * Convenient operator shortcut for value() method.
     */
    public operator fun unaryPlus(): String = value()

    /**
     * Gets the string representation of the value.
     */
    override fun string(): String = value()

    /**
     * Unlike every other accessor, this returns "null" and does not throw when value is null. It
     * is the only way to read a missing value without an exception.
     */
    override fun toString(): String {
        return value ?: "null"
    }
}
