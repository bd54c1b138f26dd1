/*
 * Shared string constants: Java cryptography algorithm names, operation names, the keys and values
 * of a status/data JSON reply, and the HSM names that count as supported.
 */
package hsm.constants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Constants {

    public static final String ENC_3DES_ALGO = "DESede";
    public static final String ENC_WRAP_AES_ALGO = "AESWrap";
    public static final String UNWRAP = "unwrap";
    public static final String AES_ALGO = "AES";
    public static final String ENCRYPT = "encrypt";
    public static final String DECRYPT = "decrypt";
    public static final String HMAC = "hmac";
    public static final String STATUS_FIELD = "status";
    public static final String DATA_FIELD = "data";

    public static final String OK = "OK";
    public static final String FAILED = "FAILED";
    public static final String HSM_LOCAL = "LocalHSM";

    /**
     * Lookups are exact and case-sensitive, so only these two spellings match.
     */
    public static final Set<String> HSMSupported = new HashSet<String>(Arrays.asList(HSM_LOCAL, "CloudHSM"));
    public static final String IMPORT = "import";

}
