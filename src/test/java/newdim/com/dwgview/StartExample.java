package newdim.com.dwgview;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import newdim.com.dwgview.activity.MainActivity;
import newdim.com.dwgview.activity.ViewActivity;
import standin.WebServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, with the web server's stand-in answering for its hosts,
 * and prints the screen that opens and the page it shows.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        WebServer server = WebServer.start();
        try {
            MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            final Intent[] opened = new Intent[1];
            Hosts.waitFor("the home page", () -> (opened[0] = shadowOf(launcher).getNextStartedActivity()) != null);
            System.out.println("Opened: " + opened[0].getComponent().getClassName());

            ViewActivity view = Robolectric.buildActivity(ViewActivity.class, opened[0]).setup().get();
            WebView webView = view.findViewById(R.id.webview);
            System.out.println("ViewActivity shows: " + shadowOf(webView).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
