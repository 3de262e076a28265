/*
 * Stand-in for the DPS-League's web service, which can't be had: a plain HTTP server on this
 * machine that keeps its records in memory. The program's fixed addresses reach it through the
 * JVM proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>); it routes by path.
 */
package league;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves requirements.php, upload.php and league.php under /files/league/ and
 * /jprojects/&lt;project&gt;/version. Usage: {@code LeagueServer <port> [data file]}.
 */
public class LeagueServer {

	private final Path data;
	private final HttpServer server;
	private final Set<String> hashes = new HashSet<>();
	/** mission;player → dps;time, the best DPS of each player per mission */
	private final Map<String, float[]> records = new TreeMap<>();

	public LeagueServer(int port, Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		LeagueServer league = new LeagueServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/league/requirements.txt"));
		league.start();
		System.out.println("DPS-League stand-in listening on 127.0.0.1:" + league.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String answer;
		int status = 200;
		try {
			if (path.equals("/files/league/requirements.php"))
				answer = requirements(query(exchange, "mission"));
			else if (path.equals("/files/league/upload.php") && exchange.getRequestMethod().equals("POST"))
				answer = upload(exchange.getRequestBody());
			else if (path.equals("/files/league/league.php"))
				answer = league();
			else if (path.startsWith("/jprojects/") && path.endsWith("/version"))
				answer = lookUp("version", path.substring("/jprojects/".length(), path.length() - "/version".length()));
			else {
				status = 404;
				answer = "not found";
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = "bad request: " + e.getMessage();
		}
		byte[] body = (answer == null ? "unknown" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return "";
	}

	/** The fields after kind|key of the data file's line kind|key|..., joined by line breaks; null if none */
	private String lookUp(String kind, String key) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] fields = line.split("\\|");
			if (fields.length > 2 && fields[0].equals(kind) && fields[1].equals(key))
				return String.join("\n", List.of(fields).subList(2, fields.length));
		}
		return null;
	}

	private String requirements(String mission) throws IOException {
		String answer = lookUp("mission", mission);
		return answer == null ? "unknown" : answer;
	}

	private synchronized String upload(InputStream body) throws IOException {
		String mission = null;
		String hash = null;
		String time = null;
		Map<String, Float> players = new TreeMap<>();
		for (String line : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
			String[] field = line.split("=", 2);
			if (field.length < 2)
				continue;
			switch (field[0]) {
				case "mission": mission = field[1]; break;
				case "hash": hash = field[1]; break;
				case "time": time = field[1]; break;
				case "player":
					String[] player = field[1].split(";");
					players.put(player[0], Float.parseFloat(player[1]));
					break;
				default: break;
			}
		}
		if (mission == null || hash == null || time == null || players.isEmpty())
			throw new IllegalArgumentException("mission, time, hash and players are needed");
		if (!hashes.add(hash))
			return "Refused: this combat was uploaded before.";
		int recorded = 0;
		for (Map.Entry<String, Float> player : players.entrySet()) {
			float[] best = records.get(mission + ";" + player.getKey());
			if (best == null || player.getValue() > best[0]) {
				records.put(mission + ";" + player.getKey(), new float[] { player.getValue(), Float.parseFloat(time) });
				recorded++;
			}
		}
		return "Recorded " + recorded + " of " + players.size() + " players for " + mission + ".";
	}

	private synchronized String league() {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, float[]> record : records.entrySet())
			s.append(record.getKey()).append(String.format(Locale.ROOT, ";%.2f;%.0f%n", record.getValue()[0], record.getValue()[1]));
		return s.toString();
	}
}
