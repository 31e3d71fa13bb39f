package com.sap.lcr.tools.xmlTools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThirdPartySystemXMLGenerator { 
	
	private static final String CR = System.getProperty("line.separator");
	private static int returncode = 0;
	private static final String RETURNCODE_0 = "SLDReg XML File successful created. All variables replaced.";
	private static final String RETURNCODE_1 = "Could not replace all variables.";
	private static final String RETURNCODE_8 = "Error occurred during generating SLDReg XML File.";
	private static final String RETURNCODE_9 = "Missing start parameter(s).";
	private static final String TITLE = "ThirdPartySystemXMLGenerator - generates XML Documents to send with the SLDReg.";
		
	/**
	 * The main method that performs the actual job.
	 * 
	 * @param args source path, parameters file name, template file name, output path, output file name
	 */
	public static void main( String[] args ) { 
		
		System.out.println( new Date().toString() );		
		System.out.println ( TITLE );	
		
		if( args.length != 5 ) { 
			// print usage
			printUsage();	
			System.exit( returncode );
		}
		
		// initialize path and file names for output XML file
		String resultPath     = args[3];
		String resultFileName = args[4];
		
		// generate XML for SLDReg
		String resultXML = "";
		try { 			
			// generate XML
			resultXML = generateXML( args );
		} catch ( Exception e ) { 
			e.printStackTrace();
			System.exit( returncode );
		} 
		
		try {
			PrintWriter out = new PrintWriter( new FileWriter( new File( resultPath, resultFileName ) ), true );
			out.println( resultXML );
			out.close();
	    } catch ( IOException e ) {
	    	returncode = 8;
	    	e.printStackTrace();
	    }
	    
		System.exit( returncode );
	} 
	
	
	private static void printUsage() { 
		StringBuffer sb = new StringBuffer();		
		sb.append( "Usage: ThirdPartySystemXMLGenerator <Source Path> <Parameters File> <Template File> <Result Path> <Result XML File>" + CR );
		sb.append( CR + "Example:" + CR );
		sb.append( "java ThirdPartySystemXMLGenerator C:\\ISV\\Admin\\SLDReg\\XMLGenerator ISVParams.txt ISVTemplate.tmp C:\\ISV\\Admin\\SLDReg\\XMLGenerator ISVResult.xml" + CR + CR  );
		sb.append( "Return: XML file for sending data to SLD with the executable SLDReg.exe " + CR + CR );
		sb.append( "Return Codes: " + CR );
		sb.append( "\"" + 0 + "\" = " + RETURNCODE_0 + CR );
		sb.append( "\"" + 1 + "\" = " + RETURNCODE_1 + CR );
		sb.append( "\"" + 8 + "\" = " + RETURNCODE_8 + CR );
		sb.append( "\"" + 9 + "\" = " + RETURNCODE_9 + CR );
		returncode = 9;
		System.out.println( sb.toString() );
		System.out.println( "Returncode = " + returncode );
		System.out.println( RETURNCODE_9 );
	}
	
	
	private static String generateXML( String[] args ) throws Exception { 
		// initialize source path, parameters file name and template file name
		String srcPath       = args[0];
		String parameterFile = args[1];
		String templateFile  = args[2];
		String xmlString     = "";
		try {
			// START initialize properties
			BufferedInputStream bis = new BufferedInputStream( new FileInputStream( new File( srcPath, parameterFile ) ) );
			Properties prop = new Properties();		
			prop.load( bis );
			bis.close();
			// END initialize properties 
			// START initialize template
			BufferedReader br = new BufferedReader( new InputStreamReader( new BufferedInputStream( new FileInputStream( new File(srcPath,templateFile) ) ), "UTF-8" ) );
	        StringBuffer sb = new StringBuffer();
	        String line;
	        while (( line = br.readLine()) != null) {
		      sb.append (line).append ('\n');
	        }
	        br.close();
			xmlString = sb.toString();
			// END initialize template
			// START replace variables by values in template
			TreeSet varsNotInTemplate = new TreeSet();
			String zsVariableValue;
			Iterator iterator = prop.entrySet().iterator();
			while ( iterator.hasNext() ) { 
				Map.Entry entry = (Map.Entry)iterator.next();
				String zsVariableName = entry.getKey().toString();
				String zsVariable = "${" + zsVariableName + "}";
				zsVariableValue = entry.getValue().toString();
				if ( xmlString.indexOf( zsVariable ) == -1 ) { 
					// record parameters that are not part of template and could not replaced
					varsNotInTemplate.add( zsVariable );
				} else { 				
					// replace variable by value in template
					xmlString = xmlString.replaceAll( "\\$\\{" + zsVariableName + "\\}", Matcher.quoteReplacement( zsVariableValue ) );
				}
			}
			// END replace variables by values in template
			
			System.out.println(  );
			
			// record variables that could not be replaced
			TreeSet varsNotReplaced = new TreeSet(); 
			String zsRegex = "\\$\\{[a-zA-Z0-9_]+\\}";
			Pattern pattern = Pattern.compile( zsRegex );
			Matcher matcher = pattern.matcher( xmlString );
			while (matcher.find()) {
			   varsNotReplaced.add( matcher.group() );
			}
			
			// generate XML for SLDReg
			if ( varsNotReplaced.size() <= 0 && varsNotInTemplate.size() <= 0 ) {
				System.out.println( "Returncode = " + 0 );
				System.out.println( RETURNCODE_0 );
			} else {
				returncode = 1;
				StringBuffer errorText = new StringBuffer();
				errorText.append( "Return code = " + returncode ).append( CR ).append( RETURNCODE_1 ).append( CR ).append( CR );
				if ( varsNotInTemplate.size() > 0 ) {
					// could not replace variables defined in properties file because they are not part of the template
					errorText.append( "Variables that are not part of template, but estimated by parameter file:" );
					iterator = varsNotInTemplate.iterator();
					while( iterator.hasNext() ) { 
						errorText.append( CR ).append( iterator.next().toString() );
					}
					errorText.append( CR );
				}
				if ( varsNotReplaced.size() > 0 ) {
					// could not replace variables defined in template
					errorText.append( CR );
					errorText.append( "Variables that could not replaced:" );
					iterator = varsNotReplaced.iterator();
					while( iterator.hasNext() ) { 
						errorText.append( CR ).append( iterator.next().toString() );
					} 
					errorText.append( CR );
				}
				xmlString = "<!--" + CR +
							new Date().toString() + CR + 
							TITLE + CR + 
							errorText.toString() + 
							"-->" + CR + CR + xmlString;
				System.out.println( errorText );
			} 
		} catch ( Exception e ) {
			returncode = 8;
			StringBuffer errorText = new StringBuffer( CR );
			errorText.append( "Returncode = " + returncode ).append( CR ).append( RETURNCODE_8 ).append( CR ).append( CR ).append( e.toString() );
			System.out.println( errorText );
			throw e;
		} 
			
		return xmlString;
	} 
	
}
