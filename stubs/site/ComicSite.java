/*
 * Stand-in for the comic site m.chuixue.com, which can't be reached here: a small HTTP server on
 * 127.0.0.1 port 80 (stubs/hosts points the site's name at it) that computes every answer from the
 * comics in comics.txt beside it and from the request, in the shapes the app's parsers read:
 *   GET  /                         the front page: hot, finished and serialised sections
 *   GET  /manhua/<id>/             a comic's page: name, cover, intro, details, chapter list
 *   GET  /manhua/<id>/<n>.html     a chapter page: its title and picture URLs
 *   GET  /cover/<id>.png, /pic/<id>/<n>/<p>.png   small solid pictures, coloured from the ids
 *   GET  /getact.asp?...&key=K&...  search page (K is gb2312 percent-encoded), three to a page
 *   POST /search.asp?              JSON search; the form field key is gb2312 percent-encoded
 * Anything else is 404. Run alone with: java stubs/site/ComicSite.java [data file]
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ComicSite implements HttpHandler {
	static final String HOST = "http://m.chuixue.com";
	static final int SECTION = 11;// 首页每栏
	static final int PAGESIZE = 3;// 搜索每页

	static class Comic {
		String id, title, status;
		boolean finished;
		List<String> chapters = new ArrayList<String>();
		List<Integer> pages = new ArrayList<Integer>();
	}

	final List<Comic> comics = new ArrayList<Comic>();

	ComicSite(String dataPath) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataPath), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			String[] f = line.split("\\|");
			Comic c = new Comic();
			c.id = f[0];
			c.title = f[1];
			c.status = f[2];
			c.finished = f[3].equals("1");
			for (String ch : f[4].split(",")) {
				c.chapters.add(ch.substring(0, ch.lastIndexOf(':')));
				c.pages.add(Integer.parseInt(ch.substring(ch.lastIndexOf(':') + 1)));
			}
			comics.add(c);
		}
	}

	public static HttpServer start(String dataPath) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new ComicSite(dataPath));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/site/comics.txt");
		System.out.println("comic site stand-in on http://127.0.0.1:80/");
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		Matcher m;
		if (ex.getRequestMethod().equals("POST") && path.equals("/search.asp")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			send(ex, "application/json", jsonSearch(gb(URLDecoder.decode(param(body, "key"), "UTF-8"))));
		} else if (path.equals("/")) {
			send(ex, "text/html", frontPage());
		} else if (path.equals("/getact.asp") && query != null) {
			send(ex, "text/html", htmlSearch(gb(param(query, "key")), Integer.parseInt(param(query, "page"))));
		} else if ((m = Pattern.compile("/manhua/(\\d+)/").matcher(path)).matches() && find(m.group(1)) != null) {
			send(ex, "text/html", comicPage(find(m.group(1))));
		} else if ((m = Pattern.compile("/manhua/(\\d+)/(\\d+)\\.html").matcher(path)).matches()
				&& chapter(m.group(1), m.group(2)) > 0) {
			send(ex, "text/html", chapterPage(find(m.group(1)), Integer.parseInt(m.group(2))));
		} else if ((m = Pattern.compile("/cover/(\\d+)\\.png").matcher(path)).matches() && find(m.group(1)) != null) {
			sendPng(ex, Integer.parseInt(m.group(1)) * 40 % 256 << 16);
		} else if ((m = Pattern.compile("/pic/(\\d+)/(\\d+)/(\\d+)\\.png").matcher(path)).matches()
				&& Integer.parseInt(m.group(3)) < chapter(m.group(1), m.group(2))) {
			sendPng(ex, Integer.parseInt(m.group(1)) * 40 % 256 << 16 | Integer.parseInt(m.group(2)) * 60 % 256 << 8
					| Integer.parseInt(m.group(3)) * 50 % 256);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}

	Comic find(String id) {
		for (Comic c : comics)
			if (c.id.equals(id))
				return c;
		return null;
	}

	/** Pages of chapter n (from 1) of comic id, 0 where there is no such chapter. */
	int chapter(String id, String n) {
		Comic c = find(id);
		int i = Integer.parseInt(n) - 1;
		return c == null || i < 0 || i >= c.chapters.size() ? 0 : c.pages.get(i);
	}

	static String param(String query, String name) {
		for (String kv : query.split("&"))
			if (kv.startsWith(name + "="))
				return kv.substring(name.length() + 1);
		return "";
	}

	static String gb(String encoded) throws IOException {
		return URLDecoder.decode(encoded, "GB2312");
	}

	static String entry(Comic c, String status) {
		return "<li><a href=\"/manhua/" + c.id + "/\"><h3>" + c.title + "</h3><p>" + status + "</p></a></li>\n";
	}

	/**
	 * Each section's entries are followed by a heading entry for the next section, which the app
	 * passes over (its matches 11 and 23).
	 */
	String frontPage() {
		List<Comic> end = new ArrayList<Comic>();
		List<Comic> color = new ArrayList<Comic>();
		for (Comic c : comics)
			(c.finished ? end : color).add(c);
		StringBuilder sb = new StringBuilder("<html><body>\n<div>热血</div><ul>\n");
		for (Comic c : comics.subList(0, Math.min(SECTION, comics.size())))
			sb.append(entry(c, c.status));
		sb.append("</ul>\n<div>完结</div><ul>\n").append(entry(end.get(0), "完结推荐"));
		for (Comic c : end.subList(0, Math.min(SECTION, end.size())))
			sb.append(entry(c, c.status));
		sb.append("</ul>\n<div>连载</div><ul>\n").append(entry(color.get(0), "连载推荐"));
		for (Comic c : color)
			sb.append(entry(c, c.status));
		return sb.append("</ul>\n</body></html>\n").toString();
	}

	String comicPage(Comic c) {
		StringBuilder sb = new StringBuilder("<html><body>\n<h1>" + c.title + "</h1>\n");
		sb.append("<img src=\"" + HOST + "/cover/" + c.id + ".png\">\n");
		sb.append("<p>" + c.title + "的故事,共" + c.chapters.size() + "话。</p>\n");
		sb.append("<dl><dt>状态:" + c.status + "</dt><dd>最新:" + c.chapters.get(c.chapters.size() - 1)
				+ "</dd></dl>\n<ul>");
		for (int i = 0; i < c.chapters.size(); i++)
			sb.append("<li><a href=\"/manhua/" + c.id + "/" + (i + 1) + ".html\">" + c.chapters.get(i) + "</a></li>");
		return sb.append("</ul>\n</body></html>\n").toString();
	}

	String chapterPage(Comic c, int n) {
		StringBuilder sb = new StringBuilder("<html><body><script>\nvar info = { chapterTitle: '" + c.title
				+ " " + c.chapters.get(n - 1) + "', images: [");
		for (int p = 0; p < c.pages.get(n - 1); p++)
			sb.append(p > 0 ? "," : "").append("'" + HOST + "/pic/" + c.id + "/" + n + "/" + p + ".png'");
		return sb.append("] };\n</script></body></html>\n").toString();
	}

	List<Comic> match(String key) {
		List<Comic> result = new ArrayList<Comic>();
		for (Comic c : comics)
			if (!key.isEmpty() && c.title.contains(key))
				result.add(c);
		return result;
	}

	String htmlSearch(String key, int page) {
		List<Comic> result = match(key);
		StringBuilder sb = new StringBuilder("<ul>\n");
		for (int i = (page - 1) * PAGESIZE; i >= 0 && i < Math.min(page * PAGESIZE, result.size()); i++)
			sb.append("<li><a href=\"/manhua/" + result.get(i).id + "/\"><h3>" + result.get(i).title + "</h3></a></li>\n");
		return sb.append("</ul>\n").toString();
	}

	String jsonSearch(String key) {
		StringBuilder sb = new StringBuilder("[");
		for (Comic c : match(key))
			sb.append(sb.length() > 1 ? "," : "").append("{\"title\":\"" + c.title.replace("\"", "\\\"")
					+ "\",\"link\":\"/manhua/" + c.id + "/\"}");
		return sb.append("]").toString();
	}

	static void send(HttpExchange ex, String type, String text) throws IOException {
		byte[] body = text.getBytes("GB2312");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=gb2312");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A small PNG of one solid colour. */
	public static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	static void sendPng(HttpExchange ex, int rgb) throws IOException {
		byte[] png = png(rgb);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.length);
		ex.getResponseBody().write(png);
		ex.close();
	}
}
