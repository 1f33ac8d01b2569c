/*
 * Follows the place picker from the rescue application screen to MapActivity and back. A location
 * fix is set first, and MapActivity is built from the exact intent the application screen started
 * for a result. The picked place comes back as a PoiItem under "poi" and is handed to the
 * application screen by hand.
 */
package top.garsanex.www.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.PoiItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.AppTestBase
import top.garsanex.www.R

class MapActivityTest : AppTestBase() {

    @Test
    fun centresOnTheFixListsPlacesThereAndReturnsThePickedOne() {
        // allowLocation sets the position the map centres on and searches around.
        allowLocation(22.5405, 113.9530)
        val apply = openApplication("13800002501", "BATTERY")
        apply.findViewById<View>(R.id.cl_rescue_serviceStart).performClick()
        val started = shadowOf(apply).nextStartedActivityForResult
        // Request code 200 is the one the application screen is given back later in receiveResult.
        assertEquals(200, started.requestCode)

        val map = Robolectric.buildActivity(MapActivity::class.java, started.intent).setup().get()
        val list = map.findViewById<RecyclerView>(R.id.rv)
        waitFor("places") { list.childCount > 0 }
        // The map view's texts carry the centre and zoom. Here that is 22.54050, 113.95300 at z15,
        // the fix set above printed to five decimals.
        assertTrue(texts(map.findViewById<View>(R.id.mapView)).contains("22.54050, 113.95300  z15"))
        assertEquals("广东省深圳市南山区科技南十二路8号", map.findViewById<EditText>(R.id.editText).text.toString())
        assertEquals("南山科技园加油站", texts(list.getChildAt(0)).first())

        list.getChildAt(0).performClick()
        assertEquals(200, shadowOf(map).resultCode)
        val poi = shadowOf(map).resultIntent.getParcelableExtra<PoiItem>("poi")!!
        assertEquals("南山科技园加油站", poi.title)
        // Robolectric does not pass results between activities by itself, so the result goes back
        // by hand with the same intent.
        shadowOf(apply).receiveResult(started.intent, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        assertEquals("南山科技园加油站", apply.findViewById<TextView>(R.id.tv_rescue_serviceStart).text.toString())
    }
}
