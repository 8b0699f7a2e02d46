package ru.drarito.intellectsms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.drarito.intellectsms.events.RunStateEvent;
import ru.drarito.intellectsms.model.LogMessage;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final List<Thread> deliveredOn = new ArrayList<>();

    @Subscribe
    public void runStateEventReceived(RunStateEvent event) {
        deliveredOn.add(Thread.currentThread());
    }

    @Test
    public void transliteratesRussianLettersOnly() {
        assertEquals("Privet, Shchuka! Ezh 42", Transliterator.transliterate("Привет, Щука! Ёж 42"));
        assertEquals("Obyavlenie s podezdom, yula", Transliterator.transliterate("Объявление с подъездом, юла"));
    }

    @Test
    public void logCacheKeepsTheMostRecentLines() {
        LogCacheTree tree = new LogCacheTree();
        for (int i = 0; i < 600; i++) {
            tree.i("line " + i);
        }
        List<LogMessage> logs = tree.getLogs();
        assertEquals(500, logs.size());
        assertEquals("line 100", logs.get(0).message);
        logs.clear();
        assertEquals(500, tree.getLogs().size());
    }

    @Test
    public void mainThreadBusDeliversAPostFromAnotherThreadOnTheMainThread() throws Exception {
        Bus bus = new MainThreadBus(new Bus());
        bus.register(this);
        Thread poster = new Thread(() -> bus.post(new RunStateEvent("connected")));
        poster.start();
        poster.join();
        assertTrue(deliveredOn.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, deliveredOn.size());
        assertSame(Looper.getMainLooper().getThread(), deliveredOn.get(0));
    }
}
