/*
 * View binding for activity_register: the three fields with their layouts, the register button and
 * the link back to the login screen.
 */
package ir.fennevex.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ir.fennevex.app.R

class ActivityRegisterBinding private constructor(val root: View) {

    val tilUsername: TextInputLayout = root.findViewById(R.id.tilUsername)
    val tilPassword: TextInputLayout = root.findViewById(R.id.tilPassword)
    val tilRepeat: TextInputLayout = root.findViewById(R.id.tilRepeat)
    val etUsername: TextInputEditText = root.findViewById(R.id.etUsername)
    val etPassword: TextInputEditText = root.findViewById(R.id.etPassword)
    val etRepeat: TextInputEditText = root.findViewById(R.id.etRepeat)
    val btnRegister: MaterialButton = root.findViewById(R.id.btnRegister)
    val tvGoLogin: TextView = root.findViewById(R.id.tvGoLogin)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityRegisterBinding(inflater.inflate(R.layout.activity_register, null, false))
    }
}
