/*
 * Stand-in for the fleet REST backend (Service.WS_URL), which cannot be had here. Not part of the
 * app: a test source (stubs/backend) that the tests and the start command run in-process or
 * standalone. This class holds the data, seeded from stubs/backend/seed.json, and does the work of
 * each endpoint on it; FleetBackend serves it over HTTP.
 */
package fleetbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users, employees, companies, vehicles, routes with their jobs, delivery notes and logistic
 * states, causes, parameters, road maps, delivery points and orders; plus what the app posts
 * (positions, alerts, images, ...), kept per kind in {@link #records}. Not thread-safe: FleetBackend
 * calls it under its own lock.
 */
class FleetData {

    /** Route and job times as the app parses them. */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Times the app sends (StringHelper.now()) and ETAs. */
    static final DateTimeFormatter APP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /** An outcome other than 200: answered as {codigo, mensaje} in the endpoint's status block. */
    static class Failure extends RuntimeException {
        final int codigo;

        Failure(int codigo, String mensaje) {
            super(mensaje);
            this.codigo = codigo;
        }
    }

    private final JsonObject versiones;
    private final Map<Long, JsonObject> empresas = new LinkedHashMap<>();
    private final Map<Long, JsonObject> vehiculos = new LinkedHashMap<>();
    private final List<JsonObject> usuarios = new ArrayList<>();
    private final Map<Long, JsonObject> empleados = new LinkedHashMap<>();
    private final JsonObject parametros;
    private final JsonArray motivos;
    private final List<JsonObject> hojasDeRuta = new ArrayList<>();
    private final List<JsonObject> puntosDeEntrega = new ArrayList<>();
    private final Map<Long, JsonObject> rutas = new LinkedHashMap<>();
    private final Map<Long, JsonObject> trabajos = new LinkedHashMap<>();
    private final Map<String, JsonObject> pedidos = new LinkedHashMap<>();
    /** What the app posted, per kind (positions, alerts, ...), in arrival order. */
    final Map<String, List<JsonObject>> records = new LinkedHashMap<>();
    private long nextId;
    private int clavesProvisorias;

    FleetData(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        nextId = maxId(seed) + 1;
        versiones = seed.getAsJsonObject("versiones");
        parametros = seed.getAsJsonObject("parametros");
        motivos = seed.getAsJsonArray("motivos");
        for (JsonElement e : seed.getAsJsonArray("empresas")) empresas.put(number(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("vehiculos")) vehiculos.put(number(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("usuarios")) usuarios.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("empleados")) empleados.put(number(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("hojasDeRuta")) hojasDeRuta.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("puntosDeEntrega")) puntosDeEntrega.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("pedidos")) pedidos.put(text(e.getAsJsonObject(), "codigo").trim().toUpperCase(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("rutas")) {
            JsonObject ruta = e.getAsJsonObject();
            JsonArray jobs = ruta.remove("jobs").getAsJsonArray();
            ruta.add("jobs", new JsonArray());
            rutas.put(number(ruta, "id"), ruta);
            for (JsonElement job : jobs) addJob(ruta, job.getAsJsonObject());
        }
    }

    // ---------------------------------------------------------------- session and account

    JsonElement checkVersion(JsonObject c) {
        long version = number(c, "version");
        if (version == 0) throw new Failure(400, "Version de la aplicacion desconocida");
        if (version < number(versiones, "minima")) throw new Failure(400, "Debe actualizar la aplicacion para continuar");
        if (version < number(versiones, "actual")) throw new Failure(401, "Hay una nueva version disponible");
        return new JsonObject();
    }

    /** 200 and the user; 201 with the temporary password; 402 not activated; 401 otherwise. */
    JsonElement login(JsonObject c) {
        String email = text(c, "email");
        String passwd = text(c, "passwd");
        if (isBlank(email)) throw new Failure(400, "Ingrese el email");
        JsonObject usuario = userByEmail(email);
        if (number(c, "idRedSocial") > 0) {
            // a social network vouches for the email: its first login creates an active account
            if (usuario == null) usuario = newUser(c, true);
            return userResponse(200, null, usuario);
        }
        boolean provisoria = passwd != null && passwd.equals(text(usuario, "claveProvisoria"));
        if (usuario == null || passwd == null || !provisoria && !passwd.equals(text(usuario, "passwd"))) {
            throw new Failure(401, "Usuario o clave incorrectos");
        }
        if (!usuario.get("activo").getAsBoolean()) throw new Failure(402, "La cuenta no esta activada");
        return provisoria ? userResponse(201, "Debe cambiar la clave provisoria", usuario) : userResponse(200, null, usuario);
    }

    JsonElement registration(JsonObject c) {
        if (isBlank(text(c, "email"))) throw new Failure(400, "Ingrese el email");
        if (isBlank(text(c, "passwd"))) throw new Failure(400, "Ingrese la clave");
        if (userByEmail(text(c, "email")) != null) throw new Failure(409, "El email ya esta registrado");
        JsonObject usuario = newUser(c, false);
        log("usuario registrado " + text(usuario, "email") + " (pendiente de activacion)");
        return userResponse(200, "Registro exitoso: revise su correo para activar la cuenta", usuario);
    }

    /** Gives the account a temporary password: logging in with it answers 201. */
    JsonElement resetPassword(JsonObject c) {
        JsonObject usuario = userByEmail(text(c, "email"));
        if (usuario == null) throw new Failure(404, "El email no esta registrado");
        usuario.addProperty("claveProvisoria", "prov" + (1000 + ++clavesProvisorias));
        log("clave provisoria para " + text(usuario, "email") + ": " + text(usuario, "claveProvisoria"));
        return status(200, "Le enviamos una clave provisoria a " + text(usuario, "email"));
    }

    JsonElement confirmResetPassword(JsonObject c) {
        JsonObject usuario = user(c);
        if (usuario == null) throw new Failure(404, "Usuario inexistente");
        if (isBlank(text(c, "passwd"))) throw new Failure(400, "Ingrese la nueva clave");
        usuario.addProperty("passwd", text(c, "passwd"));
        usuario.remove("claveProvisoria");
        return userResponse(200, "La clave fue actualizada", usuario);
    }

    JsonElement editProfile(JsonObject c) {
        JsonObject usuario = user(c);
        if (usuario == null) throw new Failure(404, "Usuario inexistente");
        for (String clave : new String[] {"userName", "telefono", "avatarUrl"}) {
            if (!isBlank(text(c, clave))) usuario.addProperty(clave, text(c, clave));
        }
        return userResponse(200, "Perfil actualizado", usuario);
    }

    JsonElement reSendActivate(JsonObject c) {
        JsonObject usuario = user(c);
        if (usuario == null) throw new Failure(404, "Usuario inexistente");
        record("activationResends", c, "reenvio de activacion a " + text(usuario, "email"));
        return status(200, "Le reenviamos el correo de activacion");
    }

    JsonElement associateEmployee(JsonObject c) {
        JsonObject usuario = user(c);
        if (usuario == null) throw new Failure(404, "Usuario inexistente");
        if (!usuario.get("activo").getAsBoolean()) throw new Failure(402, "La cuenta no esta activada");
        JsonArray lista = new JsonArray();
        for (JsonElement id : usuario.getAsJsonArray("empleados")) lista.add(employeeJson(empleados.get(id.getAsLong())));
        return field("empleados", lista);
    }

    JsonElement loginByDni(JsonObject c) {
        String dni = text(c, "dni");
        JsonObject empresa = null;
        for (JsonObject e : empresas.values()) {
            if (text(e, "codigo").equalsIgnoreCase(String.valueOf(text(c, "codigoEmpresa")).trim())) empresa = e;
        }
        if (empresa == null) throw new Failure(404, "Codigo de empresa inexistente");
        JsonArray lista = new JsonArray();
        for (JsonObject e : empleados.values()) {
            if (number(e, "empresaId") == number(empresa, "id") && dni != null && dni.trim().equals(text(e, "dni"))) lista.add(employeeJson(e));
        }
        if (lista.size() == 0) throw new Failure(404, "El DNI no esta registrado en la empresa");
        return field("empleados", lista);
    }

    JsonElement loginByOrderCode(JsonObject c) {
        JsonArray lista = new JsonArray();
        lista.add(employeeJson(empleados.get(number(order(c), "empleadoId"))));
        return field("empleados", lista);
    }

    JsonElement userToken(JsonObject c) {
        record("tokens", c, "token " + text(c, "tokenId") + " de usuario " + text(c, "userId") + " empleado " + text(c, "empleadoId"));
        return new JsonObject();
    }

    JsonElement closeSession(JsonObject c) {
        record("closedSessions", c, "sesion cerrada: empleado " + text(c, "idEmpleado") + " vehiculo " + text(c, "idVehiculo"));
        return new JsonObject();
    }

    // ---------------------------------------------------------------- catalogues

    JsonElement parameters(JsonObject c) {
        JsonArray lista = new JsonArray();
        for (Map.Entry<String, JsonElement> p : parametros.entrySet()) {
            JsonObject parametro = new JsonObject();
            parametro.addProperty("key", p.getKey());
            parametro.addProperty("value", p.getValue().getAsString());
            lista.add(parametro);
        }
        return field("parameters", lista);
    }

    JsonElement causes(JsonObject c) {
        return field("motivosRechazo", motivos.deepCopy());
    }

    /** Vehicles of the employee's company; descripcion is the plate. */
    JsonElement vehicles(JsonObject c) {
        JsonArray lista = new JsonArray();
        for (JsonObject v : ofCompany(vehiculos.values(), companyOf(c))) {
            lista.add(vehicleEmployee(number(v, "id"), text(v, "patente"), text(v, "interno")));
        }
        return field("vehicleList", lista);
    }

    /** Drivers (employees) of the employee's company; all of them when the body names none. */
    JsonElement drivers(JsonObject c) {
        JsonArray lista = new JsonArray();
        for (JsonObject e : ofCompany(empleados.values(), companyOf(c))) {
            JsonObject v = vehiculos.get(number(e, "vehiculoId"));
            lista.add(vehicleEmployee(number(e, "id"), text(e, "descripcion"), v == null ? "" : text(v, "interno")));
        }
        return field("choferesList", lista);
    }

    JsonElement roadMaps(JsonObject c) {
        return field("hdrs", ofCompanyJson(hojasDeRuta, c));
    }

    JsonElement deliveryPoints(JsonObject c) {
        return field("puntosDeEntrega", ofCompanyJson(puntosDeEntrega, c));
    }

    // ---------------------------------------------------------------- routes and jobs

    /** Routes of the employee or of the vehicle, with their current status (finalized ones too). */
    JsonElement routes(JsonObject c) {
        long empleado = number(c, "idEmpleado");
        long vehiculo = number(c, "idVehiculo");
        JsonArray lista = new JsonArray();
        for (JsonObject r : rutas.values()) {
            if (number(r, "empleadoId") == empleado || vehiculo > 0 && number(r, "vehiculoId") == vehiculo) lista.add(routeJson(r));
        }
        return field("routeItems", lista);
    }

    JsonElement startRoute(JsonObject c) {
        if (isBlank(text(c, "idRuta"))) throw new Failure(400, "Ruta nula");
        JsonObject ruta = rutas.get(number(c, "idRuta"));
        if (ruta == null) throw new Failure(402, "La ruta no existe");
        if (!empleados.containsKey(number(c, "idEmpleado"))) throw new Failure(401, "Empleado inexistente");
        if (!vehiculos.containsKey(number(c, "idVehiculo"))) throw new Failure(403, "Vehiculo inexistente");
        if (number(ruta, "status") == 1) throw new Failure(405, "La ruta ya fue iniciada");
        if (number(ruta, "status") == 9) throw new Failure(405, "La ruta ya fue finalizada");
        ruta.addProperty("status", 1);
        ruta.addProperty("startDateTime", ISO.format(LocalDateTime.now()));
        ruta.add("posicionInicio", position(c));
        log("ruta " + text(ruta, "id") + " iniciada por el empleado " + text(c, "idEmpleado"));
        return status(200, "Ruta iniciada");
    }

    JsonElement routeDetail(JsonObject c) {
        JsonObject ruta = route(number(c, "idRoute"));
        JsonObject detalle = new JsonObject();
        detalle.add("id", ruta.get("id"));
        detalle.add("code", ruta.get("code"));
        detalle.add("jobs", sortedJobs(ruta));
        return field("route", detalle);
    }

    /** Applies each job state to its job, notes and lines, and keeps it. */
    JsonElement sendRouteState(JsonObject c) {
        JsonArray estados = array(c, "jobStates");
        for (JsonElement e : estados) {
            if (!trabajos.containsKey(number(e.getAsJsonObject(), "jobId"))) {
                throw new Failure(404, "Entrega inexistente: " + text(e.getAsJsonObject(), "jobId"));
            }
        }
        for (JsonElement e : estados) {
            JsonObject estado = e.getAsJsonObject();
            JsonObject job = trabajos.get(number(estado, "jobId"));
            job.addProperty("state", number(estado, "jobStatus"));
            job.addProperty("stateDateTime", text(estado, "dateTime"));
            if (text(estado, "observacion") != null) job.addProperty("observacion", text(estado, "observacion"));
            for (JsonElement r : array(estado, "remitos")) applyShipment(job, r.getAsJsonObject(), number(estado, "jobStatus"));
            JsonObject registro = new JsonObject();
            registro.add("routeId", c.get("routeId"));
            registro.add("vehiculoId", c.get("vehiculoId"));
            registro.add("jobState", estado);
            record("jobStates", registro, "estado " + text(estado, "jobStatus") + " de la entrega " + text(job, "id")
                    + (number(estado, "messageId") > 0 ? " motivo " + text(estado, "messageId") : ""));
        }
        return new JsonObject();
    }

    JsonElement startLogisticState(JsonObject c) {
        JsonObject job = trabajos.get(number(c, "idEntrega"));
        if (job == null) throw new Failure(404, "Entrega inexistente");
        String accion = String.valueOf(text(c, "accion"));
        if (!accion.equals("START") && !accion.equals("END")) throw new Failure(400, "Accion invalida: " + accion);
        for (JsonElement e : array(job, "estadosLogisticos")) {
            JsonObject estado = e.getAsJsonObject();
            if (number(estado, "id") == number(c, "idEstadoLogistico")) {
                estado.addProperty(accion.equals("START") ? "startTime" : "endTime", text(c, "fecha"));
                record("logisticStateChanges", c, "estado logistico " + text(estado, "descripcion") + " " + accion
                        + " en la entrega " + text(job, "id"));
                return new JsonObject();
            }
        }
        throw new Failure(404, "Estado logistico inexistente");
    }

    /** Status 9 and end time; the job states the app sends along are applied. */
    JsonElement finalizeRoute(JsonObject c) {
        JsonObject ruta = rutas.get(isBlank(text(c, "idRuta")) ? number(c, "id") : number(c, "idRuta"));
        if (ruta == null) throw new Failure(402, "La ruta no existe");
        for (JsonElement e : array(c, "jobs")) {
            JsonObject enviado = e.getAsJsonObject();
            JsonObject job = trabajos.get(number(enviado, "id"));
            if (job != null && enviado.has("state") && ruta.getAsJsonArray("jobs").contains(job)) job.add("state", enviado.get("state"));
        }
        ruta.addProperty("status", 9);
        ruta.addProperty("endDateTime", ISO.format(LocalDateTime.now()));
        ruta.add("posicionFin", position(c));
        log("ruta " + text(ruta, "id") + " finalizada");
        return status(200, "Ruta finalizada");
    }

    /** 1 once after the route was marked as changed here (FleetBackend.markRouteUpdated), else 0. */
    JsonElement checkUpdateRoute(JsonObject c) {
        JsonObject ruta = rutas.get(number(c, "idRoute"));
        boolean cambio = ruta != null && ruta.remove("actualizada") != null;
        return new JsonPrimitive(cambio ? 1 : 0);
    }

    void markUpdated(long routeId) {
        route(routeId).addProperty("actualizada", true);
    }

    /** Chosen stops, the road map's permitted stops not chosen yet, and the route's ETA. */
    JsonElement stops(JsonObject c) {
        JsonObject ruta = route(number(c, "idRoute"));
        JsonArray elegidas = chosenStops(ruta);
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonElement p : elegidas) ids.add(number(p.getAsJsonObject(), "id"));
        JsonArray disponibles = new JsonArray();
        JsonObject hoja = roadMap(text(ruta, "hdr"));
        for (JsonElement p : hoja == null ? new JsonArray() : array(hoja, "_paradasPermitidas")) {
            if (!ids.contains(number(p.getAsJsonObject(), "id"))) disponibles.add(p.deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add("paradasElegidas", elegidas.deepCopy());
        o.add("proximasParadasDisponibles", disponibles);
        if (text(ruta, "eta") != null) o.addProperty("eta", text(ruta, "eta"));
        return o;
    }

    JsonElement addStepsToTrip(JsonObject c) {
        JsonObject ruta = route(number(c, "idRoute"));
        JsonArray pasos = array(c, "steps");
        if (pasos.size() == 0) throw new Failure(400, "Elija al menos una parada");
        JsonArray elegidas = chosenStops(ruta);
        for (JsonElement p : pasos) {
            boolean esta = false;
            for (JsonElement q : elegidas) esta |= number(q.getAsJsonObject(), "id") == number(p.getAsJsonObject(), "id");
            if (!esta) elegidas.add(p.deepCopy());
        }
        if (!isBlank(text(c, "etaManual"))) ruta.addProperty("eta", text(c, "etaManual"));
        log("ruta " + text(ruta, "id") + ": " + elegidas.size() + " paradas elegidas, eta " + text(ruta, "eta"));
        return new JsonObject();
    }

    JsonElement updateEta(JsonObject c) {
        JsonObject ruta = route(number(c, "idRoute"));
        if (isBlank(text(c, "etaManual"))) throw new Failure(400, "Ingrese la ETA");
        ruta.addProperty("eta", text(c, "etaManual"));
        ruta.addProperty("comentarioEta", text(c, "comentario"));
        log("ruta " + text(ruta, "id") + ": eta " + text(ruta, "eta") + " (" + text(c, "comentario") + ")");
        return status(200, "ETA actualizada");
    }

    /** Stores the order of the jobs as sent (the rest after them); a route is sorted only once. */
    JsonElement manualSort(JsonObject c) {
        JsonObject ruta = route(number(c, "id"));
        if (ruta.has("ordenada")) throw new Failure(402, "La ruta ya fue ordenada");
        JsonArray enviados = array(c, "jobsList");
        if (enviados.size() == 0) throw new Failure(400, "La ruta no tiene entregas");
        List<JsonObject> orden = new ArrayList<>();
        for (JsonElement e : enviados) {
            JsonObject job = trabajos.get(number(e.getAsJsonObject(), "id"));
            if (job != null && ruta.getAsJsonArray("jobs").contains(job) && !orden.contains(job)) orden.add(job);
        }
        for (JsonElement e : sortedJobs(ruta)) {
            JsonObject job = trabajos.get(number(e.getAsJsonObject(), "id"));
            if (!orden.contains(job)) orden.add(job);
        }
        for (int i = 0; i < orden.size(); i++) orden.get(i).addProperty("order", i + 1);
        ruta.addProperty("ordenada", true);
        log("ruta " + text(ruta, "id") + " ordenada a mano");
        JsonObject o = new JsonObject();
        o.add("genericResponse", status(200, "Ruta ordenada"));
        o.add("jobsList", sortedJobs(ruta));
        return o;
    }

    /** The route's fixed steps, or else its jobs' locations in order. */
    JsonElement waypoints(JsonObject c) {
        JsonObject ruta = route(number(c, "idRuta"));
        JsonArray pasos = array(ruta, "steps").deepCopy();
        if (pasos.size() == 0) {
            for (JsonElement e : sortedJobs(ruta)) {
                JsonObject ubicacion = object(e.getAsJsonObject(), "location");
                JsonObject paso = new JsonObject();
                paso.addProperty("latitudDestino", text(ubicacion, "latitude"));
                paso.addProperty("longitudDestino", text(ubicacion, "longitude"));
                pasos.add(paso);
            }
        }
        return field("steps", pasos);
    }

    /**
     * A route from the chosen delivery points, or from a road map (its deliveries; the checked stops
     * become its chosen stops; its ETA as the app sent it, else the road map's).
     */
    JsonElement createRoute(JsonObject c) {
        JsonObject hdr = object(c, "hdr");
        JsonObject hoja = null;
        JsonArray entregas = array(c, "entregas");
        if (!isBlank(text(hdr, "codigo"))) {
            hoja = roadMap(text(hdr, "codigo"));
            if (hoja == null) throw new Failure(404, "Hoja de ruta inexistente");
            entregas = array(hoja, "_entregas");
        }
        if (entregas.size() == 0) throw new Failure(400, "La ruta no tiene entregas");
        String fecha = text(c, "fechaHora");
        JsonObject ruta = newRoute(number(c, "empleadoId"), number(c, "vehiculoId"), fecha);
        for (JsonElement e : entregas) addJob(ruta, jobOfDeliveryPoint(e.getAsJsonObject()));
        if (hoja != null) {
            ruta.addProperty("hdr", text(hoja, "codigo"));
            ruta.addProperty("eta", isBlank(text(hdr, "eta")) ? text(hoja, "eta") : text(hdr, "eta"));
            ruta.add("paradasElegidas", (hdr.has("_paradasPermitidas") ? array(hdr, "_paradasPermitidas") : array(hdr, "paradasPermitidas")).deepCopy());
        }
        log("ruta " + text(ruta, "id") + " creada para el empleado " + text(ruta, "empleadoId") + " con " + entregas.size() + " entregas");
        JsonObject o = status(200, "Ruta creada");
        o.add("id", ruta.get("id"));
        return o;
    }

    JsonElement scanNewRoute(JsonObject c) {
        JsonObject pedido = freeOrder(c);
        JsonObject ruta = newRoute(number(c, "employeeId"), number(c, "vehiculoId"), null);
        addJob(ruta, pedido.getAsJsonObject("trabajo"));
        pedido.add("rutaId", ruta.get("id"));
        log("ruta " + text(ruta, "id") + " creada con el pedido " + text(pedido, "codigo"));
        JsonObject o = status(200, "Se creo la ruta " + text(ruta, "code") + " con el pedido " + text(pedido, "codigo"));
        o.add("id", ruta.get("id"));
        return o;
    }

    JsonElement scanAddJob(JsonObject c) {
        JsonObject ruta = route(number(c, "routeId"));
        JsonObject pedido = freeOrder(c);
        JsonObject job = addJob(ruta, pedido.getAsJsonObject("trabajo"));
        pedido.add("rutaId", ruta.get("id"));
        log("pedido " + text(pedido, "codigo") + " agregado a la ruta " + text(ruta, "id") + " como entrega " + text(job, "id"));
        JsonObject o = new JsonObject();
        o.add("response", status(200, "Pedido agregado a la ruta"));
        o.add("job", job.deepCopy());
        return o;
    }

    // ---------------------------------------------------------------- tracking, alerts, misc.

    JsonElement postPosition(JsonObject c) {
        record("positions", c, "posicion vehiculo " + text(c, "vehiculoId") + " " + text(c, "latitud") + "," + text(c, "longitud")
                + " " + text(c, "speed") + " km/h " + text(c, "fechaHora"));
        return new JsonObject();
    }

    JsonElement postDiscardPosition(JsonObject c) {
        record("discardedPositions", c, "posicion descartada (tipo " + text(c, "tipoDescarte") + ") vehiculo " + text(c, "vehiculoId")
                + " " + text(c, "latitud") + "," + text(c, "longitud"));
        return new JsonObject();
    }

    /** Stored with an id; a repeated alert (same uuid, time and type) answers the id it already has. */
    JsonElement postAlert(JsonObject c) {
        String tipo = text(object(c, "tipoAlerta"), "id");
        String id = null;
        for (JsonObject a : records.getOrDefault("alerts", List.of())) {
            if (String.valueOf(text(c, "uuid")).equals(text(a, "uuid")) && String.valueOf(text(c, "fechaHora")).equals(text(a, "fechaHora"))
                    && String.valueOf(tipo).equals(text(object(a, "tipoAlerta"), "id"))) {
                id = text(a, "idServidor");
            }
        }
        if (id == null) {
            JsonObject alerta = c.deepCopy();
            id = String.valueOf(nextId++);
            alerta.addProperty("idServidor", id);
            record("alerts", alerta, "alerta " + id + " tipo " + tipo + " ruta " + text(c, "apiTravelId") + ": " + text(c, "texto"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    JsonElement sendImage(JsonObject c) {
        record("images", c, "imagen " + text(c, "nombreArchivo") + " del remito " + text(c, "idRemito") + " ("
                + String.valueOf(text(c, "imagenBase64")).length() + " caracteres base64)");
        return new JsonObject();
    }

    JsonElement sendEmail(JsonObject c) {
        record("mails", c, "mail a " + text(c, "destinatarios") + ": " + text(c, "subject"));
        return new JsonObject();
    }

    JsonElement chatPush(JsonObject c) {
        record("chatPushes", c, "push de chat para " + text(object(c, "destinatario"), "username") + " de "
                + text(object(c, "empleadoEmisor"), "descripcion") + ": " + text(c, "mensaje"));
        return new JsonObject();
    }

    // ---------------------------------------------------------------- read-back and set-up

    List<JsonObject> records(String kind) {
        List<JsonObject> copia = new ArrayList<>();
        for (JsonObject o : records.getOrDefault(kind, List.of())) copia.add(o.deepCopy());
        return copia;
    }

    JsonObject routeCopy(long id) {
        return rutas.containsKey(id) ? rutas.get(id).deepCopy() : null;
    }

    JsonObject jobCopy(long id) {
        return trabajos.containsKey(id) ? trabajos.get(id).deepCopy() : null;
    }

    JsonObject userCopy(String email) {
        JsonObject usuario = userByEmail(email);
        return usuario == null ? null : usuario.deepCopy();
    }

    void setParameter(String key, String value) {
        parametros.addProperty(key, value);
    }

    void activate(String email) {
        userByEmail(email).addProperty("activo", true);
    }

    void record(String kind, JsonObject body, String line) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(body);
        log(line);
    }

    static void log(String line) {
        System.out.println("[fleet-backend] " + line);
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject status(int codigo, String mensaje) {
        JsonObject o = new JsonObject();
        o.addProperty("codigo", codigo);
        if (mensaje != null) o.addProperty("mensaje", mensaje);
        return o;
    }

    private static JsonObject field(String clave, JsonElement valor) {
        JsonObject o = new JsonObject();
        o.add(clave, valor);
        return o;
    }

    private JsonObject userResponse(int codigo, String mensaje, JsonObject usuario) {
        JsonObject o = new JsonObject();
        o.add("response", status(codigo, mensaje));
        o.add("user", without(usuario, "passwd", "claveProvisoria", "activo", "empleados"));
        return o;
    }

    private JsonObject user(JsonObject c) {
        for (JsonObject u : usuarios) {
            if (!isBlank(text(c, "id")) && text(c, "id").equals(text(u, "id"))) return u;
        }
        return userByEmail(text(c, "email"));
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : usuarios) {
            if (email != null && email.trim().equalsIgnoreCase(text(u, "email"))) return u;
        }
        return null;
    }

    private JsonObject newUser(JsonObject c, boolean activo) {
        long id = 0;
        for (JsonObject u : usuarios) id = Math.max(id, number(u, "id"));
        JsonObject usuario = without(c, "id", "claveProvisoria");
        usuario.addProperty("id", String.valueOf(id + 1));
        usuario.addProperty("email", text(c, "email").trim());
        usuario.addProperty("fechaAlta", ISO.format(LocalDateTime.now()));
        usuario.addProperty("activo", activo);
        usuario.add("empleados", new JsonArray());
        usuarios.add(usuario);
        return usuario;
    }

    /** Empleado as the app reads it: always with empresa and vehiculo (id 0 and no plate when it has none). */
    private JsonObject employeeJson(JsonObject e) {
        JsonObject o = new JsonObject();
        o.add("id", e.get("id"));
        o.addProperty("descripcion", text(e, "descripcion"));
        o.addProperty("email", text(e, "email"));
        JsonObject v = vehiculos.get(number(e, "vehiculoId"));
        JsonObject vehiculo = new JsonObject();
        vehiculo.addProperty("id", v == null ? 0 : number(v, "id"));
        vehiculo.addProperty("interno", v == null ? "" : text(v, "interno"));
        vehiculo.addProperty("patente", v == null ? "" : text(v, "patente"));
        vehiculo.addProperty("haveELM327", false);
        o.add("vehiculo", vehiculo);
        JsonObject empresa = new JsonObject();
        empresa.add("id", empresas.get(number(e, "empresaId")).get("id"));
        empresa.add("nombre", empresas.get(number(e, "empresaId")).get("nombre"));
        o.add("empresa", empresa);
        o.add("userOpenFire", object(e, "userOpenFire").deepCopy());
        return o;
    }

    private static JsonObject vehicleEmployee(long id, String descripcion, String interno) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("descripcion", descripcion);
        o.addProperty("interno", interno);
        return o;
    }

    /** Company of the employee the app sends: the stored one's, else its empresa; null if neither. */
    private Long companyOf(JsonObject empleado) {
        JsonObject e = empleados.get(number(empleado, "id"));
        if (e != null) return number(e, "empresaId");
        long id = number(object(empleado, "empresa"), "id");
        return id > 0 ? id : null;
    }

    /** Copies of the company's items, without their empresaId. */
    private JsonArray ofCompanyJson(List<JsonObject> items, JsonObject empleado) {
        JsonArray lista = new JsonArray();
        for (JsonObject o : ofCompany(items, companyOf(empleado))) lista.add(without(o, "empresaId"));
        return lista;
    }

    private static List<JsonObject> ofCompany(Iterable<JsonObject> items, Long empresaId) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject o : items) {
            if (empresaId == null || number(o, "empresaId") == empresaId) lista.add(o);
        }
        return lista;
    }

    private JsonObject routeJson(JsonObject r) {
        JsonObject o = new JsonObject();
        o.add("id", r.get("id"));
        o.add("code", r.get("code"));
        o.addProperty("employeeId", text(r, "empleadoId"));
        o.addProperty("companyId", text(r, "empresaId"));
        o.addProperty("deliveriesNumber", r.getAsJsonArray("jobs").size());
        Set<String> lugares = new LinkedHashSet<>();
        for (JsonElement j : r.getAsJsonArray("jobs")) {
            JsonObject job = j.getAsJsonObject();
            lugares.add(text(job, "localidad") != null ? text(job, "localidad") : String.valueOf(text(job, "clientName")));
        }
        o.addProperty("places", String.join(", ", lugares));
        o.add("status", r.get("status"));
        for (String clave : new String[] {"startDateTime", "endDateTime", "fechahoradescarga"}) {
            if (r.has(clave)) o.add(clave, r.get(clave));
        }
        JsonObject v = vehiculos.get(number(r, "vehiculoId"));
        o.addProperty("interno", v == null ? "" : text(v, "interno"));
        o.addProperty("patente", v == null ? "" : text(v, "patente"));
        return o;
    }

    private JsonObject route(long id) {
        JsonObject ruta = rutas.get(id);
        if (ruta == null) throw new Failure(404, "Ruta inexistente");
        return ruta;
    }

    private JsonObject newRoute(long empleadoId, long vehiculoId, String fechaHora) {
        JsonObject empleado = empleados.get(empleadoId);
        if (empleado == null) throw new Failure(401, "Empleado inexistente");
        if (!vehiculos.containsKey(vehiculoId)) throw new Failure(403, "Vehiculo inexistente");
        LocalDateTime inicio;
        try {
            inicio = LocalDateTime.parse(String.valueOf(fechaHora), APP);
        } catch (DateTimeParseException e) {
            inicio = LocalDateTime.now();
        }
        JsonObject ruta = new JsonObject();
        long id = nextId++;
        ruta.addProperty("id", id);
        ruta.addProperty("code", "R-" + id);
        ruta.addProperty("empleadoId", empleadoId);
        ruta.addProperty("vehiculoId", vehiculoId);
        ruta.add("empresaId", empleado.get("empresaId"));
        ruta.addProperty("status", 0);
        ruta.addProperty("startDateTime", ISO.format(inicio));
        ruta.add("jobs", new JsonArray());
        rutas.put(id, ruta);
        return ruta;
    }

    private static JsonArray sortedJobs(JsonObject ruta) {
        List<JsonObject> jobs = new ArrayList<>();
        for (JsonElement e : ruta.getAsJsonArray("jobs")) jobs.add(e.getAsJsonObject().deepCopy());
        jobs.sort(Comparator.comparingLong(j -> number(j, "order")));
        JsonArray lista = new JsonArray();
        jobs.forEach(lista::add);
        return lista;
    }

    /**
     * Adds a copy of the job to the route, giving ids to it and to its notes and lines where they
     * have none, and the values the app unboxes (state, order, estado) where they are missing.
     */
    private JsonObject addJob(JsonObject ruta, JsonObject plantilla) {
        JsonObject job = plantilla.deepCopy();
        JsonArray jobs = ruta.getAsJsonArray("jobs");
        ensureId(job);
        if (!job.has("state")) job.addProperty("state", 0);
        if (!job.has("order")) job.addProperty("order", jobs.size() + 1);
        job.addProperty("routeId", text(ruta, "id"));
        if (!job.has("remitos")) job.add("remitos", new JsonArray());
        if (!job.has("estadosLogisticos")) job.add("estadosLogisticos", new JsonArray());
        for (JsonElement e : job.getAsJsonArray("estadosLogisticos")) {
            e.getAsJsonObject().add("jobId", job.get("id"));
            if (!e.getAsJsonObject().has("enabled")) e.getAsJsonObject().addProperty("enabled", true);
        }
        for (JsonElement e : job.getAsJsonArray("remitos")) {
            JsonObject remito = e.getAsJsonObject();
            ensureId(remito);
            remito.add("jobId", job.get("id"));
            if (!remito.has("estado")) remito.add("estado", job.get("state"));
            if (!remito.has("detalleremito")) remito.add("detalleremito", new JsonArray());
            for (JsonElement d : remito.getAsJsonArray("detalleremito")) {
                ensureId(d.getAsJsonObject());
                d.getAsJsonObject().add("shipmentId", remito.get("id"));
            }
        }
        jobs.add(job);
        trabajos.put(number(job, "id"), job);
        return job;
    }

    private void ensureId(JsonObject o) {
        if (number(o, "id") == 0) o.addProperty("id", nextId++);
    }

    private static JsonObject jobOfDeliveryPoint(JsonObject entrega) {
        JsonObject referencia = object(entrega, "referenciaGeografica");
        JsonObject job = new JsonObject();
        job.addProperty("code", text(entrega, "codigo"));
        job.addProperty("name", text(entrega, "descripcion"));
        job.addProperty("clientName", text(entrega, "descripcion"));
        job.addProperty("description", "Entrega en " + text(referencia, "descripcion"));
        job.addProperty("clienttype", "2");
        job.addProperty("address", text(referencia, "descripcion"));
        job.addProperty("direccionreal", text(referencia, "descripcion"));
        JsonObject ubicacion = new JsonObject();
        ubicacion.addProperty("latitude", Double.parseDouble(text(referencia, "latitude")));
        ubicacion.addProperty("longitude", Double.parseDouble(text(referencia, "longitude")));
        job.add("location", ubicacion);
        return job;
    }

    /** Matches the sent note by id (else code) and copies its estado and each line's delivered quantity. */
    private static void applyShipment(JsonObject job, JsonObject enviado, long jobStatus) {
        JsonObject remito = match(array(job, "remitos"), enviado, "codigoremito");
        if (remito == null) return;
        remito.addProperty("estado", enviado.has("estado") ? number(enviado, "estado") : jobStatus);
        for (JsonElement d : array(enviado, "detalleremito")) {
            JsonObject linea = match(array(remito, "detalleremito"), d.getAsJsonObject(), "codigoproducto");
            if (linea != null && text(d.getAsJsonObject(), "cantidadentregada") != null) {
                linea.addProperty("cantidadentregada", text(d.getAsJsonObject(), "cantidadentregada"));
            }
        }
    }

    private static JsonObject match(JsonArray items, JsonObject enviado, String codigo) {
        for (JsonElement e : items) {
            if (number(enviado, "id") > 0 && number(e.getAsJsonObject(), "id") == number(enviado, "id")) return e.getAsJsonObject();
        }
        for (JsonElement e : items) {
            if (text(enviado, codigo) != null && text(enviado, codigo).equals(text(e.getAsJsonObject(), codigo))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray chosenStops(JsonObject ruta) {
        if (!ruta.has("paradasElegidas")) ruta.add("paradasElegidas", new JsonArray());
        return ruta.getAsJsonArray("paradasElegidas");
    }

    private JsonObject roadMap(String codigo) {
        for (JsonObject h : hojasDeRuta) {
            if (text(h, "codigo").equals(codigo)) return h;
        }
        return null;
    }

    private JsonObject order(JsonObject c) {
        JsonObject pedido = pedidos.get(String.valueOf(text(c, "codigoPedido")).trim().toUpperCase());
        if (pedido == null) throw new Failure(404, "Pedido inexistente");
        return pedido;
    }

    private JsonObject freeOrder(JsonObject c) {
        JsonObject pedido = order(c);
        if (pedido.has("rutaId")) throw new Failure(409, "El pedido ya esta asignado a la ruta " + text(pedido, "rutaId"));
        return pedido;
    }

    private static JsonObject position(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("latitud", c.get("latitud"));
        o.add("longitud", c.get("longitud"));
        return o;
    }

    private static JsonObject without(JsonObject o, String... claves) {
        JsonObject copia = o.deepCopy();
        for (String clave : claves) copia.remove(clave);
        return copia;
    }

    private static long maxId(JsonElement e) {
        long max = 0;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) max = Math.max(max, maxId(x));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                max = Math.max(max, x.getKey().equals("id") ? number(e.getAsJsonObject(), "id") : maxId(x.getValue()));
            }
        }
        return max;
    }

    /** The value as text (numbers too); null when absent or JSON null. */
    static String text(JsonObject o, String clave) {
        if (o == null || !o.has(clave) || !o.get(clave).isJsonPrimitive()) return null;
        return o.get(clave).getAsString();
    }

    /** The value as a whole number (numeric text too); 0 when absent or not a number. */
    static long number(JsonObject o, String clave) {
        try {
            return text(o, clave) == null ? 0 : (long) Double.parseDouble(text(o, clave).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject object(JsonObject o, String clave) {
        return o != null && o.has(clave) && o.get(clave).isJsonObject() ? o.getAsJsonObject(clave) : new JsonObject();
    }

    private static JsonArray array(JsonObject o, String clave) {
        return o != null && o.has(clave) && o.get(clave).isJsonArray() ? o.getAsJsonArray(clave) : new JsonArray();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
