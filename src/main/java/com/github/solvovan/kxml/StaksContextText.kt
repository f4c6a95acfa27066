package com.github.solvovan.kxml

import kotlin.properties.ReadWriteProperty
import kotlinx.coroutines.flow.firstOrNull

/**
 * Crafting a [TagValueResult] object by collecting text content with the handler held by [handlerDelegate].
 *
 * @param handlerDelegate A delegate to a SimpleHandler for processing text content.
 * @return A [TagValueResult] containing the first collected text, or a `null` value when there is none.
 */
public suspend fun StaksContext.textResult(
    handlerDelegate: ReadWriteProperty<Any?, SimpleHandler<TagValueResult>>,
): TagValueResult {
    val handler by handlerDelegate
    // Only the first text event is used; if none arrives, the result wraps null, so its accessors
    // throw and toString gives "null".
    return collectCurrentText(handler)
        .firstOrNull()
        .let(::TagValueResult)
}
