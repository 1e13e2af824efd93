package com.peldatec.calllogs;

/**
 * One phonebook row: the contact's name and number. The third argument is not kept.
 */
public class ContactsModal {
    private final String name;
    private final String number;

    public ContactsModal(String name, String number, int unused) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
