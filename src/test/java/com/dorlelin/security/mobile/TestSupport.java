package com.dorlelin.security.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What several test classes share: the phone's database file and a bounded wait. */
final class TestSupport {

    private TestSupport() {
    }

    /** Makes /sdcard/security.db with the panel's tables, as DataBaseOnline.onCreate lays them out. */
    static void createPanelDatabase() {
        deletePanelDatabase();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(DataBaseOnline.DB_FILEPATH), null);
        new DataBaseOnline(RuntimeEnvironment.getApplication()).onCreate(db);
        db.close();
    }

    static void deletePanelDatabase() {
        for (String suffix : new String[] {"", "-journal", "-wal", "-shm"}) {
            new File(DataBaseOnline.DB_FILEPATH + suffix).delete();
        }
    }

    /**
     * Runs the main looper, its clock 50 ms on, so that a drawn frame lifts the barrier that holds
     * back the other messages while frames are paused.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The last broadcast sent with this action and MESSAGE number, or null. */
    static Intent lastBroadcast(String action, int message) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            Intent intent = sent.get(i);
            if (action.equals(intent.getAction()) && intent.getIntExtra("MESSAGE", -1) == message) return intent;
        }
        return null;
    }
}
