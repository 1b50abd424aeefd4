/*
 * Maps every item to a null content type, ignoring the item.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

object DefaultItemType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? {
        return null
    }

}
