/*
 * The setup method takes no action; calling it changes nothing.
 */
package utils;

public class StrictModeSetup {

	public static void setup() {
	}
}
