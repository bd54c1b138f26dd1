/*
 * Holds the fixed English message templates used for errors raised by the provider, with one enum
 * constant per failure case. The comments inside group them by area: file and native library
 * setup, provider and HSM connection state, operation contexts, login, random generation, Cipher,
 * Signature, buffers and specs, keys, key generation, EC, ECDH, KeyStore and attribute maps. Each
 * constant stores its text once and returns it unchanged from both getMessage and toString, so the
 * two give the same result. Placeholders such as {0} and {1} come back unfilled, and the caller
 * supplies the arguments.
 */
package com.amazonaws.cloudhsm.jce.provider;

import java.lang.invoke.MethodHandles;

/** Enum for error messages thrown by CloudHSM implementation */
enum ErrorMessages {
  /**
   * Takes one argument, the file path, in {0}; the text keeps a trailing space after it.
   */
  FILE_DOES_NOT_EXISTS("File does not exists. Given file path: {0} "),
  /**
   * {0} is the temporary directory whose permissions could not be set.
   */
  UNABLE_TO_SET_PERMISSION("Failed to set permissions to temporary directory {0}."),

  OPERATION_NOT_INITIALIZED("Operation not initialized"),
  /**
   * Two arguments in order: {0} is what was requested and {1} is what does not support it, so
   * filling in "PSS" and "RSA" reads "PSS is not supported by RSA".
   */
  NOT_SUPPORTED("{0} is not supported by {1}"),
  // Provider resource loading strings
  PROVIDER_CONFIG_FILE_PATH_CANNOT_BE_NULL("Config file path cannot be null."),
  /**
   * Carries no placeholder, so the location that was searched is not part of the text.
   */
  PROVIDER_CONFIG_DEFAULT_FILE_NOT_FOUND("Default configuration file not found"),

  /**
   * {0} takes the exception detail raised while fetching device info.
   */
  PROVIDER_DEVICE_INFO_EXCEPTION("Unable to get device Info from core. Exception: {0}"),
  /**
   * {0} takes the underlying error; the next constant uses the same pattern for a failed copy of
   * the library.
   */
  PROVIDER_ERROR_LOADING_NATIVE_FILE("Failed to load cloudhsm_jce native library. Error: {0}"),
  PROVIDER_ERROR_COPYING_NATIVE_FILE("Failed to copy cloudhsm JCE native library. Error: {0}"),
  /**
   * Paired with the next constant: this one reports use of the connection before setup, and the
   * other reports a second setup.
   */
  PROVIDER_HSM_CONNECTION_NOT_INITIALIZED("HSM connection (CloudHSM provider) is not initialized"),
  PROVIDER_HSM_CONNECTION_ALREADY_INITIALIZED(
      "HSM connection (CloudHSM provider) is already initialized"),
  PROVIDER_NOT_INITIALIZED("CloudHSM Provider is not initialized"),
  /**
   * {0} names the resource that was not found, and the sentence ends with a period after it.
   */
  PROVIDER_RESOURCE_NOT_FOUND("Failed to find required resource, {0}."),

  // Operation context related error messages
  OPERATION_CONTEXT_POOL_NOT_INITIALIZED("OperationContext being used before initialization"),
  OPERATION_CONTEXT_UNABLE_TO_OPEN("Unable to open a new OperationContext"),
  OPERATION_CONTEXT_UNABLE_TO_GET("Unable to get a OperationContext from CloudHsmProvider"),
  /**
   * Specific to a null return from the native createOperationContext call, while the constant
   * below covers a null context handed to endOperation.
   */
  OPERATION_CONTEXT_CREATE_RETURNED_NULL("JNI call to createOperationContext returned null"),
  OPERATION_CONTEXT_CALL_NULL_WHEN_RETURNING_TO_POOL(
      "OperationContext provided to endOperation is null"),

  // Login related error messages
  LOGIN_CALLBACKHANDLER_IS_NULL("CallbackHandler is null"),
  /**
   * {0} takes the reason the callback data could not be used.
   */
  LOGIN_CALLBACKHANKDER_DATA_INVALID("The data in the callback handler could not be used. Error: {0}"),
  LOGIN_CALLBACKHANDLER_IO_EXCEPTION("IOException occurred while handling callbacks"),
  LOGIN_CALLBACKHANDLER_UNSUPPORTED_CALLBACK_USED("Unsupported type of Callback used"),
  /**
   * Built from two string literals that are joined at compile time, so the whole text is still one
   * constant expression.
   */
  LOGIN_NO_CALLBACKHANDLER_FOUND("No CallbackHandler found. Either pass a non-null handler to login method"
      + "or set a CallbackHandler using setCallbackHandler method"),
  LOGIN_KNOWN_CALLBACK_NOT_FOUND("No supported Callback found for login."),
  LOGIN_SUBJECT_IS_NOT_SUPPORTED("Providing non-null Subject parameter is not supported."),
  /**
   * This constant and the logout one below apply when system credentials are in use, where
   * explicit login and logout are unavailable.
   */
  LOGIN_EXPLICIT_LOGIN_UNAVAILABLE("Explict login unavailable using system credentials."),
  LOGOUT_EXPLICIT_LOGOUT_UNAVAILABLE("Explicit logout unavailable using system credentials."),
  // Generate random error messages
  GENERATE_RANDOM_RETURNED_NO_OUTPUT("Generate random returned no output"),
  /**
   * {0} is the byte count returned and {1} the count requested, so a 16-byte request that yields 8
   * reads "Generate random returned 8 bytes instead of the requested 16 bytes."
   */
  GENERATE_RANDOM_INCORRECT_LENGTH(
      "Generate random returned {0} bytes instead of the requested {1} bytes."),
  // Error messages for Cipher
  CIPHER_OPERATION_NOT_INITIALIZED("Cipher Operation not initialized"),
  /**
   * {0} takes the rejected operation mode; CIPHER_OPERATION_MODE_NOT_SUPPORTED and
   * CIPHER_OPERATION_UNSUPPORTED below also take the mode in {0}.
   */
  CIPHER_OP_MODE_NOT_SUPPORTED("Given operation mode is not supported. OpMode: {0}"),
  CIPHER_NON_CLOUDHSM_KEY_NOT_SUPPORTED(
      "Non CloudHsm key is not supported for this cipher operation"),
  CIPHER_OPERATION_ALREADY_FINALIZED(
      "The cipher operation is already finalized. Can't call final again"),
  /**
   * The text states the rule that AAD is accepted only before the operation begins.
   */
  UPDATE_OPERATION_ALREADY_CALLED("AAD can be supplied only before beginning an operation"),
  /**
   * GCM-specific counterpart of CIPHER_IMPLEMENTATION_ERROR_INIT_PARAM_SPEC_NOT_CALLED, which
   * names the cipher through {0} instead.
   */
  CIPHER_GCM_IMPLEMENTATION_ERROR_INIT_PARAM_SPEC_NOT_CALLED(
      "initAlgorithmParamSpec should be called before using GCM Cipher"),
  CIPHER_OPERATION_MODE_NOT_SUPPORTED("Given operation mode {0} is not supported by the cipher"),
  CIPHER_OPERATION_UPDATEAAD_WITH_BYTE_BUFFER_NOT_SUPPORTED(
      "For this cipher updateAAD with ByteBuffer is not supported"),
  /**
   * Directs callers to pass an AlgorithmParameterSpec in place of AlgorithmParameters.
   */
  CIPHER_ALGORITHM_PARAMETERS_NOT_SUPPORTED(
      "AlogrithmParameters is not supported. Use AlgorithmParameterSpec instead"),
  CIPHER_GET_KEY_SIZE_NOT_SUPPORTED("getKeySize method is not supported on Cipher instance"),
  CIPHER_NO_SUCH_PADDING_SUPPORTED("Given padding {0} is not supported"),
  /**
   * {0} is the cipher name shown before the word "Cipher".
   */
  CIPHER_UNSUPPORTED_PARAM_SPEC("Unsupported spec passed to {0} Cipher"),
  CIPHER_IMPLEMENTATION_ERROR_INIT_PARAM_SPEC_NOT_CALLED(
      "Cipher.init should be called before using {0} Cipher"),
  CIPHER_OPERATION_UNSUPPORTED("Unsupported operation for Cipher OpMode {0}"),
  CIPHER_UNABLE_TO_GET_JNI_INSTANCE("JNI returned null for CloudHsmCipher"),

  // Error messages for Signature
  SIGNATURE_ALGORITHM_PARAMETERS_NOT_SUPPORTED(
      "AlgorithmParameters is not supported for Signature operations"),
  SIGNATURE_OPERATION_UPDATE_WITH_BYTE_BUFFER_NOT_SUPPORTED(
      "Signature update with ByteBuffer is not supported"),
  SIGNATURE_KEY_REQUIRED_FOR_THIS_OPERATION(
      "Key cannot be null, a valid key is required for this Signature operation."),
  SIGNATURE_NON_CLOUDHSM_KEY_NOT_SUPPORTED(
      "Non CloudHsm key is not supported for this Signature operation"),
  SIGNATURE_OPERATION_ALREADY_FINALIZED(
      "The Signature operation is already finalized. Can't call final again"),
  SIGNATURE_OPERATION_NOT_INITIALIZED("Signature Operation not initialized"),
  SIGNATURE_OPERATION_MODE_NOT_SUPPORTED(
      "Given operation mode {0} is not supported by the signature"),
  /**
   * Starts the RSA-PSS group, whose messages cover: parameters set before use, a PSSParameterSpec
   * class, MGF1 as the only mask function with an MGF1ParameterSpec, matching digests, a valid
   * digest, salt length, trailer field, and no change after update().
   */
  SIGNATURE_RSA_PSS_PARAMETERS_NOT_SET(
      "You must use setParameter to set the RSA PSS paramters before you initiate this operation"),
  SIGNATURE_RSA_PSS_PARAMETER_SPEC_NOT_PSS(
      "The ParameterSpec provided must be an instance of the PSSParameterSpec class"),
  SIGNATURE_RSA_PSS_MGF1_ALGORITHM_ONLY("The MGF algorithm provided must be MGF1"),
  SIGNATURE_RSA_PSS_MGF_SPEC_NOT_MGF1(
      "The MGF spec provided must be an instance of the MGF1ParameterSpec class"),
  /**
   * {0} is the digest from the MGF1 spec and {1} the digest from the PSSParameterSpec, in that
   * order, for example "SHA-1" and "SHA-256".
   */
  SIGNATURE_RSA_PSS_MGF1_DIGEST_DOES_NOT_MATCH_PSS(
      "The digest mechanism provided with the MGF1 spec ({0}) does not match the mechanism provided with the PSSParameterSpec ({1})"),
  SIGNATURE_RSA_PSS_INVALID_DIGEST("The digest algorithm provided was invalid: {0}"),
  /**
   * As worded, a salt length of zero counts as invalid, not only negative lengths.
   */
  SIGNATURE_RSA_PSS_INVALID_SALT_LENGTH("The salt length provided must be greater than zero"),
  /**
   * {0} receives the single trailer field value that is accepted.
   */
  SIGNATURE_RSA_PSS_INVALID_TRAILER_FIELD("The trailer field provided must be set to {0}"),
  SIGNATURE_RSA_PSS_OPERATION_IN_PROGESS(
      "You cannot update the PSSParameterSpec with setParameter once the signature generation has been initiated with update()."),

  // Error messages used both by Cipher and Signature
  BUFFER_INPUT_OFFSET_OR_LENGTH_INVALID("Input offset or input length is invalid"),
  /**
   * {0} is the minimum length the buffer must have.
   */
  BUFFER_TOO_SMALL("Expected buffer of at least length: {0}"),
  /**
   * Names the negative case, while BUFFER_INPUT_OFFSET_OR_LENGTH_INVALID above has no specific
   * cause.
   */
  BUFFER_INPUT_OFFSET_OR_LENGTH_CANT_BE_NEGATIVE(
      "Input offset or input length of buffer can't be negative"),

  INPUT_BUFFER_CANNOT_BE_NULL("Input buffer cannot be null"),
  OUTPUT_BUFFER_CANNOT_BE_NULL("Output buffer cannot be null"),
  ERROR_WRITING_TO_INTERNAL_BUFFER("Error writing to an internal buffer"),
  PARAMETER_SPEC_CANNOT_BE_NULL("The ParameterSpec provided cannot be null"),
  ALGORITHM_PARAMETER_SPEC_CANNOT_BE_NULL("The AlgorithmParameterSpec provided cannot be null"),
  ALGORITHM_PARAMETER_SPEC_CLASS_NOT_SUPPORTED(
      "The provided class for the AlgorithmParameterSpec was invalid."),
  PARAMETER_SPEC_NOT_SUPPORTED("This operation does not support a parameter specification"),

  // Key related error messages
  KEY_REQUIRED_FOR_THIS_OPERATION("Key cannot be null, a valid key is required for this operation."),
  /**
   * {0} is the class of the key received and {1} the class expected.
   */
  KEY_IS_NOT_OF_EXPECTED_TYPE(
      "The provided key is an instance of class {0} when it should be of class {1}"),
  SPEC_VALUE_PROVIDED_IS_NULL(
      "KeySpec cannot be null, a valid KeySpec is required for this operation."),
  /**
   * The second literal starts with a space, so the joined text reads "...or KeyAttributesMap.
   * Please..."; {0} is the expected KeySpec class.
   */
  SPEC_PROVIDED_IS_NOT_AN_INSTANCE_OF_EXPECTED_TYPE(
      "Expected KeySpec to be instance of {0} or KeyAttributesMap."
      + " Please provide a valid KeySpec for this operation."),
  /**
   * {0} is the expected algorithm and {1} the algorithm found in the KeySpec.
   */
  SPEC_ALGORITHM_PROVIDED_DOES_MATCH_EXPECTED(
      "Expected KeySpec algorithm to be {0}, but got {1}."
      + " Please provide a valid KeySpec with correct algorithm."),
  CIPHER_IV_PARAMETER_SPEC_PROVIDED_IS_NULL(
      "IvParameterSpec cannot be null, a valid IvParameterSpec is required for this operation."),
  CIPHER_DUKPT_PARAMETER_SPEC_PROVIDED_IS_NULL(
      "DukptParameterSpec cannot be null, a valid DukptParameterSpec is required for this operation."),
  CIPHER_IV_REQUIRED_FOR_THIS_OPERATION("IV is required for this operation."),
  CIPHER_CBC_IV_SPEC_REQUIRED(
      "Iv is required for this operation. Specify it using IvParameterSpec or IvUnwrapKeySpec"),
  CIPHER_GCM_PARAMETER_SPEC_PROVIDED_IS_NULL(
      "GCMParameterSpec cannot be null, a valid GCMParameterSpec is required for this operation."),
  CIPHER_RSA_OAEP_UNSUPPORTED_MGF_ALGORITHM_PROVIDED(
      "Unsupported mask generation function provided."),
  CIPHER_RSA_OAEP_UNSUPPORTED_PSOURCE_ALGORITHM_PROVIDED("Unsupported PSource algorithm provided."),
  CIPHER_RSA_OAEP_UNSUPPORTED_DIGEST_ALGORITHM_PROVIDED(
      "Unsupported message digest algorithm provided."),
  /**
   * {0} names the key component that was null.
   */
  KEY_COMPONENT_IS_NULL("Key component {0} is null. Please provide a valid value."),
  /**
   * {0} is the expected algorithm and {1} the one found.
   */
  KEY_ALGORITHM_VALUE_INVALID(
      "Key algorithm value is invalid. Expected: {0}, found: {1}"),
  /**
   * {0} is the type of the source key and {1} the HSM key type it was to be imported as.
   */
  UNABLE_TO_IMPORT("Unable to import key of type {0} as {1} key on HSM"),
  KEY_TO_TRANSLATE_IS_NULL("Key object provided to translate cannot be null."),
  KEY_TO_UNWRAP_IS_NULL("Wrapped key data provided to unwrap cannot be null."),
  KEY_GET_SPEC_IS_NOT_SUPPORTED("getKeySpec is not currently supported."),
  KEY_TO_TRANSLATE_IS_NOT_SUPPORTED("translateKey is not currently supported."),

  // KeyGenerator related error messages
  KEY_GENERATOR_UNABLE_TO_GET_BUILDER("Unexpected internal state: Unable to get a SymmetricKeyBuilder"),
  KEY_GENERATOR_NOT_INITIALIZED("This specific instance of key generator is not initialized"),
  KEY_GENERATOR_INVALID_INTERNAL_SPEC("Unexpected internal state: Internal spec not instance of CloudHsmAttributesMap"),
  /**
   * {0} is the rejected EC key size.
   */
  EC_KEYPAIR_GEN_KEY_SIZE_NOT_SUPPORTED("Key size {0} is not supported for EC keypair generation."),
  // EC related error messages
  EC_PARAMETER_SPEC_MISSING_FOR_EC_POINT("EC Parameter is required for processing EC Point."),
  EC_POINT_VALUE_INVALID_TYPE("Type of EC Point value {0} is invalid."),
  EC_PARAMETER_VALUE_INVALID_TYPE("Type of EC Parameter value {0} is invalid."),
  /**
   * Three placeholders: {0} is the field that was given, and {1} and {2} are the two supported
   * field types.
   */
  EC_FIELD_UNSUPPORTED("Provided ECField {0} is unsupported. Supported ECField are {1} and {2}"),

  // EC Key Agreement
  ECDH_LAST_PHASE_INVALID("ECDH is only available between two parties (i.e. last phase only)."),
  ECDH_PUBLIC_KEY_TO_DO_PHASE_IS_NULL("Public key to do phase cannot be null"),

  // KeyStore related error messages
  KEYSTORE_METHOD_IS_NOT_SUPPORTED("This KeyStore method is not currently supported."),
  KEYSTORE_ALIAS_CANNOT_BE_NULL("Alias cannot be null"),
  /**
   * {0} is the alias that is already present.
   */
  KEYSTORE_ALIAS_ALREADY_EXISTS("Alias {0} already exists in the keystore."),
  /**
   * The second literal starts with a space, so the words stay apart when the two parts are joined.
   */
  KEYSTORE_ALIAS_INVALID_FOR_DELETION(
      "Provided alias is invalid for deleteEntry operation, only certificate entries can be"
              + " deleted via deleteEntry."),
  KEYSTORE_NULL_KEY("Key cannot be null"),
  KEYSTORE_NULL_KEY_ALGORITHM("Key algorithm cannot be null"),
  KEYSTORE_NULL_PASSWORD("Password provided to the KeyStore is null."),
  KEYSTORE_INVALID_ENCODED_ALIAS("Encoded alias is invalid"),
  KEY_PASSWORD_SHOULD_BE_NULL("Key password provided to KeyStore should be null."),
  /**
   * {0} is the alias that matched more than one key.
   */
  KEYSTORE_GET_KEY_RETURNED_MORE_THAN_ONE_KEY("KeyStore should return only one key for the provided alias {0}."),
  KEY_TYPE_INVALID("KeyType of the key is invalid"),
  EC_RSA_OBJECT_CLASS_TYPE_INVALID("ObjectClassType of the RSA/EC key is invalid."),
  KEYSTORE_KEY_SPEC_NULL("KeySpec cannot be null."),
  KEYSTORE_KEY_SPEC_WRONG_TYPE("KeySpec must be an instance of KeyAttributesMap."),
  KEYSTORE_KEY_SPEC_NOT_SUPPORTED("KeySpec of type %s is not supported"),
  /**
   * {0} is the alias whose import failed; in KEYSTORE_SET_ENTRY_UNSUPPORTED below, {0} is the key
   * entry kind.
   */
  KEYSTORE_NOT_SUCCESSFULLY_IMPORT_KEY("Failed to import key with alias {0} onto the HSM."),
  KEYSTORE_SET_ENTRY_UNSUPPORTED("Setting {0} key entry is not supported by CloudHsmKeyStore."),
  KEYSTORE_CHAIN_MUST_BE_NULL_FOR_SECRET_KEY("The certificate chain must be null for SecretKey."),
  KEYSTORE_CHAIN_MUST_NOT_BE_NULL_FOR_PRIVATE_KEY("The certificate chain must not be null for PrivateKey."),
  /**
   * {0} is the alias and {1} the key's label; the escaped quotes put double quotes around each
   * value.
   */
  KEYSTORE_ALIAS_NOT_MATCH_KEY_LABEL("The given alias \"{0}\" does not match label \"{1}\" of the given key."),

  // CloudHSM Attributes Map related error messages
  GET_ATTRIBUTES_INCORRECT_LENGTH("Get Attributes was expected to return {0} attribute but returned {1} instead."),
  /**
   * Like GET_ATTRIBUTES_INCORRECT_LENGTH above, this constant and the next take the expected value
   * in {0} and the actual one in {1}.
   */
  GET_ATTRIBUTES_WRONG_ATTRIBUTE_TYPE("Get Attributes unexpectedly returned the wrong attribute type. Expected {0} but got {1}."),
  GET_ATTRIBUTES_WRONG_ATTRIBUTE_VALUE_TYPE("Get Attributes unexpectedly returned the wrong attribute value type. Expected {0} but got {1}."),
  UNABLE_TO_ADD_ATTRIBUTE_TO_MAP("Unable to add attribute to key map."),
  UNEXPECTED_ERROR("Unexpected error."),
  /**
   * The semicolon ends the constant list; {0} takes the unexpected exception.
   */
  UNKNOWN_EXCEPTION("Unknown Exception: {0}");

  private static final CloudHsmLogger logger = new CloudHsmLogger(MethodHandles.lookup().lookupClass());

  /**
   * Template text, set once per constant by the constructor; nothing else in the enum assigns it.
   */
  private String en_description;

  /**
   * Enum constructors are implicitly private, so the constants above are the only instances.
   */
  ErrorMessages(String en_description) {
    this.en_description = en_description;
  }

  /**
   * Returns the raw template with its placeholders unfilled; it is package-private, so only code
   * in this package can call it.
   */
  String getMessage() {
    return en_description;
  }

  /**
   * Returns the same text as getMessage, so string concatenation or printing shows the message
   * rather than the constant name.
   */
  @Override
  public String toString() {
    return en_description;
  }
}
