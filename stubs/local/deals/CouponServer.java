// Stand-in for the coupons and deals API (Constants.CouponDuniyaUrl /couponduniya/, and the older /v1/cdapi/ one).
package local.deals;

import local.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stores, categories and their offers (coupon codes or plain deals, with a success rate).
 * Categories count their offers; offers of a category are paged ten at a time from page 1;
 * search matches the words of the query in title, description, store and category. The older
 * API (all_categories, coupons_by_category, search) answers from the same offers in its own shape.
 */
public class CouponServer extends Service {

    private static final String[][] CATEGORIES = {
            {"1", "Fashion"}, {"2", "Food"}, {"3", "Travel"}, {"4", "Mobiles & Tablets"}, {"5", "Recharge"},
            {"6", "Entertainment"},
    };
    private static final String[][] STORES = {
            {"11", "StyleKart"}, {"12", "FoodHop"}, {"13", "TripNest"}, {"14", "ShopEra"}, {"15", "PayQuick"},
            {"16", "ShowTime Tickets"},
    };
    private static final String[][] OFFERS = {
            // id, category, store, title, code ("" = deal), success %
            {"501", "1", "11", "Flat 40% off on summer wear", "SUMMER40", "87"},
            {"502", "1", "14", "Buy 2 get 1 free on t-shirts", "", "92"},
            {"503", "1", "11", "Extra 10% off for new users", "NEW10", "74"},
            {"504", "2", "12", "50% off on first two orders", "FIRST50", "81"},
            {"505", "2", "12", "Free delivery above Rs 199", "", "95"},
            {"506", "3", "13", "Rs 600 off on domestic flights", "FLY600", "69"},
            {"507", "3", "13", "Up to 30% off on hotels", "STAY30", "72"},
            {"508", "4", "14", "No-cost EMI on phones", "", "90"},
            {"509", "5", "15", "Rs 50 cashback on recharge of Rs 299", "RECH50", "78"},
            {"510", "6", "16", "Buy one movie ticket get one free", "BOGO", "66"},
            {"511", "2", "15", "20% cashback on food orders", "FOOD20", "71"},
            {"512", "1", "14", "Flat Rs 300 off on footwear", "SHOE300", "64"},
            {"513", "3", "15", "Rs 100 off on bus tickets", "BUS100", "83"},
            {"514", "4", "15", "10% cashback on tablets", "TAB10", "58"},
            {"515", "6", "16", "Rs 75 off on concert tickets", "LIVE75", "61"},
            {"516", "1", "11", "End of season sale, up to 70% off", "", "89"},
            {"517", "2", "14", "Grocery combo at Rs 499", "", "77"},
            {"518", "1", "14", "Watches at 50% off", "TIME50", "70"},
            {"519", "1", "11", "Rs 200 off on ethnic wear", "ETHNIC200", "67"},
            {"520", "1", "14", "Sunglasses from Rs 299", "", "88"},
            {"521", "1", "11", "Free shipping on all orders", "", "96"},
    };

    public CouponServer(boolean older) {
        if (older) {
            on("CouponDuniyaRequests.DuniaAllCategoriesService#getAllCategories", "GET all_categories H:Authorization",
                    r -> map("data", oldCategories()));
            on("CouponDuniyaRequests.DuniaDealsByIdService#getAllDealsById",
                    "GET coupons_by_category H:Authorization Q:category_id Q:]", r -> map("data",
                            oldCoupons(offersOf(r.arg(1)), r.argInt(2, 1))));
            on("CouponDuniyaRequests.DuniaSearchService#getSearchResults", "GET search H:Authorization Q:q",
                    r -> map("data", oldCoupons(search(r.arg(1)), 1)));
        } else {
            on("CouponDuniyaRequests.DuniaAllCategoriesServiceNew#getAllCategories", "GET categories H:Authorization",
                    r -> map("categories", categories()));
            on("CouponDuniyaRequests.DuniaDealsByIdServiceNew#getAllDealsById",
                    "GET offersByCategoryId H:Authorization Q:categoryId Q:page", this::byCategory);
            on("CouponDuniyaRequests.DuniaSearchServiceNew#getNewSearchResult", "GET search H:Authorization Q:q",
                    r -> map("offers", offers(search(r.arg(1))), "total", search(r.arg(1)).size()));
        }
    }

    private static List<Object> categories() {
        List<Object> out = new ArrayList<>();
        for (String[] c : CATEGORIES) {
            out.add(map("id", Integer.parseInt(c[0]), "name", c[1], "numOffers", offersOf(c[0]).size(),
                    "iconUrl", image("category_" + c[0])));
        }
        return out;
    }

    private Object byCategory(Req r) {
        String id = r.arg(1);
        String[] c = category(id);
        int pageNo = Math.max(1, r.argInt(2, 1));
        List<String[]> all = offersOf(id);
        return map("category", map("categoryId", Integer.parseInt(c[0]), "categoryName", c[1], "numOffers", all.size(),
                "iconUrl", image("category_" + c[0])), "offers", offers(page(all, (pageNo - 1) * 10, 10)),
                "page", pageNo, "total", all.size());
    }

    private String[] category(String id) {
        for (String[] c : CATEGORIES) {
            if (c[0].equals(id)) {
                return c;
            }
        }
        throw fail(404, "No such category");
    }

    private static List<String[]> offersOf(String categoryId) {
        List<String[]> out = new ArrayList<>();
        for (String[] o : OFFERS) {
            if (o[1].equals(categoryId)) {
                out.add(o);
            }
        }
        return out;
    }

    private static List<String[]> search(String q) {
        List<String[]> out = new ArrayList<>();
        if (q == null || q.trim().isEmpty()) {
            return out;
        }
        for (String[] o : OFFERS) {
            if (matches(q, o[3], store(o[2])[1], category(o[1], true))) {
                out.add(o);
            }
        }
        return out;
    }

    private static String category(String id, boolean name) {
        for (String[] c : CATEGORIES) {
            if (c[0].equals(id)) {
                return c[1];
            }
        }
        return "";
    }

    private static String[] store(String id) {
        for (String[] s : STORES) {
            if (s[0].equals(id)) {
                return s;
            }
        }
        return new String[]{id, ""};
    }

    private static List<Object> offers(List<String[]> list) {
        List<Object> out = new ArrayList<>();
        for (String[] o : list) {
            String[] s = store(o[2]);
            int storeOffers = 0;
            for (String[] x : OFFERS) {
                storeOffers += x[2].equals(s[0]) ? 1 : 0;
            }
            String slug = s[1].toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
            out.add(map("publicId", o[0], "id", Integer.parseInt(o[0]), "title", o[3], "name", o[3],
                    "description", o[3] + " at " + s[1] + ". " + (o[4].isEmpty() ? "No code needed."
                            : "Use code " + o[4] + " at checkout."),
                    "couponCode", o[4].isEmpty() ? null : o[4], "isDeal", o[4].isEmpty(),
                    "successRate", Integer.parseInt(o[5]), "shareUrl", local.Media.url("deals/go/") + o[0],
                    "categoryId", Integer.parseInt(o[1]),
                    "store", map("id", Integer.parseInt(s[0]), "name", s[1], "logoRectangleUrl", image(slug + "_wide"),
                            "logoSquareUrl", image(slug), "imageUrl", image(slug), "numOffers", storeOffers)));
        }
        return out;
    }

    private static List<Object> oldCategories() {
        List<Object> out = new ArrayList<>();
        for (String[] c : CATEGORIES) {
            out.add(map("categoryID", c[0], "name", c[1], "couponCount", String.valueOf(offersOf(c[0]).size())));
        }
        return out;
    }

    private static List<Object> oldCoupons(List<String[]> list, int pageNo) {
        List<Object> out = new ArrayList<>();
        for (String[] o : page(list, (Math.max(1, pageNo) - 1) * 10, 10)) {
            String[] s = store(o[2]);
            out.add(map("CouponID", o[0], "CouponCode", o[4], "Title", o[3], "Description", o[3],
                    "WebsiteID", s[0], "WebsiteName", s[1], "IsDeal", o[4].isEmpty() ? "1" : "0",
                    "Category", category(o[1], true), "LandingPageURL", local.Media.url("deals/go/") + o[0],
                    "ImageURL", image(s[1].toLowerCase(Locale.ROOT))));
        }
        return out;
    }

    private static String image(String name) {
        return local.Media.url("deals/") + name + ".png";
    }

}
