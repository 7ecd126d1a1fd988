/*
 * Checks how the app gets the drone's media list: a list request is answered by a notification
 * that carries a path. That path is turned into an HTTP URL, fetched with OkHttp, and handed to
 * JSonManager, which reports success through a callback and fills its file lists. A second case
 * checks the answer when the card is out, and that malformed text fails to parse.
 */
package com.jieli.stream.dv.running2.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.stream.dv.running2.bean.FileInfo;
import com.jieli.stream.dv.running2.util.AppUtils;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.Poll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import drone.V2Drone;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class JSonManagerTest {
    /**
     * Only FORWARD_MEDIA_FILES_LIST notifications are kept; both lists are read on the test thread
     * while callbacks add to them.
     */
    private final List<NotifyInfo> lists = new CopyOnWriteArrayList<>();
    private final List<Boolean> parsed = new CopyOnWriteArrayList<>();
    private DeviceClient client;

    @Before
    public void connect() throws Exception {
        V2Drone.start(Constants.DEVICE_HOST);
        client = ClientManager.getClient();
        // The listener is registered before create so no notification from the new link is lost.
        client.registerNotifyListener(info -> {
            if ("FORWARD_MEDIA_FILES_LIST".equals(info.getTopic())) lists.add(info);
        });
        client.create(Constants.DEVICE_HOST);
        await(client::isConnected);
    }

    @After
    public void stop() {
        ClientManager.release();
        V2Drone.stop();
    }

    @Test
    public void listRequestIsAnsweredThenFetchedOverHttpAndParsedIntoFileInfos() throws Exception {
        client.tryToRequestMediaFiles(1, null);
        await(() -> !lists.isEmpty());
        // The notification's path parameter, here /DCIM/1/file_list.json, becomes the path of the
        // URL.
        String path = lists.get(0).getParams().get("path");
        String url = AppUtils.formatUrl(client.getAddress(), 8080, path);
        assertEquals("http://" + Constants.DEVICE_HOST + ":8080/DCIM/1/file_list.json", url);

        String body;
        // try-with-resources closes the response, so its connection is freed after the body is
        // read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            body = response.body().string();
        }
        // Parsing reports through the callback, possibly later, so the result is awaited rather
        // than read at once.
        JSonManager.getInstance().parseJSonData(body, parsed::add);
        await(() -> !parsed.isEmpty());

        assertTrue(parsed.get(0));
        List<FileInfo> infos = JSonManager.getInstance().getInfoList();
        // The list served has two entries: a video first, then an entry that is not a video.
        assertEquals(2, infos.size());
        FileInfo video = infos.get(0);
        assertEquals("VID_0001.AVI", video.getName());
        assertEquals("/DCIM/1/VID_0001.AVI", video.getPath());
        assertTrue(video.isVideo());
        assertEquals("0", video.getCameraType());
        assertEquals(1, video.getType());
        // The create time is the start time written as yyyyMMddHHmmss, so formatting the start
        // time must give it back.
        assertEquals(video.getCreateTime(), new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(video.getStartTime().getTime()));
        // End minus start is 10000 ms, so the video spans ten seconds.
        assertEquals(10000, video.getEndTime().getTimeInMillis() - video.getStartTime().getTimeInMillis());
        assertFalse(infos.get(1).isVideo());
        // The video list holds only the one video entry.
        assertEquals(1, JSonManager.getInstance().getVideoInfoList().size());
    }

    @Test
    public void cardOutAnswersNoMediaAndBadTextDoesNotParse() {
        V2Drone.setSdcard(false);
        client.tryToRequestMediaFiles(1, null);
        await(() -> !lists.isEmpty());
        // With the card out, the answer carries type "0" in place of a path.
        assertEquals("0", lists.get(0).getParams().get("type"));

        // A file_list entry with only a name fails, so the callback gets false.
        JSonManager.getInstance().parseJSonData("{\"file_list\":[{\"name\":\"a\"}]}", parsed::add);
        await(() -> !parsed.isEmpty());
        assertFalse(parsed.get(0));
        // Text that is not JSON gives null rather than throwing.
        assertNull(JSonManager.parseFileInfo("not json"));
    }

    private static void await(BooleanSupplier condition) {
        Poll.until(5000, null, condition);
    }
}
