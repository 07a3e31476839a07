/*
 * Stand-in for the outside servers the app calls (the weather service, the image and text sources,
 * the scraped pages), none of which can be reached here. It is written from the app's requests, data
 * classes and jsoup selectors only. It listens on loopback as the JVM's http and https proxy, so the
 * app's URLs stay as they are: a plain request arrives as "GET http://host/path HTTP/1.1", an https
 * one as "CONNECT host:443", after which it serves the inner request over TLS with the key in
 * stubs/server/standin.p12 (the run trusts it through javax.net.ssl.trustStore). Every picture a
 * reply names is served as a small generated PNG whose colour and size come from its address.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The server runs a proxy and a set of scripted replies. Each accepted connection is handled on
 * its own daemon thread. An https tunnel is unwrapped, and every request is logged by its decoded
 * address. Test hooks can then delay the reply (hold) or swap its body (replace). Otherwise the
 * host and path choose a canned JSON or HTML body, or a generated PNG for any .png or .jpg path.
 * Tests read back the log through requests(), count() and body().
 */
public class StandInServer {

    /** The weather service's towns, keyed by the town IDs of res/raw/cities. */
    private static final String[][] TOWNS = {
            // townID, name, code, temperature, humidity, air quality, wind direction, wind scale
            {"CHBJ000000", "北京", "0", "12", "30", "良", "北", "3"},
            {"CHBJ000100", "海淀", "4", "11", "35", "优", "西北", "2"},
            {"CHBJ000200", "朝阳", "9", "13", "40", "轻度污染", "东北", "2"},
            {"CHSH000000", "上海", "13", "18", "75", "良", "东", "4"},
            {"CHSH000100", "浦东", "14", "17", "80", "优", "东南", "5"},
            {"CHGD010100", "广州", "4", "26", "70", "良", "南", "2"},
            {"CHGD010200", "天河", "0", "27", "65", "优", "西南", "1"},
            {"CHZJ000000", "杭州", "30", "15", "85", "中度污染", "西", "1"},
            {"CHZJ000100", "西湖", "9", "14", "82", "良", "东", "2"},
            {"CHSC000000", "成都", "31", "16", "60", "重度污染", "北", "1"},
            {"CHSC000100", "武侯", "13", "16", "62", "良", "南", "1"},
            {"CHLN120000", "朝阳", "22", "-3", "20", "优", "西北", "4"},
    };
    private static final String[] CODES = {"0", "4", "9", "13", "14", "22", "30", "31"};
    private static final String[] TEXTS = {"晴", "多云", "阴", "小雨", "中雨", "小雪", "雾", "霾"};
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] MAP_PAGES = {"/publish/satellite/fy2.htm",
            "/publish/observations/hourly-temperature.html", "/publish/observations/hourly-precipitation.html",
            "/publish/sea/seaplatform1.html", "/publish/observations/hourly-winds.html",
            "/publish/environment/air_pollution-24.html", "/publish/haze.html"};
    private static final String[] WARNINGS = {"megatemperature", "downpour", "strong_convection", "dust"};
    private static final String[] WARNING_NAMES = {"高温", "暴雨", "强对流", "沙尘暴"};

    private final ServerSocket serverSocket;
    /**
     * Each connection runs on its own thread, so these collections are synchronized wrappers, and
     * any code that iterates them locks the map or list first.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> bodies = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> replaced = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, CountDownLatch> held = Collections.synchronizedMap(new HashMap<String, CountDownLatch>());

    private StandInServer() throws Exception {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Made for each https request, with the TLS provider Robolectric has installed for the test. */
    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /** Starts the server and points the JVM's http and https proxies at it. */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        String port = String.valueOf(server.serverSocket.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        return server;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** Until forget(), an address that begins with the prefix gets this body (an error page, say). */
    public void replace(String prefix, String body) {
        replaced.put(prefix, body);
    }

    /** Until forget(), the reply to an address that begins with the prefix waits for the latch. */
    public void hold(String prefix, CountDownLatch latch) {
        held.put(prefix, latch);
    }

    public void forget() {
        replaced.clear();
        held.clear();
    }

    /**
     * The first key that is a prefix of the address wins, in HashMap order, so when two registered
     * prefixes overlap it is not fixed which one applies.
     */
    private static <T> T find(Map<String, T> map, String address) {
        synchronized (map) {
            for (Map.Entry<String, T> entry : map.entrySet()) {
                if (address.startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /** Every address requested so far, as "http://host/path?query", in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** How many requests so far began with the given address. */
    public int count(String prefix) {
        int n = 0;
        for (String request : requests()) {
            if (request.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /** The body last served for an address that began with the given prefix, or null. */
    public String body(String prefix) {
        List<String> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).startsWith(prefix)) {
                return bodies.get(all.get(i));
            }
        }
        return null;
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread handler = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                });
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try {
            // Only the request line is used; the headers and any request body are never read.
            String[] line = readHead(socket.getInputStream()).split("\r\n")[0].split(" ");
            String url = line[1];
            if ("CONNECT".equals(line[0])) {
                String host = url.substring(0, url.indexOf(':'));
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                ssl.setUseClientMode(false);
                socket = ssl;
                url = "https://" + host + readHead(ssl.getInputStream()).split("\r\n")[0].split(" ")[1];
            }
            respond(socket.getOutputStream(), url);
        } catch (Exception e) {
            // A client that went away; nothing to answer.
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        // The last four bytes read, to spot the blank line that ends the head.
        int last = 0;
        while ((b = in.read()) != -1) {
            head.write(b);
            last = last << 8 | b;
            if (last == ('\r' << 24 | '\n' << 16 | '\r' << 8 | '\n')) {
                break;
            }
        }
        return head.toString("ISO-8859-1");
    }

    private void respond(OutputStream out, String url) throws Exception {
        URI uri = new URI(url);
        String path = URLDecoder.decode(uri.getRawPath(), "UTF-8");
        // Port 443 is dropped, so https addresses are logged as a bare host, while other ports
        // stay in the address, as in "v3.wufazhuce.com:8000", which reply() matches.
        String host = uri.getPort() == -1 || uri.getPort() == 443 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        Map<String, String> query = query(uri.getRawQuery());
        String decoded = uri.getScheme() + "://" + host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        requests.add(decoded);
        // The request is logged before the hold, so count() already sees it while its reply is
        // still waiting on the latch.
        CountDownLatch latch = find(held, decoded);
        if (latch != null) {
            latch.await();
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            body = picture(host + path);
            type = "image/png";
        } else {
            String text = find(replaced, decoded);
            if (text == null) {
                text = reply(host, path, query);
            }
            if (text == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            // The content type is chosen only by the first character, so any body that begins with
            // "<", replaced ones included, is sent as HTML.
            if (text.startsWith("<")) {
                type = "text/html; charset=utf-8";
            }
            bodies.put(decoded, text);
            body = text.getBytes(StandardCharsets.UTF_8);
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String reply(String host, String path, Map<String, String> query) {
        switch (host) {
            case "tj.nineton.cn":
                if (path.equals("/Heart/index/all")) {
                    return weather(query.get("city"));
                } else if (path.equals("/Heart/index/future24h/")) {
                    return hourly(query.get("city"));
                }
                return null;
            case "www.bing.com":
                return path.equals("/HPImageArchive.aspx") ? "{\"images\":[{\"url\":\"/az/hprichbg/rb/standin_"
                        + query.get("idx") + ".jpg\"}]}" : null;
            case "v3.wufazhuce.com:8000":
                if (path.equals("/api/onelist/idlist/")) {
                    return "{\"res\":0,\"data\":[\"4512\",\"4511\",\"4510\"]}";
                } else if (path.matches("/api/onelist/\\d+/0")) {
                    String id = path.split("/")[3];
                    return "{\"res\":0,\"data\":{\"id\":\"" + id + "\",\"content_list\":[{\"forward\":\"第" + id
                            + "期：生活不止眼前的苟且。\",\"img_url\":\"http://image.wufazhuce.com/" + id + ".jpg\"}]}}";
                }
                return null;
            case "gank.io":
                return path.equals("/api/data/福利/1/1")
                        ? "{\"error\":false,\"results\":[{\"url\":\"http://ww1.sinaimg.cn/large/gank_meizhi.jpg\"}]}" : null;
            case "api.hitokoto.cn":
                return path.equals("/") ? "{\"hitokoto\":\"人生如逆旅，我亦是行人。\",\"from\":\"临江仙\"}" : null;
            case "open.iciba.com":
                return path.equals("/dsapi") ? "{\"content\":\"Every cloud has a silver lining.\",\"note\":\"黑暗中总有一线光明。\"}" : null;
            case "api.avatardata.cn":
                if (path.equals("/MingRenMingYan/Random")) {
                    return "{\"error_code\":0,\"result\":{\"famous_name\":\"鲁迅\",\"famous_saying\":\"时间就像海绵里的水，只要愿挤，总还是有的。\"}}";
                } else if (path.equals("/HistoryToday/LookUp")) {
                    return history(query.get("yue"), query.get("ri"), Integer.parseInt(query.get("rows")));
                }
                return null;
            case "m.mmjpg.com":
                return path.equals("/") ? "<html><body><ul class=\"article\"><li><a href=\"/mm/1\">"
                        + "<img src=\"http://img.mmjpg.com/small/standin_meizi.jpg\"></a></li></ul></body></html>" : null;
            case "jandan.net":
                return path.startsWith("/ooxx/page-") ? "<html><body><ol class=\"commentlist\"><li><p><a href=\"#\">"
                        + "<img src=\"wx1.sinaimg.cn/mw600/jandan_" + path.substring(11) + ".jpg\"></a></p></li></ol></body></html>" : null;
            case "www.nationalgeographic.com.cn":
                return path.equals("/") ? "<html><body><div class=\"box\"><img src=\"http://image.nationalgeographic.com.cn/standin_ng.jpg\">"
                        + "</div></body></html>" : null;
            case "m.artand.cn":
                return path.equals("/") ? "<html><body><div class=\"images-works layz\"><div data-src=\"http://cdn.artand.cn/standin_artand.jpg\">"
                        + "</div></div></body></html>" : null;
            case "www.nmc.cn":
                return nmc(path);
            case "m.mm131.com":
                return path.equals("/") ? "<html><body><div id=\"content\"><div class=\"post\"><div class=\"post-content post-text\">"
                        + "<img src=\"http://img1.mm131.com/standin_egg.jpg\"></div></div></div></body></html>" : null;
            default:
                return null;
        }
    }

    private static String[] town(String id) {
        for (String[] town : TOWNS) {
            if (town[0].equals(id)) {
                return town;
            }
        }
        return null;
    }

    private static String text(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return TEXTS[i];
            }
        }
        return "未知";
    }

    private static String code(String nowCode, int offset) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(nowCode)) {
                // The code cycles through CODES. For example, "30" is at index 6, so offset 3
                // gives (6+3)%8=1, which is "4".
                return CODES[(i + offset) % CODES.length];
            }
        }
        return nowCode;
    }

    private static String weather(String id) {
        String[] t = town(id);
        if (t == null) {
            return "{\"status\":\"UNKNOWN_CITY\"}";
        }
        int temp = Integer.parseInt(t[3]);
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'", Locale.US);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        StringBuilder future = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            String code1 = code(t[2], i);
            future.append(i == 0 ? "" : ",").append("{\"date\":\"").append(date.format(day.getTime()))
                    .append("\",\"day\":\"").append(WEEK[day.get(Calendar.DAY_OF_WEEK) - 1])
                    .append("\",\"code1\":\"").append(code1).append("\",\"code2\":\"").append(code(t[2], i + 1))
                    .append("\",\"text\":\"").append(text(code1)).append("\",\"high\":").append(temp + 4 + i % 3)
                    .append(",\"low\":").append(temp - 6 + i % 2).append(",\"cop\":\"\",\"wind\":\"").append(t[6])
                    .append("风").append(t[7]).append("级\"}");
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return "{\"status\":\"OK\",\"weather\":[{\"city_name\":\"" + t[1] + "\",\"city_id\":\"" + t[0]
                + "\",\"last_update\":\"" + stamp.format(Calendar.getInstance().getTime())
                + "\",\"now\":{\"text\":\"" + text(t[2]) + "\",\"code\":\"" + t[2] + "\",\"temperature\":\"" + temp
                + "\",\"feels_like\":\"" + (temp - 1) + "\",\"wind_direction\":\"" + t[6] + "\",\"wind_speed\":\"10.0\""
                + ",\"wind_scale\":\"" + t[7] + "\",\"humidity\":\"" + t[4] + "\",\"visibility\":\"10.0\""
                + ",\"pressure\":\"1016\",\"pressure_rising\":\"未知\",\"air_quality\":{\"city\":{\"quality\":\""
                + t[5] + "\"},\"stations\":null}},\"today\":{\"sunrise\":\"06:" + (10 + t[1].length()) + "\",\"sunset\":\"18:"
                + (20 + temp % 30) + "\",\"suggestion\":{\"dressing\":{\"brief\":\"" + (temp < 15 ? "冷" : "舒适")
                + "\"},\"uv\":{\"brief\":\"弱\"},\"car_washing\":{\"brief\":\"适宜\"},\"travel\":{\"brief\":\""
                + (t[2].equals("0") ? "适宜" : "较适宜") + "\"},\"flu\":{\"brief\":\"" + (temp < 15 ? "易发" : "少发")
                + "\"},\"sport\":{\"brief\":\"" + (t[2].equals("13") || t[2].equals("14") ? "较不宜" : "适宜")
                + "\"}}},\"future\":[" + future + "]}]}";
    }

    private static String hourly(String id) {
        String[] t = town(id);
        if (t == null) {
            return "{\"status\":\"UNKNOWN_CITY\"}";
        }
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:00:00'+08:00'", Locale.US);
        Calendar hour = Calendar.getInstance();
        StringBuilder hours = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            String code = code(t[2], i / 4);
            hours.append(i == 0 ? "" : ",").append("{\"time\":\"").append(stamp.format(hour.getTime()))
                    .append("\",\"text\":\"").append(text(code)).append("\",\"code\":\"").append(code)
                    .append("\",\"temperature\":").append(Integer.parseInt(t[3]) + (i % 7) - 3).append("}");
            hour.add(Calendar.HOUR_OF_DAY, 1);
        }
        return "{\"status\":\"OK\",\"hourly\":[" + hours + "]}";
    }

    private static String history(String month, String day, int rows) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            result.append(i == 0 ? "" : ",").append("{\"year\":\"").append(1900 + 17 * i).append("\",\"month\":")
                    .append(month).append(",\"day\":").append(day).append(",\"title\":\"").append(month).append("月")
                    .append(day).append("日的第").append(i + 1).append("件大事\"}");
        }
        return "{\"error_code\":0,\"result\":[" + result + "]}";
    }

    private static String nmc(String path) {
        for (int i = 0; i < MAP_PAGES.length; i++) {
            if (MAP_PAGES[i].equals(path)) {
                return "<html><body><div class=\"imgblock\"><img src=\"http://image.nmc.cn/product/map_" + i
                        + ".png\"></div><div class=\"imgblock\"><img src=\"http://image.nmc.cn/other.png\"></div></body></html>";
            }
        }
        for (int i = 0; i < WARNINGS.length; i++) {
            if (path.equals("/publish/country/warning/" + WARNINGS[i] + ".html")) {
                return "<html><body><div id=\"text\"><div class=\"writing\"><p>" + WARNING_NAMES[i] + "预警</p><p>中央气象台发布"
                        + WARNING_NAMES[i] + "预警，请注意防范。</p><p>其余内容</p></div></div></body></html>";
            }
        }
        return null;
    }

    /** A solid PNG whose size and colour are taken from its address, so each source looks different. */
    public static byte[] picture(String address) throws IOException {
        // The mask clears the sign bit so the colour and size stay non-negative. For example, a
        // hash of 125 gives a width of 40+125%60=45 and a height of 30+(125/60)%50=32.
        int hash = address.hashCode() & 0x7fffffff;
        int[] size = size(address);
        int width = size[0];
        int height = size[1];
        // Each row is one filter byte (left 0, no filter) followed by three bytes per pixel, which
        // is why the stride is width*3+1.
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int at = y * (width * 3 + 1) + 1 + x * 3;
                raw[at] = (byte) (hash >> 16);
                raw[at + 1] = (byte) (hash >> 8);
                raw[at + 2] = (byte) hash;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            data.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // The bit depth is 8 and colour type 2 is RGB. Only the low two bytes of width and height
        // are filled, which is enough for the most that size() returns, 99 by 79.
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        header[2] = (byte) (width >> 8);
        header[3] = (byte) width;
        header[6] = (byte) (height >> 8);
        header[7] = (byte) height;
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** Width and height of the picture served for an address (host and path, no scheme). */
    public static int[] size(String address) {
        int hash = address.hashCode() & 0x7fffffff;
        return new int[]{40 + hash % 60, 30 + (hash / 60) % 50};
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        png.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        png.write(name);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        long value = crc.getValue();
        png.write(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }
}
