/*
 * Holds one int constant, set once by the static initializer when the class loads.
 */
package resources;

public abstract class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131428441;
    }
}
