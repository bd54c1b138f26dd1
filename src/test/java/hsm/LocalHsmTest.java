/*
 * Runs the LocalHSM jobs in this JVM and compares them with published vectors: the Triple-DES
 * example under three-key and two-key forms, and RFC 4231 for HMAC. It also checks round trips
 * with padding. Errors are tested on two paths: ones reported as FAILED JSON while the program
 * carries on, run in-process, and ones that end the program with exit code 1, run in a child JVM.
 * CloudHsmTest reuses these constants and assertFailed.
 */
package hsm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hsm.cipher.KeyManager;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The LocalHSM jobs and the argument checks of Main, KeyManager and KeyUtilities. */
class LocalHsmTest {

    // NIST SP 800-67 Triple-DES example: "The qufck brown fox jump" under three keys
    static final String KEY_48 = "0123456789ABCDEF23456789ABCDEF01456789ABCDEF0123";
    /**
     * 24 bytes, exactly three 8-byte DES blocks, so NoPadding accepts it.
     */
    static final String PLAIN = "54686520717566636B2062726F776E20666F78206A756D70";
    static final String CIPHER_48 = "A826FD8CE53B855FCCE21C8112256FE668D5C05DD9B6B900";
    // the same under the two-key form K1 K2 K1
    static final String KEY_32 = "0123456789ABCDEF23456789ABCDEF01";
    static final String CIPHER_32 = "C44862F70CF2FBDC9077D0909FA91B884CABD61FC58E0CBB";

    /**
     * The whole JSON is used as the failure message, so a FAILED status shows its error text.
     */
    static void assertOk(String expected, JSONObject result) {
        assertEquals("OK", result.getString("status"), result.toString());
        assertEquals(expected, result.getString("data"));
    }

    static void assertFailed(String message, JSONObject result) {
        assertEquals("FAILED", result.getString("status"));
        assertEquals(message, result.getString("data"));
    }

    @Test
    void hmacGivesTheRfc4231Mac() throws Exception {
        // RFC 4231 test case 1
        assertOk("B0344C61D8DB38535CA8AFCEAF0BF12B881DC200C9833DA726E9376C2E32CFF7",
                Cli.run("hmac", "LocalHSM", "0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b", "HmacSHA256", "4869205468657265"));
    }

    @Test
    void encryptGivesTheKnownCiphertextWithThreeAndTwoKeys() throws Exception {
        assertOk(CIPHER_48, Cli.run("encrypt", "LocalHSM", KEY_48, "ECB", "NoPadding", PLAIN));
        assertOk(CIPHER_32, Cli.run("encrypt", "LocalHSM", KEY_32, "ECB", "NoPadding", PLAIN));
    }

    @Test
    void decryptGivesThePlaintextBack() throws Exception {
        assertOk(PLAIN, Cli.run("decrypt", "LocalHSM", KEY_48, "ECB", "NoPadding", CIPHER_48));
        assertOk(PLAIN, Cli.run("decrypt", "LocalHSM", KEY_32, "ECB", "NoPadding", CIPHER_32));
    }

    @Test
    void pkcs5PaddingAddsABlockAndComesBack() throws Exception {
        JSONObject encrypted = Cli.run("encrypt", "LocalHSM", KEY_32, "ECB", "PKCS5Padding", "00112233445566");
        // 00112233445566 is 7 bytes; PKCS#5 adds one byte of 01 to fill the 8-byte block, giving 8
        // bytes, or 16 hex characters.
        assertEquals(16, encrypted.getString("data").length());
        assertOk("00112233445566", Cli.run("decrypt", "LocalHSM", KEY_32, "ECB", "PKCS5Padding",
                encrypted.getString("data")));
    }

    @Test
    void anAesKeyIsTheOneGivenInHex() throws Exception {
        // false asks for uppercase hex, matching how AES_KEY is written; 128 bits is the 16 bytes
        // given.
        assertEquals(CloudHsmTest.AES_KEY, Hex.encodeHexString(
                new KeyManager("LocalHSM", CloudHsmTest.AES_KEY).getAESKeyByHex(128).getEncoded(), false));
    }

    @Test
    void checkedMistakesAreReported() throws Exception {
        // These run in this JVM, so each mistake must be reported without calling System.exit,
        // which would end the test run. The hmac call lacks its message argument, and the encrypt
        // call lacks its data.
        assertFailed("Not enough arguments", Cli.run("hmac", "LocalHSM", "00", "HmacSHA256"));
        assertFailed("Not enough arguments", Cli.run("encrypt", "LocalHSM", KEY_32, "ECB", "NoPadding"));
        assertFailed("HSM is not supported", Cli.run("encrypt", "OtherHSM", KEY_32, "ECB", "NoPadding", PLAIN));
        assertFailed("Method not found", Cli.run("sign", "LocalHSM", KEY_32));
    }

    @Test
    void mistakesThatEndTheProgramExitWithOne() throws Exception {
        // With no arguments at all, the program prints FAILED and ends with exit code 1.
        Cli.Exit noArguments = Cli.runInChild();
        assertEquals(1, noArguments.code);
        assertFailed("Not enough arguments", noArguments.json);

        // KEY_32 holds two A digits; turning them into G leaves 32 characters that are not all
        // hex.
        Cli.Exit notHex = Cli.runInChild("encrypt", "LocalHSM", KEY_32.replace('A', 'G'), "ECB", "NoPadding", PLAIN);
        assertEquals(1, notHex.code);
        assertFailed("Key format must be hexadecimal", notHex.json);

        Cli.Exit hmacKeyNotHex = Cli.runInChild("hmac", "LocalHSM", "key", "HmacSHA256", "00");
        assertEquals(1, hmacKeyNotHex.code);
        assertFailed("Key format must be hexadecimal", hmacKeyNotHex.json);

        // 32 + 2 = 34 hex characters, neither 32 nor 48.
        Cli.Exit wrongLength = Cli.runInChild("encrypt", "LocalHSM", KEY_32 + "00", "ECB", "NoPadding", PLAIN);
        assertEquals(1, wrongLength.code);
        assertFailed("Key length must be 32 hex chars (16 bytes) or 48 hex chars (24 bytes)", wrongLength.json);

        // Import is refused for LocalHSM and ends the program.
        Cli.Exit importOnLocal = Cli.runInChild("import", "LocalHSM", "00", "label", "128");
        assertEquals(1, importOnLocal.code);
        assertFailed("Local not support imports", importOnLocal.json);
    }
}
