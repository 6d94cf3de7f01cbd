// Stand-in for the app's back end, which cannot be had: the in-memory data of standin.EoServer (not the real server).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Records of each kind (member, spouse, event, reply, question, rating, device, board, topic, comment,
 *  newsletter, benefit, note) as string maps, and the sessions. Seeded from /standin/seed.txt. */
public class Store {
    private static final Pattern TODAY = Pattern.compile("today([+-]\\d+)?");
    private static final Pattern YEAR = Pattern.compile("Y([+-]\\d+)?-(\\d\\d)-(\\d\\d)");

    /** kind → records, in the order they were added. */
    public final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    /** session token (the EOSESSION cookie value) → member id. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Faults a test may set, cleared by reset: API requests whose "METHOD path?query" (path after /eo/api/v1/)
     *  matches {@code failing} get status {@code failWith}, or with 0 a closed connection and no answer;
     *  {@code bareCookie} sends Set-Cookie as name=value alone, with no attributes; {@code namelessCookie} sends
     *  the session token with no name and no "=". */
    public volatile String failing;
    public volatile int failWith;
    public volatile boolean bareCookie;
    public volatile boolean namelessCookie;

    Store() {
        reset();
    }

    /** Drops every record and session and reads the seed again. */
    public synchronized void reset() {
        tables.clear();
        sessions.clear();
        failing = null;
        failWith = 0;
        bareCookie = false;
        namelessCookie = false;
        try (InputStream in = Store.class.getResourceAsStream("/standin/seed.txt")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; )
                if (!line.isBlank() && !line.startsWith("#")) add(line);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Forgets every session: the next authenticated request gets 403. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** The live list of one kind (synchronize on the store to iterate it while the server runs). */
    public synchronized List<Map<String, String>> list(String kind) {
        return tables.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** Adds a record written as a seed line, e.g. "note | member=ram@example.com | title=T | note=N | date=today". */
    public synchronized Map<String, String> add(String line) {
        String[] parts = line.split(" \\| ");
        Map<String, String> rec = new LinkedHashMap<>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            rec.put(parts[i].substring(0, eq).trim(), date(parts[i].substring(eq + 1).trim()));
        }
        return add(parts[0].trim(), rec);
    }

    /** Adds a record; one without an id gets the next free number of its kind. */
    public synchronized Map<String, String> add(String kind, Map<String, String> rec) {
        if (!rec.containsKey("id")) {
            int max = 0;
            for (Map<String, String> r : list(kind)) max = Math.max(max, num(r.get("id")));
            rec.put("id", String.valueOf(max + 1));
        }
        list(kind).add(rec);
        return rec;
    }

    /** The first record of a kind whose key has the value (ignoring case), or null. */
    public synchronized Map<String, String> find(String kind, String key, String value) {
        for (Map<String, String> r : list(kind)) if (value.equalsIgnoreCase(r.get(key))) return r;
        return null;
    }

    /** Every record of a kind whose key has the value. */
    public synchronized List<Map<String, String>> where(String kind, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : list(kind)) if (value.equals(r.get(key))) out.add(r);
        return out;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** today, today+N, today-N → yyyy-MM-dd; Y-MM-DD, Y+N-MM-DD, Y-N-MM-DD → with the current year (± N). */
    static String date(String v) {
        LocalDate now = LocalDate.now();
        Matcher m = TODAY.matcher(v);
        if (m.matches()) return now.plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))).toString();
        m = YEAR.matcher(v);
        if (m.matches()) {
            int y = now.getYear() + (m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
            return LocalDate.of(y, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).toString();
        }
        return v;
    }
}
