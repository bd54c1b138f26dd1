/*
 * Static validation helpers for hex key strings.
 */
package hsm.cipher;

import org.jetbrains.annotations.NotNull;

public class KeyUtilities {

    public static boolean isHex(@NotNull String key){
        // An empty string fails, since the pattern needs at least one character.
        return key.matches("^[0-9A-Fa-f]+");
    }

    public static boolean lengthIsOk(@NotNull String key){
        int length = key.length();
        return length == 32 || length == 48;
    }

    /**
     * Accepts 32, 48 or 64 characters, which is 16, 24 or 32 bytes once hex-decoded.
     */
    public static boolean isAESKey(@NotNull String key){
        if(key.length() == 32){
            return true;
        }

        if(key.length() == 48){
            return true;
        }

        if(key.length() == 64){
            return true;
        }

        return false;
    }
}
