package app.event

/**
 * Asks the chat socket to send a receipt; json is the receipt list as JSON.
 */
class ReceiptSendEvent(val json: String)
