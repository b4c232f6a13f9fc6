// Stand-in for the showcase library's dismiss modes: anywhere closes the hint on any touch.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    anywhere
}
