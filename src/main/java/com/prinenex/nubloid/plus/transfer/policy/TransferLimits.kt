/*
 * Fixed caps for a transfer: bytes per file and file count.
 */
package com.prinenex.nubloid.plus.transfer.policy

object TransferLimits {
    /** 200 MB per file. */
    const val MAX_FILE_BYTES: Long = 200L * 1024L * 1024L

    const val MAX_FILES_PER_TRANSFER = 20
}
