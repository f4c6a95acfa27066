package com.github.solvovan.kxml

/**
 * An XML parsing event emitted by [staks]. Events are data classes, so they compare and print by value.
 */
public sealed class XmlEvent {
    /**
     * The start of an element.
     *
     * @property name The element's local name, or the name as written when namespaces are disabled.
     * @property attributes Attribute values keyed by "prefix:local", or the local name when unprefixed.
     * @property attributeNamespaces Namespace URIs of the namespaced attributes, keyed as in [attributes].
     * @property namespaces Namespace URIs declared on this element, by prefix ("" for the default one).
     * @property prefix The element's prefix, or null when it has none.
     * @property namespaceUri The element's namespace URI, or null when it has none.
     */
    public data class StartElement(
        public val name: String,
        public val attributes: Map<String, String>,
        public val attributeNamespaces: Map<String, String>,
        public val namespaces: Map<String, String>,
        public val prefix: String?,
        public val namespaceUri: String?,
    ) : XmlEvent()

    /**
     * The end of an element, named as in its [StartElement].
     */
    public data class EndElement(
        public val name: String,
        public val prefix: String?,
        public val namespaceUri: String?,
    ) : XmlEvent()

    /**
     * A text node that is not whitespace only, with adjacent CDATA joined in.
     *
     * @property text The text content.
     */
    public data class Text(public val text: String) : XmlEvent()
}
