/*
 * Drives InputActivity under Robolectric. Text typed into its EditText comes back as the activity
 * result once the keyboard's done action fires.
 */
package top.garsanex.www.activity

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.AppTestBase
import top.garsanex.www.R

class InputActivityTest : AppTestBase() {

    @Test
    fun doneReturnsTheTypedTextAsData() {
        val input = Robolectric.buildActivity(InputActivity::class.java).setup().get()
        val edit = input.findViewById<EditText>(R.id.editText)
        edit.setText("粤B12345")
        // The done action alone must finish the screen with result code 200 and put the typed text
        // under the extra key "data". No button is tapped.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(input.isFinishing)
        assertEquals(200, shadowOf(input).resultCode)
        assertEquals("粤B12345", shadowOf(input).resultIntent.getStringExtra("data"))
    }
}
