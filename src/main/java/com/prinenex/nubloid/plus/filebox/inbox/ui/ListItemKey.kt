/*
 * Maps an index to the key that key computes for items[index].
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

private class ListItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
