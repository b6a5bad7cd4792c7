package app.chat.core.widget.pop

/**
 * Told which entry of a long-press menu was tapped; the menu closes afterwards.
 */
interface PopActionListener {
    fun onItemSelected(pop: PopItem)
}
