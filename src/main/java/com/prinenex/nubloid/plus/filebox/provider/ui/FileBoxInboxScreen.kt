/*
 * Exposes the inbox screen, with all of its default arguments, as the FileBox inbox composable.
 */
package com.prinenex.nubloid.plus.filebox.provider.ui

import androidx.compose.runtime.Composable
import com.prinenex.nubloid.plus.filebox.inbox.ui.InboxScreen

@Composable
fun FileBoxInboxScreen() = InboxScreen()
