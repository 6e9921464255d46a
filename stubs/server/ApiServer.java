/*
 * Stand-in for the app's API server, which is not reachable here: one NanoHTTPD server answers
 * both base URLs (RestApi: api/..., RestApi2: api-berita, api-rtext, storage/...) from state it
 * keeps in memory, seeded from server/seed.json. Uploaded photos go to a temp folder of its own
 * and are served back under storage/ next to the seeded files in server/storage/.
 * Seed logins (user / password / access id): andi / andi123 / 101, budi / budi123 / 102,
 * citra / citra123 / 103. Open panic task 1 (username warga01) for 101; chat 101-102 with one
 * unread message (id 3) to 101; report 1 with comment 1; news 1-3, news 1 has edaran.pdf.
 * For tests: reset(), port(); data (State: officers, reports, comments, messages, tasks, news);
 * tokens (token -> access id); officer(id).tracks / .invisible / .phone / .kesatuan / .fungsi;
 * report(id); task(id).status; file("storage/...") is the stored upload for such a path.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Routes every request through the synchronized serve: paths under storage/ get raw file bytes,
 * api-berita and api-rtext need no token, and each api/ call other than checkLogin needs a token
 * header that login put in tokens. Without a valid token, the answer carries status 9, plus an
 * empty list under the key that call would fill when it returns one. Calls otherwise read and
 * change the State lists in place, and every JSON body is an insertion-ordered map built by m,
 * with a status map of success and message. New report, comment and message ids are one more than
 * the largest present, so they start at 1 on an empty list. The app sends times in GMT+7, and iso
 * stores them as UTC ISO strings, keeping any text it can't parse unchanged. reset reloads State
 * and drops all tokens, but files already copied into uploads stay and are still served.
 */
public class ApiServer extends NanoHTTPD {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String EXPIRED = "Session expired, silakan login ulang";
    public final Map<String, Integer> tokens = new HashMap<>();
    public final File uploads;
    public State data;

    public ApiServer(int port) {
        super("127.0.0.1", port);
        try {
            uploads = Files.createTempDirectory("apiserver").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reset();
    }

    public int port() {
        return getListeningPort();
    }

    public synchronized void reset() {
        data = State.load();
        tokens.clear();
    }

    public State.Officer officer(int id) {
        return find(data.officers, o -> o.id == id);
    }

    public State.Report report(int id) {
        return find(data.reports, r -> r.id == id);
    }

    public State.Task task(int id) {
        return find(data.tasks, t -> t.id == id);
    }

    public File file(String storagePath) {
        return new File(uploads, storagePath.replaceFirst("^storage/", ""));
    }

    @Override
    public synchronized Response serve(IHTTPSession s) {
        String path = s.getUri().replaceFirst("^/+", "");
        if (path.startsWith("storage/")) return storage(path.substring(8));
        Req q = new Req();
        q.ip = s.getRemoteIpAddress();
        try {
            if (Method.POST.equals(s.getMethod())) s.parseBody(q.f);
            q.p.putAll(s.getParms());
            if (path.equals("api-berita")) return json(berita(q, s.getHeaders().get("host")));
            if (path.equals("api-rtext")) return json(rtext(q));
            if (!path.startsWith("api/")) return notFound();
            String call = path.substring(4), token = s.getHeaders().get("token");
            if (call.equals("checkLogin")) return json(login(q));
            Integer me = tokens.get(token);
            if (me == null) return json(expired(call));
            Object r = api(call, q, officer(me), token);
            return r == null ? notFound() : json(r);
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
    }

    private Object api(String call, Req q, State.Officer me, String token) throws IOException {
        switch (call) {
            case "logout":
                tokens.remove(token);
                return m("status", status(1, "Logout berhasil"));
            case "gpu":
                return m("status", status(1, "OK"), "profile", Collections.singletonList(profile(me)));
            case "editProfile":
                return editProfile(q, me, token);
            case "clti": {
                int inv = q.num("IsInvis", -1);
                if (inv >= 0) me.invisible = inv == 1;
                return m("status", status(1, me.invisible ? "GPS OFF" : "GPS ON"));
            }
            case "clt": {
                State.Track t = new State.Track();
                t.lat = q.dbl("CentLat");
                t.lon = q.dbl("CentLong");
                if (Double.isNaN(t.lat) || Double.isNaN(t.lon)) return m("status", status(0, "Koordinat tidak valid"));
                t.time = iso(q.str("Time", null));
                me.tracks.add(t);
                return m("status", status(1, "Lokasi tersimpan"));
            }
            case "listLaporan":
                return reports(1, "OK");
            case "sendLaporan":
                return sendLaporan(q, me);
            case "unc": {
                State.Report r = report(q.num("IdReport", -1));
                if (r == null || r.closed == 1) return reports(0, "Laporan tidak ditemukan");
                r.closed = 1;
                r.mdftime = iso(null);
                return reports(1, "Laporan ditutup");
            }
            case "gcr":
                return comments(q.num("ReportId", -1), 1, "OK");
            case "rcr": {
                State.Comment c = new State.Comment();
                c.report = q.num("ReportId", -1);
                c.text = q.str("Comment", "");
                if (report(c.report) == null || c.text.isEmpty()) return comments(c.report, 0, "Komentar kosong");
                c.id = data.comments.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
                c.by = me.id;
                c.time = iso(q.str("Time", null));
                data.comments.add(c);
                return comments(c.report, 1, "Komentar terkirim");
            }
            case "glp": {
                List<Object> rows = new ArrayList<>();
                for (State.Pasal p : data.pasal) rows.add(m("IdPasal", p.id, "PasalName", p.name, "DescPasal", p.desc));
                return m("status", status(1, "OK"), "List", rows);
            }
            case "getCCUser":
                return rooms(me.id, true);
            case "chatRoomMobile":
                return rooms(q.num("m", me.id), false);
            case "getMessage":
                return thread(q.num("m", me.id), q.num("cc", -1), 1, "OK");
            case "readChat": {
                int to = q.num("m", me.id), cc = q.num("cc", -1), n = 0;
                for (State.Message x : data.messages)
                    if (x.from == cc && x.to == to && !x.read) {
                        x.read = true;
                        n++;
                    }
                return m("status", status(officer(cc) == null ? 0 : 1, n + " pesan dibaca"));
            }
            case "sendMessage":
                return sendMessage(q, me);
            case "PanicTaskCheck": {
                int petugas = q.num("petugas", me.id);
                State.Task t = find(data.tasks, x -> x.officer == petugas && (x.status == 1 || x.status == 3));
                if (t == null) return m("status", status(0, "Tidak ada task"), "data", new ArrayList<>());
                return m("status", status(1, "OK"), "data", Collections.singletonList(m("status", t.status, "id", t.id,
                        "username", t.username, "nama", t.nama, "nik", t.nik, "tempat_lahir", t.tempatLahir,
                        "tgl_lahir", t.tglLahir, "alamat", t.alamat, "lat", t.lat, "lon", t.lon, "hp", t.hp,
                        "email", t.email, "pic_ktp", t.picKtp, "crttime", t.crttime, "mdftime", t.mdftime)));
            }
            case "PanicTaskAcc":
            case "PanicTaskDecline": {
                State.Task t = openTask(q);
                boolean acc = call.equals("PanicTaskAcc");
                if (t == null || acc && t.status != 1) return m("status", status(0, "Task tidak ditemukan"));
                t.status = acc ? 3 : 2;
                t.mdftime = iso(null);
                return m("status", status(1, acc ? "Task diterima" : "Task ditolak"));
            }
            case "PanicTaskDone": {
                State.Task t = openTask(q);
                File f1 = q.file("foto1"), f2 = q.file("foto2");
                if (t == null || f1 == null || f2 == null)
                    return m("status", status(0, t == null ? "Task tidak ditemukan" : "Foto 1 dan foto 2 wajib diisi"), "data", new ArrayList<>());
                t.foto1 = store(f1, "task/t" + t.id + "_1.jpg");
                t.foto2 = store(f2, "task/t" + t.id + "_2.jpg");
                t.ket = q.str("ket", "");
                t.status = 4;
                t.mdftime = iso(null);
                return m("status", status(1, "Task selesai"), "data", new ArrayList<>());
            }
            default:
                return null;
        }
    }

    private Object login(Req q) {
        String user = q.str("UserAccess", ""), pass = q.str("Password", "");
        State.Officer o = find(data.officers, x -> x.user.equals(user) && x.password.equals(pass));
        if (o == null) return sign(null, "", 0, "Username atau password salah");
        o.fcm = q.str("Fcm", "");
        o.deviceId = q.str("deviceId", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, o.id);
        return sign(o, token, 1, "Login berhasil");
    }

    private static Map<String, Object> expired(String call) {
        if (call.equals("editProfile")) return sign(null, "", 9, EXPIRED);
        Map<String, Object> r = m("status", status(9, EXPIRED));
        if (call.equals("gpu")) r.put("profile", new ArrayList<>());
        else if (call.matches("gcr|rcr|glp")) r.put("List", new ArrayList<>());
        else if (call.matches("listLaporan|unc|getCCUser|chatRoomMobile|getMessage|sendMessage|PanicTask(Check|Done)"))
            r.put("data", new ArrayList<>());
        return r;
    }

    private static Map<String, Object> sign(State.Officer o, String token, int code, String msg) {
        if (o == null) {
            o = new State.Officer();
            o.fullName = o.email = o.phone = o.jabatan = o.kesatuan = o.fungsi = "";
        }
        return m("status", status(code, msg), "token", token, "fullname", o.fullName, "email", o.email,
                "PhoneNo", o.phone, "Jataban", o.jabatan, "accessstatus", o.accessStatus, "kesatuan", o.kesatuan,
                "fungsi", o.fungsi, "accessid", o.id);
    }

    private static Map<String, Object> profile(State.Officer o) {
        return m("IdAccess", o.id, "UserCode", o.code, "UserAccess", o.user, "Password", "", "FullName", o.fullName,
                "PhoneNo", o.phone, "AccessStts", o.accessStatus, "Jataban", o.jabatan, "Email", o.email,
                "UpdateDate", o.updateDate, "CreatedBy", o.createdBy, "CreatedDate", o.createdDate, "IsFlag", 1);
    }

    private Object editProfile(Req q, State.Officer me, String token) {
        if (q.num("IdAccess", me.id) != me.id) return sign(me, token, 0, "Profil bukan milik pengguna ini");
        String pw = q.str("Password", "");
        if (!pw.isEmpty()) me.password = pw;
        me.fullName = q.str("FullName", me.fullName);
        me.phone = q.str("PhoneNo", me.phone);
        me.email = q.str("Email", me.email);
        me.jabatan = q.str("Jataban", me.jabatan);
        me.kesatuan = q.str("kesatuan", me.kesatuan);
        me.fungsi = q.str("fungsi", me.fungsi);
        me.updateDate = iso(null);
        return sign(me, token, 1, "Update profile berhasil");
    }

    private Map<String, Object> reports(int code, String msg) {
        List<Object> rows = new ArrayList<>();
        for (int i = data.reports.size() - 1; i >= 0; i--) {
            State.Report r = data.reports.get(i);
            if (r.closed == 0) rows.add(m("id", r.id, "korban", r.korban, "kasus", r.kasus, "kronologis", r.kronologis,
                    "waktu", r.waktu, "tempat", r.tempat, "saksi", r.saksi, "pelapor", r.pelapor, "foto1", r.foto1,
                    "crttime", r.crttime, "mdftime", r.mdftime));
        }
        return m("status", status(code, msg), "data", rows);
    }

    private Object sendLaporan(Req q, State.Officer me) throws IOException {
        File f1 = q.file("foto1"), f2 = q.file("foto2");
        if (f1 == null || f2 == null) return m("status", status(0, "Foto 1 dan foto 2 wajib diisi"));
        State.Report r = new State.Report();
        r.id = data.reports.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        r.by = me.id;
        r.korban = q.str("korban", "");
        r.kasus = q.str("kasus", "");
        r.kronologis = q.str("kronologis", "");
        r.tempat = q.str("tempat", "");
        r.waktu = iso(q.str("waktu", null));
        r.pelapor = q.str("pelapor", me.fullName);
        r.saksi = q.str("saksi", "");
        r.foto1 = store(f1, "laporan/r" + r.id + "_1.jpg");
        r.foto2 = store(f2, "laporan/r" + r.id + "_2.jpg");
        r.crttime = r.mdftime = iso(null);
        data.reports.add(r);
        return m("status", status(1, "Laporan berhasil dikirim"));
    }

    private Map<String, Object> comments(int reportId, int code, String msg) {
        State.Report r = report(reportId);
        List<Object> rows = new ArrayList<>();
        if (r == null) return m("status", status(0, "Laporan tidak ditemukan"), "List", rows);
        for (State.Comment c : data.comments) {
            if (c.report != r.id) continue;
            State.Officer o = officer(c.by);
            rows.add(m("IdReport", r.id, "IdAccess", c.by, "NamaKasus", r.kasus, "Created", c.time, "Comment", c.text,
                    "JumKRingan", "0", "JumKBerat", "0", "JumKMati", "0", "JumKorban", "0", "PasalId", 0,
                    "CentLat", 0.0, "CentLong", 0.0, "Date", r.waktu, "KetKejadian", r.kronologis,
                    "ImagePath", r.foto1, "Updated", r.mdftime, "CreatedBy", r.by, "IsClosed", r.closed,
                    "ImageName", r.foto1.substring(r.foto1.lastIndexOf('/') + 1),
                    "FullName", o == null ? "" : o.fullName));
        }
        return m("status", status(code, msg), "List", rows);
    }

    /** One row per other officer, newest conversation first; without all, only those with messages. */
    private Object rooms(int me, boolean all) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Officer o : data.officers) {
            if (o.id == me) continue;
            State.Message last = null;
            int unread = 0;
            for (State.Message x : data.messages) {
                if (!(x.from == me && x.to == o.id || x.from == o.id && x.to == me)) continue;
                last = x;
                if (x.to == me && !x.read) unread = 1;
            }
            if (last != null || all) rows.add(m("ccUser", o.id, "FullName", o.fullName,
                    "pesan", last == null ? "" : last.pesan, "waktu", last == null ? "" : last.time, "isNew", unread));
        }
        rows.sort((a, b) -> ((String) b.get("waktu")).compareTo((String) a.get("waktu")));
        return m("status", status(1, "OK"), "data", rows);
    }

    private Object thread(int a, int b, int code, String msg) {
        List<Object> rows = new ArrayList<>();
        for (State.Message x : data.messages) {
            if (!(x.from == a && x.to == b || x.from == b && x.to == a)) continue;
            State.Officer o = officer(x.from);
            rows.add(m("f", x.from, "t", x.to, "FullName", o == null ? "" : o.fullName, "MessageToken", x.token,
                    "judul", x.judul, "pesan", x.pesan, "ip", x.ip, "crttime", x.time, "mdftime", x.time,
                    "uid", x.id, "isNew", x.read ? "0" : "1"));
        }
        return m("status", status(code, msg), "data", rows);
    }

    private Object sendMessage(Req q, State.Officer me) {
        State.Message x = new State.Message();
        x.from = q.num("from", me.id);
        x.to = q.num("to", -1);
        x.pesan = q.str("pesan", "");
        if (officer(x.to) == null || x.pesan.isEmpty()) return thread(x.from, x.to, 0, "Penerima atau pesan tidak valid");
        x.id = data.messages.stream().mapToInt(y -> y.id).max().orElse(0) + 1;
        x.judul = q.str("judul", "");
        x.ccType = q.num("ccType", 0);
        x.ccTypeDtl = q.num("ccTypeDtl", 0);
        x.ip = q.ip;
        x.token = UUID.randomUUID().toString();
        x.time = iso(null);
        data.messages.add(x);
        return thread(x.from, x.to, 1, "Pesan terkirim");
    }

    private State.Task openTask(Req q) {
        int petugas = q.num("petugas", -1);
        String user = q.str("username", "");
        return find(data.tasks, t -> t.officer == petugas && t.username.equals(user) && (t.status == 1 || t.status == 3));
    }

    private Object berita(Req q, String host) {
        String a = q.str("a", "");
        if (a.equals("getBerita")) {
            String tipe = q.str("tipe", "");
            int page = Math.max(1, q.num("page", 1)), size = Math.max(1, q.num("pageSize", 10));
            List<State.News> all = new ArrayList<>();
            for (State.News n : data.news)
                if (n.isShow == 1 && (tipe.equals("sp") ? n.isSP == 1 : !tipe.equals("pb") || n.isPB == 1)) all.add(n);
            all.sort((x, y) -> y.crttime.compareTo(x.crttime));
            List<Object> rows = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                State.News n = all.get(i);
                rows.add(m("id", n.id, "judul", n.judul, "berita", n.berita, "gambar", n.gambar, "nmKategori", n.nmKategori,
                        "isShow", n.isShow, "crtuser", n.crtuser, "crttime", n.crttime, "mdfuser", n.mdfuser, "mdftime", n.mdftime));
            }
            // The app scrolls to the last row on success 1, which fails on an empty list.
            boolean any = !rows.isEmpty();
            return m("success", any ? 1 : 0, "message", any ? "OK" : "Tidak ada berita", "row", all.size(), "data", rows);
        }
        if (a.equals("getDetail")) {
            int id = q.num("id", -1);
            State.News n = find(data.news, x -> x.id == id);
            List<Object> berita = new ArrayList<>(), attach = new ArrayList<>();
            if (n != null) {
                berita.add(m("id", n.id, "kategori", n.kategori, "judul", n.judul, "berita", n.berita, "gambar", n.gambar,
                        "isShow", n.isShow, "isPB", n.isPB, "isSP", n.isSP, "crtuser", n.crtuser, "crttime", n.crttime,
                        "mdfuser", n.mdfuser, "mdftime", n.mdftime));
                for (State.Attach x : n.attach)
                    attach.add(m("nm", x.nm, "attachment", "http://" + host + "/storage/" + x.file));
            }
            // Same as above: success 1 makes the app scroll to the last attachment.
            String msg = n == null ? "Berita tidak ditemukan" : attach.isEmpty() ? "Tidak ada lampiran" : "OK";
            return m("success", attach.isEmpty() ? 0 : 1, "message", msg, "data", m("berita", berita, "attach", attach));
        }
        return m("success", 0, "message", "Aksi tidak dikenal", "row", 0, "data", new ArrayList<>());
    }

    private Object rtext(Req q) {
        List<Object> rows = new ArrayList<>();
        if (!q.str("a", "").equals("getRText")) return m("success", 0, "message", "Aksi tidak dikenal", "data", rows);
        for (State.RText t : data.rtexts)
            if (t.isShow == 1) rows.add(m("id", t.id, "tulisan", t.tulisan, "isShow", t.isShow, "crtuser", t.crtuser,
                    "crttime", t.crttime, "mdfuser", t.mdfuser, "mdftime", t.mdftime));
        return m("success", 1, "message", "OK", "data", rows);
    }

    private Response storage(String rel) {
        File up = new File(uploads, rel);
        try (InputStream in = rel.contains("..") ? null : up.isFile() ? Files.newInputStream(up.toPath())
                : ApiServer.class.getResourceAsStream("storage/" + rel)) {
            if (in == null) return notFound();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            String mime = rel.endsWith(".png") ? "image/png" : rel.endsWith(".jpg") ? "image/jpeg"
                    : rel.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
            return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(out.toByteArray()), out.size());
        } catch (IOException e) {
            return notFound();
        }
    }

    private String store(File src, String rel) throws IOException {
        File dst = new File(uploads, rel);
        dst.getParentFile().mkdirs();
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return "storage/" + rel;
    }

    /** A "yyyy-MM-dd HH:mm:ss" time at GMT+7 (as the app sends) in UTC ISO form; null means now. */
    private static String iso(String local) {
        Date d = new Date();
        if (local != null && !local.isEmpty()) {
            try {
                SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                in.setTimeZone(TimeZone.getTimeZone("GMT+7"));
                d = in.parse(local);
            } catch (ParseException e) {
                return local;
            }
        }
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        return out.format(d);
    }

    private static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, Object> status(int success, String message) {
        return m("success", success, "message", message);
    }

    private static Response json(Object o) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", GSON.toJson(o));
    }

    private static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    /** The fields of one request: p holds form values, f the temp files of multipart parts. */
    private static class Req {
        final Map<String, String> p = new HashMap<>(), f = new HashMap<>();
        String ip;

        /** A part sent with its own Content-Type (as Retrofit does) is kept in a temp file, not in p. */
        String str(String name, String def) {
            String v = p.get(name), path = f.get(name);
            if (v == null && path != null) {
                try {
                    v = path.isEmpty() ? "" : new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    v = null;
                }
            }
            if (v != null && v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                try {
                    v = GSON.fromJson(v, String.class);
                } catch (RuntimeException e) {
                    v = v.substring(1, v.length() - 1);
                }
            }
            return v == null ? def : v;
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(str(name, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double dbl(String name) {
            try {
                return Double.parseDouble(str(name, "").trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }

        /** NanoHTTPD 2.3.1 renames every file part after the first to its name plus a counter. */
        File file(String name) {
            String path = f.get(name);
            if (path == null)
                for (Map.Entry<String, String> e : f.entrySet())
                    if (e.getKey().matches(name + "\\d+")) path = e.getValue();
            return path == null || path.isEmpty() ? null : new File(path);
        }
    }
}
