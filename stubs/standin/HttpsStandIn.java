/*
 * The stand-in servers that the code reaches by https URLs (the AR viewer vendor's asset API and
 * content server, the shop's AR API), which can't be had: one TLS server on this machine's port
 * 443 that hands each request to the stand-in serving the host it names. A run reaches it by its
 * settings, never by edited URLs: the JVM's jdk.net.hosts.file (stubs/standin/hosts) names
 * 127.0.0.1 for those hosts, and its trust store (stubs/standin/standin.p12, password "standin")
 * holds the certificate served here, issued to those host names.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class HttpsStandIn extends Dispatcher {
    public static final int PORT = 443;
    public static final Path KEY_STORE = Paths.get("stubs", "standin", "standin.p12");
    private static final char[] PASSWORD = "standin".toCharArray();

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Dispatcher> hosts = new HashMap<>();

    /** Hands the requests for host to dispatcher. */
    public HttpsStandIn serve(String host, Dispatcher dispatcher) {
        hosts.put(host, dispatcher);
        return this;
    }

    public HttpsStandIn start() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), PORT);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** The host a request names, without its port. */
    static String host(RecordedRequest request) {
        String host = request.getHeader("Host");
        return host == null ? "" : host.replaceFirst(":\\d+$", "");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        Dispatcher dispatcher = hosts.get(host(request));
        return dispatcher == null ? new MockResponse().setResponseCode(421) : dispatcher.dispatch(request);
    }
}
