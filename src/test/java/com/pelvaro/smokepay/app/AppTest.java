/*
 * Checks the application that Robolectric creates from the manifest: App.getInstance returns that
 * same object, the image loader is initialised, and the user DAO can save an HXUser and find it
 * again by username, so the database is usable from the start.
 */
package com.pelvaro.smokepay.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.dao.HxUserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app process starts: the manifest's application is created and sets itself up. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsWithImageLoaderAndDatabaseReady() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());

        HXUser user = new HXUser();
        user.setUsername("13800000000");
        user.setNick("张三");
        HxUserDao.getInstance().saveUser(user);
        assertEquals("张三", HxUserDao.getInstance().findByUsername("13800000000").getNick());
    }
}
