/*
 * Reads one Trac ticket field description from a map. name, label and type must be present, or
 * toString() throws NullPointerException; optional, value and options may be absent.
 */
package de.cydaria.bioinf.trac;

import java.util.Map;

/**
 * Trac ticket field
 */

public class TicketField {
	
	private String name;
	private String label;
	private String type;
	private String value;
	private boolean optional;
	private Object[] options;
	
	public TicketField(Map data) {
		this.name = data.get("name").toString();
		this.label = data.get("label").toString();
		this.type = data.get("type").toString();
		if(data.containsKey("optional")) {
			String o = data.get("optional").toString();
			// Only "true", in any letter case, sets optional; any other value leaves it false.
			if(o.equalsIgnoreCase("true"))
				optional = true;
		}
		if(data.containsKey("value"))
			value = data.get("value").toString();
		if(data.containsKey("options"))
			options = (Object[])data.get("options");
	}
	
}
