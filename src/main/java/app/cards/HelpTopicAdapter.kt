/*
 * Lists help topics and then two fixed rows: a "more help" row with HTML text and tappable links,
 * and a subscribe row whose link opens SubscriptionDetailsActivity. getItemViewType gives type 0
 * to topic positions and types 1 and 2 to the two positions after the list. Every row uses one
 * inflated layout, so onBindViewHolder first hides the description and link and then shows only
 * what the row's type needs.
 */
package app.cards

import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutIds
import app.resources.ResourceIds
import app.resources.ViewIds
import com.talmelio.v4.basecal.activity.SubscriptionDetailsActivity
import com.talmelio.v4.basecal.model.HelpTopic
import com.talmelio.v4.basecal.widgets.PageLinkLabel
import com.talmelio.widgets.TalmelioBoldTextView
import com.talmelio.widgets.TalmelioTextView

class HelpTopicAdapter(
    private val topics: List<HelpTopic>,
    private val premium: Boolean,
    private val dark: Boolean
) : RecyclerView.Adapter<HelpTopicAdapter.HelpViewHolder>() {

    class HelpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * viewType is ignored and all three row kinds share the same layout; dark chooses between its
     * dark and light variants.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpViewHolder {
        val layout = if (dark) LayoutIds.help_topic_dark else LayoutIds.help_topic
        val view = LayoutInflater.from(parent.context).inflate(layout, null)
        return HelpViewHolder(view)
    }

    override fun onBindViewHolder(holder: HelpViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val topicTitle = holder.itemView.findViewById<TalmelioBoldTextView>(ViewIds.title)
        val topicDesc = holder.itemView.findViewById<TalmelioTextView>(ViewIds.description)
        val topicGet = holder.itemView.findViewById<PageLinkLabel>(ViewIds.subs_link)

        // Both views start hidden because a holder can be reused across types, such as a former
        // subscribe row rebound as a topic.
        topicDesc.visibility = View.GONE
        topicGet.visibility = View.GONE

        when (viewType) {
            // Topic Card
            0 -> {
                val topic = topics[position]
                topicTitle.text = topic.title
                
                // Each description entry is followed by a newline, so ["a", "b"] gives "a\nb\n".
                // An empty list leaves empty but visible text.
                val sb = StringBuffer()
                for (desc in topic.desc) {
                    sb.append(desc).append("\n")
                }
                topicDesc.text = sb.toString()
                topicDesc.visibility = View.VISIBLE
            }
            
            // More help card (HTML text with links)
            1 -> {
                topicTitle.text = holder.itemView.context.getString(ResourceIds.more_help_title)
                // The mode-taking fromHtml exists from API 24 (N); older devices use the
                // deprecated one-argument form.
                val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(holder.itemView.context.getString(ResourceIds.more_help_text), Html.FROM_HTML_MODE_COMPACT)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(holder.itemView.context.getString(ResourceIds.more_help_text))
                }
                topicDesc.text = info
                // Without LinkMovementMethod the links in the HTML text would be drawn but would
                // not react to taps.
                topicDesc.movementMethod = LinkMovementMethod.getInstance()
                topicDesc.visibility = View.VISIBLE
            }
             
             // Subscribe Card
            2 -> {
                topicTitle.text = holder.itemView.context.getString(ResourceIds.subscription_title)
                val topicText = holder.itemView.context.getString(ResourceIds.subscription_details)
                topicGet.title = topicText
                topicGet.visibility = View.VISIBLE
                
                // The listener is attached on every bind of the subscribe row and starts the
                // activity with the holder's context.
                topicGet.setOnClickListener { v -> onSubscribeClicked(holder, v) }
            }
        }
    }

    private fun onSubscribeClicked(holder: HelpViewHolder, v: View) {
        val intent = Intent(holder.itemView.context, SubscriptionDetailsActivity::class.java)
        holder.itemView.context.startActivity(intent)
    }

    // Total items: topics.size + 2 (more help + Subscribe)
    override fun getItemCount(): Int {
        return topics.size + 2
    }

    /**
     * Example: with 4 topics, positions 0 to 3 are topics, 4 is more help and 5 is subscribe. An
     * empty topic list leaves just the two fixed rows, at positions 0 and 1.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == topics.size) return 1 // More help
        if (position == topics.size + 1) return 2 // Subscribe
        return 0 // Topic
    }
}
