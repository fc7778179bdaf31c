package cyou.joiplay.joiplay.fragments

import android.view.View
import android.widget.Button

import callbacks.TextInputCallback

import com.afollestad.materialdialogs.MaterialDialog

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.A_2
import kotlinx.coroutines.J_2

// Shows the chosen key on the button and updates the binding in the background
class KeyBindingCallback(
    val view: View,
    val holder: Ref.ObjectRef<Any?>,
    val keyCodes: ArrayList<Int>,
    val kind: Int
) : TextInputCallback {
    /**
     * index becomes the position handed to the job, and text becomes the button's label. Each
     * branch differs only in which onCreateViewNNBindingJob it starts.
     */
    override fun invoke(
        dialog: MaterialDialog,
        index: Int,
        text: CharSequence
    ): Unit {
        // The kind-to-job mapping is not in numeric order: 0 goes to 21, 1 to 26, 2 to 19, 3 to
        // 35, and so on. Whoever creates this callback must pass the kind that matches its button.
        // A wrong kind still runs, but it silently updates another binding.
        return when (kind) {
            0 -> {
                // view must be a Button. The cast below throws ClassCastException for anything
                // else, before any job is started.
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                // The label is set before the job is handed off, so the button shows the new key
                // even if the job later fails.
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        // The lambda captures holder, the shared keyCodes list and this position.
                        // If another dialog edits the same list, that change is visible to this
                        // job too.
                        onCreateView21BindingJob(holder, codes, position)
                    },
                    3
                )
                // Every branch ends in Unit so the when expression matches the TextInputCallback
                // return type.
                Unit
            }

            1 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView26BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            2 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView19BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            3 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView35BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            4 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView33BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            5 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView27BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            6 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView23BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            7 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView31BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            8 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView32BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            9 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView37BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            10 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView36BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            11 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView24BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            12 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView29BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            13 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView20BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            14 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView25BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            15 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView30BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            16 -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView34BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }

            else -> {
                val position = index
                val codes = keyCodes
                (view as Button).text = text
                A_2.u(
                    A_2.a(J_2.a),
                    null,
                    null,
                    {
                        onCreateView22BindingJob(holder, codes, position)
                    },
                    3
                )
                Unit
            }
        }
    }
}
