/*
 * Adapter that shows each profile string as a row of avatar, name, last name and age, taken from
 * pipe-separated fields. Each ViewHolder sets up its click handlers once in init. The like icon
 * swaps its own image, and the send-message text forwards to whatever ItemClickListener was given
 * to setClickListener. The callback carries no position or data, so the listener learns only that
 * some row was tapped.
 */
package its.home.onlinedating

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ListForList(
    private val context: Context,
    arrayList: ArrayList<String>
) :
    RecyclerView.Adapter<ListForList.ViewHolder>() {

    private val info: ArrayList<String> = arrayList
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClickOnSendMessage()
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused at the
     * same position, and a liked icon cannot reappear on another row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(info[position])
    }

    override fun getItemCount(): Int {
        return info.size
    }

    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: ImageView = itemView.findViewById(R.id.avatar)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val lastName: TextView = itemView.findViewById(R.id.last_name)
        private val age: TextView = itemView.findViewById(R.id.age)
        val like: ImageView = itemView.findViewById(R.id.like)
        private val sendMessage: TextView = itemView.findViewById(R.id.send_message)

        /**
         * Expects at least four fields: avatar number, first name, last name, age. "3|..." loads
         * the drawable people_3, and getIdentifier returns 0 when no drawable of that name exists.
         */
        fun bind(infoItem: String) {
            val fields = infoItem.split("|")
            avatar.setImageResource(
                context.resources.getIdentifier(
                    "people_" + fields[0],
                    "drawable",
                    context.packageName
                )
            )
            // The label prefixes are fixed Russian text for name, last name and age.
            name.text = "Имя: " + fields[1]
            lastName.text = "Фамилия: " + fields[2]
            age.text = "Возраст: " + fields[3]
        }

        init{
            // Only the image changes; nothing records the like, and bind does not reset it.
            like.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    like.setImageResource(
                        context.resources.getIdentifier(
                            "ke_on",
                            "drawable",
                            context.packageName
                        )
                    )
                }
            })

            sendMessage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Does nothing until setClickListener has been given a listener.
                    if (mClickListener != null) {
                        mClickListener!!.onItemClickOnSendMessage()
                    }
                }

            })
        }
    }
}
