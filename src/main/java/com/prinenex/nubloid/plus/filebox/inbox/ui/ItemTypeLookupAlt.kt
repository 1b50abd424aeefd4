/*
 * Returns the contentType function's result for the item at index; an out-of-range index throws.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

class ItemTypeLookupAlt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }

}
