/*
 * A plain stand-in for an XFCC correspondence-chess game server (SOAP 1.1 over HTTP,
 * namespace http://www.bennedik.com/webservices/XfccBasic). Players and games are kept
 * in memory, read from xfcc-data.txt beside this file. No move legality checks.
 * Run: java stubs/xfcc/XfccServer.java PORT [DATAFILE]
 */
package xfcc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XfccServer {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XFCC_NS = "http://www.bennedik.com/webservices/XfccBasic";

    private static class Game {
        final int id;
        final String white, black, event, site, eventDate, whiteElo, blackElo;
        String result, drawOfferedBy, moves;

        Game(String[] f) {
            id = Integer.parseInt(f[1]);
            white = f[2]; black = f[3]; event = f[4]; site = f[5]; eventDate = f[6]; whiteElo = f[7]; blackElo = f[8];
            result = f[9]; drawOfferedBy = f[10]; moves = f[11].trim();
        }
    }

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private HttpServer server;

    public XfccServer(List<String> lines) {
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("player")) {
                passwords.put(f[1], f[2]);
            } else if (f[0].equals("game")) {
                games.put(Integer.parseInt(f[1]), new Game(f));
            }
        }
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String moves(int gameId) {
        return games.get(gameId).moves;
    }

    public synchronized String result(int gameId) {
        return games.get(gameId).result;
    }

    private static int plies(String moves) {
        int n = 0;
        for (String token : moves.trim().split("\\s+")) {
            if (!token.isEmpty() && !token.matches("\\d+\\.+")) {
                n++;
            }
        }
        return n;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String op;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            Element body = (Element) doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            Element opEl = firstElement(body.getFirstChild());
            op = opEl.getLocalName();
            for (Element c = firstElement(opEl.getFirstChild()); c != null; c = firstElement(c.getNextSibling())) {
                p.put(c.getLocalName(), c.getTextContent());
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (op.equals("GetMyGames")) {
            String user = p.getOrDefault("username", "");
            if (!p.getOrDefault("password", "").equals(passwords.get(user))) {
                send(ex, 500, fault("Authentication failed"));
            } else {
                send(ex, 200, envelope("<GetMyGamesResponse xmlns=\"" + XFCC_NS + "\"><GetMyGamesResult>"
                        + myGames(user) + "</GetMyGamesResult></GetMyGamesResponse>"));
            }
        } else if (op.equals("MakeAMove")) {
            send(ex, 200, envelope("<MakeAMoveResponse xmlns=\"" + XFCC_NS + "\"><MakeAMoveResult>"
                    + makeAMove(p) + "</MakeAMoveResult></MakeAMoveResponse>"));
        } else {
            send(ex, 500, fault("Unknown operation"));
        }
    }

    private static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private String myGames(String user) {
        StringBuilder sb = new StringBuilder();
        for (Game g : games.values()) {
            if (!g.white.equals(user) && !g.black.equals(user)) {
                continue;
            }
            boolean hasWhite = g.white.equals(user);
            boolean whiteToMove = plies(g.moves) % 2 == 0;
            boolean myTurn = g.result.equals("Ongoing") && whiteToMove == hasWhite;
            boolean drawOffered = !g.drawOfferedBy.isEmpty() && !g.drawOfferedBy.equals(user);
            sb.append("<XfccGame>").append(tag("id", "" + g.id)).append(tag("white", g.white))
                    .append(tag("black", g.black)).append(tag("event", g.event)).append(tag("site", g.site))
                    .append(tag("eventDate", g.eventDate)).append(tag("whiteElo", g.whiteElo))
                    .append(tag("blackElo", g.blackElo)).append(tag("myTurn", "" + myTurn))
                    .append(tag("hasWhite", "" + hasWhite)).append(tag("drawOffered", "" + drawOffered))
                    .append(tag("result", g.result));
            if (!g.moves.isEmpty()) {
                sb.append(tag("moves", g.moves));
            }
            sb.append("</XfccGame>");
        }
        return sb.toString();
    }

    private String makeAMove(Map<String, String> p) {
        String user = p.getOrDefault("username", "");
        if (!p.getOrDefault("password", "").equals(passwords.get(user))) {
            return "AuthenticationFailed";
        }
        Game g;
        try {
            g = games.get(Integer.parseInt(p.getOrDefault("gameId", "").trim()));
        } catch (NumberFormatException e) {
            g = null;
        }
        // This stub answers InvalidGameID to a user who is not a player of the game, where the
        // XFCC protocol answers NotYourGame.
        if (g == null || (!g.white.equals(user) && !g.black.equals(user))) {
            return "InvalidGameID";
        }
        boolean isWhite = g.white.equals(user);
        String opponent = isWhite ? g.black : g.white;
        String move = p.getOrDefault("myMove", "").trim();
        if (p.getOrDefault("resign", "").equals("true")) {
            g.result = isWhite ? "BlackWins" : "WhiteWins";
        } else if (p.getOrDefault("acceptDraw", "").equals("true") && g.drawOfferedBy.equals(opponent)) {
            g.result = "Draw";
            g.drawOfferedBy = "";
        } else if (!move.isEmpty()) {
            int plies = plies(g.moves);
            // The client's movecount is never compared with the game, so this stub never gives
            // XFCC's InvalidMoveNumber result.
            if (!g.result.equals("Ongoing") || (plies % 2 == 0) != isWhite) {
                return "NotYourTurn";
            }
            String token = plies % 2 == 0 ? (plies / 2 + 1) + ". " + move : move;
            g.moves = g.moves.isEmpty() ? token : g.moves + " " + token;
            g.drawOfferedBy = p.getOrDefault("offerDraw", "").equals("true") ? user : "";
        }
        return "Success";
    }

    private static String envelope(String content) {
        return "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>" + content + "</soap:Body></soap:Envelope>";
    }

    private static String fault(String message) {
        return envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(message)
                + "</faultstring></soap:Fault>");
    }

    private static void send(HttpExchange ex, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        String data = args.length < 2 ? "stubs/xfcc/xfcc-data.txt" : args[1];
        XfccServer s = new XfccServer(Files.readAllLines(Paths.get(data), StandardCharsets.UTF_8));
        int port = s.start(Integer.parseInt(args[0]));
        System.out.println("XFCC stand-in at http://127.0.0.1:" + port + "/");
    }
}
