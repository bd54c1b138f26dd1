/*
 * Runs the program's CloudHSM jobs in this JVM through Cli and checks each result against the
 * LocalHSM job on the same key bytes or against SunJCE. The jobs cover HMAC, Triple-DES ECB
 * encrypt and decrypt, AES unwrap in three paddings, import followed by unwrap under the new
 * label, a certificate lookup in the CloudHSM key store, and error reports. Jobs that end the
 * process run in a child JVM, so the exit code can be checked. Keys are named by label, and each
 * label must hold the bytes of the matching hex constant here for the comparisons to agree.
 */
package hsm;

import static hsm.LocalHsmTest.assertFailed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import hsm.cipher.Encryptor;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The CloudHSM jobs against the stand-in HSM (stubs/), whose store is src/test/resources/cloudhsm-standin-test.properties
 * (the pom points CLOUDHSM_STANDIN_FILE at it and logs in with CLOUDHSM_PIN). Each result is checked against
 * the JDK's own computation with the same key bytes.
 */
class CloudHsmTest {

    /**
     * The hex values of the keys under the labels test-aes, test-des3 and test-hmac in the store.
     * The LocalHSM results and the SunJCE wraps match only if the store holds these exact bytes.
     */
    static final String AES_KEY = "00CF3BA3E3CC6CC2887CA4115725F521";
    static final String DES3_KEY = LocalHsmTest.KEY_48;
    static final String HMAC_KEY = "0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b";

    /**
     * Asserts OK with the whole JSON as the failure message, so a failed job shows its error text,
     * and then returns the hex data.
     */
    static String expected(JSONObject local) {
        assertEquals("OK", local.getString("status"), local.toString());
        return local.getString("data");
    }

    static void assertOk(JSONObject result) {
        assertEquals("OK", result.getString("status"), result.toString());
    }

    /** Wraps {@code keyHex} under {@code kekHex} with SunJCE's AES key wrap. */
    static String wrap(String transformation, String kekHex, String keyHex) throws Exception {
        // The transformation picks AES/KW (RFC 3394) or AES/KWP (RFC 5649). The KEK hex is decoded
        // straight into the AES key, with no provider in between.
        Cipher cipher = Cipher.getInstance(transformation, "SunJCE");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Hex.decodeHex(kekHex), "AES"));
        return Hex.encodeHexString(cipher.doFinal(Hex.decodeHex(keyHex)));
    }

    @Test
    void hmacEqualsTheLocalMac() throws Exception {
        String message = "4869205468657265";
        assertEquals(expected(Cli.run("hmac", "LocalHSM", HMAC_KEY, "HmacSHA384", message)),
                expected(Cli.run("hmac", "CloudHSM", "test-hmac", "HmacSHA384", message)));
    }

    @Test
    void encryptEqualsTheLocalCiphertext() throws Exception {
        // PLAIN is 24 bytes, three 8-byte DES blocks, so NoPadding accepts it; PKCS5Padding adds a
        // fourth block of padding.
        for (String padding : new String[] {"NoPadding", "PKCS5Padding"}) {
            assertEquals(expected(Cli.run("encrypt", "LocalHSM", DES3_KEY, "ECB", padding, LocalHsmTest.PLAIN)),
                    expected(Cli.run("encrypt", "CloudHSM", "test-des3", "ECB", padding, LocalHsmTest.PLAIN)));
        }
    }

    @Test
    void decryptGivesThePlaintextBack() throws Exception {
        assertEquals(LocalHsmTest.PLAIN,
                expected(Cli.run("decrypt", "CloudHSM", "test-des3", "ECB", "NoPadding", LocalHsmTest.CIPHER_48)));
        // 00112233 is 4 bytes, so PKCS5Padding fills the 8-byte block with four bytes of 04; the
        // CloudHSM decrypt must strip them.
        String padded = expected(Cli.run("encrypt", "LocalHSM", DES3_KEY, "ECB", "PKCS5Padding", "00112233"));
        assertEquals("00112233", expected(Cli.run("decrypt", "CloudHSM", "test-des3", "ECB", "PKCS5Padding", padded)));
    }

    @Test
    void unwrapTakesTheThreePaddings() throws Exception {
        String key = "00112233445566778899AABBCCDDEEFF";
        // A 16-byte key wrapped with plain KW gives 24 bytes, the smallest wrapped size the
        // NoPadding unwrap accepts.
        assertOk(Cli.run("unwrap", "CloudHSM", "test-aes", wrap("AES/KW/NoPadding", AES_KEY, key),
                "3", "AESWrap", "ECB", "NoPadding"));
        // A 16-byte key is already a multiple of 8, so PKCS#5 padding adds a whole block of eight
        // 08 bytes. The test pads by hand and wraps with plain KW, and the PKCS5Padding unwrap
        // must strip the padding again.
        assertOk(Cli.run("unwrap", "CloudHSM", "test-aes", wrap("AES/KW/NoPadding", AES_KEY, key + "0808080808080808"),
                "3", "AESWrap", "ECB", "PKCS5Padding"));
        // ZeroPadding goes with KWP, which carries its own length, so the key is wrapped unpadded.
        assertOk(Cli.run("unwrap", "CloudHSM", "test-aes", wrap("AES/KWP/NoPadding", AES_KEY, key),
                "3", "AESWrap", "ECB", "ZeroPadding"));
    }

    @Test
    void anImportedKeyUnwrapsUnderItsLabel() throws Exception {
        String kek = "101112131415161718191A1B1C1D1E1F";
        // The size argument of 128 bits matches the 16-byte KEK.
        assertOk(Cli.run("import", "CloudHSM", kek, "imported-kek", "128"));
        // The unwrap passes its integrity check only if the import stored exactly the KEK bytes
        // under the label imported-kek.
        assertOk(Cli.run("unwrap", "CloudHSM", "imported-kek", wrap("AES/KW/NoPadding", kek, AES_KEY),
                "3", "AESWrap", "ECB", "NoPadding"));
    }

    @Test
    void aStoredCertificateIsFoundUnderItsAlias() throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
                Base64.getDecoder().decode("MIIBNDCB56ADAgECAhQ88yjy2gmDiIAxdE7ZBsH/7G00TzAFBgMrZXAwDzENMAsGA1UEAwwEdGVzdDAgFw0y"
                        + "NjEyMTEyMzQ0NTZaGA8yMTI2MTExNzIzNDQ1NlowDzENMAsGA1UEAwwEdGVzdDAqMAUGAytlcAMhAO7Yolt6XsPMAAIl70w7jBTL"
                        + "F0l8UVqRibO7hakQyDxXo1MwUTAdBgNVHQ4EFgQU+TctBuIvTXyM6iDD82Xu0RMQ7ZowHwYDVR0jBBgwFoAU+TctBuIvTXyM6iDD"
                        + "82Xu0RMQ7ZowDwYDVR0TAQH/BAUwAwEB/zAFBgMrZXADQQDyYIJrVPQSNQ3EGgNpbODUEZ/vsPLljNdtUdTlTINhP8BtlDiWD+Aw"
                        + "Nm399mss4/oF+UvRLwq5W8RJpTOxTYYC")));
        // a CloudHSM key store file: a PKCS#12 file that keeps each alias hex-encoded
        KeyStore file = KeyStore.getInstance("PKCS12");
        // Loading from null creates an empty store in memory.
        file.load(null, null);
        file.setCertificateEntry(Hex.encodeHexString("test-cert".getBytes(StandardCharsets.UTF_8)), cert);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        file.store(stored, "store-password".toCharArray());

        new Encryptor("CloudHSM", "test-cert"); // starts the provider, as each CloudHSM job does
        KeyStore keyStore = KeyStore.getInstance("CloudHSM");
        keyStore.load(new ByteArrayInputStream(stored.toByteArray()), "store-password".toCharArray());
        // A lookup by the plain alias must succeed, so the CloudHSM store has to turn the
        // hex-encoded alias back into text when it loads the file; getCertificateAlias maps the
        // certificate back the same way.
        assertEquals(cert, keyStore.getCertificate("test-cert"));
        assertEquals("test-cert", keyStore.getCertificateAlias(cert));
    }

    @Test
    void mistakesAreReported() throws Exception {
        // An unknown label finds no key, and the job reports the provider's null-key message.
        assertFailed("Key cannot be null, a valid key is required for this operation.",
                Cli.run("encrypt", "CloudHSM", "no-such-label", "ECB", "NoPadding", LocalHsmTest.PLAIN));

        JSONObject aesForHmac = Cli.run("hmac", "CloudHSM", "test-aes", "HmacSHA256", "00");
        assertEquals("FAILED", aesForHmac.getString("status"));
        // Only a substring is checked, because the rest of the provider's message is not fixed
        // here.
        assertTrue(aesForHmac.getString("data").contains("AesKey"), aesForHmac.toString());

        // the unwrap job rethrows what it reports, so the program ends with 1
        String underAnotherKey = wrap("AES/KW/NoPadding", HMAC_KEY.substring(8), AES_KEY);
        // HMAC_KEY.substring(8) leaves 32 hex digits, a 16-byte AES key that differs from
        // test-aes, so the unwrap fails its integrity check.
        Cli.Exit unwrap = Cli.runInChild("unwrap", "CloudHSM", "test-aes", underAnotherKey, "3", "AESWrap", "ECB", "NoPadding");
        assertEquals(1, unwrap.code);
        assertFailed("The wrapped key failed its integrity check", unwrap.json);
    }

    @Test
    void aWrongPasswordEndsTheProgram() throws Exception {
        // The child inherits CLOUDHSM_PIN from the build. The expected failure requires HSM_USER
        // and HSM_PASSWORD to be chosen over the PIN, so that the wrong password is the one tried.
        Cli.Exit login = Cli.runInChild(Map.of("HSM_USER", "test_user", "HSM_PASSWORD", "wrong"),
                "encrypt", "CloudHSM", "test-des3", "ECB", "NoPadding", LocalHsmTest.PLAIN);
        assertEquals(1, login.code);
        assertFailed("Login failed: wrong crypto user or password", login.json);
    }
}
