package com.prinenex.nubloid.plus.filebox.inbox.ui

/**
 * A content-type function that returns null for every item.
 */
object DefaultItemType : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return null
    }

}
