// Stand-in for the ad SDK's servers (manifest, init, metrics, ads and their assets); not the
// real service. It serves the data files in stubs/adserver/data on 127.0.0.1, plain HTTP on port
// 80 and HTTPS on 443 for the fixed hosts (the hosts file points them here; the keystore that the
// build makes holds their certificate), and records each request in requests.
//   POST /manifest/<app id>  -> data/manifest-<app id>.json, else data/manifest.json
//   GET  /init/<app id>      -> data/init.json             GET /v2/metrics/... -> empty 200
//   GET  /geoencode[?IpAddress=<ip>] -> data/geoencode/<ip, else the caller's>.json
//   any  <path>              -> data/<path>, or 404
// A data file's <file>.headers lines ("Name: value") go with it; "Content-Encoding: gzip" there
// gzips the body.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer implements HttpHandler
{
    /** Base URL of the data this server serves; the data files name it too. */
    public static final String BASE_URL = "http://127.0.0.1";

    private static AdServer running;

    /** Each request, as "METHOD host/path?query", then " " and the body if it has one. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final File data = new File(System.getProperty("adserver.data", "stubs/adserver/data"));
    private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();

    /** Starts the server once per process; later calls return it. */
    public static synchronized AdServer start() throws Exception
    {
        if (running == null)
        {
            AdServer server = new AdServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[] { http, https })
            {
                s.createContext("/", server);
                s.setExecutor(Executors.newCachedThreadPool());
                s.start();
            }
            running = server;
        }
        return running;
    }

    private static SSLContext sslContext() throws Exception
    {
        char[] password = System.getProperty("adserver.keystorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("adserver.keystore", "target/adserver.p12"));
        keyStore.load(in, password);
        in.close();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Answers path with this status and body from now on, in place of its data file. */
    public void answer(String path, int status, String body)
    {
        answers.put(path, new Object[] { status, body });
    }

    /** Drops the answers set and the requests recorded. */
    public void reset()
    {
        answers.clear();
        requests.clear();
    }

    /** Waits up to timeoutMillis for a request containing part; true if one came. */
    public boolean await(String part, long timeoutMillis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        do
        {
            synchronized (requests)
            {
                for (String request : requests)
                {
                    if (request.contains(part))
                    {
                        return true;
                    }
                }
            }
            Thread.sleep(20);
        }
        while (System.currentTimeMillis() < end);
        return false;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));

        int status = 200;
        byte[] reply = new byte[0];
        Object[] answer = answers.get(path);
        String query = exchange.getRequestURI().getQuery();
        File manifest = new File(data, "manifest-" + path.substring(path.lastIndexOf('/') + 1) + ".json");
        File file = path.startsWith("/manifest/") ? (manifest.isFile() ? manifest : new File(data, "manifest.json"))
                : path.startsWith("/init/") ? new File(data, "init.json")
                : path.equals("/geoencode") ? new File(data, "geoencode/" + (query != null && query.startsWith("IpAddress=")
                        ? query.substring(10) : exchange.getRemoteAddress().getAddress().getHostAddress()) + ".json")
                : new File(data, path);
        if (answer != null)
        {
            status = (Integer) answer[0];
            reply = ((String) answer[1]).getBytes("UTF-8");
        }
        else if (file.isFile())
        {
            reply = Files.readAllBytes(file.toPath());
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/json" : type);
            File headers = new File(file.getPath() + ".headers");
            for (String line : headers.isFile() ? Files.readAllLines(headers.toPath()) : new ArrayList<String>())
            {
                String[] header = line.split(":\\s*", 2);
                exchange.getResponseHeaders().set(header[0], header[1]);
            }
            if ("gzip".equals(exchange.getResponseHeaders().getFirst("Content-Encoding")))
            {
                ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
                GZIPOutputStream out = new GZIPOutputStream(gzipped);
                out.write(reply);
                out.close();
                reply = gzipped.toByteArray();
            }
        }
        else if (!path.startsWith("/v2/metrics/"))
        {
            status = 404;
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
