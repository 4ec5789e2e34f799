package com.soltato.reader.model;

import java.io.Serializable;

public class Subscription implements Serializable {
        
	public int id;

	public String name;

	public byte type;
        
        /**
         * A byte, so incrementing past 127 wraps to -128.
         */
        public byte count = 0;
        
        public long timestamp = 0;

	public Subscription() {
	}

	public Subscription(int id, String name, byte type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public Subscription(String name, byte type) {
		this(0, name, type);
	}
        
        public void incrementCount() {
            count++;
        }

	/**
	 * Hashes on name only, which keeps it consistent with equals.
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * Two subscriptions are equal when their names match. id, type, count and timestamp are
	 * ignored.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Subscription other = (Subscription) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
}
