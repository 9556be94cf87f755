package app.prinenix.rest;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.ServerUrls;

public class RestTest {
    /** The state a finished first run and a login leave. */
    static void loggedIn(AppDriver app) {
        PrefManager p = AppController.getInstance().getPrefManger();
        p.storeFirstLangTime();
        p.storeNewFirstTime();
        p.setAppLang("fa");
        p.setSeeHelp();
        p.setToken("tok");
        p.setLogin();
        p.setUserToken("tok");
        ServerUrls.URL = app.server.url() + "/api/v1/";
    }

    /** The stand-in's current answer for a GET route. */
    static String get(AppDriver app, String route) throws Exception {
        try (java.io.InputStream in = new java.net.URL(app.server.url() + "/api/v1/" + route).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
