/*
 * Collects a name and an age on a registration screen and controls a next button from them. Both
 * text fields run one shared rule after every edit: the button is enabled only when the name is
 * non-empty and the age is exactly two characters and at least 18. A two-character age under 18
 * replaces the form with the exit layout. A button click goes to the host activity through the
 * Next callback, which is captured in onAttach, so the host must implement Next.
 */
package its.home.onlinedating

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

class Regas : Fragment() {
    /**
     * Set in onAttach, which runs before onCreateView, so the click handler finds it initialised.
     */
    private lateinit var nextListener: Next

    /**
     * Callback the host activity implements to move past this screen.
     */
    interface Next {
        fun next()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.regs,container,false)
        val button: Button = view.findViewById(R.id.next_button)
        val nameField: EditText = view.findViewById(R.id.name)
        val ageField: EditText = view.findViewById(R.id.age)
        val main_linear: LinearLayout = view.findViewById(R.id.main_linear)
        val linear_exit: LinearLayout = view.findViewById(R.id.exit_linear)

        nameField.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Requiring exactly two characters keeps "7" or "100" disabled. For example, name
                // "Ann" with age "25" reaches the 18 test and enables the button.
                if (nameField.text.toString().length>0 && ageField.text.toString().length>0 && ageField.text.toString().length==2){
                    if (ageField.text.toString().toInt()>=18)
                        button.isEnabled=true
                    else{
                        button.isEnabled=false
                        // Nothing in this fragment switches these two layouts back.
                        main_linear.visibility=View.GONE
                        linear_exit.visibility=View.VISIBLE
                    }
                }
                else
                    button.isEnabled=false
            }
        })
        // Repeats the name watcher's rule so the button state is right whichever field is edited
        // last.
        ageField.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (nameField.text.toString().length>0 && ageField.text.toString().length>0 && ageField.text.toString().length==2){
                    if (ageField.text.toString().toInt()>=18)
                        button.isEnabled=true
                    else{
                        button.isEnabled=false
                        main_linear.visibility=View.GONE
                        linear_exit.visibility=View.VISIBLE
                    }
                }
                else
                    button.isEnabled=false
            }
        })

        button.setOnClickListener {
            nextListener.next()
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Next makes this cast throw ClassCastException on attach.
        nextListener = context as Next
    }

}
