/*
 * Extends spyglass's MentionsEditText with text helpers and converts between mention spans and
 * plain-text anchors. getTextWithMentionAnchors turns each MemberMention span into @[name](id).
 * setMentionText finds such anchors with ComposerDraft.MENTION_ANCHOR and inserts them back as
 * mentions.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import com.linkedin.android.spyglass.ui.MentionsEditText
import com.syrino.android.models.data.MemberMention
import com.syrino.android.models.data.content.ComposerDraft
import com.syrino.android.presenters.utils.AppUtil

open class CustomEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MentionsEditText(context, attrs) {

    val isBlank: Boolean
        get() = text.isNullOrBlank()

    val trimmedText: String
        get() = text.toString().trim()

    fun addAfterTextChangedWatcher(action: (Editable) -> Unit) = addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) = action(s)
    })

    fun setCursorToEnd() = setSelection(length())

    fun setMaxLength(length: Int) {
        // Replaces every existing input filter, not only a length filter.
        filters = arrayOf(InputFilter.LengthFilter(length))
    }

    fun appendSpace() = append(" ")

    fun clear() = setText("")

    fun forceFocus(showKeyboard: Boolean) {
        requestFocus()
        if (showKeyboard) AppUtil.showKeyboard(this)
    }

    fun forceClearFocus(hideKeyboard: Boolean) {
        if (hideKeyboard) AppUtil.hideKeyboard()
        clearFocus()
    }

    fun getTextWithMentionAnchors(): String {
        val editable = mentionsText
        val result = StringBuilder(editable.toString())
        // Replacing from the last span back keeps earlier offsets valid. For example, with spans
        // at 0–4 and 10–15, rewriting 10–15 first leaves 0–4 untouched.
        editable.mentionSpans.sortedByDescending { editable.getSpanStart(it) }.forEach { span ->
            val member = span.mention as? MemberMention ?: return@forEach
            result.replace(editable.getSpanStart(span), editable.getSpanEnd(span), "@[${member.name}](${member.id})")
        }
        return result.toString()
    }

    fun setMentionText(content: String) {
        clear()
        var start = 0
        ComposerDraft.MENTION_ANCHOR.findAll(content).forEach {
            append(content.substring(start, it.range.first))
            // Moves the cursor to the end so the mention goes in after the text just appended;
            // group 1 gives the name, and group 2 must parse as a Long id.
            setCursorToEnd()
            insertMentionWithoutToken(MemberMention(it.groupValues[2].toLong(), it.groupValues[1]))
            // The next plain segment starts just past the anchor's last character.
            start = it.range.last + 1
        }
        // Appends the text after the last anchor, or all of content when there is no anchor.
        append(content.substring(start))
    }
}
