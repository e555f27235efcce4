package de.lanritro.common.lang;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;

public class CommonMessagesTest {

	/**
	 * Loads in a plain JVM, and every field gets its own text from messages.properties.
	 */
	@Test
	public void everyFieldHasItsText() throws Exception {
		for (Field field : CommonMessages.class.getFields()) {
			String text = (String) field.get(null);
			assertNotNull(field.getName(), text);
			assertNotEquals(field.getName(), field.getName(), text);
		}
	}
}
