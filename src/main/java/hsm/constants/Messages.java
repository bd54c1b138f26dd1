/*
 * Message texts, plus one helper that reports a status and a text as a single JSON line on
 * standard output.
 */
package hsm.constants;

import org.json.JSONObject;

public class Messages {

    public static final String ERROR_NOT_ENOUGH_ARGUMENTS = "Not enough arguments";
    public static final String HSM_NAME_NOT_SUPPORTED = "HSM is not supported";
    public static final String METHOD_NOT_FOUND = "Method not found";
    public static final String CREDENTIALS_OK = "Credentials set successfully!";
    public static final String LOGOUT = "Logout successfully!";

    /**
     * For example, printMessage(Constants.OK, LOGOUT) prints {"status":"OK","data":"Logout
     * successfully!"}, though the key order may differ.
     */
    public static void printMessage(String status, String message) {
        JSONObject map = new JSONObject();
        map.put(Constants.STATUS_FIELD, status);
        map.put(Constants.DATA_FIELD, message);
        System.out.println(map);
    }

}
