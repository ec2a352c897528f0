/*
 * Stand-in for the PLM server's business object: opening it reads its type, name and revision from the
 * context's in-memory database.
 */
package matrix.db;

import java.util.Map;

public class BusinessObject {

	private final String id;

	private Map<String, String> object;

	public BusinessObject(String id) {
		this.id = id;
	}

	public void open(Context context) throws Exception {
		object = context.objects.get(id);
		if (object == null) {
			throw new Exception("Business object [" + id + "] does not exist.");
		}
	}

	public void close(Context context) {
		object = null;
	}

	public boolean isOpen() {
		return object != null;
	}

	public String getTypeName() {
		return object.get("type");
	}

	public String getName() {
		return object.get("name");
	}

	public String getRevision() {
		return object.get("revision");
	}
}
