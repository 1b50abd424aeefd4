/*
 * Returns the key function's result for the item at index; an out-of-range index throws.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

class ItemKeyLookupAlt(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }

}
