/*
 * Stand-in for the app's sign-in and record server, which can't be had here: JDK only, listening
 * on this machine alone. Start it with `java stubs/ApiServer.java [port]` (port 8080 by default).
 * It serves the four endpoints of com.example.zwjzgj.http.CallUrls with replies computed from
 * each request. An SMS gateway is not rebuilt: every code it issues is printed on its console, one
 * line each, as "captcha <code_key> <code>" and "sms <phone> <code>", and so is each record kept.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {
    /** The key that the app sends, HttpUtils.getKey(). */
    static final String KEY = "5b6a54574e28fkey";
    /** Seven-segment masks of the digits 0-9, bit 0 = top segment, then clockwise, bit 6 = middle. */
    static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    /** Each segment's x, y, width and height inside a 14 x 26 digit. */
    static final int[][] SEGMENTS = {{0, 0, 14, 3}, {11, 0, 3, 13}, {11, 13, 3, 13}, {0, 23, 14, 3},
            {0, 13, 3, 13}, {0, 0, 3, 13}, {0, 12, 14, 3}};

    static final Map<String, String> captchas = new ConcurrentHashMap<>();
    static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    static final List<String> records = new ArrayList<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", ApiServer::handle);
        server.start();
        System.out.println("ApiServer on http://localhost:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("/+$", "").split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            switch (path[2]) {
                case "captcha":
                    reply = KEY.equals(path[3]) ? captcha() : reply("403", "key无效");
                    break;
                case "sms":
                    reply = sms(path[3], path[4], path[6], exchange.getRequestURI().getQuery());
                    break;
                case "login":
                    reply = !KEY.equals(path[3]) ? reply("403", "key无效")
                            : smsCodes.remove(field(body, "phone"), field(body, "code"))
                            ? reply("200", "登录成功") : reply("401", "验证码错误");
                    break;
                case "consult":
                    reply = consult(field(body, "name"), field(body, "mobile"), field(body, "remark"));
                    break;
                default:
                    reply = null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            reply = null;
        }
        byte[] bytes = (reply == null ? "{}" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String captcha() throws IOException {
        String codeKey = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String code = digits(4);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x1565C0));
        for (int i = 0; i < code.length(); i++) {
            int mask = DIGITS[code.charAt(i) - '0'];
            for (int s = 0; s < SEGMENTS.length; s++) {
                if ((mask >> s & 1) != 0) {
                    int[] r = SEGMENTS[s];
                    g.fillRect(10 + i * 22 + r[0], 7 + r[1], r[2], r[3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        captchas.put(codeKey, code);
        System.out.println("captcha " + codeKey + " " + code);
        return "{\"code\":200,\"msg\":\"ok\",\"data\":{\"url\":\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\",\"code_key\":\"" + codeKey + "\"}}";
    }

    static String sms(String phone, String imageCode, String key, String query) {
        if (!KEY.equals(key)) {
            return reply("403", "key无效");
        }
        String codeKey = query != null && query.startsWith("code_key=") ? query.substring(9) : "";
        if (!captchas.remove(codeKey, imageCode)) {
            return reply("400", "图形验证码错误");
        }
        String code = digits(6);
        smsCodes.put(phone, code);
        System.out.println("sms " + phone + " " + code);
        return reply("200", "验证码已发送");
    }

    static String consult(String name, String mobile, String remark) {
        if (name.isEmpty() || mobile.isEmpty()) {
            return "{\"code\":400,\"msg\":\"姓名和电话不能为空\"}";
        }
        synchronized (records) {
            records.add(name + " " + mobile + " " + remark);
        }
        System.out.println("record " + name + " " + mobile + " " + remark);
        return "{\"code\":200,\"msg\":\"提交成功\"}";
    }

    static String reply(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }

    static String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    /** The string value of a key of a flat JSON object, "" when it has none. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"").matcher(json);
        if (!m.find()) {
            return "";
        }
        String s = m.group(1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
