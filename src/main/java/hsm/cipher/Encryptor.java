/*
 * Runs 3DES encryption and decryption, key unwrapping, AES key import and HMAC over hex-encoded
 * input. It works either through the CloudHSM JCE provider or through the JVM's default providers,
 * as chosen by the instance name given at construction. Each public operation picks its algorithm,
 * fetches a key from the shared KeyManager, runs the JCA call and reports the result through
 * Messages. The result is either "OK" with upper-case hex or "FAILED" with the exception message.
 * The provider is registered in the constructor, so every operation on a "CloudHSM" instance runs
 * after registration.
 */
package hsm.cipher;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderInitializationException;
import com.amazonaws.cloudhsm.jce.provider.CloudHsmProvider;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMapBuilder;

import hsm.constants.Messages;

import java.io.IOException;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.login.LoginException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class Encryptor {
    /**
     * Set only by login, so it stays null unless the instance name was "CloudHSM"; hmac reads it
     * only in that case.
     */
    private AuthProvider provider;
    private String providerName;
    private final KeyManager keyManager;
    /**
     * Replaced by setCipher at the start of each cipher operation, so no cipher state carries over
     * between calls.
     */
    private Cipher cipher;

    public Encryptor(String instance, String keyID) {
        // Runs before the KeyManager is built, so for "CloudHSM" the provider is already
        // registered when KeyManager is constructed.
        this.setProviderName(instance);
        this.keyManager = new KeyManager(instance, keyID);
    }

    public void encrypt(String mode, String padding, String plainText) {
        try {
            // With mode "ECB" and padding "PKCS5Padding" this requests the transformation
            // "DESede/ECB/PKCS5Padding".
            this.setCipher("DESede", mode, padding);
            Key key = keyManager.get3DESKey();
            this.cipher.init(Cipher.ENCRYPT_MODE, key);
            // Input must be an even-length hex string; an odd length or a non-hex character raises
            // DecoderException, which is reported as FAILED rather than thrown.
            byte[] encrypted = this.cipher.doFinal(Hex.decodeHex(plainText.toCharArray()));
            String cipherText = String.valueOf(Hex.encodeHex(encrypted)).toUpperCase();
            Messages.printMessage("OK", cipherText);
        } catch (NoSuchAlgorithmException | InvalidKeyException | DecoderException | IllegalBlockSizeException | BadPaddingException | UnrecoverableKeyException | CertificateException | IOException | InvalidKeySpecException | KeyStoreException | NoSuchPaddingException | NoSuchProviderException e) {
            Messages.printMessage("FAILED", e.getMessage());
        }
    }

    public void decrypt(String mode, String padding, String cipherText) {
        try {
            this.setCipher("DESede", mode, padding);
            Key key = keyManager.get3DESKey();
            this.cipher.init(Cipher.DECRYPT_MODE, key);
            // With a padded transformation, a wrong key or altered ciphertext usually shows up as
            // BadPaddingException, reported as FAILED.
            byte[] decrypted = this.cipher.doFinal(Hex.decodeHex(cipherText.toCharArray()));
            String plainText = String.valueOf(Hex.encodeHex(decrypted)).toUpperCase();
            Messages.printMessage("OK", plainText);
        } catch (NoSuchAlgorithmException | DecoderException | UnrecoverableKeyException | CertificateException | IOException | KeyStoreException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | NoSuchProviderException | InvalidKeySpecException e) {
            Messages.printMessage("FAILED", e.getMessage());
        }
    }

    public void unWrap(String hexWrappedKey, int wrappedKeyType, String wrappedAlgo, String mode, String padding) throws DecoderException, UnrecoverableKeyException, NoSuchPaddingException, CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, NoSuchProviderException, InvalidKeyException {
        // The "LocalHSM" instance ends the whole process with status 1 here, so callers never get
        // an exception back for this case.
        if(Objects.equals(this.providerName, "LocalHSM")){
            Messages.printMessage("FAILED", "Local not support imports");
            System.exit(1);
        }
        try {
            byte[] decodedKey = Hex.decodeHex(hexWrappedKey.toCharArray());
            this.setCipher(wrappedAlgo, mode, padding);
            Key aesKey = this.keyManager.getKeyByLabel();
            this.cipher.init(Cipher.UNWRAP_MODE, aesKey);
            // The result is always requested as an AES key; wrappedKeyType must be one of the
            // Cipher key-type constants such as Cipher.SECRET_KEY.
            Key unwrappedKey = this.cipher.unwrap(decodedKey, "AES", wrappedKeyType);
            Messages.printMessage("OK", unwrappedKey.toString());
        } catch (GeneralSecurityException | DecoderException | RuntimeException | IOException e) {
            Messages.printMessage("FAILED", e.getMessage());
            // Unlike encrypt and decrypt, failures are printed and then rethrown, so the caller
            // also sees the exception.
            throw e;
        }
    }

    public void importAESKey(String keyLabel, int keySize) throws DecoderException, InvalidAlgorithmParameterException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException, AddAttributeException {
        if(Objects.equals(this.providerName, "LocalHSM")){
            Messages.printMessage("FAILED", "Local not support imports");
            System.exit(1);
        }
        try {
            // Loads the CloudHSM key store with no stream or password before the key generator is
            // used; a failure there exits the process.
            this.loginKeyStore();
            byte[] decodedKey = this.keyManager.getDecodedKey();
            // Passes the caller's label, the raw key bytes taken from KeyManager and the size to
            // the CloudHSM AES key generator.
            KeyAttributesMap keySpec = (new KeyAttributesMapBuilder())
                    .put(KeyAttribute.LABEL, keyLabel)
                    .put(KeyAttribute.VALUE, decodedKey)
                    .put(KeyAttribute.SIZE, keySize)
                    .build();
            KeyGenerator keyGen = KeyGenerator.getInstance("AES", "CloudHSM");
            keyGen.init(keySpec);
            SecretKey importedKey = keyGen.generateKey();
            Messages.printMessage("OK", importedKey.getClass() + " " + Arrays.toString(importedKey.getEncoded()) + " algo: " + importedKey.getAlgorithm());
        } catch (NoSuchAlgorithmException | NoSuchProviderException | DecoderException | AddAttributeException e) {
            Messages.printMessage("FAILED", e.getMessage());
            throw e;
        }
    }

    public void hmac(String algorithm, String message) {
        try {
            Mac mac;
            // Only the CloudHSM instance pins the Mac to the registered provider object; any other
            // name lets the JCA pick the first installed provider supporting the algorithm, e.g.
            // "HmacSHA256".
            if (Objects.equals(this.providerName, "CloudHSM")) {
                mac = Mac.getInstance(algorithm, this.provider);
            } else {
                mac = Mac.getInstance(algorithm);
            }
            Key key = keyManager.getSecretKey();
            mac.init(key);
            mac.update(Hex.decodeHex(message.toCharArray()));
            byte[] hmac = mac.doFinal();
            // A 32-byte HmacSHA256 tag becomes 64 upper-case hex characters.
            String hmacText = String.valueOf(Hex.encodeHex(hmac)).toUpperCase();
            Messages.printMessage("OK", hmacText);
        } catch (NoSuchAlgorithmException | RuntimeException | InvalidKeyException | DecoderException | UnrecoverableKeyException | CertificateException | IOException | KeyStoreException e) {
            Messages.printMessage("FAILED", e.getMessage());
        }
    }

    private void setProviderName(String instance){
        // Any name other than "CloudHSM" skips provider registration; the name is stored either
        // way and later compared by setCipher, hmac and the import checks.
        if (Objects.equals(instance, "CloudHSM")) {
            this.login();
        }
        this.providerName = instance;
    }

    private void setCipher(String algo, String mode, String padding) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException {
        if (Objects.equals(this.providerName, "CloudHSM")) {
            // The provider is looked up by its registered name, which resolves because login added
            // it during construction.
            this.cipher = Cipher.getInstance(String.format("%s/%s/%s", algo, mode, padding), "CloudHSM");
        } else {
            this.cipher = Cipher.getInstance(String.format("%s/%s/%s", algo, mode, padding));
        }
    }

    private void login() {
        try {
            this.provider = (AuthProvider) Security.getProvider("CloudHSM");
            // Reuses a provider already registered under "CloudHSM", otherwise constructs one.
            // Security.addProvider returns -1 and changes nothing if it is already installed, so
            // several instances add no duplicates.
            if (this.provider == null) {
                this.provider = new CloudHsmProvider();
            }
            Security.addProvider(this.provider);
        } catch (IOException | ProviderInitializationException | InternalException | LoginException e) {
            Messages.printMessage("FAILED", e.getMessage());
            // Provider errors are fatal: the message is printed and the JVM exits with status 1.
            System.exit(1);
        }
    }

    private void loginKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("CloudHSM");
            keyStore.load(null, null);
        } catch (IOException | InternalException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
            Messages.printMessage("FAILED", e.getMessage());
            System.exit(1);
        }
    }
}
