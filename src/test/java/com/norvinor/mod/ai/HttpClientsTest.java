/*
 * Checks how HttpClients chooses a proxy from the three proxy config values. Each test sets mode,
 * host and port through proxy(), which also calls HttpClients.invalidate so the next
 * HttpClients.get() is built from the new values. routeTo then asks that client's proxy selector
 * where a given URL would go. The config is registered once, against a temporary game folder,
 * before any test runs.
 */
package com.norvinor.mod.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.config.NorviNorConfig;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpClientsTest {

    @TempDir
    static Path game;

    @BeforeAll
    static void loadConfig() {
        // Points norvinor.gameDir at the JUnit temporary folder before the config is registered,
        // as Play.gameDir does before a boot.
        System.setProperty("norvinor.gameDir", game.toString());
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, NorviNorConfig.SPEC, "norvinor-common.toml");
    }

    private static void proxy(String mode, String host, int port) {
        NorviNorConfig.C.proxyMode.set(mode);
        NorviNorConfig.C.proxyHost.set(host);
        NorviNorConfig.C.proxyPort.set(port);
        // Invalidating after all three sets means the next HttpClients.get() sees the mode, host
        // and port together.
        HttpClients.invalidate();
    }

    private static List<Proxy> routeTo(String url) {
        // orElseThrow fails at once if the client has no proxy selector, which the tests expect
        // only for the direct cases.
        return HttpClients.get().proxy().orElseThrow().select(URI.create(url));
    }

    @Test
    void noneGoesDirect() {
        proxy("none", "127.0.0.1", 8080);
        assertTrue(HttpClients.get().proxy().isEmpty());
    }

    @Test
    void manualRoutesThroughHostAndPortButNotLoopback() {
        proxy("manual", "proxy.invalid", 3128);
        InetSocketAddress via = (InetSocketAddress) routeTo("https://api.example.test/v1").get(0).address();
        assertEquals("proxy.invalid", via.getHostString());
        assertEquals(3128, via.getPort());
        // Loopback targets skip the manual proxy: the selector answers NO_PROXY for them.
        assertEquals(List.of(Proxy.NO_PROXY), routeTo("http://127.0.0.1:8089/v1/models"));
    }

    @Test
    void manualWithBlankHostGoesDirect() {
        // A host of only spaces counts as blank, so manual mode ends with no proxy selector at
        // all.
        proxy("manual", "  ", 3128);
        assertTrue(HttpClients.get().proxy().isEmpty());
    }

    @Test
    void vpnFindsTheTunnelListeningOnLoopback() throws Exception {
        // A socket listening on loopback port 10809 acts as the local tunnel; with port 0 in the
        // config, vpn mode finds it, and tunnelFound reports the port it settled on as text.
        try (ServerSocket tunnel = new ServerSocket(10809, 50, InetAddress.getLoopbackAddress())) {
            proxy("vpn", "127.0.0.1", 0);
            InetSocketAddress via = (InetSocketAddress) routeTo("https://api.example.test/v1").get(0).address();
            assertEquals(10809, via.getPort());
            assertEquals("10809", HttpClients.tunnelFound());
        }
    }
}
