// Stand-in for the input mask library (com.redmadrobot:input-mask-android), which is not served
// here. Formats text against a mask: inside brackets [0] is a required digit, [9] an optional
// digit, [A]/[a] a required/optional letter, [_]/[-] a required/optional letter or digit; other
// characters are literals shown as typed, e.g. "+1 ([000]) [000]-[0000]" or "[00]/[00]".
package com.redmadrobot.inputmask.helper

import com.redmadrobot.inputmask.model.CaretString

class Mask(format: String) {

    class Result(val formattedText: CaretString, val extractedValue: String, val complete: Boolean)

    private class Slot(val required: Boolean, val accepts: (Char) -> Boolean)

    private val tokens: List<Any> = parse(format)

    fun apply(text: CaretString, autocomplete: Boolean): Result {
        val input = text.string
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var i = 0
        var open = true
        var complete = true
        for (token in tokens) {
            if (token is Slot) {
                if (open && token.required) while (i < input.length && !token.accepts(input[i])) i++
                if (open && i < input.length && token.accepts(input[i])) {
                    formatted.append(input[i])
                    extracted.append(input[i])
                    i++
                } else if (token.required) {
                    open = false
                    complete = false
                }
            } else if (open && (i < input.length || autocomplete)) {
                if (i < input.length && input[i] == token) i++
                formatted.append(token)
            } else {
                open = false
            }
        }
        val result = formatted.toString()
        /**
         * The caret is always placed at the end of the formatted text and text.caretPosition is
         * ignored, whereas the library's Mask carries the input caret's position through
         * formatting.
         */
        return Result(CaretString(result, result.length), extracted.toString(), complete)
    }

    private companion object {
        fun parse(format: String): List<Any> {
            val tokens = ArrayList<Any>()
            var inside = false
            // Braces get no special handling here and are treated as literals, whereas the library
            // reads text in {} as fixed characters that also go into the extracted value.
            for (c in format) when {
                c == '[' -> inside = true
                c == ']' -> inside = false
                inside -> tokens.add(slot(c))
                else -> tokens.add(c)
            }
            return tokens
        }

        fun slot(c: Char): Slot = when (c) {
            '0' -> Slot(true, Char::isDigit)
            '9' -> Slot(false, Char::isDigit)
            'A' -> Slot(true, Char::isLetter)
            'a' -> Slot(false, Char::isLetter)
            '_' -> Slot(true, Char::isLetterOrDigit)
            '-' -> Slot(false, Char::isLetterOrDigit)
            else -> throw IllegalArgumentException("Unknown mask character: $c")
        }
    }
}
