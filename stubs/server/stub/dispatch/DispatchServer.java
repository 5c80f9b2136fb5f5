// Stand-in for the taxi dispatch server that the passenger app talks to (it cannot be had here):
// socket.io (netty-socketio, the protocol of socket.io-client 1.0.0) and the REST paths on one
// loopback port, the same REST and a dispatcher control also on a second port served by the JDK's
// HTTP server; all state in memory.
package stub.dispatch;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ExceptionListenerAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stub.dispatch.State.obj;
import static stub.dispatch.State.str;

/**
 * Start it, point DeviceDB's server and location server at {@link #getUrl()}, and drive bookings
 * through {@link #push} (or POST {@code /control/<action>?bookId=...} on either port).
 */
public class DispatchServer {
    private int wantedPort, wantedHttpPort;
    private final State state = new State();
    private final MapProvider maps = new MapProvider(state);
    private final Events events = new Events(this, state);
    private final Dispatcher dispatcher = new Dispatcher(this, state, maps);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private SocketIOServer io;
    private volatile Channel ioChannel;
    private final ChannelGroup connections = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private HttpServer http;
    private ExecutorService httpThreads;

    /** Both ports chosen by the OS. */
    public DispatchServer() {
        this(0, 0);
    }

    /** port serves socket.io and REST, httpPort the REST and control only; 0 lets the OS choose. */
    public DispatchServer(int port, int httpPort) {
        this.wantedPort = port;
        this.wantedHttpPort = httpPort;
    }

    public synchronized DispatchServer start() throws IOException {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(wantedPort);
        config.setAllowCustomRequests(true);
        config.getSocketConfig().setReuseAddress(true);
        config.setExceptionListener(new ExceptionListenerAdapter() {
            @Override
            public void onEventException(Exception e, List<Object> args, SocketIOClient client) {
                e.printStackTrace();
            }
        });
        io = new SocketIOServer(config) {
            @Override
            protected void applyConnectionOptions(ServerBootstrap bootstrap) {
                super.applyConnectionOptions(bootstrap);
                bootstrap.handler(new ChannelInboundHandlerAdapter() {
                    @Override
                    public void handlerAdded(ChannelHandlerContext ctx) {
                        ioChannel = ctx.channel();
                    }
                });
            }
        };
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "rest", new RestHandler());
                connections.add(pipeline.channel());
            }
        });
        for (final String name : Events.NAMES) {
            io.addEventListener(name, Object.class, (client, data, ack) -> {
                events.on(name, client, data);
                if (ack.isAckRequested()) {
                    ack.sendAckData(obj("event", name));
                }
            });
        }
        io.addDisconnectListener(client -> {
            synchronized (state) {
                for (Set<UUID> followers : state.subscribers.values()) {
                    followers.remove(client.getSessionId());
                }
            }
        });
        io.start();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedHttpPort), 0);
        http.createContext("/", exchange -> {
            Reply reply = route(exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestBody().readAllBytes());
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        });
        httpThreads = Executors.newCachedThreadPool();
        http.setExecutor(httpThreads);
        http.start();
        return this;
    }

    /** Stops serving, as a server that goes down; start() again serves the same ports. */
    public synchronized void stop() {
        if (http != null) {
            wantedHttpPort = getHttpPort();
            http.stop(0);
            httpThreads.shutdownNow();
            http = null;
        }
        if (io != null) {
            wantedPort = getPort();
            io.stop();
            io = null;
        }
    }

    /** The port of socket.io and REST: what DeviceDB's server and location server point at. */
    public int getPort() {
        return ((InetSocketAddress) ioChannel.localAddress()).getPort();
    }

    /** The port of the JDK HTTP server (REST and control). */
    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getHttpUrl() {
        return "http://127.0.0.1:" + getHttpPort();
    }

    // ---- the Java side of the control ----

    /** The sign-in code last sent to a phone (E.164, or the number's digits), or null. */
    public String codeFor(String phone) {
        try {
            return (String) dispatcher.act("code", Collections.singletonMap("phone", phone)).get("code");
        } catch (State.Failure e) {
            return null;
        }
    }

    /**
     * Acts as a driver or the dispatcher (accept, confirmed, arrive, startedTrip, pickup, drop,
     * complete, noShow, noDriver, cancel, incident, editBooking, updateBooking, updateBDestination,
     * updateDestinationMD, f3, chat, nb, newInbox, duplicatedAccount, doAnything, forceUpdate, serverMsg) and
     * returns what was pushed and to how many sessions. A refusal (no such booking, no driver yet,
     * ...) throws an IllegalStateException.
     */
    public Map<String, Object> push(String action, Map<String, String> params) {
        return dispatcher.act(action, params == null ? new HashMap<String, String>() : params);
    }

    public Map<String, Object> push(String action, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        return push(action, params);
    }

    /** Cuts every open connection with no socket.io goodbye, as a lost network would; the app reconnects. */
    public void dropConnections() {
        connections.close().awaitUninterruptibly();
    }

    /** The acks the app sent for the pushes, oldest first. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> acks() {
        return (List<Map<String, Object>>) dispatcher.act("acks", new HashMap<String, String>()).get("acks");
    }

    /** Every passenger as the server holds it (userId, phone in E.164, fleetId, deviceToken). */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> passengers() {
        return (List<Map<String, Object>>) dispatcher.act("passengers", new HashMap<String, String>()).get("passengers");
    }

    /**
     * Answers every register with this returnCode (0 unavailable, 6 maintenance, 8 account
     * inactive, 10 with msg) instead of serving it; null serves again.
     */
    public void refuseRegister(Integer returnCode, String msg) {
        synchronized (state) {
            state.refusal = returnCode == null ? null : obj("returnCode", returnCode, "msg", msg);
        }
    }

    /** Every booking as the server holds it (ids, status, driver, request, card, chat, receipt). */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> bookings() {
        return (List<Map<String, Object>>) dispatcher.act("bookings", new HashMap<String, String>()).get("bookings");
    }

    /** An airport: pickups within the radius (metres) are airport trips and take its name. */
    public void addAirport(String name, double lat, double lng, double radius) {
        synchronized (state) {
            state.places.add(new State.Place(name, lat, lng, radius, true));
        }
    }

    /** A named place that geocoding and autocomplete know (within 100 m). */
    public void addPlace(String name, double lat, double lng) {
        synchronized (state) {
            state.places.add(new State.Place(name, lat, lng, 100, false));
        }
    }

    /** The app revision the server offers (newer prompts an update) and the oldest it serves. */
    public void setRevisions(String current, String minimum) {
        synchronized (state) {
            state.currentRev = current;
            state.minRev = minimum;
        }
    }

    /** Whether the card gateway asks for a postal code, and whether cards of the affiliate network are offered. */
    public void setCardSettings(boolean zipCode, boolean crossZone) {
        synchronized (state) {
            state.zipCode = zipCode;
            state.crossZone = crossZone;
        }
    }

    // ---- sessions ----

    List<SocketIOClient> sessions(String userId) {
        List<SocketIOClient> list = new ArrayList<>();
        for (SocketIOClient client : io.getAllClients()) {
            if (userId.equals(client.get("userId"))) {
                list.add(client);
            }
        }
        return list;
    }

    /** Sends an event to the sessions of these passengers and to the listed sessions. */
    int deliver(Collection<String> userIds, Set<UUID> sessionIds, String event, Object payload) {
        int count = 0;
        for (SocketIOClient client : io.getAllClients()) {
            if (userIds.contains(client.<String>get("userId")) || sessionIds.contains(client.getSessionId())) {
                client.sendEvent(event, payload);
                count++;
            }
        }
        return count;
    }

    // ---- REST ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    Reply route(String rawPath, String rawQuery, byte[] body) {
        String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
        Map<String, String> q = query(rawQuery);
        try {
            synchronized (state) {
                if (path.startsWith("/control/")) {
                    return json(200, dispatcher.act(path.substring("/control/".length()), q));
                }
                Map<String, Object> mapReply = maps.handle(path, q);
                if (mapReply != null) {
                    return json(200, mapReply);
                }
                Map<String, Object> data = State.map(body.length == 0 ? null
                        : gson.fromJson(new String(body, StandardCharsets.UTF_8), Object.class));
                switch (path) {
                    case "/api/fleet/getInfo":
                        return json(200, obj("returnCode", State.FLEET_ID.equals(str(data, "fleetId")) ? 200 : 404));
                    case "/api/v2/trackURL":
                        return json(200, obj("returnCode", 200, "response", getUrl() + "/track/"));
                    case "/api/v2/distance/checkAirportAndBlackList": {
                        double[] point = MapProvider.latLng(q.get("geo"));
                        return point == null ? json(200, obj("returnCode", 406))
                                : json(200, obj("returnCode", 200, "response", maps.isAirport(point[0], point[1])));
                    }
                    case "/api/v2/distance/airport": {
                        double[] geo = State.geo(data.get("geo"));
                        return geo == null ? json(200, obj("returnCode", 406))
                                : json(200, obj("returnCode", 200, "response", maps.isAirport(geo[1], geo[0])));
                    }
                    default:
                        break;
                }
                if (path.startsWith("/images/")) {
                    for (State.Passenger p : state.passengers.values()) {
                        if (p.avatarImage != null && path.equals("/images/" + p.avatar)) {
                            return new Reply(200, "image/jpeg", p.avatarImage);
                        }
                    }
                } else if (path.startsWith("/track/")) {
                    for (State.Booking b : state.bookings.values()) {
                        if (path.equals("/track/" + b.token)) {
                            State.Driver d = b.driverId == null ? null : state.drivers.get(b.driverId);
                            String text = "Booking " + b.bookId + ": " + b.status
                                    + (d == null || !d.placed ? "" : ", driver " + d.firstName + " at " + d.lat + "," + d.lng) + "\n";
                            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                }
                return json(404, obj("error", "nothing at " + path));
            }
        } catch (State.Failure f) {
            return json(f.status, obj("error", f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return json(400, obj("error", String.valueOf(e)));
        }
    }

    /** Hands the HTTP requests that are not socket.io's to the REST routes, on the socket.io port. */
    private final class RestHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io")) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            boolean keepAlive = HttpUtil.isKeepAlive(request);
            Reply reply;
            try {
                String uri = request.uri();
                int mark = uri.indexOf('?');
                byte[] body = new byte[request.content().readableBytes()];
                request.content().readBytes(body);
                reply = route(mark < 0 ? uri : uri.substring(0, mark), mark < 0 ? null : uri.substring(mark + 1), body);
            } finally {
                request.release();
            }
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(reply.body));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.type);
            response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, reply.body.length);
            if (keepAlive) {
                response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                ctx.writeAndFlush(response);
            } else {
                ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }

    /** Starts the server (ports from the arguments, else chosen by the OS) and prints its URLs. */
    public static void main(String[] args) throws IOException {
        final DispatchServer server = new DispatchServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Dispatch server (socket.io and REST): " + server.getUrl());
        System.out.println("Dispatcher control: " + server.getHttpUrl() + "/control/<action>?bookId=... (also on "
                + server.getUrl() + ")");
    }
}
