/*
 * Tests the hot update at start, where the login server offers pack version 7. The app either
 * downloads and unpacks the pack into its files directory, stores the version and loads the new
 * library, or skips the download when the stored version already matches. A failed download or a
 * failed sign check leaves a message on the loading screen and sets the activity's private isExit
 * flag, which is read by reflection.
 */
package com.renvato.tordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import standin.Servers;
import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The place where the unpacked pack's library is expected under the app's files directory.
     */
    private final File packedLibrary = new File(app.getFilesDir(), "Library/package/libgame.so");

    @Before
    public void servers() throws Exception {
        Servers.start(true);
        Servers.login.setProperty("HotVersionCode", "7");
        Servers.login.setProperty("packUrl", "http://login.example:8500/packs/game.zip");
    }

    @Test
    public void newerPackIsDownloadedUnpackedAndItsLibraryStarted() throws Exception {
        nvnproject game = TvBox.started("box-update");
        assertTrue(game.ivLogo != null);
        assertTrue(packedLibrary.isFile());
        // The downloaded archive is expected to be gone once it has been unpacked.
        assertFalse(new File(app.getFilesDir(), "assets.zip").exists());
        // version_code records the installed pack's version and defaults to 0 when none is stored.
        assertEquals(7, app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getInt("version_code", 0));
        assertTrue(ShadowLog.getLogsForTag("nvnproject").stream().anyMatch(log -> log.msg.equals("新的so存在")));
    }

    @Test
    public void storedVersionEqualToThePacksStartsWithoutDownloading() throws Exception {
        // commit writes the value synchronously, so the stored 7 is in place before launch
        // compares it with the offered 7.
        app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("version_code", 7).commit();
        nvnproject game = TvBox.started("box-current");
        assertNull(game.myDownload);
        assertFalse(packedLibrary.exists());
    }

    @Test
    public void packThatFailsToDownloadShowsUpgradeFailed() throws Exception {
        // The server serves only /packs/game.zip and answers 404 for any other path, so this
        // download fails.
        Servers.login.setProperty("packUrl", "http://login.example:8500/packs/missing.zip");
        nvnproject game = TvBox.launch("box-bad-pack").get();
        assertTrue(TvBox.idleUntil(30000, () -> TvBox.loadingMessage(game) != null));
        assertTrue(TvBox.loadingMessage(game).endsWith("版本升级失败"));
        assertTrue(isExit(game));
        assertFalse(TvBox.gameStarted(game));
    }

    @Test
    public void answerFailingTheSignCheckShowsNetworkFailure() throws Exception {
        // With another salt, the server's MD5 of Channel + TimeStamp + salt no longer equals the
        // app's Sign, so it answers Result "0".
        Servers.login.setProperty("salt", "another salt");
        nvnproject game = TvBox.launch("box-bad-sign").get();
        assertTrue(TvBox.idleUntil(30000, () -> TvBox.loadingMessage(game) != null));
        assertEquals("网络连接失败，请检查您的网络", TvBox.loadingMessage(game));
        assertTrue(isExit(game));
    }

    @Test
    public void exitgameFinishesAndEndsTheProcess() throws Exception {
        Servers.login.setProperty("HotVersionCode", "");
        nvnproject game = TvBox.started("box-exit");
        game.exitgame();
        assertTrue(game.isFinishing());
        // Under Robolectric the kill is recorded by ShadowProcess instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static boolean isExit(nvnproject game) throws Exception {
        Field isExit = nvnproject.class.getDeclaredField("isExit");
        isExit.setAccessible(true);
        return isExit.getBoolean(game);
    }
}
