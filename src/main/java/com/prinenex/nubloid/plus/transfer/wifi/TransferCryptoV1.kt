/*
 * Encrypts a stream into a chunked AES-256-GCM format and decrypts it back while hashing the
 * plaintext. The stream starts with a 9-byte header holding the magic, the version and the
 * little-endian chunk size. Records follow, each made of the plaintext length, a 12-byte nonce, a
 * 16-byte tag and the ciphertext, and a zero length ends the stream. encryptStream writes this
 * layout and decryptStream parses it through the same helpers, so the two must change together.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object TransferCryptoV1 {
    private val MAGIC = byteArrayOf('N'.code.toByte(), 'T'.code.toByte(), 'R'.code.toByte(), '1'.code.toByte()) // "NTR1"
    private const val VERSION: Byte = 1
    private const val TAG_SIZE = 16
    private const val NONCE_SIZE = 12

    // Tamanho de chunk padrão
    private const val DEFAULT_CHUNK = 256 * 1024 // 256 KiB

    /**
     * Lowercase hex SHA-256 and byte count of the plaintext written, plus the chunk size read from
     * the header.
     */
    data class DecryptResult(
        val sha256Hex: String,
        val writtenBytes: Long,
        val chunkSize: Int
    )

    private fun intLE(v: Int): ByteArray =
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()

    private fun readIntLE(input: InputStream): Int {
        val b = ByteArray(4)
        readExact(input, b, 0, 4)
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).int
    }

    private fun readByte(input: InputStream): Byte {
        val x = input.read()
        if (x < 0) throw EOFException()
        return x.toByte()
    }

    /**
     * Loops because read may return fewer bytes than asked; a return of 0 or -1 before len bytes
     * arrive throws EOFException.
     */
    private fun readExact(input: InputStream, buf: ByteArray, off: Int, len: Int) {
        var n = 0
        while (n < len) {
            val r = input.read(buf, off + n, len - n)
            if (r <= 0) throw EOFException()
            n += r
        }
    }

    fun encryptStream(
        input: InputStream,
        output: OutputStream,
        key32: ByteArray,
        chunkSize: Int = DEFAULT_CHUNK
    ) {
        require(key32.size == 32) { "key32 deve ter 32 bytes" }
        // The 4 MiB upper bound matches the check in decryptStream, so streams written here are
        // accepted there.
        require(chunkSize in 1..(4 * 1024 * 1024)) { "chunkSize inválido" }

        // header
        output.write(MAGIC)
        output.write(byteArrayOf(VERSION))
        output.write(intLE(chunkSize))

        val rng = SecureRandom()
        val plain = ByteArray(chunkSize)
        val nonce = ByteArray(NONCE_SIZE)

        val aesKey = SecretKeySpec(key32, "AES")

        var idx = 0
        while (true) {
            // read may return fewer than chunkSize bytes, so records can be shorter than the
            // header's chunk size; decryptStream accepts any length from 1 to chunkSize.
            val readN = input.read(plain)
            if (readN <= 0) break

            // monta nonce = 8 bytes random + counter(4 bytes)
            rng.nextBytes(nonce)
            // Positions 8..11 of the random nonce are overwritten with the little-endian chunk
            // index, so chunk 2 ends in 02 00 00 00.
            val counterBytes = intLE(idx)
            System.arraycopy(counterBytes, 0, nonce, 8, 4)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, GCMParameterSpec(TAG_SIZE * 8, nonce))

            // GCM output is the ciphertext, as long as readN, followed by the 16-byte tag; it is
            // split so the tag can be written before the ciphertext.
            val ctWithTag = cipher.doFinal(plain, 0, readN)
            // split ciphertext/tag
            val ctLen = ctWithTag.size - TAG_SIZE
            val tag = ctWithTag.copyOfRange(ctLen, ctWithTag.size)
            val ct = ctWithTag.copyOfRange(0, ctLen)

            // Each record adds 32 bytes to its ciphertext. For example, 600 KiB read in full 256
            // KiB chunks gives records of 262144, 262144 and 90112 bytes.
            output.write(intLE(readN))
            output.write(nonce)
            output.write(tag)
            output.write(ct)

            idx++
        }

        // EOF chunk: plainLen=0
        output.write(intLE(0))
        output.flush()
    }

    fun decryptStream(
        input: InputStream,
        output: OutputStream,
        key32: ByteArray,
        maxPlainBytes: Long
    ): DecryptResult {
        require(key32.size == 32) { "key32 deve ter 32 bytes" }
        require(maxPlainBytes > 0) { "maxPlainBytes inválido" }

        // header
        val magic = ByteArray(4)
        readExact(input, magic, 0, 4)
        if (!magic.contentEquals(MAGIC)) throw IllegalArgumentException("Formato inválido (magic).")

        val ver = readByte(input)
        if (ver != VERSION) throw IllegalArgumentException("Formato inválido (version).")

        // Range-checked before it sizes the buffers below and bounds every record length.
        val chunkSize = readIntLE(input)
        if (chunkSize !in 1..(4 * 1024 * 1024)) throw IllegalArgumentException("Formato inválido (chunkSize).")

        val aesKey = SecretKeySpec(key32, "AES")
        val md = MessageDigest.getInstance("SHA-256")

        var written = 0L
        val nonce = ByteArray(NONCE_SIZE)
        val tag = ByteArray(TAG_SIZE)
        val ctBuf = ByteArray(chunkSize + TAG_SIZE) // reutiliza buffer
        val plainBuf = ByteArray(chunkSize)

        while (true) {
            val plainLen = readIntLE(input)
            if (plainLen == 0) break // EOF
            if (plainLen < 0 || plainLen > chunkSize) throw IllegalArgumentException("Formato inválido (plainLen).")

            // >>> LIMITE ESTOURA: falha imediata <<<
            written += plainLen
            // The total is checked before the chunk is read or decrypted, so an oversized stream
            // fails at once; earlier chunks are already in output.
            if (written > maxPlainBytes) {
                throw IllegalArgumentException("Arquivo excede o limite permitido.")
            }

            // nonce/tag/ciphertext
            readExact(input, nonce, 0, nonce.size)
            readExact(input, tag, 0, tag.size)
            // ctBuf has TAG_SIZE spare bytes, so the tag can be appended after the ciphertext,
            // where Java's GCM decryption expects it.
            readExact(input, ctBuf, 0, plainLen)

            // Junta a tag logo após o ciphertext no mesmo buffer
            System.arraycopy(tag, 0, ctBuf, plainLen, TAG_SIZE)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, aesKey, GCMParameterSpec(TAG_SIZE * 8, nonce))

            // doFinal throws AEADBadTagException on any key, nonce, tag or ciphertext mismatch, so
            // no unauthenticated chunk reaches output.
            val plainTmp = cipher.doFinal(ctBuf, 0, plainLen + TAG_SIZE)
            // plainTmp deve ter exatamente plainLen
            if (plainTmp.size != plainLen) throw IllegalArgumentException("Decrypt inválido (plainLen mismatch).")

            // escreve e hash
            System.arraycopy(plainTmp, 0, plainBuf, 0, plainLen)
            output.write(plainBuf, 0, plainLen)
            md.update(plainBuf, 0, plainLen)
        }

        output.flush()

        val sha = md.digest().joinToString("") { "%02x".format(it) }
        return DecryptResult(sha256Hex = sha, writtenBytes = written, chunkSize = chunkSize)
    }
}
