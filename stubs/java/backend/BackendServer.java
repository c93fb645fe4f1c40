/*
 * A stand-in for the Ecolife app's server, for development and tests. It answers every path under
 * /ecolife/api/ that the app's api classes post to, doing the work on data kept in memory while it
 * runs (seeded from backend-seed.json on the class path), and serves the images its replies name:
 * solid-colour PNGs under /ecolife/images/, uploaded avatars under /ecolife/uploads/ and the share
 * picture drawn by share/getimage. Point the app at it with the system property ecolife.server set
 * to getBaseUrl(), or run it alone: java backend.BackendServer PORT
 */
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class BackendServer extends NanoHTTPD {

	private static final String API = "/ecolife/api/";
	private final Backend backend = new Backend();

	static {
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * A server on 127.0.0.1 at port, or at a free port when port is 0.
	 */
	public BackendServer(int port) {
		super("127.0.0.1", port);
	}

	/**
	 * Starts serving; the system property ecolife.version, when set, is the version that
	 * user/checkupdate answers.
	 */
	@Override
	public void start() throws IOException {
		String version = System.getProperty("ecolife.version");
		if (version != null) {
			setVersion(Integer.parseInt(version));
		}
		super.start(SOCKET_READ_TIMEOUT, true);
		backend.baseUrl = getBaseUrl();
	}

	public int getPort() {
		return getListeningPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	public void setVersion(int version) {
		backend.version = version;
	}

	@Override
	public Response serve(IHTTPSession session) {
		try {
			Map<String, String> files = new HashMap<String, String>();
			if (session.getMethod() == Method.POST) {
				session.parseBody(files);
			}
			Map<String, String> p = session.getParms();
			String path = session.getUri();
			synchronized (backend) {
				if (path.startsWith("/ecolife/images/") && path.endsWith(".png")) {
					JsonElement colour = backend.seed.getAsJsonObject("colors").get(path.substring(16, path.length() - 4));
					return colour == null ? notFound() : png(solid(Color.decode(colour.getAsString())));
				}
				if (path.startsWith("/ecolife/uploads/")) {
					byte[] upload = backend.uploads.get(path.substring(17));
					return upload == null ? notFound() : image(path.endsWith(".png") ? "image/png" : "image/jpeg", upload);
				}
				if (path.equals(API + "share/getimage")) {
					return png(share(p));
				}
				byte[] avatar = files.containsKey("avatar") ? Files.readAllBytes(Paths.get(files.get("avatar"))) : null;
				Object reply = path.startsWith(API) ? backend.answer(path.substring(API.length()), p, avatar, p.get("avatar")) : null;
				if (reply == null) {
					return notFound();
				}
				if (reply instanceof String) {
					return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", (String) reply);
				}
				return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8",
						new GsonBuilder().disableHtmlEscaping().create().toJson(reply));
			}
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
		}
	}

	private static Response notFound() {
		return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
	}

	private static Response image(String type, byte[] data) {
		return newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(data), data.length);
	}

	private static Response png(BufferedImage picture) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		return image("image/png", out.toByteArray());
	}

	private static BufferedImage solid(Color colour) {
		BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		return picture;
	}

	// The picture shared to Facebook: the numbers of a finished session, as given in the query
	private static BufferedImage share(Map<String, String> p) {
		String[][] rows = {{"Trees", "tree", ""}, {"Ecopoints", "ecopoint", ""}, {"Distance", "distance", " m"},
				{"Time", "time", " s"}, {"Calories", "calories", ""}, {"CO2 saved", "co2", " g"}};
		BufferedImage picture = new BufferedImage(600, 320, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(0x2e7d32));
		g.fillRect(0, 0, 600, 320);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
		g.drawString("My Ecolife trip", 30, 55);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
		for (int i = 0; i < rows.length; i++) {
			String value = p.get(rows[i][1]) == null ? "0" : p.get(rows[i][1]);
			g.drawString(rows[i][0] + ": " + value + rows[i][2], 30 + i % 2 * 290, 125 + i / 2 * 70);
		}
		g.dispose();
		return picture;
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		server.start();
		System.out.println("Ecolife backend stand-in at " + server.getBaseUrl());
		Thread.currentThread().join();
	}
}
