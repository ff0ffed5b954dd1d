/*
 * Shows a titled bottom sheet listing string options, each row labelled "Add <option>", and
 * reports the index of the tapped row to the hosting context. newInstance stores the title and
 * options in the arguments bundle, onCreate reads them back, and onCreateView hands the list to
 * the inner adapter. The host must implement OptionsSelectionBottomSheetInterface, because
 * onAttach casts the context to it and the cast throws otherwise. A row tap goes from the view
 * holder to selectOption, which closes the sheet and then forwards the index.
 */
package prilatia.net.optixapp.payments.ui

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.findTextView

class OptionSelectionBottomSheetFragment : BottomSheetDialogFragment() {

    private var dialogInterface: OptionsSelectionBottomSheetInterface? = null
    private lateinit var title: String
    private lateinit var options: List<String>

    companion object {
        @JvmStatic
        fun newInstance(title: String, options: List<String>): OptionSelectionBottomSheetFragment {
            val optionSelectionFragment = OptionSelectionBottomSheetFragment()
            val args = Bundle()
            args.putString("title", title)
            // putStringArrayList accepts only an ArrayList, so any List is copied into one first.
            args.putStringArrayList("options", ArrayList(options))
            optionSelectionFragment.arguments = args
            return optionSelectionFragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        dialogInterface = context as OptionsSelectionBottomSheetInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle the title falls back to an empty string, so the lateinit field
        // is always set before onCreateView reads it.
        this.title = arguments?.getString("title") ?: ""
        // A missing list becomes empty, giving an adapter with zero rows rather than an
        // uninitialized lateinit.
        this.options = arguments?.getStringArrayList("options") ?: ArrayList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_option_selection_methods, container, false)
        view.findViewById<TextView>(R.id.titleTextView).setText(title)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter gets the same list read in onCreate, so a reported index matches the
        // caller's original options order.
        recyclerView.adapter = OptionSelectionAdapter(view.context, options)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        return view
    }

    /**
     * index is the adapter position, which equals the position in the list passed to newInstance.
     */
    private fun selectOption(index: Int) {
        dialog.dismiss()
        dialogInterface?.onOptionClicked(index)
    }


    interface OptionsSelectionBottomSheetInterface {
        fun onOptionClicked(position: Int)
    }


    /**
     * Declared inner so its view holders can call the fragment's private selectOption.
     */
    inner class OptionSelectionAdapter(private val context: Context, private val options: List<String>) : RecyclerView.Adapter<OptionSelectionAdapter.OptionViewHolder>() {
        private val inflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val view = inflater.inflate(R.layout.list_item_w_title, parent, false)
            return OptionViewHolder(view)
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val option = options[position]
            // For an option "Card" the row reads "Add Card".
            holder.titleTextView.text = String.format("Add %s", option)
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun getItemCount(): Int {
            return options.size
        }

        inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleTextView: TextView = itemView.findTextView(R.id.titleTextView)

            init {
                // adapterPosition can be NO_POSITION (-1) while a row is being removed; such a
                // click is ignored.
                itemView.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) selectOption(adapterPosition) }
            }
        }
    }


}
