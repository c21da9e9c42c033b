/*
 * Checks the modes that talk to the game server and MatchFactory's handling of replies. Page tests
 * check three things: that a league match takes its opponent and ratings from the server, that
 * server training shows the server team and records a changed rating, and that an unreachable
 * server shows message 6. Other tests point MatchFactory at small HttpServer stubs. A garbled
 * reply must reach the listener as null, and a long name must keep its spaces. A request made
 * inside a listener must run once the current one ends. Each request's result is checked right
 * after request returns.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;

import host.GameServer;
import host.Page;
import org.junit.jupiter.api.Test;

class ServerModesTest
{
    /** The win and its record on the server: MatchTest.leagueMatchWinIsReported. */
    @Test
    void leagueMatchIsAgainstTheTeamTheServerSends() throws Exception
    {
        try (PageRun run = new PageRun(3))
        {
            // Page mode 0 starts a league match.
            run.run("progress", "wait 1", "start 0", "wait 2", "click 400 326", "wait 2", "click 320 286", "wait 1");
            // The server's first opponent for team 3 is team 4 (cards 10..12, players 110..112).
            SoccerGame game = (SoccerGame) run.game().currentView;
            MatchSettings match = (MatchSettings) PageRun.field(game, "matchConfig");
            // Team names are indexed from 0, so indexes 2 and 3 are teams 3 and 4.
            assertArrayEquals(new String[] {GameConfig.teamNames[2], GameConfig.teamNames[3]}, match.teamNames);
            assertArrayEquals(new int[] {3, 4}, match.teamIds);
            assertEquals(3, PageRun.field(game.players[0], "typeIndex"));
            assertEquals(4, PageRun.field(game.players[1], "typeIndex"));
            // Table entry [3][4] must match the server's skill-4 rating of player 110.
            assertEquals(run.server.getRating(110, 4), match.table[3][4]);
        }
    }

    @Test
    void serverTrainingShowsTheServerTeamAndRecordsTheRatingChange() throws Exception
    {
        try (PageRun run = new PageRun(2))
        {
            run.run("progress", "wait 1", "start 1", "wait 2", "click 400 326", "wait 3");
            // Team 2 holds the cards 4..6 (players 104..106); the bars show speed, accuracy, power, dexterity.
            for (int k = 0; k < 3; k++)
            {
                // Cards 100..102 show card indexes 4..6 for players 104..106.
                Object card = run.game().menuManager.getMenu(0).getChildByID(100 + k);
                int id = 104 + k;
                assertEquals(4 + k, PageRun.field(card, "cardIndex"));
                // The bars read skills 2, 3, 1 and 4 in the order speed, accuracy, power,
                // dexterity, so skill 3 is accuracy.
                assertArrayEquals(new int[] {run.server.getRating(id, 2), run.server.getRating(id, 3), run.server.getRating(id, 1),
                    run.server.getRating(id, 4)}, (int[]) PageRun.field(card, "barValues"));
            }
            // Player 106 starts with accuracy 10, the base for the reported change.
            assertEquals(10, run.server.getRating(106, 3));
            // Accuracy with the third card: each kick goes when the sweep passes the middle.
            run.run("click 525 200", "wait 1", "click 386 370", "wait 3", "click 320 286", "wait 2");
            Object view = run.game().currentView;
            // The 20000-frame cap ends the loop even if the view never reaches state 0.
            for (int frame = 0; frame < 20000 && (Integer) PageRun.field(view, "state") != 0; frame++)
            {
                run.run("wait 0.01");
                Object meter = PageRun.field(view, "accuracyMeter");
                // Meter state 1 is the horizontal sweep, and a higher state is the vertical one.
                // At 0 nothing is sweeping.
                int sweep = (Integer) PageRun.field(meter, "state");
                float value = (Float) PageRun.field(meter, sweep == 1 ? "horizontalValue" : "verticalValue");
                if (sweep > 0 && Math.abs(value) < 0.1f) run.run("key D down", "wait 0.01", "key D up");
            }
            // The new rating is twice the goals. For example, 7 goals give 14, reported as value
            // 4, which is 14 minus the starting 10.
            int rating = 2 * (Integer) PageRun.field(view, "goalsScored");
            assertTrue(rating > 10);
            assertTrue(run.log().contains("end_skilltraining.jsp player_id=106&skill=3&value=" + (rating - 10)));
            assertEquals(rating, run.server.getRating(106, 3));
            // Bar index 1 of the third card is accuracy, which must show the new rating.
            assertEquals(rating, ((int[]) PageRun.field(run.game().menuManager.getMenu(0).getChildByID(102), "barValues"))[1]);
        }
    }

    @Test
    void unreachableServerShowsMessage6AndItsOkReturnsToTheStart() throws Exception
    {
        GameServer files = new GameServer(0, Path.of("src/main/web"), 1, new PrintStream(new ByteArrayOutputStream()));
        files.start();
        // The page's first URL reaches the file server, but its second points at loopback port 1,
        // so the server requests fail.
        Page page = new Page("http://127.0.0.1:" + files.getPort() + "/", "http://127.0.0.1:1/", new PrintStream(new ByteArrayOutputStream()));
        // Without PageRun, the finally block must end the page and stop the file server itself.
        try
        {
            GameController game = page.getMain().m_oGameMgr;
            for (String line : new String[] {"progress", "wait 1", "start 1", "wait 1"})
                page.exec(line);
            MessageBox box = (MessageBox) game.menuManager.getMenu(5);
            assertTrue(game.menuManager.isMessageBoxOpen());
            assertEquals(6, box.getMessageId());
            page.exec("click 320 132");
            page.exec("wait 2");
            // After OK the controller is back in state 4 with mode 0.
            assertEquals(4, PageRun.field(game, "state"));
            assertEquals(0, game.getMode());
            // The resolution question, opened with the request, is gone too (else the next start waits on it).
            for (int menu = 0; menu < 13; menu++)
                assertFalse(game.menuManager.getMenu(menu).isVisible());
        }
        finally
        {
            page.exec("end");
            files.stop();
        }
    }

    /** A server that gives every request the same reply bytes. */
    static HttpServer replying(byte[] reply) throws Exception
    {
        // Port 0 takes any free port; the test reads it back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex ->
        {
            // The declared length equals the reply length, so the client reads exactly these
            // bytes.
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    void aGarbledReplyGivesTheListenerNull() throws Exception
    {
        // The reply stops at an empty team0 value.
        HttpServer garbled = replying("id=1&kind=match&team0=".getBytes());
        try
        {
            MatchFactory factory = new MatchFactory(null);
            factory.setBaseUrl("http://127.0.0.1:" + garbled.getAddress().getPort() + "/");
            // got starts non-null, so assertNull proves the listener ran and was given null, not
            // that it never ran.
            DbResult[] got = {factory.createStatsResult()};
            factory.request(1, null, result -> got[0] = result);
            assertNull(got[0]);
        }
        finally
        {
            garbled.stop(0);
        }
    }

    @Test
    void aReplyKeepsTheSpacesOfANameThatCrossesA128CharChunk() throws Exception
    {
        // The space before "Second" is the reply's 129th char, the first of the second chunk.
        String name = "Royal Sporting Club of the Old Harbour District and the Lower Valley Towns United Association Football Reserve Second Eleven";
        StringBuilder answer = new StringBuilder("id=1&index=2&name=" + name + "&flags=2");
        for (int k = 0; k < 3; k++)
            answer.append("&player").append(k).append("=10").append(k).append("&card").append(k).append("=4&r0=1&r1=2&r2=3&r3=4");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        EncryptingOutputStream eos = new EncryptingOutputStream(new CipherKey("CIPHER_KEY_PREFIX_PLACEHOLDER" + "CIPHER_KEY_SUFFIX_PLACEHOLDER"), bytes);
        // Closing the stream before toByteArray makes sure everything written reaches bytes.
        eos.write(answer.toString().getBytes());
        eos.close();
        HttpServer server = replying(bytes.toByteArray());
        try
        {
            MatchFactory factory = new MatchFactory(null);
            factory.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            DbResult[] got = {null};
            // Request kind 3 answers with a Settings object, read here as a team name.
            factory.request(3, null, result -> got[0] = result);
            assertEquals(name, ((Settings) got[0]).name);
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void aRequestMadeFromAListenerRunsWhenTheCurrentOneEnds() throws Exception
    {
        try (PageRun run = new PageRun(2))
        {
            MatchFactory factory = new MatchFactory(null);
            factory.setBaseUrl("http://127.0.0.1:" + run.server.getPort() + "/");
            DbResult[] got = {null, null};
            factory.request(3, null, first ->
            {
                got[0] = first;
                // This second request is made while the first one's listener is still running.
                factory.request(1, null, second -> got[1] = second);
            });
            assertTrue(got[0] instanceof Settings);
            // Both results are in by the time the outer request returns.
            assertTrue(got[1] instanceof MatchSettings);
            // And the link takes requests after it.
            got[0] = null;
            // A further request after the nested pair must still be answered.
            factory.request(3, null, again -> got[0] = again);
            assertTrue(got[0] instanceof Settings);
        }
    }
}
