package de.lanritro.xe.standalone.intro;

import de.lanritro.xe.standalone.StandaloneActivator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.intro.IntroContentDetector;

/**
 * IntroManager says:     
 * 
 * the intro detector is used by the intro manager. It indicates whether the intro has been viewed by a user yet.
 * the default implementation uses a preference store. Applications can either supply their own preference store or they can override the isNewContentAvailable method   
 */
public class WelcomePageDetector extends IntroContentDetector {
	
    //mein eigener IntroContentDetector: wenn (CHECK==false), dann hat user sie noch NICHT gesehen, also ZEIGE
	@Override
	public boolean isNewContentAvailable() {
		// Returns true, so the intro shows, until the user ticks the checkbox; the key is unset on
		// a first launch and reads false, so the intro appears then.
		IPreferenceStore store=StandaloneActivator.getDefault().getPreferenceStore();
		return !(store.getBoolean(WelcomePage.CHECKBOX));
		//wenn boolean false zurückgegeben wird, zeige die wp nicht, alternativ würde true zurückgegeben
	}
	
}
