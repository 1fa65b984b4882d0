/*
 * Base RecyclerView holder whose subclasses fill their row from an untyped item.
 */
package com.renretec.textfrompc.helpers

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: Any)
}
