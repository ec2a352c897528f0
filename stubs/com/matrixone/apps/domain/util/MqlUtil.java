/*
 * Stand-in for the PLM server's MQL: the commands this project sends (print bus, print type, notice,
 * error), run on the context's in-memory database. $1, $2, ... take the arguments in order.
 */
package com.matrixone.apps.domain.util;

import java.util.Map;

import matrix.db.Context;

public class MqlUtil {

	public static String mqlCommand(Context context, String command, String... args) throws Exception {
		String[] words = command.split(" ");
		for (int i = 0; i < words.length; i++) {
			if (words[i].matches("\\$\\d+")) {
				words[i] = args[Integer.parseInt(words[i].substring(1)) - 1];
			}
		}
		if ("notice".equals(words[0])) {
			context.notices.add(words[1]);
		} else if ("error".equals(words[0])) {
			context.errors.add(words[1]);
		} else if ("print".equals(words[0]) && "bus".equals(words[1])) {
			Map<String, String> object = context.objects.get(words[2]);
			if (object == null) {
				throw new Exception("Business object [" + words[2] + "] does not exist.");
			}
			return object.getOrDefault(words[4], "");
		} else if ("print".equals(words[0]) && "type".equals(words[1])) {
			return context.typeParents.getOrDefault(words[2], "");
		} else {
			throw new Exception("MQL command not supported: " + command);
		}
		return "";
	}
}
