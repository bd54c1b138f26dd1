/*
 * Turns the key string into a java.security.Key, choosing how by the instance name. For "LocalHSM"
 * the string is hex-encoded key material and the key is built in software. For any other instance
 * the string is used as an alias in a CloudHSM KeyStore. A hex format or length error prints a
 * FAILED message and calls System.exit(1) instead of throwing. get3DesKeyByHex can rewrite the
 * stored string, so later calls on the same object see the expanded value.
 */
package hsm.cipher;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;

import hsm.constants.Messages;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Objects;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.jetbrains.annotations.NotNull;

public class KeyManager {

    /**
     * This field is not final because get3DesKeyByHex lengthens a 32-char hex key in place.
     */
    private String  key;
    private final String instance;
    private static final  String DESede = "DESede";
    private static final  String HMAC_SHA256 = "HmacSHA256";

    public KeyManager(@NotNull String instance, @NotNull String key) {
        this.instance = instance;
        this.key = key;
    }

    public Key get3DESKey() throws InvalidKeyException, UnrecoverableKeyException, CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException, DecoderException, InvalidKeySpecException {
        // For LocalHSM the string is hex material for a DESede key; for any other instance it is a
        // keystore alias.
        if(Objects.equals(this.instance, "LocalHSM")){
            return this.get3DesKeyByHex();
        }
        return this.getKeyByLabel();
    }

    public Key getSecretKey() throws DecoderException, UnrecoverableKeyException, CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        // For LocalHSM the hex string is decoded into an HmacSHA256 key; otherwise the key is
        // looked up by alias.
        if(Objects.equals(this.instance, "LocalHSM")){
            return this.getSecretByHex();
        }
        return this.getKeyByLabel();
    }

    public Key getKeyByLabel() throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
            KeyStore keystore = KeyStore.getInstance("CloudHSM");
            // The keystore is loaded with a null stream and password, and getKey is then called
            // with the alias and no password. KeyStore.getKey returns null when no entry has that
            // alias.
            keystore.load(null, null);
            return keystore.getKey(this.key, null);
    }

    public Key get3DesKeyByHex() throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, DecoderException {
        if(!KeyUtilities.isHex(this.key)){
            Messages.printMessage("FAILED", "Key format must be hexadecimal");
            System.exit(1);
        }
       if(!KeyUtilities.lengthIsOk(this.key)){
           Messages.printMessage("FAILED", "Key length must be 32 hex chars (16 bytes) or 48 hex chars (24 bytes)");
           System.exit(1);
       }

        // A 32-hex-char key K1K2 (16 bytes) becomes K1K2K1 (48 chars, 24 bytes) by appending its
        // first 16 hex chars, because DESedeKeySpec needs at least 24 bytes. The longer string is
        // stored back, so a second call sees 48 chars and skips this step.
        if(this.key.length() == 32){
            this.key = this.key.concat(this.key.substring(0 , 16));
        }

       byte[] decodedKey = getDecodedKey();

       // DESedeKeySpec takes the first 24 bytes of the decoded array as the three DES keys.
       DESedeKeySpec desedeKeySpec = new DESedeKeySpec(decodedKey);
       SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DESede);
       return keyFactory.generateSecret(desedeKeySpec);
    }

    public Key getAESKeyByHex(int keySize) throws NoSuchAlgorithmException, DecoderException, InvalidAlgorithmParameterException, AddAttributeException {
        if(!KeyUtilities.isHex(this.key)){
            Messages.printMessage("FAILED", "Key format must be hexadecimal");
            System.exit(1);
        }
        if(!KeyUtilities.isAESKey(this.key)){
            Messages.printMessage("FAILED", "Key length must be 16, 24 0 32 bytes");
            System.exit(1);
        }

        // The AES key is wrapped directly in a SecretKeySpec from the decoded bytes, with no
        // SecretKeyFactory involved.
        return new SecretKeySpec(getDecodedKey(), "AES");
    }

    public SecretKeySpec getSecretByHex() throws DecoderException {
        // Only the hex format is checked here, so the decoded bytes become an HMAC key whatever
        // their length.
        if(!KeyUtilities.isHex(this.key)){
            Messages.printMessage("FAILED", "Key format must be hexadecimal");
            System.exit(1);
        }

        byte[] decodedKey = getDecodedKey();
        return new SecretKeySpec(decodedKey, HMAC_SHA256);
    }

    public byte[] getDecodedKey() throws DecoderException {
        // Two hex chars decode to one byte, so 48 chars give 24 bytes; odd-length input or non-hex
        // characters make Hex.decodeHex throw DecoderException.
        return Hex.decodeHex(this.key.toCharArray());
    }
}
