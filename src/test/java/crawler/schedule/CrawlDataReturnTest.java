/*
 * Drives CrawlDataReturn.returnCrawlData against a local CallbackReceiver and checks both the
 * summary string it returns and the parameters the receiver got. Each test uses a fresh context
 * with field.maxLength 5 and URLs on the receiver's port. The summary names the channel, the rows
 * sent and the index count after sending.
 */
package crawler.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import callback.CallbackReceiver;
import com.soso.crawler.bean.CrawlField;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrawlDataReturnTest {

    private CallbackReceiver receiver;

    private CrawlerContext context;

    private String hessianUrl;

    private String formUrl;

    /**
     * Two pages under rules version 7: the first has an 11-character title and an empty price, the
     * second only a title, so length cutting and the price check both have something to act on.
     */
    private final List<List<CrawlField>> pages = Arrays.asList(
        Arrays.asList(new CrawlField("title", "Hello world", 7L), new CrawlField("price", "", 7L)),
        Arrays.asList(new CrawlField("title", "Two", 7L)));

    @Before
    public void startReceiver() throws Exception {
        receiver = new CallbackReceiver(0);
        hessianUrl = "http://127.0.0.1:" + receiver.getPort() + "/hessian";
        formUrl = "http://127.0.0.1:" + receiver.getPort() + "/form";
        context = JobSchedulerTest.newContext("field.maxLength", "5");
    }

    @After
    public void stopReceiver() {
        receiver.stop();
    }

    private String returnCrawlData(String requestUrl, String checkConfig, String sendUrl,
            int sendMode) {
        // Everything but the callback URL, check configuration, send URL and send mode is fixed,
        // so the expected parameter values below follow from these arguments.
        return CrawlDataReturn.returnCrawlData(context, new Site(3L),
            new CrawlCallback(checkConfig), new CallbackRequest(requestUrl), new UrlIndex(3),
            11L, "http://site/list", "http://site/page", pages, null, "http://site/next",
            sendUrl, 2, true, null, true, 0, sendMode);
    }

    @Test
    public void sendsOverHessian() {
        // Two rows sent on top of the index's 3 give countRows=5, and the first title arrives cut
        // to Hello.
        assertEquals("hessian: rows=2 countRows=5 isError=false",
            returnCrawlData(formUrl, "title", hessianUrl, 0));
        Map<String, String> received = receiver.received;
        assertEquals("[{\"title\":\"Hello\",\"price\":\"\"},{\"title\":\"Two\"}]",
            received.get("crawlData"));
        assertEquals("http://site/page", received.get("crawlUrl"));
        assertEquals("http://site/list", received.get("originalUrl"));
        assertEquals("11", received.get("originalUrlId"));
        assertEquals("7", received.get("rulesVerId"));
        assertEquals("0", received.get("exceptionTimes"));
        assertEquals("http://site/next", received.get("nextLink"));
        assertEquals("2", received.get("pageTimes"));
        assertEquals("true", received.get("isFirstReturn"));
        assertFalse(received.containsKey("crawlDataLogId"));
    }

    @Test
    public void fallsBackToAFormPostOnlyOnAHessianProtocolError() {
        // Hessian sent to the form endpoint hits a protocol error, so the form post takes over.
        assertEquals("form: rows=2 countRows=5 isError=false",
            returnCrawlData(formUrl, null, formUrl, 0));
        assertEquals("http://site/page", receiver.received.get("crawlUrl"));

        // A missing path gives null, while an unreachable port is not a protocol error and its
        // ConnectException shows in the result.
        assertNull(returnCrawlData(hessianUrl.replace("hessian", "missing"), null, formUrl, 0));
        assertTrue(returnCrawlData(formUrl, null, "http://127.0.0.1:1/hessian", 0)
            .contains("ConnectException"));
    }

    @Test
    public void sendsThroughTheDataSender() {
        // Send mode 1 goes through DataSender as a form post.
        assertEquals("form: rows=2 countRows=5 isError=false",
            returnCrawlData(hessianUrl, null, formUrl, 1));
        assertEquals("11", receiver.received.get("originalUrlId"));
    }

    @Test
    public void sendsTheErrorOfAFailedCheckWithoutData() {
        // Page 1's empty price fails the check: no rows go out, the count stays 3, and rulesVerId
        // is sent as 0 along with the error log.
        assertEquals("hessian: rows=0 countRows=3 isError=true",
            returnCrawlData(formUrl, "title, price", hessianUrl, 0));
        assertNull(receiver.received.get("crawlData"));
        assertEquals("0", receiver.received.get("rulesVerId"));
        String errorLog = receiver.received.get("errorLog");
        assertTrue(errorLog, errorLog.contains("Site[id=3]")
            && errorLog.contains("http://site/page: page 1") && errorLog.contains("price"));
    }

    @Test
    public void sendsNothingWithoutACallbackUrl() {
        // No callback URL means no call at all and a null result.
        assertNull(returnCrawlData(null, null, hessianUrl, 0));
        assertNull(receiver.received);
    }
}
