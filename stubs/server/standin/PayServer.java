// Stand-in for the game portal's order service and the SwiftPass gateway, which can't be had here:
// a small HTTP server on 127.0.0.1 and a free port, compiled for the tests and the start command only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.switfpass.pay.utils.XmlUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class PayServer {
    public static final String ORDER_PATH = "/h5/pay.php";
    public static final String GATEWAY_PATH = "/pay/gateway";
    private static final long ORDER_INTERVAL_MS = 10000;

    private final HttpServer server;
    private final String pkcs8;
    private final String merchantKey = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, Long> lastOrderAt = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong();
    /** The newest order number this server made, and the newest token its gateway gave. */
    public volatile String lastOrderNo;
    public volatile String lastTokenId;

    public PayServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        pkcs8 = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(ORDER_PATH, exchange -> answer(exchange, () -> order(exchange)));
        server.createContext(GATEWAY_PATH, exchange -> answer(exchange, () -> gateway(read(exchange))));
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** The form CSMasterAsyTask posts: key=value&..., values URL-encoded in UTF-8. */
    private String order(HttpExchange exchange) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : read(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String amount = form.get("amount");
        String username = form.get("username");
        if (isEmpty(amount) || isEmpty(username)) {
            return new JSONObject().put("msg", "金额或用户名为空").toString();
        }
        long now = System.currentTimeMillis();
        Long last = lastOrderAt.get(username);
        if (last != null && now - last < ORDER_INTERVAL_MS) {
            return "too many orders, wait ten seconds";
        }
        lastOrderAt.put(username, now);
        String orderNo = lastOrderNo = now + "" + sequence.incrementAndGet();
        String notifyUrl = url("/h5/notify.php");
        if ("67".equals(form.get("pid"))) {
            String param = "out_trade_no=\"" + orderNo + "\"&subject=\"" + form.get("game")
                    + "\"&body=\"" + form.get("extra_info") + "\"&total_fee=\"" + amount
                    + "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\"&_input_charset=\"utf-8\"";
            return new JSONObject().put("param", param).put("pkcs8", pkcs8).toString();
        }
        if ("85".equals(form.get("pid"))) {
            Map<String, String> wx = new TreeMap<>();
            wx.put("body", form.get("extra_info"));
            wx.put("mch_create_ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            wx.put("order_id", orderNo);
            wx.put("order_name", form.get("game"));
            wx.put("mch_id", "755000000001");
            wx.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            wx.put("notify_url", notifyUrl);
            wx.put("out_trade_no", orderNo);
            wx.put("service", "pay.weixin.wappay");
            wx.put("total_fee", amount);
            wx.put("version", "2.0");
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> entry : wx.entrySet()) {
                signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest(signed.append("key=").append(merchantKey).toString().getBytes(StandardCharsets.UTF_8));
            wx.put("sign", String.format("%032X", new BigInteger(1, md5)));
            wx.put("key", merchantKey);
            wx.put("amount", amount);
            wx.put("discount_amount", "0");
            return new JSONObject(wx).toString();
        }
        return new JSONObject().put("msg", "未知的支付方式").toString();
    }

    /** The XML from CSPay.getParams(): a token when the order's fields are there, else status 400. */
    private String gateway(String xml) {
        try {
            Map<String, String> params = XmlUtils.parse(xml);
            for (String key : new String[]{"service", "mch_id", "out_trade_no", "total_fee", "sign"}) {
                if (isEmpty(params.get(key)) || "null".equals(params.get(key))) {
                    return "<xml><status>400</status><message>missing " + key + "</message></xml>";
                }
            }
        } catch (Exception e) {
            return "<xml><status>400</status><message>bad xml</message></xml>";
        }
        lastTokenId = UUID.randomUUID().toString().replace("-", "");
        return "<xml><status>0</status><token_id>" + lastTokenId + "</token_id></xml>";
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private interface Answer {
        String get() throws Exception;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        int status = 200;
        String body;
        try {
            body = answer.get();
        } catch (Exception e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
