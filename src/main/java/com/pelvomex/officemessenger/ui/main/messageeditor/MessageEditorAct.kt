/*
 * Activity that edits message HTML in a rich text editor and returns the result to its caller.
 * onCreate reads a compressed string from the "Html" extra and decompresses it into the editor.
 * initViews wires the formatting buttons, link insertion and the color picker. The decoration
 * listener keeps the toolbar icons and the text color in step with the styles the editor reports.
 * The OK menu item compresses the editor HTML. If the result is at most 30000 characters, it is
 * returned with RESULT_OK under ExtraKey.STR_HTML.name; otherwise a length error is shown and the
 * activity stays open.
 */
package com.pelvomex.officemessenger.ui.main.messageeditor

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import app.common.AndroidUtils
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.RichEditorBinding2
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import yuku.ambilwarna.AmbilWarnaDialog

class MessageEditorAct : BaseActivity<BaseViewModel, RichEditorBinding2>(BaseViewModel::class.java) {

    /**
     * Current text color. It is the starting color of the picker and is updated both by the picker
     * and by colors the editor reports.
     */
    private var color = Color.BLACK
    /**
     * Editor font size step, kept between 1 and 7 by the size buttons; it starts at 3, matching
     * the initial setFontSize call.
     */
    private var fontSize = 3

    override val titleRes: Int get() {
        return R.string.html_editor_title
    }

    override val layoutRes: Int get() {
        return R.layout.activity_message_editor
    }

    /**
     * This screen handles no UI messages.
     */
    override fun handleUiMessage(msg: Message) {}

    override fun initViews() {
        binding.richEditor.setFontSize(3)
        binding.richEditor.setEditorFontColor(Color.BLACK)
        binding.richEditor.setIsSend(true)
        binding.richEditor.setIsEdite(true)
        //Rich Editor init
        binding.richEditor.setOnTextChangeListener {
            binding.richEditor.getState()
        }

        binding.htmlMenuBinding.ibActionDefault.setOnClickListener { binding.richEditor.removeFormat() }
        binding.htmlMenuBinding.ibActionBold.setOnClickListener { binding.richEditor.toggleBold() }
        binding.htmlMenuBinding.ibActionItalic.setOnClickListener { binding.richEditor.toggleItalic() }
        binding.htmlMenuBinding.ibActionStrikethrough.setOnClickListener { binding.richEditor.toggleStrikeThrough() }
        binding.htmlMenuBinding.ibActionUnderline.setOnClickListener { binding.richEditor.toggleUnderline() }

        //글자 크기 증가
        binding.htmlMenuBinding.ibActionFontSizeUp.setOnClickListener {
            // The size stops at 7, but setFontSize is still called with the unchanged value.
            if (fontSize < 7) fontSize++
            binding.richEditor.setFontSize(fontSize)
        }
        //글자 크기 감소
        binding.htmlMenuBinding.ibActionFontSizeDown.setOnClickListener {
            // The size stops at 1 on the way down.
            if (fontSize > 1) fontSize--
            binding.richEditor.setFontSize(fontSize)
        }
        binding.htmlMenuBinding.ibActionTxtColor.setOnClickListener {
            showColorPicker()
        }


        //링크 붙이기
        binding.htmlMenuBinding.ibActionInsertLink.setOnClickListener {
            // The chooser returns the selected label, which is compared with the two string
            // resources to pick image or text link mode.
            ProjectDialogs.showLinkModeChooser({ item ->
                if (item == getString(R.string.Notification_Input_Link_Mode_Image_Text)) {
                    ProjectDialogs.showImageLinkInput({ link: String ->
                        if (TextUtils.indexOf(link, "http://") == 0 || TextUtils.indexOf(link, "https://") == 0)
                            binding.richEditor.insertImage(link, null)
                        else
                            binding.richEditor.insertImage("http://$link", null)

                    }, this)
                } else if (item == getString(R.string.Notification_Input_Link_Mode_Nomal_Text)) {
                    ProjectDialogs.showLinkInput({ link: String ->
                        if (TextUtils.indexOf(link, "http://") == 0 || TextUtils.indexOf(link, "https://") == 0)
                            // The URL gets the prefix when needed, while the typed text is passed
                            // unchanged as the second argument.
                            binding.richEditor.insertLink(link, link)
                        else
                            binding.richEditor.insertLink("http://$link", link)

                    }, this)
                }
            }, this)

        }


        // All four style icons are reset to normal first, and then those named in types are
        // switched on, so styles that ended lose their highlight.
        binding.richEditor.setOnDecorationChangeListener { text, types ->
            binding.htmlMenuBinding.ibActionBold.setImageResource(R.drawable.mes_edit_icon_bold_normal)
            binding.htmlMenuBinding.ibActionItalic.setImageResource(R.drawable.mes_edit_icon_italic_normal)
            binding.htmlMenuBinding.ibActionStrikethrough.setImageResource(R.drawable.mes_edit_icon_str_normal)
            binding.htmlMenuBinding.ibActionUnderline.setImageResource(R.drawable.mes_edit_icon_under_normal)

            for (rawStyleList in types) {
                val styleName = rawStyleList.toString()

                when (styleName) {
                    "ITALIC" -> binding.htmlMenuBinding.ibActionItalic.setImageResource(R.drawable.mes_edit_icon_italic_on)
                    "BOLD" -> binding.htmlMenuBinding.ibActionBold.setImageResource(R.drawable.mes_edit_icon_bold_on)
                    "UNDERLINE" -> binding.htmlMenuBinding.ibActionUnderline.setImageResource(R.drawable.mes_edit_icon_under_on)
                    "STRIKETHROUGH" -> binding.htmlMenuBinding.ibActionStrikethrough.setImageResource(R.drawable.mes_edit_icon_str_on)
                }
            }
            // The text from the RGB marker to the end is parsed as a color. For "RGB(255, 0, 0)"
            // the substring drops "RGB(" and the closing ")", giving "255, 0, 0", which is split
            // and trimmed to 255, 0 and 0, so the color becomes Color.rgb(255, 0, 0).
            if (text.indexOf("RGB") > -1) {
                // RGB(R, G, B) 값 변경
                val rgbPart = text.substring(text.indexOf("RGB"))
                val rgb = rgbPart.substring(4, rgbPart.length - 1)
                val rgbRRGGBB = rgb.split(",".toRegex()).toTypedArray()
                for (i in rgbRRGGBB.indices) {
                    rgbRRGGBB[i] = rgbRRGGBB[i].trim { it <= ' ' }
                }
                val r = Integer.parseInt(rgbRRGGBB[0])
                val g = Integer.parseInt(rgbRRGGBB[1])
                val b = Integer.parseInt(rgbRRGGBB[2])

                //선택된 색상으로 설정
                color = Color.rgb(r, g, b)
                // The stored color also becomes the starting color of the next picker.
                binding.htmlMenuBinding.ibActionTxtColor.setColorFilter(color)
            }

        }
    }

    /**
     * Opens a color dialog seeded with the current color. OK applies the new color to the editor,
     * the color field and the button tint; cancel changes nothing.
     */
    private fun showColorPicker() {
        val picker = AmbilWarnaDialog(
            this,
            color,
            false,
            object : AmbilWarnaDialog.OnAmbilWarnaListener {
                override fun onOk(dialog: AmbilWarnaDialog, newColor: Int) {
                    this@MessageEditorAct.color = newColor
                    binding.richEditor.setTextColor(newColor)
                    binding.htmlMenuBinding.ibActionTxtColor.setColorFilter(newColor)
                }

                override fun onCancel(dialog: AmbilWarnaDialog) {}
            })
        picker.show()
    }

    override fun finish() {
        super.finish()
        // The keyboard is hidden after the activity is finished.
        ProjectUtil.hideKeyboard(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null or empty extra leaves the editor empty. Otherwise the text is decompressed, which
        // reverses the compressString call used when saving.
        val contents = intent.getStringExtra("Html")
        intent.removeExtra("Html")

        when {
            contents == null -> binding.richEditor.html = ""
            contents.isEmpty() -> binding.richEditor.html = ""
            else -> binding.richEditor.html = ProjectUtil.decompressString(contents)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The editor is torn down after the base class finishes its own destroy work.
        binding.richEditor.destroyEditor()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The menu item id is the string resource id, as added in onPrepareOptionsMenu.
            R.string.common_ok -> {
                val html = ProjectUtil.compressString(binding.richEditor.html)
                // The limit applies to the compressed string, not to the raw editor HTML.
                if (html.length > 30000) {
                    val msg = String.format(getString(R.string.Message_Send_Length_Error_Contents), 30000)
                    AndroidUtils.showToast(msg)
                } else {
                    val intent = Intent()
                    intent.putExtra(ExtraKey.STR_HTML.name, html)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is cleared before the OK item is added, so preparing the menu again never adds
        // a duplicate item.
        menu.clear()
        menu.add(0, R.string.common_ok, 0, R.string.common_ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onPrepareOptionsMenu(menu)
    }

}
