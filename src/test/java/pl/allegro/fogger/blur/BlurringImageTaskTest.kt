package pl.allegro.fogger.blur

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The blur library piece: a task from the factory blurs a bitmap and hands the result to its listener. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlurringImageTaskTest {

    @Test
    fun theListenerGetsABlurredCopyWithTheEdgeSoftened() {
        // Black on the left, white on the right: one sharp edge between x = 19 and x = 20.
        val sharp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        for (x in 0 until 40) for (y in 0 until 20) sharp.setPixel(x, y, if (x < 20) Color.BLACK else Color.WHITE)

        var blurred: Bitmap? = null
        BlurringImageTaskFactory().create(RuntimeEnvironment.getApplication(), { blurred = it }, sharp).execute()
        // Up to 100 tries of 50 ms, about 5 s, idling the main looper each time so a result posted
        // there reaches the listener.
        repeat(100) {
            if (blurred == null) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        }

        val result = blurred!!
        assertEquals(40 to 20, result.width to result.height)
        assertFalse(result.sameAs(sharp))
        val left = Color.red(result.getPixel(19, 10))
        val right = Color.red(result.getPixel(20, 10))
        // 1..254 means neither pure black (0) nor pure white (255), so both pixels by the edge
        // were blurred.
        assertTrue("edge softened: $left, $right", left in 1..254 && right in 1..254 && left < right)
        // The source bitmap stays sharp; the task blurs a copy.
        assertEquals(Color.BLACK, sharp.getPixel(19, 10))
    }
}
