/*
 * Represents a node in a tree with a title, icon, unread count and sort key, and writes whole
 * subtrees to JSON and reads them back with Jackson. writeJson emits one object per node and nests
 * its children in a "childs" array. readJson reads one object and recurses into that array.
 * Children are kept in an untyped list of TreeNode objects, and expanded is held only in memory.
 */
package com.soltato.reader.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TreeNode {

    public int id;
    
    public byte type = 2;
    
    public String icon;
    
    public String title;
    
    public int unreadCount;
    
    public String sortId;
    
    public ArrayList children = new ArrayList();
    
    public boolean expanded = false;
    
    public TreeNode() {        
    }
    
    /**
     * Copies the scalar fields only. The copy gets its own new, empty children list, and expanded
     * stays false.
     */
    public TreeNode(TreeNode other) {
        this.id = other.id;
        this.type = other.type;
        this.icon = other.icon;
        this.title = other.title;
        this.unreadCount = other.unreadCount;
        this.sortId = other.sortId;
    }
    
    /**
     * Children are written only when the list is not empty, so a leaf has no childs field.
     */
    public void writeJson(JsonGenerator jg) throws IOException {
            jg.writeStartObject();
            jg.writeNumberField("id", id);
            jg.writeNumberField("type", type);
            jg.writeStringField("icon", icon);
            jg.writeStringField("title", title);
            jg.writeNumberField("unread", unreadCount);            
            jg.writeStringField("sortId", sortId);
            if (children != null && children.size() > 0) {
                jg.writeFieldName("childs");
                jg.writeStartArray();
                for (Iterator it = children.iterator(); it.hasNext();) {
                    TreeNode child = (TreeNode) it.next();
                    child.writeJson(jg);
                }
                jg.writeEndArray();
            }
            jg.writeEndObject();
    }
    
    /**
     * Expects the parser to sit just before a node's START_OBJECT. If the next token is anything
     * else, it returns null without reading further. Unknown fields are skipped with skipChildren,
     * including nested objects and arrays.
     */
    public static TreeNode readJson(JsonParser jp) throws IOException {
        TreeNode node = null;
        JsonToken token = jp.nextToken();
        if (token == JsonToken.START_OBJECT) {
            node = new TreeNode();
            // Each pass reads a field name, then advances once to that field's value before
            // choosing a branch.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jp.getCurrentName();
                
                token = jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY                
                if ("id".equals(fieldName)) {
                        node.id = jp.getIntValue();
                } else if ("icon".equals(fieldName)) {
                        node.icon = jp.getText();
                } else if ("title".equals(fieldName)) {
                        node.title = jp.getText();
                } else if ("unread".equals(fieldName)) {
                        node.unreadCount = jp.getIntValue();
                } else if ("type".equals(fieldName)) {
                        node.type = jp.getByteValue();
                } else if ("sortId".equals(fieldName)) {
                        node.sortId = jp.getText();
                } else if ("childs".equals(fieldName)) {
                        // A childs value that is not an array leaves an empty list.
                        node.children = new ArrayList();
                        if (token == JsonToken.START_ARRAY) {
                                TreeNode child;
                                // Each recursive call reads one child object. At END_ARRAY the
                                // call returns null, which ends the loop and leaves the parser on
                                // END_ARRAY, so the outer loop's next token is the following
                                // field.
                                do {
                                        child = TreeNode.readJson(jp);
                                        if (child != null) {
                                                node.children.add(child);
                                        } else {
                                                break;
                                        }
                                } while (true);                             
                        }           
                } else {
                        jp.skipChildren();
                }
            }
        }
        return node;
    }
}
