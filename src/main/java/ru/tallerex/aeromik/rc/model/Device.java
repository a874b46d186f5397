/*
 * Plain mutable record for one device, with public fields that callers read and set directly.
 */
package ru.tallerex.aeromik.rc.model;

public class Device {
    public String name;
    public String address;
    public boolean isDeleted;
    public boolean isActive;
    public String alias;
    public int position;

    /**
     * Argument order is name, address, alias, deleted flag, active flag, position, which differs
     * from the field order.
     */
    public Device(String name, String address, String alias, boolean isDeleted, boolean isActive, int position) {
        this.name = name;
        this.alias = alias;
        this.address = address;
        this.isDeleted = isDeleted;
        this.isActive = isActive;
        this.position = position;
    }
}
