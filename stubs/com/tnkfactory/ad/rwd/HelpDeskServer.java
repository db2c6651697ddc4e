// Stand-in for the outside help-desk server that SupportRequestSender posts the 1:1 inquiry form to:
// a small HTTP server on 127.0.0.1 (any free port) that answers "1" when the form holds usr_nm,
// corp_nm, tel_no, email and req_cnt, keeping the request in memory, else "0".
package com.tnkfactory.ad.rwd;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HelpDeskServer {

    private static final String[] REQUIRED = {"usr_nm", "corp_nm", "tel_no", "email", "req_cnt"};

    /** The accepted requests, their fields decoded, oldest first. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public HelpDeskServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to store under "helpdesk_url" in the "__cpp_sdk__" preferences. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/support.help.main";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length == 2 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        boolean accepted = true;
        for (String name : REQUIRED) {
            accepted &= !form.getOrDefault(name, "").isEmpty();
        }
        if (accepted) {
            requests.add(form);
        }
        byte[] reply = (accepted ? "1" : "0").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }
}
