// Stand-in for the web search host the app's search screen opens (www.bing.com): result pages from a small in-memory index.
package local.search;

import local.Media;
import local.Service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * GET search?q=... answers an HTML result page: a header (id "b_header", which the app's screen removes) holding the
 * query, then the indexed pages holding the most query words first, each linking to its page on the media stand-in;
 * a query no page holds gets a "no results" line. Bound to /www.bing.com/.
 */
public class WebSearchServer extends Service {

    private static final class Page {
        final String title;
        final String path;
        final String text;

        Page(String title, String path, String text) {
            this.title = title;
            this.path = path;
            this.text = text;
        }
    }

    private final List<Page> index = new ArrayList<>();

    /**
     * The index holds only these six fixed pages, so a search can only ever return some of them,
     * unlike the real web search host, which searches the whole web.
     */
    public WebSearchServer() {
        add("Weather forecast for your city", "web/weather", "weather forecast rain sun temperature today week");
        add("Cricket scores and schedule", "web/cricket", "cricket live scores schedule match team series");
        add("Train timetable and tickets", "web/trains", "train timetable tickets railway station booking");
        add("Easy pasta recipes", "web/pasta-recipes", "pasta recipes italian food dinner cooking easy");
        add("City guide: museums and parks", "web/city-guide", "city guide museums parks travel places visit");
        add("Phone reviews and prices", "web/phones", "phone mobile reviews prices camera battery");
        on("GET search", this::search);
    }

    private void add(String title, String path, String text) {
        index.add(new Page(title, path, text));
    }

    private synchronized Object search(Req r) {
        String q = r.q("q") == null ? "" : r.q("q").trim();
        Set<String> words = new LinkedHashSet<>();
        for (String w : q.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        List<Page> hits = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        for (Page p : index) {
            String all = (p.title + " " + p.text).toLowerCase(Locale.ROOT);
            int score = 0;
            for (String w : words) {
                // Pages are ranked only by how many distinct query words appear as whole words in
                // the title or text. The real search engine weighs far more than a word count.
                if (all.matches("(?s).*\\b" + java.util.regex.Pattern.quote(w) + "\\b.*")) {
                    score++;
                }
            }
            if (score > 0) {
                int at = 0;
                while (at < scores.size() && scores.get(at) >= score) {
                    at++;
                }
                hits.add(at, p);
                scores.add(at, score);
            }
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>")
                .append(escape(q)).append(" - Search</title></head><body><div id=\"b_header\"><form action=\"search\">")
                .append("<input name=\"q\" value=\"").append(escape(q)).append("\"></form></div><ol id=\"b_results\">");
        for (Page p : hits) {
            html.append("<li class=\"b_algo\"><h2><a href=\"").append(Media.url(p.path)).append("\">")
                    .append(escape(p.title)).append("</a></h2><p>").append(escape(p.text)).append("</p></li>");
        }
        if (hits.isEmpty()) {
            html.append("<li class=\"b_no\">No results for ").append(escape(q)).append("</li>");
        }
        html.append("</ol></body></html>");
        return new Raw(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
