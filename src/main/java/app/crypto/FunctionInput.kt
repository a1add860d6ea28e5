package app.crypto

/**
 * One call of a remote function: its key, the encrypted parameters, the function's address, and
 * the AES key and IV that encrypt the parameters and decrypt the answer.
 */
data class FunctionInput(
    val funcKey: String,
    val paramData: String,
    val uri: String,
    val key: String,
    val iv: String
)
