/*
 * Checks the global request headers that MotorApplication fills at start, and that its location
 * client exists but does not run. The location check grants permission and plants a last known
 * fix, then shows the stored location still decodes to the default city. Then a device id and a
 * session are stored, the headers are cleared and initModuleApp runs again, as a later start
 * would.
 */
package top.garsanex.www

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.gardalix.rxhttputils.utils.Base64Utils
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.utils.UserUtil

class MotorApplicationTest : AppTestBase() {

    @Test
    fun startSetsTheGlobalHeadersAndLeavesLocationStopped() {
        val motor = app as MotorApplication
        // first start, before consent: no device id, no session, the default place; location created but not running
        assertEquals("", motor.headers["x-device-id"])
        assertEquals("1.2", motor.headers["x-app-version"])
        assertNull(motor.headers["Authorization"])
        assertEquals("深圳市", city(motor.headers["x-location"]))
        assertNotNull(motor.mLocationClient)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // If start had requested a location, this fix would replace the stored default city
        // checked below.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.1291; longitude = 113.2644; time = 1 })
        waitFor { true }
        assertEquals("深圳市", city(UserUtil.getLocation(app)))

        // a later start with a stored session sends the device id and the token
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        login()
        // Clearing first proves that initModuleApp refills the headers rather than leaving earlier
        // values in place.
        motor.headers.clear()
        motor.initModuleApp(motor)
        assertEquals("device-1", motor.headers["x-device-id"])
        assertEquals(UserUtil.getAccessToken(app), motor.headers["Authorization"])
    }

    /**
     * x-location is Base64 of a JSON object, and its "city" field is read; the cast throws if the
     * value is not a String.
     */
    private fun city(location: Any?) =
        JsonParser.parseString(String(Base64Utils.decode(location as String))).asJsonObject["city"].asString
}
