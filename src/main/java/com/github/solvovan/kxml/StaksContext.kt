package com.github.solvovan.kxml

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Scope in which the DSL functions read the XML events of one [staks] call.
 *
 * @property events The parsed XML events.
 * @property namespaces Namespace URIs by the prefix that handler names use for them.
 * @property enableNamespaces Whether the events were parsed with namespace processing.
 */
public class StaksContext(
    public val events: Flow<XmlEvent>,
    public val namespaces: Map<String, String>,
    public val enableNamespaces: Boolean,
) {
    /**
     * Emits, in document order, each text that stands directly inside an element named by [handler].
     *
     * @param handler The handler naming the elements.
     * @return A Flow of the texts, which collects [events] again at each collection.
     */
    public fun collectCurrentText(handler: SimpleHandler<*>): Flow<String> = flow {
        // Whether each open element is named, innermost last; text belongs only to its innermost element.
        val open = ArrayDeque<Boolean>()
        // Ends pop what starts push, so text after a nested element closes counts for the outer
        // element again.
        events.collect { event ->
            when (event) {
                is XmlEvent.StartElement -> open.addLast(matches(handler.name, event))
                is XmlEvent.EndElement -> open.removeLast()
                is XmlEvent.Text -> if (open.lastOrNull() == true) emit(event.text)
            }
        }
    }

    /**
     * An unprefixed name ignores namespaces entirely, so "v" matches both <x:v> and <y:v>.
     */
    private fun matches(name: String, element: XmlEvent.StartElement): Boolean {
        // Without namespace processing the reader reports names as written, "p:local" included.
        if (!enableNamespaces || ':' !in name) return element.name == name
        val prefix = name.substringBefore(':')
        if (element.name != name.substringAfter(':')) return false
        // A registered prefix decides by URI alone and never falls back to the written prefix, so
        // an element without a namespace never matches it.
        return namespaces[prefix]?.let { it == element.namespaceUri } ?: (element.prefix == prefix)
    }
}
