package com.github.solvovan.kxml

/**
 * Wrapper whose converters give null instead of throwing when the value is missing.
 *
 * @property result The wrapped result, or null when there is none.
 */
public class NullableValueResult<T : ValueResult>(public val result: T?)
