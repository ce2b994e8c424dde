package com.ixvino.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	
	/**
	 * Chunk size in chars for the string readers below.
	 */
	public static final int BUFFER_LENGTH = 512;

	/**
	 * Constants
	 */
	public static final String REGEXP_TIME_SPAN = "([0-2][0-9])h([0-5][0-9])\\s*\\-\\s*([0-2][0-9])h([0-5][0-9])";
	public static final String REGEXP_TIME = "([0-2][0-9])h([0-5][0-9])";
	public static final String REGEXP_DATE = "[0-9]{1,2}\\.[0-9]{1,2}\\.[0-9]{4}";
	public static final String REGEXP_URL = "^(https?)://[a-zA-Z0-9|\\-|_]+(\\.[a-zA-Z0-9|\\-|_]+){0,2}(/[-a-zA-Z0-9+&@#%?=~_|!:,;\\.]*){0,3}";
	public static final String REGEXP_EMAIL = "[a-zA-Z0-9|_|\\-]+(\\.[a-zA-Z0-9|_|\\-]+){0,2}\\@[a-zA-Z0-9|\\-|_]+(\\.[a-zA-Z0-9|\\-|_]+){1,2}";
	
	// Meant to check for image types (as file endings)
	public static boolean fileIsImage(String fileName){
		fileName = fileName.toLowerCase();
		if(fileName.endsWith("jpg") || fileName.endsWith("jpeg") || fileName.endsWith("png") || fileName.endsWith("gif"))
			return true;
		else
			return false;
	}
	
	/**
	 * Folds a list of strings together to a single input
	 * @param list List of strings
	 * @return Same as input, but as a single input
	 */
	public static String list2string(List<String> list){
		// Every element is followed by a newline, including the last one. An empty list gives "".
		String result = "";
		for(String s : list){
			result += s+"\n";
		}
		return result;
	}
	
	/**
	 * Extracts exception information to a printable
	 * string
	 * @param e Exception or any throwable
	 * @return Exception content as string
	 */
	public static String exception2string(Throwable e){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String result = sw.toString();
		
		// Output a max of 1024 characters
		if(result.length() >= 1024){
			result = result.substring(0, 1024);
		}
		
		return result;
	}
	
	/**
	 * Reads a file as a string
	 * @param filePath File path on device / sd card
	 * @return File content as a string
	 */
	public static String file2string(String filePath){

		String contentsAsString = "";

		try{
			// On an IOException the text read so far is returned, or "" if reading never started.
			// The reader uses the platform default charset.
			FileInputStream fileInputStream = new FileInputStream(new File(filePath));
			BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			char[] buffer = new char[BUFFER_LENGTH];
			int charsRead = 0;

			while((charsRead = in.read(buffer)) != -1){
				// Convert the buffer to a string
				String tempString = new String(buffer, 0, charsRead);

				contentsAsString += tempString;
			} 

			fileInputStream.close();

		}catch(IOException ioe){
			ioe.printStackTrace();
		}

		return contentsAsString;
	}
	
	/**
	 * Read an input stream into a string
	 * @param inputStream
	 * @return Content of stream, as string
	 */
	public static String inputStream2string(InputStream inputStream){

		String contentsAsString = "";

		try{
			BufferedInputStream bufferedIS = new BufferedInputStream(inputStream);
			BufferedReader in = new BufferedReader(new InputStreamReader(bufferedIS));
			char[] buffer = new char[BUFFER_LENGTH];
			int charsRead = 0;

			while((charsRead = in.read(buffer)) != -1){
				// Convert the buffer to a string
				String tempString = new String(buffer, 0, charsRead);

				contentsAsString += tempString;
			} 

			inputStream.close();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}

		return contentsAsString;
	}
	
	/**
	 * Read an input stream into a string, stopping once
	 * maxBytesToRead characters have been read
	 * @param inputStream
	 * @param maxBytesToRead Number of characters after which to stop reading
	 * @return Content of stream, as string
	 */
	public static String inputStream2string(InputStream inputStream, int maxBytesToRead){

		String contentsAsString = "";

		// The buffer is never larger than the limit, so one read cannot overshoot it. A limit of 0
		// never enters the loop and gives "".
		int iBuffer = BUFFER_LENGTH > maxBytesToRead ? maxBytesToRead : BUFFER_LENGTH;

		try{
			BufferedInputStream bufferedIS = new BufferedInputStream(inputStream);
			BufferedReader in = new BufferedReader(new InputStreamReader(bufferedIS));
			char[] buffer = new char[iBuffer];
			
			int charsRead = 0;
			int totalCharsRead = 0;

			// Each read asks for no more than the characters left below the limit, so the total
			// can reach maxBytesToRead but not exceed it.
			while(charsRead != -1 && totalCharsRead < maxBytesToRead){
				charsRead = in.read(buffer, 0, Math.min(iBuffer, maxBytesToRead - totalCharsRead));
				
				// At end of stream charsRead is -1 and lowers the total by one. This is harmless
				// because the loop stops on -1 anyway.
				totalCharsRead += charsRead;
				
				// Convert the buffer to a string
				if(charsRead > 0){
					String tempString = new String(buffer, 0, charsRead);
					
					contentsAsString += tempString;
				}
			} 

			inputStream.close();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}

		return contentsAsString;
	}
	
	/**
	 * Reads the whole file into memory. IOExceptions from opening or reading are passed to the
	 * caller, and errors on close are ignored.
	 */
	public static byte[] file2bytes(File input) throws IOException {
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream output = null;
		InputStream in = null;
		try {       
			output = new ByteArrayOutputStream();
			in = new FileInputStream(input);
			int read;
			while ((read = in.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					/* ignore */
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					/* ignore */
				}
			}
		}
		return output.toByteArray();
	}

	/**
	 * Uses plain text search rather than XML parsing. It takes the first occurrence of name= and
	 * the text between the next pair of double quotes. If a quote is missing, the remainder is
	 * returned as is. If the name is absent, it returns "".
	 */
	public static String extractAttributeFromXmlNode(String xmlFile, String attributeName){
		String attributeValue = "";
		String matchstring = attributeName+"=";
		
		if(xmlFile.contains(matchstring)){
			attributeValue = xmlFile.substring(xmlFile.indexOf(matchstring));
			
			// Continue to extract the attribute value
			if(attributeValue.contains("\"")){
				attributeValue = attributeValue.substring(attributeValue.indexOf("\"")+1);

				if(attributeValue.contains("\""))
					attributeValue = attributeValue.substring(0, attributeValue.indexOf("\""));
			}
		} else {
			attributeValue = "";
		}
		
		return attributeValue;
	}
	
	/**
	 * Keeps whole words while the length stays under the limit. A word must be followed by
	 * whitespace to count, so the last word of the input is always dropped. For example, "ab cd
	 * ef" with a limit of 10 gives "ab cd".
	 */
	public static String reduceString(String input, int bytes){
		String s = "";
		
		String regex = "([^\\s]+)(\\s+)";
		
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		
		while(matcher.find()){
			String word = matcher.group(1);
			String spaces = matcher.group(2);
			if( (s.length() + spaces.length() + word.length() ) < bytes){
				s += word+spaces;
			} else {
				break;
			}
		}
		
		return s.trim();
	}
	
	public static int randInt(int min, int max) {
	    Random rand = new Random();
	    // The bounds are inclusive at both ends. max must be at least min, otherwise nextInt
	    // throws.
	    int randomNum = rand.nextInt((max - min) + 1) + min;
	    return randomNum;
	}
	
	public static String name2path(String name){
		// Text from the first "(" onward is dropped. Then dots, dashes, whitespace and apostrophes
		// each become "_". For example, "Le Café (x)" becomes "le_café".
		String result = name.toLowerCase();
		
		if(result.contains("("))
			result = result.substring(0, result.indexOf("("));
		result = result.trim();
		
		// Replace all . and special Characters
		result = result.replaceAll("[\\.\\-\\s\\']", "_");
		
		return result;
	}
	
	/**
	 * Turns an input string into something that we can use as file name
	 * in an Android app. We take care of spaces, dashes and special characters.
	 * Also, replace all special characters that would be problematic
	 * @param input
	 * @return String like: this_is_a_test_jpg
	 */
	public static String string2assetFileName(String input){
		// Whitespace runs are collapsed to one space first, so each run becomes a single "_".
		input = input.replaceAll("\\s+", " ");
		input = input.replaceAll("\\s", "_");
		input = input.replaceAll("\\-", "_");
		input = input.replaceAll("\\(", "_");
		input = input.replaceAll("\\)", "_");
		input = input.replaceAll("\\'", "_");
		input = input.replaceAll("[\\.\\']", "_");  // Should be the last replacement

		input = input.toLowerCase();

		return input;
	}
	
	/**
	 * Capitalizes the first letter of every word longer than two characters
	 * @param input
	 * @return Input capitalized
	 */
	public static String capitalizeFirst(String input){
		if(input == null || input.length() == 0){
			return "";
		}
		
		// Words are rejoined with single spaces, so the original spacing is not kept. Words of one
		// or two characters are left unchanged.
		String allWords[] = input.split("\\s+");
		
		String result = "";
		
		for(int i=0; i < allWords.length; i++){
			String word = allWords[i];
			
			if(word.length() > 2){
				word = word.substring(0, 1).toUpperCase() + word.substring(1);
			} 
			result += word + " ";
		}
		
		return result.trim();
	}
	
	/********************************************************************************************
	 ************************** Verification utils **********************************************/
	
	public static boolean isValidPhone(String phone, String defaultCountryCodeNoPlus, int digits){
		String verifyString = phone;
		
		// Strip all whitespace
		phone = phone.replaceAll("\\s+", "");
		
		// Strip the leading '+' and country code to
		// to easier verification
		String countryCode = "+"+defaultCountryCodeNoPlus;
		
		// The country code is stripped only when it appears with a leading "+". A number starting
		// with the bare code keeps those digits in the count.
		if(phone.startsWith(countryCode)){
			verifyString = phone.substring(countryCode.length());
		} else {
			verifyString = phone;
		}
		
		// Strip any other + for safety
		verifyString = verifyString.replaceAll("\\+", "");
		// Strip any dashes
		verifyString = verifyString.replaceAll("\\-", "");
		
		// Validate number
		boolean result = verifyString.matches("[0-9]{"+digits+"}");

		return result;
	}
	
	public static boolean isValidPhone(String phone, String defaultCountryCodeNoPlus,
			int minDigits, int maxDigits){
		String verifyString = phone;
		
		// Strip all whitespace
		phone = phone.replaceAll("\\s+", "");
		
		// Strip the leading '+' and country code to
		// to easier verification
		String countryCode = "+"+defaultCountryCodeNoPlus;
		
		if(phone.startsWith(countryCode)){
			verifyString = phone.substring(countryCode.length());
		} else {
			verifyString = phone;
		}
		
		// Strip any other + for safety
		verifyString = verifyString.replaceAll("\\+", "");
		// Strip any dashes
		verifyString = verifyString.replaceAll("\\-", "");
		
		// Validate number
		boolean result = verifyString.matches("[0-9]{"+minDigits+","+maxDigits+"}");

		return result;
	}
	
	public static boolean isValidEmail(String email){
		boolean result = email.matches(REGEXP_EMAIL);
		return result;
	}
	
	public static boolean isValidName(String name){
		boolean result = name.matches("[a-zA-Z][a-zA-Z|\\-|\\.]{2,25}(\\s[a-zA-Z0-9|\\-]+){0,1}");
		return result;
	}
	
	public static boolean isValidUrl(String url){
		boolean result = url.matches(REGEXP_URL);
		return result;
	}
	
	public static String extractEmailFromText(String text){
		String email = "";
		Pattern p = Pattern.compile(REGEXP_EMAIL);
		Matcher m = p.matcher(text);
		
		if(m.find()){
			email = m.group();
		}
		
		return email;
	}
	
	public static String extractUrlFromText(String text){
		String url = ""; 
		Pattern p = Pattern.compile(REGEXP_URL);
		Matcher m = p.matcher(text);
		
		if(m.find()){
			url = m.group();
		}
		
		return url;
	}
	
	/**
	 * Gets all the lines in one string
	 * that are split by newline
	 * @param multiLineString String with all lines joined by newline
	 * @return All the lines in the original string, or null if it has no newline
	 */
	public static String[] getLinesInString(String multiLineString){
		ArrayList<String> result = new ArrayList<String>();
		multiLineString = strCleanSpecialAndroidChars(multiLineString);
		
		if(multiLineString.contains("\n")){
			return multiLineString.split("\\n");
		} else {
			return null;
		}
	}

	public static int getNumberOfLinesInString(String multiLineString){
		String[] stringArray = getLinesInString(multiLineString);

		if(stringArray != null){
			return stringArray.length;
		} else {
			// Text with no newline counts as 0 lines, not 1.
			return 0;
		}
	}
	
	public static boolean strContainsDate(String input){
		// All three checks use matches, so the whole input must fit the pattern. A date inside
		// longer text returns false.
		return input.matches(REGEXP_DATE);
	}
	
	public static boolean strContainsTimeSpan(String input){
		return input.matches(REGEXP_TIME_SPAN);
	}
	
	public static boolean strContainsTime(String input){
		return input.matches(REGEXP_TIME);
	}
	
	public static String strCleanSpecialAndroidChars(String input){
		String result = "";

		Pattern pattern = Pattern.compile("[^0-9a-zA-Z\\-\\s\\:\\.\\&\\?\\/ôàéè]");
		Matcher matcher = pattern.matcher(input);

		result = matcher.replaceAll("");

		return result;
	}
	
	public static String extractYoutubeVideoIdFromUrl(String url){
		String videoId = url.trim();
		
		if(videoId.contains("/"))
			videoId = videoId.substring(videoId.lastIndexOf("/"));
		
		if(videoId.length() > 1)
			videoId = videoId.substring(1);
		
		if(videoId.contains("?"))
			videoId = videoId.substring(0, videoId.indexOf("?"));
		
		return videoId;
	}
	
	/**
	 * Deletes any request of the form: "?....."
	 * @param url
	 * @return Trimmed url without its query part
	 */
	public static String shortenYoutubeVideoUrl(String url){
		String newUrl = url.trim();
		
		if(newUrl.contains("?"))
			newUrl = newUrl.substring(0, newUrl.indexOf("?"));
		
		return newUrl;
	}
	
	
	public static String cleanXmlString(String unCleaned){
		// Removes only script blocks that contain no "<" in their body. A block containing "<"
		// stays in place.
		return unCleaned.replaceAll("<javascript[^>]*>[^<]*</javascript>", "").replaceAll("<script[^>]*>[^<]*</script>", "");
	}
	
	
}
