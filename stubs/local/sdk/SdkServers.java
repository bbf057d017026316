// Stand-in for the analytics SDK's three hosts: registers the local.sdk handlers on one local HttpServer.
package local.sdk;

import com.sun.net.httpserver.HttpServer;

/**
 * The SDK's stand-in services, each bound to the prefix of the host it stands in for:
 * /server.analytics-sdk.example, /collector.example and /server.example.
 */
public class SdkServers {

    public final SdkConfigService config = new SdkConfigService();
    public final SdkCollectorService collector = new SdkCollectorService();
    public final SdkLogService logs = new SdkLogService();

    public void register(HttpServer server) {
        server.createContext(config.getPrefix(), config);
        server.createContext(collector.getPrefix(), collector);
        server.createContext(logs.getPrefix(), logs);
    }
}
