// Stand-in for the group-deals API (Constants.GrouponUrl, prefix /groupon/): deal categories and deals near a point.
package local.deals;

import local.Geo;
import local.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Deals of three kinds: goods (anywhere), local (within 50 km of the caller) and travel. Deals
 * are filtered by a keyword or a category name and paged by offset, 20 at a time.
 */
public class GrouponServer extends Service {

    private static final String[][] DEALS = {
            // kind, category, title, price, lat, lng
            {"goods", "Electronics", "Wireless earbuds with charging case", "AED 79", "", ""},
            {"goods", "Home", "Set of 6 non-stick pans", "AED 129", "", ""},
            {"goods", "Fashion", "Leather wallet, 3 colours", "AED 45", "", ""},
            {"local", "Spa", "60-minute massage at Marina spa", "AED 149", "25.0805", "55.1403"},
            {"local", "Restaurants", "Brunch for two at Downtown cafe", "AED 199", "25.1972", "55.2744"},
            {"local", "Activities", "Desert safari with dinner", "AED 99", "25.0000", "55.5000"},
            {"local", "Restaurants", "Shawarma platter for four", "AED 59", "24.4667", "54.3667"},
            {"local", "Spa", "Hammam and scrub in Abu Dhabi", "AED 120", "24.4539", "54.3773"},
            {"local", "Activities", "Kayak tour of the mangroves", "AED 85", "24.4520", "54.4180"},
            {"travel", "Hotels", "2 nights in Ras Al Khaimah resort", "AED 699", "25.7895", "55.9432"},
            {"travel", "Hotels", "Muscat city break, 3 nights", "AED 1099", "23.5880", "58.3829"},
    };

    public GrouponServer() {
        on("GrouponRequests.GrouponService#getGrouponData", "GET deals H:Authorization Q:lat Q:lng Q:offset",
                r -> deals(r, null, null));
        on("GrouponRequests.GrouponService#getGrouponSearchData",
                "GET deals H:Authorization Q:lat Q:lng Q:offset Q:keyword", r -> deals(r, r.arg(4), null));
        on("GrouponRequests.GrouponService#getGrouponCategorySearchData",
                "GET deals H:Authorization Q:lat Q:lng Q:offset Q:category", r -> deals(r, null, r.arg(4)));
        on("GrouponRequests.GrouponService#getGrouponCategoryData", "GET categories H:Authorization",
                r -> map("grouponCategories", map("goods", categories("goods"), "local", categories("local"),
                        "travel", categories("travel"))));
    }

    private static List<Object> categories(String kind) {
        List<Object> out = new ArrayList<>();
        for (String[] d : DEALS) {
            if (d[0].equals(kind) && !out.contains(d[1])) {
                out.add(d[1]);
            }
        }
        return out;
    }

    private Object deals(Req r, String keyword, String category) {
        double lat = r.argNum(1, Double.NaN);
        double lng = r.argNum(2, Double.NaN);
        int offset = Math.max(0, r.argInt(3, 0));
        List<Object> found = new ArrayList<>();
        for (String[] d : DEALS) {
            if (d[0].equals("local") && !Double.isNaN(lat) && !Double.isNaN(lng)
                    && Geo.km(lat, lng, Double.parseDouble(d[4]), Double.parseDouble(d[5])) > 50) {
                continue;
            }
            if (category != null && !category.isEmpty() && !d[1].equalsIgnoreCase(category)) {
                continue;
            }
            if (!matches(keyword, d[2], d[1])) {
                continue;
            }
            String slug = d[2].toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
            found.add(map("title", d[2], "price", d[3], "dealUrl", local.Media.url("groupon/deals/") + slug,
                    "shortAnnouncementTitle", d[1] + ": " + d[2], "sidebarImageUrl",
                    local.Media.url("groupon/") + slug + ".jpg"));
        }
        return map("grouponDeals", page(found, offset, 20), "total", found.size());
    }
}
