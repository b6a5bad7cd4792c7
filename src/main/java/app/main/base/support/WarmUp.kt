package app.main.base.support

/**
 * Called right after a new account is registered, before the analytics event. Analytics is a
 * stand-in here, so there is nothing to prepare.
 */
fun warmUp() {
}
