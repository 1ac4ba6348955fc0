/*
 * Content-type function that returns null for every item, whatever it is.
 */
package com.business.goter.ui.screens

object BbpsItemsNullContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
