/*
 * Builds a Link from the href and type fields of one JSON object read from a Jackson parser.
 */
package com.fenrira.model;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class Link {
	public String href;
	public String type;
	
	public static Link parse(JsonParser jp) throws IOException {
		// Any other next token, such as a JSON null, gives null, and only that one token is
		// consumed.
		if(jp.nextToken() == JsonToken.START_OBJECT){
			Link link = new Link();
			while (jp.nextToken() != JsonToken.END_OBJECT){
				String	fieldname = jp.getCurrentName();
				
				jp.nextToken();
				if("href".equals(fieldname)){
					link.href = jp.getText();
				}
				if("type".equals(fieldname)){
					link.type = jp.getText();
				}else{
					// Skips nested values of other fields whole; scalar values need no skipping.
					jp.skipChildren();
				}
			}
			return link;
		}
		return null;		
	}
}
