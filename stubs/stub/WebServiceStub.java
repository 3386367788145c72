/*
 * Stand-in for the app's web service (the device maker's server, which can't be had here): a JDK
 * HttpServer on loopback, on a free port, serving the two calls that the DALs make as JSON.
 * GetProduct answers the figures and products kept for the SIM it is sent; PostPayment keeps the
 * order it is sent, with the new prepay_id that it answers. An empty token or an unknown SIM gets
 * state 1.
 * It takes no payment and commands no device.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServiceStub {
    private final HttpServer               server;
    private final Map<String, JsonObject>  sims   = new ConcurrentHashMap<String, JsonObject>();
    public  final List<JsonObject>         orders = new CopyOnWriteArrayList<JsonObject>();

    public WebServiceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void addSim(String phone, int counttime, int residuetime, int residuedays) {
        JsonObject sim = new JsonObject();
        sim.addProperty("counttime", counttime);
        sim.addProperty("residuetime", residuetime);
        sim.addProperty("residuedays", residuedays);
        sim.add("Item", new JsonArray());
        sims.put(phone, sim);
    }

    public void addProduct(String phone, int productId, String productName, int price) {
        JsonObject item = new JsonObject();
        item.addProperty("ProductId", productId);
        item.addProperty("ProductName", productName);
        item.addProperty("Price", price);
        sims.get(phone).getAsJsonArray("Item").add(item);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject sim = sims.get(request.get("Phone").getAsString());
        JsonObject answer = new JsonObject();
        if (request.get("Token").getAsString().isEmpty() || sim == null) {
            answer.addProperty("state", 1);
        } else if (exchange.getRequestURI().getPath().equals("/GetProduct")) {
            answer = sim.deepCopy();
            answer.addProperty("state", 0);
        } else {
            answer.addProperty("state", 0);
            answer.addProperty("prepay_id", "wx" + System.nanoTime() + orders.size());
            request.add("prepay_id", answer.get("prepay_id"));
            orders.add(request);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
