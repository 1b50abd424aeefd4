/*
 * Maps every item to a null key, whatever the item is.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

object DefaultItemKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? {
        return null
    }

}
