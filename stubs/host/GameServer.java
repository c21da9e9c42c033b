/*
 * Stand-in for the game's web server, which is missing: it served the game's files and the four
 * league pages (main/wt/start_match.jsp, end_match.jsp, start_skilltraining.jsp,
 * end_skilltraining.jsp) that MatchFactory talks to through its cipher streams.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import unnamed.CipherKey;
import unnamed.DecryptingInputStream;
import unnamed.EncryptingOutputStream;
import unnamed.GameConfig;

public class GameServer
{
    /** The key string MatchFactory.dispatchNext builds (keyPrefix + suffix); both are private there. */
    static final String KEY = "CIPHER_KEY_PREFIX_PLACEHOLDER" + "CIPHER_KEY_SUFFIX_PLACEHOLDER";

    /** One result of end_match.jsp, as SoccerGame reports it. */
    public record MatchRecord(int winner, int loser, int specialMoves, int time, int goals) {}

    /** A league player; ratings are power, speed, accuracy, dexterity (skills 1..4). */
    static final class Player
    {
        int id, card;
        String name;
        int[] ratings = new int[4];
    }

    private final HttpServer server;
    private final Path webRoot;
    private final int playerTeam;
    private final PrintStream out;
    private final Player[][] league = new Player[9][3];
    private final List<MatchRecord> matches = new ArrayList<>();
    private int nextId = 1;
    private int matchesStarted = 0;

    public GameServer(int port, Path webRoot, int playerTeam) throws IOException
    {
        this(port, webRoot, playerTeam, System.out);
    }

    public GameServer(int port, Path webRoot, int playerTeam, PrintStream out) throws IOException
    {
        this.webRoot = webRoot.toAbsolutePath().normalize();
        this.playerTeam = playerTeam;
        this.out = out;
        // Teams 1..8 hold the cards (team - 1) * 3 + 1..3, as the local modes number them.
        for (int team = 1; team <= 8; team++)
            for (int k = 0; k < 3; k++)
            {
                Player p = new Player();
                p.card = (team - 1) * 3 + k + 1;
                p.id = 100 + p.card;
                p.name = GameConfig.playerNames[p.card - 1];
                for (int s = 0; s < 4; s++)
                    p.ratings[s] = 10 + (p.card + s) % 4;
                league[team][k] = p;
            }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serveFile);
        for (String page : new String[] {"start_match", "end_match", "start_skilltraining", "end_skilltraining"})
            server.createContext("/main/wt/" + page + ".jsp", this::serveLeague);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    public synchronized List<MatchRecord> getMatches() { return new ArrayList<>(matches); }

    /** Host side: the rating of a player for skill 1 power, 2 speed, 3 accuracy, 4 dexterity; -1 if unknown. */
    public synchronized int getRating(int playerId, int skill)
    {
        Player p = find(playerId);
        return p == null ? -1 : p.ratings[skill - 1];
    }

    private Player find(int playerId)
    {
        for (int team = 1; team <= 8; team++)
            for (Player p : league[team])
                if (p.id == playerId) return p;
        return null;
    }

    private void serveFile(HttpExchange ex) throws IOException
    {
        Path file = webRoot.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(webRoot) || !Files.isRegularFile(file))
        {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] data = Files.readAllBytes(file);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    private void serveLeague(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath().substring(1);
        String page = path.substring(path.lastIndexOf('/') + 1);
        // As in MatchFactory: one key per request; the body is the plain query written through
        // EncryptingOutputStream (no URL encoding), the reply goes back the same way.
        CipherKey ck = new CipherKey(KEY);
        byte[] body = ex.getRequestBody().readAllBytes();
        String request = "";
        if (body.length > 0)
        {
            DecryptingInputStream dis = new DecryptingInputStream(ck, new ByteArrayInputStream(body));
            dis.setEnabled(true);
            request = new String(dis.readAllBytes());
        }
        String answer;
        try
        {
            answer = answer(page, request);
        }
        catch (RuntimeException e)
        {
            answer = "";
        }
        out.println("server " + path + " " + (request.isEmpty() ? "-" : request) + " -> " + answer);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        EncryptingOutputStream eos = new EncryptingOutputStream(ck, bytes);
        eos.setEnabled(true);
        eos.write(answer.getBytes());
        eos.flush();
        eos.close();
        byte[] reply = bytes.toByteArray();
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
    }

    private synchronized String answer(String page, String request)
    {
        Map<String, Integer> q = new HashMap<>();
        for (String field : request.split("&"))
        {
            int eq = field.indexOf('=');
            if (eq > 0) q.put(field.substring(0, eq), Integer.parseInt(field.substring(eq + 1)));
        }
        StringBuilder b = new StringBuilder("id=" + nextId++);
        switch (page)
        {
        case "start_match.jsp":
        {
            // 39 fields (MatchFactory.parseStatsResult); the opponent goes round the other teams.
            int other = (playerTeam - 1 + matchesStarted++ % 7 + 1) % 8 + 1;
            int[] teams = {playerTeam, other};
            b.append("&kind=match");
            for (int t = 0; t < 2; t++) b.append("&team").append(t).append('=').append(GameConfig.teamNames[teams[t] - 1]);
            for (int t = 0; t < 2; t++) b.append("&size").append(t).append('=').append(teams[t]);
            for (int t = 0; t < 2; t++) b.append("&count").append(t).append('=').append(teams[t]);
            for (int r = 0; r < 6; r++) b.append("&card").append(r).append('=').append(league[teams[r / 3]][r % 3].card);
            for (int r = 0; r < 6; r++)
                for (int s = 0; s < 4; s++) b.append("&stat").append(r).append(s).append('=').append(league[teams[r / 3]][r % 3].ratings[s]);
            b.append("&mode=1");
            break;
        }
        case "start_skilltraining.jsp":
            // 22 fields (MatchFactory.parseBlockResult): id, index, name, flags (team), 3 x 6.
            b.append("&index=").append(playerTeam).append("&name=").append(GameConfig.teamNames[playerTeam - 1]);
            b.append("&flags=").append(playerTeam);
            for (int k = 0; k < 3; k++)
            {
                Player p = league[playerTeam][k];
                b.append("&player").append(k).append('=').append(p.id).append("&card").append(k).append('=').append(p.card);
                for (int s = 0; s < 4; s++) b.append("&rating").append(k).append(s).append('=').append(p.ratings[s]);
            }
            break;
        case "end_match.jsp":
            matches.add(new MatchRecord(q.get("winner_id"), q.get("looser_id"), q.get("special_moves"), q.get("match_time"), q.get("goals")));
            break;
        case "end_skilltraining.jsp":
        {
            // Ratings stay within 10..20, as the views keep them.
            Player p = find(q.get("player_id"));
            int s = q.get("skill") - 1;
            if (p != null) p.ratings[s] = Math.max(10, Math.min(20, p.ratings[s] + q.get("value")));
            break;
        }
        }
        return b.toString();
    }
}
