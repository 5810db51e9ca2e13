/*
 * Shows a chooser dialog with no title bar and a transparent window background. Its rows come from
 * DialogMenuAdapter, which is given the dialog, the item strings and the listener. The cancel
 * button does not close the dialog itself: it passes the dialog to onCancel, so the listener
 * decides whether to dismiss it.
 */
package com.alsarex.common

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Window
import android.widget.Button

class Dialog {

    companion object {

        fun chooser(context: Context, items: List<String>, listener: ChooserListener) {
            val dialog = android.app.Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setContentView(R.layout.dialog_chooser)
            // The dialog_chooser layout must contain recyclerList and btnCancel, or these casts
            // throw.
            val recyclerList = dialog.findViewById(R.id.recyclerList) as RecyclerView
            recyclerList.setLayoutManager(LinearLayoutManager(context))
            recyclerList.setAdapter(DialogMenuAdapter(context, dialog, items, listener))
            val btnCancel = dialog.findViewById(R.id.btnCancel) as Button
            btnCancel.setOnClickListener {
                listener.onCancel(dialog)
            }
            dialog.show()
        }
    }

    interface ChooserListener {
        fun onSelect(index: Int)
        fun onCancel(dialog: android.app.Dialog)
    }
}
