// Stand-in for every remote server the app calls (portail API, hotel infochannels, card billing, images).
// Test use only, JDK 17 only: java stubs/StubServer.java <data.json> <keystore.p12> <password> [httpPort httpsPort]
// State is in memory, seeded from the data file; GET /stub-state shows it,
// POST /stub-billing/mark-paid?commande=ID is the billing service's "paid" notice (tests only).
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class StubServer {
    static Path dataFile;
    static Map<String, Object> data, st, channels;
    static final Map<String, byte[]> images = new HashMap<>();
    static final SecureRandom rnd = new SecureRandom();
    static final String[] DAYS = {"lu", "ma", "me", "je", "ve", "sa", "di"};
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        dataFile = Paths.get(a[0]);
        reset();
        int httpPort = a.length > 3 ? Integer.parseInt(a[3]) : 80, httpsPort = a.length > 4 ? Integer.parseInt(a[4]) : 443;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 64);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(a[1]))) { ks.load(in, a[2].toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, a[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
        System.out.println("StubServer ready on 127.0.0.1:" + httpPort + " (http) and :" + httpsPort + " (https)");
    }

    /** Seeds the state from the data file. */
    @SuppressWarnings("unchecked")
    static void reset() throws IOException {
        data = m(Json.parse(Files.readString(dataFile)));
        Map<String, Object> seed = m(Json.parse(Files.readString(dataFile)));
        st = new LinkedHashMap<>();
        for (String k : new String[]{"users", "reservations"}) st.put(k, seed.get(k));
        for (String k : new String[]{"mobiles", "logouts", "password_resets", "notifications", "complaints", "surveys", "wifi_logins"})
            st.put(k, new ArrayList<>());
        st.put("tokens", new LinkedHashMap<String, Object>());
        channels = new LinkedHashMap<>();
        Map<String, Object> ic = m(data.get("infochannel"));
        for (String host : ic.keySet()) {
            Map<String, Object> c = new LinkedHashMap<>(m(ic.get(host)));
            if (c.containsKey("base")) {
                Map<String, Object> merged = new LinkedHashMap<>(m(ic.get(s(c.get("base")))));
                for (Map.Entry<String, Object> e : c.entrySet()) {
                    Object old = merged.get(e.getKey());
                    if (old instanceof Map && e.getValue() instanceof Map) {
                        Map<String, Object> mm = new LinkedHashMap<>((Map<String, Object>) old);
                        mm.putAll(m(e.getValue()));
                        merged.put(e.getKey(), mm);
                    } else merged.put(e.getKey(), e.getValue());
                }
                c = merged;
            }
            channels.put(host, c);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing
    static class Req {
        String method, host, path, rawQuery, body;
        Headers h;
        Map<String, String> q, f = new LinkedHashMap<>();
        Map<String, Object> json = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            h = ex.getRequestHeaders();
            host = Optional.ofNullable(h.getFirst("Host")).orElse("localhost").replaceAll(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getRawPath();
            rawQuery = Optional.ofNullable(ex.getRequestURI().getRawQuery()).orElse("");
            q = form(rawQuery);
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.trim().startsWith("{")) json = m(Json.parse(body));
            else f = form(body);
        }

        String p(String k) { return Optional.ofNullable(f.get(k)).orElse(Optional.ofNullable(q.get(k)).orElse("")); }

        /** A request header; the guest's text arrives percent-encoded (UTF-8). */
        String hdr(String k) { return dec(Optional.ofNullable(h.getFirst(k)).orElse("")); }
    }

    static Map<String, String> form(String s) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            r.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return r;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (Exception e) { return s; }
    }

    record Raw(int code, String type, byte[] body) {}

    static class No extends RuntimeException { No(String m) { super(m); } }

    static void handle(HttpExchange ex) {
        try {
            Object out;
            try {
                Req r = new Req(ex);
                synchronized (StubServer.class) {
                    try { out = route(r); } catch (No n) { out = no(n.getMessage()); }
                }
                System.out.println(r.method + " " + r.host + r.path + (r.rawQuery.isEmpty() ? "" : "?" + r.rawQuery));
            } catch (Exception e) {
                e.printStackTrace();
                out = new Raw(500, "application/json; charset=utf-8", Json.write(no("stub error: " + e)).getBytes(StandardCharsets.UTF_8));
            }
            Raw raw = out instanceof Raw ? (Raw) out : new Raw(200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", raw.type());
            ex.sendResponseHeaders(raw.code(), raw.body().length == 0 ? -1 : raw.body().length);
            if (raw.body().length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(raw.body()); }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static Raw text(int code, String type, String s) { return new Raw(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    static Raw notFound() { return text(404, "application/json", Json.write(no("Not found"))); }

    static void need(Req r, String method) {
        if (!r.method.equals(method)) throw new No("Method " + r.method + " not allowed, use " + method);
    }

    static Object route(Req r) throws Exception {
        String p = r.path;
        if (p.matches("(?i).*\\.(png|jpe?g|gif)$")) return new Raw(200, "image/png", image(p));
        if (p.startsWith("/api_mobile/")) return portail(r, p.substring("/api_mobile/".length()));
        if (p.startsWith("/infochannel/api/")) {
            Map<String, Object> c = m(channels.get(r.host));
            return c.isEmpty() ? notFound() : channel(r, c, p.substring("/infochannel/api/".length()));
        }
        switch (p) {
            case "/stub-state": return st;
            case "/stub-billing/pay": return payPage(reservation(r.q.get("commande")));
            case "/stub-billing/voucher": return voucher(reservation(r.q.get("commande")));
            case "/stub-billing/mark-paid": {
                need(r, "POST");
                Map<String, Object> res = reservation(r.p("commande"));
                if (res.isEmpty()) return no("Unknown reservation");
                res.put("etat", "1");
                res.put("paid_at", LocalDateTime.now().format(STAMP));
                return ok(res);
            }
            default: return notFound();
        }
    }

    /** A solid-colour placeholder PNG, its colour taken from the file name. */
    static byte[] image(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] b = images.get(name);
        if (b != null) return b;
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.put(name, out.toByteArray());
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- portail API
    static Object portail(Req r, String name) {
        switch (name) {
            case "registerMobile": {
                need(r, "POST");
                String id = r.p("mobile_id");
                if (id.isEmpty()) return no("mobile_id manquant");
                l(st.get("mobiles")).removeIf(o -> id.equals(m(o).get("mobile_id")));
                l(st.get("mobiles")).add(obj("mobile_id", id, "type", r.p("type"), "date", now()));
                return ok(null);
            }
            case "infoFormSearch": {
                Map<String, Object> res = new LinkedHashMap<>(m(data.get("limits")));
                List<Object> cities = new ArrayList<>();
                for (Object h : l(data.get("hotels"))) if (!cities.contains(m(h).get("city"))) cities.add(m(h).get("city"));
                res.put("citys", cities);
                return ok(res);
            }
            case "indexPage": return indexPage();
            case "menuHotels": {
                Map<String, List<Object>> byCountry = new LinkedHashMap<>();
                for (Object o : l(data.get("hotels"))) {
                    Map<String, Object> h = m(o);
                    byCountry.computeIfAbsent(s(h.get("country")), k -> new ArrayList<>()).add(obj("name", h.get("name"), "code", h.get("code"), "ville", h.get("city")));
                }
                List<Object> res = new ArrayList<>();
                byCountry.forEach((c, hs) -> res.add(obj("country", c, "hotels", hs)));
                return ok(res);
            }
            case "detailHotel": return detailHotel(r.q.getOrDefault("code", ""));
            case "createUser": {
                need(r, "POST");
                String email = r.p("email").trim(), pw = r.p("password");
                if (email.isEmpty() || pw.isEmpty() || r.p("first_name").isBlank() || r.p("last_name").isBlank())
                    return no("Tous les champs sont obligatoires");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return no("Adresse e-mail invalide");
                if (userByEmail(email) != null) return no("Cette adresse e-mail est déjà utilisée");
                int id = 0;
                for (Object u : l(st.get("users"))) id = Math.max(id, Integer.parseInt(s(m(u).get("id"))));
                l(st.get("users")).add(obj("id", "" + (id + 1), "email", email, "password", pw, "first_name", r.p("first_name"),
                        "last_name", r.p("last_name"), "phone", "", "cin", "", "address", ""));
                return ok("Compte créé");
            }
            case "login": {
                need(r, "POST");
                Map<String, Object> u = userByEmail(r.p("email").trim());
                if (u == null || !s(u.get("password")).equals(r.p("password"))) return no("E-mail ou mot de passe incorrect");
                byte[] b = new byte[16];
                rnd.nextBytes(b);
                String token = "stub." + Base64.getUrlEncoder().withoutPadding().encodeToString(s(u.get("email")).getBytes(StandardCharsets.UTF_8))
                        + "." + HexFormat.of().formatHex(b);
                m(st.get("tokens")).put(token, u.get("id"));
                Map<String, Object> info = new LinkedHashMap<>(u);
                info.remove("password");
                return ok(obj("jwt", token, "infoUser", info));
            }
            case "forgotPassword": {
                need(r, "POST");
                Map<String, Object> u = userByEmail(r.p("email").trim());
                if (u == null) return no("Aucun compte avec cette adresse e-mail");
                l(st.get("password_resets")).add(obj("email", u.get("email"), "date", now()));
                return ok("Un e-mail de réinitialisation a été envoyé");
            }
            case "updateUser": {
                need(r, "POST");
                Map<String, Object> u = auth(r);
                String email = r.p("email").trim();
                if (email.isEmpty() || r.p("first_name").isBlank() || r.p("last_name").isBlank()) return no("Nom, prénom et e-mail sont obligatoires");
                Map<String, Object> other = userByEmail(email);
                if (other != null && other != u) return no("Cette adresse e-mail est déjà utilisée");
                for (String k : new String[]{"email", "first_name", "last_name", "phone", "cin", "address"}) u.put(k, k.equals("email") ? email : r.p(k));
                return ok("Vos informations ont été mises à jour");
            }
            case "updatePassword": {
                need(r, "POST");
                Map<String, Object> u = auth(r);
                if (!s(u.get("password")).equals(r.p("password"))) return no("Ancien mot de passe incorrect");
                if (r.p("new_password").length() < 4) return no("Le nouveau mot de passe doit contenir au moins 4 caractères");
                u.put("password", r.p("new_password"));
                return ok("Votre mot de passe a été modifié");
            }
            case "getUserReservations": {
                Map<String, Object> u = auth(r);
                List<Object> res = new ArrayList<>();
                for (Object o : l(st.get("reservations"))) {
                    Map<String, Object> x = m(o);
                    if (!s(x.get("user")).equals(s(u.get("id")))) continue;
                    res.add(0, obj("commande_id", x.get("commande_id"), "name_hotel", hotel(s(x.get("hotel"))).get("name"),
                            "date_creation", x.get("date_creation"), "check_in", x.get("check_in"), "check_out", x.get("check_out"),
                            "total", x.get("total"), "etat", x.get("etat"),
                            "vocher_link", "https://www.azurstays.example/stub-billing/voucher?commande=" + x.get("commande_id")));
                }
                return ok(res);
            }
            case "logoutMobile": {
                need(r, "POST");
                String token = r.hdr("authorization").replaceFirst("^Bearer ", "");
                boolean had = m(st.get("tokens")).remove(token) != null;
                l(st.get("logouts")).add(obj("mobile_id", r.p("mobile_id"), "token_revoked", had, "date", now()));
                return ok(null);
            }
            case "availableReservations": return available(r);
            case "book": {
                Search s = new Search(r.q);
                Map<String, Object> h = hotel(r.p("key_hotel"));
                List<Map<String, Object>> picked = pick(s, h, r.q);
                List<Object> rows = new ArrayList<>();
                Map<String, Object> ac = new LinkedHashMap<>(), cc = new LinkedHashMap<>();
                for (int k = 0; k < picked.size(); k++) {
                    Map<String, Object> p = picked.get(k);
                    rows.add(obj("libelle", p.get("libelle"), "pension", p.get("pension"), "id", p.get("id"),
                            "info_price", obj("totPrix", p.get("prix"), "totPrixOld", p.get("old"))));
                    ac.put("" + (k + 1), "" + s.rooms.get(k)[0]);
                    cc.put("" + (k + 1), "" + s.rooms.get(k)[1]);
                }
                return ok(obj("infosBook", rows, "infosSearch", obj("hotelName", h.get("name"), "checkIn", s.in.format(DMY),
                        "checkOut", s.out.format(DMY), "nights", "" + s.nights, "adult_count", ac, "child_count", cc)));
            }
            case "createReservation": return createReservation(r);
            case "createFacturation": {
                need(r, "POST");
                Map<String, Object> res = ownReservation(r, auth(r));
                List<Object> infos = new ArrayList<>();
                for (Object o : l(res.get("rooms"))) {
                    Map<String, Object> x = m(o);
                    infos.add(obj("type_chambre", room(hotel(s(res.get("hotel"))), s(x.get("id"))).get("libelle"),
                            "nbr_child", x.get("children"), "nbr_adult", x.get("adults"), "prix", x.get("prix")));
                }
                return ok(obj("currency", data.get("currencies"), "method_payment", data.get("methods"), "acomptes", data.get("acomptes"),
                        "data", obj("resrervation_infos", infos, "totalPrix", res.get("total"), "total_old_price", res.get("total_old"),
                                "commande_id", res.get("commande_id"), "etat", res.get("etat"))));
            }
            case "payment": {
                need(r, "POST");
                Map<String, Object> res = ownReservation(r, auth(r));
                if ("1".equals(res.get("etat"))) return no("Cette réservation est déjà payée");
                Map<String, Object> method = byId("methods", r.p("payment_method_id"), "Mode de paiement inconnu");
                Map<String, Object> acompte = byId("acomptes", r.p("acompte_pourcent"), "Modalité de paiement inconnue");
                Map<String, Object> cur = byId("currencies", r.p("id_currency"), "Devise inconnue");
                double total = num(res.get("total"));
                if (Math.abs(num(r.p("montant_total")) - total) > 0.001) return no("Montant incorrect");
                double due = total * num(acompte.get("pourcentage")) / 100;
                res.put("payment", obj("method", method.get("libelle"), "acompte", acompte.get("description"), "pourcentage", acompte.get("pourcentage"),
                        "currency", cur.get("libelle"), "montant_total", r.p("montant_total"), "montant_du_dt", String.format(Locale.ROOT, "%.3f", due),
                        "montant_du_devise", String.format(Locale.ROOT, "%.3f", due * num(cur.get("taux_conversion"))), "date", now()));
                return ok(obj("url_smt", "https://www.travel-portal.example/stub-billing/pay?commande=" + res.get("commande_id")));
            }
            default: return notFound();
        }
    }

    static Map<String, Object> indexPage() {
        List<Object> promos = new ArrayList<>(), concepts = new ArrayList<>();
        for (Object o : l(data.get("promotions"))) {
            Map<String, Object> p = m(o), h = hotel(s(p.get("code")));
            promos.add(obj("code", h.get("code"), "titre_hotel", h.get("name"), "ville", h.get("city"), "titre_offre", p.get("titre_offre"),
                    "price", p.get("price"), "min_prix", p.get("price"), "min_prix_label", p.get("min_prix_label"),
                    "old_price", p.get("old_price"), "image", pimg(s(p.get("image")))));
        }
        for (Object o : l(data.get("concepts"))) {
            Map<String, Object> c = m(o);
            List<Object> hs = new ArrayList<>();
            for (Object code : l(c.get("hotels"))) {
                Map<String, Object> h = hotel(s(code));
                hs.add(obj("titre", h.get("name"), "code", h.get("code"), "ville", h.get("city"), "image", pimg(l(h.get("gallery")).get(0) + ".png")));
            }
            concepts.add(obj("slug", c.get("slug"), "titre", c.get("titre"), "image", pimg(s(c.get("image"))), "hotels", hs));
        }
        Map<String, Object> b = m(data.get("banner"));
        Map<String, Object> res = ok(obj("banniereIndex", obj("image", pimg(s(b.get("image"))), "titre", b.get("titre")),
                "promotions", promos, "concepts", concepts, "infoMagic", data.get("head_office")));
        res.put("message", "");
        return res;
    }

    static Map<String, Object> detailHotel(String code) {
        Map<String, Object> h;
        try { h = hotel(code); } catch (No e) { return no("Hôtel introuvable : " + code); }
        List<Object> gallery = new ArrayList<>();
        for (Object g : l(h.get("gallery"))) gallery.add(obj("photo_url", pimg(g + ".png"), "name_photo", g));
        long min = Long.MAX_VALUE;
        for (Object rm : l(h.get("rooms"))) min = Math.min(min, (long) num(m(rm).get("price")));
        String lc = code.toLowerCase();
        Map<String, Object> info = obj("code", code, "name", h.get("name"), "ville", h.get("city"), "logo", pimg(lc + "-logo.png"),
                "mobile_background", pimg(lc + "-fond.png"), "descriptif", h.get("descriptif"), "min_price", "" + min,
                "categorie_icon", pimg("categorie-" + h.get("stars") + "-etoiles.png"), "message_remise", h.get("message_remise"),
                "gallery", gallery, "email", h.get("email"), "address", h.get("address"), "phone_number", h.get("phone"),
                "lat", h.get("lat"), "lng", h.get("lng"));
        Map<String, Object> res = ok(obj("infoHotel", info, "meteo", obj("temperature", h.get("temperature"), "path_symbol_icon", pimg("meteo-soleil.png"))));
        res.put("message", "");
        return res;
    }

    /** The search every booking step repeats: city, dates, rooms with their adults and children. */
    static class Search {
        String city;
        LocalDate in, out;
        long nights;
        List<int[]> rooms = new ArrayList<>();
        List<List<Object>> ages = new ArrayList<>();

        Search(Map<String, String> q) {
            city = q.getOrDefault("city", "all");
            try {
                in = LocalDate.parse(q.getOrDefault("check_in", ""), DMY);
                out = LocalDate.parse(q.getOrDefault("check_out", ""), DMY);
            } catch (Exception e) { throw new No("Veuillez choisir des dates valides"); }
            if (in.isBefore(LocalDate.now())) throw new No("La date d'arrivée est déjà passée");
            nights = ChronoUnit.DAYS.between(in, out);
            if (nights < 1) throw new No("La date de départ doit suivre la date d'arrivée");
            int n = (int) num(q.getOrDefault("room_count", "0"));
            Map<String, Object> lim = m(data.get("limits"));
            if (n < 1 || n > num(lim.get("max_num_room"))) throw new No("Nombre de chambres invalide");
            for (int i = 1; i <= n; i++) {
                int ad = (int) num(q.getOrDefault("adult_count[" + i + "]", "-1")), ch = (int) num(q.getOrDefault("child_count[" + i + "]", "-1"));
                if (ad < num(lim.get("min_num_adultes")) || ad > num(lim.get("max_num_adultes")) || ch < 0 || ch > num(lim.get("max_num_children")))
                    throw new No("Nombre de personnes invalide pour la chambre " + i);
                List<Object> a = new ArrayList<>();
                for (int j = 0; j < ch; j++) a.add(q.getOrDefault("age_enfants[" + i + "][" + j + "]", ""));
                rooms.add(new int[]{ad, ch});
                ages.add(a);
            }
        }

        boolean fits(Map<String, Object> room, int k) {
            return rooms.get(k)[0] <= num(room.get("max_adults")) && rooms.get(k)[1] <= num(room.get("max_children"));
        }

        /** Rooms of this type left for these dates, less the ones already chosen in this booking. */
        long left(Map<String, Object> h, Map<String, Object> room, List<String> chosen) {
            long used = chosen.stream().filter(room.get("id")::equals).count();
            for (Object o : l(st.get("reservations"))) {
                Map<String, Object> x = m(o);
                if (!x.get("hotel").equals(h.get("code"))) continue;
                LocalDate a = LocalDate.parse(s(x.get("check_in")), DMY), b = LocalDate.parse(s(x.get("check_out")), DMY);
                if (a.isBefore(out) && in.isBefore(b))
                    for (Object rr : l(x.get("rooms"))) if (room.get("id").equals(m(rr).get("id"))) used++;
            }
            return (long) num(room.get("stock")) - used;
        }

        Map<String, Object> offer(Map<String, Object> h, Map<String, Object> room, int k) {
            int ch = rooms.get(k)[1];
            long p = nights * (long) (num(room.get("price")) + ch * num(room.get("child_price")));
            long old = Math.max(p, nights * (long) (num(room.get("old_price")) + ch * num(room.get("child_price"))));
            List<Object> eq = new ArrayList<>();
            for (Object e : l(room.get("equipements"))) eq.add(obj("libelle", e));
            String img = s(h.get("code")).toLowerCase() + "-" + room.get("id");
            return obj("libelle", room.get("libelle"), "pension", room.get("pension"), "image", img + ".png",
                    "visite_virtuelle", img + "-360.png", "description", room.get("description"), "equipements", eq,
                    "subElems", obj("totPrix", "" + p, "totPrixOld", "" + old), "message_promotion", obj("content_no_html", room.get("promo")),
                    "insert_id", "" + (k + 1), "id", room.get("id"), "key_hotel", h.get("code"), "prix", "" + p, "old", "" + old);
        }
    }

    /** The rooms sent as sr[1..N]=insert_id,id, checked against the search and what is still free. */
    static List<Map<String, Object>> pick(Search s, Map<String, Object> h, Map<String, String> q) {
        List<Map<String, Object>> picked = new ArrayList<>();
        List<String> chosen = new ArrayList<>();
        for (int k = 0; k < s.rooms.size(); k++) {
            String sr = q.get("sr[" + (k + 1) + "]");
            if (sr == null) throw new No("Veuillez choisir une offre pour chaque chambre");
            Map<String, Object> room = room(h, sr.substring(sr.indexOf(',') + 1));
            if (!s.fits(room, k) || s.left(h, room, chosen) < 1) throw new No("La chambre " + (k + 1) + " n'est plus disponible");
            chosen.add(s(room.get("id")));
            picked.add(s.offer(h, room, k));
        }
        return picked;
    }

    static Object available(Req r) {
        Search s = new Search(r.q);
        int cr = (int) num(r.q.getOrDefault("cr", "1"));
        if (cr < 1 || cr > s.rooms.size()) return no("Chambre inconnue");
        List<String> chosen = new ArrayList<>();
        for (int k = 1; k < cr; k++) {
            String sr = r.q.getOrDefault("sr[" + k + "]", "");
            chosen.add(sr.substring(sr.indexOf(',') + 1));
        }
        String key = r.q.getOrDefault("key_hotel", "");
        List<Object> found = new ArrayList<>();
        for (Object o : l(data.get("hotels"))) {
            Map<String, Object> h = m(o);
            if (!key.isEmpty() ? !key.equals(h.get("code")) : !s.city.equalsIgnoreCase("all") && !s.city.equalsIgnoreCase(s(h.get("city")))) continue;
            boolean allFit = true;
            for (int k = 0; k < s.rooms.size(); k++) {
                boolean any = false;
                for (Object rm : l(h.get("rooms"))) any |= s.fits(m(rm), k);
                allFit &= any;
            }
            List<Object> offers = new ArrayList<>();
            for (Object rm : l(h.get("rooms")))
                if (allFit && s.fits(m(rm), cr - 1) && s.left(h, m(rm), chosen) > 0) offers.add(s.offer(h, m(rm), cr - 1));
            if (offers.isEmpty()) continue;
            found.add(obj("key_hotel", h.get("code"), "hotel_name", h.get("name"), "url_image", data.get("room_images"), "reservation", offers));
        }
        Map<String, Object> rooms = new LinkedHashMap<>();
        for (int k = 0; k < s.rooms.size(); k++)
            rooms.put("" + (k + 1), obj("nbr_adult", "" + s.rooms.get(k)[0], "nbr_child", "" + s.rooms.get(k)[1]));
        Map<String, Object> res = ok(obj("searchInfo", obj("nights", "" + s.nights, "check_in", s.in.format(DMY), "check_out", s.out.format(DMY),
                "city", s.city, "room_count", "" + s.rooms.size(), "rooms", rooms), "resultSearch", found));
        res.put("message", found.isEmpty() ? "Aucun hôtel disponible pour cette recherche" : "");
        return res;
    }

    static Object createReservation(Req r) {
        need(r, "GET");
        Map<String, Object> u = auth(r);
        String key = !r.hdr("key_hotel").isEmpty() ? r.hdr("key_hotel") : r.q.getOrDefault("key_hotel", "");
        String reqKey = u.get("id") + "|" + key + "|" + r.rawQuery;
        for (Object o : l(st.get("reservations"))) { // Volley may repeat a slow request: answer it with the same order
            Map<String, Object> x = m(o);
            if (reqKey.equals(x.get("req_key")) && System.currentTimeMillis() - (long) num(x.get("created_ms")) < 60000)
                return ok(obj("commande_id", x.get("commande_id")));
        }
        Search s = new Search(r.q);
        Map<String, Object> h = hotel(key);
        List<Map<String, Object>> picked = pick(s, h, r.q);
        Map<String, Object> guest = new LinkedHashMap<>();
        for (String k : new String[]{"email", "first_name", "last_name", "tel", "cin_passeport_ca", "adress", "send_newsletter", "demande"})
            guest.put(k, r.hdr("guest_" + k));
        if (s(guest.get("email")).isBlank() || s(guest.get("first_name")).isBlank() || s(guest.get("last_name")).isBlank())
            return no("Les coordonnées du client sont incomplètes");
        List<Object> rooms = new ArrayList<>();
        long total = 0, old = 0;
        for (int k = 0; k < picked.size(); k++) {
            Map<String, Object> p = picked.get(k);
            rooms.add(obj("id", p.get("id"), "adults", "" + s.rooms.get(k)[0], "children", "" + s.rooms.get(k)[1], "ages", s.ages.get(k),
                    "prix", p.get("prix"), "old", p.get("old")));
            total += (long) num(p.get("prix"));
            old += (long) num(p.get("old"));
        }
        int id = 1000;
        for (Object o : l(st.get("reservations"))) id = Math.max(id, Integer.parseInt(s(m(o).get("commande_id"))));
        l(st.get("reservations")).add(obj("commande_id", "" + (id + 1), "user", u.get("id"), "hotel", h.get("code"), "check_in", s.in.format(DMY),
                "check_out", s.out.format(DMY), "nights", s.nights, "date_creation", now(), "etat", "0", "rooms", rooms,
                "total", "" + total, "total_old", "" + old, "guest", guest, "req_key", reqKey, "created_ms", System.currentTimeMillis()));
        return ok(obj("commande_id", "" + (id + 1)));
    }

    static Raw payPage(Map<String, Object> res) {
        if (res.isEmpty()) return text(404, "text/html", "<html><body><p>Unknown reservation.</p></body></html>");
        Map<String, Object> pay = m(res.get("payment"));
        return text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stand-in payment page</title></head><body>"
                + "<h1>Stand-in payment page</h1><p>This is a stand-in for the card payment service, used for tests. It takes no card details "
                + "and charges nothing.</p><p>Reservation " + res.get("commande_id") + " at " + hotel(s(res.get("hotel"))).get("name")
                + ": amount due " + (pay.isEmpty() ? res.get("total") + " DT" : pay.get("montant_du_devise") + " " + pay.get("currency"))
                + ".</p><p>The reservation stays unpaid until the billing service reports it paid.</p></body></html>");
    }

    static Raw voucher(Map<String, Object> res) {
        if (res.isEmpty()) return text(404, "text/html", "<html><body><p>Unknown reservation.</p></body></html>");
        return text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Voucher</title></head><body><h1>Voucher (stand-in)</h1><p>Reservation "
                + res.get("commande_id") + ", " + hotel(s(res.get("hotel"))).get("name") + ", " + res.get("check_in") + " - " + res.get("check_out")
                + ", " + ("1".equals(res.get("etat")) ? "paid" : "not paid") + ".</p></body></html>");
    }

    // ---------------------------------------------------------------- infochannel API
    static Object channel(Req r, Map<String, Object> c, String p) {
        String base = "http://" + r.host + "/infochannel/api/";
        String[] seg = p.split("/");
        String lg = lang(c, seg.length > 2 && seg[1].equals("langue") ? seg[2] : p.startsWith("txt_") ? p.replaceAll("^txt_|\\.php$", "") : r.q.getOrDefault("code_langue", ""));
        if (p.startsWith("entitesdetail/")) lg = lang(c, seg.length > 4 ? seg[4] : "");
        Map<String, Object> words = m(m(c.get("motcles")).get(lg));
        switch (seg[0]) {
            case "params":
                if (seg.length == 1) return obj("status", true, "titre", tr(m(c.get("params")).get("titre"), lg));
                Map<String, Object> params = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : m(c.get("params")).entrySet()) {
                    String v = tr(e.getValue(), lg);
                    params.put(e.getKey(), e.getKey().startsWith("image") || e.getKey().equals("url_wifi_server") ? abs(base, v) : v);
                }
                return obj("params", params);
            case "langues": return c.get("langues");
            case "motcles":
                return obj("motcles", words);
            case "meteo": {
                Map<String, Object> mt = m(c.get("meteo"));
                return obj("temperature", mt.get("temperature"), "condition", tr(mt.get("condition"), lg), "path_symbol_icon", abs(base, s(mt.get("path_symbol_icon"))));
            }
            case "progweek": {
                Map<String, Object> week = new LinkedHashMap<>();
                for (int d = 0; d < 7; d++) week.put(DAYS[d], day(c, coming(d), lg, base));
                return week;
            }
            case "prognext": {
                LocalDateTime now = LocalDateTime.now();
                List<Object> cur = new ArrayList<>(), next = new ArrayList<>();
                for (int d = 0; d < 8 && next.size() < 5; d++)
                    for (Object o : day(c, now.toLocalDate().plusDays(d), lg, base)) {
                        Map<String, Object> it = m(o);
                        LocalDateTime start = LocalDateTime.parse(s(it.get("heure_debut")), FULL);
                        if (d == 0 && !start.isAfter(now) && start.plusMinutes((long) num(it.get("duree"))).isAfter(now)) cur.add(it);
                        if (start.isAfter(now) && num(it.get("duree")) < 1440 && next.size() < 5) next.add(it);
                    }
                return obj("now", cur, "next", next);
            }
            case "bloc_index.php": {
                Map<String, Object> pn = m(channel(r, c, "prognext/langue/" + lg));
                return obj("actuel", pn.get("now"));
            }
            case "detail_programme.php": {
                for (int d = 0; d < 7; d++)
                    for (Object o : day(c, coming(d), lg, base))
                        if (m(o).get("code_programme").equals(r.q.get("id_programme")))
                            return obj("time", m(o).get("time"), "description", m(o).get("descriptif"), "image", s(m(o).get("image")).replace(base, ""));
                return obj();
            }
            case "numero": {
                List<Object> res = new ArrayList<>();
                for (Object o : l(c.get("numeros"))) res.add(obj("titre", tr(m(o).get("titre"), lg), "numero", m(o).get("numero")));
                return res;
            }
            case "allentities": {
                List<Object> res = new ArrayList<>();
                for (Object o : l(c.get("entities"))) res.add(obj("key", m(o).get("key"), "libelle", tr(m(o).get("libelle"), lg), "image", m(o).get("image")));
                return obj("allentities", res);
            }
            case "entites": {
                List<Object> res = new ArrayList<>();
                for (Object o : l(c.get("entities")))
                    if (seg.length > 4 && m(o).get("key").equals(seg[4]))
                        for (Object it : l(m(o).get("items"))) res.add(item(m(it), lg, base));
                return res;
            }
            case "entitesdetail":
                for (Object o : l(c.get("entities")))
                    for (Object it : l(m(o).get("items")))
                        if (seg.length > 2 && m(it).get("code_element").equals(seg[2])) {
                            Map<String, Object> x = item(m(it), lg, base);
                            return obj("titre", x.get("titre"), "contenu", x.get("contenu"), "image2", x.get("image"));
                        }
                return no("Élément introuvable");
            case "reclamation": {
                need(r, "PUT");
                String msg = s(r.json.get("message")).trim(), room = s(r.json.get("nb_chambre")).trim();
                if (msg.isEmpty() || room.isEmpty()) return no("Champs vides");
                l(st.get("complaints")).add(obj("hotel", r.host, "nb_chambre", room, "message", msg, "date", now()));
                return ok(null);
            }
            case "satisfaction": {
                need(r, "POST");
                for (String k : new String[]{"nom_prenom", "nb_chambre", "email", "date_arrivee", "date_depart"})
                    if (s(r.json.get(k)).isBlank()) return no("Champ obligatoire manquant : " + k);
                for (String k : new String[]{"reception_transfert", "reception_accueil", "reception_couroisie", "chambre_confort", "chambre_properte",
                        "chambre_equipement", "restaurant_decoration", "restaurant_qualite_service", "restaurant_presentation_plat"})
                    if (!s(r.json.get(k)).matches("[1-4]")) return no("Note invalide : " + k);
                Map<String, Object> sv = new LinkedHashMap<>(r.json);
                sv.put("hotel", r.host);
                sv.put("date", now());
                l(st.get("surveys")).add(sv);
                return ok(null);
            }
            case "insertNotification": {
                need(r, "POST");
                if (r.p("reg_id").isEmpty()) return no("reg_id manquant");
                l(st.get("notifications")).add(obj("hotel", r.host, "reg_id", r.p("reg_id"), "type", r.p("type"), "date", now()));
                return ok(null);
            }
            case "wifi": {
                need(r, "POST");
                boolean good = false;
                for (Object o : l(c.get("wifi_accounts")))
                    good |= m(o).get("login").equals(r.p("username")) && m(o).get("password").equals(r.p("password"));
                l(st.get("wifi_logins")).add(obj("hotel", r.host, "username", r.p("username"), "accepted", good, "date", now()));
                return text(200, "text/html", good ? "<html><body>Connected: Internet access granted.</body></html>"
                        : "<html><body>Login invalid: wrong user name or password.</body></html>");
            }
            default:
                if (p.matches("txt_[a-z]*\\.php")) return obj("num_utile", words.get("num_utile"), "choisir_langue", words.get("choisir_langue"));
                return notFound();
        }
    }

    /** The week the guest has ahead: each day name dated today or its next coming day (d 0 = Monday). */
    static LocalDate coming(int d) {
        return LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.of(d + 1)));
    }

    /** One day of the weekly programme, dated, sorted by time; codes are the template code plus the day number. */
    static List<Object> day(Map<String, Object> c, LocalDate date, String lg, String base) {
        int d = date.getDayOfWeek().getValue() - 1;
        List<Object> res = new ArrayList<>();
        for (Object o : l(c.get("programme"))) {
            Map<String, Object> p = m(o);
            String days = s(p.get("jours"));
            if (!days.equals("*") && !Arrays.asList(days.split(",")).contains(DAYS[d])) continue;
            res.add(obj("code_programme", p.get("code") + "" + (d + 1), "time", p.get("time"), "titre", tr(p.get("titre"), lg),
                    "descriptif", tr(p.get("descriptif"), lg), "image", abs(base, s(p.get("image"))), "duree", s(p.get("duree")),
                    "jour", DAYS[d], "heure_debut", date + " " + p.get("time") + ":00"));
        }
        res.sort(Comparator.comparing(o -> s(m(o).get("time"))));
        return res;
    }

    static Map<String, Object> item(Map<String, Object> it, String lg, String base) {
        return obj("code_element", it.get("code_element"), "code", it.get("code_element"), "titre", tr(it.get("titre"), lg),
                "descriptif", tr(it.get("descriptif"), lg), "contenu", tr(it.get("contenu"), lg), "image", abs(base, s(it.get("image"))));
    }

    static String lang(Map<String, Object> c, String want) {
        String def = "";
        for (Object o : l(c.get("langues"))) {
            if (m(o).get("code_langue").equals(want)) return want;
            if (num(m(o).get("default")) == 1 || def.isEmpty()) def = s(m(o).get("code_langue"));
        }
        return def;
    }

    // ---------------------------------------------------------------- helpers
    static Map<String, Object> auth(Req r) {
        Object id = m(st.get("tokens")).get(r.hdr("authorization").replaceFirst("^Bearer ", ""));
        for (Object u : l(st.get("users"))) if (id != null && m(u).get("id").equals(id)) return m(u);
        throw new No("Session expirée, veuillez vous reconnecter");
    }

    static Map<String, Object> userByEmail(String email) {
        for (Object u : l(st.get("users"))) if (s(m(u).get("email")).equalsIgnoreCase(email)) return m(u);
        return null;
    }

    static Map<String, Object> hotel(String code) {
        for (Object h : l(data.get("hotels"))) if (m(h).get("code").equals(code)) return m(h);
        throw new No("Hôtel introuvable");
    }

    static Map<String, Object> room(Map<String, Object> h, String id) {
        for (Object rm : l(h.get("rooms"))) if (m(rm).get("id").equals(id)) return m(rm);
        throw new No("Chambre introuvable");
    }

    static Map<String, Object> reservation(String id) {
        for (Object o : l(st.get("reservations"))) if (m(o).get("commande_id").equals(id)) return m(o);
        return new LinkedHashMap<>();
    }

    static Map<String, Object> ownReservation(Req r, Map<String, Object> u) {
        Map<String, Object> res = reservation(r.p("commande_id"));
        if (res.isEmpty() || !res.get("user").equals(u.get("id"))) throw new No("Réservation introuvable");
        if (!res.get("hotel").equals(r.p("key_hotel"))) throw new No("Hôtel de la réservation incorrect");
        return res;
    }

    static Map<String, Object> byId(String list, String id, String err) {
        for (Object o : l(data.get(list))) if (m(o).get("id").equals(id)) return m(o);
        throw new No(err);
    }

    static String pimg(String name) { return name.isEmpty() ? "" : data.get("portal_images") + name; }

    static String abs(String base, String v) { return v.isEmpty() || v.startsWith("http") ? v : base + v; }

    static String tr(Object v, String lg) {
        if (!(v instanceof Map)) return s(v);
        Map<String, Object> mm = m(v);
        return s(mm.containsKey(lg) ? mm.get(lg) : mm.values().iterator().next());
    }

    static String now() { return LocalDateTime.now().format(STAMP); }

    static Map<String, Object> ok(Object results) {
        Map<String, Object> r = obj("status", true);
        if (results != null) r.put("results", results);
        return r;
    }

    static Map<String, Object> no(String msg) { return obj("status", false, "message", msg); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> m(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Object> l(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    static String s(Object o) {
        if (o == null) return "";
        if (o instanceof Double d && d == Math.rint(d) && !d.isInfinite()) return "" + d.longValue();
        return o.toString();
    }

    static double num(Object o) {
        try { return Double.parseDouble(s(o).trim()); } catch (NumberFormatException e) { return -1; }
    }
}

/** A small JSON reader and writer: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
class Json {
    private final String t;
    private int i;

    private Json(String t) { this.t = t; }

    static Object parse(String s) {
        Json j = new Json(s);
        Object v = j.value();
        j.ws();
        if (j.i != s.length()) throw new IllegalArgumentException("JSON: trailing text at " + j.i);
        return v;
    }

    private void ws() { while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++; }

    private Object value() {
        ws();
        char c = t.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            if (t.charAt(i) == '}') { i++; return m; }
            while (true) {
                ws();
                String k = str();
                ws();
                expect(':');
                m.put(k, value());
                ws();
                if (t.charAt(i++) == '}') return m;
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            ws();
            if (t.charAt(i) == ']') { i++; return l; }
            while (true) {
                l.add(value());
                ws();
                if (t.charAt(i++) == ']') return l;
            }
        }
        if (c == '"') return str();
        if (t.startsWith("true", i)) { i += 4; return true; }
        if (t.startsWith("false", i)) { i += 5; return false; }
        if (t.startsWith("null", i)) { i += 4; return null; }
        int s = i;
        while (i < t.length() && "+-0123456789.eE".indexOf(t.charAt(i)) >= 0) i++;
        String n = t.substring(s, i);
        if (n.isEmpty()) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + s);
        return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
    }

    private void expect(char c) {
        if (t.charAt(i++) != c) throw new IllegalArgumentException("JSON: expected '" + c + "' at " + (i - 1));
    }

    private String str() {
        expect('"');
        StringBuilder b = new StringBuilder();
        while (true) {
            char c = t.charAt(i++);
            if (c == '"') return b.toString();
            if (c != '\\') { b.append(c); continue; }
            char e = t.charAt(i++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(t.substring(i, i + 4), 16)); i += 4; break;
                default: b.append(e);
            }
        }
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(o, b);
        return b.toString();
    }

    private static void write(Object o, StringBuilder b) {
        if (o == null) b.append("null");
        else if (o instanceof Map<?, ?> m) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) b.append(',');
                first = false;
                quote(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
            }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            boolean first = true;
            for (Object x : c) {
                if (!first) b.append(',');
                first = false;
                write(x, b);
            }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) b.append(StubServer.s(o));
        else quote(o.toString(), b);
    }

    private static void quote(String s, StringBuilder b) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
