/*
 * Stand-in for the app's API server: the catalogue from data.json (films, series with seasons and
 * episodes, genres, countries, stars, categories, home) turned into the JSON the app's screens
 * read, with filters, search and pages computed from it. Relative URLs become URLs on the server.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indexes the parsed catalogue by id once in the constructor (posters, plus the episodes and
 * subtitles found under them), then answers reads by building new JSON objects from those tables,
 * turning relative paths into server URLs through url and media links into expiring ones through
 * expiring. List requests go through filter, search, byGenres or withStar, which pick posters and
 * sort them with comparators from order. page then cuts one page out of such a list and shapes
 * each entry with poster. home combines the slider, the first twelve posters of each home row
 * (found through rowFilter and filter, with empty rows dropped) and the star and filter lists into
 * one response. rating folds any entries in the votes map into the stored average, so votes added
 * there change both the rating field and the rating sort order.
 */
final class Catalog {

    /** Source links stay valid this long; the app fetches the poster again after that. */
    static final long LINK_SECONDS = 6 * 3600;

    final JSONObject data;
    final String base;
    final Map<String, JSONObject> posters = new LinkedHashMap<>();
    final Map<String, JSONObject> episodes = new HashMap<>();
    final Map<String, JSONObject> subtitles = new HashMap<>();
    final Map<String, JSONObject> genres, countries, stars, categories;
    /** Poster id to user id to the rate the user gave. */
    final Map<String, Map<String, Double>> votes = new HashMap<>();

    Catalog(JSONObject data, String base) throws JSONException {
        this.data = data;
        this.base = base;
        genres = byId(data.getJSONArray("genres"));
        countries = byId(data.getJSONArray("countries"));
        stars = byId(data.getJSONArray("stars"));
        categories = byId(data.getJSONArray("categories"));
        posters.putAll(byId(data.getJSONArray("posters")));
        for (JSONObject p : posters.values()) {
            addSubtitles(p);
            JSONArray seasons = p.optJSONArray("seasons");
            for (int s = 0; seasons != null && s < seasons.length(); s++) {
                JSONArray eps = seasons.getJSONObject(s).getJSONArray("episodes");
                for (int e = 0; e < eps.length(); e++) {
                    episodes.put(eps.getJSONObject(e).getString("id"), eps.getJSONObject(e));
                    addSubtitles(eps.getJSONObject(e));
                }
            }
        }
    }

    private void addSubtitles(JSONObject owner) throws JSONException {
        JSONArray subs = owner.optJSONArray("subtitles");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            subtitles.put(subs.getJSONObject(i).getString("id"), subs.getJSONObject(i));
        }
    }

    static Map<String, JSONObject> byId(JSONArray list) throws JSONException {
        Map<String, JSONObject> out = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) out.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        return out;
    }

    String url(String u) {
        return u.startsWith("http") ? u : base + u;
    }

    /** A link to a file with the time it runs out, as the app checks it ("expires=" ten digits). */
    String expiring(String u) {
        return url(u) + "?expires=" + (System.currentTimeMillis() / 1000 + LINK_SECONDS);
    }

    private JSONArray named(JSONArray ids, Map<String, JSONObject> table) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject t = table.get(ids.getString(i));
            if (t != null) out.put(new JSONObject().put("id", t.getString("id")).put("title", t.getString("title")));
        }
        return out;
    }

    double rating(JSONObject p) throws JSONException {
        double sum = p.optDouble("rating", 0) * p.optInt("votes", 0);
        int n = p.optInt("votes", 0);
        Map<String, Double> v = votes.get(p.getString("id"));
        if (v != null) {
            for (double x : v.values()) sum += x;
            n += v.size();
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    /** A film or series as the app's poster model reads it. */
    JSONObject poster(JSONObject p) throws JSONException {
        String id = p.getString("id");
        JSONObject out = new JSONObject()
                .put("id", id)
                .put("type", p.getString("type"))
                .put("title", p.getString("title"))
                .put("description", p.optString("description"))
                .put("year", p.getString("year"))
                .put("imdb", p.getDouble("imdb"))
                .put("rating", rating(p))
                .put("duration", p.optString("duration"))
                .put("classification", p.optString("classification"))
                .put("playas", p.optString("playas", "0"))
                .put("persian", p.optBoolean("persian"))
                .put("image", url(p.optString("image", "files/img/poster-" + id + ".png")))
                .put("cover", url(p.optString("cover", "files/img/cover-" + id + ".png")))
                .put("genres", named(p.optJSONArray("genres"), genres))
                .put("countries", named(p.optJSONArray("countries"), countries))
                .put("trailer", new JSONObject().put("url", url("files/video/trailer-" + id + ".mp4")).put("type", "mp4"));
        boolean movie = p.getString("type").equals("movie");
        out.put("sources", movie ? sources(p, id, "720p") : new JSONArray());
        return out;
    }

    /** The sources in the data, or one mp4 named after its owner. */
    private JSONArray sources(JSONObject owner, String id, String quality) throws JSONException {
        JSONArray given = owner.optJSONArray("sources");
        if (given == null) {
            given = new JSONArray().put(new JSONObject().put("id", id + "01").put("type", "mp4").put("quality", quality)
                    .put("url", "files/video/" + id + "-" + quality + ".mp4"));
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            JSONObject s = given.getJSONObject(i);
            out.put(new JSONObject().put("id", s.getString("id")).put("type", s.getString("type"))
                    .put("quality", s.getString("quality")).put("url", expiring(s.getString("url"))));
        }
        return out;
    }

    JSONArray seasons(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray seasons = p.optJSONArray("seasons");
        for (int s = 0; seasons != null && s < seasons.length(); s++) {
            JSONObject season = seasons.getJSONObject(s);
            JSONArray eps = new JSONArray();
            JSONArray given = season.getJSONArray("episodes");
            for (int e = 0; e < given.length(); e++) {
                JSONObject ep = given.getJSONObject(e);
                String id = ep.getString("id");
                eps.put(new JSONObject().put("id", id).put("title", ep.getString("title"))
                        .put("description", ep.optString("description", "null"))
                        .put("duration", ep.optString("duration", "null"))
                        .put("image", url(ep.optString("image", "files/img/episode-" + id + ".png")))
                        .put("playas", ep.optString("playas", "0"))
                        .put("sources", sources(ep, id, "480p")));
            }
            out.put(new JSONObject().put("id", season.getString("id")).put("title", season.getString("title")).put("episodes", eps));
        }
        return out;
    }

    JSONArray subtitlesOf(JSONObject owner) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray subs = owner == null ? null : owner.optJSONArray("subtitles");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            JSONObject s = subs.getJSONObject(i);
            out.put(new JSONObject().put("id", s.getString("id")).put("title", s.getString("title"))
                    .put("type", s.getString("type")).put("url", url("files/sub/" + s.getString("id") + "." + s.getString("type"))));
        }
        return out;
    }

    JSONObject star(JSONObject s, String role) throws JSONException {
        JSONObject out = new JSONObject().put("id", s.getString("id")).put("name", s.getString("name"))
                .put("bio", s.getString("bio")).put("birthday", s.getString("birthday")).put("born", s.getString("born"))
                .put("image", url(s.optString("image", "files/img/star-" + s.getString("id") + ".png")));
        return role == null ? out : out.put("role", role);
    }

    JSONArray starsOf(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray cast = p.optJSONArray("stars");
        for (int i = 0; cast != null && i < cast.length(); i++) {
            JSONObject s = stars.get(cast.getJSONObject(i).getString("id"));
            if (s != null) out.put(star(s, cast.getJSONObject(i).getString("role")));
        }
        return out;
    }

    static boolean has(JSONArray list, String id) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) if (list.getString(i).equals(id)) return true;
        return false;
    }

    private static String at(List<String> segments, int i, String fallback) {
        return i < segments.size() && !segments.get(i).trim().isEmpty() ? segments.get(i).trim() : fallback;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean subtitled(JSONObject p) {
        if (p.optJSONArray("subtitles") != null) return true;
        JSONArray seasons = p.optJSONArray("seasons");
        for (int s = 0; seasons != null && s < seasons.length(); s++) {
            JSONArray eps = seasons.optJSONObject(s).optJSONArray("episodes");
            for (int e = 0; e < eps.length(); e++) if (eps.optJSONObject(e).optJSONArray("subtitles") != null) return true;
        }
        return false;
    }

    /**
     * Posters of a type (null: all) through the filter segments genre / country / order /
     * year_min / year_max / rate_min (IMDb) / rate_max / farsi (1 Persian, 2 subtitled); a missing
     * or "0" segment does not filter. The genre segment also takes a category id. Orders: created,
     * updated_series (series only), dayoffer (the offers), year, imdb, rating, title.
     */
    List<JSONObject> filter(String type, List<String> segments) throws JSONException {
        String genre = at(segments, 0, "0"), country = at(segments, 1, "0"), order = at(segments, 2, "created"), farsi = at(segments, 7, "0");
        double yearMin = num(at(segments, 3, "0")), yearMax = num(at(segments, 4, "0")), rateMin = num(at(segments, 5, "0")), rateMax = num(at(segments, 6, "0"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : posters.values()) {
            String t = p.getString("type");
            if (type != null && !type.equals(t) || order.equals("updated_series") && !t.equals("serie")) continue;
            if (order.equals("dayoffer") && !p.optBoolean("offer")) continue;
            if (!genre.equals("0") && !has(p.optJSONArray("genres"), genre) && !has(p.optJSONArray("categories"), genre)) continue;
            if (!country.equals("0") && !has(p.optJSONArray("countries"), country)) continue;
            double year = num(p.getString("year")), imdb = p.getDouble("imdb");
            if (yearMin > 0 && year < yearMin || yearMax > 0 && year > yearMax) continue;
            if (rateMin > 0 && imdb < rateMin || rateMax > 0 && imdb > rateMax) continue;
            if (farsi.equals("1") && !p.optBoolean("persian") || farsi.equals("2") && !subtitled(p)) continue;
            out.add(p);
        }
        out.sort(order(order));
        return out;
    }

    private Comparator<JSONObject> order(String order) {
        Comparator<JSONObject> newest = Comparator.comparing((JSONObject p) -> p.optString("created"))
                .thenComparingInt(p -> p.optInt("id")).reversed();
        switch (order) {
            case "updated_series":
                return Comparator.comparing((JSONObject p) -> p.optString("updated", p.optString("created"))).reversed();
            case "year":
                return Comparator.comparing((JSONObject p) -> p.optString("year")).reversed().thenComparing(newest);
            case "imdb":
                return Comparator.comparingDouble((JSONObject p) -> p.optDouble("imdb")).reversed().thenComparing(newest);
            case "rating":
                return Comparator.comparingDouble((JSONObject p) -> {
                    try {
                        return rating(p);
                    } catch (JSONException e) {
                        return 0;
                    }
                }).reversed().thenComparing(newest);
            case "title":
                return Comparator.comparing((JSONObject p) -> p.optString("title").toLowerCase(Locale.ROOT));
            default:
                return newest;
        }
    }

    /** The filter segments that a home row or category id stands for, as the app's category screen sends them. */
    static List<String> rowFilter(String id) {
        switch (id) {
            case "-2":
                return List.of("0", "0", "dayoffer");
            case "-1":
                return List.of("0", "0", "created");
            case "0":
                return List.of("0", "0", "updated_series");
            default:
                return List.of(id, "0", "created");
        }
    }

    /** Posters whose title or description holds q: series only for "serial", films only for "film". */
    List<JSONObject> search(String q, String tab) {
        List<JSONObject> out = new ArrayList<>();
        String needle = q.trim().toLowerCase(Locale.ROOT);
        String type = "serial".equals(tab) ? "serie" : "film".equals(tab) ? "movie" : null;
        if (needle.isEmpty()) return out;
        for (JSONObject p : posters.values()) {
            if (type != null && !type.equals(p.optString("type"))) continue;
            if ((p.optString("title") + " " + p.optString("description")).toLowerCase(Locale.ROOT).contains(needle)) out.add(p);
        }
        out.sort(order("created"));
        return out;
    }

    /** Posters sharing any of the genres, those sharing the most first. */
    List<JSONObject> byGenres(List<String> ids) throws JSONException {
        Map<JSONObject, Integer> shared = new HashMap<>();
        for (JSONObject p : posters.values()) {
            int n = 0;
            for (String g : ids) if (has(p.optJSONArray("genres"), g.trim())) n++;
            if (n > 0) shared.put(p, n);
        }
        List<JSONObject> out = new ArrayList<>(shared.keySet());
        out.sort(Comparator.comparing((JSONObject p) -> shared.get(p)).reversed().thenComparing(order("created")));
        return out;
    }

    List<JSONObject> withStar(String starId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : posters.values()) {
            JSONArray cast = p.optJSONArray("stars");
            for (int i = 0; cast != null && i < cast.length(); i++) {
                if (cast.getJSONObject(i).getString("id").equals(starId)) {
                    out.add(p);
                    break;
                }
            }
        }
        out.sort(order("created"));
        return out;
    }

    /** {"posters": [...]} for one page. */
    JSONObject page(List<JSONObject> list, int page, int size) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, page) * size; i < list.size() && i < (Math.max(0, page) + 1) * size; i++) out.put(poster(list.get(i)));
        return new JSONObject().put("posters", out);
    }

    /** The start's data: slider, home rows, stars, filter lists and the user's info values. */
    JSONObject home(JSONArray info) throws JSONException {
        JSONObject home = data.getJSONObject("home");
        JSONArray slider = new JSONArray();
        JSONArray slides = home.getJSONArray("slider");
        for (int i = 0; i < slides.length(); i++) {
            JSONObject s = slides.getJSONObject(i);
            String type = s.getString("type");
            JSONObject out = new JSONObject().put("type", type).put("url", "");
            if (type.equals("4")) {
                JSONObject p = posters.get(s.getString("poster"));
                out.put("id", p.getString("id")).put("title", s.optString("title", p.getString("title")))
                        .put("image", poster(p).getString("cover")).put("poster", poster(p));
            } else if (type.equals("5")) {
                JSONObject g = genres.get(s.getString("genre"));
                out.put("id", g.getString("id")).put("title", s.optString("title", g.getString("title")))
                        .put("image", url("files/img/genre-" + g.getString("id") + ".png"))
                        .put("genre", new JSONObject().put("id", g.getString("id")).put("title", g.getString("title")));
            } else if (type.equals("-1")) {
                JSONObject st = star(stars.get(s.getString("star")), null);
                out.put("id", st.getString("id")).put("title", st.getString("name")).put("image", st.getString("image")).put("star", st);
            } else {
                out.put("id", String.valueOf(i + 1)).put("title", s.optString("title"))
                        .put("image", url("files/img/slide-" + (i + 1) + ".png")).put("url", url(s.optString("url")));
            }
            slider.put(out);
        }
        JSONArray rows = new JSONArray();
        JSONArray given = home.getJSONArray("rows");
        for (int i = 0; i < given.length(); i++) {
            JSONObject r = given.getJSONObject(i);
            JSONArray list = page(filter(null, rowFilter(r.getString("id"))), 0, 12).getJSONArray("posters");
            if (list.length() > 0) rows.put(new JSONObject().put("id", r.getString("id")).put("title", r.getString("title")).put("posters", list));
        }
        JSONArray starList = new JSONArray();
        for (JSONObject s : stars.values()) starList.put(star(s, null));
        return new JSONObject().put("code", 200).put("slider", slider).put("home", rows).put("stars", starList)
                .put("genres", data.getJSONArray("genres")).put("countries", data.getJSONArray("countries"))
                .put("orders", data.getJSONArray("orders")).put("info", info);
    }
}
