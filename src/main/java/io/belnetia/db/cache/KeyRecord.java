/*
 * Stores a string key with a row id and creation time; identity rests on the row id alone.
 */
package io.belnetia.db.cache;

public class KeyRecord {

    public long rowId;
    public String key;
    public long createdAt;

    public KeyRecord() {
        // The creation time is stamped at construction, so every record made through withKey
        // carries the current time.
        this.createdAt = System.currentTimeMillis();
    }

    public static KeyRecord withKey(String key) {
        KeyRecord keyRecord = new KeyRecord();
        keyRecord.key = key;
        return keyRecord;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyRecord)) return false;
        // Equality ignores key and createdAt: two records with the same rowId are equal, and
        // records whose rowId is still 0 all compare equal.
        return ((KeyRecord) obj).rowId == this.rowId;
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, keeping hash-based collections consistent.
        return Long.valueOf(rowId).hashCode();
    }

    @Override
    public String toString() {
        return com.a_2.a(new byte[]{}, "") + rowId
                + com.a_2.a(new byte[]{}, "") + key + ""
                + com.a_2.a(new byte[]{}, "") + createdAt + "";
    }
}
