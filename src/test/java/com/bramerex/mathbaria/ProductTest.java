/*
 * Robolectric tests for product selling, listing and details. The sell test fills the form,
 * supplies one picked image through a registered content stream, and reads the multipart body part
 * by part. A logged-out seller is sent to login and the form closes. An empty field or no picked
 * image must block the post, each with its own toast. The list test checks the ৳-prefixed price
 * and that a tap passes the product id. The details tests check formatting of a fractional price
 * and the message button's extras, and that a non-numeric price or a refusal closes the screen.
 */
package com.bramerex.mathbaria;

import static com.bramerex.mathbaria.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerex.mathbaria.activities.AddProductActivity;
import com.bramerex.mathbaria.activities.ProductDetailsActivity;
import com.bramerex.mathbaria.activities.ProductListActivity;
import com.bramerex.mathbaria.activities.ProductMessageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProductTest {
    /**
     * ITEM is product 5 sold by user 9, with a %s placeholder so each test can choose the price
     * string.
     */
    private static final String ITEM = "{\"id\":5,\"title\":\"সাইকেল\",\"price\":\"%s\",\"description\":\"d\",\"category\":\"c\","
            + "\"user_name\":\"করিম\",\"phone_number\":\"017\",\"status\":\"a\",\"user_id\":9,\"created_at\":\"t\",\"images\":[]}";
    @Rule
    public TestServer portal = new TestServer();

    /**
     * Fills every field except images; the title is a parameter so one test can leave it empty.
     */
    private static void fill(Activity a, String title) {
        ((TextView) a.findViewById(R.id.titleInput)).setText(title);
        ((TextView) a.findViewById(R.id.priceInput)).setText("1500");
        ((TextView) a.findViewById(R.id.descriptionInput)).setText("নতুন");
        ((TextView) a.findViewById(R.id.phoneInput)).setText("017");
        ((AutoCompleteTextView) a.findViewById(R.id.categorySpinner)).setText("নিত্য প্রয়োজনীয়", false);
    }

    /**
     * Returns one multipart value: it finds name="x", skips the part headers up to the blank CRLF
     * CRLF line, and stops at the next CRLF. For name="price" followed by headers, a blank line
     * and "1500", it returns "1500".
     */
    private static String part(String body, String name) {
        return body.substring(body.indexOf("name=\"" + name + "\"")).split("\r\n\r\n", 2)[1].split("\r\n")[0];
    }

    /**
     * Builds the details screen with product id 5 as its extra.
     */
    private static ProductDetailsActivity details() {
        return Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("product_id", 5)).setup().get();
    }

    @Test
    public void sellsProduct() {
        TestServer.logIn("7");
        portal.answer("products/add.php", "{\"success\":true}");
        AddProductActivity a = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        fill(a, "সাইকেল");
        // The add-images button starts a picker; its intent is answered below with a content Uri.
        a.findViewById(R.id.addImagesButton).performClick();
        Uri uri = Uri.parse("content://pics/1");
        // The registered stream supplies the bytes "PIC" read from the picked Uri.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("PIC".getBytes()));
        // Returning RESULT_OK with the Uri as data stands in for the user picking one image.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        a.findViewById(R.id.submitButton).performClick();
        String body = portal.request("products/add.php").getBody().readUtf8();
        // The category is sent with its space replaced by an underscore, and the picked image
        // arrives as an images[] part holding PIC.
        String[] sent = {"title", "সাইকেল", "price", "1500", "description", "নতুন", "category", "নিত্য_প্রয়োজনীয়",
                "user_id", "7", "phone_number", "017", "images[]", "PIC"};
        // The array holds name and value pairs, so the loop steps by two.
        for (int i = 0; i < sent.length; i += 2) assertEquals(sent[i + 1], part(body, sent[i]));
        // A successful post shows a dialog instead of closing at once.
        TestServer.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggedOutSellerGoesToLogin() {
        // With no login stored, the screen starts login during setup.
        AddProductActivity a = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(AddProductActivity.class.getName(), login.getStringExtra("return_activity"));
        // The form also closes itself, so login must reopen it through return_activity.
        assertTrue(a.isFinishing());
    }

    // An empty field or no picked image sends nothing.
    @Test
    public void incompleteProductSendsNothing() {
        TestServer.logIn("7");
        AddProductActivity a = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        // The empty title must be refused before the image check.
        fill(a, "");
        a.findViewById(R.id.submitButton).performClick();
        assertEquals("সব তথ্য পূরণ করুন", ShadowToast.getTextOfLatestToast());
        fill(a, "সাইকেল");
        a.findViewById(R.id.submitButton).performClick();
        // With every field filled but no image picked, the image toast appears instead.
        assertEquals("কমপক্ষে একটি ছবি যোগ করুন", ShadowToast.getTextOfLatestToast());
        // A null recorded request proves neither submit reached the server.
        assertNull(portal.request("products/add.php"));
    }

    @Test
    public void listOpensProduct() {
        portal.answer("products/list.php", "{\"success\":true,\"products\":[" + String.format(ITEM, "1500") + "]}");
        ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.productRecyclerView);
        TestServer.until(() -> list.getChildCount() == 1);
        assertEquals("সাইকেল", text(a, R.id.titleText));
        // The list price is shown with a ৳ prefix and no grouping for 1500.
        assertEquals("৳1500", text(a, R.id.priceText));
        list.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("product_id", 0));
    }

    @Test
    public void detailsShowProductAndMessageSeller() {
        // A fractional price of 1234567.5 is used to test rounding and grouping.
        portal.answer("products/details.php", "{\"success\":true,\"data\":" + String.format(ITEM, "1234567.5") + "}");
        ProductDetailsActivity a = details();
        // The title text is empty until the details reply has been applied.
        TestServer.until(() -> !text(a, R.id.titleText).isEmpty());
        assertEquals("5", portal.request("products/details.php").getRequestUrl().queryParameter("id"));
        assertEquals("সাইকেল", text(a, R.id.titleText));
        // 1234567.5 is shown rounded to 1,234,568 with thousands separators.
        assertEquals("৳1,234,568", text(a, R.id.priceText));
        assertEquals("করিম", text(a, R.id.sellerNameText));
        a.findViewById(R.id.messageButton).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(5, chat.getIntExtra("product_id", 0));
        // The seller id comes from the product's user_id, 9.
        assertEquals(9, chat.getIntExtra("seller_id", 0));
        assertEquals("করিম", chat.getStringExtra("seller_name"));
    }

    // A non-numeric price or a refusal closes the screen.
    @Test
    public void badDetailsCloseScreen() {
        // The price "দাম" is not a number, so the screen must close even though success is true.
        portal.answer("products/details.php", "{\"success\":true,\"data\":" + String.format(ITEM, "দাম") + "}");
        ProductDetailsActivity a = details();
        TestServer.until(a::isFinishing);
        // The new reply replaces the previous one for the next details screen.
        portal.answer("products/details.php", "{\"success\":false,\"message\":\"পণ্য নেই\"}");
        ProductDetailsActivity b = details();
        TestServer.until(b::isFinishing);
        // A refusal also toasts the server's message field.
        assertEquals("পণ্য নেই", ShadowToast.getTextOfLatestToast());
    }
}
