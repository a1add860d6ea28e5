/*
 * Checks what Application.onCreate leaves in place: an open database, cell D001 readable with its
 * title, and the six messaging topics subscribed.
 */
package com.talmelio.basecal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;

/** The start: Robolectric creates the Application from the manifest and runs its onCreate. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void onCreateOpensTheDatabaseLoadsCellsAndSubscribesTopics() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertNotNull(app.getDatabase());
        assertEquals("Pohela Boishakh", app.getDatabase().getCellData("D001").getT());
        // The expected topics are given as a set, so the assertion holds only if
        // getSubscribedTopics returns a set with exactly these six.
        assertEquals(new LinkedHashSet<>(Arrays.asList("tithi", "daily_event", "app_update", "db_update",
                        "db_update_premium", "hijrisync")),
                FirebaseMessaging.getInstance().getSubscribedTopics());
    }
}
