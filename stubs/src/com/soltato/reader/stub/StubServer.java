/*
 * Stand-in for the remote reader services, for tests and the start command; not part of the app.
 * One plain HTTP server on 127.0.0.1 answers what the app's clients send to the Fenrira API and its
 * OAuth pages, the Google-Reader-style APIs of Ridly and The Old Reader with their sign-ins
 * (ClientLogin, the Ridly session cookie), feed search, the two mobilizers, favicons, and the article
 * pages, images and podcast files its own entries link to. Every answer is computed from in-memory
 * state seeded from seed.json: one account per service with folders, subscriptions and articles.
 * Sign-in is a plain stand-in that accepts the seeded account only.
 */
package com.soltato.reader.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

	/** Service names as the app stores them in its "feed_service" setting. */
	public static final String FENRIRA = "Fenrira", RIDLY = "Ridly", OLD_READER = "The Old Reader";
	/** The seeded account of every service. For Ridly the password is the Google "ah" token. */
	public static final String EMAIL = "reader@example.com", PASSWORD = "secret", AH_TOKEN = "ridly-ah-token";

	static final String GR_ITEM = "tag:google.com,2005:reader/item/";
	static final Comparator<Entry> OLDEST = Comparator.comparingLong((Entry e) -> e.crawled).thenComparingLong(e -> e.id);

	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private int counter;
	private boolean denyAuthorization;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		reset();
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub server at " + server.baseUrl());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** For example "http://127.0.0.1:8080": the value of the app's server URL setting. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Back to the seed: accounts, tokens, folders, subscriptions, articles and their state. */
	public synchronized void reset() {
		Map<?, ?> seed;
		try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
			seed = (Map<?, ?>) new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).value();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		accounts.clear();
		denyAuthorization = false;
		for (Map.Entry<?, ?> a : ((Map<?, ?>) seed.get("accounts")).entrySet()) {
			accounts.put((String) a.getKey(), new Account((String) a.getKey(), (Map<?, ?>) a.getValue(), seed));
		}
	}

	/** Invalidates every access token, session cookie and ClientLogin token (not refresh tokens). */
	public synchronized void expireTokens() {
		for (Account a : accounts.values()) {
			a.tokens.clear();
		}
	}

	/** When set, the Fenrira authorize page redirects with error=access_denied instead of a code. */
	public synchronized void setDenyAuthorization(boolean deny) {
		denyAuthorization = deny;
	}

	/** The account of a service: FENRIRA, RIDLY or OLD_READER. */
	public Account account(String service) {
		return accounts.get(service);
	}

	String newToken(String kind) {
		return kind + "-" + Integer.toString(++counter, 36) + Long.toString(System.nanoTime() % 1000000, 36);
	}

	static final class Feed {
		String url, title, site, sortid;
		final List<Entry> entries = new ArrayList<>();
	}

	static final class Entry {
		long id, published, crawled;
		Feed feed;
		String title, author, text;
		boolean image, audio, read;
		/** Tag ids without the user part, e.g. "label/News", "state/com.google/starred", "tag/global.saved". */
		final Set<String> tags = new LinkedHashSet<>();
	}

	static final class Sub {
		Feed feed;
		String title;
		final Set<String> labels = new LinkedHashSet<>();
	}

	static final class Label {
		String title, sortid;
	}

	/** One service's account and everything it holds. */
	public final class Account {
		final String service, uid, email, password;
		final boolean gr;
		final Map<String, Feed> feeds = new LinkedHashMap<>();
		final Map<String, Sub> subs = new LinkedHashMap<>();
		final Map<String, Label> labels = new LinkedHashMap<>();
		final Map<Long, Entry> entries = new LinkedHashMap<>();
		final Map<String, String> orderings = new LinkedHashMap<>();
		final Map<String, String> prefs = new LinkedHashMap<>();
		final Set<String> tokens = new LinkedHashSet<>(), refreshTokens = new LinkedHashSet<>(), codes = new LinkedHashSet<>();
		/** Ids differ between accounts, so a page link names one entry. */
		long nextId = 0x1b3c5d7e00000001L + ((long) accounts.size() << 32);

		Account(String service, Map<?, ?> seed, Map<?, ?> all) {
			this.service = service;
			gr = !FENRIRA.equals(service);
			uid = (String) seed.get("uid");
			email = (String) seed.get("email");
			password = (String) seed.get("password");
			tokens.add((String) seed.get("token"));
			if (!gr) {
				refreshTokens.add((String) seed.get("refresh"));
			}
			long now = System.currentTimeMillis();
			for (Object l : (List<?>) all.get("labels")) {
				label((String) l);
			}
			for (Object o : (List<?>) all.get("feeds")) {
				Map<?, ?> f = (Map<?, ?>) o;
				Feed feed = feed((String) f.get("url"), (String) f.get("title"), (String) f.get("site"), 0);
				for (Object p : (List<?>) f.get("articles")) {
					Map<?, ?> a = (Map<?, ?>) p;
					Entry e = addEntry(feed, (String) a.get("title"), (String) a.get("text"),
							now - ((Number) a.get("minutes")).longValue() * 60000);
					e.author = (String) a.get("author");
					e.image = Boolean.TRUE.equals(a.get("image"));
					e.audio = Boolean.TRUE.equals(a.get("audio"));
					e.read = Boolean.TRUE.equals(a.get("read"));
					if (Boolean.TRUE.equals(a.get("starred"))) {
						e.tags.add(starredTag());
					}
					for (Object t : seq(a.get("tags"))) {
						e.tags.add(labelPrefix() + label((String) t));
					}
				}
				if (!Boolean.FALSE.equals(f.get("subscribed"))) {
					Sub s = subscribe(feed.url);
					for (Object l : seq(f.get("labels"))) {
						s.labels.add(label((String) l));
					}
				}
			}
		}

		String starredTag() {
			return gr ? "state/com.google/starred" : "tag/global.saved";
		}

		String labelPrefix() {
			return gr ? "label/" : "category/";
		}

		String label(String name) {
			if (!labels.containsKey(name)) {
				Label l = new Label();
				l.title = name;
				l.sortid = String.format("%08x", ("label/" + name).hashCode() & 0x7fffffff);
				labels.put(name, l);
			}
			return name;
		}

		/** The feed of url; an unknown one is created with n generated articles. */
		Feed feed(String url, String title, String site, int n) {
			Feed f = feeds.get(url);
			if (f == null) {
				f = new Feed();
				f.url = url;
				f.title = title != null ? title : host(url);
				f.site = site != null ? site : "http://" + host(url) + "/";
				f.sortid = String.format("%08x", url.hashCode() & 0x7fffffff);
				feeds.put(url, f);
				addArticles(f, n);
			}
			return f;
		}

		List<Entry> addArticles(Feed f, int n) {
			List<Entry> added = new ArrayList<>();
			long now = System.currentTimeMillis();
			for (int i = n; i >= 1; i--) {
				int no = f.entries.size() + 1;
				added.add(addEntry(f, f.title + ": article " + no, "Article " + no + " of " + f.title
						+ ". The stub server wrote it for this feed.", now - (i - 1) * 60000L));
			}
			return added;
		}

		Entry addEntry(Feed f, String title, String text, long time) {
			Entry e = new Entry();
			e.id = nextId++;
			e.feed = f;
			e.title = title;
			e.text = text;
			e.author = "Stub Writer";
			e.published = time - 30000;
			e.crawled = time;
			f.entries.add(e);
			entries.put(e.id, e);
			return e;
		}

		Sub subscribe(String url) {
			Sub s = subs.get(url);
			if (s == null) {
				s = new Sub();
				s.feed = feed(url, null, null, 40);
				subs.put(url, s);
			}
			return s;
		}

		String full(String id) {
			return id.startsWith("user/-/") ? "user/" + uid + id.substring(6) : id;
		}

		String idOf(Entry e) {
			return (gr ? GR_ITEM : "") + String.format("%016x", e.id);
		}

		Entry entry(String s) {
			try {
				s = s.trim();
				long v = s.startsWith(GR_ITEM) ? Long.parseUnsignedLong(s.substring(GR_ITEM.length()), 16)
						: gr ? Long.parseLong(s) : Long.parseUnsignedLong(s, 16);
				return entries.get(v);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		String title(Sub s) {
			return s.title != null ? s.title : s.feed.title;
		}

		/** The entries of a stream id, or null when the stream is unknown. */
		List<Entry> stream(String id) {
			String c = canon(id == null ? "user/-/state/com.google/reading-list" : id);
			if (c.startsWith("feed/")) {
				Feed f = feeds.get(c.substring(5));
				return f == null ? null : new ArrayList<>(f.entries);
			}
			if (!c.startsWith("user/-/")) {
				return null;
			}
			String s = c.substring(7);
			boolean all = Arrays.asList("state/com.google/reading-list", "state/com.google/root",
					"category/global.all", "category/global.root").contains(s);
			String folder = !all && s.startsWith(labelPrefix()) ? s.substring(labelPrefix().length()) : null;
			if (folder != null && !labels.containsKey(folder)) {
				return null;
			}
			List<Entry> out = new ArrayList<>();
			for (Entry e : entries.values()) {
				Sub sub = subs.get(e.feed.url);
				if (all ? sub != null
						: s.equals("state/com.google/read") ? e.read
						: e.tags.contains(s) || folder != null && sub != null && sub.labels.contains(folder)) {
					out.add(e);
				}
			}
			return out;
		}

		void setTag(Entry e, String tag, boolean on) {
			String t = canon(tag).replaceFirst("^user/-/", "");
			if (t.equals("state/com.google/read")) {
				e.read = on;
			} else if (on) {
				if (t.startsWith(labelPrefix())) {
					label(t.substring(labelPrefix().length()));
				}
				e.tags.add(t);
			} else {
				e.tags.remove(t);
			}
		}

		int unread(List<Entry> list) {
			return (int) list.stream().filter(e -> !e.read).count();
		}

		long newest(List<Entry> list) {
			return list.stream().mapToLong(e -> e.crawled).max().orElse(0);
		}

		/** Ordering strings: stored ones, else each folder's feeds and (GR) the root's folders and loose feeds. */
		Map<String, String> orderings() {
			Map<String, String> out = new LinkedHashMap<>();
			StringBuilder root = new StringBuilder();
			for (Map.Entry<String, Label> l : labels.entrySet()) {
				StringBuilder sb = new StringBuilder();
				for (Sub s : subs.values()) {
					if (s.labels.contains(l.getKey())) {
						sb.append(s.feed.sortid);
					}
				}
				if (sb.length() > 0) {
					out.put("user/-/" + labelPrefix() + l.getKey(), sb.toString());
				}
				root.append(l.getValue().sortid);
			}
			for (Sub s : subs.values()) {
				if (s.labels.isEmpty()) {
					root.append(s.feed.sortid);
				}
			}
			if (gr) {
				out.put("user/-/state/com.google/root", root.toString());
			}
			out.putAll(orderings);
			return out;
		}

		void renameLabel(String from, String to) {
			Label l = labels.remove(from);
			if (l == null) {
				throw new Fail(404, "no such label");
			}
			l.title = to;
			labels.put(to, l);
			for (Sub s : subs.values()) {
				if (s.labels.remove(from)) {
					s.labels.add(to);
				}
			}
			for (Entry e : entries.values()) {
				if (e.tags.remove(labelPrefix() + from)) {
					e.tags.add(labelPrefix() + to);
				}
			}
			String o = orderings.remove("user/-/" + labelPrefix() + from);
			if (o != null) {
				orderings.put("user/-/" + labelPrefix() + to, o);
			}
		}

		void deleteLabel(String name) {
			if (labels.remove(name) == null) {
				throw new Fail(404, "no such label");
			}
			for (Sub s : subs.values()) {
				s.labels.remove(name);
			}
			for (Entry e : entries.values()) {
				e.tags.remove(labelPrefix() + name);
			}
			orderings.remove("user/-/" + labelPrefix() + name);
		}

		// Accessors for tests

		public String userId() {
			return uid;
		}

		/** A valid token the client sends: Fenrira access token, Ridly ACSID cookie or Old Reader auth. */
		public String accessToken() {
			synchronized (StubServer.this) {
				if (tokens.isEmpty()) {
					tokens.add(newToken("access"));
				}
				return tokens.iterator().next();
			}
		}

		/** Fenrira's refresh token. */
		public String refreshToken() {
			synchronized (StubServer.this) {
				return refreshTokens.isEmpty() ? null : refreshTokens.iterator().next();
			}
		}

		/** Subscribed feed urls in order. */
		public List<String> subscriptions() {
			synchronized (StubServer.this) {
				return new ArrayList<>(subs.keySet());
			}
		}

		/** The subscription's title, or null when not subscribed. */
		public String subscriptionTitle(String feedUrl) {
			synchronized (StubServer.this) {
				Sub s = subs.get(feedUrl);
				return s == null ? null : title(s);
			}
		}

		/** Folder names of a subscription. */
		public Set<String> labelsOf(String feedUrl) {
			synchronized (StubServer.this) {
				Sub s = subs.get(feedUrl);
				return s == null ? null : new LinkedHashSet<>(s.labels);
			}
		}

		/** Folder (label, category) names in order; Fenrira ids keep the first name on rename. */
		public List<String> labels() {
			synchronized (StubServer.this) {
				return new ArrayList<>(labels.keySet());
			}
		}

		/** A folder's display name (Fenrira's category label). */
		public String labelTitle(String name) {
			synchronized (StubServer.this) {
				Label l = labels.get(name);
				return l == null ? null : l.title;
			}
		}

		/** Entry ids of a feed as the client sees them, newest first. */
		public List<String> entryIds(String feedUrl) {
			synchronized (StubServer.this) {
				List<Entry> list = new ArrayList<>(feeds.get(feedUrl).entries);
				list.sort(OLDEST.reversed());
				List<String> ids = new ArrayList<>();
				for (Entry e : list) {
					ids.add(idOf(e));
				}
				return ids;
			}
		}

		public boolean isRead(String id) {
			synchronized (StubServer.this) {
				return entry(id).read;
			}
		}

		public void setRead(String id, boolean read) {
			synchronized (StubServer.this) {
				entry(id).read = read;
			}
		}

		public boolean isStarred(String id) {
			synchronized (StubServer.this) {
				return entry(id).tags.contains(starredTag());
			}
		}

		public void setStarred(String id, boolean starred) {
			synchronized (StubServer.this) {
				setTag(entry(id), starredTag(), starred);
			}
		}

		/** Full tag ids of an entry (user/<uid>/...), starred included, read state not. */
		public Set<String> tags(String id) {
			synchronized (StubServer.this) {
				Set<String> out = new LinkedHashSet<>();
				for (String t : entry(id).tags) {
					out.add(full("user/-/" + t));
				}
				return out;
			}
		}

		/** Unread entries of a stream id (a feed, folder, state or the reading list when null). */
		public int unreadCount(String streamId) {
			synchronized (StubServer.this) {
				return unread(stream(streamId));
			}
		}

		/** The stored or computed subscription ordering of a stream id. */
		public String ordering(String streamId) {
			synchronized (StubServer.this) {
				return orderings().get(canon(streamId));
			}
		}

		/** Subscribes to a feed (created with generated articles when unknown), in a folder unless null. */
		public void subscribe(String feedUrl, String folder) {
			synchronized (StubServer.this) {
				Sub s = subscribe(feedUrl);
				if (folder != null) {
					s.labels.add(label(folder));
				}
			}
		}

		public void unsubscribe(String feedUrl) {
			synchronized (StubServer.this) {
				subs.remove(feedUrl);
			}
		}

		/** Adds n new articles to a feed (created when unknown), newest now; returns their ids. */
		public List<String> addArticles(String feedUrl, int n) {
			synchronized (StubServer.this) {
				List<String> ids = new ArrayList<>();
				for (Entry e : addArticles(feed(feedUrl, null, null, 0), n)) {
					ids.add(idOf(e));
				}
				return ids;
			}
		}
	}

	static String canon(String id) {
		if (id != null && id.startsWith("user/")) {
			int i = id.indexOf('/', 5);
			if (i > 0) {
				return "user/-" + id.substring(i);
			}
		}
		return id;
	}

	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request: method, path, query and form parameters, body. */
	static final class Req {
		final HttpExchange x;
		final String method, path;
		final Map<String, List<String>> params = new LinkedHashMap<>();
		String body = "";

		Req(HttpExchange x) throws IOException {
			this.x = x;
			method = x.getRequestMethod();
			path = x.getRequestURI().getRawPath();
			parse(x.getRequestURI().getRawQuery());
			byte[] bytes = x.getRequestBody().readAllBytes();
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
			body = new String(bytes, type.contains("iso-8859-1") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
			if (type.contains("x-www-form-urlencoded")) {
				parse(body);
			}
		}

		void parse(String q) {
			if (q == null) {
				return;
			}
			for (String pair : q.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int i = pair.indexOf('=');
				String k = decode(i < 0 ? pair : pair.substring(0, i));
				params.computeIfAbsent(k, key -> new ArrayList<>()).add(i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		}

		String get(String k) {
			List<String> v = params.get(k);
			return v == null ? null : v.get(0);
		}

		List<String> all(String k) {
			List<String> v = params.get(k);
			return v == null ? new ArrayList<>() : v;
		}

		long num(String k) {
			String v = get(k);
			try {
				return v == null || v.isEmpty() ? 0 : Long.parseLong(v.trim());
			} catch (NumberFormatException e) {
				throw new Fail(404, "bad number " + k);
			}
		}

		String header(String k) {
			String v = x.getRequestHeaders().getFirst(k);
			return v == null ? "" : v;
		}
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** A time in s, ms, µs or ns (told apart by size) as ms; 0 stays 0. */
	static long ms(long t) {
		return t <= 0 ? 0 : t < 100000000000L ? t * 1000 : t < 100000000000000L ? t : t < 100000000000000000L ? t / 1000 : t / 1000000;
	}

	private void handle(HttpExchange x) throws IOException {
		int code = 200;
		String type = "application/json; charset=UTF-8";
		Object out;
		try {
			Req r = new Req(x);
			synchronized (this) {
				out = route(r);
			}
			if (out instanceof Object[]) {
				Object[] o = (Object[]) out;
				type = (String) o[0];
				out = o[1];
			}
		} catch (Fail f) {
			code = f.code;
			out = Json.write(map("errorCode", code, "errorMessage", f.getMessage()));
		} catch (RuntimeException e) {
			code = 500;
			out = Json.write(map("errorCode", code, "errorMessage", String.valueOf(e)));
		}
		byte[] body = out instanceof byte[] ? (byte[]) out : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		if (code == 302) {
			x.sendResponseHeaders(302, -1);
		} else {
			x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
		}
		x.close();
	}

	private Object route(Req r) {
		String p = r.path;
		if (p.startsWith("/v3/")) {
			return fenrira(r, p.substring(4).split("/", -1));
		} else if (p.startsWith("/api/0/")) {
			return gr(r, accounts.get(RIDLY), p.substring(7));
		} else if (p.startsWith("/reader/api/0/")) {
			return gr(r, accounts.get(OLD_READER), p.substring(14));
		} else if (p.equals("/accounts/ClientLogin")) {
			Account a = accounts.get(OLD_READER);
			if (!a.email.equalsIgnoreCase(String.valueOf(r.get("Email")).trim()) || !a.password.equals(r.get("Passwd"))) {
				// This refusal goes through handle's catch, so it reaches the client as a JSON
				// body whose errorMessage is Error=BadAuthentication. Google's ClientLogin instead
				// sends 403 with that line as a plain-text body.
				throw new Fail(403, "Error=BadAuthentication");
			}
			// SID and LSID are always the word none, and Auth is the account's first stored token,
			// the same on every sign-in until tokens are cleared. Google's ClientLogin returns
			// real values for all three.
			return text("SID=none\nLSID=none\nAuth=" + a.accessToken() + "\n");
		} else if (p.equals("/_ah/login")) {
			Account a = accounts.get(RIDLY);
			if (!a.password.equals(r.get("auth"))) {
				throw new Fail(401, "unknown auth token");
			}
			String cookie = newToken("acsid");
			a.tokens.add(cookie);
			r.x.getResponseHeaders().set("Set-Cookie", "ACSID=" + cookie + "; Path=/");
			r.x.getResponseHeaders().set("Location", r.get("continue") == null ? "/" : r.get("continue"));
			throw new Fail(302, "redirect");
		} else if (p.equals("/ajax/services/feed/find")) {
			return search(String.valueOf(r.get("q")).trim());
		} else if (p.equals("/m")) {
			return mobilize(r.get("u"), r.get("url"));
		} else if (p.equals("/s2/favicons")) {
			// A flat square coloured from the domain name. The public favicon service at this path
			// returns the site's own icon.
			return new Object[] {"image/png", png(String.valueOf(r.get("domain")), 16)};
		} else if (p.startsWith("/site/")) {
			Entry e = find(p.substring(6).replace(".html", ""));
			return new Object[] {"text/html; charset=UTF-8", "<html><head><title>" + html(e.title) + "</title></head><body><h1>"
					+ html(e.title) + "</h1><p>By " + html(e.author) + "</p>" + content(e) + "</body></html>"};
		} else if (p.startsWith("/img/")) {
			return new Object[] {"image/png", png(p, 64)};
		} else if (p.startsWith("/media/")) {
			return new Object[] {"audio/mpeg", mp3()};
		} else if (p.startsWith("/__stub/")) {
			return control(r, p.substring(8));
		}
		throw new Fail(404, "no such path " + p);
	}

	static Object[] text(String s) {
		return new Object[] {"text/plain; charset=UTF-8", s};
	}

	private Object control(Req r, String what) {
		if (what.equals("reset")) {
			reset();
		} else if (what.equals("expire-tokens")) {
			expireTokens();
		} else if (what.equals("deny-authorization")) {
			denyAuthorization = !"false".equals(r.get("on"));
		} else if (what.equals("items")) {
			for (Account a : accounts.values()) {
				if (r.get("service") == null || a.service.equals(r.get("service"))) {
					a.addArticles(r.get("feed"), r.get("n") == null ? 3 : (int) r.num("n"));
				}
			}
		} else if (what.equals("state")) {
			Account a = accounts.get(r.get("service") == null ? FENRIRA : r.get("service"));
			List<Object> subs = new ArrayList<>(), items = new ArrayList<>();
			for (Sub s : a.subs.values()) {
				subs.add(map("url", s.feed.url, "title", a.title(s), "labels", s.labels, "unread", a.unread(s.feed.entries)));
			}
			for (Entry e : a.entries.values()) {
				items.add(map("id", a.idOf(e), "feed", e.feed.url, "title", e.title, "read", e.read, "tags", e.tags));
			}
			return Json.write(map("userId", a.uid, "labels", a.labels.keySet(), "orderings", a.orderings(),
					"subscriptions", subs, "items", items));
		} else {
			throw new Fail(404, "no such control " + what);
		}
		return text("OK");
	}

	// Fenrira (/v3/...)

	private Object fenrira(Req r, String[] seg) {
		Account a = accounts.get(FENRIRA);
		String m = r.method, what = seg[0];
		if (what.equals("auth")) {
			return oauth(r, a, seg.length > 1 ? seg[1] : "");
		}
		String auth = r.header("Authorization").replaceFirst("^(OAuth|Bearer) ", "");
		if (!a.tokens.contains(auth)) {
			throw new Fail(401, "token expired or unknown");
		}
		String id = seg.length > 1 ? decode(seg[1]) : null;
		if (what.equals("profile")) {
			return Json.write(map("id", a.uid, "email", a.email, "givenName", "Stub", "familyName", "Reader"));
		} else if (what.equals("categories") && m.equals("GET")) {
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, Label> l : a.labels.entrySet()) {
				out.add(map("id", a.full("user/-/category/" + l.getKey()), "label", l.getValue().title));
			}
			return Json.write(out);
		} else if (what.equals("categories") && m.equals("PATCH")) {
			String label = (String) ((Map<?, ?>) new Json(r.body).value()).get("label");
			Label l = a.labels.get(folder(a, id));
			if (l == null) {
				throw new Fail(404, "no such category");
			}
			l.title = label;
		} else if (what.equals("categories") && m.equals("DELETE")) {
			a.deleteLabel(folder(a, id));
		} else if (what.equals("subscriptions") && m.equals("GET")) {
			List<Object> out = new ArrayList<>();
			for (Sub s : a.subs.values()) {
				List<Object> cats = new ArrayList<>();
				for (String l : s.labels) {
					cats.add(map("id", a.full("user/-/category/" + l), "label", a.labels.get(l).title));
				}
				out.add(map("id", "feed/" + s.feed.url, "title", a.title(s), "website", s.feed.site, "categories", cats,
						"updated", a.newest(s.feed.entries), "sortid", s.feed.sortid));
			}
			return Json.write(out);
		} else if (what.equals("subscriptions") && (m.equals("PATCH") || m.equals("POST"))) {
			Map<?, ?> body = (Map<?, ?>) new Json(r.body).value();
			String feedId = (String) body.get("id");
			if (!feedId.startsWith("feed/")) {
				throw new Fail(404, "not a feed id");
			}
			Sub s = a.subscribe(feedId.substring(5));
			if (body.get("title") != null) {
				s.title = (String) body.get("title");
			}
			if (body.get("categories") != null) {
				s.labels.clear();
				for (Object c : (List<?>) body.get("categories")) {
					Map<?, ?> cat = (Map<?, ?>) c;
					if (!isFolder(a, (String) cat.get("id"))) {
						continue;
					}
					String name = a.label(folder(a, (String) cat.get("id")));
					if (cat.get("label") != null && !a.labels.get(name).title.equals(cat.get("label"))) {
						a.labels.get(name).title = (String) cat.get("label");
					}
					s.labels.add(name);
				}
			}
		} else if (what.equals("subscriptions") && m.equals("DELETE")) {
			if (a.subs.remove(id.replaceFirst("^feed/", "")) == null) {
				throw new Fail(404, "not subscribed");
			}
		} else if (what.equals("preferences") && m.equals("GET")) {
			Map<String, Object> out = new LinkedHashMap<>(a.prefs);
			for (Map.Entry<String, String> o : a.orderings().entrySet()) {
				out.put("subscriptionOrdering/" + a.full(o.getKey()), o.getValue());
			}
			return Json.write(out);
		} else if (what.equals("preferences") && m.equals("PATCH")) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) new Json(r.body).value()).entrySet()) {
				String k = (String) e.getKey();
				if (k.startsWith("subscriptionOrdering/")) {
					a.orderings.put(canon(k.substring(21)), String.valueOf(e.getValue()));
				} else {
					a.prefs.put(k, String.valueOf(e.getValue()));
				}
			}
		} else if (what.equals("streams") && seg.length == 3) {
			List<Entry> list = a.stream(id);
			if (list == null) {
				throw new Fail(404, "no such stream");
			}
			String[] next = new String[1];
			List<Entry> page = page(list, ms(r.num("newerThan")), 0, "true".equals(r.get("unreadOnly")),
					"oldest".equals(r.get("ranked")), r.get("continuation"), (int) r.num("count"), next);
			List<Object> items = new ArrayList<>();
			for (Entry e : page) {
				items.add(seg[2].equals("ids") ? a.idOf(e) : fenriraEntry(a, e));
			}
			Map<String, Object> out = seg[2].equals("ids") ? map("ids", items)
					: map("id", a.full(canon(id)), "updated", System.currentTimeMillis(), "items", items);
			if (next[0] != null) {
				out.put("continuation", next[0]);
			}
			return Json.write(out);
		} else if (what.equals("entries") && ".mget".equals(id)) {
			List<Object> out = new ArrayList<>();
			for (Object i : (List<?>) ((Map<?, ?>) new Json(r.body).value()).get("ids")) {
				Entry e = a.entry((String) i);
				if (e != null) {
					out.add(fenriraEntry(a, e));
				}
			}
			return Json.write(out);
		} else if (what.equals("markers") && "counts".equals(id)) {
			List<Object> counts = new ArrayList<>();
			List<String> streams = new ArrayList<>();
			streams.add("user/-/category/global.all");
			for (String l : a.labels.keySet()) {
				streams.add("user/-/category/" + l);
			}
			for (String f : a.subs.keySet()) {
				streams.add("feed/" + f);
			}
			for (String s : streams) {
				List<Entry> list = a.stream(s);
				counts.add(map("id", a.full(s), "count", a.unread(list), "updated", a.newest(list)));
			}
			return Json.write(map("unreadcounts", counts));
		} else if (what.equals("markers") && m.equals("POST")) {
			Map<?, ?> body = (Map<?, ?>) new Json(r.body).value();
			String action = (String) body.get("action"), kind = (String) body.get("type");
			boolean read = "markAsRead".equals(action);
			if (!read && !"keepUnread".equals(action) && !"markAsUnread".equals(action)) {
				throw new Fail(404, "unknown action " + action);
			}
			if ("entries".equals(kind)) {
				for (Object i : (List<?>) body.get("entryIds")) {
					Entry e = a.entry((String) i);
					if (e != null) {
						e.read = read;
					}
				}
			} else {
				Object ids = body.get("feeds".equals(kind) ? "feedIds" : "categoryIds");
				long asOf = body.get("asOf") == null ? Long.MAX_VALUE : ms(((Number) body.get("asOf")).longValue());
				for (Object s : ids == null ? new ArrayList<>() : (List<?>) ids) {
					List<Entry> list = a.stream((String) s);
					for (Entry e : list == null ? new ArrayList<Entry>() : list) {
						if (e.published < asOf) {
							e.read = read;
						}
					}
				}
			}
		} else if (what.equals("tags") && m.equals("PUT")) {
			for (Object i : (List<?>) ((Map<?, ?>) new Json(r.body).value()).get("entryIds")) {
				Entry e = a.entry((String) i);
				if (e != null) {
					a.setTag(e, id, true);
				}
			}
		} else if (what.equals("tags") && m.equals("DELETE") && seg.length > 2) {
			for (String i : seg[2].split(",")) {
				Entry e = a.entry(decode(i));
				if (e != null) {
					a.setTag(e, id, false);
				}
			}
		} else if (what.equals("feeds") && m.equals("GET")) {
			if (!id.startsWith("feed/")) {
				throw new Fail(404, "not a feed id");
			}
			Feed f = a.feed(id.substring(5), null, null, 40);
			return Json.write(map("id", "feed/" + f.url, "title", f.title, "description", "Articles from " + f.title,
					"website", f.site, "subscribers", 1));
		} else {
			throw new Fail(404, "no such call " + m + " " + r.path);
		}
		return text("");
	}

	/** Whether id names a folder (label or category); the root and other built-in streams do not. */
	static boolean isFolder(Account a, String id) {
		String c = String.valueOf(canon(id));
		return c.startsWith("user/-/" + a.labelPrefix()) && !c.startsWith("user/-/category/global.");
	}

	/** The folder name of a label or category id, e.g. "user/<uid>/label/<name>". */
	static String folder(Account a, String id) {
		String c = canon(id);
		String prefix = "user/-/" + a.labelPrefix();
		if (!c.startsWith(prefix)) {
			throw new Fail(404, "not a folder id " + id);
		}
		return c.substring(prefix.length());
	}

	private Object oauth(Req r, Account a, String what) {
		if (what.equals("auth")) {
			String redirect = r.get("redirect_uri") == null ? "http://localhost" : r.get("redirect_uri");
			redirect += redirect.endsWith("/") ? "?" : "/?";
			// No sign-in form is ever shown: without a password parameter a code is granted to
			// anyone. A real OAuth 2.0 authorization page has the user sign in and approve first.
			if (r.get("password") != null && (!a.email.equalsIgnoreCase(r.get("email")) || !a.password.equals(r.get("password")))) {
				throw new Fail(403, "wrong email or password");
			}
			String state = r.get("state") == null ? "" : "&state=" + encode(r.get("state"));
			if (denyAuthorization) {
				redirect += "error=access_denied" + state;
			} else {
				String code = newToken("code");
				a.codes.add(code);
				redirect += "code=" + code + state;
			}
			r.x.getResponseHeaders().set("Location", redirect);
			throw new Fail(302, "redirect");
		} else if (what.equals("token") && r.method.equals("POST")) {
			String grant = String.valueOf(r.get("grant_type"));
			// expires_in is always 3600, yet tokens here never lapse with time; they stop working
			// only when expireTokens or reset clears them. Under OAuth 2.0 an access token ends
			// after expires_in seconds.
			Map<String, Object> out = map("token_type", "Bearer", "expires_in", 3600, "id", a.uid);
			// Only the grant type and its code or refresh token are checked. An OAuth 2.0 server
			// also checks the client's id and secret, and the redirect_uri given to the authorize
			// call.
			if (grant.equals("authorization_code") && a.codes.remove(r.get("code"))) {
				String refresh = newToken("refresh");
				a.refreshTokens.add(refresh);
				out.put("refresh_token", refresh);
			} else if (!grant.equals("refresh_token") || !a.refreshTokens.contains(r.get("refresh_token"))) {
				throw new Fail(401, "unknown code or refresh token");
			}
			String token = newToken("access");
			a.tokens.add(token);
			out.put("access_token", token);
			return Json.write(out);
		}
		throw new Fail(404, "no such auth call");
	}

	private Map<String, Object> fenriraEntry(Account a, Entry e) {
		Sub s = a.subs.get(e.feed.url);
		Map<String, Object> m = map("id", a.idOf(e), "title", e.title, "author", e.author,
				"alternate", list(map("href", link(e), "type", "text/html")),
				"origin", map("streamId", "feed/" + e.feed.url, "title", s != null ? a.title(s) : e.feed.title, "htmlUrl", e.feed.site),
				"summary", map("content", e.text, "direction", "ltr"), "content", map("content", content(e), "direction", "ltr"),
				"crawled", e.crawled, "published", e.published, "unread", !e.read);
		List<Object> tags = new ArrayList<>();
		for (String t : e.tags) {
			tags.add(map("id", a.full("user/-/" + t), "label", t.substring(t.lastIndexOf('/') + 1)));
		}
		m.put("tags", tags);
		// an entry of a filed feed carries the feed's categories, as the stream of a category holds it
		List<Object> categories = new ArrayList<>();
		for (String l : s != null ? s.labels : Collections.<String>emptySet()) {
			categories.add(map("id", a.full("user/-/category/" + l), "label", a.labels.get(l).title));
		}
		m.put("categories", categories);
		if (e.image) {
			m.put("visual", map("url", image(e), "width", 64, "height", 64));
		}
		if (e.audio) {
			m.put("enclosure", list(map("href", media(e), "type", "audio/mpeg", "length", mp3().length)));
		}
		return m;
	}

	// Google-Reader-style (Ridly /api/0/..., The Old Reader /reader/api/0/...)

	private Object gr(Req r, Account a, String call) {
		boolean ok;
		if (a.service.equals(RIDLY)) {
			String cookie = "";
			for (String c : r.header("Cookie").split(";")) {
				cookie = c.trim().startsWith("ACSID=") ? c.trim().substring(6) : cookie;
			}
			ok = a.tokens.contains(cookie);
		} else {
			ok = a.tokens.contains(r.header("Authorization").replaceFirst("^GoogleLogin auth=", ""));
		}
		if (!ok) {
			throw new Fail(401, "Unauthorized");
		}
		if (r.method.equals("POST") && r.get("T") == null) { // every write carries the action token
			throw new Fail(400, "no action token");
		}
		if (call.equals("token")) {
			return text(newToken("T"));
		} else if (call.equals("user-info")) {
			return Json.write(map("userId", a.uid, "userName", "Stub Reader", "userProfileId", a.uid, "userEmail", a.email));
		} else if (call.equals("subscription/list")) {
			List<Object> out = new ArrayList<>();
			for (Sub s : a.subs.values()) {
				List<Object> cats = new ArrayList<>();
				for (String l : s.labels) {
					cats.add(map("id", a.full("user/-/label/" + l), "label", l));
				}
				long first = s.feed.entries.stream().mapToLong(e -> e.crawled).min().orElse(0);
				out.add(map("id", "feed/" + s.feed.url, "title", a.title(s), "categories", cats, "sortid", s.feed.sortid,
						"firstitemmsec", String.valueOf(first), "url", s.feed.url, "htmlUrl", s.feed.site,
						"iconUrl", baseUrl() + "/s2/favicons?domain=" + encode(host(s.feed.site))));
			}
			return Json.write(map("subscriptions", out));
		} else if (call.equals("tag/list")) {
			List<Object> out = new ArrayList<>();
			out.add(map("id", a.full("user/-/state/com.google/starred"), "sortid", "FFFFFFFF"));
			out.add(map("id", a.full("user/-/state/com.google/broadcast"), "sortid", "FFFFFFFE"));
			for (Map.Entry<String, Label> l : a.labels.entrySet()) {
				out.add(map("id", a.full("user/-/label/" + l.getKey()), "sortid", l.getValue().sortid));
			}
			return Json.write(map("tags", out));
		} else if (call.equals("preference/stream/list")) {
			Map<String, Object> out = new LinkedHashMap<>();
			for (Map.Entry<String, String> o : a.orderings().entrySet()) {
				out.put(a.full(o.getKey()), list(map("id", "subscription-ordering", "value", o.getValue())));
			}
			return Json.write(map("streamprefs", out));
		} else if (call.equals("preference/stream/set")) {
			if ("subscription-ordering".equals(r.get("k"))) {
				a.orderings.put(canon(r.get("s") == null ? "user/-/state/com.google/root" : r.get("s")), String.valueOf(r.get("v")));
			}
		} else if (call.equals("unread-count")) {
			List<Object> counts = new ArrayList<>();
			List<String> streams = new ArrayList<>();
			streams.add("user/-/state/com.google/reading-list");
			for (String f : a.subs.keySet()) {
				streams.add("feed/" + f);
			}
			for (String l : a.labels.keySet()) {
				streams.add("user/-/label/" + l);
			}
			for (String s : streams) {
				List<Entry> list = a.stream(s);
				counts.add(map("id", a.full(s), "count", a.unread(list), "newestItemTimestampUsec", String.valueOf(a.newest(list) * 1000)));
			}
			return Json.write(map("max", 1000, "unreadcounts", counts));
		} else if (call.startsWith("stream/contents") || call.equals("stream/items/ids")) {
			String id = call.startsWith("stream/contents/") ? decode(call.substring(16)) : r.get("s");
			List<Entry> list = a.stream(id);
			if (list == null) {
				throw new Fail(404, "no such stream");
			}
			String[] next = new String[1];
			boolean unreadOnly = String.valueOf(r.get("xt")).endsWith("/state/com.google/read");
			boolean oldest = "o".equals(r.get("r")) || "oldest".equals(r.get("r"));
			List<Entry> page = page(list, ms(r.num("ot")), ms(r.num("nt")), unreadOnly, oldest, r.get("c"), (int) r.num("n"), next);
			Map<String, Object> out;
			List<Object> items = new ArrayList<>();
			if (call.equals("stream/items/ids")) {
				for (Entry e : page) {
					items.add(map("id", Long.toString(e.id), "directStreamIds", list(), "timestampUsec", String.valueOf(e.crawled * 1000)));
				}
				out = map("itemRefs", items);
			} else {
				for (Entry e : page) {
					items.add(grItem(a, e));
				}
				out = map("id", a.full(canon(id)), "updated", System.currentTimeMillis() / 1000, "items", items);
			}
			if (next[0] != null) {
				out.put("continuation", next[0]);
			}
			return Json.write(out);
		} else if (call.equals("stream/items/contents")) {
			List<Object> items = new ArrayList<>();
			for (String i : r.all("i")) {
				Entry e = a.entry(i);
				if (e != null) {
					items.add(grItem(a, e));
				}
			}
			return Json.write(map("id", a.full("user/-/state/com.google/reading-list"), "updated", System.currentTimeMillis() / 1000, "items", items));
		} else if (call.equals("edit-tag")) {
			for (String i : r.all("i")) {
				Entry e = a.entry(i);
				if (e == null) {
					throw new Fail(404, "no such item " + i);
				}
				for (String t : r.all("a")) {
					a.setTag(e, t, true);
				}
				for (String t : r.all("r")) {
					a.setTag(e, t, false);
				}
			}
		} else if (call.equals("subscription/edit")) {
			String s = String.valueOf(r.get("s"));
			String url = s.startsWith("feed/") ? s.substring(5) : s;
			String ac = String.valueOf(r.get("ac"));
			if (ac.equals("unsubscribe")) {
				if (a.subs.remove(url) == null) {
					throw new Fail(404, "not subscribed");
				}
				return text("OK");
			}
			Sub sub = ac.equals("subscribe") ? a.subscribe(url) : a.subs.get(url);
			if (sub == null) {
				throw new Fail(404, "not subscribed");
			}
			if (r.get("t") != null) {
				sub.title = r.get("t");
			}
			for (String l : r.all("a")) {
				if (isFolder(a, l)) {
					sub.labels.add(a.label(folder(a, l)));
				}
			}
			for (String l : r.all("r")) {
				if (isFolder(a, l)) {
					sub.labels.remove(folder(a, l));
				}
			}
		} else if (call.equals("rename-tag")) {
			a.renameLabel(folder(a, String.valueOf(r.get("s"))), folder(a, String.valueOf(r.get("dest"))));
		} else if (call.equals("disable-tag")) {
			String s = String.valueOf(r.get("s"));
			a.deleteLabel(s.contains("/label/") ? folder(a, s) : String.valueOf(r.get("t")));
		} else if (call.equals("mark-all-as-read")) {
			List<Entry> list = a.stream(r.get("s"));
			if (list == null) {
				throw new Fail(404, "no such stream");
			}
			long ts = ms(r.num("ts"));
			for (Entry e : list) {
				if (ts == 0 || e.published / 1000 <= ts / 1000) { // items show their published time in seconds
					e.read = true;
				}
			}
		} else {
			throw new Fail(404, "no such call " + call);
		}
		return text("OK");
	}

	private Map<String, Object> grItem(Account a, Entry e) {
		Sub s = a.subs.get(e.feed.url);
		List<Object> cats = new ArrayList<>();
		cats.add(a.full("user/-/state/com.google/reading-list"));
		if (e.read) {
			cats.add(a.full("user/-/state/com.google/read"));
		}
		for (String t : e.tags) {
			cats.add(a.full("user/-/" + t));
		}
		for (String l : s != null ? s.labels : Collections.<String>emptySet()) {
			if (!e.tags.contains("label/" + l)) {
				cats.add(a.full("user/-/label/" + l));
			}
		}
		List<Object> enclosures = new ArrayList<>();
		if (e.image) {
			enclosures.add(map("href", image(e), "type", "image/png", "length", "0"));
		}
		if (e.audio) {
			enclosures.add(map("href", media(e), "type", "audio/mpeg", "length", String.valueOf(mp3().length)));
		}
		return map("id", a.idOf(e), "crawlTimeMsec", String.valueOf(e.crawled), "timestampUsec", String.valueOf(e.crawled * 1000),
				"published", e.published / 1000, "updated", e.published / 1000, "title", e.title, "author", e.author,
				"categories", cats, "alternate", list(map("href", link(e), "type", "text/html")),
				"summary", map("direction", "ltr", "content", e.text), "content", map("direction", "ltr", "content", content(e)),
				"origin", map("streamId", "feed/" + e.feed.url, "title", s != null ? a.title(s) : e.feed.title, "htmlUrl", e.feed.site),
				"enclosure", enclosures, "annotations", list(), "likingUsers", list());
	}

	/** Filters by newer/older than (ms, 0 = none) and read state, sorts, and cuts one page after the continuation. */
	static List<Entry> page(List<Entry> list, long newer, long older, boolean unreadOnly, boolean oldest, String cont, int n, String[] next) {
		Comparator<Entry> order = oldest ? OLDEST : OLDEST.reversed();
		List<Entry> l = new ArrayList<>();
		for (Entry e : list) {
			if ((newer == 0 || e.crawled > newer) && (older == 0 || e.crawled < older) && !(unreadOnly && e.read)) {
				l.add(e);
			}
		}
		l.sort(order);
		int from = 0;
		if (cont != null && !cont.isEmpty()) {
			Entry key = new Entry();
			try {
				String[] k = cont.split("_");
				key.crawled = Long.parseLong(k[0], 36);
				key.id = Long.parseUnsignedLong(k[1], 36);
			} catch (RuntimeException e) {
				throw new Fail(404, "bad continuation");
			}
			while (from < l.size() && order.compare(l.get(from), key) <= 0) {
				from++;
			}
		}
		int to = Math.min(l.size(), from + (n <= 0 ? 20 : n));
		next[0] = to < l.size() ? Long.toString(l.get(to - 1).crawled, 36) + "_" + Long.toUnsignedString(l.get(to - 1).id, 36) : null;
		return l.subList(from, to);
	}

	// Links, pages, search, mobilizers, images

	String link(Entry e) {
		return baseUrl() + "/site/" + String.format("%016x", e.id) + ".html";
	}

	String image(Entry e) {
		return baseUrl() + "/img/" + String.format("%016x", e.id) + ".png";
	}

	String media(Entry e) {
		return baseUrl() + "/media/" + String.format("%016x", e.id) + ".mp3";
	}

	String content(Entry e) {
		return "<p>" + html(e.text) + "</p>" + (e.image ? "<p><img src=\"" + image(e) + "\" alt=\"\"></p>" : "")
				+ (e.audio ? "<p><a href=\"" + media(e) + "\">Listen</a></p>" : "")
				+ "<p>From <a href=\"" + html(e.feed.site) + "\">" + html(e.feed.title) + "</a>.</p>";
	}

	/** The entry of a page, image or media name (16 hex digits) in any account. */
	Entry find(String hex) {
		for (Account a : accounts.values()) {
			try {
				Entry e = a.entries.get(Long.parseUnsignedLong(hex, 16));
				if (e != null) {
					return e;
				}
			} catch (NumberFormatException ignored) {
				break;
			}
		}
		throw new Fail(404, "no such article");
	}

	/**
	 * Only feeds that some account already holds can match, plus one feed made up from the query.
	 * The public feed-find service whose reply shape this copies searched feeds across the web.
	 */
	private Object search(String q) {
		Map<String, Feed> hits = new LinkedHashMap<>();
		String lq = q.toLowerCase();
		for (Account a : accounts.values()) {
			for (Feed f : a.feeds.values()) {
				if (!lq.isEmpty() && (f.title.toLowerCase().contains(lq) || f.url.toLowerCase().contains(lq))) {
					hits.putIfAbsent(f.url, f);
				}
			}
		}
		String slug = lq.replaceAll("[^a-z0-9]+", "");
		if (lq.startsWith("http://") || lq.startsWith("https://")) {
			hits.putIfAbsent(q, null);
		} else if (!slug.isEmpty()) {
			hits.putIfAbsent("http://" + slug + ".example.com/feed", null);
		}
		List<Object> entries = new ArrayList<>();
		for (Map.Entry<String, Feed> h : hits.entrySet()) {
			Feed f = h.getValue();
			String title = f != null ? html(f.title) : "All about <b>" + html(q) + "</b>";
			entries.add(map("url", h.getKey(), "title", title, "contentSnippet", "Articles about " + html(q),
					"link", f != null ? f.site : "http://" + host(h.getKey()) + "/"));
		}
		return Json.write(map("responseData", map("query", q, "entries", entries), "responseDetails", null, "responseStatus", 200));
	}

	private Object mobilize(String instapaper, String readability) {
		String link = instapaper != null ? instapaper : String.valueOf(readability);
		int i = link.indexOf("/site/");
		// Only this server's own /site/ pages can be mobilized; any other link gives 404. A real
		// mobilizer fetches and reduces whatever page it is given.
		if (i < 0) {
			throw new Fail(404, "not a page of this server: " + link);
		}
		Entry e = find(link.substring(i + 6).replace(".html", ""));
		String article = "<h1>" + html(e.title) + "</h1>" + content(e);
		return new Object[] {"text/html; charset=UTF-8", instapaper != null
				? "<html><body><div id=\"story\">" + article + "</div><div id=\"footer\">Mobilized</div></body></html>"
				: "<html><body><section id=\"rdb-article-content\">" + article + "</section><!-- End #rdb-article-content --></body></html>"};
	}

	static String host(String url) {
		return url.replaceFirst("^[a-z]+://", "").replaceFirst("[/?#].*", "");
	}

	static String html(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A size x size PNG of one colour picked from the name. */
	static byte[] png(String name, int size) {
		try {
			int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < size; y++) {
					z.write(0);
					for (int x = 0; x < size; x++) {
						z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(data);
		for (long v : new long[] {data.length, -1, crc.getValue()}) {
			if (v == -1) {
				out.write(t);
				out.write(data);
			} else {
				out.write(new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
			}
		}
	}

	/** Ten silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz), about a quarter second. */
	static byte[] mp3() {
		byte[] out = new byte[417 * 10];
		for (int i = 0; i < out.length; i += 417) {
			out[i] = (byte) 0xff;
			out[i + 1] = (byte) 0xfb;
			out[i + 2] = (byte) 0x90;
			out[i + 3] = (byte) 0x64;
		}
		return out;
	}

	// JSON

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static List<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	static List<?> seq(Object o) {
		return o == null ? new ArrayList<>() : (List<?>) o;
	}

	/** A small JSON reader (objects, arrays, strings, numbers, booleans, null) and writer. */
	static final class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			try {
				ws();
				char c = s.charAt(i);
				if (c == '{') {
					Map<String, Object> m = new LinkedHashMap<>();
					i++;
					while (ws() != '}') {
						String k = (String) value();
						ws();
						i++;
						m.put(k, value());
						if (ws() == ',') {
							i++;
						}
					}
					i++;
					return m;
				} else if (c == '[') {
					List<Object> l = new ArrayList<>();
					i++;
					while (ws() != ']') {
						l.add(value());
						if (ws() == ',') {
							i++;
						}
					}
					i++;
					return l;
				} else if (c == '"') {
					StringBuilder sb = new StringBuilder();
					for (i++; s.charAt(i) != '"'; i++) {
						char ch = s.charAt(i);
						if (ch == '\\') {
							ch = s.charAt(++i);
							if (ch == 'u') {
								ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
								i += 4;
							} else {
								ch = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(ch));
							}
						}
						sb.append(ch);
					}
					i++;
					return sb.toString();
				}
				int start = i;
				while (i < s.length() && "+-0123456789.eEtrufalsn".indexOf(s.charAt(i)) >= 0) {
					i++;
				}
				String w = s.substring(start, i);
				return w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : w.equals("null") ? null
						: w.matches("-?\\d+") ? (Object) Long.parseLong(w) : (Object) Double.parseDouble(w);
			} catch (RuntimeException e) {
				throw new Fail(404, "bad JSON at " + i);
			}
		}

		char ws() {
			while (Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return s.charAt(i);
		}

		static String write(Object o) {
			StringBuilder sb = new StringBuilder();
			write(sb, o);
			return sb.toString();
		}

		static void write(StringBuilder sb, Object o) {
			if (o instanceof Map) {
				sb.append('{');
				for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator(); it.hasNext();) {
					Map.Entry<?, ?> e = it.next();
					write(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
					sb.append(it.hasNext() ? "," : "");
				}
				sb.append('}');
			} else if (o instanceof Collection) {
				sb.append('[');
				for (Iterator<?> it = ((Collection<?>) o).iterator(); it.hasNext();) {
					write(sb, it.next());
					sb.append(it.hasNext() ? "," : "");
				}
				sb.append(']');
			} else if (o instanceof String) {
				sb.append('"');
				for (char c : ((String) o).toCharArray()) {
					if (c == '"' || c == '\\') {
						sb.append('\\').append(c);
					} else if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
				sb.append('"');
			} else {
				sb.append(o);
			}
		}
	}
}
