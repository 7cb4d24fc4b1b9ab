/*
 * Checks SignedDoors. verify takes a payload and its ECDSA P-256 signature, each base64url-encoded
 * and joined by a dot. It checks the signature against a public key, the v1 tag and the age of the
 * stamp, and returns the usable https origins. joined pulls such a blob out of a DNS-over-HTTPS
 * JSON answer. The tests sign payloads of the form v1|origins|seconds with a key pair made per
 * test instance.
 */
package app.obbebex

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class SignedDoorsTest {
    /**
     * A fixed clock in seconds, passed to verify so that stamp ages do not depend on the real
     * time.
     */
    private val now = 1_700_000_000L
    private val day = 24L * 3600
    private val keys = pair()
    private val origins = "https://a.example,https://b.example:8443"

    private fun pair(): KeyPair =
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    private fun blob(payload: String, by: KeyPair = keys): String {
        val sig = Signature.getInstance("SHA256withECDSA").run {
            initSign(by.private); update(payload.toByteArray()); sign()
        }
        val b64 = Base64.getUrlEncoder()
        return b64.encodeToString(payload.toByteArray()) + "." + b64.encodeToString(sig)
    }

    private fun verify(blob: String) = SignedDoors.verify(blob, keys.public, now)

    @Test
    fun `verify accepts a fresh signed blob and rejects stale, future and foreign ones`() {
        val both = listOf("https://a.example", "https://b.example:8443")
        assertEquals(both, verify(blob("v1|$origins|${now - 60}")))
        // A stamp exactly 90 days old still passes, and one second older fails.
        assertEquals(both, verify(blob("v1|$origins|${now - 90 * day}")))
        assertEquals(emptyList(), verify(blob("v1|$origins|${now - 90 * day - 1}")))
        // A stamp a day and a second ahead is refused. A blob signed by another key, or one tagged
        // v2, gives no origins either.
        assertEquals(emptyList(), verify(blob("v1|$origins|${now + day + 1}")))
        assertEquals(emptyList(), verify(blob("v1|$origins|$now", by = pair())))
        assertEquals(emptyList(), verify(blob("v2|$origins|$now")))
    }

    @Test
    fun `verify keeps only plain https origins, once each`() {
        val mixed = "http://h.example,https://p.example/path,https://u@i.example,https://ok.example/," +
            "https://OK.example,https://q.example?x=1,https://b.example:8443"
        // Plain http, a path, user info and a query are all dropped. The trailing slash is
        // stripped, and OK.example is dropped as a repeat of ok.example that differs only in case.
        assertEquals(listOf("https://ok.example", "https://b.example:8443"), verify(blob("v1|$mixed|$now")))
    }

    @Test
    fun `joined rejoins split TXT strings and ignores other answers`() {
        val b = blob("v1|$origins|$now")
        val doh = """{"Status":0,"Answer":[{"type":5,"data":"doors.example."},
            {"type":16,"data":"\"${b.take(40)}\" \"${b.drop(40)}\""}]}"""
        assertEquals(b, SignedDoors.joined(doh))
        assertEquals(2, verify(SignedDoors.joined(doh)).size)
        assertTrue(SignedDoors.joined("<html>").isEmpty())
    }
}
