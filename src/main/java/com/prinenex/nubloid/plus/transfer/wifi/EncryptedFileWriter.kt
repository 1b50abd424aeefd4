package com.prinenex.nubloid.plus.transfer.wifi

import java.io.File
import java.io.OutputStream

internal class EncryptedFileWriter(
    private val file: File,
    private val key32: ByteArray,
) {
    // Cifra o conteúdo do ficheiro diretamente para o stream de saída.
    suspend operator fun invoke(out: OutputStream) {
        // The input stream is closed even if encryption throws.
        file.inputStream().use { input -> TransferCryptoV1.encryptStream(input, out, key32) }
    }
}
