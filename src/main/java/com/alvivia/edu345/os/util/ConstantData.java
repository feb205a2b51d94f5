package com.alvivia.edu345.os.util;

/**
 *Desc:         Manager for some const data
 */
public interface ConstantData {

	/**
	 * intent data
	 */
	public static final String INTENT_DATA = "_data";
	
	/**
     * bundle data
     */
    public static final String BUNDLE_DATA = "bundle_data";
    
    /**
	 * intent serializable data
	 */
	public static final String INTENT_SERIALIZABLE = "_serializable";
	
	
}
