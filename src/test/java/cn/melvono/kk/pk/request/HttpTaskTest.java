/*
 * Submits HttpTask requests through a TaskDispatcher to a LocalServer and checks the statuses the
 * listener hears. Success gives -2 then 200, a refused connection or an error answer gives -2 then
 * -3, and no active network gives only -4. On completion the listener copies the response headers
 * and body into volatile fields. They are volatile because the listener runs off the test thread,
 * and the assertions read them afterwards.
 */
package cn.melvono.kk.pk.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melvono.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final byte[] content = "served body".getBytes();
  private LocalServer server;
  private volatile Map headers;
  private volatile byte[] body;

  @Before
  public void setUp() throws Exception {
    server = new LocalServer();
    server.files.put("/r", content);
  }

  @After
  public void tearDown() throws Exception {
    server.close();
  }

  /** Submits task and returns the statuses heard, once count of them came. */
  private List<Integer> run(HttpTask task, int count) throws InterruptedException {
    List<Integer> heard = new CopyOnWriteArrayList<>();
    // The stream is read inside the callback when the completed status arrives; IOException is
    // rethrown unchecked because the lambda cannot throw it.
    task.setListener((t, status) -> {
      heard.add(status);
      if (status == NetworkTask.STATUS_COMPLETED) {
        headers = t.getResponseHeaders();
        try {
          body = t.getResponseStream().readAllBytes();
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    });
    new TaskDispatcher().submit(task);
    // Polls up to 200 times at 50 ms, about 10 seconds, and returns whatever was heard, so a short
    // or wrong list shows up in the caller's assertEquals.
    for (int i = 0; i < 200 && heard.size() < count; i++)
      Thread.sleep(50);
    return heard;
  }

  @Test
  public void requestSendsItsHeadersAndHearsTheAnswer() throws Exception {
    HttpTask task = new HttpTask(context, new Request(server.url("/r")));
    task.getRequest().addHeader("X-Caller", "test");
    assertEquals(Arrays.asList(-2, 200), run(task, 2));
    assertEquals("test", server.requests.get(0).get("X-Caller"));
    // The body "served body" is 11 bytes, so the header must read "11".
    assertEquals("" + content.length, headers.get("Content-Length"));
    assertArrayEquals(content, body);
  }

  @Test
  public void refusedConnectionAndErrorAnswerFailWithTheirError() throws Exception {
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    HttpTask refused = new HttpTask(context, new Request("http://127.0.0.1:" + closed.getLocalPort() + "/"));
    assertEquals(Arrays.asList(-2, -3), run(refused, 2));
    assertTrue(refused.getError() instanceof ConnectException);

    HttpTask missing = new HttpTask(context, new Request(server.url("/missing")));
    assertEquals(Arrays.asList(-2, -3), run(missing, 2));
    // The 404 answer for an unserved path must surface as an HttpResponseException carrying that
    // code.
    assertEquals(404, ((HttpResponseException) missing.getError()).getStatusCode());
  }

  @Test
  public void noActiveNetworkFailsWithoutRequest() throws Exception {
    // With no active network the task must report -4 before any request reaches the server.
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertEquals(Arrays.asList(-4), run(new HttpTask(context, new Request(server.url("/r"))), 1));
    assertTrue(server.requests.isEmpty());
  }
}
