/*
 * Key function that returns null for every item, so no key is supplied.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

private object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
