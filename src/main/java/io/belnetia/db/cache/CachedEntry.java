/*
 * Plain mutable record for a cached entry, with six text fields, three long values and a flag, all
 * public so DAO code reads and writes them directly.
 */
package io.belnetia.db.cache;

public class CachedEntry {

    public int id;

    public String firstText;   // title
    public String secondText;  // subtitle
    public String thirdText;   // text
    public String fourthText;  // image url
    public String fifthText;   // icon url
    public String sixthText;   // extra

    public long firstNumber;   // time to show
    public long secondNumber;  // time to live
    public long thirdNumber;

    public boolean flag;       // shown

    public CachedEntry() {
    }
}
