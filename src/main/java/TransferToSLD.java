import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.Base64;

/**
 * Sample client application which sends SLD data to an SLD server,
 * using an authenticated data transfer.
 *
 * In order to be able to successfully post SLD data to the SLD servlet, the
 * server has to be contacted with a valid SLD user.
 *
 * Arguments 
 *    sldhost     - hostname of the server to which data should be posted
 *    port        - the port on which the server is running
 *    user        - user id of the SLD user for contacting the server
 *    password    - password of the SLD user 
 *    xmlFile     - filename of the XML SLD data
 *
 * usage:
 *   java registerInSLD sldhost port user password xmlFile
 */



/**
 * The TransferToSLD class posts SLD data (provided as an XML file) to the
 * SLD servlet. Basic authentication is used. 
 * The following headers are set on the posted data:
 * dsxmlversion   : 2.0
 * UserAgent      : "SLD Data Supplier sldreg"
 * Content-Length : the length of the XML file
 * No ContentType header is set.
 */
public class TransferToSLD {

	public static void main(String args[]) {
        
        // check number of args and print out usage
		if ( args.length != 5 ) {
			System.err.println("Usage: java registerInSLD sldhost port user password xmlFile" );
			System.exit(1);
		}

		// With five parameters the usage is ok. Initialize variables
		String sldHost  = args[0];
		String sldPort  = args[1];
		String sldUser  = args[2];
		String sldPass  = args[3];
		String fileName = args[4];
		OutputStream postStream = null;
		FileInputStream xmlFile = null;
		HttpURLConnection connect = null;
		boolean registered = false;
		
		try {
			// Set up the URL for SLD post
			URL url = new URL ( "http://" + sldHost + ":" + sldPort + "/sld/ds" ); 
                         // create the basic authentication string
			String authStr     = sldUser + ":" + sldPass;
		     	// open the XML file as an InputStream
			File inputFile = new File(fileName );
			xmlFile    = new FileInputStream(inputFile );
			
			// Encode credentials for basic authentication 
			Base64.Encoder encoder = Base64.getEncoder(); 
			String encodedAuthStr = encoder.encodeToString( authStr.getBytes("utf-8"));
			// connect to the SLD servlet
			connect = (HttpURLConnection)url.openConnection();
			connect.setRequestMethod("POST");
			connect.setRequestProperty( "Content-Length", Long.toString(inputFile.length()) );
			connect.setRequestProperty("Authorization","Basic " + encodedAuthStr);
                        // set the dsxmlversion header
			connect.setRequestProperty("dsxmlversion","2.0");
                        // Set the user agent
			connect.setRequestProperty("UserAgent","SLD Data Supplier sldreg");
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.connect();
			// get the output stream
			postStream = connect.getOutputStream();
			// Now write the SLD XML file to the OutputStream
			int ch = 0;
			while ((ch = xmlFile.read()) != -1 ) {
				postStream.write(ch);
			} 	
			// Close the OutputStream and the InputStream
			postStream.close();
			xmlFile.close();
			// Get the response from the server
			int responseCode = connect.getResponseCode();
			registered = ( responseCode == HttpURLConnection.HTTP_OK );
			if( registered ) 
				System.out.println("Registration successful");
			else 
				System.err.println("SLD registration failed. Return code : " + responseCode);
		} catch ( Exception ex) {
			System.err.println("Aborting registration due to exception : " + ex.toString() );
		} finally {
			try {
			// make sure all streams are closed
			if( xmlFile != null ) xmlFile.close();
			if( postStream != null ) postStream.close();  
			} catch ( Exception exex ) {
				System.err.println("Exception while closing streams : " + exex.toString());
			}
			if ( connect != null ) connect.disconnect();
		}  
		// exit with 1 when the registration failed, as for a wrong usage
		if ( !registered ) System.exit( 1 );
				
	}

}
