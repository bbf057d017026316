// Stand-in servers: starts every stand-in service on one loopback HTTP server and sets local.server.url.
package local;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import local.cabs.CabLogin;
import local.cabs.CabsBackend;
import local.cabs.Fleet;
import local.cabs.JugnooServer;
import local.deals.CouponServer;
import local.deals.GrouponServer;
import local.dineout.DineoutServer;
import local.geo.DirectionsServer;
import local.geo.GeoIpServer;
import local.gifs.GifServer;
import local.movies.MoviesServer;
import local.places.PlaceSearchServer;
import local.s3.S3Server;
import local.search.WebSearchServer;
import local.user.ContentBackend;
import local.user.Ledger;
import local.user.UserBackend;
import local.youtube.YouTubeServer;
import local.zomato.ZomatoServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.concurrent.Executors;

/**
 * One HttpServer on loopback; each outside host keeps its path prefix on it (see
 * SERVERS_CONTRACT: {@code https://HOST/PATH/} becomes {@code ${local.server.url}/HOST/PATH/}, named
 * bases get a short prefix). Tests call {@link #ensureStarted()}; the start command is
 * {@code main [port] [stop]}: port (default 8765, 0 = any free one) and an optional stop time
 * (seconds to run, or a clock time HH:mm); it prints the URL and runs until killed or that time.
 */
public final class LocalServers {

    public static final int DEFAULT_PORT = 8765;

    private static LocalServers started;

    public final HttpServer server;
    public final String url;
    public final UserBackend user;
    public final ContentBackend content;
    public final CabsBackend cabs;
    public final CabLogin cabLogin;
    public final JugnooServer jugnoo;
    public final MoviesServer movies;
    public final ZomatoServer zomato;
    public final DineoutServer dineout;
    public final CouponServer coupons;
    public final GrouponServer groupon;
    public final YouTubeServer youtube;
    public final GifServer gifs;
    public final GeoIpServer geo;
    public final PlaceSearchServer places;
    public final S3Server s3;
    public final WebSearchServer webSearch;
    public final Ledger ledger = new Ledger();

    private LocalServers(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // answers build their links from this, so it is set before the services start
        System.setProperty("local.server.url", url);

        user = new UserBackend();
        content = new ContentBackend(user, ledger);
        cabLogin = new CabLogin();
        Fleet fleet = new Fleet(ledger);
        cabs = new CabsBackend(fleet, cabLogin, user);
        jugnoo = new JugnooServer(fleet);
        movies = new MoviesServer();
        zomato = new ZomatoServer();
        dineout = new DineoutServer(ledger);
        coupons = new CouponServer(false);
        groupon = new GrouponServer();
        youtube = new YouTubeServer();
        gifs = new GifServer(false);
        geo = new GeoIpServer(user);
        places = new PlaceSearchServer();
        s3 = new S3Server();
        webSearch = new WebSearchServer();

        // the app's own backend (Constants.UserUrl) with its content, cab and movie endpoints
        user.includeAll(content, cabs, movies);
        add("/user/", user);
        add("/countrywiselocation/", geo);
        add("/couponduniya/", coupons);
        add("/dineout/", dineout);
        add("/groupon/", groupon);
        add("/jugnoo/", jugnoo);
        add("/placesearch/", places);
        add("/s3/", s3);
        add("/bookmyshow/", movies);
        add("/media/", new Media());
        // outside hosts the code names literally
        add("/developers.zomato.com/api/v2.1/", zomato);
        add("/www.googleapis.com/youtube/v3/", youtube);
        add("/api.riffsy.com/v1/", gifs);
        add("/api.service.example:91/v1/", new GifServer(true));
        add("/api.coupons.example:91/v1/cdapi/", new CouponServer(true));
        add("/ip-api.com/", geo);
        add("/json", geo);
        add("/devapi.olacabs.com/", cabLogin);
        add("/login.uber.com/", cabLogin);
        add("/maps.googleapis.com/maps/api/directions/", new DirectionsServer());
        add("/www.bing.com/", webSearch);
        add("/cdn.example/assets/", new Media());
        add("/sticker-bucket.example/stickers/", new Media());

        registerOtherParts();
    }

    /** The analytics SDK's stand-in hosts. */
    public final local.sdk.SdkServers sdk = new local.sdk.SdkServers();

    /** The ordering library's stand-in server. */
    public final local.ordering.OrderingServer ordering = new local.ordering.OrderingServer();

    /** Handlers of the other parts: the analytics SDK's (package local.sdk) and the ordering library's (local.ordering). */
    private void registerOtherParts() {
        sdk.register(server);
        add(local.ordering.OrderingServer.PREFIX, ordering);
        add(local.ordering.StaticMapServer.PREFIX, new local.ordering.StaticMapServer());
        add(local.ordering.TermsPage.PREFIX, new local.ordering.TermsPage());
    }

    /** Binds a handler to a path prefix of this server. */
    public void add(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    /** Starts the servers on a port (0 = any free one) and sets local.server.url. */
    public static synchronized LocalServers start(int port) throws IOException {
        LocalServers s = new LocalServers(port);
        // the dispatcher thread takes the daemon flag of the thread that starts it, so a test JVM
        // is not held open by the servers
        Thread starter = new Thread(s.server::start, "local-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = s;
        return s;
    }

    /** For tests: the servers of this JVM, started on a free port the first time. */
    public static synchronized LocalServers ensureStarted() {
        if (started == null) {
            try {
                start(0);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the local servers", e);
            }
        }
        System.setProperty("local.server.url", started.url);
        return started;
    }

    public void stop() {
        server.stop(0);
        synchronized (LocalServers.class) {
            if (started == this) {
                started = null;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        LocalServers s = start(port);
        // the backend's MQTT side, on the broker of local.mqtt.url
        local.chat.BrokerRelay.ensureStarted();
        // the assistant bot, answering on the same broker
        local.chat.AssistantBot.ensureStarted();
        System.out.println(s.url);
        System.out.flush();
        long until = args.length > 1 ? stopTime(args[1]) : Long.MAX_VALUE;
        while (System.currentTimeMillis() < until) {
            Thread.sleep(Math.min(1000, Math.max(1, until - System.currentTimeMillis())));
        }
        s.stop();
    }

    /** "600" = in 600 seconds; "18:30" = at that clock time (today, or tomorrow if past). */
    static long stopTime(String arg) {
        if (arg.matches("\\d+")) {
            return System.currentTimeMillis() + Long.parseLong(arg) * 1000;
        }
        try {
            LocalTime at = LocalTime.parse(arg);
            LocalDateTime when = LocalDateTime.now().with(at);
            if (when.isBefore(LocalDateTime.now())) {
                when = when.plusDays(1);
            }
            return when.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("stop time must be seconds or HH:mm: " + arg);
        }
    }
}
