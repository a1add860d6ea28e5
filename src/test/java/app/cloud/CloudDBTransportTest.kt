/*
 * Runs CloudDBTransport.fetchDateDataAsync against a server that TestCloud starts before each test
 * and stops after it. dateData() turns the callback into a return value, the data on success or
 * the Throwable on failure, by idling until one of them arrives.
 */
package app.cloud

import app.crypto.Callback
import app.resources.ResourceIds
import com.talmelio.azr.model.CloudDateData
import com.talmelio.azr.model.PageContainerLink
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.cloud.CloudServer
import server.cloud.TestCloud
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CloudDBTransportTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: CloudServer

    @Before
    fun setUp() {
        TestCloud.setUpApp()
        server = TestCloud.start()
    }

    @After
    fun stop() = server.stop()

    /** Asks as the day page does: its build variant, the app's space, the day. */
    private fun dateData(year: Int, month: Int, day: Int): Any {
        var answer: Any? = null
        // Only the year, month and day are set; the time of day stays at the current time.
        val date = Calendar.getInstance().apply { set(year, month, day) }
        CloudDBTransport.fetchDateDataAsync(context, "prod", context.getString(ResourceIds.cloudDocumentName), date,
            object : Callback<CloudDateData> {
                override fun onSuccess(result: CloudDateData) {
                    answer = result
                }

                override fun onFailure(throwable: Throwable) {
                    answer = throwable
                }
            })
        // Without waiting, answer would still be null and the !! would throw.
        TestCloud.idleUntil { answer != null }
        return answer!!
    }

    @Test
    fun aDayWithACloudLinkGetsItAndADayWithoutFails() {
        assertEquals(CloudDateData(listOf(PageContainerLink("festivals", "নববর্ষের উৎসব", "A", 1))), dateData(2025, Calendar.APRIL, 14))
        // A day with no link fails with an Exception carrying this message instead of succeeding
        // with empty data.
        assertEquals("Data Unavailable", (dateData(2025, Calendar.APRIL, 15) as Exception).message)
    }
}
