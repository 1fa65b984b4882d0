/*
 * Activity UI helpers: hiding the soft keyboard and showing a blocking progress dialog.
 */
package com.renretec.textfrompc.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog

fun Activity.hideKeyboard() {
    // With nothing focused, a new View that is not attached is used instead, so its window token
    // is null.
    val view = currentFocus ?: View(this)
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Shows a dialog with the message that the user can't dismiss; the caller dismisses it.
 */
fun showProgressDialog(context: Context, message: String): Dialog =
    AlertDialog.Builder(context).setMessage(message).setCancelable(false).show()
