package com.lannetra.chess;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/** What the tests read from, and set on, the Robolectric host. */
final class Host {
    private Host() {
    }

    /** Android starts AppActivity; work it posts at start has run. */
    static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** What the scripts received under the engine stand-in's tag, waiting a while for worker threads. */
    static List<String> scripts(String tag, int atLeast) throws InterruptedException {
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag(tag).size() < atLeast; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * One external storage folder for every test: the FileProvider and ImagePicker keep the
     * first one they see in static fields.
     */
    static void fixExternalStorage() {
        File external = new File("target/external").getAbsoluteFile();
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
    }
}
