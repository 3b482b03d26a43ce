/*
 * Builds and caches one java.net.http client for API calls and picks its proxy from the configured
 * proxy mode: none, manual host and port, vpn (probing local ports), or a fallback of environment
 * variables and then the JVM's default selector. get() rebuilds the client only when the mode,
 * host and port signature changes, or when vpn mode found no tunnel and the last probe is more
 * than thirty seconds old. Each proxy chosen is wrapped so that loopback hosts go direct.
 * resolve() normalises stored base URLs, and invalidate() clears both the client and the probe
 * state after settings change.
 */
package com.norvinor.mod.ai;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.config.NorviNorConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.time.Duration;
import java.util.List;

/**
 * One shared HTTP client, built for the configured proxy mode.
 */
public final class HttpClients {

    public static final String USER_AGENT = "NorviNorMod/1.0 (Minecraft Forge)";

    /**
     * The cached client and the config signature it was built for; both are volatile so that the
     * unlocked fast path in get() sees writes made inside the lock.
     */
    private static volatile HttpClient cached;
    private static volatile String cachedSignature;

    /**
     * Loopback ports probed in this order by findLocalTunnel; the first one that accepts a TCP
     * connect becomes the proxy.
     */
    private static final int[] LIKELY_PORTS =
            {10809, 10808, 2080, 7890, 7897, 2081, 1080, 8080, 3128, 8888};
    /**
     * Result of the last probe (null when nothing answered) and whether a probe has run at all;
     * searched is set only by resolveProxy's first vpn probe, and tunnelFound reads both.
     */
    private static volatile InetSocketAddress found;
    private static volatile boolean searched;

    /**
     * When we last looked for a local tunnel. In vpn mode, a failed search is
     * repeated once this is older than RESEARCH_AFTER_MS.
     */
    private static volatile long searchedAt;
    private static final long RESEARCH_AFTER_MS = 30_000;

    /**
     * True only in vpn mode, after a probe has run and found nothing, and once that probe is more
     * than 30 seconds old; for example, a failed probe at t=0 is retried by the first get() after
     * t=30s.
     */
    private static boolean worthAnotherLook() {
        return "vpn".equalsIgnoreCase(NorviNorConfig.C.proxyMode.get())
                && searched && found == null
                && System.currentTimeMillis() - searchedAt > RESEARCH_AFTER_MS;
    }

    private HttpClients() {}

    /**
     * The first check runs without locking; a changed signature or a due re-probe sends the caller
     * into the class lock, where the checks are repeated so that threads arriving after a build
     * reuse that client.
     */
    public static HttpClient get() {
        String signature = signature();
        HttpClient current = cached;
        if (current != null && signature.equals(cachedSignature) && !worthAnotherLook()) {
            return current;
        }

        synchronized (HttpClients.class) {
            // A late probe that now succeeds clears the cache so the client is rebuilt through the
            // tunnel; one that still fails only moves searchedAt forward, so the old client is
            // returned and the next retry waits another 30 seconds.
            if (worthAnotherLook()) {
                found = findLocalTunnel();
                searchedAt = System.currentTimeMillis();
                if (found != null) {
                    NorviNorMod.LOG.info("La Peace: a tunnel is up on port {} now; using it.", found.getPort());
                    cached = null;           // force a rebuild
                    cachedSignature = null;
                }
            }
            // Re-checked inside the lock because another thread may have built a client for this
            // signature while this one was waiting.
            if (cached != null && signature.equals(cachedSignature)) {
                return cached;
            }

            // Each rebuild uses HTTP/1.1 and an 8-second connect timeout; when resolveProxy
            // returns null, builder.proxy is never called.
            HttpClient.Builder builder = HttpClient.newBuilder()
                    .version(HttpClient.Version.HTTP_1_1)
                    .connectTimeout(Duration.ofSeconds(8));

            ProxySelector selector = resolveProxy();
            if (selector != null) {
                builder.proxy(selector);
            }

            cached = builder.build();
            cachedSignature = signature;
            return cached;
        }
    }

    /** Probes the usual local tunnel ports on loopback; the first that accepts wins. */
    private static InetSocketAddress findLocalTunnel() {
        // Each port gets a 120 ms connect timeout, and the probe runs while get() may hold the
        // class lock, so a scan in which every port times out can block for about 1.2 seconds;
        // try-with-resources closes the test socket either way.
        for (int port : LIKELY_PORTS) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 120);
                return new InetSocketAddress("127.0.0.1", port);
            } catch (Exception ignored) {
                // closed
            }
        }
        return null;
    }

    /** For a diagnostic report: which tunnel port, if any, was found. */
    public static String tunnelFound() {
        // Three results: null before any probe has run, a blank string after a probe found
        // nothing, otherwise the port number as text.
        if (!searched) {
            return null;
        }
        return found == null ? "" : String.valueOf(found.getPort());
    }

    /**
     * Only these three config values key the cache, so changing any of them makes get() build a
     * new client; changes to environment or system proxy settings alone do not.
     */
    private static String signature() {
        return NorviNorConfig.C.proxyMode.get() + "|"
                + NorviNorConfig.C.proxyHost.get() + "|"
                + NorviNorConfig.C.proxyPort.get();
    }

    private static ProxySelector resolveProxy() {
        // Modes compare case-insensitively; any mode other than none and manual, including vpn
        // when no tunnel answered, falls through to the environment and system lookups below.
        String mode = NorviNorConfig.C.proxyMode.get();

        if ("none".equalsIgnoreCase(mode)) {
            NorviNorMod.LOG.info("La Peace: connecting directly, no proxy.");
            return null;
        }

        if ("manual".equalsIgnoreCase(mode)) {
            String host = NorviNorConfig.C.proxyHost.get();
            int port = NorviNorConfig.C.proxyPort.get();
            // A blank host or a non-positive port in manual mode gives a direct client and skips
            // the environment fallback.
            if (host.isBlank() || port <= 0) {
                return null;
            }
            NorviNorMod.LOG.info("La Peace: routing API calls through {}:{}", host, port);
            return bypassingLocalhost(ProxySelector.of(new InetSocketAddress(host, port)));
        }

        if ("vpn".equalsIgnoreCase(mode)) {
            // The port probe runs only on the first vpn resolve after startup or invalidate();
            // later rebuilds reuse found, and retries are left to the timed check in get().
            if (!searched) {
                found = findLocalTunnel();
                searchedAt = System.currentTimeMillis();
                searched = true;
            }
            if (found != null) {
                NorviNorMod.LOG.info("La Peace: routing API calls through the tunnel on port {}", found.getPort());
                return bypassingLocalhost(ProxySelector.of(found));
            }
            NorviNorMod.LOG.info("La Peace: no local tunnel found on any of the usual ports.");
        }

        // Otherwise: whatever the environment says, else the system settings, else nothing.
        InetSocketAddress fromEnv = fromEnvironment();
        if (fromEnv != null) {
            NorviNorMod.LOG.info("La Peace: routing API calls through {}:{} (from environment)",
                    fromEnv.getHostString(), fromEnv.getPort());
            return bypassingLocalhost(ProxySelector.of(fromEnv));
        }

        NorviNorMod.LOG.info("La Peace: no proxy in the environment; trying the system settings.");
        ProxySelector system = ProxySelector.getDefault();
        if (system != null) {
            // If the default selector already says DIRECT for the API host, return null
            // instead of wrapping a direct selector.
            try {
                // The default selector is asked about one fixed HTTPS host and is wrapped only if
                // it answers with at least one non-DIRECT proxy; otherwise the method ends with
                // null, the same as having no proxy.
                boolean useProxy = system.select(URI.create("https://api.openai.com"))
                        .stream().anyMatch(p -> p.type() != Proxy.Type.DIRECT);
                if (useProxy) {
                    NorviNorMod.LOG.info("La Peace: routing API calls through the system proxy");
                    return bypassingLocalhost(system);
                }
            } catch (Exception e) {
                // Only the exception's class name is logged, and the method then falls through to
                // return null.
                NorviNorMod.LOG.warn("Could not read the system proxy: {}", e.getClass().getSimpleName());
            }
        }
        return null;
    }

    /**
     * Parse a stored base URL. Without a scheme, local addresses get http:// and
     * everything else https://. A "localhost" host is replaced by 127.0.0.1.
     */
    public static URI resolve(String url) {
        String raw = url == null ? "" : url.strip();
        // A scheme must start with a letter, may continue with letters, digits, plus, dot or
        // hyphen, and must be followed by "://", so a bare "host:port" counts as having no scheme.
        if (!raw.isEmpty() && !raw.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            boolean local = raw.startsWith("localhost") || raw.startsWith("127.0.0.1")
                    || raw.startsWith("[::1]");
            raw = (local ? "http://" : "https://") + raw;
        }
        URI uri = URI.create(raw);
        // Only the host changes; scheme, user info, port, path, query and fragment are carried
        // over, and if the multi-argument constructor rejects them the unchanged URI is returned.
        if ("localhost".equalsIgnoreCase(uri.getHost())) {
            try {
                return new URI(uri.getScheme(), uri.getUserInfo(),
                        "127.0.0.1", uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
            } catch (URISyntaxException e) {
                return uri;
            }
        }
        return uri;
    }

    /** Wraps a selector so that loopback hosts always go direct. */
    private static ProxySelector bypassingLocalhost(ProxySelector delegate) {
        // The loopback host names listed here get NO_PROXY, so a local API server is reached
        // directly even when a proxy is set; every other host, and each connection-failure report,
        // is passed to the wrapped selector.
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if (host != null && (host.equalsIgnoreCase("localhost")
                        || host.equals("127.0.0.1") || host.equals("::1")
                        || host.equals("0:0:0:0:0:0:0:1"))) {
                    return List.of(Proxy.NO_PROXY);
                }
                return delegate.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                delegate.connectFailed(uri, sa, ioe);
            }
        };
    }

    private static InetSocketAddress fromEnvironment() {
        String[] vars = {"HTTPS_PROXY", "https_proxy", "HTTP_PROXY", "http_proxy"};
        for (String var : vars) {
            String raw = System.getenv(var);
            if (raw == null || raw.isBlank()) {
                continue;
            }
            try {
                URI uri = URI.create(raw.contains("://") ? raw : "http://" + raw);
                if (uri.getHost() == null) {
                    continue;
                }
                int port = uri.getPort() > 0 ? uri.getPort() : 8080;
                return new InetSocketAddress(uri.getHost(), port);
            } catch (Exception ignored) {
                // unparseable - move on
            }
        }
        return null;
    }

    /** Call after the player changes proxy settings, so the next request rebuilds the client. */
    public static void invalidate() {
        // Resetting searched as well makes the next vpn resolve probe the ports straight away
        // instead of waiting for the 30-second retry.
        cached = null;
        cachedSignature = null;
        searched = false;
        found = null;
        searchedAt = 0;
    }
}
