package com.lanlavia.zxufo.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.db.ConvertVideoBean;
import com.lanlavia.zxufo.db.ConvertVideoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerServiceTest {

    @Before
    public void freshDao() throws Exception {
        // the DAO keeps the store of the first application it met; each test has a new one
        Field instance = ConvertVideoDao.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void queuedTasksSurviveRestartNewestFirstAndEmptyPathIsDropped() throws Exception {
        ServiceController<DataHandlerService> service = Robolectric.buildService(DataHandlerService.class).create();
        service.withIntent(task("/sd/REC001.AVI")).startCommand(0, 1);
        Thread.sleep(5);
        service.withIntent(task("/sd/REC002.AVI")).startCommand(0, 2);
        service.withIntent(task("")).startCommand(0, 3);
        service.destroy();

        // a new process: the application makes its store again, the DAO meets it first
        ((BaseApplication) RuntimeEnvironment.getApplication()).onCreate();
        freshDao();
        Robolectric.buildService(DataHandlerService.class).create().startCommand(0, 1).destroy();

        List<String> paths = new ArrayList<>();
        for (ConvertVideoBean bean : ConvertVideoDao.getInstance().getListByPage()) {
            paths.add(bean.getPath());
        }
        assertEquals(List.of("/sd/REC002.AVI", "/sd/REC001.AVI"), paths);
    }

    private static Intent task(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), DataHandlerService.class)
                .putExtra(DataHandlerService.INTENT_ID_TASK, path);
    }
}
