/*
 * Checks the library's dialogs and custom fonts against a live ActivityInfo built under
 * Robolectric. It covers DialogCreate's alert and progress dialogs, DialogShopClose, and the
 * typefaces that TextViewCustomRSU and ButtonCustomRSU pick. Dialogs are read back through
 * Robolectric's shadows, and fonts through the family name the shadow typeface records.
 */
package service.library.app

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.mivovel.pedkeeper.ActivityInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import service.library.R
import service.library.connection.helper.DialogShopClose
import service.library.widget.ButtonCustomRSU
import service.library.widget.TextViewCustomRSU
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class DialogsAndFontsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(ActivityInfo::class.java).setup().get()
    }

    @Test
    fun alertShowsTheMessageAndAnOkThatCallsTheListenerButNotForAFinishingActivity() {
        var clicked: Int? = null
        DialogCreate.Alert(activity, "Card expired", DialogInterface.OnClickListener { _, which -> clicked = which })
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Card expired", shadowOf(alert).message)
        // The alert's single OK is its negative button. The listener therefore receives
        // BUTTON_NEGATIVE, and the click also dismisses the alert.
        val ok = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(activity.getString(R.string.text_dialog_ok), ok.text)
        ok.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked)
        assertFalse(alert.isShowing)

        // Once the activity is finishing, Alert shows nothing, so the latest alert is still the
        // one above.
        activity.finish()
        DialogCreate.Alert(activity, "Too late", null as DialogInterface.OnClickListener?)
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun progressDialogShowsTheLoadingTextAndIsNotCancelable() {
        val progress = DialogCreate.ProgressDialog(activity)
        progress.show()
        assertEquals(activity.getString(R.string.text_dialog_loading), shadowOf(progress).message)
        // A back press leaves the progress dialog showing, because it cannot be cancelled.
        progress.onBackPressed()
        assertTrue(progress.isShowing)
    }

    @Test
    fun shopCloseDialogShowsTheDescriptionAndCloseDismissesIt() {
        val dialog = DialogShopClose(activity)
        dialog.showDialog("Shop closed")
        assertTrue(dialog.isShowing)
        assertEquals("Shop closed", dialog.findViewById<TextView>(R.id.textDescription).text.toString())
        dialog.findViewById<Button>(R.id.buttonClose).performClick()
        assertFalse(dialog.isShowing)
    }

    /**
     * For these views the recorded family name is the asset path the font was loaded from.
     */
    private fun fontOf(view: TextView) = shadowOf(view.typeface).fontDescription.familyName

    @Test
    fun textViewAndButtonPickTheirFontByStyleAndLocale() {
        // Maps each textStyle value to its expected font. Each assertEquals uses the style as its
        // message, so a failure names the style.
        val fonts = mapOf(
            "normal" to "fonts/RSU_Regular.ttf", "bold" to "fonts/RSU_BOLD.ttf",
            "italic" to "fonts/RSU_Light.ttf", "bold|italic" to "THSarabun-BoldItalic.ttf")
        for ((style, font) in fonts) {
            val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, style).build()
            assertEquals(style, font, fontOf(TextViewCustomRSU(activity, attrs)))
            assertEquals(style, font, fontOf(ButtonCustomRSU(activity, attrs)))
        }
        // With no attributes, the text view falls back to the regular font.
        assertEquals("fonts/RSU_Regular.ttf", fontOf(TextViewCustomRSU(activity)))

        val locale = Locale.getDefault()
        // The default locale is shared by the whole JVM, so it is changed for this block only and
        // restored in finally. Under this locale a bold style still gives the SawarabiGothic
        // regular font.
        Locale.setDefault(Locale.JAPAN)
        try {
            val bold = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold").build()
            assertEquals("fonts/SawarabiGothic-Regular.ttf", fontOf(TextViewCustomRSU(activity, bold)))
            assertEquals("fonts/SawarabiGothic-Regular.ttf", fontOf(ButtonCustomRSU(activity, bold)))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
