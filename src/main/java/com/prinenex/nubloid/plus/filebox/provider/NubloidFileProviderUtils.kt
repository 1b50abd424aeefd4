/*
 * Builds the FileProvider authority from the app's package name and turns a File into a content
 * Uri under it.
 */
package com.prinenex.nubloid.plus.filebox.provider

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object NubloidFileProviderUtils {

    fun authority(ctx: Context): String {
        // Escolhido: ${applicationId}.files
        return "${ctx.packageName}.files"
    }

    fun toContentUri(ctx: Context, file: File): Uri {
        // getUriForFile throws if the file lies outside the paths set up for this authority.
        return FileProvider.getUriForFile(ctx, authority(ctx), file)
    }
}
