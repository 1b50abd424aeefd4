/*
 * Maps an index to a content type by applying contentType to items[index].
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

private class ListItemContentType(private val contentType: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
