/*
 * Robolectric tests for product messaging. One PATH serves the thread list, the conversation load
 * and sending, told apart by an action parameter. The thread test checks that the request carries
 * action=threads and the user id, that a row shows the other user and the last message, and that a
 * tap opens the conversation with product, seller id and seller name. With user id "0" the thread
 * screen closes at once. The send test checks that an empty message is not posted, and that a
 * typed one is posted with sender and receiver and followed by a reload GET.
 */
package com.bramerex.mathbaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerex.mathbaria.activities.MessageListActivity;
import com.bramerex.mathbaria.activities.ProductMessageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MessageTest {
    /**
     * One endpoint handles threads, conversation and sending, told apart by the action parameter.
     */
    private static final String PATH = "products/messages.php";
    @Rule
    public TestServer portal = new TestServer();

    /**
     * Reads a text view from the first row only, since each list here holds one entry.
     */
    private static String text(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void threadsOpenConversation() {
        TestServer.logIn("7");
        portal.answer(PATH, "{\"success\":true,\"threads\":[{\"product_id\":5,\"other_user_id\":9,\"other_user_name\":\"করিম\","
                + "\"last_message\":\"দাম কত?\",\"last_message_time\":\"t\",\"product_title\":\"সাইকেল\",\"product_image\":\"\"}]}");
        MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.messageListRecyclerView);
        TestServer.until(() -> list.getChildCount() == 1);
        assertEquals("করিম", text(list, R.id.userNameText));
        assertEquals("দাম কত?", text(list, R.id.lastMessageText));
        RecordedRequest r = portal.request(PATH);
        // The thread list is requested by GET with action=threads and the logged-in user_id.
        assertEquals("threads", r.getRequestUrl().queryParameter("action"));
        assertEquals("7", r.getRequestUrl().queryParameter("user_id"));
        list.getChildAt(0).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(5, chat.getIntExtra("product_id", 0));
        // other_user_id from the thread becomes the seller_id extra, so the chat replies to that
        // user.
        assertEquals(9, chat.getIntExtra("seller_id", 0));
        assertEquals("করিম", chat.getStringExtra("seller_name"));
    }

    @Test
    public void nobodyLoggedInClosesThreads() {
        // A stored user id of "0" counts as nobody logged in.
        TestServer.logIn("0");
        assertTrue(Robolectric.buildActivity(MessageListActivity.class).setup().get().isFinishing());
    }

    // An empty message sends nothing; a typed one is posted, then the conversation reloads.
    @Test
    public void sendsMessage() throws Exception {
        TestServer.logIn("7");
        // The same reply answers both the first load and the reload after sending.
        portal.answer(PATH, "{\"success\":true,\"messages\":[{\"sender_id\":9,\"message\":\"আছে?\",\"created_at\":\"t\"}]}");
        ProductMessageActivity a = Robolectric.buildActivity(ProductMessageActivity.class, new Intent()
                .putExtra("product_id", 5).putExtra("seller_id", 9).putExtra("seller_name", "করিম")).setup().get();
        RecyclerView list = a.findViewById(R.id.messageRecyclerView);
        TestServer.until(() -> list.getChildCount() == 1);
        // startsWith is used because the row holds more than the message text.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("আছে?"));
        // This click comes before any text is typed, so nothing may be posted.
        a.findViewById(R.id.sendButton).performClick();
        ((TextView) a.findViewById(R.id.messageInput)).setText("হ্যাঁ");
        a.findViewById(R.id.sendButton).performClick();
        // Three requests are expected: the first load, the send POST and the reload.
        TestServer.until(() -> portal.count(PATH) >= 3);
        // Exactly one POST proves the empty click sent nothing.
        assertEquals(1, portal.requests.stream().filter(r -> r.getMethod().equals("POST")).count());
        // The second request is the send form: sender 7 is the logged-in user and receiver 9 is
        // the seller.
        assertEquals("action=send&product_id=5&sender_id=7&receiver_id=9&message=হ্যাঁ", TestServer.form(portal.requests.get(1)));
        // A GET after the POST is the conversation reload.
        assertEquals("GET", portal.requests.get(2).getMethod());
    }
}
