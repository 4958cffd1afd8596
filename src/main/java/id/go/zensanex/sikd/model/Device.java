/*
 * A user id paired with an integer flag, both as public fields.
 */
package id.go.zensanex.sikd.model;

public class Device {
    public String IdUser;
    public int Flag;
}
