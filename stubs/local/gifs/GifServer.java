// Stand-in for the GIF API (api.riffsy.com/v1/) and the backend's GIF tag list (api.service.example:91/v1/).
package local.gifs;

import local.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GIFs with tags and view counts. Trending is by views, limited by "limit"; search matches a tag
 * or word of the title and pages by "pos" ("next" gives the following position); tags are the
 * distinct tags, each with a sample image. The tag list of the backend gives the tags added since
 * a time, each with a small inline (Base64) image.
 */
public class GifServer extends Service {

    /**
     * These twelve fixed GIFs stand in for the real API's whole library, so trending, search and
     * the tag list only ever draw from them.
     */
    private static final String[][] GIFS = {
            // id, title, tags, views
            {"g1001", "Happy dance", "happy,dance,excited", "980000"},
            {"g1002", "Thumbs up", "ok,yes,thumbs up", "870000"},
            {"g1003", "Facepalm", "facepalm,sigh,no", "760000"},
            {"g1004", "Cat typing", "cat,work,busy", "690000"},
            {"g1005", "Mic drop", "mic drop,win,boom", "640000"},
            {"g1006", "Crying laughing", "lol,laugh,funny", "610000"},
            {"g1007", "Sad puppy", "sad,dog,sorry", "420000"},
            {"g1008", "Party popper", "party,celebrate,happy", "390000"},
            {"g1009", "Eye roll", "whatever,eye roll,no", "350000"},
            {"g1010", "High five", "high five,yes,win", "300000"},
            {"g1011", "Sleepy panda", "sleepy,tired,panda", "260000"},
            {"g1012", "Hungry", "hungry,food,pizza", "210000"},
    };
    /** A 1x1 PNG, the inline image of each backend tag. */
    private static final String DOT_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP438HwHwAGmAKHfbWTmQAAAABJRU5ErkJggg==";

    /** When the backend's tags were added. */
    private final long added = System.currentTimeMillis();

    public GifServer(boolean backendTags) {
        if (backendTags) {
            on("RiffsyRequests.RiffsyFloTagsRequest#getRiffsyFloTags", "GET gif/tags H:Authorization Q:time", this::floTags);
            return;
        }
        on("RiffsyRequests.RiffsyTrendingRequest#getRiffsyTrending", "GET trending Q:limit", this::trending);
        on("RiffsyRequests.RiffsySearchTagsRequest#getRiffsySearchTags", "GET search Q:tag Q:pos", this::search);
        on("RiffsyRequests.RiffsyTagsRequest#getRiffsyTags", "GET tags", r -> map("tags", tags()));
    }

    private Object trending(Req r) {
        int limit = parse(r.arg(0), 20);
        List<String[]> all = byViews();
        return results(page(all, 0, limit), limit < all.size() ? String.valueOf(limit) : "0");
    }

    private Object search(Req r) {
        String tag = r.arg(0) != null ? r.arg(0) : r.q("q");
        int pos = parse(r.arg(1), 0);
        int limit = parse(r.q("limit"), 20);
        List<String[]> found = new ArrayList<>();
        for (String[] g : byViews()) {
            if (tag != null && !tag.trim().isEmpty() && (("," + g[2] + ",").contains("," + tag.trim().toLowerCase(Locale.ROOT) + ",")
                    || matches(tag, g[1], g[2]))) {
                found.add(g);
            }
        }
        List<String[]> shown = page(found, pos, limit);
        return results(shown, pos + shown.size() < found.size() ? String.valueOf(pos + shown.size()) : "0");
    }

    private static Map<String, Object> results(List<String[]> gifs, String next) {
        List<Object> out = new ArrayList<>();
        for (String[] g : gifs) {
            String b = local.Media.url("gifs/") + g[0];
            // Every GIF reports the same fixed dimensions and byte sizes for each rendition,
            // whatever the file, unlike the real API, which gives each rendition its own.
            out.add(map("id", g[0], "title", g[1], "tags", list((Object[]) g[2].split(",")),
                    "url", local.Media.url("gifs/view/") + g[0], "hasaudio", false,
                    "media", list(map("gif", map("url", b + ".gif", "dims", list(320, 240), "size", 512000),
                            "tinygif", map("url", b + "_tiny.gif", "dims", list(160, 120), "size", 64000),
                            "mp4", map("url", b + ".mp4", "dims", list(320, 240), "size", 128000)))));
        }
        return map("results", out, "next", next);
    }

    private static List<Object> tags() {
        List<Object> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String[] g : byViews()) {
            for (String t : g[2].split(",")) {
                if (!seen.contains(t)) {
                    seen.add(t);
                    out.add(map("name", "#" + t, "searchterm", t, "path", "/v1/search?tag=" + t,
                            "image", local.Media.url("gifs/") + g[0] + "_tiny.gif"));
                }
            }
        }
        return out;
    }

    /**
     * The tags added since the caller's last load: the EmoGIF tab sends its authorization and the
     * time it last loaded (0 at first) and keeps what it gets; every tag here came with the server.
     */
    private Object floTags(Req r) {
        if (r.arg(0) == null || !r.arg(0).startsWith("Bearer ")) {
            throw new Fail(401, "Not signed in");
        }
        List<Object> out = new ArrayList<>();
        if (r.argNum(1, 0) < added) {
            int i = 0;
            for (Object t : tags()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) t;
                out.add(map("id", String.valueOf(++i), "name", m.get("searchterm"), "image", DOT_PNG));
            }
        }
        return out;
    }

    private static List<String[]> byViews() {
        List<String[]> all = new ArrayList<>();
        for (String[] g : GIFS) {
            all.add(g);
        }
        all.sort((a, b) -> Long.compare(Long.parseLong(b[3]), Long.parseLong(a[3])));
        return all;
    }

    private static int parse(String s, int def) {
        try {
            return s == null || s.trim().isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

}
