/*
 * Mutable holder whose fields all start at Java defaults (0, null, false), each source filling
 * only what it has. The pick screens set number, date and type; stored entries carry name, number
 * and C_ID; call log entries add the block reason.
 */
package com.elnemex.call.blocker.models;

/**
 * One number of the black list, white list or call log, or one row offered by the pick screens.
 * A C_ID of 0 means no contact id is known.
 */
public class Contact {

    private int ID;
    /**
     * Long to match the contact _ID that the contacts lookup returns; a picked contact keeps its
     * id here, as in 7 for a contact picked as contacts/7.
     */
    private long C_ID;
    private String name;
    private String number;
    /**
     * Kept as text; the SMS list formats it as yyyy-MM-dd from the message time.
     */
    private String date;
    private String type;
    /**
     * Written by MultiListAdapter's CheckBox; starts false, so every offered row starts unchecked.
     */
    private boolean selected;
    /**
     * Null makes ListAdapter hide the reason line; the tests expect values such as "Black List",
     * "White List", "Unsaved" and "All".
     */
    private String blockVia;
    private String createdAt;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public long getC_ID() {
        return C_ID;
    }

    public void setC_ID(long C_ID) {
        this.C_ID = C_ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBlockVia() {
        return blockVia;
    }

    public void setBlockVia(String blockVia) {
        this.blockVia = blockVia;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
