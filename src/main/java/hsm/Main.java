/*
 * Command-line entry point that picks an operation from args[0] (hmac, encrypt, decrypt, unwrap or
 * import) and checks that enough arguments follow for it. It then builds an Encryptor from args[1]
 * and args[2] and passes the remaining arguments to the matching Encryptor method. Problems are
 * reported through Messages.printMessage with a "FAILED" status. Only an empty argument list ends
 * the process with System.exit(1); every other failure falls through the switch and main returns
 * normally.
 */
package hsm;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;

import hsm.cipher.Encryptor;
import hsm.constants.Constants;
import hsm.constants.Messages;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Objects;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.DecoderException;
import org.jetbrains.annotations.NotNull;

public class Main {

    public static void main(@NotNull String[] args) throws DecoderException, UnrecoverableKeyException,
            NoSuchPaddingException, CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException, InvalidKeySpecException, AddAttributeException {
        // The switch reads args[0], so an empty array would otherwise throw
        // ArrayIndexOutOfBoundsException.
        if (args.length < 1){
            Messages.printMessage("FAILED", "Not enough arguments");
            System.exit(1);
        }
        switch (args[0]) {
            case "hmac": {
                // hmac takes five arguments: the operation name, the two Encryptor constructor
                // values and two operands, so "hmac A B c d" calls hmac("c", "d").
                if ((args.length < 5)) {
                    Messages.printMessage("FAILED", "Not enough arguments");
                } else if(!Constants.HSMSupported.contains(args[1])){
                    Messages.printMessage("FAILED", "HSM is not supported");
                } else {
                    Encryptor encryptor = new Encryptor(args[1], args[2]);
                    encryptor.hmac(args[3], args[4]);
                }
                break;
            }
            // Both operations share one six-argument layout and one set of checks, then branch on
            // args[0] to choose the method.
            case "encrypt": case "decrypt": {
                if ((args.length < 6)) {
                    Messages.printMessage("FAILED", "Not enough arguments");
                }else if(!Constants.HSMSupported.contains(args[1])){
                    Messages.printMessage("FAILED", "HSM is not supported");
                } else {
                    Encryptor encryptor = new Encryptor(args[1], args[2]);
                    if (Objects.equals(args[0], "encrypt")) {
                        encryptor.encrypt(args[3], args[4], args[5]);
                    } else {
                        encryptor.decrypt(args[3], args[4], args[5]);
                    }
                }

                break;
            }
            case "unwrap": {
                if ((args.length < 8)) {
                    Messages.printMessage("FAILED", "Not enough arguments");
                } else {
                    Encryptor encryptor = new Encryptor(args[1], args[2]);
                    // args[4] must be a decimal integer; otherwise Integer.parseInt throws
                    // NumberFormatException, which propagates out of main.
                    encryptor.unWrap(args[3], Integer.parseInt(args[4]), args[5], args[6], args[7]);
                }
                break;
            }
            case "import": {
                if (args.length < 5) {
                    Messages.printMessage("FAILED", "Not enough arguments");
                } else {
                    Encryptor encryptor = new Encryptor(args[1], args[2]);
                    // args[4] is parsed as an int and passed on as the key size; non-numeric text
                    // throws NumberFormatException out of main.
                    encryptor.importAESKey(args[3], Integer.parseInt(args[4]));
                }
                break;
            }
            // An unknown operation is reported, but main still returns normally, so the process
            // exits with status 0.
            default:
                Messages.printMessage("FAILED", "Method not found");
                break;
        }
        }

    }
