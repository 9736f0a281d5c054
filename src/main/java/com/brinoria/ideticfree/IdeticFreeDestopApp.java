/*
 * Desktop entry point that hands the free edition's name to the shared app launcher.
 */
package com.brinoria.ideticfree;

import com.brinoria.idetic.IdeticDestopApp;

public class IdeticFreeDestopApp 
{
	public static void main(String[] args) {
		IdeticDestopApp.createApp("Idetic (Free)");
	}
}
