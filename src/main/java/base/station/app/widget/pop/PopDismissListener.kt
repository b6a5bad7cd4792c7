package base.station.app.widget.pop

/**
 * Asked to close a pop menu, after a tap on one of its entries.
 */
fun interface PopDismissListener {
    fun onDismiss()
}
