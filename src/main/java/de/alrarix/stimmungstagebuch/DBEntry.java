/*
 * Holds one entry as plain fields with a getter and setter for each, plus getCat(n), which lets
 * loops such as Backup_Writer's reach the ten categories by number. The constructor with an id
 * chains to the one without, so both fill the same fields. The German-named accessors at the end
 * alias categories 1 to 5, so the old and new names read and write the same values.
 */
package de.alrarix.stimmungstagebuch;

// One row of the entry table: the ratings of one date ("yyyy.MM.dd") and daytime (1 morning, 2 noon,
// 3 evening) for the ten categories (0..10, 99 = no value), the menstruation flag and the note.
public class DBEntry {

    /**
     * Stays 0 unless set through setId or the constructor that takes one.
     */
    private int id;
    private String date;
    private int time;
    private int cat1;
    private int cat2;
    private int cat3;
    private int cat4;
    private int cat5;
    private int cat6;
    private int cat7;
    private int cat8;
    private int cat9;
    private int cat10;
    private boolean mens;
    /**
     * Starts empty so an entry from the no-argument constructor has a non-null note; the other
     * constructors store whatever they are given, null included.
     */
    private String note = "";

    /**
     * Leaves every category at 0, which is a valid rating rather than 99 (no value), with date
     * null and mens false.
     */
    public DBEntry() {
    }

    public DBEntry(String date, int time, int cat1, int cat2, int cat3, int cat4, int cat5, int cat6, int cat7, int cat8, int cat9, int cat10, boolean mens, String note) {
        this.date = date;
        this.time = time;
        this.cat1 = cat1;
        this.cat2 = cat2;
        this.cat3 = cat3;
        this.cat4 = cat4;
        this.cat5 = cat5;
        this.cat6 = cat6;
        this.cat7 = cat7;
        this.cat8 = cat8;
        this.cat9 = cat9;
        this.cat10 = cat10;
        this.mens = mens;
        this.note = note;
    }

    public DBEntry(int id, String date, int time, int cat1, int cat2, int cat3, int cat4, int cat5, int cat6, int cat7, int cat8, int cat9, int cat10, boolean mens, String note) {
        // The field copying happens once, in the id-less constructor; this one only adds the id.
        this(date, time, cat1, cat2, cat3, cat4, cat5, cat6, cat7, cat8, cat9, cat10, mens, note);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCat1() {
        return cat1;
    }

    public void setCat1(int cat1) {
        this.cat1 = cat1;
    }

    public int getCat2() {
        return cat2;
    }

    public void setCat2(int cat2) {
        this.cat2 = cat2;
    }

    public int getCat3() {
        return cat3;
    }

    public void setCat3(int cat3) {
        this.cat3 = cat3;
    }

    public int getCat4() {
        return cat4;
    }

    public void setCat4(int cat4) {
        this.cat4 = cat4;
    }

    public int getCat5() {
        return cat5;
    }

    public void setCat5(int cat5) {
        this.cat5 = cat5;
    }

    public int getCat6() {
        return cat6;
    }

    public void setCat6(int cat6) {
        this.cat6 = cat6;
    }

    public int getCat7() {
        return cat7;
    }

    public void setCat7(int cat7) {
        this.cat7 = cat7;
    }

    public int getCat8() {
        return cat8;
    }

    public void setCat8(int cat8) {
        this.cat8 = cat8;
    }

    public int getCat9() {
        return cat9;
    }

    public void setCat9(int cat9) {
        this.cat9 = cat9;
    }

    public int getCat10() {
        return cat10;
    }

    public void setCat10(int cat10) {
        this.cat10 = cat10;
    }

    // the value of category n (1..10); 99 (no value) for any other n
    public int getCat(int n) {
        // Each number maps to its own field, so adding a category needs a field, its accessors and
        // a case here; for example getCat(3) returns cat3, and getCat(0) or getCat(11) returns 99.
        switch (n) {
            case 1: return cat1;
            case 2: return cat2;
            case 3: return cat3;
            case 4: return cat4;
            case 5: return cat5;
            case 6: return cat6;
            case 7: return cat7;
            case 8: return cat8;
            case 9: return cat9;
            case 10: return cat10;
            default: return 99;
        }
    }

    /**
     * Backup_Writer writes this as "true" or "false" through String.valueOf.
     */
    public boolean getMens() {
        return mens;
    }

    public void setMens(boolean mens) {
        this.mens = mens;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    // The first database version's five columns (sleep, mood, anxiety, activity, nervousness), read by
    // DatabaseHandler's upgrade from version 1; they became the categories 1 to 5.

    public int getSchlaf() {
        // Returns cat1, so getSchlaf and getCat1 always agree; each pair below does the same for
        // cat2 to cat5, and a legacy setter overwrites the value set through the new name.
        return cat1;
    }

    public void setSchlaf(int value) {
        this.cat1 = value;
    }

    public int getStimmung() {
        return cat2;
    }

    public void setStimmung(int value) {
        this.cat2 = value;
    }

    public int getAngst() {
        return cat3;
    }

    public void setAngst(int value) {
        this.cat3 = value;
    }

    public int getAktiv() {
        return cat4;
    }

    public void setAktiv(int value) {
        this.cat4 = value;
    }

    public int getNerv() {
        return cat5;
    }

    public void setNerv(int value) {
        this.cat5 = value;
    }
}
