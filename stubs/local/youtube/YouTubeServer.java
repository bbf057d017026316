// Stand-in for the video API (www.googleapis.com/youtube/v3/): trending and category videos, channels, search.
package local.youtube;

import local.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A catalogue of videos (category, regions, views) and their channels. Trending is the region's
 * videos by views, optionally of one category, paged with page tokens ("CA" + offset) by
 * maxResults (default 10); channels are looked up by id (comma-separated); search matches title,
 * description and channel.
 */
public class YouTubeServer extends Service {

    private static final String[][] CHANNELS = {
            {"UCmusic000000000000001", "Melody Lane"}, {"UCsport000000000000002", "Sports Daily"},
            {"UCgames000000000000003", "Pixel Play"}, {"UCcomedy00000000000004", "Laugh Track"},
            {"UCnews0000000000000005", "World Now"},
    };
    private static final String[][] VIDEOS = {
            // id, title, category, channel index, regions, views, duration
            {"vid00000001", "Monsoon melodies, live in concert", "10", "0", "IN,AE", "2400000", "PT4M12S"},
            {"vid00000002", "Top 10 goals of the season", "17", "1", "IN,AE,US", "1800000", "PT9M30S"},
            {"vid00000003", "Speedrun world record attempt", "20", "2", "US,IN", "950000", "PT21M05S"},
            {"vid00000004", "Stand-up: office life", "23", "3", "IN", "3100000", "PT12M44S"},
            {"vid00000005", "Morning headlines", "25", "4", "IN,AE,US", "400000", "PT6M00S"},
            {"vid00000006", "Acoustic covers, episode 3", "10", "0", "US,AE", "720000", "PT5M31S"},
            {"vid00000007", "Cricket final highlights", "17", "1", "IN,AE", "5200000", "PT15M10S"},
            {"vid00000008", "Building a city in one day", "20", "2", "IN,US,AE", "610000", "PT33M47S"},
            {"vid00000009", "Sketch: the cab ride", "23", "3", "IN,AE", "1450000", "PT3M58S"},
            {"vid00000010", "Desert storm explained", "25", "4", "AE", "280000", "PT7M20S"},
            {"vid00000011", "Dance hits of the week", "10", "0", "IN,US", "4100000", "PT3M40S"},
            {"vid00000012", "Marathon behind the scenes", "17", "1", "US", "150000", "PT11M02S"},
            {"vid00000013", "Retro games you forgot", "24", "2", "IN,AE,US", "880000", "PT14M19S"},
    };

    public YouTubeServer() {
        on("YouTubeRequests.YouTubeApiEndpoints#trendingVideosApi", "GET videos Q:pageToken Q:regionCode",
                r -> videos(r, r.arg(0), null, r.arg(1)));
        on("YouTubeRequests.YouTubeApiEndpoints#getVideos", "GET videos Q:pageToken Q:videoCategoryId Q:regionCode",
                r -> videos(r, r.arg(0), r.arg(1), r.arg(2)));
        on("YouTubeRequests.YouTubeApiEndpoints#channelDetailsApi", "GET channels Q:id", r -> channels(r.arg(0)));
        on("YouTubeRequests.YouTubeApiEndpoints#searchApi", "GET search Q:q", this::search);
    }

    private Object videos(Req r, String token, String category, String region) {
        String reg = region == null || region.isEmpty() ? "US" : region.toUpperCase(Locale.ROOT);
        List<String[]> found = new ArrayList<>();
        for (String[] v : VIDEOS) {
            if (v[4].contains(reg) && (category == null || category.isEmpty() || v[2].equals(category))) {
                found.add(v);
            }
        }
        found.sort((a, b) -> Long.compare(Long.parseLong(b[5]), Long.parseLong(a[5])));
        // Page size defaults to 10 here and out-of-range values are clamped to 1..50, whereas
        // videos.list in the YouTube Data API defaults to 5.
        int size = Math.max(1, Math.min(50, parseInt(r.q("maxResults"), 10)));
        // Tokens here are "CA" plus a plain offset, and a "CA" token with a non-numeric tail falls
        // back to offset 0; the real API's page tokens are opaque strings.
        int start = token != null && token.startsWith("CA") ? parseInt(token.substring(2), 0) : 0;
        if (token != null && !token.isEmpty() && !token.startsWith("CA")) {
            throw fail(400, "Invalid page token");
        }
        List<Object> items = new ArrayList<>();
        for (String[] v : page(found, start, size)) {
            items.add(video(v, false));
        }
        Map<String, Object> out = map("kind", "youtube#videoListResponse", "items", items,
                "pageInfo", map("totalResults", found.size(), "resultsPerPage", size));
        if (start + size < found.size()) {
            out.put("nextPageToken", "CA" + (start + size));
        }
        if (start > 0) {
            out.put("prevPageToken", "CA" + Math.max(0, start - size));
        }
        return out;
    }

    private Object channels(String ids) {
        List<Object> items = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                for (String[] c : CHANNELS) {
                    if (c[0].equals(id.trim())) {
                        items.add(map("id", c[0], "kind", "youtube#channel", "snippet", map("title", c[1],
                                "thumbnails", thumbs("channel_" + c[0])), "contentDetails",
                                map("relatedPlaylists", map("uploads", "UU" + c[0].substring(2)))));
                    }
                }
            }
        }
        return map("kind", "youtube#channelListResponse", "items", items);
    }

    private Object search(Req r) {
        String q = r.arg(0);
        List<Object> items = new ArrayList<>();
        // A missing or blank q gives no items here, while search.list in the real API treats q as
        // optional and still returns results.
        if (q != null && !q.trim().isEmpty()) {
            for (String[] v : VIDEOS) {
                if (matches(q, v[1], CHANNELS[Integer.parseInt(v[3])][1])) {
                    items.add(video(v, true));
                }
            }
        }
        // Only the first page is ever returned: pageToken is not read and no nextPageToken is set,
        // unlike search.list, which pages; maxResults also defaults to 25 here against the API's 5
        // and has no upper bound.
        int size = Math.max(1, parseInt(r.q("maxResults"), 25));
        return map("kind", "youtube#searchListResponse", "items", page(items, 0, size),
                "pageInfo", map("totalResults", items.size(), "resultsPerPage", size));
    }

    private static Map<String, Object> video(String[] v, boolean asSearchResult) {
        String[] ch = CHANNELS[Integer.parseInt(v[3])];
        long views = Long.parseLong(v[5]);
        Map<String, Object> snippet = map("publishedAt", "2018-0" + (1 + Integer.parseInt(v[3])) + "-1"
                        + v[0].charAt(v[0].length() - 1) + "T10:00:00.000Z", "channelId", ch[0], "title", v[1],
                "description", v[1] + " on " + ch[1] + ".", "thumbnails", thumbs(v[0]), "channelTitle", ch[1],
                "categoryId", v[2]);
        if (asSearchResult) {
            return map("kind", "youtube#searchResult", "id", map("kind", "youtube#video", "videoId", v[0]),
                    "snippet", snippet);
        }
        return map("kind", "youtube#video", "id", v[0], "snippet", snippet,
                "contentDetails", map("duration", v[6], "definition", "hd"),
                "statistics", map("viewCount", String.valueOf(views), "likeCount", String.valueOf(views / 40),
                        "dislikeCount", String.valueOf(views / 900), "commentCount", String.valueOf(views / 300)));
    }

    private static Map<String, Object> thumbs(String name) {
        String b = local.Media.url("youtube/") + name;
        return map("default", map("url", b + "_default.jpg", "width", 120, "height", 90),
                "medium", map("url", b + "_medium.jpg", "width", 320, "height", 180),
                "high", map("url", b + "_high.jpg", "width", 480, "height", 360));
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
