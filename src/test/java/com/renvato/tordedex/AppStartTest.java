/*
 * Robolectric tests of the app's start. A launch with no newer hot pack should reach the game view
 * and hand the login server's data to the game. The generated LoadingBinding should find its views
 * or name the first missing one. NetUtil should post a body and parse the answer as an object or
 * an array, or give null. Before each test the servers' data is reloaded and HotVersionCode is
 * cleared.
 */
package com.renvato.tordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvato.tordedex.databinding.LoadingBinding;
import com.sun.net.httpserver.HttpServer;
import com.umeng.commonsdk.UMConfigure;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Servers;
import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void servers() throws Exception {
        Servers.start(true);
        // An empty HotVersionCode makes getHotPack answer with an empty Packs list, so the app
        // starts without downloading anything.
        Servers.login.setProperty("HotVersionCode", "");
        Servers.login.setProperty("BeiAnHao", "ICP-TEST-1");
    }

    @Test
    public void launchWithNoNewerPackLoadsTheGameAndStartsIt() throws Exception {
        nvnproject game = TvBox.started("box-start");
        // The app is expected to have configured UMConfigure with this key and channel by the time
        // the game view shows.
        assertEquals("YOUR_TD_APPID", UMConfigure.appkey);
        assertEquals("tv", UMConfigure.channel);
        assertEquals("box-start", nvnproject.account);
        // initstr returns JSON. bossId is the ANDROID_ID that launch set, and BeiAnHao is passed
        // through from the login server's answer.
        JSONObject app = new JSONObject(TvBox.initstr(game));
        assertEquals("box-start", app.getString("bossId"));
        assertEquals("ICP-TEST-1", app.getString("BeiAnHao"));
        assertTrue(TvBox.screen(game).contains("game view"));
    }

    @Test
    public void loadingBindingBindsTheLayoutsViews() {
        LoadingBinding binding = LoadingBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        assertEquals(R.id.imageView1, binding.imageView1.getId());
        assertEquals(R.id.lblTitle, binding.lblTitle.getId());
        assertEquals(R.id.progressBar, binding.progressBar.getId());
        // Checks that lblTitle is a direct child of the layout's root, not of a nested group.
        assertEquals(binding.getRoot(), binding.lblTitle.getParent());
    }

    @Test
    public void bindNamesTheFirstMissingView() {
        // The root holds only imageView1, so bind finds that view and then fails on lblTitle,
        // naming it by its full resource name.
        RelativeLayout root = new RelativeLayout(RuntimeEnvironment.getApplication());
        ImageView logo = new ImageView(RuntimeEnvironment.getApplication());
        logo.setId(R.id.imageView1);
        root.addView(logo);
        try {
            LoadingBinding.bind(root);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: com.renvato.tordedex:id/lblTitle", e.getMessage());
        }
    }

    @Test
    public void netUtilPostsItsBodyAndParsesTheAnswer() throws Exception {
        String url = echoServer();
        // The server echoes each body, so loadUrl should return exactly what was posted.
        assertEquals("a=1&b=2", NetUtil.loadUrl(url, "a=1&b=2"));
        assertEquals(7, NetUtil.getJsonFromUrl(url, "{\"v\":7}").getInt("v"));
        assertEquals(2, NetUtil.getJsonArrayFromUrl(url, "[1,2]").length());
    }

    @Test
    public void netUtilGivesNullForAnAnswerThatIsNotJson() throws Exception {
        String url = echoServer();
        // "not json" cannot be parsed as an object, and an object body is not an array, so both
        // calls are expected to give null instead of throwing.
        assertNull(NetUtil.getJsonFromUrl(url, "not json"));
        assertNull(NetUtil.getJsonArrayFromUrl(url, "{\"v\":7}"));
    }

    /** A server on this machine that answers each request with its body. */
    private static String echoServer() throws Exception {
        // Port 0 lets the system choose a free port, which the returned URL then carries.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
                Servers.reply(exchange, 200, Servers.readBody(exchange).getBytes(StandardCharsets.UTF_8)));
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }
}
