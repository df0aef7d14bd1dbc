package com.qihoo.gamecenter.sdk.common.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

    private Context context;

    /** A task whose "request" answers with the envelope it was given as its first argument. */
    static class EchoTask extends BaseTask {
        EchoTask(Context context) {
            super(context, new Intent());
        }

        @Override
        protected String doInBackground(String... params) {
            return getArg(params, 0) + getArg(params, 5);
        }
    }

    /** Records each onJsonResult call. */
    static class Recorder extends CancelableCallback {
        final List<Object[]> calls = new ArrayList<Object[]>();

        @Override
        public void onJsonResult(int errorCode, String errorMsg, JSONObject content) {
            calls.add(new Object[] {errorCode, errorMsg, content == null ? null : content.toString()});
        }
    }

    static class Deprecated extends DeprecatedResultCallback {
        int before;
        String contentString;

        @Override
        public void onBeforeResult() {
            before++;
        }

        @Override
        public void onResult(String networkResult, Context context) {
            super.onResult(networkResult, context);
            contentString = getContentString();
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowToast.reset();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("callback not reached", done.getAsBoolean());
    }

    @Test
    public void subclassDeliversItsStringToEachCallback() throws Exception {
        String envelope = "{\"error_code\":\"0\",\"error_msg\":\"\",\"content\":{\"n\":1}}";

        final String[] plain = new String[2];
        new EchoTask(context).executeWithCallback(new ResultCallback() {
            @Override
            public void onResult(String s, Context ctx) {
                plain[0] = s;
                plain[1] = ctx == context ? "ctx" : "other";
            }
        }, envelope);
        waitFor(() -> plain[0] != null);
        assertEquals(envelope, plain[0]);
        assertEquals("ctx", plain[1]);

        final Recorder cancelable = new Recorder();
        new EchoTask(context).executeWithCallbackOnPool(cancelable, envelope);
        waitFor(() -> !cancelable.calls.isEmpty());
        assertEquals(1, cancelable.calls.size());
        assertEquals(0, cancelable.calls.get(0)[0]);
        assertEquals("{\"n\":1}", cancelable.calls.get(0)[2]);

        final Deprecated deprecated = new Deprecated();
        new EchoTask(context).executeWithCallback(deprecated, envelope);
        waitFor(() -> deprecated.contentString != null);
        assertEquals(1, deprecated.before);
        assertEquals("{\"n\":1}", deprecated.contentString);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelableCallbackShowsServerErrorsDropsWhenCanceledAndFlagsBadJson() {
        Recorder callback = new Recorder();
        callback.onResult("{\"error_code\":4010,\"error_msg\":\"余额不足\",\"content\":{}}", context);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(4010, callback.calls.get(0)[0]);
        assertEquals("余额不足", callback.calls.get(0)[1]);

        callback.onResult("not json", context);
        callback.onResult(null, context);
        assertEquals(3, callback.calls.size());
        for (int i = 1; i < 3; i++) {
            assertEquals(-1, callback.calls.get(i)[0]);
            assertEquals("JSON PARSE ERROR!!!", callback.calls.get(i)[1]);
            assertNull(callback.calls.get(i)[2]);
        }

        callback.cancel();
        callback.onResult("{\"error_code\":0,\"content\":{}}", context);
        assertEquals(3, callback.calls.size());
    }

    @Test
    public void deprecatedCallbackShowsOnlyErrorsThatHaveAMessage() {
        Deprecated callback = new Deprecated();
        callback.onResult("{\"error_code\":2,\"error_msg\":\"\"}", context);
        callback.onResult("{\"error_msg\":\"成功\",\"content\":{\"a\":1}}", context);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("{\"a\":1}", callback.contentString);

        callback.onResult("{\"error_code\":7,\"error_msg\":\"网络异常\"}", context);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertNull(callback.contentString);
        callback.onResult("{broken", context);
        assertNull(callback.contentString);
        assertEquals(4, callback.before);
    }
}
