/*
 * Holds one Trac search result read by position: url, page, date, author and match at indices 0 to
 * 4.
 */
package de.cydaria.bioinf.trac;

import java.util.Date;

public class SearchHit {
	
	private String url;
	private String page;
	private String match;
	private String author;
	private Date date;
	
	SearchHit(Object[] results) {
		url = results[0].toString();
		// Keeps the text before the first colon, so "WikiStart: Welcome" gives "WikiStart"; text
		// without a colon stays whole.
		page = results[1].toString().split(":", 2)[0];
		date = (Date)results[2];
		author = results[3].toString();
		match = results[4].toString();
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getPage() {
		return page;
	}
	
	public String getMatch() {
		return match;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public Date getDate(){
		return date;
	}
}
