/*
 * Tests text lookups inside staks scopes. It covers how a handler name picks elements, which texts
 * collectCurrentText takes, what a missing element gives, and how a read text converts. Each test
 * parses its own small document.
 */
package com.github.solvovan.kxml

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

class TextResultTest {
    @Test
    fun `handler names pick the element by registered namespace, prefix or name as written`() = runBlocking<Unit> {
        // Both elements have the local name v under different URIs, and y:v comes first, so
        // document order decides any bare-name match.
        val xml = "<r xmlns:x='urn:a' xmlns:y='urn:b'><y:v>b</y:v><x:v>a</x:v></r>"
        // "a" is registered for urn:a, so "a:v" finds x:v by URI. "y:v" has no registered prefix
        // and matches the prefix as written, and a bare "v" matches the first v in any namespace.
        staks(xml, namespaces = mapOf("a" to "urn:a")) {
            assertEquals("a", text("a:v").value())
            assertEquals("b", text("y:v").value())
            assertEquals("b", text("v").value())
        }
        // With namespaces off, "x:v" is compared with the element name exactly as written.
        assertEquals("a", staks(xml, enableNamespaces = false) { text("x:v").value() })
    }

    @Test
    fun `only text directly inside a named element is taken`() = runBlocking<Unit> {
        // "one" and "three" lie directly in the outer n and "two" in the inner n. "skip" is
        // dropped because its innermost open element is m.
        val texts = staks("<n>one<m>skip</m><n>two</n>three</n>") {
            collectCurrentText(SimpleHandler<TagValueResult>("n")).toList()
        }
        assertEquals(listOf("one", "two", "three"), texts)
    }

    @Test
    fun `missing element gives a null result`() = runBlocking<Unit> {
        val missing = staks("<a/>") { text("b") }
        // A missing element gives a result that prints "null", and value() throws
        // NullPointerException.
        assertEquals("null", missing.toString())
        assertFailsWith<NullPointerException> { missing.value() }
    }

    @Test
    fun `conversions of the text read`() = runBlocking<Unit> {
        staks("<r><i>42</i><l>9000000000</l><d>2.5</d><b>true</b></r>") {
            assertEquals(42, text("i").int())
            assertEquals(9_000_000_000L, text("l").long())
            assertEquals(2.5, text("d").double())
            assertEquals(true, text("b").boolean())
            // Unary plus gives the raw text as a String.
            assertEquals("42", +text("i"))
        }
    }

    @Test
    fun `nullable int gives null only for a missing element`() = runBlocking<Unit> {
        staks("<r><n>5</n><s>abc</s></r>") {
            assertNull(text("missing").nullable().int())
            assertEquals(5, text("n").nullable().int())
            // nullable() gives null only for a missing element, so text that is present but not a
            // number still throws.
            assertFailsWith<NumberFormatException> { text("s").nullable().int() }
        }
    }
}
