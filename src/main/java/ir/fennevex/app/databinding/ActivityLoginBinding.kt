/*
 * View binding for activity_login: the two fields with their layouts, the login button and the
 * link to the register screen.
 */
package ir.fennevex.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ir.fennevex.app.R

class ActivityLoginBinding private constructor(val root: View) {

    val tilUsername: TextInputLayout = root.findViewById(R.id.tilUsername)
    val tilPassword: TextInputLayout = root.findViewById(R.id.tilPassword)
    val etUsername: TextInputEditText = root.findViewById(R.id.etUsername)
    val etPassword: TextInputEditText = root.findViewById(R.id.etPassword)
    val btnLogin: MaterialButton = root.findViewById(R.id.btnLogin)
    val tvGoRegister: TextView = root.findViewById(R.id.tvGoRegister)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false))
    }
}
