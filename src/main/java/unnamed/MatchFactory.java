/*
 * Sends one request at a time to a server page chosen by request kind, encrypting any input and
 * decrypting the reply, then parses the "name=value&..." reply into a result object for the
 * caller's listener. request builds a Slot and either dispatches it at once or, while busy, pushes
 * it on a stack. finishRequest pops the most recently queued slot, so waiting requests run last-in
 * first-out. Each dispatch runs on the calling thread inside methods synchronized on this object
 * and always ends in finishRequest, which starts the next slot. Every failure reaches the listener
 * as a null result.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Stack;
import java.util.StringTokenizer;

import oblario.webdriver.WT;

/**
 * Sends database requests to the server and parses the replies
 * 
 * 
 */
public final class MatchFactory
{

	/**
	 * Indexed by request kind; entry 0 is never used because request rejects kind 0. Each path is
	 * appended to baseUrl, which stays empty until setBaseUrl is called.
	 */
	private final static String[] DB_PATHS =
	{
	"", "main/wt/start_match.jsp", "main/wt/end_match.jsp", "main/wt/start_skilltraining.jsp",
			"main/wt/end_skilltraining.jsp" };

	private WT wt; //Refrance to web driver
	private Stack pending;
	private Slot current;
	/**
	 * True from the start of dispatchNext until finishRequest; while it is set, request queues
	 * instead of dispatching.
	 */
	private boolean busy;
	private String baseUrl;
	/**
	 * Joined with a second string to build the CipherKey used both to encrypt the request body and
	 * to decrypt the reply.
	 */
	private String keyPrefix = "CIPHER_KEY_PREFIX_PLACEHOLDER";

	public final Settings createSettingsResult()
	{ return new Settings(this); }

	/**
	 * Parses a kind 1 reply. Each field is split at "=" and only its second token is kept, so a
	 * field with nothing after "=" makes nextToken throw, which dispatchNext reports to the
	 * listener as null.
	 */
	private final MatchSettings parseStatsResult(String source)
	{

		MatchSettings matchSettings = new MatchSettings(this);
		StringTokenizer fields = new StringTokenizer(source, "&", false);
		// 39 fields, each "name=value" with the name dropped: id, kind, 2 team names, 2 teams, 2
		// team ids, 6 first-column values, 6 rows of 4 columns and the mode. That is 1 + 1 + 2 + 2 +
		// 2 + 6 + 24 + 1.
		if (fields.countTokens() != 39) return null;
		StringTokenizer idPair = new StringTokenizer(fields.nextToken(), "=", false);
		idPair.nextToken();
		matchSettings.resultId = Integer.parseInt(idPair.nextToken());
		StringTokenizer kindPair = new StringTokenizer(fields.nextToken(), "=", false);
		kindPair.nextToken();
		matchSettings.kind = kindPair.nextToken();
		// Each of these loops breaks at a fixed index, so this one fills teamNames[0] and [1] from
		// the next two fields.
		for (int i = 0;; i++)
		{
			StringTokenizer teamNamePair = new StringTokenizer(fields.nextToken(), "=", false);
			teamNamePair.nextToken();
			matchSettings.teamNames[i] = teamNamePair.nextToken();
			if (i == 1) break;
		}
		for (int j = 0;; j++)
		{
			StringTokenizer teamPair = new StringTokenizer(fields.nextToken(), "=", false);
			teamPair.nextToken();
			matchSettings.teams[j] = Integer.parseInt(teamPair.nextToken());
			if (j == 1) break;
		}
		for (int k = 0;; k++)
		{
			StringTokenizer teamIdPair = new StringTokenizer(fields.nextToken(), "=", false);
			teamIdPair.nextToken();
			matchSettings.teamIds[k] = Integer.parseInt(teamIdPair.nextToken());
			if (k == 1) break;
		}
		// Column 0 of rows 0-5 comes first; the next loop then reads columns 1-4 row by row, so
		// the reply must list fields in exactly this order.
		for (int l = 0;; l++)
		{
			String field = fields.nextToken();
			StringTokenizer col0Pair = new StringTokenizer(field, "=", false);
			col0Pair.nextToken();
			matchSettings.table[l][0] = Integer.parseInt(col0Pair.nextToken());
			if (l == 5) break;
		}
		for (int r = 0;; r++)
		{
			int row = r;
			StringTokenizer col1Pair = new StringTokenizer(fields.nextToken(), "=", false);
			col1Pair.nextToken();
			matchSettings.table[row][1] = Integer.parseInt(col1Pair.nextToken());
			StringTokenizer col2Pair = new StringTokenizer(fields.nextToken(), "=", false);
			col2Pair.nextToken();
			matchSettings.table[row][2] = Integer.parseInt(col2Pair.nextToken());
			StringTokenizer col3Pair = new StringTokenizer(fields.nextToken(), "=", false);
			col3Pair.nextToken();
			matchSettings.table[row][3] = Integer.parseInt(col3Pair.nextToken());
			StringTokenizer col4Pair = new StringTokenizer(fields.nextToken(), "=", false);
			col4Pair.nextToken();
			matchSettings.table[row][4] = Integer.parseInt(col4Pair.nextToken());
			if (row == 5) break;
		}
		StringTokenizer modePair = new StringTokenizer(fields.nextToken(), "=", false);
		modePair.nextToken();
		matchSettings.mode = Integer.parseInt(modePair.nextToken());
		return matchSettings;

	}

	/**
	 * Parses a kind 3 reply into Settings; after the four header fields, rows 0-2 of matrix each
	 * take six values for columns 0-5.
	 */
	private final Settings parseBlockResult(String source)
	{

		Settings matchSettings = new Settings(this);
		StringTokenizer fields = new StringTokenizer(source, "&", false);
		// 22 fields: id, index, name, team and 3 rows of 6 values, which is 4 + 18. Malformed
		// numbers throw and are reported to the listener as null.
		if (fields.countTokens() != 22) return null;
		StringTokenizer idPair = new StringTokenizer(fields.nextToken(), "=", false);
		idPair.nextToken();
		matchSettings.resultId = Integer.parseInt(idPair.nextToken());
		StringTokenizer indexPair = new StringTokenizer(fields.nextToken(), "=", false);
		indexPair.nextToken();
		matchSettings.index = Integer.parseInt(indexPair.nextToken());
		StringTokenizer namePair = new StringTokenizer(fields.nextToken(), "=", false);
		namePair.nextToken();
		matchSettings.name = namePair.nextToken();
		StringTokenizer teamPair = new StringTokenizer(fields.nextToken(), "=", false);
		teamPair.nextToken();
		matchSettings.team = Integer.parseInt(teamPair.nextToken());
		for (int i = 0;; i++)
		{
			StringTokenizer col0Pair = new StringTokenizer(fields.nextToken(), "=", false);
			col0Pair.nextToken();
			matchSettings.matrix[i][0] = Integer.parseInt(col0Pair.nextToken());
			StringTokenizer col1Pair = new StringTokenizer(fields.nextToken(), "=", false);
			col1Pair.nextToken();
			matchSettings.matrix[i][1] = Integer.parseInt(col1Pair.nextToken());
			StringTokenizer col2Pair = new StringTokenizer(fields.nextToken(), "=", false);
			col2Pair.nextToken();
			matchSettings.matrix[i][2] = Integer.parseInt(col2Pair.nextToken());
			StringTokenizer col3Pair = new StringTokenizer(fields.nextToken(), "=", false);
			col3Pair.nextToken();
			matchSettings.matrix[i][3] = Integer.parseInt(col3Pair.nextToken());
			StringTokenizer col4Pair = new StringTokenizer(fields.nextToken(), "=", false);
			col4Pair.nextToken();
			matchSettings.matrix[i][4] = Integer.parseInt(col4Pair.nextToken());
			StringTokenizer col5Pair = new StringTokenizer(fields.nextToken(), "=", false);
			col5Pair.nextToken();
			matchSettings.matrix[i][5] = Integer.parseInt(col5Pair.nextToken());
			if (i == 2) break;
		}
		return matchSettings;

	}

	
	/**
	 * Parses a kind 4 reply; only the first field is read and any others are ignored. A reply made
	 * only of "&" separators has no tokens and gives null.
	 */
	private final SkillUpdateResult parseIdResult(String source)
	{
		SkillUpdateResult s = new SkillUpdateResult(this);
		StringTokenizer fields = new StringTokenizer(source, "&", false);
		if (fields.countTokens() < 1) return null;
		StringTokenizer idPair = new StringTokenizer(fields.nextToken(), "=", false);
		idPair.nextToken();
		s.resultId = Integer.parseInt(idPair.nextToken());

		return s;
	}
	
	public MatchFactory( WT w ) 
	{
		super();
		wt = w;
		busy = false;
		pending = new Stack();
		baseUrl = "";
	}

	/**
	 * Kind 1 goes to the stats parser, 2 to the single-id parser, 3 to the block parser and 4 to
	 * the id parser; any other kind gives null.
	 */
	private final DbResult parseResult( int kind, String source)
	{
		DbResult toReturn = null;

		switch (kind)
		{
		case 2:
			toReturn = parseSingleResult(source);
			break;
		case 3:
			toReturn = parseBlockResult(source);
			break;
		case 1:
			toReturn = parseStatsResult(source);
			break;
		case 4:
			toReturn = parseIdResult(source);
			break;
		}

		return toReturn;
	}

	/**
	 * The listener must be non-null; kinds 2 and 4 also need input, while kinds 1 and 3 send no
	 * body. When idle, the whole dispatch runs before this returns, so the listener is called
	 * first.
	 */
	public final synchronized void request(int kind, String input, DbResultListener listener)
	{

		if (listener == null) throw new IllegalArgumentException("Invalid DbLink listener assignment");

		Slot req = null;
		switch (kind)
		{
		case 2:
			if (input == null) throw new IllegalArgumentException("End game request must include valid input data string");
			req = new Slot(this);
			req.kind = kind;
			req.target = listener;
			req.input = input;
			break;
		case 4:
			if (input == null) throw new IllegalArgumentException("End game request must include valid input data string");
			req = new Slot(this);
			req.kind = kind;
			req.target = listener;
			req.input = input;
			break;
		case 3:
			req = new Slot(this);
			req.kind = kind;
			req.target = listener;
			req.input = null;
			break;
		case 1:
			req = new Slot(this);
			req.kind = kind;
			req.target = listener;
			req.input = null;
			break;
		default:
			throw new IllegalArgumentException("Invalid DbLink request type");
		}

		// The monitor is reentrant, so a listener that calls request from inside onResult finds
		// busy set and its slot waits on the stack.
		if (busy)
		{ pending.addElement(req); }
		else
		{
			current = req;
			dispatchNext();
		}

	}

	/**
	 * current is cleared before popping so dispatchNext sees no leftover slot; because
	 * dispatchNext calls back here, a chain of queued requests nests one call deeper per request.
	 */
	private final synchronized void finishRequest()
	{

		current = null;
		busy = false;
		if (!pending.isEmpty())
		{
			current = (Slot) pending.pop();
			dispatchNext();
		}

	}

	private final synchronized void dispatchNext()
	{

		// Guards against a second dispatch while one runs or when nothing is pending.
		if ((busy) || (current == null)) return;
		busy = true;

		URLConnection connection = null;

		CipherKey ck = new CipherKey(keyPrefix + "CIPHER_KEY_SUFFIX_PLACEHOLDER");
		
		String db = baseUrl + DB_PATHS[current.kind];

		try
		{

			URL url = new URL(db);
			connection = url.openConnection();
			connection.setDoInput(true);

		}
		catch (Exception e)
		{
			if (current.target != null) current.target.onResult(null);
			finishRequest();
			return;
		}

		// Both connection failures report null and still move on to the next queued slot.
		if (connection == null)
		{
			if (current.target != null) current.target.onResult(null);
			finishRequest();
			return;
		}
		// Null or empty input means no body is written.
		if ((current.input != null) && (!current.input.equalsIgnoreCase("")))
		{

			connection.setDoOutput(true);
			EncryptingOutputStream eos = null;

			try
			{

				// The input is encoded with the platform default charset. If writing fails the
				// stream is closed, the failure is not reported, and the reply is still read.
				eos = new EncryptingOutputStream(ck, connection.getOutputStream());
				eos.setEnabled(true);
				eos.write(current.input.getBytes());
				eos.flush();
				eos.close();

			}
			catch (Exception e)
			{
				try
				{ if (eos != null) eos.close(); }
				catch (Exception e2)
				{}
			}
		}
		StringBuffer response = new StringBuffer("");

		// i starts at 0 so the loop runs at least once; it stops only once read returns -1 and the
		// reader reports nothing ready.
		int i = 0;
		int j = 128;
		char[] chunk = null;

		try
		{

			DecryptingInputStream dis = new DecryptingInputStream(ck, connection.getInputStream());
			dis.setEnabled(true);

			BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
			// The reply is read in 128-char chunks; only the whitespace at its ends is dropped.
			for (; (reader.ready()) || (i != -1);)
			{
				// A fresh 128-char buffer each pass; only the i chars actually read are appended.
				chunk = new char[j];
				i = reader.read(chunk, 0, j);

				if (i > 0)
				{ response.append(chunk, 0, i); }

			}
			reader.close();

		}
		catch (Exception e)
		{
			if (current.target != null) current.target.onResult(null);
			finishRequest();
			return;
		}

		String str = response.toString().trim();

		if (!str.equalsIgnoreCase(""))
		{

			DbResult dbResult = null;
			try
			{

				dbResult = parseResult( current.kind, str);

				// A listener that throws is caught below and then called a second time with null.
				if (current.target != null) current.target.onResult(dbResult);

			}
			catch (Exception e)
			{
				if (current.target != null) current.target.onResult(null);
			}

		}
		else
		{
			if (current.target != null) current.target.onResult(null);
		}

		// Reached after both the parsed and the empty-reply paths, so the next queued slot always
		// starts.
		finishRequest();

	}

	public final void setBaseUrl(String value)
	{ baseUrl = value; }

	/**
	 * For example w=3, l=5, s=0, t=120, g=4 gives
	 * "winner_id=3&looser_id=5&special_moves=0&match_time=120&goals=4".
	 */
	public final String buildMatchEndQuery(int w, int l, int s, int t, int g)
	{ return "winner_id=" + w + "&looser_id=" + l + "&special_moves=" + s + "&match_time=" + t + "&goals=" + g; }

	/**
	 * For example id=7, skill=2, val=10 gives "player_id=7&skill=2&value=10".
	 */
	public final String buildSkillQuery(int id, int skill, int val)
	{ return "player_id=" + id + "&skill=" + skill + "&value=" + val; }

	/**
	 * Parses a kind 2 reply, which must hold exactly one field or the result is null.
	 */
	private final MatchEndResult parseSingleResult( String source )
	{

		MatchEndResult f = new MatchEndResult(this);
		StringTokenizer fields = new StringTokenizer(source, "&", false);
		if (fields.countTokens() != 1) return null;
		StringTokenizer idPair = new StringTokenizer(fields.nextToken(), "=", false);
		idPair.nextToken();
		f.resultId = Integer.parseInt(idPair.nextToken());

		return f;

	}

	public final MatchSettings createStatsResult()
	{ return new MatchSettings(this); }

}
