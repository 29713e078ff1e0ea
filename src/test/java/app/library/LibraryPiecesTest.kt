/*
 * Robolectric tests of small library pieces: HTTP/2 settings defaults and merging, the
 * failed-route set, certificate-chain cleaning, per-request upload progress, task executors and
 * stream helpers. Each test builds its own inputs. The private helpers at the end make EC key
 * pairs, certificates signed by a named issuer key, a trust manager that accepts one CA, and an
 * input stream that hands out at most 3 bytes per read.
 */
package app.library

import android.os.Handler
import android.os.Looper
import app.concurrency.DefaultTaskExecutor
import app.logging.ProgressOutputStream
import app.network.route.RouteDatabase
import app.streams.StreamUtils
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import http2.Settings
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FilterInputStream
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.Address
import okhttp3.Authenticator
import okhttp3.ConnectionSpec
import okhttp3.Dns
import okhttp3.Protocol
import okhttp3.Route
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tls.cert.CertChainCleaner

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    @Test
    fun settingsKeepDefaultsUntilSetAndMergeOnlyWhatTheOtherSet() {
        val settings = Settings()
        // Unset, the header table size reads -1, and getMaxFrameSize gives back its argument.
        assertEquals(-1, settings.getHeaderTableSize())
        assertEquals(65535, settings.getInitialWindowSize())
        assertEquals(Int.MAX_VALUE, settings.getMaxConcurrentStreams())
        assertEquals(16384, settings.getMaxFrameSize(16384))

        settings[Settings.HEADER_TABLE_SIZE] = 4096
        settings[Settings.COUNT] = 1 // unknown id: dropped
        val peer = Settings().set(Settings.INITIAL_WINDOW_SIZE, 1000).set(Settings.MAX_FRAME_SIZE, 20000)
        // merge copies only the ids set on peer, so the header table size set locally survives.
        settings.merge(peer)

        assertEquals(4096, settings.getHeaderTableSize())
        assertEquals(1000, settings.getInitialWindowSize())
        assertEquals(20000, settings.getMaxFrameSize(16384))
        assertEquals(Int.MAX_VALUE, settings.getMaxConcurrentStreams())
        // Three ids are set: header table size, initial window size and max frame size; the
        // unknown id was not stored.
        assertEquals(3, settings.size())
    }

    @Test
    fun failedRouteIsPostponedUntilItSucceeds() {
        val address = Address("localhost", 8443, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null,
            Authenticator.NONE, null, listOf(Protocol.HTTP_1_1), listOf(ConnectionSpec.CLEARTEXT),
            ProxySelector.getDefault())
        // The two routes differ only in port, so containsRoute tells them apart by the whole
        // route.
        val failed = Route(address, Proxy.NO_PROXY, InetSocketAddress.createUnresolved("localhost", 8443))
        val other = Route(address, Proxy.NO_PROXY, InetSocketAddress.createUnresolved("localhost", 8444))
        val routes = RouteDatabase()

        routes.addFailedRoute(failed)
        assertTrue(routes.containsRoute(failed))
        assertFalse(routes.containsRoute(other))

        routes.removeFailedRoute(failed)
        assertFalse(routes.containsRoute(failed))
    }

    @Test
    fun chainIsCleanedToItsTrustedRootAndAnUntrustedOneIsRefused() {
        val rootKey = keyPair()
        // root is self-signed; inter is signed with root's key and leaf with inter's key; stray is
        // a self-signed root unrelated to the rest.
        val root = cert("Root", rootKey, "Root", rootKey)
        val interKey = keyPair()
        val inter = cert("Inter", interKey, "Root", rootKey)
        val leaf = cert("Leaf", keyPair(), "Inter", interKey)
        val strayKey = keyPair()
        val stray = cert("Stray", strayKey, "Stray", strayKey)

        val cleaner = CertChainCleaner.newCleaner(trusting(root))
        // Trace: leaf has no trusted signer, so inter is found among the rest; inter's signer is
        // the trusted root, which is appended. stray is never on the path and is dropped.
        assertEquals(listOf(leaf, inter, root), cleaner.clean(listOf(leaf, stray, inter), "localhost"))

        val untrusted = CertChainCleaner.newCleaner(trusting(stray))
        // Trace: leaf, then inter, then root are found among the rest; root's issuer is not the
        // trusted stray and no unused certificate is left, so clean throws.
        assertThrows(SSLPeerUnverifiedException::class.java) {
            untrusted.clean(listOf(leaf, inter, root), "localhost")
        }
    }

    @Test
    fun progressIsCountedPerCurrentRequest() {
        FacebookSdk.setApplicationId("1")
        // The SDK is given an app id and a client token before sdkInitialize.
        FacebookSdk.setClientToken("token")
        // Its start-up requests (app settings) go to this executor, which runs nothing: no network.
        FacebookSdk.setExecutor {}
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        val first = GraphRequest()
        val second = GraphRequest()
        val stream = ProgressOutputStream(Handler(Looper.getMainLooper()))

        stream.write(ByteArray(10)) // no current request: not counted
        stream.onCurrentRequestChanged(first)
        // len counts, not the array size: 4 bytes go to first.
        stream.write(ByteArray(10), 2, 4)
        stream.onCurrentRequestChanged(second)
        stream.write(7)
        stream.onCurrentRequestChanged(first)
        // first now totals 4 + 6 = 10 and second 1; batchProgress sums every counted byte, 10 + 1
        // = 11, while the first 10 bytes with no request count nowhere.
        stream.write(ByteArray(6))

        assertEquals(10L, stream.progressMap[first]!!.maxProgress)
        assertEquals(1L, stream.progressMap[second]!!.maxProgress)
        assertEquals(11, stream.batchProgress)
    }

    @Test
    fun mainWorkRunsOnTheMainLooperAndBackgroundWorkInOrder() {
        val tasks = DefaultTaskExecutor(Executors.newFixedThreadPool(4))
        var ranOn: Looper? = null
        // Posted to the main looper, which Robolectric runs only when idled, so nothing has run
        // yet.
        tasks.mainThreadExecutor.execute { ranOn = Looper.myLooper() }
        assertNull(ranOn)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper(), ranOn)

        val order = Collections.synchronizedList(mutableListOf<Int>())
        val done = CountDownLatch(20)
        for (i in 0 until 20) {
            tasks.executeOnBackgroundThread {
                // Even tasks sleep 3 ms, yet the list comes out 0 to 19, so background tasks run
                // one after another in submission order despite the 4-thread pool.
                if (i % 2 == 0) Thread.sleep(3)
                order.add(i)
                done.countDown()
            }
        }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals((0 until 20).toList(), order)
    }

    @Test
    fun streamsAreCopiedWholeAndReadFullyAcrossShortReads() {
        val data = ByteArray(1300) { it.toByte() }
        val out = ByteArrayOutputStream()
        StreamUtils.copy(ByteArrayInputStream(data), out)
        assertArrayEquals(data, out.toByteArray())

        val filled = ByteArray(10)
        // With at most 3 bytes a read, readFully loops 3 + 3 + 3 + 1 to fill all 10 bytes.
        assertEquals(10, StreamUtils.readFully(trickle(data), filled))
        assertArrayEquals(data.copyOf(10), filled)
        // A 4-byte source ends early: readFully returns the 4 bytes it got instead of throwing.
        assertEquals(4, StreamUtils.readFully(trickle(data.copyOf(4)), ByteArray(10)))
    }

    /** Hands out at most 3 bytes a read. */
    private fun trickle(data: ByteArray) = object : FilterInputStream(ByteArrayInputStream(data)) {
        override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 3))
    }

    private fun trusting(ca: X509Certificate) = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit
        override fun getAcceptedIssuers() = arrayOf(ca)
    }

    /**
     * 256-bit EC keys to match the SHA256withECDSA signer below.
     */
    private fun keyPair(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()

    private var serial = 1L

    private fun cert(name: String, key: KeyPair, issuer: String, issuerKey: KeyPair): X509Certificate {
        val now = System.currentTimeMillis()
        // Subject CN is name and issuer CN is issuer, signed with issuerKey and valid from one
        // minute before now to one hour after, with a new serial for each call.
        val holder = JcaX509v3CertificateBuilder(X500Name("CN=$issuer"), BigInteger.valueOf(serial++),
            Date(now - 60_000), Date(now + 3_600_000), X500Name("CN=$name"), key.public)
            .build(JcaContentSignerBuilder("SHA256withECDSA").build(issuerKey.private))
        return JcaX509CertificateConverter().getCertificate(holder)
    }
}
