package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wdjk.jrweidlib.utils.AesUtil;
import com.wdjk.jrweidlib.utils.DecodeUtil;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Stand-in for the ad server (ads-api.example) and the report server (api.example), which are not
 * rebuilt: run on this machine as "StandInServer ADS_FILE [PORT]" and prints each request, path and
 * body. Answers are {code, message, data, iv}, coded as DecodeUtil reads them. /api/tool/ads gives
 * the ads file ({server} replaced by this server's address) AES-encrypted with a fresh iv, or code
 * 404 with a message when the file holds no ad slots; any other path gives code 200. /img/NAME gives
 * the image file NAME beside the ads file.
 */
public class StandInServer {

    public static void main(String[] args) throws Exception {
        final Path adsFile = Paths.get(args[0]);
        final int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        final String ads = new String(Files.readAllBytes(adsFile), StandardCharsets.UTF_8)
                .replace("{server}", "http://127.0.0.1:" + port);
        JSONArray slots = JSON.parseObject(ads).getJSONArray("ad_slots");
        final boolean noSlots = slots == null || slots.isEmpty();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                if (path.startsWith("/img/")) {
                    send(exchange, Files.readAllBytes(adsFile.resolveSibling(path.substring(5))));
                    return;
                }
                System.out.println(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject answer = new JSONObject(true);
                if (path.equals("/api/tool/ads") && noSlots) {
                    answer.fluentPut("code", 404).fluentPut("message", "No ads for this app").fluentPut("data", "");
                } else if (path.equals("/api/tool/ads")) {
                    byte[] iv = new byte[16];
                    new SecureRandom().nextBytes(iv);
                    String ivText = Base64.getEncoder().encodeToString(iv);
                    answer.fluentPut("code", 200).fluentPut("message", "ok")
                            .fluentPut("data", AesUtil.encrypt(ads, ivText)).fluentPut("iv", ivText);
                } else {
                    answer.fluentPut("code", 200).fluentPut("message", "ok").fluentPut("data", "");
                }
                send(exchange, DecodeUtil.encode(answer.toJSONString()).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        System.out.println("stand-in server on port " + port + " with " + adsFile);
    }

    private static void send(HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
