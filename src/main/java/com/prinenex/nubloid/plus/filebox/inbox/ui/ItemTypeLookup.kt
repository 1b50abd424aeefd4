package com.prinenex.nubloid.plus.filebox.inbox.ui

class ItemTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {

    /**
     * index must be a valid index into items, or get throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }

}
