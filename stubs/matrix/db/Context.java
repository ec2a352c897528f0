/*
 * Stand-in for the PLM server's context: the user, the session's language and an in-memory database
 * (business objects as id -> selectable -> value, each type's parent, the MQL notices and errors raised).
 */
package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Context {

	public final Map<String, Map<String, String>> objects = new HashMap<String, Map<String, String>>();

	public final Map<String, String> typeParents = new HashMap<String, String>();

	public final List<String> notices = new ArrayList<String>();

	public final List<String> errors = new ArrayList<String>();

	private final String user;

	private final Session session;

	public Context(String user, String language) {
		this.user = user;
		this.session = new Session(language);
	}

	public String getUser() {
		return user;
	}

	public Session getSession() {
		return session;
	}

	public static class Session {

		private final String language;

		Session(String language) {
			this.language = language;
		}

		public String getLanguage() {
			return language;
		}
	}
}
