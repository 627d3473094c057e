// Stand-in for the operator's bus-information server that the app calls at ServerURL.IP (/WifiBusInterface/...,
// /WifiMobileLbs/..., /tmlbs/bus.png): a JDK HttpServer on 127.0.0.1 answering from its own made-up Data
// (/busserver/data.json on the class path). Point the app at it with ServerURL.setUrls(server.url()).
package busserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import busserver.Data.Bus;
import busserver.Data.Detour;
import busserver.Data.Line;
import busserver.Data.Station;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class BusServer {
	private static final String BUS = "/WifiBusInterface/transfer/", LBS = "/WifiMobileLbs/lbs/portal!";
	public static final Path FEEDBACK_FILE = Paths.get("target", "busserver-feedback.txt");

	public final Data data = Data.load();
	/** Feedback messages received (guest!sendMsg), oldest first; also appended to FEEDBACK_FILE. */
	public final List<Feedback> feedback = new CopyOnWriteArrayList<Feedback>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;

	public static class Feedback {
		public String content, phone;
	}

	public static BusServer start(int port) {
		BusServer s = new BusServer();
		try {
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8199).url());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json;charset=UTF-8";
		int code = 200;
		byte[] body;
		try {
			Map<String, String> p = params(ex);
			boolean image = path.equals("/tmlbs/bus.png");
			for (Data.Ad a : data.ads)
				image |= a.path.equals(path);
			if (image) {
				body = png(path.startsWith("/tmlbs") ? 0x4caf50 : 0x3a7bd5);
				type = "image/png";
			} else {
				String text = answer(path, p);
				if (text == null) {
					code = 404;
					text = "";
				}
				body = text.getBytes(StandardCharsets.UTF_8);
				if (path.startsWith(LBS + "to"))
					type = "text/html;charset=UTF-8";
				else if (!text.startsWith("[") && !text.startsWith("{"))
					type = "text/plain;charset=UTF-8";
			}
		} catch (RuntimeException e) {
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Form fields of the body and the query, UTF-8. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String all = (q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : all.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	/** The body for a path, null for an unknown path. */
	private String answer(String path, Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		Line line = p.containsKey("lineName") ? data.line(p.get("lineName")) : null;
		switch (path) {
		case BUS + "line!getLineLike.action":
			for (Line l : data.lines)
				if (l.name.toUpperCase().contains(p.get("lineName").trim().toUpperCase()))
					list.add(map("line_name", l.name));
			return gson.toJson(list);
		case BUS + "line!getLineAll.action":
			return line == null ? "[]" : gson.toJson(Arrays.asList(lineInfo(line, 0), lineInfo(line, 1)));
		case BUS + "line!getLine.action":
			return line == null ? "" : gson.toJson(lineInfo(line, num(p, "isUpDown")));
		case BUS + "station!getStationLike.action":
			for (Station s : data.stations)
				if (s.name.contains(p.get("stationName").trim()))
					list.add(map("stationName", s.name));
			return gson.toJson(list);
		case BUS + "station!getStationLikeMore.action":
			for (Station s : data.stations)
				if (s.name.contains(p.get("stationName").trim()))
					list.add(stationInfo(s));
			return gson.toJson(list);
		case BUS + "line!getNearLine.action":
		case BUS + "station!getNearStation.action":
			return gson.toJson(near(path.contains("Line"), Double.parseDouble(p.get("lat")),
					Double.parseDouble(p.get("lng")), Double.parseDouble(p.get("length"))));
		case BUS + "bus!getBusWaiting.action":
			if (line == null)
				return "";
			List<Bus> buses = data.buses(line, num(p, "isUpDown"), System.currentTimeMillis());
			return gson.toJson(map("message", message(buses, num(p, "stationNum")), "bus", buses));
		case BUS + "bus!getBusCome.action":
			if (line != null)
				for (Bus b : data.buses(line, num(p, "isUpDown"), System.currentTimeMillis())) {
					int away = num(p, "stationNum") - b.lastStation;
					if (away == 0 && b.isStation == 0 || away > 0 && away <= num(p, "len"))
						return "1";
				}
			return "0";
		case BUS + "line!getAway.action":
			for (Detour d : data.detours)
				if (line != null && data.line(d.line) == line && d.isUpDown == num(p, "isUpDown"))
					list.add(map("line_no", line.name, "is_up_down", d.isUpDown, "off_line_string", d.reason,
							"start_label_no", d.start, "end_label_no", d.end));
			return gson.toJson(list);
		case BUS + "line!getComfortLine.action":
			StringBuilder c = new StringBuilder();
			for (Line l : data.lines)
				if (l.comfort)
					c.append(c.length() > 0 ? "," : "").append(Data.key(l.name));
			return c.toString();
		case BUS + "bus!queryBusTransfer.action":
			return gson.toJson(transfer(data.station(p.get("startStation")), data.station(p.get("endStation")),
					p.containsKey("transferType") ? num(p, "transferType") : 2));
		case BUS + "guest!sendMsg.action":
			Feedback f = new Feedback();
			f.content = p.get("content");
			f.phone = p.get("phone");
			feedback.add(f);
			try {
				Files.createDirectories(FEEDBACK_FILE.getParent());
				Files.write(FEEDBACK_FILE, (new java.util.Date() + "\t" + f.phone + "\t" + f.content + "\n")
						.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return "1";
		case LBS + "getApp.action":
			return gson.toJson(map("version", data.update.version, "description", data.update.description,
					"link", url() + data.update.link));
		case LBS + "getImages.action":
			for (Data.Ad a : data.ads)
				if (String.valueOf(a.type).equals(p.get("type")))
					list.add(map("path", a.path, "url", a.url));
			return gson.toJson(list);
		case LBS + "toChannel.action":
		case LBS + "toRecommend.action":
			boolean channel = path.contains("Channel");
			StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
					.append(channel ? "频道" : "推荐").append("</title></head><body><h3>")
					.append(channel ? "公交线路" : "舒适线路").append("</h3>");
			for (Line l : data.lines) {
				List<Station> r = data.route(l, 0);
				if (channel || l.comfort)
					h.append("<p>").append(l.name).append(" ").append(r.get(0).name).append("—")
							.append(r.get(r.size() - 1).name).append(" 运营时间:").append(l.hours).append(" 票价:")
							.append(l.fare).append("</p>");
			}
			return h.append("</body></html>").toString();
		}
		return null;
	}

	private static int num(Map<String, String> p, String name) {
		return Integer.parseInt(p.get(name).trim());
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private Map<String, Object> lineInfo(Line l, int isUpDown) {
		List<Station> r = data.route(l, isUpDown);
		List<Object> stations = new ArrayList<Object>(), points = new ArrayList<Object>();
		for (Station s : r) {
			stations.add(map("stationId", s.id, "stationName", s.name, "lat", "" + s.lat, "lng", "" + s.lng));
			points.add(map("lat", "" + s.lat, "lng", "" + s.lng));
		}
		return map("lineInfo", "运营时间:" + l.hours + ";票价:" + l.fare + ";首末站:" + r.get(0).name + "—"
				+ r.get(r.size() - 1).name, "isUpDown", isUpDown, "stations", stations, "points", points);
	}

	private Map<String, Object> stationInfo(Station s) {
		return map("stationId", s.id, "stationName", s.name, "passLine", data.passLine(s), "lat", "" + s.lat, "lng",
				"" + s.lng);
	}

	/** NearLineInfo of each line and direction (lines) or StationInfo (stations) within length metres, nearest first. */
	private List<Object> near(boolean lines, double lat, double lng, double length) {
		List<Object[]> found = new ArrayList<Object[]>();
		if (lines) {
			for (Line l : data.lines)
				for (int d = 0; d < 2; d++) {
					List<Station> r = data.route(l, d);
					int best = -1;
					for (int i = 0; i < r.size(); i++)
						if (Data.distance(lat, lng, r.get(i).lat, r.get(i).lng) <= length && (best < 0
								|| Data.distance(lat, lng, r.get(i).lat, r.get(i).lng) < Data.distance(lat, lng,
										r.get(best).lat, r.get(best).lng)))
							best = i;
					if (best >= 0)
						found.add(new Object[] { Data.distance(lat, lng, r.get(best).lat, r.get(best).lng),
								map("lineName", l.name, "timeInfo", l.hours, "stationName", r.get(best).name,
										"stationNum", best + 1, "isUpDown", d, "toStation", r.get(r.size() - 1).name) });
				}
		} else {
			for (Station s : data.stations)
				if (Data.distance(lat, lng, s.lat, s.lng) <= length)
					found.add(new Object[] { Data.distance(lat, lng, s.lat, s.lng), stationInfo(s) });
		}
		found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		List<Object> r = new ArrayList<Object>();
		for (Object[] o : found)
			r.add(o[1]);
		return r;
	}

	/** The nearest two buses coming to station n (1-based), one text each ending in ";". */
	private static String message(List<Bus> buses, int n) {
		List<Bus> coming = new ArrayList<Bus>();
		for (Bus b : buses)
			if (b.lastStation < n || b.lastStation == n && b.isStation == 0)
				coming.add(b);
		coming.sort((x, y) -> (y.lastStation * 2 + y.isStation) - (x.lastStation * 2 + x.isStation));
		if (coming.isEmpty())
			return "本站前方暂无车辆;";
		StringBuilder m = new StringBuilder();
		for (int k = 0; k < coming.size() && k < 2; k++) {
			Bus b = coming.get(k);
			m.append(k == 0 ? "最近一辆:" : "下一辆:").append(b.busNo)
					.append(b.lastStation == n ? "号车已到站;" : "号车距本站还有" + (n - b.lastStation) + "站;");
		}
		return m.toString();
	}

	/**
	 * BusChangeScheme list: direct rides (fewest stops first), then, when rides allows 2, one change at a shared
	 * station between two lines that give no direct ride (the fewest stops for each pair of lines).
	 */
	private List<Object> transfer(Station a, Station b, int rides) {
		List<Object> direct = new ArrayList<Object>();
		Map<String, Map<String, Object>> change = new LinkedHashMap<String, Map<String, Object>>();
		if (a == null || b == null)
			return direct;
		Set<Line> directLines = new HashSet<Line>();
		for (Line l : data.lines)
			for (int d = 0; d < 2; d++) {
				List<Station> r = data.route(l, d);
				if (r.contains(a) && r.indexOf(b) > r.indexOf(a)) {
					direct.add(scheme(l.name, 0, r.indexOf(b) - r.indexOf(a), ride(l, r, r.indexOf(a), r.indexOf(b))));
					directLines.add(l);
				}
			}
		for (Line l1 : data.lines)
			for (Line l2 : data.lines)
				for (int d = 0; d < 4; d++) {
					List<Station> r1 = data.route(l1, d / 2), r2 = data.route(l2, d % 2);
					int i = r1.indexOf(a), j = r2.indexOf(b);
					if (rides < 2 || l1 == l2 || directLines.contains(l1) || directLines.contains(l2) || i < 0 || j < 0)
						continue;
					for (int k = i + 1; k < r1.size(); k++) {
						int q = r2.indexOf(r1.get(k)), n = k - i + j - q;
						Map<String, Object> old = change.get(l1.name + l2.name);
						if (q >= 0 && q < j && (old == null || n < (Integer) old.get("stations")))
							change.put(l1.name + l2.name, scheme(l1.name + "→" + l2.name, 1, n, ride(l1, r1, i, k),
									ride(l2, r2, q, j)));
					}
				}
		List<Object> more = new ArrayList<Object>(change.values());
		for (List<Object> s : Arrays.asList(direct, more))
			s.sort((x, y) -> (Integer) ((Map<?, ?>) x).get("stations") - (Integer) ((Map<?, ?>) y).get("stations"));
		direct.addAll(more);
		return direct;
	}

	private static Map<String, Object> scheme(String lines, int transfers, int stations, String... steps) {
		return map("lines", lines, "transfers", transfers, "stations", stations, "steps", Arrays.asList(steps));
	}

	private static String ride(Line l, List<Station> r, int from, int to) {
		return "在" + r.get(from).name + "上车,乘坐" + l.name + "(开往" + r.get(r.size() - 1).name + "方向),经过"
				+ (to - from) + "站,在" + r.get(to).name + "下车";
	}

	/** A small solid PNG. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
