/*
 * Keeps the MIDlet's settings, credentials and score slots in the device's record stores, one
 * string per store named after the value, through the private save and load pair that every public
 * method but buildUploadUrl calls. Both open the store with creation allowed and use record 1 for
 * the value. A store with no record reads as the empty string, so an unset flag reads false and an
 * unset language reads 0.
 */
import javax.microedition.rms.RecordStore;

public final class ScoreClient {
	///////////////////////////////////////////////////////////
	// Settings, credentials and scores, each kept as one
	// string in a record store of its own name, so that they
	// survive a restart of the MIDlet.
	///////////////////////////////////////////////////////////

	private ScoreClient() {
		}

	public static String getUserName() {
		return load("user");
		}

	public static String getUserPassword() {
		return load("code");
		}

	public static void saveCredentials(String user, String password) {
		save("user", user);
		save("code", password);
		}

	public static boolean getUseSound() {
		// Only the exact string "1" counts as on, and a store never written reads "" and so gives
		// false.
		return load("sound").equals("1");
		}

	public static void saveSound(boolean useSound) {
		save("sound", useSound ? "1" : "0");
		}

	public static boolean getUseVibration() {
		return load("vibration").equals("1");
		}

	public static void saveVibration(boolean useVibration) {
		save("vibration", useVibration ? "1" : "0");
		}

	public static byte getLanguage() {
		String language = load("language");
		// A language never saved reads "" and falls back to 0.
		return language.length() == 0 ? 0 : Byte.parseByte(language);
		}

	public static void saveLanguage(byte language) {
		save("language", String.valueOf(language));
		}

	//////////////////////////////////////////////////////////////////////////////////////////
	// A score slot holds "level:score", the form ScoreTable.loadAll parses
	//////////////////////////////////////////////////////////////////////////////////////////

	public static void saveScore(int slot, int score, int level) {
		// For example slot 1 with score 4200 at level 9 stores "9:4200" under the name "score1".
		save("score" + slot, level + ":" + score);
		}

	public static String loadScore(int slot) {
		return load("score" + slot);
		}

	//////////////////////////////////////////////////////////////////////////////////////////
	// The text that HttpUtil.httpGet sends: every field joined in order
	//////////////////////////////////////////////////////////////////////////////////////////

	public static String buildUploadUrl(String host, String product, String path, String user, String code,
			String highScore, String highLevel, String signature, String extra) {
		// The parts are joined with no separator, so any separators must already be inside the
		// given strings.
		return host + product + path + user + code + highScore + highLevel + signature + extra;
		}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Record store access: record 1 of the named store, "" when there is none
	//////////////////////////////////////////////////////////////////////////////////////////

	private static void save(String name, String value) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			byte[] data = value.getBytes();
			
			// The first save adds the record, which in a new store gets ID 1; later saves
			// overwrite record 1, so the store keeps a single record.
			if (store.getNumRecords() == 0)
					store.addRecord(data, 0, data.length);
			else
					store.setRecord(1, data, 0, data.length);
			
			store.closeRecordStore();
		}
		
		catch (Exception e) {
			}
		}

	private static String load(String name) {
		try {
			// Because creation is allowed, reading a name never saved creates its empty store and
			// returns "".
			RecordStore store = RecordStore.openRecordStore(name, true);
			String value = store.getNumRecords() == 0 ? "" : new String(store.getRecord(1));
			store.closeRecordStore();
			return value;
		}
		
		catch (Exception e) {
			return "";
			}
		}
}
