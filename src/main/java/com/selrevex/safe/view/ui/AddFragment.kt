/*
 * The host sets addCallback, packName and the flags. The click handler reads isPackAdded at the
 * moment of the click, and the setter relabels the button whenever the view exists.
 */
package com.selrevex.safe.view.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import app.ui.callback.ConfirmCallback
import com.selrevex.safe.R

/**
 * The pack screen's bottom bar: its button adds the pack (onCancel) until the pack is added, then
 * confirms (onConfirm).
 */
class AddFragment : Fragment(R.layout.fragment_add) {
    /**
     * Must be set before the first click; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var addCallback: ConfirmCallback
    var packName = ""
    var isSamePack = false
    var isPackAdded = false
        set(value) {
            field = value
            // view is null before onCreateView and after onDestroyView, and in those states the
            // label is left unchanged.
            view?.findViewById<Button>(R.id.addButton)
                ?.setText(if (value) R.string.added_to_whatsapp else R.string.add_to_whatsapp)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.addButton).setOnClickListener {
            if (isPackAdded) {
                addCallback.onConfirm()
            } else {
                addCallback.onCancel()
                isSamePack = true
            }
        }
    }
}
