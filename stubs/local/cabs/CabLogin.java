// Stand-in for the cab providers' OAuth sign-in pages (devapi.olacabs.com, login.uber.com), answering for one test account.
package local.cabs;

import local.Service;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The provider sign-in page the app opens in a WebView: it signs in the provider's test account
 * at once and redirects to the app's redirect_uri with a fresh one-time code (Uber: "?code=...#_",
 * Ola: "#access_token=...&state=..."), which the backend's login calls then accept once.
 * Bound to /devapi.olacabs.com/ and /login.uber.com/.
 */
public class CabLogin extends Service {

    public static final String TEST_ACCOUNT = "rider@test.example";

    /** code -> provider ("ola" / "uber"), until used. */
    private final Map<String, String> codes = new LinkedHashMap<>();
    private int next = 1;

    public CabLogin() {
        on("GET oauth2/authorize", r -> redirect(r, "ola"));
        on("GET oauth/v2/authorize", r -> redirect(r, "uber"));
    }

    private Object redirect(Req r, String provider) {
        if (r.q("client_id") == null || r.q("client_id").isEmpty()) {
            throw fail(400, "client_id missing");
        }
        String code = issue(provider);
        String back = r.q("redirect_uri") == null ? "http://localhost" : r.q("redirect_uri");
        String state = r.q("state") == null ? "" : r.q("state");
        String to = provider.equals("ola")
                ? back + "#access_token=" + code + "&state=" + state + "&scope=profile%20booking&token_type=bearer"
                + "&expires_in=3600"
                : back + "?code=" + code + "#_";
        byte[] page = ("<html><body>Signed in as " + TEST_ACCOUNT + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return new Raw(302, "text/html", page).header("Location", to);
    }

    /** A one-time code for the test account (what the sign-in page hands the app). */
    public String issue(String provider) {
        synchronized (Service.class) {
            String code = provider.substring(0, 1).toUpperCase(Locale.ROOT) + "C" + (7000 + next++)
                    + Integer.toHexString((int) (System.nanoTime() & 0xffff));
            codes.put(code, provider);
            return code;
        }
    }

    /** Whether code was issued for provider and not used yet; using it spends it. */
    boolean redeem(String provider, String code) {
        if (code == null || !provider.equals(codes.get(code.trim()))) {
            return false;
        }
        codes.remove(code.trim());
        return true;
    }
}
