/*
 * A static toolbox shared by the ordering screens: debug logging, price and card-number
 * formatting, query strings built from the OrderSDK singleton and stored preferences, gzip-aware
 * response bodies and XML parsers, keyboard and screen checks, and the steps that close a
 * successful payment. Bitmaps go through two cache levels: OrderSDK's in-memory cache first, then
 * files in the app cache directory named from the URL's hash. There is no instance state; the
 * methods read and write OrderSDK fields and the preferences from AppPreferences. Many public
 * methods only forward to one implementation under another name.
 */
package com.library.zomato.ordering.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.data.ZNotification;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.order.TabPreferences;
import com.library.zomato.ordering.order.ZFragmentContainerActivity;
import com.library.zomato.ordering.xml.XmlParser;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Helpers of the ordering library: logging, prices, request parameters and headers, response
 * bodies, keyboard, images, memory and the end of a payment.
 */
public class OrderUtils {

    /**
     * Every line logged here goes out under this one tag, with the caller's tag inside the
     * message.
     */
    private static final String TAG = "OrderSDK";

    /** Request code of the locality picker (LocationSelectionActivity). */
    public static final int LOCATION_REQUEST_CODE = 135;

    /** Whether the app may dial the restaurant from an order. */
    public static boolean callEnabled = true;

    // ---- logging ----

    public static void log(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    public static void logTime(String tag, long millis) {
        // There is no separator between tag and number, so logTime("load ", 42) writes load 42 ms.
        Log.d(TAG, tag + millis + " ms");
    }

    public static void logBundle(Bundle bundle) {
        // A null bundle logs nothing.
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            // Values of any type are printed through string concatenation, with null printed as
            // null.
            log("bundle", key + " = " + bundle.get(key));
        }
    }

    // ---- prices ----

    static String amount(double value) {
        // Whole values print with no decimals and others with exactly two, so 120.0 gives 120 and
        // 99.5 gives 99.50. DecimalFormat takes the default locale's symbols, so the separator may
        // be a comma. The long cast assumes whole values fit in a long.
        return value == Math.rint(value) ? String.valueOf((long) value) : new DecimalFormat("0.00").format(value);
    }

    /** "Rs 120" or, with the currency as suffix, "120 Rs"; whole amounts lose their decimals. */
    public static String formatPrice(String currency, double value, boolean suffix) {
        // A null or blank currency gives the bare amount with no space.
        String c = currency == null ? "" : currency.trim();
        if (c.length() == 0) {
            return amount(value);
        }
        return suffix ? amount(value) + " " + c : c + " " + amount(value);
    }

    /** Like formatPrice, rounded to a whole amount. */
    public static String formatPriceShort(String currency, double value, boolean suffix) {
        // Math.round rounds half up to a long, so 99.5 becomes 100 and -0.5 becomes 0, and the
        // result always prints without decimals.
        return formatPrice(currency, Math.round(value), suffix);
    }

    /**
     * formatCurrency, formatAmount and formatMaxAmount give exactly what formatPrice gives.
     */
    public static String formatCurrency(String currency, double value, boolean suffix) {
        return formatPrice(currency, value, suffix);
    }

    public static String formatAmount(String currency, double value, boolean suffix) {
        return formatPrice(currency, value, suffix);
    }

    public static String formatMaxAmount(String currency, double value, boolean suffix) {
        return formatPrice(currency, value, suffix);
    }

    /** Groups of four: "4111XXXXXX1111" gives "4111 XXXX XX11 11". */
    public static String formatCardNumber(String number) {
        // null gives an empty string. The characters are not checked, so anything is grouped.
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            // A space goes before every index that is a multiple of four, never at the start or
            // the end. Twelve characters give three groups, and thirteen leave one character in a
            // fourth group.
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(number.charAt(i));
        }
        return sb.toString();
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Only an active network that reports itself connected counts, so a network still
            // connecting gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            // Any failure while asking the connectivity service counts as offline.
            return false;
        }
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    // ---- request parameters ----

    static String encode(String s) {
        // null becomes an empty value, and spaces encode as + as in form encoding.
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            // The JVM always supports UTF-8, so this branch is not reached in practice; if it
            // were, it would give an empty value.
            return "";
        }
    }

    /**
     * The session parameters: guest id, user id, city, language. They start with "&" because the
     * callers add them both right after "?" and after other parameters ("?&a=1" reads as "?a=1").
     */
    public static String getUrlParams(Context context) {
        OrderSDK sdk = OrderSDK.getInstance();
        SharedPreferences prefs = AppPreferences.getPreferences();
        // Without stored preferences, or without a stored uid, the user id is sent as 0.
        int uid = prefs == null ? 0 : prefs.getInt("uid", 0);
        // The guest id is URL-encoded, while the city id and the language go in as read. They are
        // taken from the singleton and the default locale at call time, so a locale change affects
        // the next request.
        return "&access_uuid=" + encode(sdk.getAccess_uuid()) + "&user_id=" + uid + "&city_id=" + sdk.city_id
                + "&lang=" + Locale.getDefault().getLanguage();
    }

    public static String getUrlParameters(Context context) {
        return getUrlParams(context);
    }

    public static String getRequestParams(Context context) {
        return getUrlParams(context);
    }

    /** The session parameters and the location. */
    public static String getLocationParams(Context context) {
        OrderSDK sdk = OrderSDK.getInstance();
        // lat and lon are appended after the session parameters as plain numbers, straight from
        // the singleton.
        return getUrlParams(context) + "&lat=" + sdk.lat + "&lon=" + sdk.lon;
    }

    public static String getCommonParams(Context context) {
        return getLocationParams(context);
    }

    /** The session parameters for the end of a list URL. */
    public static String getUrlSuffix(Context context) {
        return getUrlParams(context);
    }

    /**
     * Asks for gzip, which getContent undoes when the server honours it, and sends the guest id
     * and the OS release with every POST.
     */
    public static void addHeaders(HttpPost post, Context context) {
        post.addHeader("Accept-Encoding", "gzip");
        // The guest id goes into this header unencoded, while getUrlParams URL-encodes it.
        post.addHeader("X-Access-UUID", OrderSDK.getInstance().getAccess_uuid());
        post.addHeader("User-Agent", "OrderSDK/Android " + Build.VERSION.RELEASE);
    }

    // ---- response bodies ----

    /** The body of a response, un-gzipped when the server compressed it. */
    public static InputStream getContent(HttpResponse response) throws IOException {
        // A missing response or entity yields an empty stream, so parsers see no content instead
        // of a null.
        if (response == null || response.getEntity() == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        InputStream in = response.getEntity().getContent();
        Header encoding = response.getFirstHeader("Content-Encoding");
        // The check ignores case and matches any value that contains gzip; other encodings pass
        // through undecoded.
        if (encoding != null && encoding.getValue().toLowerCase(Locale.US).contains("gzip")) {
            // GZIPInputStream reads the gzip header in its constructor, so a body that only claims
            // to be gzip throws IOException here.
            return new GZIPInputStream(in);
        }
        return in;
    }

    /**
     * getInputStream, toInputStream, decodeStream and getResponseStream all return exactly what
     * getContent returns.
     */
    public static InputStream getInputStream(HttpResponse response) throws IOException {
        return getContent(response);
    }

    public static InputStream toInputStream(HttpResponse response) throws IOException {
        return getContent(response);
    }

    public static InputStream decodeStream(HttpResponse response) throws IOException {
        return getContent(response);
    }

    public static InputStream getResponseStream(HttpResponse response) throws IOException {
        return getContent(response);
    }

    /**
     * getParser(InputStream) and newParser do the same thing; the HttpResponse overload un-gzips
     * the body first.
     */
    public static XmlParser getParser(InputStream in) throws IOException {
        return new XmlParser(in);
    }

    public static XmlParser getParser(HttpResponse response) throws IOException {
        return new XmlParser(getContent(response));
    }

    public static XmlParser newParser(InputStream in) throws IOException {
        return new XmlParser(in);
    }

    // ---- screen and keyboard ----

    public static void hideKeyboard(Activity activity, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no view given, the window's decor view supplies the token, so the keyboard
            // closes for the whole window.
            imm.hideSoftInputFromWindow((view != null ? view : activity.getWindow().getDecorView()).getWindowToken(), 0);
        } catch (Exception e) {
            // Failures such as a null activity are only printed.
            e.printStackTrace();
        }
    }

    /** Whether the soft keyboard takes the bottom of the window (the visible part is a quarter shorter). */
    public static boolean isKeyboardOpen(View rootView) {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        // Take a root 1920 px tall: a visible frame ending at 1200 hides 720, more than 480, so
        // the keyboard counts as open; ending at 1800 hides 120, so closed. A root not laid out
        // yet, with height 0, counts as closed.
        return height > 0 && height - visible.bottom > height / 4;
    }

    public static int dpToPx(float dp, Context context) {
        // The float result is truncated toward zero, so 1 dp at density 1.5 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsStatusBarColor() {
        return isLollipopOrAbove();
    }

    // ---- images ----

    static File bitmapFile(String url, Context context) {
        // The name comes from the URL's String hashCode in hex, which is the same for the same URL
        // on every run.
        return new File(context.getCacheDir(), "ordering_img_" + Integer.toHexString(url.hashCode()));
    }

    public static Bitmap getCachedBitmap(String url, Context context) {
        if (url == null) {
            return null;
        }
        // Memory is checked first. On a miss the disk copy is decoded and put back into memory, so
        // the next call skips the file.
        Bitmap bitmap = OrderSDK.getInstance().cache.get(url);
        if (bitmap == null) {
            File file = bitmapFile(url, context);
            if (file.exists()) {
                // A file that fails to decode gives null and stays on disk.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    OrderSDK.getInstance().cache.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    public static void cacheBitmap(String url, Bitmap bitmap, Context context, Bitmap.CompressFormat format) {
        if (url == null || bitmap == null) {
            return;
        }
        // The memory copy is stored before the disk write, so it is usable even when the write
        // fails.
        OrderSDK.getInstance().cache.put(url, bitmap);
        try {
            FileOutputStream out = new FileOutputStream(bitmapFile(url, context));
            // Quality 90 matters only for lossy formats; PNG, which WalletImageLoadTask passes,
            // ignores it.
            bitmap.compress(format, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The largest power of two that keeps the decoded image at least as big as asked. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A zero or negative request returns 1, which means no subsampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // For a 4000x3000 image and a 1000x750 request the halves are 2000 and 1500. Size 1 passes
        // and doubles to 2, and size 2 passes (750 and 1000) and doubles to 4. At 4 the checks
        // fail, so 4 is returned and the decoded image is exactly 1000x750.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        // The output is always ARGB_8888, so its corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, which
        // leaves the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** A flag placeholder of the phone country: a small rectangle in a colour of the country id. */
    public static Drawable loadDrawable(Context context, int countryId) {
        GradientDrawable flag = new GradientDrawable();
        // Only the low 24 bits of the product are kept, so an overflowing product does no harm.
        // The top byte is forced to full alpha, so the colour is always opaque, and the same id
        // always gives the same colour.
        flag.setColor(0xFF000000 | ((countryId * 0x2F6B9D) & 0xFFFFFF));
        // The flag is 24 by 16 dp, converted to pixels for the current screen.
        flag.setSize(dpToPx(24, context), dpToPx(16, context));
        return flag;
    }

    // ---- memory ----

    public static void clearMemory(Activity activity) {
        // Empties only the in-memory cache; the files on disk stay.
        OrderSDK.getInstance().cache.clear();
    }

    public static void freeMemory(Activity activity) {
        clearMemory(activity);
        // System.gc is only a request to the runtime.
        System.gc();
    }

    // ---- session state ----

    /** The location is fixed when the host gave coordinates and the user may not change them. */
    public static boolean isLocationFixed() {
        OrderSDK sdk = OrderSDK.getInstance();
        // Coordinates count as given when either one is non-zero, so a point at exactly 0,0 counts
        // as not given.
        return (sdk.lat != 0 || sdk.lon != 0) && !com.library.zomato.ordering.common.OrderSDKConfig.shouldAllowLocationSearch();
    }

    public static boolean canChangeLocation(Context context) {
        // The logic works out to true when no coordinates were given or location search is
        // allowed.
        return !isLocationFixed() || com.library.zomato.ordering.common.OrderSDKConfig.shouldAllowLocationSearch();
    }

    /** Logged in = the user has an account id (not only a guest id). */
    public static boolean isLoggedIn(Activity activity) {
        SharedPreferences prefs = AppPreferences.getPreferences();
        // A guest has uid 0 or none stored, and missing preferences count as logged out.
        return prefs != null && prefs.getInt("uid", 0) > 0;
    }

    public static boolean isUserLoggedIn(Activity activity) {
        return isLoggedIn(activity);
    }

    /** Promo codes may be typed once the user has placed an order before. */
    public static boolean isPromoUnblocked() {
        SharedPreferences prefs = AppPreferences.getPreferences();
        // handlePaymentSuccess below sets this flag; until then, or without preferences, the
        // result is false.
        return prefs != null && prefs.getBoolean("successfulOrder", false);
    }

    public static boolean isPromoAllowed(Activity activity) {
        return true;
    }

    public static boolean useSimpleTermsText() {
        return false;
    }

    public static boolean isValid(String s) {
        // null, empty and whitespace-only strings are all invalid.
        return s != null && s.trim().length() > 0;
    }

    public static boolean hasText(String s) {
        return isValid(s);
    }

    public static List<String> getWords(String s) {
        List<String> words = new ArrayList<String>();
        if (s != null) {
            // Runs of any whitespace separate words, and the trim and the length check keep empty
            // strings out, so an empty or blank input gives an empty list.
            for (String w : s.trim().split("\\s+")) {
                if (w.length() > 0) {
                    words.add(w);
                }
            }
        }
        return words;
    }

    // ---- end of a payment ----

    /**
     * A paid order: keeps its tab, tells the app (tab broadcast), remembers the success and shows
     * the tracking page in the payment host.
     */
    public static void handlePaymentSuccess(Activity activity, PaymentResponse response) {
        ZTab tab = response.getTab();
        // Without a tab or its id, nothing is saved, broadcast or shown, and the activity stays
        // where it is.
        if (tab == null || tab.getId() == null) {
            return;
        }
        new TabPreferences(activity).saveTab(tab);
        SharedPreferences prefs = AppPreferences.getPreferences();
        if (prefs != null) {
            // commit writes before returning, so the flag that unblocks promo codes is stored
            // before the screen changes.
            prefs.edit().putBoolean("successfulOrder", true).commit();
        }
        ZNotification notification = new ZNotification();
        notification.setTabType("delivery");
        notification.setType("tab");
        // The notification carries a deep link built from the tab id for receivers of the
        // broadcast.
        notification.setDeepLinkUri("zomato://delivery/" + tab.getId());
        Intent broadcast = new Intent(OrderSDK.getOrderTabBroadcastIntentFilter());
        broadcast.putExtra(OrderSDK.getOrderTabBroadcastNotificationKey(), notification);

        // Inside the fragment host, the tab is shown in place with the response's dismiss flag and
        // delay. From any other activity, a new host starts on the tab details page and the
        // current activity finishes.
        if (activity instanceof ZFragmentContainerActivity) {
            ((ZFragmentContainerActivity) activity).showTab(tab, response.shouldAppDismiss(), response.getTimeToDismiss());
        } else {
            Intent intent = new Intent(activity, ZFragmentContainerActivity.class);
            intent.putExtra("TabDetailsFragment", true);
            intent.putExtra("tab", tab);
            intent.putExtra("fromOrderingFlow", true);
            activity.startActivity(intent);
            // finish comes after startActivity, so the payment screen leaves the back stack and
            // Back does not return to it.
            activity.finish();
        }
        // after showTab, so the tracking page is there when the broadcast arrives
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
    }

    public static void handlePaymentResponse(Activity activity, PaymentResponse response) {
        // Forwards straight to handlePaymentSuccess, whose tab check is the only test the response
        // goes through.
        handlePaymentSuccess(activity, response);
    }
}
