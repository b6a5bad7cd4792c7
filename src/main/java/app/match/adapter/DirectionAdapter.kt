/*
 * Each element's isHorizontal flag decides its layout: true gives view type 0, which inflates
 * headerLayoutId, and false gives 1, which inflates itemLayoutId. One bindItem override fills both
 * kinds of row, so it must check isHorizontal itself to tell them apart.
 */
package app.match.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltabex.station01.entity.score.SelectionBase

/** A list of group headers (headerLayoutId) and rows (itemLayoutId), each bound by bindItem. */
abstract class DirectionAdapter<T : SelectionBase>(
    private val context: Context,
    private val headerLayoutId: Int,
    private val itemLayoutId: Int,
    private val list: List<T>
) : RecyclerView.Adapter<CachedViewHolder>() {

    /**
     * base is never null when called from this class, because onBindViewHolder passes
     * list[position] directly and T's bound is non-null.
     */
    abstract fun bindItem(helper: CachedViewHolder, base: T?)

    override fun getItemViewType(position: Int) = if (list[position].isHorizontal) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CachedViewHolder(
        LayoutInflater.from(context).inflate(if (viewType == 0) headerLayoutId else itemLayoutId, parent, false))

    override fun onBindViewHolder(holder: CachedViewHolder, position: Int) = bindItem(holder, list[position])

    override fun getItemCount() = list.size
}
