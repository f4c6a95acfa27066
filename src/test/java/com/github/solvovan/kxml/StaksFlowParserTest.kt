/*
 * Tests the event stream that staks builds from XML bytes and the scoped staks forms. The events
 * helper collects the whole flow into a list, so each test compares plain values. The mapping test
 * gives the expected events for one document with namespaces on, then checks names and URIs with
 * them off. Malformed input is expected to throw XMLStreamException while collecting, and the
 * scoped test reads the same text from a String, an InputStream and a File.
 */
package com.github.solvovan.kxml

import javax.xml.stream.XMLStreamException
import kotlin.io.path.createTempFile
import kotlin.properties.Delegates
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

/** Reads the first text of [name] through [textResult], as a user does. */
internal suspend fun StaksContext.text(name: String): TagValueResult {
    // The handler goes to textResult as a notNull property delegate, and it is assigned through
    // the delegated var before that call.
    val delegate = Delegates.notNull<SimpleHandler<TagValueResult>>()
    var handler by delegate
    handler = SimpleHandler(name)
    return textResult(delegate)
}

class StaksFlowParserTest {
    /**
     * enableNamespaces defaults to true, so tests pass false only to check names as written.
     */
    private fun events(xml: String, enableNamespaces: Boolean = true) = runBlocking {
        staks(xml.byteInputStream(), enableNamespaces).toList()
    }

    @Test
    fun `event flow maps elements, attributes, namespaces and text`() {
        val xml = """<?xml version="1.0"?>
            <root xmlns="urn:d" xmlns:p="urn:p" id="7" p:lang="en"><!-- note -->
              <p:item>a<![CDATA[<b>]]></p:item>
            </root>"""
        // The comment and the whitespace-only texts give no events, the CDATA joins "a" into
        // "a<b>", and the xmlns declarations show up in namespaces, not in attributes.
        assertEquals(
            listOf(
                XmlEvent.StartElement(
                    "root", mapOf("id" to "7", "p:lang" to "en"), mapOf("p:lang" to "urn:p"),
                    mapOf("" to "urn:d", "p" to "urn:p"), null, "urn:d",
                ),
                XmlEvent.StartElement("item", emptyMap(), emptyMap(), emptyMap(), "p", "urn:p"),
                XmlEvent.Text("a<b>"),
                XmlEvent.EndElement("item", "p", "urn:p"),
                XmlEvent.EndElement("root", null, "urn:d"),
            ),
            events(xml),
        )
        // With namespaces off, "p:item" keeps its prefix in the name, and every namespaceUri is
        // null.
        val plain = events(xml, enableNamespaces = false).filterIsInstance<XmlEvent.StartElement>()
        assertEquals(listOf("root" to null, "p:item" to null), plain.map { it.name to it.namespaceUri })
    }

    @Test
    fun `malformed XML fails the collection`() {
        // The end tag for b is missing, so the error surfaces when the list is collected.
        assertFailsWith<XMLStreamException> { events("<a><b></a>") }
    }

    @Test
    fun `scoped forms read a String, an InputStream and a File`() = runBlocking<Unit> {
        val xml = "<a><b>x</b></a>"
        // deleteOnExit removes the temp file when the JVM exits.
        val file = createTempFile(suffix = ".xml").toFile().apply { writeText(xml); deleteOnExit() }
        assertEquals("x", staks(xml) { text("b").value() })
        assertEquals("x", staks(xml.byteInputStream()) { text("b").value() })
        assertEquals("x", staks(file) { text("b").value() })
    }
}
