/*
 * Declares an empty public class with no fields or methods.
 */
package alvilin.online.prolauncher;

public class UpdateManager {
}
