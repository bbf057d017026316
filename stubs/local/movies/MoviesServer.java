// Stand-in for the movie listing service (BookMyShowRequests): now showing, upcoming, search, synopsis, show timings.
package local.movies;

import local.Geo;
import local.Service;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A few movies (released or coming) and theatres with coordinates. Now showing lists released
 * movies playing in a theatre within range of the caller, upcoming the unreleased ones, search
 * matches title, genre and cast; all paged by (page number from 1, page size). Show timings are
 * the next three days' shows of the movie in theatres within range, by date.
 */
public class MoviesServer extends Service {

    /**
     * Release dates are offsets in days from today's local midnight, so the same four movies are
     * always now showing and the same two always upcoming, unlike a real listing that changes as
     * films open and close.
     */
    private static final String[][] MOVIES = {
            // code, title, genre, language, cast, director, release offset days, duration min, rating
            {"ET00001", "The River Runs", "Drama", "Hindi", "Asha Rao, Dev Malhotra", "K. Iyer", "-20", "132", "8.1"},
            {"ET00002", "Night Shift", "Thriller", "English", "Sam Carter, Lena Ortiz", "M. Hale", "-6", "118", "7.4"},
            {"ET00003", "Laugh Riot", "Comedy", "Hindi", "Rahul Dev, Meera Nair", "P. Sen", "-2", "124", "6.9"},
            {"ET00004", "Star Voyager", "Sci-Fi, Adventure", "English", "Ava Stone, Ken Ito", "J. Ward", "-13", "141", "8.6"},
            {"ET00005", "Monsoon Song", "Romance, Musical", "Tamil", "Kavya S, Arjun R", "V. Raman", "9", "128", "0"},
            {"ET00006", "Iron Fort", "Action", "Telugu", "Ravi Teja K, Sana M", "S. Rao", "21", "150", "0"},
    };
    private static final String[][] THEATRES = {
            // code, name, lat, lng, movies
            {"STRB", "Star Cinemas, Koramangala", "12.9346", "77.6113", "ET00001,ET00002,ET00004"},
            {"GLXB", "Galaxy Screens, MG Road", "12.9702", "77.6099", "ET00002,ET00003"},
            {"MTRM", "Metro Multiplex, Andheri", "19.1197", "72.8468", "ET00001,ET00003,ET00004"},
            {"DUND", "Dune Cinemas, Al Barsha", "25.1181", "55.2006", "ET00002,ET00004"},
    };
    /**
     * Every theatre runs each movie it lists at these same five hours on every one of the three
     * days built, counted from midnight in the server's default time zone, whereas a real schedule
     * varies by venue and day.
     */
    private static final int[] SHOW_HOURS = {10, 13, 16, 19, 22};

    public MoviesServer() {
        on("BookMyShowRequests.BookMyShowApiEndpoints#nowShowingMoviesApi",
                "GET nowshowingui H:Authorization Q:lat Q:lng Q:pageno Q:pagesize Q:range", this::nowShowing);
        on("BookMyShowRequests.BookMyShowApiEndpoints#upcomingMoviesApi",
                "GET getupcomingmovies H:Authorization Q:pageno Q:pagesize", this::upcoming);
        on("BookMyShowRequests.BookMyShowApiEndpoints#searchMoviesApi",
                "GET search H:Authorization Q:pageno Q:pagesize Q:keyword", this::search);
        on("BookMyShowRequests.BookMyShowApiEndpoints#getMovieById", "GET moviedata H:Authorization Q:movieId",
                this::byId);
        on("BookMyShowRequests.BookMyShowApiEndpoints#showTimingsApi",
                "GET showtimingui H:Authorization Q:movieId Q:lat Q:lng Q:range", this::timings);
    }

    private Object nowShowing(Req r) {
        double lat = r.argNum(1, Double.NaN);
        double lng = r.argNum(2, Double.NaN);
        double range = r.argNum(5, 50);
        List<Object> found = new ArrayList<>();
        for (String[] m : MOVIES) {
            if (released(m) && (Double.isNaN(lat) || Double.isNaN(lng) || !theatres(m[0], lat, lng, range).isEmpty())) {
                found.add(movie(m));
            }
        }
        return paged(found, r.argInt(3, 1), r.argInt(4, 20));
    }

    private Object upcoming(Req r) {
        List<Object> found = new ArrayList<>();
        for (String[] m : MOVIES) {
            if (!released(m)) {
                found.add(movie(m));
            }
        }
        return paged(found, r.argInt(1, 1), r.argInt(2, 20));
    }

    private Object search(Req r) {
        String q = r.arg(3);
        List<Object> found = new ArrayList<>();
        for (String[] m : MOVIES) {
            if (q != null && !q.trim().isEmpty() && matches(q, m[1], m[2], m[3], m[4], m[5])) {
                found.add(movie(m));
            }
        }
        return paged(found, r.argInt(1, 1), r.argInt(2, 20));
    }

    private Object byId(Req r) {
        String[] m = movieOf(r.arg(1));
        return list(map("Event_strSynopsis", synopsis(m), "Event_strCode", m[0], "Event_strTitle", m[1]));
    }

    private Object timings(Req r) {
        String[] m = movieOf(r.arg(1));
        double lat = r.argNum(2, Double.NaN);
        double lng = r.argNum(3, Double.NaN);
        double range = r.argNum(4, 50);
        List<Object> days = new ArrayList<>();
        if (!released(m)) {
            return map("theatreList", days);
        }
        List<String[]> near = Double.isNaN(lat) || Double.isNaN(lng) ? theatresAll(m[0]) : theatres(m[0], lat, lng, range);
        Calendar day = midnight();
        for (int d = 0; d < 3; d++) {
            List<Object> venues = new ArrayList<>();
            for (String[] t : near) {
                List<Object> shows = new ArrayList<>();
                for (int h : SHOW_HOURS) {
                    long at = day.getTimeInMillis() + h * 3_600_000L;
                    shows.add(map("Session_dtmRealShow", String.valueOf(at),
                            "Session_lngSessionId", t[0] + "-" + m[0] + "-" + d + "-" + h,
                            "Session_dtmCutOff", String.valueOf(at - 1_800_000L)));
                }
                venues.add(map("venueCode", t[0], "venueName", t[1], "timing", shows));
            }
            if (!venues.isEmpty()) {
                days.add(map("date", String.format(Locale.ROOT, "%1$td %1$tb", day), "venues", venues));
            }
            day.add(Calendar.DATE, 1);
        }
        return map("theatreList", days);
    }

    private static Map<String, Object> paged(List<Object> all, int pageNo, int size) {
        return map("movieList", page(all, (Math.max(1, pageNo) - 1) * size, size), "totalCount", all.size());
    }

    private static Map<String, Object> movie(String[] m) {
        Calendar release = midnight();
        release.add(Calendar.DATE, Integer.parseInt(m[6]));
        String url = local.Media.url("movies/") + m[0];
        // Censor rating, type and trailer address are not stored per movie: the certificate and
        // type are fixed for all of them, and the trailer address is built from the movie code
        // rather than naming a real video.
        return map("Event_strCode", m[0], "Event_strTitle", m[1], "Event_strShortName", m[1],
                "Event_strShortCode", m[0].substring(2), "Event_strGenre", m[2], "Event_strLanguage", m[3],
                "Event_strStarring", m[4], "Event_strDirector", m[5],
                "Event_dtmReleaseDate", String.format(Locale.ROOT, "%1$tY-%1$tm-%1$td", release),
                "Event_intDuration", m[7], "Event_strAvgRating", m[8], "Event_strType", "MT",
                "Event_strCensor", "UA", "Event_strSynopsis", synopsis(m), "Event_strStatus", released(m) ? "NS" : "CS",
                "Event_strTrailerURL", "https://www.youtube.com/watch?v=" + m[0].toLowerCase(Locale.ROOT) + "tr",
                "Event_strURLTitle", m[1].toLowerCase(Locale.ROOT).replace(' ', '-'), "Movie_Poster", url + ".jpg",
                "Movie_Url", url, "__v", 0);
    }

    private static String synopsis(String[] m) {
        return m[1] + " is a " + m[2].toLowerCase(Locale.ROOT) + " in " + m[3] + " starring " + m[4]
                + ", directed by " + m[5] + ".";
    }

    private static boolean released(String[] m) {
        return Integer.parseInt(m[6]) <= 0;
    }

    private String[] movieOf(String code) {
        for (String[] m : MOVIES) {
            if (m[0].equalsIgnoreCase(String.valueOf(code))) {
                return m;
            }
        }
        throw fail(404, "No such movie");
    }

    private static List<String[]> theatres(String code, double lat, double lng, double rangeKm) {
        List<String[]> out = new ArrayList<>();
        for (String[] t : THEATRES) {
            if (t[4].contains(code) && Geo.km(lat, lng, Double.parseDouble(t[2]), Double.parseDouble(t[3])) <= rangeKm) {
                out.add(t);
            }
        }
        return out;
    }

    private static List<String[]> theatresAll(String code) {
        List<String[]> out = new ArrayList<>();
        for (String[] t : THEATRES) {
            if (t[4].contains(code)) {
                out.add(t);
            }
        }
        return out;
    }

    private static Calendar midnight() {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
