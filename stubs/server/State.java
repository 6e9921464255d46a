/*
 * Stand-in for the app server's data store: the plain records ApiServer keeps in memory, loaded
 * from the class-path resource server/seed.json (field names there are the ones below).
 */
package server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class State {
    public List<Officer> officers = new ArrayList<>();
    public List<Report> reports = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Task> tasks = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<RText> rtexts = new ArrayList<>();
    public List<Pasal> pasal = new ArrayList<>();

    public static class Officer {
        public int id, accessStatus, createdBy;
        public String user, password, code, fullName, phone, email, jabatan, kesatuan, fungsi;
        public String createdDate, updateDate, fcm, deviceId;
        public boolean invisible;
        public List<Track> tracks = new ArrayList<>();
    }

    public static class Track {
        public double lat, lon;
        public String time;
    }

    public static class Report {
        public int id, by, closed;
        public String korban, kasus, kronologis, tempat, waktu, pelapor, saksi, foto1, foto2, crttime, mdftime;
    }

    public static class Comment {
        public int id, report, by;
        public String text, time;
    }

    public static class Message {
        public int id, from, to, ccType, ccTypeDtl;
        public String token, judul, pesan, ip, time;
        public boolean read;
    }

    /** status: 1 new, 2 declined, 3 accepted, 4 done. */
    public static class Task {
        public int id, officer, status;
        public String username, nama, nik, tempatLahir, tglLahir, alamat, hp, email, picKtp, crttime, mdftime;
        public String ket, foto1, foto2;
        public double lat, lon;
    }

    public static class News {
        public int id, kategori, isShow, isPB, isSP;
        public String judul, berita, gambar, nmKategori, crtuser, crttime, mdfuser, mdftime;
        public List<Attach> attach = new ArrayList<>();
    }

    public static class Attach {
        public String nm, file;
    }

    public static class RText {
        public int id, isShow;
        public String tulisan, crtuser, crttime, mdfuser, mdftime;
    }

    public static class Pasal {
        public int id;
        public String name, desc;
    }

    static State load() {
        InputStream in = State.class.getClassLoader() == null ? null
                : State.class.getClassLoader().getResourceAsStream("server/seed.json");
        if (in == null) in = State.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("server/seed.json not on the class path");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, State.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
