// Stand-in data of the operator's bus-information server (see BusServer): lines, stations, detours, ad, update,
// and the clock-computed bus schedule. Read from the class-path file /busserver/data.json; tests read it too.
package busserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Data {
	public int dwellSeconds;// time a bus stands at a station
	public int travelSeconds;// time from one station to the next
	public List<Station> stations;
	public List<Line> lines;
	public List<Detour> detours;
	public List<Ad> ads;
	public Update update;

	public static class Station {
		public String id, name;
		public double lat, lng;// WGS-84
	}

	public static class Line {
		public String name, hours, fare;
		public boolean comfort;
		public List<String> stations;// station ids in the up direction (isUpDown 0); down is the reverse
		public List<Integer> upBuses, downBuses;
	}

	public static class Detour {
		public String line, reason;
		public int isUpDown, start, end;// 1-based station numbers in that direction
	}

	public static class Ad {
		public int type;
		public String path, url;
	}

	public static class Update {
		public String version, description, link;// link: a path on this server
	}

	public static class Bus {
		public String lng, lat;
		public int busNo, lastStation, isStation, factor, away;
	}

	public static Data load() {
		return new Gson().fromJson(new InputStreamReader(Data.class.getResourceAsStream("/busserver/data.json"),
				StandardCharsets.UTF_8), Data.class);
	}

	/** The station of that id or name. */
	public Station station(String id) {
		for (Station s : stations)
			if (s.id.equals(id) || s.name.equals(id))
				return s;
		return null;
	}

	/** The line of that name; "1", "1路" and " 1路 " all name 1路. */
	public Line line(String name) {
		for (Line l : lines)
			if (key(l.name).equals(key(name)))
				return l;
		return null;
	}

	static String key(String name) {
		return name.trim().toUpperCase().replaceAll("路$", "");
	}

	/** The stations of a line in riding order. */
	public List<Station> route(Line line, int isUpDown) {
		List<Station> r = new ArrayList<Station>();
		for (String id : line.stations)
			r.add(station(id));
		if (isUpDown == 1)
			Collections.reverse(r);
		return r;
	}

	/** Names of the lines through a station, joined by ",". */
	public String passLine(Station s) {
		StringBuilder b = new StringBuilder();
		for (Line l : lines)
			if (l.stations.contains(s.id))
				b.append(b.length() > 0 ? "," : "").append(l.name);
		return b.toString();
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/**
	 * The buses of a line and direction at a time. Each bus runs the route in a loop of n legs (stand dwellSeconds at a
	 * station, travelSeconds to the next; the last leg is the turn at the terminus, when the bus is not reported), the
	 * buses spread evenly over the loop.
	 */
	public List<Bus> buses(Line line, int isUpDown, long millis) {
		List<Station> r = route(line, isUpDown);
		List<Integer> nos = isUpDown == 0 ? line.upBuses : line.downBuses;
		int leg = dwellSeconds + travelSeconds, cycle = r.size() * leg;
		List<Bus> list = new ArrayList<Bus>();
		for (int k = 0; k < nos.size(); k++) {
			long phase = (millis / 1000 + (long) k * cycle / nos.size()) % cycle;
			int i = (int) (phase / leg), in = (int) (phase % leg);
			if (i == r.size() - 1 && in >= dwellSeconds)
				continue;
			Bus b = new Bus();
			b.busNo = nos.get(k);
			b.lastStation = i + 1;
			b.isStation = in < dwellSeconds ? 0 : 1;
			double f = b.isStation == 0 ? 0 : (in - dwellSeconds) / (double) travelSeconds;
			Station s = r.get(i), t = r.get(Math.min(i + 1, r.size() - 1));
			b.lat = String.format(Locale.ROOT, "%.6f", s.lat + (t.lat - s.lat) * f);
			b.lng = String.format(Locale.ROOT, "%.6f", s.lng + (t.lng - s.lng) * f);
			// comfort index 1..10 (10 empty) from a load in % that varies by bus, place and minute; -1 without counters
			b.factor = line.comfort ? 10 - (int) ((b.busNo * 37 + millis / 60000 * 11 + b.lastStation * 17) % 100) / 10 : -1;
			for (Detour d : detours)
				if (line == line(d.line) && d.isUpDown == isUpDown && b.lastStation >= d.start && b.lastStation < d.end
						&& (b.lastStation > d.start || b.isStation == 1))
					b.away = 2;
			list.add(b);
		}
		return list;
	}
}
