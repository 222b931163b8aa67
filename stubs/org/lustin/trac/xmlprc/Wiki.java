// Replacement of the Trac XML-RPC Java client library (org.lustin.trac.xmlprc), which no registry serves.
package org.lustin.trac.xmlprc;

public interface Wiki {
	
	public String getPageHTML(String pagename);
}
