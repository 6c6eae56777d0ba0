/*
 * Checks that Timer keeps calling its listener until interrupted, and that interrupt still ends
 * the thread when the listener catches the InterruptedException itself. The check runs twice, once
 * without a pause and once with the third call sleeping.
 */
package lamp.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class TimerTest {

    @Test
    void callsItsListenerRepeatedlyUntilInterruptedEvenIfTheListenerSwallowsIt() throws Exception {
        // With a pause of 500, the call that releases the latch is likely still sleeping when
        // interrupt arrives, so the interrupt lands in the listener's catch.
        for (long pause : new long[]{0, 500}) {
            CountDownLatch updates = new CountDownLatch(3);
            Timer timer = new Timer(t -> {
                updates.countDown();
                try {
                    // Only the call that brings the count to zero sleeps for pause. Every other
                    // call sleeps for 0.
                    Thread.sleep(updates.getCount() == 0 ? pause : 0);
                } catch (InterruptedException ex) {
                    // as ElementsPresenter's fade does
                }
            }, 10);
            timer.start();
            assertTrue(updates.await(2, TimeUnit.SECONDS));
            timer.interrupt();
            // join waits up to a second, and isAlive being false then shows the thread has ended.
            timer.join(1000);
            assertFalse(timer.isAlive());
        }
    }
}
