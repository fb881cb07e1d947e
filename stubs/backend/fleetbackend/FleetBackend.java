/*
 * Stand-in for the fleet REST backend (Service.WS_URL), which cannot be had here. Not part of the
 * app: a test source (stubs/backend) that the tests and the start command run in-process or
 * standalone, bound to 127.0.0.1. The app is pointed at it by assigning
 * Service.WS_URL = backend.url() before the app starts.
 */
package fleetbackend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Serves every path the app calls under /api/ (matched without regard to case), each a POST with a
 * JSON body. Always answers HTTP 200 with the outcome in the body's codes, under the status key the
 * app's response class reads ("response", "genericResponse", "genericReponse", or at the top for a
 * bare GenericResponse); events/CheckUpdateRoute answers a bare integer. What the app posts is kept
 * and can be read back with the methods below; each is also logged with one line on stdout.
 */
public final class FleetBackend {

    /** The seed, relative to the project root (the working directory of the tests and the start command). */
    public static final Path SEED = Paths.get("stubs", "backend", "seed.json");

    private static final String TOP = "";

    private final FleetData data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    private static final class Endpoint {
        final String statusKey;
        final Function<JsonObject, JsonElement> action;

        Endpoint(String statusKey, Function<JsonObject, JsonElement> action) {
            this.statusKey = statusKey;
            this.action = action;
        }
    }

    private FleetBackend(int port, Path seed) throws IOException {
        data = new FleetData(seed);
        on("CheckVersion", TOP, data::checkVersion);
        on("UserLogin", "response", data::login);
        on("UserRegistration", "response", data::registration);
        on("ResetPassword", TOP, data::resetPassword);
        on("ConfirmResetPassword", "response", data::confirmResetPassword);
        on("EditProfile", "response", data::editProfile);
        on("ReSendActivate", TOP, data::reSendActivate);
        on("AssociateEmployee", "response", data::associateEmployee);
        on("UserLoginByDni", "response", data::loginByDni);
        on("LoginByOrderCode", "response", data::loginByOrderCode);
        on("UserToken", TOP, data::userToken);
        on("CloseSession", TOP, data::closeSession);
        on("Profiles/GetParameters", "response", data::parameters);
        on("Message/GetMotivosRechazo", "genericResponse", data::causes);
        on("Routes/GetVehiculosByLogin", "genericReponse", data::vehicles);
        on("routes/GetChoferesByLogin", "genericReponse", data::drivers);
        on("Routes/patenteV2", null, data::routes);
        on("Routes/startRouteSinImei", TOP, data::startRoute);
        on("Routes/getRouteDetail", "genericResponse", data::routeDetail);
        on("Routes/SendRouteState", TOP, data::sendRouteState);
        on("Routes/StartEstadoLogistico", TOP, data::startLogisticState);
        on("Routes/endRoute_V2", TOP, data::finalizeRoute);
        on("events/CheckUpdateRoute", null, data::checkUpdateRoute);
        on("routes/getParadasPorViaje", "genericResponse", data::stops);
        on("routes/AddStepsToTrip", TOP, data::addStepsToTrip);
        on("routes/UpdateEta", TOP, data::updateEta);
        on("routes/ManualSort", "genericResponse", data::manualSort);
        on("Routes/GetStepsByFixedRoute", "genericResponse", data::waypoints);
        on("Routes/Hdrs", "genericResponse", data::roadMaps);
        on("Routes/getEntregas", "genericResponse", data::deliveryPoints);
        on("Routes/createRoute", TOP, data::createRoute);
        on("routes/ScanPedidoNewRoute", TOP, data::scanNewRoute);
        on("routes/ScanPedidoAddJob", "response", data::scanAddJob);
        on("PostLocationToPosition", TOP, data::postPosition);
        on("PostLocationToDiscardPosition", TOP, data::postDiscardPosition);
        on("PostAlertFromFleetTrack", "genericResponse", data::postAlert);
        on("routes/ScanRemitoV2", TOP, data::sendImage);
        on("Routes/ScanRemito", TOP, data::sendImage);
        on("Messages/sendEmail", TOP, data::sendEmail);
        on("Message/SendPushFromXmppMessage", TOP, data::chatPush);

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fleet-backend");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        FleetData.log("escuchando en " + url() + " (datos de " + seed + ")");
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed at {@link #SEED}. */
    public static FleetBackend start(int port) throws IOException {
        return start(port, SEED);
    }

    public static FleetBackend start(int port, Path seed) throws IOException {
        return new FleetBackend(port, seed);
    }

    /** Standalone: {@code FleetBackend [port [seed.json]]}, port 8081 by default; runs until killed. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8081, args.length > 1 ? Paths.get(args[1]) : SEED);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for Service.WS_URL: http://127.0.0.1:port/api/ */
    public String url() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------ read-back: bodies the app posted, in order

    /** PostLocationToPosition bodies. */
    public List<JsonObject> positions() {
        return read("positions");
    }

    /** PostLocationToDiscardPosition bodies. */
    public List<JsonObject> discardedPositions() {
        return read("discardedPositions");
    }

    /** PostAlertFromFleetTrack bodies (repeats left out), each with the id answered in "idServidor". */
    public List<JsonObject> alerts() {
        return read("alerts");
    }

    /** routes/ScanRemitoV2 bodies: imagenBase64, nombreArchivo, idRemito. */
    public List<JsonObject> images() {
        return read("images");
    }

    /** UserToken bodies. */
    public List<JsonObject> tokens() {
        return read("tokens");
    }

    /** Messages/sendEmail bodies. */
    public List<JsonObject> mails() {
        return read("mails");
    }

    /** Message/SendPushFromXmppMessage bodies. */
    public List<JsonObject> chatPushes() {
        return read("chatPushes");
    }

    /** CloseSession bodies: idEmpleado, idVehiculo. */
    public List<JsonObject> closedSessions() {
        return read("closedSessions");
    }

    /** Each job state applied by Routes/SendRouteState: {routeId, vehiculoId, jobState}. */
    public List<JsonObject> jobStates() {
        return read("jobStates");
    }

    /** Routes/StartEstadoLogistico bodies that were applied. */
    public List<JsonObject> logisticStateChanges() {
        return read("logisticStateChanges");
    }

    /** ReSendActivate bodies. */
    public List<JsonObject> activationResends() {
        return read("activationResends");
    }

    /** Every path called, lower case without /api/, in order. */
    public List<JsonObject> calls() {
        return read("calls");
    }

    // ------------------------------------------------ read-back: current data (copies), set-up

    /** The route as stored: status, startDateTime/endDateTime, jobs (with order, state, remitos), eta, paradasElegidas. */
    public JsonObject route(long id) {
        synchronized (data) {
            return data.routeCopy(id);
        }
    }

    public JsonObject job(long id) {
        synchronized (data) {
            return data.jobCopy(id);
        }
    }

    /** The account as stored, with passwd, claveProvisoria and activo. */
    public JsonObject user(String email) {
        synchronized (data) {
            return data.userCopy(email);
        }
    }

    /** Makes the next events/CheckUpdateRoute for the route answer 1. */
    public void markRouteUpdated(long routeId) {
        synchronized (data) {
            data.markUpdated(routeId);
        }
    }

    public void setParameter(String key, String value) {
        synchronized (data) {
            data.setParameter(key, value);
        }
    }

    /** What the activation mail's link does. */
    public void activate(String email) {
        synchronized (data) {
            data.activate(email);
        }
    }

    /** Runs the action while the backend holds its answers: the calls made meanwhile are answered after it. */
    public void holdingAnswers(Runnable action) {
        synchronized (data) {
            action.run();
        }
    }

    private List<JsonObject> read(String kind) {
        synchronized (data) {
            return data.records(kind);
        }
    }

    // ------------------------------------------------ HTTP

    private void on(String path, String statusKey, Function<JsonObject, JsonElement> action) {
        endpoints.put(path.toLowerCase(Locale.ROOT), new Endpoint(statusKey, action));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+", "/").replaceAll("/$", "");
            String answer;
            synchronized (data) {
                answer = new Gson().toJson(answer(path, body));
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private JsonElement answer(String path, String body) {
        String name = path.startsWith("/api/") ? path.substring("/api/".length()) : path;
        JsonObject call = new JsonObject();
        call.addProperty("path", name);
        data.records.computeIfAbsent("calls", k -> new ArrayList<>()).add(call);
        Endpoint endpoint = path.startsWith("/api/") ? endpoints.get(name) : null;
        if (endpoint == null) {
            FleetData.log("servicio inexistente: " + path);
            return FleetData.status(404, "Servicio inexistente: " + path);
        }
        try {
            JsonElement request = body.isBlank() ? null : JsonParser.parseString(body);
            JsonElement result = endpoint.action.apply(request != null && request.isJsonObject() ? request.getAsJsonObject() : new JsonObject());
            if (endpoint.statusKey != null && result.isJsonObject()) {
                JsonObject o = result.getAsJsonObject();
                if (endpoint.statusKey.equals(TOP) && !o.has("codigo")) o.addProperty("codigo", 200);
                if (!endpoint.statusKey.equals(TOP) && !o.has(endpoint.statusKey)) o.add(endpoint.statusKey, FleetData.status(200, null));
            }
            return result;
        } catch (RuntimeException e) {
            int codigo = e instanceof FleetData.Failure ? ((FleetData.Failure) e).codigo : 400;
            String mensaje = e instanceof FleetData.Failure ? e.getMessage() : "Solicitud invalida: " + e;
            FleetData.log(name + ": " + codigo + " " + mensaje);
            JsonObject status = FleetData.status(codigo, mensaje);
            if (endpoint.statusKey == null || endpoint.statusKey.equals(TOP)) return status;
            JsonObject o = new JsonObject();
            o.add(endpoint.statusKey, status);
            return o;
        }
    }
}
