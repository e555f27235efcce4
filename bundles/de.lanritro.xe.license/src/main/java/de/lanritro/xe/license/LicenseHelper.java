/*
 * Turns an encoded licence string into a License and keeps it in an XML properties file under the
 * user's home directory. decryptLicense Base64-decodes the text, rotates each byte left by a
 * per-position amount and mirrors its bits, then splits the ASCII result on '$' into five fields.
 * readLicense loads the file, decodes the licence entry and attaches the stored company name, both
 * of which saveLicense writes. checkLicense combines these steps with dialogs and a licence
 * wizard, while callTrialWS posts registration details to a remote service through the platform
 * proxy settings and returns the reply text.
 */
package de.lanritro.xe.license;

import com.Ostermiller.util.Base64;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.license.wizard.LicenseWizard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Decodes crypted xsl:easy licence information. There is a crypted file placed
 * in $USER_HOME and loaded by this class.
 *
 */
public class LicenseHelper
{
	private static final String APPTYPE = "apptype";
	private static final String LASTNAME = "lastname";
	private static final String FIRSTNAME = "firstname";
	private static final String EMAIL = "email";
	private static final String TRIAL_URL = "http://licensing.example/getTrialLicenceWS.php";

	private static final String LICENSE_FILE_COMMENT = "xsl:easy 4.0 license file.";

	private static final String LICENSE_SEPARATOR = "\\$";// separator must be escaped for String.split

	private static final String WRONG_DATE_FORMAT = "Wrong date format in licence";
	private static final String UNSUPPORTED_LICENSE_FORMAT = "Unsupported licence format";
	public static final String ENCODING = "ASCII";

	/**
	 * "file.separator"
	 */
	private static final String FILE_SEPARATOR = "file.separator";
	/**
	 * "user.home"
	 */
	private static final String USER_HOME = "user.home";
	/**
	 * "licence"
	 */
	private static final String LICENSE = "licence";
	/**
	 * "company"
	 */
	private static final String COMPANY = "company";
	/**
	 * ".xe"
	 */
	private static final String LICENSE_DIR = ".xe";
	/**
	 * "license_e10.xml"
	 */
	private static final String LICENSE_FILE = "license_e10.xml";
	/**
	 * Application type string sent to the server
	 */
	private static final String APPTYPEVALUE = "xsleasy_4_0_B1";



	/**
	 * One rotation amount per byte position, reused cyclically: byte i uses entry i % 31.
	 */
	private static final int[] shift2 =
			{ 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0,
				0, 0, 0 }; // 31 Rotationswerte (Platzhalter)

	/**
	 * Sends the four registration values plus the fixed application type as a form POST and
	 * returns the response body as read by getString. The proxy service is found through an OSGi
	 * ServiceTracker that is opened first and closed in the finally block whether or not the
	 * request succeeds.
	 */
	public static String callTrialWS (String company, String email, String firstName,
			String lastName) throws HttpException, IOException
			{
		InputStream responseBodyAsStream = null;
		HttpClient client = new org.apache.commons.httpclient.HttpClient();
		PostMethod method = new PostMethod (TRIAL_URL);

		ServiceTracker proxyTracker = new ServiceTracker (LicenseActivator.getDefault().getBundle().getBundleContext(), IProxyService.class.getName(), null);
		proxyTracker.open();

		try
		{
			IProxyService proxyService = (IProxyService) proxyTracker.getService();

			IProxyData[] proxyData = proxyService.select (new URI (TRIAL_URL));
			// Only the first proxy entry selected for the URL is used, and proxy credentials are
			// set only when both user and password are present.
			if (proxyData.length > 0)
			{
				IProxyData data = proxyData[0];
				String host = data.getHost();
				int port = data.getPort();
				String user = data.getUserId();
				String password = data.getPassword();

				client.getHostConfiguration().setProxy (host, port);
				if (user != null && password != null)
					client.getState().setProxyCredentials (AuthScope.ANY,
							new UsernamePasswordCredentials (user,
									password));
			}

			method.setRequestHeader ("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			method.setParameter (COMPANY, company);
			method.setParameter (EMAIL, email);
			method.addParameter (FIRSTNAME, firstName);
			method.setParameter (LASTNAME, lastName);
			method.setParameter (APPTYPE, APPTYPEVALUE);

			client.executeMethod (method);
			responseBodyAsStream = method.getResponseBodyAsStream();
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		finally
		{
			proxyTracker.close();
		}

		return getString (responseBodyAsStream);

			}

	/**
	 * Synchronized, so only one caller at a time can reach the wizard. Returns true at once when
	 * the stored licence is present, valid and not expired; otherwise it shows an error for an
	 * invalid key or a notice for a valid but expired one, opens the licence wizard and returns
	 * what the wizard reports.
	 */
	public static synchronized boolean checkLicense() {
		License license = readLicense();

		// A missing or unreadable file yields null, which leads straight to the wizard without any
		// message.
		if (license == null || ! license.isLicenseValid() || license.isExpired())
		{
			if (license != null && ! license.isLicenseValid())
			{
				MessageDialog.openError (PlatformUI.getWorkbench().getDisplay().getShells()[0], CommonMessages.Editor_Name, CommonMessages.RegistrationDialog_KeyCodeNotValid);
			}

			if (license != null && license.isLicenseValid() && license.isExpired())
			{
				MessageDialog.openInformation (
						PlatformUI.getWorkbench ().getDisplay ().getActiveShell (),
						CommonMessages.Editor_Name,
						CommonMessages.RegistrationDialog_LicenceExpired);
			}

			LicenseWizard wizard = new LicenseWizard();
			wizard.init (LicenseActivator.getActiveWorkbenchWindow ().getWorkbench (), null);
			WizardDialog dialog = new WizardDialog (LicenseActivator.getActiveWorkbenchShell(), wizard);

			dialog.create();
			dialog.open();

			return wizard.isValidLicense();
		}
		else
			return true;
	}

	/**
	 * Checks a company name and encoded key without touching the file; any exception from
	 * decoding, such as a wrong field count or a bad date, yields false.
	 */
	public static boolean checkLicense(String company, String license)
	{
		try
		{
			License decryptedLicense = decryptLicense (license);
			decryptedLicense.setCompany (company);
			return decryptedLicense.isLicenseValid();
		}catch (Exception e){return false;}
	}

	/**
	 * Returns null if Base64 decoding gives null; throws RuntimeException when the decoded text
	 * does not split into exactly five fields, when the expiry field is not a date, or when the
	 * last field is not an integer.
	 */
	public static License decryptLicense (String cryptedLicense)
	{
		byte[] licenseB = Base64.decodeToBytes (cryptedLicense);
		if (licenseB == null) return null;

		byte[] decoded = new byte[licenseB.length];

		for (int i = 0; i < licenseB.length; i ++)
		{
			long b = licenseB[i] & 0x00ff; // convert to unsigned byte

			// Shifting inside a long and folding bits 8 to 15 back into the low byte rotates the
			// byte left for shifts from 0 to 8: with a shift of 3, 0xA5 becomes 0x528, the
			// overflow is 0x05 and the low byte 0x2D.
			long base = b << shift2[i % 31];
			long overflow = (base & 0xff00) >>> 8;
			long newByte = base | overflow;

			// reverseByte keeps the low eight bits and mirrors them, so 0x2D (00101101) becomes
			// 0xB4 (10110100).
			decoded[i] = reverseByte (newByte);
		}

		try
		{
			String licenseInfo = new String (decoded, "ASCII");
			// String.split drops trailing empty strings, so a text ending in '$' yields fewer than
			// five fields and is rejected.
			String[] split = licenseInfo.split (LICENSE_SEPARATOR);
			if (split.length != 5) throw new RuntimeException (UNSUPPORTED_LICENSE_FORMAT);
			try
			{
				// Field 0 is the company hash, 1 the version id, 3 the expiry date and 4 the user
				// count.
				License license =
						new License (
								split[0],
								split[1],
								split[3],
								Integer.parseInt (split[4]));

				return license;
			}
			catch (ParseException e)
			{
				throw new RuntimeException (WRONG_DATE_FORMAT);
			}
		}
		catch (UnsupportedEncodingException e1)
		{
			return null;
		}
	}

	/**
	 * Creates the .xe directory in the user's home when it is missing, but only returns a handle
	 * to the licence file, which may not exist yet.
	 */
	public static File getLicenseFile()
	{
		String userHome = System.getProperty (USER_HOME);
		String fileSep = System.getProperty (FILE_SEPARATOR);

		StringBuilder sb = new StringBuilder();
		sb.append (userHome);
		sb.append (fileSep);
		sb.append (LICENSE_DIR);
		File licenseDir = new File (sb.toString());
		if (!licenseDir.exists())
			licenseDir.mkdirs();

		sb.append (fileSep);
		sb.append (LICENSE_FILE);
		File licenseFile = new File (sb.toString());

		return licenseFile;
	}

	/**
	 * Concatenates all lines without separators, using the platform default charset; a read error
	 * is logged and whatever was read so far is returned.
	 */
	private static String getString (InputStream is)
	{
		BufferedReader in = new BufferedReader (
				new InputStreamReader (is));
		StringBuffer buffer = new StringBuffer();
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				buffer.append (line);
			}
		}
		catch (IOException e)
		{
			LicenseActivator.getDefault ().getLog ().log (new org.eclipse.core.runtime.Status (
					org.eclipse.core.runtime.IStatus.WARNING,
					"de.lanritro.xe.license", "exception during license response read", e)); //$NON-NLS-1$

		}

		return buffer.toString();
	}

	/**
	 * Renders the low eight bits of b as a binary string, most significant bit first, e.g. 5
	 * becomes 00000101.
	 */
	private static String getStringFromLong (long b)
	{
		StringBuilder sb = new StringBuilder();

		for (long y = 128; y >= 1; y /= 2)
		{
			sb.append ( ((b & y) == y) ? 1 : 0 );
		}

		return sb.toString();
	}

	public static License readLicense()
	{
		File licenseFile = getLicenseFile();
		return readLicense(licenseFile);
	}

	/**
	 * Returns null when the file is missing or not a regular file, or when reading or decoding
	 * throws an IOException or RuntimeException; such errors are logged as warnings instead of
	 * being passed on.
	 */
	public static License readLicense(File licenseFile)
	{
		License license = null;

		try
		{
			if (licenseFile.exists() && licenseFile.isFile())
			{
				Properties props = new Properties();

				FileInputStream fileInputStream = new FileInputStream (licenseFile);

				try
				{
					props.loadFromXML (fileInputStream);
				}
				finally
				{
					fileInputStream.close();
				}

				// The company must be set after decoding because isLicenseValid compares the
				// licence's company hash with the MD5 of this stored name.
				license = LicenseHelper.decryptLicense (props.getProperty (LicenseHelper.LICENSE));

				if (license != null)
				{
					String company = props.getProperty (COMPANY);
					license.setCompany (company);
				}
			}
		}
		catch (IOException | RuntimeException e)
		{
			LicenseActivator.getDefault ().getLog ().log (new org.eclipse.core.runtime.Status (
					org.eclipse.core.runtime.IStatus.WARNING,
					"de.lanritro.xe.license", "exception during license file read", e)); //$NON-NLS-1$
		}

		return license;
	}

	/**
	 * Reads the binary string from its first, most significant character with weight 1 and doubles
	 * the weight each step, so bit k of the input lands at bit 7-k of the result.
	 */
	private static byte reverseByte (long newByte)
	{
		String bytes = getStringFromLong (newByte & 0xff);

		int result = 0;

		int i = 0;
		for (int y = 1; i < bytes.length(); y *= 2)
		{
			if (bytes.charAt (i) == '1')
				result += y;
			i ++;
		}

		return (byte) result;
	}

	public static void saveLicense (String company, String license) throws FileNotFoundException, IOException
	{
		File licenseFile = getLicenseFile();
		saveLicense(company, license, licenseFile);
	}

	/**
	 * Stores the company name and the still encoded licence under the keys readLicense looks up,
	 * replacing any earlier file content; the stream is closed even if writing fails.
	 */
	public static void saveLicense (String company, String license, File licenseFile) throws FileNotFoundException, IOException
			{
		Properties props = new Properties();


		props.setProperty (COMPANY, company);
		props.setProperty (LICENSE, license);

		FileOutputStream fos = new FileOutputStream (licenseFile);
		try
		{
			props.storeToXML (fos, LICENSE_FILE_COMMENT);
		}
		finally
		{
			fos.close();
		}
			}
}
