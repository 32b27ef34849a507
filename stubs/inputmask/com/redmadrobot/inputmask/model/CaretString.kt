// Stand-in for the input mask library (com.redmadrobot:input-mask-android), which is not served
// here: the text handed to Mask.apply with its caret position.
package com.redmadrobot.inputmask.model

class CaretString(val string: String, val caretPosition: Int)
