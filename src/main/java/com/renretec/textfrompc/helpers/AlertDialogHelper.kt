/*
 * Declares a helper class with no members, state or behavior.
 */
package com.renretec.textfrompc.helpers

class AlertDialogHelper {
}
