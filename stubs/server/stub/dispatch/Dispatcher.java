// Stand-in for the drivers and the dispatcher behind the dispatch server: a control that makes the
// server act on a stored booking (accept, arrive, pick up, drop, complete, cancel, ...) and push
// what the app listens for, each push built from the stored booking; plus reads of the state.
package stub.dispatch;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stub.dispatch.State.num;
import static stub.dispatch.State.obj;
import static stub.dispatch.State.str;

final class Dispatcher {
    private final DispatchServer server;
    private final State state;
    private final MapProvider maps;

    Dispatcher(DispatchServer server, State state, MapProvider maps) {
        this.server = server;
        this.state = state;
        this.maps = maps;
    }

    /** Runs one control action; a State.Failure carries the HTTP status of a refusal. */
    Map<String, Object> act(String action, Map<String, String> q) {
        synchronized (state) {
            switch (action) {
                case "code":
                    return code(q);
                case "acks":
                    return obj("acks", new ArrayList<Object>(state.acks));
                case "mails":
                    return obj("mails", new ArrayList<Object>(state.mails));
                case "passengers": {
                    List<Object> list = new ArrayList<>();
                    for (State.Passenger p : state.passengers.values()) {
                        list.add(obj("userId", p.userId, "phone", p.phone, "fleetId", p.fleetId, "deviceToken", p.deviceToken));
                    }
                    return obj("passengers", list);
                }
                case "bookings": {
                    List<Object> list = new ArrayList<>();
                    for (State.Booking b : state.bookings.values()) {
                        list.add(obj("bookId", b.bookId, "userId", b.userId, "status", b.status, "reservation", b.reservation,
                                "driverId", b.driverId, "token", b.token, "pickUpTime", b.pickUpTime, "request", b.request,
                                "psgInfo", b.psgInfo, "chat", b.chat, "receipt", b.receipt));
                    }
                    return obj("bookings", list);
                }
                case "accept":
                case "confirmed":
                    return accept(open(q), action, q);
                case "arrive":
                    return arrive(open(q));
                case "startedTrip": {
                    State.Booking b = withDriver(q);
                    b.status = "booked";
                    b.reservation = false;
                    return send(b, action, obj("id", pushId(action), "bookId", b.bookId));
                }
                case "pickup": {
                    State.Booking b = withDriver(q);
                    moveDriverTo(b, "pickup");
                    b.status = "engaged";
                    b.reservation = false;
                    return send(b, action, b.bookId);
                }
                case "drop":
                    return drop(withDriver(q));
                case "complete":
                    return complete(withDriver(q));
                case "noShow":
                    return noShow(withDriver(q));
                case "noDriver": {
                    State.Booking b = open(q);
                    release(state, b);
                    b.driverId = null;
                    b.status = "pending";
                    b.reservation = false;
                    return send(b, action, obj("id", pushId(action), "bookId", b.bookId));
                }
                case "cancel":
                    return cancel(open(q), q.get("canceller") == null ? "CC" : q.get("canceller"));
                case "incident": {
                    State.Booking b = open(q);
                    b.status = "incident";
                    release(state, b);
                    return send(b, action, obj("id", pushId(action), "info", obj("bookId", b.bookId)));
                }
                case "editBooking":
                case "updateBooking":
                    return edit(open(q), action, q);
                case "updateBDestination":
                case "updateDestinationMD": {
                    State.Booking b = open(q);
                    Map<String, Object> destination = point(q, "destLat", "destLng");
                    if (destination == null) {
                        throw new State.Failure(400, "destLat and destLng are needed");
                    }
                    b.request.put("destination", destination);
                    return send(b, action, obj("bookId", b.bookId, "destination", destination));
                }
                case "f3":
                    return driverLocation(withDriver(q), q);
                case "chat":
                    return chat(withDriver(q), q.get("body"));
                case "nb":
                    return newBooking(q);
                case "newInbox":
                    return newInbox(q);
                case "duplicatedAccount":
                case "doAnything":
                case "forceUpdate":
                    return account(action, q);
                case "serverMsg": {
                    // the account is closed with a message, which its next register (a reconnect) gets
                    List<String> users = passengers(q);
                    for (String userId : users) {
                        state.passengers.get(userId).serverMsg = q.get("msg") == null ? "Your account is suspended." : q.get("msg");
                    }
                    return obj("action", action, "passengers", users);
                }
                default:
                    throw new State.Failure(404, "no control action " + action);
            }
        }
    }

    // ---- finding what to act on ----

    private State.Booking booking(Map<String, String> q) {
        String bookId = q.get("bookId");
        if (bookId == null) {
            throw new State.Failure(400, "bookId is needed");
        }
        State.Booking b = state.bookings.get(bookId);
        if (b == null) {
            throw new State.Failure(404, "no booking " + bookId);
        }
        return b;
    }

    private State.Booking open(Map<String, String> q) {
        State.Booking b = booking(q);
        if (!state.isOpen(b)) {
            throw new State.Failure(409, "booking " + b.bookId + " is " + b.status);
        }
        return b;
    }

    private State.Booking withDriver(Map<String, String> q) {
        State.Booking b = open(q);
        if (b.driverId == null) {
            throw new State.Failure(409, "booking " + b.bookId + " has no driver yet");
        }
        return b;
    }

    /** The passengers a push goes to: by userId, phone or bookId, else every passenger. */
    private List<String> passengers(Map<String, String> q) {
        if (q.get("userId") != null) {
            if (!state.passengers.containsKey(q.get("userId"))) {
                throw new State.Failure(404, "no passenger " + q.get("userId"));
            }
            return Collections.singletonList(q.get("userId"));
        } else if (q.get("phone") != null) {
            String phone = Events.e164(q.get("phone"), q.get("country"));
            State.Passenger p = phone == null ? null : state.passengerByPhone(phone);
            if (p == null) {
                throw new State.Failure(404, "no passenger " + q.get("phone"));
            }
            return Collections.singletonList(p.userId);
        } else if (q.get("bookId") != null) {
            return Collections.singletonList(booking(q).userId);
        }
        return new ArrayList<>(state.passengers.keySet());
    }

    private String pushId(String action) {
        return state.id(action + "-");
    }

    private Map<String, Object> send(State.Booking b, String event, Object payload) {
        int delivered = server.deliver(Collections.singletonList(b.userId), Collections.<UUID>emptySet(), event, payload);
        return obj("action", event, "bookId", b.bookId, "status", b.status, "delivered", delivered, "push", payload);
    }

    private Map<String, Object> point(Map<String, String> q, String lat, String lng) {
        if (q.get(lat) == null || q.get(lng) == null) {
            return null;
        }
        return maps.location(num(q.get(lat), 0), num(q.get(lng), 0));
    }

    private static double[] latLng(Map<String, Object> location) {
        double[] geo = location == null ? null : State.geo(location.get("geo"));
        return geo == null ? null : new double[]{geo[1], geo[0]};
    }

    // ---- drivers ----

    /** The booking's driver, or the nearest free one of its vehicle type (or the one asked for). */
    private State.Driver assign(State.Booking b, String wanted) {
        if (b.driverId != null) {
            return state.drivers.get(b.driverId);
        }
        double[] pickup = latLng(state.location(b, "pickup"));
        State.Driver best = null;
        double bestDistance = Double.MAX_VALUE;
        for (boolean anyType : new boolean[]{false, true}) {
            for (State.Driver d : state.drivers.values()) {
                boolean fits = wanted != null ? d.userId.equals(wanted) : anyType || d.vehicleType.equals(state.type(b).name);
                if (d.bookId == null && fits) {
                    double distance = d.placed ? MapProvider.distance(d.lat, d.lng, pickup[0], pickup[1]) : 1e9;
                    if (distance < bestDistance) {
                        best = d;
                        bestDistance = distance;
                    }
                }
            }
            if (best != null || wanted != null) {
                break;
            }
        }
        if (best == null) {
            throw new State.Failure(409, "no free driver" + (wanted == null ? "" : " " + wanted));
        }
        if (!best.placed) {
            double[] at = MapProvider.offset(pickup[0], pickup[1], 45, 1500);
            best.lat = at[0];
            best.lng = at[1];
            best.placed = true;
        }
        best.bookId = b.bookId;
        b.driverId = best.userId;
        return best;
    }

    /** Frees the booking's driver for other bookings. */
    static void release(State state, State.Booking b) {
        State.Driver d = b.driverId == null ? null : state.drivers.get(b.driverId);
        if (d != null && b.bookId.equals(d.bookId)) {
            d.bookId = null;
        }
    }

    private void moveDriverTo(State.Booking b, String where) {
        double[] point = latLng(state.location(b, where));
        State.Driver d = state.drivers.get(b.driverId);
        if (point != null) {
            d.lat = point[0];
            d.lng = point[1];
            d.placed = true;
        }
    }

    // ---- the pushes ----

    private Map<String, Object> accept(State.Booking b, String action, Map<String, String> q) {
        State.Driver d = assign(b, q.get("driverId"));
        b.status = action.equals("confirmed") || b.reservation ? "confirmed" : "booked";
        Map<String, Object> payload = obj("id", pushId(action), "info", obj("bookId", b.bookId, "status", b.status,
                "drvInfo", state.driverInfo(d), "currencySymbol", "$", "currencyISO", "USD", "token", b.token));
        if (action.equals("confirmed")) {
            // hours before the pickup the passenger is reminded; the app turns it into minutes
            payload.put("paxAppAlert", q.get("paxAppAlert") == null ? 0.5 : num(q.get("paxAppAlert"), 0.5));
        }
        return send(b, action, payload);
    }

    private Map<String, Object> arrive(State.Booking b) {
        assign(b, null);
        moveDriverTo(b, "pickup");
        b.status = "arrived";
        return send(b, "arrive", obj("id", pushId("arrive"), "bookId", b.bookId));
    }

    private Map<String, Object> drop(State.Booking b) {
        State.Driver d = state.drivers.get(b.driverId);
        Map<String, Object> destination = state.location(b, "destination");
        if (destination == null) {
            destination = maps.location(d.lat, d.lng);
            b.request.put("destination", destination);
        }
        moveDriverTo(b, "destination");
        b.status = "droppedOff";
        return send(b, "drop", obj("bookId", b.bookId, "destination", destination));
    }

    /** The trip's fare, from the pickup to the destination (or where the driver is). */
    private Map<String, Object> tripFare(State.Booking b) {
        double[] from = latLng(state.location(b, "pickup")), to = latLng(state.location(b, "destination"));
        State.Driver d = state.drivers.get(b.driverId);
        if (to == null) {
            to = new double[]{d.lat, d.lng};
        }
        double meters = MapProvider.distance(from[0], from[1], to[0], to[1]);
        return state.fare(state.type(b), meters, meters / MapProvider.SPEED, (int) num(b.request.get("type"), 0), -1,
                str(b.request, "promo"), str(b.request, "packageRateId"), (int) num(b.request.get("tip"), 0));
    }

    private Map<String, Object> complete(State.Booking b) {
        State.Passenger p = state.passengers.get(b.userId);
        b.receipt = state.receipt(b, State.paidBy(state.paymentType(b)), tripFare(b));
        p.receipts.add(b.receipt);
        b.status = "completed";
        release(state, b);
        return send(b, "complete", obj("id", pushId("complete"), "info", obj("bookId", b.bookId,
                "paymentBy", state.paidByCard(b) ? 0 : 1, "ticket", b.receipt)));
    }

    private Map<String, Object> noShow(State.Booking b) {
        boolean charge = state.paidByCard(b);
        b.receipt = state.receipt(b, "No show", State.charge(charge ? state.cancelFee : 0));
        if (charge) {
            state.passengers.get(b.userId).receipts.add(b.receipt);
        }
        b.status = "noShow";
        release(state, b);
        return send(b, "noShow", obj("id", pushId("noShow"), "bookId", b.bookId, "charge", charge, "ticketDetail", b.receipt));
    }

    /** A cancel by the dispatcher ("CC") is free; a driver who waited at the pickup charges a card. */
    private Map<String, Object> cancel(State.Booking b, String canceller) {
        boolean charge = !"CC".equals(canceller) && b.status.equals("arrived") && state.paidByCard(b);
        b.receipt = state.receipt(b, "CC".equals(canceller) ? "Canceled by CC" : "Canceled by driver",
                State.charge(charge ? state.cancelFee : 0));
        if (charge) {
            b.receipt.put("techFee", state.techFee);
            state.passengers.get(b.userId).receipts.add(b.receipt);
        }
        b.status = "canceled";
        release(state, b);
        return send(b, "cancel", obj("id", pushId("cancel"), "info", obj("bookId", b.bookId, "canceller", canceller,
                "charge", charge, "techFee", state.techFee, "ticketDetail", b.receipt)));
    }

    /** The dispatcher's edit: the given fields change; with none, the booking is sent as it is. */
    private Map<String, Object> edit(State.Booking b, String action, Map<String, String> q) {
        Map<String, Object> request = obj();
        if (q.get("note") != null) {
            request.put("note", q.get("note"));
        }
        if (q.get("vehicleType") != null) {
            request.put("vehicleTypeRequest", q.get("vehicleType"));
        }
        Map<String, Object> pickup = point(q, "pickupLat", "pickupLng"), destination = point(q, "destLat", "destLng");
        if (pickup != null) {
            request.put("pickup", pickup);
        }
        if (destination != null) {
            request.put("destination", destination);
        }
        b.request.putAll(request);
        Map<String, Object> time = null;
        if (q.get("pickUpTime") != null) {
            b.pickUpTime = State.isoTime(q.get("pickUpTime"), str(state.location(b, "pickup"), "timezone"));
            time = obj("pickUpTime", b.pickUpTime);
        }
        if (request.isEmpty() && time == null) {
            request = obj("pickup", b.request.get("pickup"), "destination", b.request.get("destination"),
                    "note", b.request.get("note"), "vehicleTypeRequest", b.request.get("vehicleTypeRequest"));
            time = obj("pickUpTime", b.pickUpTime);
        }
        Map<String, Object> dt = obj("request", request.isEmpty() ? null : request, "time", time);
        return send(b, action, obj("id", pushId(action), "info", obj("bookId", b.bookId, "dt", dt)));
    }

    /** The driver's position: the one given, else a step (250 m unless given) toward the next stop. */
    private Map<String, Object> driverLocation(State.Booking b, Map<String, String> q) {
        State.Driver d = state.drivers.get(b.driverId);
        if (q.get("lat") != null && q.get("lng") != null) {
            d.lat = num(q.get("lat"), d.lat);
            d.lng = num(q.get("lng"), d.lng);
        } else {
            boolean onBoard = b.status.equals("engaged") || b.status.equals("droppedOff");
            double[] target = latLng(state.location(b, onBoard ? "destination" : "pickup"));
            if (target != null) {
                double[] at = MapProvider.toward(d.lat, d.lng, target[0], target[1], num(q.get("step"), 250));
                d.lat = at[0];
                d.lng = at[1];
            }
        }
        d.placed = true;
        Map<String, Object> payload = obj("userId", d.userId, "geo", Arrays.asList(d.lng, d.lat));
        Set<UUID> followers = state.subscribers.containsKey(d.userId) ? state.subscribers.get(d.userId) : new HashSet<UUID>();
        int delivered = server.deliver(Collections.singletonList(b.userId), followers, "f3", payload);
        return obj("action", "f3", "bookId", b.bookId, "delivered", delivered, "push", payload);
    }

    private Map<String, Object> chat(State.Booking b, String body) {
        State.Driver d = state.drivers.get(b.driverId);
        if (body == null) {
            double[] pickup = latLng(state.location(b, "pickup"));
            body = String.format(Locale.US, "%s here, %d m from your pickup.", d.firstName,
                    Math.round(MapProvider.distance(d.lat, d.lng, pickup[0], pickup[1])));
        }
        String id = state.id("chat-" + b.bookId + "-");
        b.chat.add(obj("id", id, "from", d.userId, "body", body, "time", State.iso(new Date())));
        return send(b, "chat", obj("id", id, "bookId", b.bookId, "body", body));
    }

    /** A booking the dispatcher makes for a passenger: at lat/lng, or as a copy of bookId's trip. */
    private Map<String, Object> newBooking(Map<String, String> q) {
        List<String> targets = passengers(q);
        if (targets.size() != 1) {
            throw new State.Failure(400, "userId, phone or bookId is needed");
        }
        State.Passenger p = state.passengers.get(targets.get(0));
        Map<String, Object> pickup = point(q, "lat", "lng");
        Map<String, Object> request;
        if (pickup != null) {
            request = obj("pickup", pickup, "destination", point(q, "destLat", "destLng"),
                    "paymentType", (int) num(q.get("paymentType"), 1),
                    "vehicleTypeRequest", q.get("vehicleType") == null ? state.types.keySet().iterator().next() : q.get("vehicleType"),
                    "fleetId", p.fleetId, "note", q.get("note") == null ? "" : q.get("note"), "type", 0, "tip", p.tips);
        } else if (q.get("bookId") != null) {
            request = new LinkedHashMap<>(booking(q).request);
        } else {
            throw new State.Failure(400, "lat and lng (or bookId) are needed");
        }
        request.put("pickUpTime", q.get("pickUpTime") == null ? "Now" : q.get("pickUpTime"));
        State.Booking b = state.newBooking(p, request, "CC", 0);
        return send(b, "nb", obj("id", pushId("nb"), "info", state.bookingJson(b)));
    }

    private Map<String, Object> newInbox(Map<String, String> q) {
        List<Object> pushes = new ArrayList<>();
        int delivered = 0;
        for (String userId : passengers(q)) {
            String content = q.get("content");
            if (content == null) {
                State.Booking b = q.get("bookId") == null ? null : booking(q);
                content = b == null ? "Thank you for riding with Demo Fleet." : "Your booking " + b.bookId + " from "
                        + str(state.location(b, "pickup"), "address") + " is " + b.status + ".";
            }
            Map<String, Object> inbox = obj("_id", state.id("inbox"), "title", q.get("title") == null ? "Demo Fleet" : q.get("title"),
                    "content", content, "read", false, "createdDate", State.iso(new Date()));
            state.passengers.get(userId).inbox.add(inbox);
            Map<String, Object> payload = obj("id", pushId("newInbox"));
            payload.putAll(inbox);
            delivered += server.deliver(Collections.singletonList(userId), Collections.<UUID>emptySet(), "newInbox", payload);
            pushes.add(payload);
        }
        return obj("action", "newInbox", "delivered", delivered, "push", pushes);
    }

    /** Pushes about the account: another device took it, a kick-out, or a required update. */
    private Map<String, Object> account(String action, Map<String, String> q) {
        List<Object> pushes = new ArrayList<>();
        int delivered = 0;
        for (String userId : passengers(q)) {
            State.Passenger p = state.passengers.get(userId);
            Map<String, Object> payload = obj("id", pushId(action));
            if (action.equals("doAnything")) {
                payload.put("action", q.get("action") == null ? "kickOut" : q.get("action"));
                if (q.get("code") != null) {
                    payload.put("code", q.get("code"));
                }
            } else if (action.equals("forceUpdate")) {
                String rv = p.rv == null ? state.currentRev : p.rv;
                String[] parts = rv.split("\\.");
                parts[parts.length - 1] = String.valueOf((int) num(parts[parts.length - 1], 0) + 1);
                payload.put("minRevSupport", q.get("minRevSupport") == null ? String.join(".", parts) : q.get("minRevSupport"));
            }
            boolean signOut = action.equals("duplicatedAccount") || "kickOut".equals(payload.get("action"));
            for (SocketIOClient client : server.sessions(userId)) {
                client.sendEvent(action, payload);
                if (signOut) {
                    client.del("userId");
                }
                delivered++;
            }
            pushes.add(payload);
        }
        return obj("action", action, "delivered", delivered, "push", pushes);
    }

    // ---- reads ----

    /** The code sent to a phone, given in E.164 or with its country, or by its last digits. */
    private Map<String, Object> code(Map<String, String> q) {
        String phone = q.get("phone");
        if (phone == null) {
            throw new State.Failure(400, "phone is needed");
        }
        String key = Events.e164(phone, q.get("country"));
        if (key == null || !state.codes.containsKey(key)) {
            String digits = phone.replaceAll("\\D", "");
            key = null;
            for (String sent : state.codes.keySet()) {
                if (!digits.isEmpty() && sent.endsWith(digits)) {
                    key = sent;
                }
            }
        }
        if (key == null) {
            throw new State.Failure(404, "no code was sent to " + phone);
        }
        return obj("phone", key, "code", state.codes.get(key));
    }
}
