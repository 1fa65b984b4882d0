/*
 * Holds an operation outcome, a success flag and accompanying message text.
 */
package com.renretec.textfrompc.models

class AppResponse(val success: Boolean, val message: String)
