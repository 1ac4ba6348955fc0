/*
 * Adapts a per-item content-type lambda into a lookup by position in a fixed item list.
 */
package com.business.goter.ui.screens

class BbpsItemsContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
