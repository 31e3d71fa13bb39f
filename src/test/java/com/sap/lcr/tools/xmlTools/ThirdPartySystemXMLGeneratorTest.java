/*
 * Tests ThirdPartySystemXMLGenerator's main in a child JVM. It passes a parameter folder, a
 * parameter file, a template, an output folder and an output file name. run builds the java
 * command, captures the merged output, and returns the exit code; result reads result.xml from the
 * temp folder. The tests check that ${NAME} placeholders are filled from NAME=value lines. They
 * also check exit code 1 for unmatched names, 8 for a missing file or folder, and 9 for a wrong
 * argument count.
 */
package com.sap.lcr.tools.xmlTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ThirdPartySystemXMLGeneratorTest {

	@TempDir
	Path dir;

	private String output;

	// main ends in System.exit, so it runs in a child java process
	private int run( String... args ) throws Exception {
		// The first four slots hold the java executable, -cp, the class path and the class name;
		// for example, five arguments give nine entries.
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty( "java.class.path" );
		command[3] = ThirdPartySystemXMLGenerator.class.getName();
		System.arraycopy( args, 0, command, 4, args.length );
		Process process = new ProcessBuilder( command ).redirectErrorStream( true ).start();
		output = new String( process.getInputStream().readAllBytes(), "UTF-8" );
		return process.waitFor();
	}

	private String result() throws Exception {
		return Files.readString( dir.resolve( "result.xml" ) );
	}

	@Test
	public void replacesAllVariables() throws Exception {
		// The $ in the value checks that it is copied into the result literally.
		Files.writeString( dir.resolve( "params.txt" ), "SID=ISV\nHOST=isv$host\n" );
		Files.writeString( dir.resolve( "template.tmp" ), "<System name=\"${SID}\"><Host>${HOST}</Host></System>\n" );
		assertEquals( 0, run( dir.toString(), "params.txt", "template.tmp", dir.toString(), "result.xml" ) );
		assertTrue( output.contains( "Returncode = 0" ) );
		// The output is trimmed because the template ends in a newline.
		assertEquals( "<System name=\"ISV\"><Host>isv$host</Host></System>", result().trim() );
	}

	@Test
	public void reportsErrors() throws Exception {
		// UNUSED has no placeholder and MISSING has no parameter, so together they produce exit
		// code 1.
		Files.writeString( dir.resolve( "params.txt" ), "SID=ISV\nUNUSED=x\n" );
		Files.writeString( dir.resolve( "template.tmp" ), "<System name=\"${SID}\">${MISSING}</System>\n" );
		assertEquals( 1, run( dir.toString(), "params.txt", "template.tmp", dir.toString(), "result.xml" ) );
		String result = result();
		// Even on failure, the file is written: it starts with an XML comment naming both
		// problems, and the unresolved placeholder is left in the body.
		assertTrue( result.startsWith( "<!--" ) );
		assertTrue( result.contains( "${UNUSED}" ) && result.contains( "${MISSING}" ) );
		assertTrue( result.contains( "<System name=\"ISV\">${MISSING}</System>" ) );

		// A missing parameter file and a missing output folder both give exit code 8.
		assertEquals( 8, run( dir.toString(), "absent.txt", "template.tmp", dir.toString(), "out.xml" ) );
		assertTrue( output.contains( "Returncode = 8" ) );
		assertEquals( 8, run( dir.toString(), "params.txt", "template.tmp", dir.resolve( "absent" ).toString(), "out.xml" ) );

		// Passing four arguments instead of five gives exit code 9 and prints the usage text.
		assertEquals( 9, run( dir.toString(), "params.txt", "template.tmp", dir.toString() ) );
		assertTrue( output.contains( "Usage: ThirdPartySystemXMLGenerator" ) );
	}
}
