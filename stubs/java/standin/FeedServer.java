/*
 * Stand-in for the feed-and-config server: the web server that serves the app's feeds (MENU[*].URL),
 * its remote configuration (CONFIG_URL, read over HTTPS) and the notification details
 * (/media/notifications/<id>). It serves the files of a folder on the loopback address, over HTTP and
 * over HTTPS with its own certificate (stubs/standin-cert.p12) that trustSelf() makes the run trust.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves the files under a root folder at http://127.0.0.1:8089/ and https://127.0.0.1:8443/ (or the
 * ports the caller gives). The request path is the file's path under the root; the query is ignored.
 * Files ending in ".json" and files without an extension are sent as application/json; a missing
 * file is answered with 404.
 *
 * <p>There is one server per JVM. Robolectric loads this class once per sandbox class loader, so
 * every copy that is not the one of the system class loader hands its calls to that one.
 */
public final class FeedServer {

    public static final int HTTP_PORT = 8089;
    public static final int HTTPS_PORT = 8443;
    /** Where the keystore is looked for, relative to the working directory (the project root). */
    public static final String CERT_PATH = "stubs/standin-cert.p12";
    private static final String CERT_PASSWORD = "standin";
    private static final String HOST = "127.0.0.1";

    private static final Class<?> SHARED = SystemCopy.of(FeedServer.class);

    private static HttpServer httpServer;
    private static HttpsServer httpsServer;
    private static volatile File root;

    private FeedServer() {
    }

    /**
     * Starts the server on the default ports with the given root folder.
     *
     * @return the HTTP base address, "http://127.0.0.1:8089/".
     */
    public static String start(File root) {
        return start(root, HTTP_PORT, HTTPS_PORT);
    }

    /**
     * Starts the server on the given ports, serving the given folder. When the server already runs in
     * this JVM, it is left running on its ports and only its root folder is set to the given one.
     *
     * @return the HTTP base address, for example "http://127.0.0.1:8089/".
     */
    public static synchronized String start(File root, int httpPort, int httpsPort) {
        if (SHARED != null) {
            return (String) shared("start", new Class<?>[]{File.class, int.class, int.class},
                    root, httpPort, httpsPort);
        }
        FeedServer.root = root;
        if (httpServer == null) {
            try {
                ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "standin-feed");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
                HttpServer http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
                http.createContext("/", new FileHandler());
                http.setExecutor(executor);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, httpsPort), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
                https.createContext("/", new FileHandler());
                https.setExecutor(executor);
                http.start();
                https.start();
                httpServer = http;
                httpsServer = https;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return httpUrl();
    }

    /** Changes the folder whose files are served; takes effect with the next request. */
    public static void setRoot(File root) {
        if (SHARED != null) {
            shared("setRoot", new Class<?>[]{File.class}, root);
            return;
        }
        FeedServer.root = root;
    }

    public static File getRoot() {
        if (SHARED != null) {
            return (File) shared("getRoot", new Class<?>[0]);
        }
        return root;
    }

    /** @return "http://127.0.0.1:<port>/" of the running server, or null when it is not running. */
    public static synchronized String httpUrl() {
        if (SHARED != null) {
            return (String) shared("httpUrl", new Class<?>[0]);
        }
        return httpServer == null ? null
                : "http://" + HOST + ":" + httpServer.getAddress().getPort() + "/";
    }

    /** @return "https://127.0.0.1:<port>/" of the running server, or null when it is not running. */
    public static synchronized String httpsUrl() {
        if (SHARED != null) {
            return (String) shared("httpsUrl", new Class<?>[0]);
        }
        return httpsServer == null ? null
                : "https://" + HOST + ":" + httpsServer.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (SHARED != null) {
            shared("stop", new Class<?>[0]);
            return;
        }
        if (httpServer != null) {
            httpServer.stop(0);
            httpsServer.stop(0);
            httpServer = null;
            httpsServer = null;
        }
    }

    /**
     * Makes HttpsURLConnection (and so Volley and the config download) trust the stand-in's
     * certificate: an SSLContext whose trust managers hold only that certificate becomes the default
     * SSLSocketFactory of HttpsURLConnection.
     */
    public static void trustSelf() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagerFactory.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext serverContext() {
        try {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
                    KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore(), CERT_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagerFactory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyStore keyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(CERT_PATH);
            try {
                keyStore.load(in, CERT_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            return keyStore;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json") || name.indexOf('.') < 0) {
            return "application/json; charset=UTF-8";
        }
        String type = URLConnection.guessContentTypeFromName(name);
        if (type == null) {
            return "application/octet-stream";
        }
        return type.startsWith("text/") ? type + "; charset=UTF-8" : type;
    }

    private static class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                File folder = root;
                File file = folder == null ? null
                        : new File(folder, exchange.getRequestURI().getPath());
                if (file == null || !file.isFile()) {
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                if ("HEAD".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
                    return;
                }
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            } finally {
                exchange.close();
            }
        }
    }

    private static Object shared(String method, Class<?>[] types, Object... args) {
        return SystemCopy.call(SHARED, method, types, args);
    }
}
