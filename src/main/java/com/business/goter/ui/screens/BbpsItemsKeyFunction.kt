/*
 * Turns a per-item key lambda into a lookup by index over items.
 */
package com.business.goter.ui.screens

class BbpsItemsKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
