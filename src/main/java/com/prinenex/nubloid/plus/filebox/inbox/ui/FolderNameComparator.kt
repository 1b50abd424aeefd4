/*
 * Orders folder entries by display name, ignoring case by lowercasing both names in the default
 * locale before comparing, so "Ana" and "ana" compare equal.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry

import java.util.Comparator
import java.util.Locale

private class FolderNameComparator : Comparator<InboxFolderEntry> {
        override fun compare(a: InboxFolderEntry, b: InboxFolderEntry): Int =
            compareValues(
                a.displayName.lowercase(Locale.getDefault()),
                b.displayName.lowercase(Locale.getDefault()),
            )
    }
