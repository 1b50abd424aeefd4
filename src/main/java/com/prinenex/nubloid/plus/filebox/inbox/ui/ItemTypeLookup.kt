package com.prinenex.nubloid.plus.filebox.inbox.ui

class ItemTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {

    /**
     * p1 must be a valid index into items, or get throws.
     */
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items[p1])
    }

}
