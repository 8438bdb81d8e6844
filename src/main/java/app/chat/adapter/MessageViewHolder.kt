package app.chat.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A chat row of the movie room; the delegates find its views by id. */
class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
