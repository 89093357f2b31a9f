/*
 * Gson TypeAdapter that reads booleans given as JSON true/false, null, numbers or "0"/"1" strings,
 * and always writes non-null values as 1 or 0.
 */
package com.pelrerex.sdk.sa1001_wan.util;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

	@Override
	public Boolean read(JsonReader reader) throws IOException {
		JsonToken token = reader.peek();
		switch (token) {
		case BOOLEAN:
			return reader.nextBoolean();
		case NULL:
			reader.nextNull();
			return null;
		// Only exactly 1 maps to true; 0, 2 and -1 all give false. Gson's nextInt throws
		// NumberFormatException for a non-integral number such as 1.5.
		case NUMBER:
			int value = reader.nextInt();
			return value == 1;
		case STRING:
			return toBoolean(reader.nextString());
		default:
			throw new JsonParseException("Expected boolean or number but was "
					+ token);

		}
	}

	@Override
	public void write(JsonWriter writer, Boolean value) throws IOException {
		if (value == null) {
			writer.nullValue();
			return;
		}
		boolean v = value.booleanValue();
		// Writing 1/0 means values produced here read back through the NUMBER branch unchanged.
		writer.value(v ? 1 : 0);
	}

	/**
	 * Only "1" yields true; "0", an empty or null string, and text such as "true" all give false.
	 */
	public boolean toBoolean(String num) {
		if (!TextUtils.isEmpty(num)) {
			if (num.equalsIgnoreCase("1")) {
				return true;
			} else if (num.equalsIgnoreCase("0")) {
				return false;
			}
		}
		return false;
	}

}
