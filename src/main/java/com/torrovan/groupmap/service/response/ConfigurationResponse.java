/*
 * Holds configuration data: a last-update string, an image path, a call-center string and six
 * lists of MainCategory, one per category kind. toString builds a multi-line summary from the lupd
 * and imagePath values and from each list. For each list it prints the list's size, then one
 * tab-indented line per entry with its id and subcategory count. The callcenter value is not part
 * of that output.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.MainCategory;

import java.util.ArrayList;

public class ConfigurationResponse extends Response {
	/**
	 * Index constants 0 to 5 follow the same order as the list fields below and as toString prints
	 * them; nothing in this class reads them.
	 */
	public static final int CREDIT_CAT = 0 ;
	public static final int BIZ_CAT = 1 ;
	public static final int PRODUCT_CAT = 2 ;
	public static final int SPEC_CAT = 3 ;
	public static final int SHOWPOINT_CAT = 4 ;
	public static final int GROUPMAP_CAT = 5 ;
	public String lupd ;
	public String imagePath ;
	public String callcenter ;
	/**
	 * Every list starts empty rather than null, because toString calls size() on each one and
	 * needs all six non-null.
	 */
	public ArrayList<MainCategory> creditCategories = new ArrayList<MainCategory>();
	public ArrayList<MainCategory> bizCategories = new ArrayList<MainCategory>() ;
	public ArrayList<MainCategory> productCategories = new ArrayList<MainCategory>() ;
	public ArrayList<MainCategory> specCategories = new ArrayList<MainCategory>() ;
	public ArrayList<MainCategory> showPointCategories = new ArrayList<MainCategory>() ;
	public ArrayList<MainCategory> groupMapCategories = new ArrayList<MainCategory>() ; 
	
	/**
	 * Appends the blocks in a fixed order, credit through group map; a null lupd or imagePath
	 * prints as the text null.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer() ;
		result.append("LUPD = " + lupd) ;		
		result.append("\nImage Path = " + imagePath) ;
		result.append("\nCredit Categories : [" + creditCategories.size() +"]") ;
		for (int i = 0; i < creditCategories.size(); i++) {		
			MainCategory mainCat = creditCategories.get(i) ;
			// Null entries and entries with null subCategories are skipped but still counted in
			// the header, so a list of three with one null entry prints [3] followed by only two
			// lines.
			if (mainCat != null && mainCat.subCategories != null) {
				result.append("\n\t" + mainCat.id + " [" + mainCat.subCategories.size() +"]") ;
			}
		}
		result.append("\nBiz Categories : [" + bizCategories.size() +"]") ;
		for (int i = 0; i < bizCategories.size(); i++) {		
			MainCategory mainCat = bizCategories.get(i) ;
			if (mainCat != null && mainCat.subCategories != null) {
				result.append("\n\t" + mainCat.id + " [" + mainCat.subCategories.size() +"]") ;
			}
		}	
		result.append("\nProduct Categories : [" + productCategories.size() +"]") ;
		for (int i = 0; i < productCategories.size(); i++) {		
			MainCategory mainCat = productCategories.get(i) ;
			if (mainCat != null && mainCat.subCategories != null) {
				result.append("\n\t" + mainCat.id + " [" + mainCat.subCategories.size() +"]") ;
			}
		}
		result.append("\nSpec Categories : [" + specCategories.size() +"]") ;
		for (int i = 0; i < specCategories.size(); i++) {		
			MainCategory mainCat = specCategories.get(i) ;
			if (mainCat != null && mainCat.subCategories != null) {
				result.append("\n\t" + mainCat.id + " [" + mainCat.subCategories.size() +"]") ;
			}
		}
		result.append("\nShow Point Categories : [" + showPointCategories.size() +"]") ;
		for (int i = 0; i < showPointCategories.size(); i++) {		
			MainCategory mainCat = showPointCategories.get(i) ;
			if (mainCat != null && mainCat.subCategories != null) {
				result.append("\n\t" + mainCat.id + " [" + mainCat.subCategories.size() +"]") ;
			}
		}			
		result.append("\nGroup Map Categories : [" + groupMapCategories.size() +"]") ;
		for (int i = 0; i < groupMapCategories.size(); i++) {		
			MainCategory mainCat = groupMapCategories.get(i) ;
			if (mainCat != null && mainCat.subCategories != null) {
				result.append("\n\t" + mainCat.id + " [" + mainCat.subCategories.size() +"]") ;
			}
		}		
		return result.toString() ;
	}
}
