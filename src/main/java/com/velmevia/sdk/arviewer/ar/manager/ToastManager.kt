/*
 * Shows a long, centered toast from a string resource, launching on the main dispatcher so callers
 * on any thread can use it.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ToastManager {

    companion object{

        @JvmStatic
        fun show(context:Context, messageId:Int){
            // the toast is always shown on the main thread
            GlobalScope.launch(Dispatchers.Main) {
                val toast:Toast = Toast.makeText(context , context.getString(messageId), Toast.LENGTH_LONG)
                // Zero offsets keep the toast at the exact screen center.
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }
    }

}
