/*
 * Holds one decoded licence: a version hash prefix, a company hash, a parsed expiry date and a
 * user count, with the company name supplied afterwards through setCompany. setCompany derives the
 * company's hex MD5, which isLicenseValid compares with the stored company hash, so setCompany
 * must run before validation or the company check fails. Validity also needs the version field to
 * match the first eight hex digits of the MD5 of the fixed application constant. Expiry is
 * reported separately, and isExpired and isInfinity treat an expiry year of 1980 as never
 * expiring.
 */
package de.lanritro.xe.license;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.core.runtime.Status;

public class License
{
	private static final String apptype = "0SoleM10";

	private String versionIdLicence;
	private String companyMD5;

	private String companyLicense;
	public Calendar expiryDateLicense;
	private String company;
	private int numberOfUser;
	/**
	 * Both the constructor's parsing of the expiry text and getExpiryDate use this day.month.year
	 * pattern.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat ("dd.MM.yyyy");

	/**
	 * Shared by every instance and left null if the runtime offers no MD5, in which case
	 * stringToHexMD5 returns null.
	 */
	private static MessageDigest digest;

	static
	{
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			digest = null;
		}
	}

	protected License (String companyLicense,
			String versionIdLicense,
			String expiryDateLicense,
			int numberOfUser) throws ParseException
			{
		this.versionIdLicence = versionIdLicense;
		this.companyLicense = companyLicense;
		this.expiryDateLicense = Calendar.getInstance();
		// Throws ParseException if the text does not begin with a date in this pattern; the parsed
		// time of day is midnight, which isExpired relies on.
		this.expiryDateLicense.setTime(df.parse(expiryDateLicense));
		this.numberOfUser = numberOfUser;
			}

	/**
	 * Liefert die Anzahl der verbleibenden Tage bis zum Ablaufdatum der Lizenz
	 *
	 * @return Verbleibende Tage bis zum Ablaufdatum
	 */
	public int getRemainingDays()
	{
		long msOfDay = (24 * 60* 60 * 1000); // Anzahl der Millisekunden eines Tages
		// Integer division truncates toward zero, so 36 hours left gives 1 and 12 hours past
		// expiry still gives 0; only further past expiry does the result turn negative.
		long days = (this.expiryDateLicense.getTimeInMillis() - System
				.currentTimeMillis()) / msOfDay;

		return (int) days;
	}

	public String getCompany()
	{
		return this.company;
	}

	public String getExpiryDate()
	{
		return df.format(this.expiryDateLicense.getTime());
	}

	public int getNumberOfUsers()
	{
		return this.numberOfUser;
	}

	public void setCompany (String company)
	{
		this.company = company;
		// The hash is recomputed on every call, so the company hash check in isLicenseValid always
		// follows the latest name.
		this.companyMD5 = stringToHexMD5 (company);
	}


	/**
	 * get MD5-HEX with padded zeros
	 */
	private String stringToHexMD5(String input)
	{
		String md5 = null;

		if (digest != null)
		{
			digest.reset();

			byte[] bs = (byte[]) null;

			try
			{
				bs = digest.digest(input.getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				LicenseActivator.getDefault().getLog().log (new Status (Status.WARNING, "de.lanritro.xe.license", "input not UTF-8 encoded", e));
				return md5;
			}
			// Signum 1 keeps the number positive so no minus sign appears; toString(16) drops
			// leading zeros, e.g. a digest starting with byte 0x0A yields 31 digits, which the
			// padding below brings back to 32.
			BigInteger num = new BigInteger(1, bs);
			md5 = num.toString (16);

			if (md5.length() < 32)
			{
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 32 - md5.length(); i++)
				{
					sb.append ("0");
				}
				sb.append (md5);
				md5 = sb.toString();
			}

		}

		return md5;
	}


	public boolean isLicenseValid()
	{
		// Only the first eight hex digits are compared with the version field of the licence.
		String versionId = stringToHexMD5 (apptype).substring (0, 8);

		return this.versionIdLicence.equals (versionId)
				&& this.companyLicense.equals (this.companyMD5);
	}

	public boolean isInfinity()
	{
		if (this.expiryDateLicense.get (Calendar.YEAR) == 1980)
			return true;
		else
			return false;
	}

	public boolean isExpired()
	{
		// Apart from year 1980, any expiry moment before now counts, so a licence is already
		// expired during its own expiry day.
		if (this.expiryDateLicense.get (Calendar.YEAR) != 1980
				&& this.expiryDateLicense.before (Calendar.getInstance()))
			return true;
		else
			return false;
	}

}
