/*
 * Robolectric tests for ArticleSummaryAdapter, which bind rows into a ListView and fetch focus
 * images from a local HttpServer. The server counts requests and answers 404 for /missing.png. For
 * any other path it holds the response until the release latch opens, so a test can inspect a row
 * while its download is pending and then let it finish. awaitDownload bridges the server thread
 * and Robolectric's paused main looper by polling until a result is posted, then running it.
 */
package proj.siangtan.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proj.siangtan.android.R;
import proj.siangtan.android.domain.ArticleSummary;

@RunWith(RobolectricTestRunner.class)
public class ArticleSummaryAdapterTest {
    private HttpServer server;
    /**
     * Counts every request, 404s included, so tests can show that a cached image is not fetched
     * again.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * A count of one means the first countDown frees every waiting handler, and every later
     * request is answered at once.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final ListView parent = new ListView(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back; the second 0 keeps
        // the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            if (exchange.getRequestURI().getPath().equals("/missing.png")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                try {
                    // Blocks the handler thread until the test opens the latch, so a 200 response
                    // cannot arrive early.
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // The declared length of 4 matches the four bytes written next.
                exchange.sendResponseHeaders(200, 4);
                exchange.getResponseBody().write(new byte[] { 1, 2, 3, 4 });
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Opening the latch first lets any handler still waiting finish before stop(0) shuts the
        // server down.
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Fills every field, so each test varies only the category, which picks the row style, and the
     * focusImage.
     */
    private static ArticleSummary article(String category, String focusImage) {
        ArticleSummary article = new ArticleSummary();
        article.setCategory(category);
        article.setRoom("第一开标室");
        article.setTitle("道路工程");
        article.setOpenTime("09:30");
        article.setCategoryText("开标");
        article.setSource("湘潭");
        article.setPublishTime("2026-12-01");
        article.setFocusImage(focusImage);
        return article;
    }

    /**
     * Copies the rows into a fresh ArrayList because Arrays.asList is fixed-size, while cleanup
     * empties the list and add grows it.
     */
    private ArticleSummaryAdapter adapter(ArticleSummary... articles) {
        return new ArticleSummaryAdapter(RuntimeEnvironment.getApplication(), R.layout.article_summary_item,
                new ArrayList<>(Arrays.asList(articles)));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** Waits up to five seconds for a download to post its result, then runs the main looper. */
    private static void awaitDownload() throws InterruptedException {
        // Polls up to 500 times at 10 ms while the main looper has nothing queued. If nothing
        // arrives within five seconds, idle() runs an empty queue and the assertion after it
        // fails.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsBindInThreeStyles() {
        ArticleSummaryAdapter adapter = adapter(article("biddingRoom", null), article("tradeOfLand", null),
                article("notice", null));
        View row = adapter.getView(0, null, parent);
        // biddingRoom joins room and title with a space, hides the plain source view, and puts
        // openTime and categoryText in the trade views.
        assertEquals("第一开标室 道路工程", text(row, R.id.article_title));
        assertEquals(View.GONE, visibility(row, R.id.article_source));
        assertEquals(View.VISIBLE, visibility(row, R.id.article_trade_layout));
        assertEquals("09:30", text(row, R.id.article__trade_source));
        assertEquals("开标", text(row, R.id.article_trade_publishTime));

        // Passing the row back as convertView must reuse it, so each style must undo what the
        // previous one set; tradeOfLand hides the publish-time view and drops the room prefix.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("道路工程", text(row, R.id.article_title));
        assertEquals(View.GONE, visibility(row, R.id.article_publishTime));
        assertEquals("湘潭", text(row, R.id.article__trade_source));
        assertEquals("2026-12-01", text(row, R.id.article_trade_publishTime));
        assertEquals(TextUtils.TruncateAt.END, ((TextView) row.findViewById(R.id.article_title)).getEllipsize());

        // notice shows the plain source and publish-time views and hides the trade layout.
        assertSame(row, adapter.getView(2, row, parent));
        assertEquals(View.VISIBLE, visibility(row, R.id.article_source));
        assertEquals(View.GONE, visibility(row, R.id.article_trade_layout));
        assertEquals("湘潭", text(row, R.id.article_source));
        assertEquals("2026-12-01", text(row, R.id.article_publishTime));
    }

    @Test
    public void focusImageDownloadsOnceAndIsCached() throws Exception {
        ArticleSummaryAdapter adapter = adapter(article("notice", url("/a.png")));
        ImageView image = adapter.getView(0, null, parent).findViewById(R.id.article_image);
        // While the server holds the response the image is INVISIBLE rather than GONE, so it keeps
        // its space.
        assertEquals(View.INVISIBLE, image.getVisibility());
        release.countDown();
        awaitDownload();
        assertEquals(View.VISIBLE, image.getVisibility());

        // A second row for the same article gets the same Drawable object at once, and the request
        // count stays 1.
        ImageView again = adapter.getView(0, null, parent).findViewById(R.id.article_image);
        assertEquals(View.VISIBLE, again.getVisibility());
        assertSame(image.getDrawable(), again.getDrawable());
        assertEquals(1, requests.get());
    }

    @Test
    public void reboundRowDoesNotTakeTheOldImage() throws Exception {
        ArticleSummaryAdapter adapter = adapter(article("notice", url("/a.png")), article("notice", ""),
                article("biddingRoom", null));
        View row = adapter.getView(0, null, parent);
        // Rebinding the row to an article with an empty focusImage before the download returns
        // hides the image.
        adapter.getView(1, row, parent);
        ImageView image = row.findViewById(R.id.article_image);
        assertEquals(View.GONE, image.getVisibility());
        // A second row starts on the same image article and is then rebound to the biddingRoom
        // article, whose image is null.
        View room = adapter.getView(0, null, parent);
        adapter.getView(2, room, parent);
        ImageView roomImage = room.findViewById(R.id.article_image);
        release.countDown();
        awaitDownload();
        // Once the held download lands, neither rebound row shows its drawable or becomes visible,
        // so a late result must not reach a row that now shows another article.
        assertEquals(View.GONE, image.getVisibility());
        assertNull(image.getDrawable());
        assertEquals(View.GONE, roomImage.getVisibility());
        assertNull(roomImage.getDrawable());
    }

    @Test
    public void failedDownloadLeavesTheImageHidden() throws Exception {
        ArticleSummaryAdapter adapter = adapter(article("notice", url("/missing.png")));
        ImageView image = adapter.getView(0, null, parent).findViewById(R.id.article_image);
        // A 404 is not held by the latch, so a fixed half-second sleep stands in for
        // awaitDownload. The image stays INVISIBLE with no drawable, and the count of 1 shows no
        // retry in that time.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests.get());
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertNull(image.getDrawable());
    }

    @Test
    public void cleanupEmptiesTheCacheAndTheList() throws Exception {
        ArticleSummary article = article("notice", url("/a.png"));
        ArticleSummaryAdapter adapter = adapter(article);
        // Opened before getView so the first download completes without waiting.
        release.countDown();
        ImageView image = adapter.getView(0, null, parent).findViewById(R.id.article_image);
        awaitDownload();
        assertEquals(View.VISIBLE, image.getVisibility());

        // cleanup empties both the rows and the image cache: adding and binding the same article
        // again sends a second request.
        adapter.cleanup();
        assertEquals(0, adapter.getCount());
        adapter.add(article);
        adapter.getView(0, null, parent);
        awaitDownload();
        assertEquals(2, requests.get());
    }
}
