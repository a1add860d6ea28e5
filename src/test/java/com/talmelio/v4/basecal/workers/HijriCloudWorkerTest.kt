/*
 * Runs HijriCloudWorker against a local cloud server that serves a fresh copy of the test
 * documents. It reads the stored month table directly through the holiday database to see what the
 * worker changed. The test first deletes the update document and checks that the worker fails and
 * leaves the table alone. It then writes the same text back and expects success with new yid
 * values in two rows.
 */
package com.talmelio.v4.basecal.workers

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.calendar.store.HolidayDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.cloud.CloudServer
import server.cloud.TestCloud

@RunWith(RobolectricTestRunner::class)
class HijriCloudWorkerTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: CloudServer

    @Before
    fun setUp() {
        TestCloud.setUpApp()
        server = TestCloud.start()
    }

    @After
    fun stop() = server.stop()

    /**
     * Reads the yid column of the mhdtx row with the given _id. The result of moveToNext is
     * ignored, so a missing row fails at getInt instead of returning a value.
     */
    private fun yid(id: Int) = HolidayDatabase.getInstance(context).readableDatabase
        .rawQuery("SELECT yid FROM mhdtx WHERE _id = ?", arrayOf("$id")).use { it.moveToNext(); it.getInt(0) }

    private fun run(): ListenableWorker.Result {
        val work = TestListenableWorkerBuilder.from(context, HijriCloudWorker::class.java).build().startWork()
        // startWork returns a future; the looper is run until it completes, so that get() does not
        // block.
        TestCloud.idleUntil { work.isDone }
        return work.get()
    }

    @Test
    fun theCloudsHijriUpdateChangesTheMonthTable() {
        val update = TestCloud.documents.resolve("hijri_update.json")
        val text = update.readText()
        update.delete()
        // no update in the cloud: the work fails and changes nothing
        assertEquals(ListenableWorker.Result.failure(), run())
        assertEquals(2024012, yid(2))
        update.writeText(text)
        assertEquals(ListenableWorker.Result.success(), run())
        assertEquals(2024013, yid(2))
        assertEquals(2024042, yid(3))
    }
}
