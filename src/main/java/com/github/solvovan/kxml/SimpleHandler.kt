package com.github.solvovan.kxml

/**
 * Names the elements whose text is taken, for a result of type [T].
 *
 * @property name A local name, matching it in any namespace, or "prefix:local"; the prefix is looked
 * up in the context's registered namespaces first, then compared as written in the document.
 */
public class SimpleHandler<T>(public val name: String)
