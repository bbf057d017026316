// Stand-in servers: the ordering library's server (OrderSDK api server / ApiConfig) under /ordering/.
package local.ordering;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ordering library's server: guest login, restaurant search, menus, delivery areas and
 * addresses, cart pricing, vouchers, placing orders and their tabs, phone verification, banks,
 * wallets and the payment gateway's pages. Answers are computed from the request and the state
 * kept here per guest (access_uuid). Payments other than cash on delivery are never completed:
 * the gateway, the card tokeniser and the wallet provider refuse (unpaid).
 */
public class OrderingServer implements HttpHandler {

    public static final String PREFIX = "/ordering/";

    static final int PAGE_SIZE = 4;
    /** An identical order (restaurant, dishes, address) within this time asks for confirmation. */
    static final long DUPLICATE_WINDOW_MS = 5 * 60 * 1000L;

    /** A guest's state. */
    static final class Guest {
        final String uuid;
        final int userId;
        String name = "";
        String phone = "";
        int phoneCountryId = 1;
        boolean phoneVerified;
        final List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
        final List<Integer> recentSubzones = new ArrayList<Integer>();
        final List<Tab> tabs = new ArrayList<Tab>();
        String lastOrderKey;
        long lastOrderTime;

        Guest(String uuid, int userId) {
            this.uuid = uuid;
            this.userId = userId;
        }
    }

    /** A placed order. */
    static final class Tab {
        final String id;
        final Catalog.Restaurant restaurant;
        final Pricing.Cart cart;
        final String mode;
        final String address;
        final String paymentMethod;
        final long created;
        int paymentStatus;
        boolean cancelled;

        Tab(String id, Catalog.Restaurant restaurant, Pricing.Cart cart, String mode, String address, String paymentMethod, long created) {
            this.id = id;
            this.restaurant = restaurant;
            this.cart = cart;
            this.mode = mode;
            this.address = address;
            this.paymentMethod = paymentMethod;
            this.created = created;
        }

        /** Placed (1), confirmed after 1 min (2), en route after 10 min, delivered (6) after 40 min. */
        int status(long now) {
            long minutes = (now - created) / 60000;
            if (cancelled) {
                return 0;
            }
            return minutes >= 40 ? 6 : minutes >= 1 ? 2 : 1;
        }

        int deliveryStatus(long now) {
            long minutes = (now - created) / 60000;
            return !cancelled && minutes >= 10 && minutes < 40 ? 3 : 0;
        }
    }

    final Map<String, Guest> guests = new HashMap<String, Guest>();
    final Map<String, Tab> tabs = new LinkedHashMap<String, Tab>();
    /** Phone verification requests by id: {phone, code}. */
    final Map<Integer, String[]> verifications = new HashMap<Integer, String[]>();
    /** Wallet link requests by reference: wallet type. */
    final Map<String, String> walletLinks = new HashMap<String, String>();
    final Random random = new Random();
    final AtomicInteger ids = new AtomicInteger(1000);
    /** Time source, replaceable in tests. */
    volatile long clockOffset = 0;

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                q.putAll(params(body));
            }
            String answer;
            String contentType = "text/xml; charset=utf-8";
            int status = 200;
            synchronized (this) {
                Object result = route(path, q);
                if (result == null) {
                    status = 404;
                    answer = new Xml().open("error").el("message", "Unknown endpoint " + path).close("error").toString();
                } else if (result instanceof JsonElement) {
                    answer = result.toString();
                    contentType = "application/json; charset=utf-8";
                } else if (result instanceof Html) {
                    answer = ((Html) result).text;
                    contentType = "text/html; charset=utf-8";
                } else {
                    answer = result.toString();
                }
            }
            send(exchange, status, contentType, answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/xml; charset=utf-8",
                    new Xml().open("error").el("message", String.valueOf(e)).close("error").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (Exception e) {
                // a malformed pair is skipped
            }
        }
        return map;
    }

    static int intParam(Map<String, String> q, String name, int fallback) {
        try {
            return q.containsKey(name) && !q.get(name).isEmpty() ? (int) Double.parseDouble(q.get(name)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double doubleParam(Map<String, String> q, String name) {
        try {
            return q.containsKey(name) && !q.get(name).isEmpty() ? Double.parseDouble(q.get(name)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String param(Map<String, String> q, String name) {
        return q.containsKey(name) ? q.get(name) : "";
    }

    Object route(String path, Map<String, String> q) {
        if (path.equals("guest_login.xml")) {
            return guestLogin();
        }
        if (path.startsWith("gateway/")) {
            return gateway(path.substring("gateway/".length()), q);
        }
        if (path.equals("addmoney.xml")) {
            return new Xml().open("response").el("status", "failed").el("message", "The wallet provider declined the top-up.")
                    .el("show_message", true).close("response");
        }
        if (path.equals("call_event.xml")) {
            return new Xml().open("response").el("status", "success").close("response");
        }
        if (!path.startsWith("order/")) {
            return null;
        }
        String p = path.substring("order/".length());
        Guest guest = guest(param(q, "access_uuid"));
        if (p.equals("search.xml") || p.equals("suggestions.xml")) {
            return Search.answer(this, guest, q, p.equals("suggestions.xml"));
        }
        if (p.startsWith("menu.xml/")) {
            return menu(guest, Integer.parseInt(p.substring("menu.xml/".length())), q);
        }
        if (p.startsWith("tab.xml/")) {
            Tab tab = tabs.get(p.substring("tab.xml/".length()));
            return tab == null ? new Xml().open("error").el("message", "No such order").close("error")
                    : tabXml(new Xml(), tab).toString();
        }
        switch (p) {
            case "delivery_search_filters.json":
                return Search.filters();
            case "location/search_subzones.xml":
                return Search.subzones(guest, param(q, "q"), "true".equals(param(q, "recent")), intParam(q, "res_id", 0));
            case "location/nearby_subzones.xml":
                return Search.nearby(doubleParam(q, "lat"), doubleParam(q, "lon"));
            case "user.xml":
                return userXml(new Xml(), guest, 0).toString();
            case "address/get_user_addresses_with_subzones.xml":
                return prerequisites(guest, intParam(q, "res_id", 0));
            case "address/save_user_address.xml":
                return saveAddress(guest, q);
            case "get_active_tabs.xml":
                return activeTabs(guest);
            case "cart.xml":
            case "dominos/calculate_dominos_cart.xml":
                return cart(guest, q);
            case "make.xml":
                return makeOrder(guest, q);
            case "voucher/is_voucher_valid.xml":
                return voucher(q);
            case "payments/get_banks.xml":
                return banks();
            case "payments/get_all_wallets.xml":
                return wallets(guest);
            case "payments/get_payment_methods.xml":
                return new Xml().append(paymentMethods(guest)).toString();
            case "payments/add_wallet.xml":
                return addWallet(q);
            case "payments/link_wallet.xml":
                return new Xml().open("response").el("status", "failed").el("message", "The wallet provider could not link the wallet.")
                        .close("response");
            case "payments/tokenize_card.xml":
                return new Xml().open("response").el("status", "failed").el("message", "The card could not be verified.").close("response");
            case "payments/recache_card.xml":
                return new Xml().open("response").el("status", "failed").el("message", "The card could not be verified.").close("response");
            case "payments/cancel_transaction.xml":
                return cancelTransaction(q);
            case "number_verification/verify_phone.xml":
                return verifyPhone(guest, q);
            case "number_verification/check_phone_verification.xml":
                return checkVerification(guest, q);
            case "dominos/dominos_localities.json":
                return Search.chainLocalities();
            case "dominos/dominos_store.json":
                return chainStore(guest, q);
            case "dominos/dominos_add_coupon.json":
                return chainCoupon(guest, q);
            case "dominos/dominos_remove_coupon.json":
                JsonObject removed = new JsonObject();
                removed.addProperty("status", "success");
                return removed;
            default:
                return null;
        }
    }

    // ---- guests ----

    Object guestLogin() {
        String uuid = "guest-" + ids.incrementAndGet() + "-" + Integer.toHexString(random.nextInt(0xFFFF));
        guests.put(uuid, new Guest(uuid, ids.incrementAndGet()));
        return new Xml().open("response").el("status", "success").el("uuid", uuid).close("response");
    }

    /** The guest of the access uuid; an unknown uuid gets a new guest of that id. */
    Guest guest(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        Guest guest = guests.get(uuid);
        if (guest == null) {
            guest = new Guest(uuid, ids.incrementAndGet());
            guests.put(uuid, guest);
        }
        return guest;
    }

    /** The verification code sent to a phone (the stand-in has no SMS gateway; tests read it here). */
    public synchronized String lastVerificationCode(String phone) {
        String code = null;
        for (String[] request : verifications.values()) {
            if (request[0].equals(phone)) {
                code = request[1];
            }
        }
        return code;
    }

    /** Moves the server clock on (tabs advance with time). */
    public void advanceClock(long millis) {
        clockOffset += millis;
    }

    // ---- XML of models ----

    static Xml subzoneXml(Xml x, Catalog.Subzone s, boolean recent) {
        return x.open("subzone").el("id", s.id).el("name", s.name).el("type", "delivery_subzone").el("deliverable", true)
                .el("recent_search", recent).el("city_name", Catalog.CITY).el("city_id", Catalog.CITY_ID).close("subzone");
    }

    Xml restaurantXml(Xml x, Catalog.Restaurant r, double lat, double lon) {
        x.open("restaurant").el("id", r.id).el("name", r.name).el("thumbimage", "").el("city", Catalog.CITY);
        Catalog.Subzone home = Catalog.subzone(r.subzones.get(0));
        x.el("locality", home.name).el("address", r.address).el("phone", r.phone).el("cuisines", r.cuisines).el("currency", Catalog.CURRENCY)
                .el("currency_suffix", false).el("is_dominos", r.partnerChain ? 1 : 0).el("rating", String.format(Locale.US, "%.1f", r.rating))
                .el("rating_color", r.rating >= 4.5 ? "3AB757" : r.rating >= 4 ? "5BA829" : "E8C547").el("delivery_rating", r.rating)
                .el("avg_delivery_time", r.deliveryTime).el("avg_pickup_time", r.pickupTime).el("cost_for_one", r.costForOne)
                .el("min_order", r.minOrder).el("delivering_now", r.deliveringNow).el("has_online_payment", true)
                .el("show_online_payment_text", true).el("show_rating", true).el("latitude", r.lat).el("longitude", r.lon);
        if (!r.deliveringNow) {
            x.el("open_timing_string", "Opens at 11 AM");
        }
        if (r.id == 1) {
            x.open("offer").el("text", "20% off on orders above AED 100").close("offer");
        }
        x.open("delivery_info").el("preferred_mode", "delivery").el("fulfilled_by_zomato", false).close("delivery_info");
        return x.close("restaurant");
    }

    static Xml itemXml(Xml x, Catalog.Item i) {
        x.open("item").el("id", i.id).el("name", i.name).el("description", i.description).el("veg_types", i.vegTypes)
                .el("currency", Catalog.CURRENCY).el("currency_suffix", false).el("price", i.price).el("max_price", i.maxPrice());
        if (!i.groups.isEmpty()) {
            x.open("groups");
            for (Catalog.Group g : i.groups) {
                x.open("group").el("id", g.id).el("name", g.name).el("min_selection", g.min).el("max_selection", g.max).el("editable", true)
                        .open("items");
                for (Catalog.Option o : g.options) {
                    x.open("item").el("id", o.id).el("name", o.name).el("price", o.price).el("is_default", o.isDefault).close("item");
                }
                x.close("items").close("group");
            }
            x.close("groups");
        }
        return x.close("item");
    }

    static Map<String, Object> findAddress(Guest guest, int addressId) {
        if (guest == null) {
            return null;
        }
        for (Map<String, Object> a : guest.addresses) {
            if (((Integer) a.get("id")) == addressId) {
                return a;
            }
        }
        return null;
    }

    static Xml addressXml(Xml x, Map<String, Object> a, int resId) {
        Catalog.Restaurant r = Catalog.restaurant(resId);
        int subzone = (Integer) a.get("delivery_subzone_id");
        boolean delivers = r == null || r.subzones.contains(subzone);
        return x.open("address").el("id", a.get("id")).el("delivery_subzone_id", subzone).el("alias", a.get("alias"))
                .el("address_text", a.get("address_text")).el("delivery_subzone_name", a.get("delivery_subzone_name"))
                .el("special_instructions", a.get("special_instructions")).el("restaurant_delivers", delivers).close("address");
    }

    static Xml userXml(Xml x, Guest guest, int resId) {
        x.open("user");
        if (guest != null) {
            x.el("id", guest.userId).el("name", guest.name).el("phone", guest.phone).el("phone_country_id", guest.phoneCountryId)
                    .el("phone_verified", guest.phoneVerified).open("addresses");
            for (Map<String, Object> a : guest.addresses) {
                addressXml(x, a, resId);
            }
            x.close("addresses");
        }
        return x.close("user");
    }

    Xml tabXml(Xml x, Tab tab) {
        long now = now();
        x.open("tab").el("id", tab.id).el("status", tab.status(now)).el("delivery_status", tab.deliveryStatus(now))
                .el("delivery_label", tab.cancelled ? "Cancelled" : tab.status(now) == 6 ? "Delivered" : tab.status(now) == 2 ? "Confirmed" : "Placed");
        restaurantXml(x, tab.restaurant, 0, 0);
        x.el("city_id", Catalog.CITY_ID).el("payment_status", tab.paymentStatus)
                .el("created_timestamp_str", new java.text.SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US).format(new java.util.Date(tab.created)))
                .el("currency", Catalog.CURRENCY).el("currency_suffix", false).el("delivery_address_string", tab.address)
                .el("delivery_mode", tab.mode).el("payment_text", tab.paymentMethod.equals("cash") ? "Cash on delivery" : "Paid online")
                .el("delivery_message", "pickup".equals(tab.mode) ? "Pick up your order at the restaurant" : "Your order is on its way");
        Pricing.orderXml(x, tab.cart);
        return x.close("tab");
    }

    // ---- endpoints ----

    Object menu(Guest guest, int resId, Map<String, String> q) {
        Catalog.Restaurant r = Catalog.restaurant(resId);
        if (r == null) {
            return new Xml().open("menu_info").close("menu_info").toString();
        }
        Xml x = new Xml().open("menu_info").el("city_id", Catalog.CITY_ID).el("currency", Catalog.CURRENCY).el("currency_suffix", false)
                .el("minimum_order", r.minOrder).el("preferred_mode", param(q, "mode").isEmpty() ? "delivery" : param(q, "mode"));
        restaurantXml(x, r, 0, 0);
        userXml(x, guest, resId);
        x.open("menus").open("menu").el("id", r.id * 100).el("name", "Menu").open("categories");
        for (Catalog.Category c : r.menu) {
            x.open("category").el("id", c.id).el("name", c.name).open("items");
            for (Catalog.Item i : c.items) {
                itemXml(x, i);
            }
            x.close("items").close("category");
        }
        x.close("categories").close("menu").close("menus");
        x.open("taxes");
        for (Pricing.Extra t : Pricing.taxes()) {
            x.open("tax").el("id", t.id).el("name", t.name).el("amount", t.amount).el("rate", t.rate).el("type", t.type).close("tax");
        }
        x.close("taxes").open("charges");
        for (Pricing.Extra c : Pricing.charges(r)) {
            x.open("charge").el("id", c.id).el("name", c.name).el("amount", c.amount).el("rate", c.rate).el("type", c.type).close("charge");
        }
        x.close("charges");
        x.append(paymentMethods(guest));
        if (r.id == 1) {
            x.open("offers").open("offer").el("text", "20% off on orders above AED 100").close("offer").close("offers");
        }
        return x.close("menu_info").toString();
    }

    String paymentMethods(Guest guest) {
        Xml x = new Xml().open("payment_methods").open("payment_options");
        String[][] options = {{"cash", "Cash on delivery"}, {"card", "Card"}, {"netbanking", "Net banking"}, {"wallet", "Wallets"}};
        for (String[] o : options) {
            x.open("option").el("type", o[0]).el("status", 1).el("label", o[1]).el("display_name", o[1]).el("visible", true).el("active", true)
                    .close("option");
        }
        x.close("payment_options").open("saved_cards").close("saved_cards").open("banks");
        for (String[] b : Catalog.BANKS) {
            x.open("bank").el("id", b[0]).el("name", b[1]).el("status", b[2]).el("popular", b[3]).close("bank");
        }
        x.close("banks").open("wallet_options");
        for (String[] w : Catalog.WALLET_TYPES) {
            x.open("option").el("type", w[0]).el("status", 1).el("display_name", w[1]).el("visible", true).el("active", true)
                    .el("rechargeable", true).close("option");
        }
        x.close("wallet_options").open("wallets");
        x.open("wallet").el("id", guest == null ? 0 : guest.userId).el("wallet_id", 0).el("type", "self").el("wallet_type", "self")
                .el("name", "Credits").el("balance", 0).el("balance_text", "AED 0").el("currency", Catalog.CURRENCY).close("wallet");
        x.close("wallets").el("default_bank_id", 201).el("last_payment_method", "cash").close("payment_methods");
        String s = x.toString();
        return s.substring(s.indexOf("?>") + 2);
    }

    Object prerequisites(Guest guest, int resId) {
        Catalog.Restaurant r = Catalog.restaurant(resId);
        Xml x = new Xml().open("prerequisites");
        userXml(x, guest, resId);
        x.open("subzones");
        if (r != null) {
            for (int id : r.subzones) {
                subzoneXml(x, Catalog.subzone(id), false);
            }
        }
        x.close("subzones").open("addresses");
        if (guest != null) {
            for (Map<String, Object> a : guest.addresses) {
                addressXml(x, a, resId);
            }
            if (!guest.addresses.isEmpty()) {
                addressXml(x, guest.addresses.get(guest.addresses.size() - 1), resId);
            }
        }
        return x.close("addresses").close("prerequisites").toString();
    }

    Object saveAddress(Guest guest, Map<String, String> q) {
        Catalog.Subzone subzone = Catalog.subzone(intParam(q, "delivery_subzone_id", 0));
        String text = param(q, "address").trim();
        if (guest == null || subzone == null || text.isEmpty()) {
            return new Xml().open("response").el("status", "failed").el("message", "The address and its area are required.").close("response");
        }
        Map<String, Object> address = findAddress(guest, intParam(q, "address_id", 0));
        if (address == null) {
            address = new HashMap<String, Object>();
            address.put("id", ids.incrementAndGet());
            guest.addresses.add(address);
        }
        address.put("delivery_subzone_id", subzone.id);
        address.put("delivery_subzone_name", subzone.name);
        address.put("address_text", text);
        address.put("alias", param(q, "alias").isEmpty() ? "Other" : param(q, "alias"));
        address.put("special_instructions", param(q, "special_instructions"));
        Xml x = new Xml().open("response").el("status", "success");
        addressXml(x, address, intParam(q, "res_id", 0));
        return x.close("response").toString();
    }

    Object activeTabs(Guest guest) {
        Xml x = new Xml().open("response").open("tabs");
        if (guest != null) {
            long now = now();
            for (Tab tab : guest.tabs) {
                if (!tab.cancelled && tab.status(now) != 6 && tab.paymentStatus == 1) {
                    tabXml(x, tab);
                }
            }
        }
        return x.close("tabs").close("response").toString();
    }

    Object cart(Guest guest, Map<String, String> q) {
        Catalog.Restaurant r = Catalog.restaurant(intParam(q, "res_id", 0));
        Xml x = new Xml().open("cart");
        if (r == null) {
            return x.el("status", "failed").el("failure_code", 3).el("message", "This restaurant is not available.").close("cart").toString();
        }
        Pricing.Cart cart = Pricing.price(r, Pricing.dishes(param(q, "order")), "pickup".equals(param(q, "delivery_mode")), null);
        if (cart.unknownItem != null) {
            return x.el("status", "failed").el("failure_code", 3).el("message", cart.unknownItem + " is no longer on the menu.").close("cart").toString();
        }
        x.el("status", "success");
        Pricing.orderXml(x, cart);
        return x.close("cart").toString();
    }

    Object voucher(Map<String, String> q) {
        Catalog.Restaurant r = Catalog.restaurant(intParam(q, "res_id", 0));
        double subtotal = r == null ? 0 : Pricing.price(r, Pricing.dishes(param(q, "order")), false, null).subtotal;
        Pricing.Voucher v = Pricing.validate(param(q, "voucher_code"), subtotal, param(q, "payment_method"));
        return Pricing.voucherXml(new Xml(), v).toString();
    }

    Object makeOrder(Guest guest, Map<String, String> q) {
        Catalog.Restaurant r = Catalog.restaurant(intParam(q, "res_id", 0));
        Xml x = new Xml().open("response");
        if (guest == null || r == null) {
            return x.el("status", "failed").el("code", 6).el("message", "The order could not be placed.").close("response").toString();
        }
        if (!r.deliveringNow) {
            return x.el("status", "failed").el("code", 2).el("message", r.name + " is not taking orders right now.").close("response").toString();
        }
        boolean pickup = "pickup".equals(param(q, "delivery_mode"));
        List<Pricing.Dish> dishes = Pricing.dishes(param(q, "order"));
        Pricing.Voucher voucher;
        Pricing.Cart cart = Pricing.price(r, dishes, pickup, null);
        if (cart.unknownItem != null) {
            return x.el("status", "failed").el("code", 3).el("message", cart.unknownItem + " is no longer on the menu.").close("response").toString();
        }
        if (cart.priceChanged != null) {
            return x.el("status", "failed").el("code", 4).el("message", "The price of " + cart.priceChanged + " has changed.").close("response").toString();
        }
        if (dishes.isEmpty()) {
            return x.el("status", "failed").el("code", 6).el("message", "Your cart is empty.").close("response").toString();
        }
        if (cart.subtotal < r.minOrder) {
            return x.el("status", "failed").el("code", 6).el("message", "The minimum order is " + Catalog.CURRENCY + " " + (int) r.minOrder + ".")
                    .close("response").toString();
        }
        String method = param(q, "payment_method_type").isEmpty() ? "cash" : param(q, "payment_method_type");
        if (!param(q, "voucher_code").isEmpty()) {
            voucher = Pricing.validate(param(q, "voucher_code"), cart.subtotal, method);
            if (!voucher.valid) {
                return x.el("status", "failed").el("code", 6).el("message", voucher.message).close("response").toString();
            }
            cart = Pricing.price(r, dishes, pickup, voucher);
        }
        String address = "";
        if (!pickup) {
            Map<String, Object> saved = findAddress(guest, intParam(q, "address_id", 0));
            address = saved != null ? saved.get("address_text") + ", " + saved.get("delivery_subzone_name") : param(q, "address");
            if (saved != null && !r.subzones.contains((Integer) saved.get("delivery_subzone_id"))) {
                return x.el("status", "failed").el("code", 6).el("message", r.name + " does not deliver to this address.").close("response").toString();
            }
        }
        String key = r.id + "|" + param(q, "order") + "|" + address;
        long now = now();
        if (key.equals(guest.lastOrderKey) && now - guest.lastOrderTime < DUPLICATE_WINDOW_MS && !"1".equals(param(q, "user_forced"))) {
            return x.el("status", "confirm").el("code", 5).el("message", "You placed the same order a few minutes ago. Place it again?")
                    .close("response").toString();
        }
        if (!param(q, "name").isEmpty()) {
            guest.name = param(q, "name");
        }
        if (!param(q, "phone").isEmpty()) {
            guest.phone = param(q, "phone");
        }
        Tab tab = new Tab(String.valueOf(ids.incrementAndGet()), r, cart, pickup ? "pickup" : "delivery", address, method, now);
        tabs.put(tab.id, tab);
        guest.tabs.add(tab);
        guest.lastOrderKey = key;
        guest.lastOrderTime = now;
        if (method.equals("cash")) {
            tab.paymentStatus = 1;
            x.el("status", "success").el("code", 1).el("message", "Your order is placed.");
            tabXml(x, tab);
            return x.close("response").toString();
        }
        if (method.equals("card")) {
            // the card gateway refuses every payment: the order stays unpaid
            tab.cancelled = true;
            return x.el("status", "failed").el("code", 6).el("message", "The payment was declined.").close("response").toString();
        }
        // net banking and wallets go through the gateway page, which answers unpaid
        String base = System.getProperty("local.server.url", "http://localhost:8765") + PREFIX + "gateway/";
        x.el("status", "pending").el("code", 1).el("track_id", "trk" + tab.id).el("checkout_url", base + "checkout?track_id=trk" + tab.id)
                .el("response_url", base + "response");
        tabXml(x, tab);
        return x.close("response").toString();
    }

    /** The payment gateway: its checkout page sends the browser to the response URL, unpaid. */
    Object gateway(String page, Map<String, String> q) {
        if (page.equals("checkout")) {
            String response = System.getProperty("local.server.url", "http://localhost:8765") + PREFIX + "gateway/response?status=failed&message="
                    + "Payment+not+completed&track_id=" + param(q, "track_id");
            return new Html("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + Xml.escape(response) + "\"></head>"
                    + "<body>Redirecting to the merchant</body></html>");
        }
        if (page.equals("response")) {
            Tab tab = tabs.get(param(q, "track_id").replace("trk", ""));
            if (tab != null && !"success".equals(param(q, "status"))) {
                tab.cancelled = true;
            }
            return new Html("<html><body>" + Xml.escape(param(q, "message")) + "</body></html>");
        }
        return null;
    }

    Object cancelTransaction(Map<String, String> q) {
        Tab tab = tabs.get(param(q, "track_id").replace("trk", ""));
        if (tab != null && tab.paymentStatus != 1) {
            tab.cancelled = true;
        }
        return new Xml().open("response").el("status", "success").close("response").toString();
    }

    Object banks() {
        Xml x = new Xml().open("response").open("banks");
        for (String[] b : Catalog.BANKS) {
            x.open("bank").el("id", b[0]).el("name", b[1]).el("status", b[2]).el("popular", b[3]).close("bank");
        }
        return x.close("banks").close("response").toString();
    }

    Object wallets(Guest guest) {
        Xml x = new Xml().open("response").open("wallets");
        x.open("wallet").el("id", guest == null ? 0 : guest.userId).el("wallet_id", 0).el("type", "self").el("wallet_type", "self")
                .el("name", "Credits").el("balance", 0).el("balance_text", "AED 0").el("currency", Catalog.CURRENCY).close("wallet");
        return x.close("wallets").close("response").toString();
    }

    Object addWallet(Map<String, String> q) {
        String type = param(q, "wallet_type");
        boolean known = false;
        for (String[] w : Catalog.WALLET_TYPES) {
            known |= w[0].equals(type);
        }
        if (!known) {
            return new Xml().open("response").el("status", "failed").el("message", "This wallet is not offered.").close("response").toString();
        }
        String reference = "ref" + ids.incrementAndGet();
        walletLinks.put(reference, type);
        return new Xml().open("response").el("status", "success").el("message", "An OTP was sent to your phone.").el("auth_reference_id", reference)
                .close("response").toString();
    }

    Object verifyPhone(Guest guest, Map<String, String> q) {
        String phone = param(q, "phone").replaceAll("[^0-9]", "");
        Xml x = new Xml().open("response");
        if (phone.length() < 7 || phone.length() > 15) {
            return x.el("status", "failed").el("message", "Enter a valid phone number.").el("show_login", 0).close("response").toString();
        }
        for (Guest other : guests.values()) {
            if (other != guest && other.phoneVerified && other.phone.equals(phone)) {
                return x.el("status", "failed").el("message", "This number is already used by another account.").el("show_login", 1)
                        .close("response").toString();
            }
        }
        // code 1: this number is already verified for the guest, no code needed; 2: a code was sent
        if (guest != null && guest.phoneVerified && phone.equals(guest.phone)) {
            return x.el("status", "success").el("message", "Phone verified").el("code", 1).el("show_login", 0).close("response").toString();
        }
        int requestId = ids.incrementAndGet();
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        verifications.put(requestId, new String[]{phone, code});
        return x.el("status", "success").el("message", "A code was sent to " + phone + ".").el("request_id", requestId).el("code", 2)
                .el("show_login", 0).close("response").toString();
    }

    Object checkVerification(Guest guest, Map<String, String> q) {
        String[] request = verifications.get(intParam(q, "request_id", 0));
        Xml x = new Xml().open("response");
        if (request == null || !request[1].equals(param(q, "verification_code").trim())) {
            return x.el("status", "failed").el("message", "Incorrect verification code").close("response").toString();
        }
        verifications.remove(intParam(q, "request_id", 0));
        if (guest != null) {
            guest.phone = request[0];
            guest.phoneVerified = true;
        }
        return x.el("status", "success").el("message", "Phone verified").close("response").toString();
    }

    Object chainStore(Guest guest, Map<String, String> q) {
        JsonObject json = new JsonObject();
        int locality = intParam(q, "locality", 0);
        Catalog.Restaurant chain = null;
        for (Catalog.Restaurant r : Catalog.RESTAURANTS) {
            if (r.partnerChain) {
                chain = r;
            }
        }
        if (!Catalog.CHAIN_LOCALITIES.containsKey(locality) || chain == null) {
            json.addProperty("status", "failed");
            json.addProperty("message", "No store delivers to this locality.");
            return json;
        }
        String text = param(q, "flat_no") + ", " + param(q, "street_add") + (param(q, "area1").isEmpty() ? "" : ", " + param(q, "area1"));
        Map<String, Object> address = new HashMap<String, Object>();
        address.put("id", ids.incrementAndGet());
        Catalog.Subzone subzone = Catalog.subzone(chain.subzones.get(0));
        address.put("delivery_subzone_id", subzone.id);
        address.put("delivery_subzone_name", Catalog.CHAIN_LOCALITIES.get(locality));
        address.put("address_text", text);
        address.put("alias", "Home");
        address.put("special_instructions", "");
        if (guest != null) {
            guest.addresses.add(address);
        }
        json.addProperty("status", "success");
        json.addProperty("res_id", chain.id);
        json.addProperty("auth_key", "store-" + locality + "-" + address.get("id"));
        JsonObject a = new JsonObject();
        a.addProperty("id", (Integer) address.get("id"));
        a.addProperty("delivery_subzone_id", subzone.id);
        a.addProperty("alias", "Home");
        a.addProperty("address_text", text);
        a.addProperty("delivery_subzone_name", Catalog.CHAIN_LOCALITIES.get(locality));
        json.add("address", a);
        return json;
    }

    Object chainCoupon(Guest guest, Map<String, String> q) {
        Catalog.Restaurant chain = null;
        for (Catalog.Restaurant r : Catalog.RESTAURANTS) {
            if (r.partnerChain) {
                chain = r;
            }
        }
        double subtotal = chain == null ? 0 : Pricing.price(chain, Pricing.dishes(param(q, "order")), false, null).subtotal;
        Pricing.Voucher v = Pricing.validate(param(q, "voucher_code"), subtotal, "");
        JsonObject json = new JsonObject();
        json.addProperty("code", v.code);
        json.addProperty("voucher_code", v.code);
        json.addProperty("title", v.title);
        json.addProperty("description", v.description);
        json.addProperty("message", v.message);
        json.addProperty("type", v.type);
        json.addProperty("discount_amount", v.discount);
        json.addProperty("discount_percentage", v.percentage);
        json.addProperty("valid", v.valid);
        json.addProperty("coupon_line_id", v.valid ? ids.incrementAndGet() : 0);
        return json;
    }
}
