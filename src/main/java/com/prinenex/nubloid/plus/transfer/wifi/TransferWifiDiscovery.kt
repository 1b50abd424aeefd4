/*
 * Announces this device on the local network with a JSON offer datagram over UDP, built from the
 * device identity, the advertised LAN port and the current time. The datagram goes either to one
 * address named by a system property, or to the global broadcast address and then to each
 * broadcast address of up, non-loopback interfaces; no error reaches the caller.
 */
package com.prinenex.nubloid.plus.transfer.wifi

import android.content.Context
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.NetworkInterface

object TransferWifiDiscovery {
    @Serializable
    private data class UdpOffer(
        val t: String = "offer",
        val offerId: String,
        val deviceId: String,
        val deviceName: String,
        val port: Int,
        val tsUtcMs: Long
    )

    /**
     * encodeDefaults makes t, which has a default, appear in the JSON; without it
     * kotlinx.serialization omits default values.
     */
    private val json = Json { encodeDefaults = true }

    /** JVM system property naming the address that replaces the broadcast targets. */
    private const val TARGET_ADDRESS_PROPERTY = "nubloid.discovery.address"

    fun broadcastOfferBestEffort(ctx: Context, offerId: String) {
        // Every failure is swallowed; a failing send does not skip the remaining addresses.
        runCatching {
            DatagramSocket().use { sock ->
                sock.broadcast = true
                val msg = UdpOffer(
                    offerId = offerId,
                    deviceId = TransferDeviceIdentity.getOrCreateDeviceId(ctx),
                    deviceName = TransferDeviceIdentity.deviceName(),
                    port = TransferWifiConstants.LanPort,
                    tsUtcMs = System.currentTimeMillis()
                )
                val bytes = json.encodeToString(UdpOffer.serializer(), msg).toByteArray(Charsets.UTF_8)

                // When set, this address replaces every broadcast target below (tests and local runs
                // use 127.0.0.1, so nothing leaves the machine).
                val target = System.getProperty(TARGET_ADDRESS_PROPERTY)?.trim()
                if (!target.isNullOrEmpty()) {
                    send(sock, bytes, InetAddress.getByName(target))
                    // Returning from use closes the socket and skips the broadcast sends.
                    return@use
                }
                // fallback global
                runCatching { send(sock, bytes, InetAddress.getByName("255.255.255.255")) }
                // broadcasts de cada rede local ativa
                for (addr in listInterfaceBroadcasts()) {
                    runCatching { send(sock, bytes, addr) }
                }
            }
        }
    }

    private fun listInterfaceBroadcasts(): Set<InetAddress> {
        // A linked set drops addresses shared by several interfaces and keeps enumeration order.
        val out = linkedSetOf<InetAddress>()
        runCatching {
            val nifs = NetworkInterface.getNetworkInterfaces() ?: return out
            while (nifs.hasMoreElements()) {
                val nif = nifs.nextElement()
                if (!nif.isUp || nif.isLoopback) continue
                val ifaceAddrs = nif.interfaceAddresses ?: continue
                for (ia in ifaceAddrs) {
                    // IPv6 addresses have no broadcast and report null, so only IPv4 subnets
                    // contribute.
                    val bcast = ia.broadcast ?: continue
                    out.add(bcast)
                }
            }
        }
        // If enumeration throws midway, the addresses collected so far are still returned.
        return out
    }

    private fun send(sock: DatagramSocket, bytes: ByteArray, addr: InetAddress) {
        // Every datagram goes to the UDP port, while the offer body advertises the separate LAN
        // port.
        val pkt = DatagramPacket(bytes, bytes.size, addr, TransferWifiConstants.UdpPort)
        sock.send(pkt)
    }
}
