package fr.sd.prog;

import java.util.ResourceBundle;

/**
 * Strings of the user's language: strings_fr.properties in French, strings.properties otherwise.
 */
public class Language {

	public ResourceBundle getBundleStrings() {
		return ResourceBundle.getBundle("fr.sd.prog.strings");
	}
}
