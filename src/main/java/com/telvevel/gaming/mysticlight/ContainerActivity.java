/*
 * Inherits everything from MysticLightActivity and adds nothing; WelcomeActivity opens it after
 * the splash.
 */
package com.telvevel.gaming.mysticlight;

public class ContainerActivity extends MysticLightActivity {
	
}
