package de.lanritro.xe.license;

import de.lanritro.common.lang.CommonMessages;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Checks an e-mail address: a local part, '@' and a domain with at least one dot.
 */
public class EmailValidator implements IInputValidator
{
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); //$NON-NLS-1$

	/**
	 * @return null for a valid address, else the error message
	 */
	public String isValid(String newText)
	{
		if (EMAIL.matcher(newText).matches())
			return null;
		return CommonMessages.General_InvalidEmail;
	}
}
