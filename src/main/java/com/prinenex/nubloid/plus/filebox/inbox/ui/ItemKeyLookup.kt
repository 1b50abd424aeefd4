package com.prinenex.nubloid.plus.filebox.inbox.ui

class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {

    /**
     * index must be a valid index into items, or get throws.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }

}
