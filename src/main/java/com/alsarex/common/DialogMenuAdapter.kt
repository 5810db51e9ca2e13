/*
 * Backs a RecyclerView list inside a platform dialog: each string becomes a row from the
 * platform's one-line list layout, and each row gets its click listener at bind time.
 */
package com.alsarex.common

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * The rows of Dialog.chooser, one text row per item; a tap on row i closes the dialog and reports
 * onSelect(i).
 */
class DialogMenuAdapter(private val context: Context,
                        private val dialog: android.app.Dialog,
                        private val items: List<String>,
                        private val listener: Dialog.ChooserListener) : RecyclerView.Adapter<DialogMenuAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * android.R.id.text1 is the TextView inside simple_list_item_1, which onCreateViewHolder
         * inflates.
         */
        val text: TextView = view.findViewById(android.R.id.text1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = items[position]
        holder.itemView.setOnClickListener {
            dialog.dismiss()
            // adapterPosition is read at click time, not the bound position, so a row that was
            // reused or shifted reports its current index; it is NO_POSITION (-1) if the row has
            // left the adapter.
            listener.onSelect(holder.adapterPosition)
        }
    }
}
