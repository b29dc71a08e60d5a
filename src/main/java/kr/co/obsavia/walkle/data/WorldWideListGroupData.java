/*
 * One group of the ranking list's expandable groups, with its child rows in arrUsers. The list
 * starts empty, so a group built without users has no rows rather than a null list.
 */
package kr.co.obsavia.walkle.data;

import java.util.ArrayList;

/**
 * One group of the ranking list: its label and its users.
 */
public class WorldWideListGroupData {

    private String label;

    private ArrayList<Profile> arrUsers = new ArrayList<Profile>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<Profile> getArrUsers() {
        return arrUsers;
    }

    public void setArrUsers(ArrayList<Profile> arrUsers) {
        this.arrUsers = arrUsers;
    }
}
