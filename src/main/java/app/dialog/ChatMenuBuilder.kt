package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.init.BaseDialog
import com.meltabex.station01.R

/**
 * The menu a group chat opens on a member's avatar: mention (@), and for whom this user may
 * manage, kick, mute or unmute, and (for the owner) make or unmake admin. Roles are 0 member,
 * 1 owner, 2 admin; the owner manages everyone else, an admin manages members only.
 */
class ChatMenuBuilder(context: Context) : BaseDialog(context, app.StyleRes.BottomDialogStyle) {

    private var isManager = false
    private var role = 0
    private var position = 0
    private var type = 0
    private var itemClick: ((View) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_chat_menu

    /** kind 0, the only one, is the member menu. */
    fun setup(kind: Int): ChatMenuBuilder = this

    /**
     * isManager: this user manages the group; role: this user's role; position: the member's
     * role; type: 1 when the member is muted.
     */
    fun buildMenu(isManager: Boolean, role: Int, position: Int, type: Int): ChatMenuBuilder {
        this.isManager = isManager
        this.role = role
        this.position = position
        this.type = type
        return this
    }

    /** Receives the tapped item (its id says which); the menu then closes. */
    fun setOnItemClick(listener: (View) -> Unit): ChatMenuBuilder {
        itemClick = listener
        return this
    }

    override fun initViews() {
        val canManage = isManager && ((role == 1 && position != 1) || (role == 2 && position == 0))
        show(R.id.tvAt, true)
        show(R.id.tvKick, canManage)
        show(R.id.tvMute, canManage && type != 1)
        show(R.id.tvUnmute, canManage && type == 1)
        show(R.id.tvSetAdmin, role == 1 && position == 0)
        show(R.id.tvCancelAdmin, role == 1 && position == 2)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        setupBottomWindow()
    }

    private fun show(id: Int, visible: Boolean) {
        val item = findViewById<TextView>(id)
        item.visibility = if (visible) View.VISIBLE else View.GONE
        item.setOnClickListener {
            itemClick?.invoke(it)
            dismiss()
        }
    }
}
