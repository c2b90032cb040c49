/*
 * Runs FigureDownloadManager downloads against the asset API held by the ar rule, whose JSON a
 * test edits to change what the API returns. Each test then checks the events reported and the
 * files left on disk. Each download blocks until its finally line, whose three numbers read 1 1 0
 * after a success and 1 0 1 after a failure. The saved model is found through getFileUri for the
 * same asset id.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.os.Environment
import com.velmevia.sdk.arviewer.common.UBEnums.ErrorCode
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.VendorAssetServer
import testsupport.ArStandIn
import testsupport.LoadEvents
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FigureDownloadManagerTest {
    @get:Rule val ar = ArStandIn()
    private val context = RuntimeEnvironment.getApplication()
    private val model = VendorAssetServer.CONTENTS.resolve("models/sofa.obj").toFile()

    private fun download(uuid: String) = LoadEvents().also {
        FigureDownloadManager.getInstance(context).download(uuid).setOnDownloadStatusListener(it)
        it.await("finally")
    }

    private fun savedFile() = File(FigureDownloadManager.getInstance(context).getFileUri("a1")!!.path!!)

    /**
     * This is the first format of the first asset in the API's JSON, and edits to it show up in
     * the next download.
     */
    private fun format() = ar.vendor.data.getAsJsonArray("assets")[0].asJsonObject.getAsJsonArray("asset_formats")[0].asJsonObject

    @Test
    fun downloadFetchesTheSignedUrlAndSavesTheModelUnderItsEtag() {
        val events = download("a1")

        assertEquals(listOf("download a1", "finally 1 1 0"), events.lines)
        assertEquals(listOf("GET models/sofa.obj"), ar.vendor.contentRequests)
        // The file name joins the asset id and a hex tag with a colon under the .sfb extension,
        // and its bytes are the served model unchanged.
        assertTrue(savedFile().name, savedFile().name.matches(Regex("a1:[0-9a-f]+\\.sfb")))
        assertArrayEquals(model.readBytes(), savedFile().readBytes())
    }

    @Test
    fun anUnchangedEtagSkipsTheDownloadAndAChangedOneFetchesAgain() {
        download("a1")
        val saved = savedFile()

        assertEquals("download a1", download("a1").lines[0])
        // While the saved tag still matches, the repeat download sends only a HEAD request and
        // still reports success.
        assertEquals(listOf("GET models/sofa.obj", "HEAD models/sofa.obj"), ar.vendor.contentRequests)

        // Renaming the file makes the cached tag disagree with the server's, so the next download
        // fetches with GET and leaves only the freshly named file.
        saved.renameTo(File(saved.parentFile, "a1:0ld.sfb"))
        assertEquals("download a1", download("a1").lines[0])
        assertEquals("GET models/sofa.obj", ar.vendor.contentRequests.last())
        assertEquals(listOf(saved.name), saved.parentFile!!.list()!!.toList())
    }

    @Test
    fun anAssetTheApiDoesNotKnowOrGivesNoSignedUrlFailsWithItsCode() {
        val events = download("zz")

        // An unknown asset id fails before any content request is made.
        assertEquals(listOf("fail zz ${ErrorCode.ASSET_INFO_INVALID.code}", "finally 1 0 1"), events.lines)
        assertTrue(ar.vendor.contentRequests.isEmpty())

        format().remove("signed_url")
        assertEquals(listOf("fail a1 ${ErrorCode.ASSET_FORMAT_SIGNED_URL_NULL.code}", "finally 1 0 1"), download("a1").lines)
    }

    @Test
    fun aModelOfAnotherContentTypeFailsUnderItsAssetId() {
        format().addProperty("signed_url", "https://contents.example/chips/oak.png")

        assertEquals(listOf("fail a1 ${ErrorCode.NOT_VALID_CONTENT_TYPE.code}", "finally 1 0 1"), download("a1").lines)
    }

    @Test
    fun aNewModelCutOffMidwayFailsAndTheCachedOneStays() {
        download("a1")
        val saved = savedFile()
        val server = MockWebServer()
        // The first queued response carries only a new ETag, so the cached file no longer matches,
        // and the second cuts the connection partway through the body.
        server.enqueue(MockResponse().setHeader("ETag", "\"new\""))
        server.enqueue(MockResponse().setHeader("Content-Type", "application/octet-stream").setHeader("ETag", "\"new\"")
            .setBody(Buffer().write(model.readBytes())).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        format().addProperty("signed_url", server.url("/sofa.obj").toString())

        assertEquals(listOf("fail a1 ${ErrorCode.DOWNLOAD.code}", "finally 1 0 1"), download("a1").lines)
        // After the failed transfer, the folder still lists only the cached file's name.
        assertEquals(listOf(saved.name), saved.parentFile!!.list()!!.toList())
        server.shutdown()
    }

    @Test
    fun withoutItsFolderAModelFailsWithItsCode() {
        // A plain file where the Downloads folder belongs keeps that folder from being made.
        File(context.getExternalFilesDir(null), Environment.DIRECTORY_DOWNLOADS).createNewFile()

        assertEquals(listOf("fail a1 ${ErrorCode.DOWNLOAD.code}", "finally 1 0 1"), download("a1").lines)
    }
}
