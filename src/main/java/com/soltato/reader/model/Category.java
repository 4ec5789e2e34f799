/*
 * Holds a tag record. Its identity for equals and hashCode is externalId alone, and toString
 * returns the label for display. sanitizeName cleans a raw label.
 */
package com.soltato.reader.model;

/**
 * @desc Tag model
 */
public class Category {

        public int id;
        
        public byte type;
        
	public String label;
        
        public String externalId;
        
        public String sortId;
        
        public String ordering;

	public Category() {
	}

	/**
	 * externalId is the field equals and hashCode rely on.
	 */
	public Category(int id, byte type, String externalId) {
		this.id = id;
                this.type = type;
		this.externalId = externalId;
	}
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            final Category other = (Category) obj;
            if ((this.externalId == null) ? (other.externalId != null) : !this.externalId.equals(other.externalId)) {
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode() {
            return this.externalId != null? this.externalId.hashCode() : 0;
        }
        
        @Override
        public String toString() {
            return this.label;
        }
        
        /**
         * Trims first, then removes ^ < > ? & / and commas, then collapses each run of whitespace
         * to one space. For example, " a, b/c " becomes "a bc". Because trimming comes first, a
         * leading removed character can leave a leading space, as ", a" becomes " a". A null label
         * throws NullPointerException.
         */
        public static String sanitizeName(String label) {
            String str = label.trim();
            str = str.replaceAll("[\\^<>\\?&/,]", "");            
            str = str.replaceAll("\\s+", " ");
            return str;
        }
}
