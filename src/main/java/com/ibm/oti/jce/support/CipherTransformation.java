/*
 * Splits a Cipher transformation string into algorithm, mode and padding when it is constructed.
 * It accepts a bare algorithm or exactly three slash-separated parts and rejects any other number
 * of parts with IllegalArgumentException. The two mustSet flags start false and change only
 * through their setters.
 */
package com.ibm.oti.jce.support;

import java.util.StringTokenizer;

public class CipherTransformation {

	private String transformation;
	private String algorithm;
	private String mode;
	private String paddingScheme;
	/**
	 * True only when the string has no slash-separated parts beyond the algorithm; mode and
	 * paddingScheme then stay null.
	 */
	private boolean algorithmOnly;
	
	private boolean mustSetMode; // property of the mode set in the transformation
	private boolean mustSetPadding; // property of the padding scheme that is set in the transformation

	
	public boolean mustSetMode(){
		return mustSetMode;
	}

	
	public void setMustSetMode(){
		mustSetMode = true;
	}
	
	public boolean mustSetPadding(){
		return mustSetPadding;
	}
	
	public void setMustSetPadding(){
		mustSetPadding = true;
	}
	
	
	public CipherTransformation(String transformation) {
		this.transformation = null;
		this.algorithm = null;
		this.mode = null;
		this.paddingScheme = null;
		this.algorithmOnly = false;
		
		this.mustSetMode = false;
		this.mustSetPadding = false;
		
		this.transformation = transformation;
		// Runs last, after every field has its default, so a rejected string throws from the
		// constructor.
		parseTransformation();
	}
	
	public String getTransformation() {
		return transformation;
	}
	
	public String getAlgorithm() {
		return algorithm;
	}
	
	public String getMode() {
		return mode;
	}
	
	public String getPaddingScheme() {
		return paddingScheme;
	}
	
	public boolean specifiesAlgorithmOnly() {
		return algorithmOnly;
	}
	
	private void parseTransformation() {
		
		StringTokenizer st = new StringTokenizer(transformation, "/");
		// StringTokenizer skips empty tokens, so "AES//NoPadding" counts as two parts and is
		// rejected. An empty string counts as zero parts and is also rejected.
		int elementCount = st.countTokens();

		if (elementCount == 1) { // 'algorithm' only
			algorithmOnly = true;
			// Takes the whole string rather than the token, so "/AES" gives the algorithm "/AES".
			algorithm = transformation;
		} else if (elementCount == 3) { //'algorithm'/'mode'/'padding' must be specified
			// For "AES/CBC/PKCS5Padding" this yields AES, CBC and PKCS5Padding in that order.
			algorithm = st.nextToken();
			mode = st.nextToken();
			paddingScheme = st.nextToken();
		} else {
			throw new IllegalArgumentException();
		}		
	}
	
	
	public String toString() {
		return transformation;
	}

}
