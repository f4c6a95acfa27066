package com.github.solvovan.kxml

import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import javax.xml.stream.XMLInputFactory
import javax.xml.stream.XMLStreamConstants
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import org.codehaus.stax2.XMLInputFactory2

/**
 * Converts an InputStream to a Flow of XmlEvent for reactive processing.
 *
 * @param input The input stream containing XML data.
 * @param enableNamespaces Whether to enable XML namespace processing.
 * @return A Flow of XmlEvent that emits parsed XML events.
 */
public fun staks(
    input: InputStream,
    enableNamespaces: Boolean = true
): Flow<XmlEvent> = flow {
    // The cast throws ClassCastException if the factory found at runtime does not implement
    // XMLInputFactory2.
    val factory = (XMLInputFactory2.newFactory() as XMLInputFactory2).apply {
        // Coalescing joins adjacent character data and CDATA into one CHARACTERS event, so each
        // text node is emitted as a single Text event.
        setProperty(XMLInputFactory.IS_COALESCING, true)
        setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, enableNamespaces)
        // External entities are not resolved
        setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false)
    }
    // The reader is built inside the flow builder, so each collection starts a new parse; a second
    // collection reads whatever is left of the same stream.
    val reader = factory.createXMLStreamReader(input)

    try {
        while (reader.hasNext()) {
            // Only start tags, end tags and text are mapped; comments, processing instructions and
            // document start and end are dropped.
            when (reader.next()) {
                XMLStreamConstants.START_ELEMENT -> {
                    val attributes = mutableMapOf<String, String>()
                    val namespaces = mutableMapOf<String, String>()
                    val attributeNamespaces = mutableMapOf<String, String>()

                    // Attributes
                    for (i in 0 until reader.attributeCount) {
                        val prefix = reader.getAttributePrefix(i)
                        val localName = reader.getAttributeLocalName(i)
                        val uri = reader.getAttributeNamespace(i)
                        // The key is "prefix:local", or just the local name when there is no
                        // prefix.
                        val name = if (prefix.isNullOrEmpty()) localName else "$prefix:$localName"
                        attributes[name] = reader.getAttributeValue(i)
                        // Only namespaced attributes get an entry, under the same key as in
                        // attributes.
                        if (!uri.isNullOrEmpty()) {
                            attributeNamespaces[name] = uri
                        }
                    }

                    // Namespaces
                    for (i in 0 until reader.namespaceCount) {
                        // The default namespace declaration is stored under the empty-string key.
                        val prefix = reader.getNamespacePrefix(i) ?: ""
                        // Declarations whose URI is null are skipped.
                        val uri = reader.getNamespaceURI(i) ?: continue
                        namespaces[prefix] = uri
                    }

                    emit(
                        XmlEvent.StartElement(
                            name = reader.localName,
                            attributes = attributes,
                            attributeNamespaces = attributeNamespaces,
                            namespaces = namespaces,
                            prefix = reader.prefix.takeIf { !it.isNullOrEmpty() },
                            namespaceUri = reader.namespaceURI.takeIf { !it.isNullOrEmpty() }
                        )
                    )
                }

                XMLStreamConstants.END_ELEMENT -> {
                    emit(
                        XmlEvent.EndElement(
                            name = reader.localName,
                            prefix = reader.prefix.takeIf { !it.isNullOrEmpty() },
                            namespaceUri = reader.namespaceURI.takeIf { !it.isNullOrEmpty() }
                        )
                    )
                }

                XMLStreamConstants.CHARACTERS -> {
                    // Whitespace-only text is skipped. Text that has any other character is
                    // emitted whole, with its leading and trailing whitespace.
                    if (!reader.isWhiteSpace) {
                        emit(XmlEvent.Text(reader.text))
                    }
                }
            }
        }
    } finally {
        // Runs on normal end, on a parse error and on cancellation from emit. Closing an
        // XMLStreamReader does not close the InputStream, which stays with the caller.
        reader.close()
    }
}

/**
 * Provides a scoped XML processing context for an InputStream
 * where StaksContext can be used with other DSL functions.
 *
 * @param input The input stream containing XML data.
 * @param namespaces XML namespaces to register for the context.
 * @param enableNamespaces Whether to enable XML namespace processing.
 * @param block The block to execute within the StaksContext scope.
 * @return The result of executing the block.
 */
public suspend fun <T> staks(
    input: InputStream,
    namespaces: Map<String, String> = emptyMap(),
    enableNamespaces: Boolean = true,
    block: suspend StaksContext.() -> T
): T {
    // Nothing is parsed or closed here; parsing happens only when block collects the flow.
    val staksContext = StaksContext(staks(input, enableNamespaces), namespaces, enableNamespaces)
    return staksContext.block()
}

/**
 * Provides a scoped XML processing context for a String
 * where StaksContext can be used with other DSL functions.
 *
 * @param input The XML content, encoded as UTF-8 for parsing.
 * @param namespaces XML namespaces to register for the context.
 * @param enableNamespaces Whether to enable XML namespace processing.
 * @param block The block to execute within the StaksContext scope.
 * @return The result of executing the block.
 */
public suspend fun <T> staks(
    input: String,
    namespaces: Map<String, String> = emptyMap(),
    enableNamespaces: Boolean = true,
    block: suspend StaksContext.() -> T
): T {
    // The stream is made per collection, so each textResult in block parses the string from its start.
    val staksContext = StaksContext(
        flow { emitAll(staks(ByteArrayInputStream(input.toByteArray(Charsets.UTF_8)), enableNamespaces)) },
        namespaces,
        enableNamespaces
    )
    return staksContext.block()
}

/**
 * Provides a scoped XML processing context for a File
 * where StaksContext can be used with other DSL functions.
 *
 * @param input The file containing XML data.
 * @param namespaces XML namespaces to register for the context.
 * @param enableNamespaces Whether to enable XML namespace processing.
 * @param block The block to execute within the StaksContext scope.
 * @return The result of executing the block.
 */
public suspend fun <T> staks(
    input: File,
    namespaces: Map<String, String> = emptyMap(),
    enableNamespaces: Boolean = true,
    block: suspend StaksContext.() -> T
): T {
    // use closes the file when block returns, so the flow has to be collected inside block;
    // collecting it later reads a closed stream.
    return input.inputStream().buffered().use { inputStream ->
        val staksContext = StaksContext(staks(inputStream, enableNamespaces), namespaces, enableNamespaces)
        staksContext.block()
    }
}
