/*
 * Tests the game's link to the TV platform. A device listed in the platform's realname data passes
 * the real-name check, gets logged in, and is reported online by chenmicheck until the activity is
 * destroyed. A device that is not listed gets Result "0" and stays offline.
 */
package com.renvato.tordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Servers;
import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    @Before
    public void servers() throws Exception {
        Servers.start(true);
        Servers.login.setProperty("HotVersionCode", "");
        // realname is a comma-separated list of user ids that checkUserID accepts; here it holds
        // only this device.
        Servers.platform.setProperty("realname", "box-verified");
    }

    @Test
    public void verifiedDeviceLogsInAndCloseLogsOut() throws Exception {
        ActivityController<nvnproject> controller = TvBox.launch("box-verified");
        nvnproject game = controller.get();
        assertTrue(TvBox.idleUntil(30000, () -> TvBox.gameStarted(game)));
        assertEquals("box-verified", new JSONObject(TvBox.initstr(game)).getString("userId"));
        assertEquals("{\"Result\":\"1\"}", System.getProperty("game.SetRenZhengResult"));
        assertTrue(TvBox.idleUntil(5000, () -> "1".equals(game.chenmicheck())));
        controller.pause().stop().destroy();
        // Destroying the activity leads to close, whose logout runs on its own thread. That is why
        // the test keeps idling until chenmicheck turns to "0".
        assertTrue(TvBox.idleUntil(5000, () -> "0".equals(game.chenmicheck())));
    }

    @Test
    public void unverifiedDeviceIsNotLoggedIn() throws Exception {
        nvnproject game = TvBox.started("box-unverified");
        TvBox.initstr(game);
        assertEquals("{\"Result\":\"0\"}", System.getProperty("game.SetRenZhengResult"));
        assertEquals("0", game.chenmicheck());
    }
}
